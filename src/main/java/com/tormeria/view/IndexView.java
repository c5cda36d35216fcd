/*
 * Splits its padded height into equal cells, one per section, and draws each section label
 * centered in its cell. A touch maps the finger's y to a cell index, highlights that cell and
 * redraws; lifting or cancelling clears the highlight. The sections are read from the indexer only
 * in setAdapter, so changed sections need a new setAdapter call.
 */
package com.tormeria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SectionIndexer;

/**
 * Vertical letter bar beside a list. It draws the sections of a SectionIndexer and, while it is
 * touched, asks the indexer for the position of the letter under the finger.
 */
public class IndexView extends View {
    private SectionIndexer indexer;
    private Object[] sections = new Object[0];
    private int touchedSection = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndexView(Context context) {
        this(context, null);
    }

    public IndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(SectionIndexer indexer) {
        this.indexer = indexer;
        Object[] s = indexer == null ? null : indexer.getSections();
        sections = s == null ? new Object[0] : s;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sections.length == 0) {
            return;
        }
        if (touchedSection >= 0) {
            canvas.drawColor(0x33000000);
        }
        // For example, height 520 with padding 10 and 10 over 26 sections gives 500 / 26 = 19.23
        // px per cell.
        float cell = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / sections.length;
        // The text fits both ways: with a cell of 19.23 px and a width of 40 px, min(15.38, 28)
        // gives 15.38.
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.7f));
        float x = getWidth() / 2f;
        for (int i = 0; i < sections.length; i++) {
            paint.setColor(i == touchedSection ? Color.RED : Color.DKGRAY);
            paint.setFakeBoldText(i == touchedSection);
            // ascent is negative and descent positive, so subtracting half their sum puts the
            // glyphs' middle at the cell's center.
            float y = getPaddingTop() + cell * i + cell / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(String.valueOf(sections[i]), x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indexer == null || sections.length == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float cell = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / sections.length;
                // For example, y = 105 with top padding 10 and a cell of 19.23 gives 95 / 19.23 =
                // 4.94, truncated to 4.
                int section = (int) ((event.getY() - getPaddingTop()) / cell);
                // Clamps a finger dragged above or below the bar to the first or last section.
                section = Math.max(0, Math.min(sections.length - 1, section));
                if (section != touchedSection) {
                    touchedSection = section;
                    indexer.getPositionForSection(section);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchedSection = -1;
                invalidate();
                return true;
        }
        return true;
    }
}
