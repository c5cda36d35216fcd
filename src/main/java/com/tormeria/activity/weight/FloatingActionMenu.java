/*
 * Stacks its XML children in a centred vertical column and appends its own FloatingActionButton as
 * the last child, which toggles every other child between VISIBLE and GONE. onFinishInflate adds
 * that button and closes the menu, so it starts with only the button showing. The opened flag
 * follows each open or close call, and the button's click reads it to go the other way.
 */
package com.tormeria.activity.weight;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A column of FloatingActionButtons (its children) above a menu button. Tapping the menu button
 * shows or hides the children; close hides them.
 */
public class FloatingActionMenu extends LinearLayout {
    private final FloatingActionButton menuButton;
    /**
     * Records the last open or close call; the click handler reads it to choose the opposite.
     */
    private boolean opened = true;

    public FloatingActionMenu(Context context) {
        this(context, null);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        menuButton = new FloatingActionButton(context);
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (opened) {
                    close(true);
                } else {
                    open(true);
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The menu's own content description becomes the button's label, which
        // FloatingActionButton draws over its image.
        menuButton.setContentDescription(getContentDescription());
        // Added after the inflated children, so it sits at the bottom of the column.
        addView(menuButton);
        // Without animation the children simply become GONE, so the first screen shows only the
        // menu button.
        close(false);
    }

    public void setIcon(Drawable icon) {
        menuButton.setImageDrawable(icon);
    }

    /** Every caller turns the icon's animation off; the icon does not turn. */
    public void setIconAnimated(boolean iconAnimated) {
    }

    public void open(boolean animate) {
        setItemsVisible(true, animate);
    }

    public void close(boolean animate) {
        setItemsVisible(false, animate);
    }

    private void setItemsVisible(boolean visible, boolean animate) {
        opened = visible;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The menu button is a child too and must stay visible so the menu can be reopened.
            if (child == menuButton) {
                continue;
            }
            child.setVisibility(visible ? VISIBLE : GONE);
            // Only opening fades in, from alpha 0 to 1 over 200 ms; closing hides the children at
            // once.
            if (visible && animate) {
                child.setAlpha(0f);
                child.animate().alpha(1f).setDuration(200).start();
            }
        }
    }
}
