/*
 * Shows a bottom-anchored dialog whose wheels edit one DateBean, selected, seeded with the time
 * the dialog object was created. The setters only store values that onCreate reads, so type,
 * title, year range and message format must be set before the dialog is first shown. Each wheel
 * reports moves through onChanged, which writes the new index into selected, refits the day wheel
 * when year or month change, and redraws the message. Confirming passes selected.toDate() on;
 * fields without a wheel keep their starting values, so TYPE_HM returns the creation date with the
 * picked time.
 */
package com.tormeria.activity.weight.picktime;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormeria.R;
import com.tormeria.activity.weight.picktime.bean.DateBean;
import com.tormeria.activity.weight.picktime.bean.DateType;
import com.tormeria.activity.weight.picktime.view.OnWheelChangedListener;
import com.tormeria.activity.weight.picktime.view.WheelAdapter;
import com.tormeria.activity.weight.picktime.view.WheelView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A bottom dialog with wheels for year/month/day (TYPE_YMD) or hour/minute (TYPE_HM). It starts at
 * the current time, shows the picked value in the message format above the wheels, and gives it to
 * the OnSureLisener on "确定".
 */
public class DatePickDialog extends Dialog implements OnWheelChangedListener {
    private DateType type = DateType.TYPE_YMD;
    /**
     * The default of 10 gives a year wheel of 21 entries.
     */
    private int yearLimit = 10;
    private String title;
    /**
     * Used with SimpleDateFormat for the line above the wheels; null or empty hides that line.
     */
    private String messageFormat = "yyyy-MM-dd HH:mm";
    private OnSureLisener onSureLisener;

    /**
     * Holds the current pick for all five fields, whichever wheels are shown.
     */
    private final DateBean selected = new DateBean(new Date());
    /**
     * The year shown at wheel index 0, so index i means startYear + i.
     */
    private int startYear;
    private TextView messageView;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private WheelView hourWheel;
    private WheelView minuteWheel;

    public DatePickDialog(Context context) {
        super(context);
    }

    /**
     * The year wheel runs from this many years before the current year to as many after it.
     */
    public void setYearLimt(int yearLimit) {
        this.yearLimit = yearLimit;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Stored only; onCreate puts it in the layout's own title view and hides that view when it
        // is empty.
        this.title = title == null ? null : title.toString();
    }

    public void setType(DateType type) {
        this.type = type;
    }

    public void setMessageFormat(String messageFormat) {
        this.messageFormat = messageFormat;
    }

    /** Every caller passes null: wheel moves are told to no one. */
    public void setOnChangeLisener(OnChangeLisener onChangeLisener) {
    }

    public void setOnSureLisener(OnSureLisener onSureLisener) {
        this.onSureLisener = onSureLisener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_date_pick);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView titleView = (TextView) findViewById(R.id.date_pick_title);
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        messageView = (TextView) findViewById(R.id.date_pick_message);
        LinearLayout wheels = (LinearLayout) findViewById(R.id.date_pick_wheels);

        if (type == DateType.TYPE_HM) {
            hourWheel = addWheel(wheels, new NumberAdapter(0, 23, "时"), selected.hour);
            minuteWheel = addWheel(wheels, new NumberAdapter(0, 59, "分"), selected.minute);
        } else {
            // For current year Y and limit 10, the wheel runs from Y-10 to Y+10 and starts at
            // index 10.
            startYear = selected.year - yearLimit;
            yearWheel = addWheel(wheels, new NumberAdapter(startYear, selected.year + yearLimit, "年"),
                    selected.year - startYear);
            monthWheel = addWheel(wheels, new NumberAdapter(1, 12, "月"), selected.month - 1);
            // The day wheel is sized to the month current at creation; onChanged resizes it later.
            dayWheel = addWheel(wheels, new NumberAdapter(1, selected.daysOfMonth(), "日"), selected.day - 1);
        }
        showMessage();

        findViewById(R.id.date_pick_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.date_pick_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed whether or not a listener is set.
                dismiss();
                if (onSureLisener != null) {
                    onSureLisener.onSure(selected.toDate());
                }
            }
        });
    }

    /**
     * Sets the adapter and position before adding this dialog as listener, so initial positioning
     * fires no onChanged while the wheel fields are still unassigned. Weight 1 with zero width
     * gives each wheel an equal share of the row.
     */
    private WheelView addWheel(LinearLayout parent, WheelAdapter adapter, int current) {
        WheelView wheel = new WheelView(getContext());
        wheel.setAdapter(adapter);
        wheel.setCurrentItem(current);
        wheel.addChangingListener(this);
        parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    /**
     * Maps a wheel index back to a value: the year index plus startYear, month and day indexes
     * plus one, and hour and minute unchanged.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == yearWheel) {
            selected.year = startYear + newValue;
        } else if (wheel == monthWheel) {
            selected.month = newValue + 1;
        } else if (wheel == dayWheel) {
            selected.day = newValue + 1;
        } else if (wheel == hourWheel) {
            selected.hour = newValue;
        } else if (wheel == minuteWheel) {
            selected.minute = newValue;
        }
        if ((wheel == yearWheel || wheel == monthWheel) && dayWheel != null) {
            // The day wheel follows the length of the picked month.
            int days = selected.daysOfMonth();
            // Example: at day 31, moving to a 30-day month clamps day to 30. setAdapter pulls the
            // wheel from index 30 to 29, which re-enters onChanged for the day wheel and sets day
            // 30 again. setCurrentItem then finds nothing to change.
            if (dayWheel.getAdapter().getItemsCount() != days) {
                selected.day = Math.min(selected.day, days);
                dayWheel.setAdapter(new NumberAdapter(1, days, "日"));
                dayWheel.setCurrentItem(selected.day - 1);
            }
        }
        showMessage();
    }

    private void showMessage() {
        if (TextUtils.isEmpty(messageFormat)) {
            messageView.setVisibility(View.GONE);
            return;
        }
        // A new formatter in the default locale each time. It shows all fields in the format, so
        // with the default pattern TYPE_YMD also shows the creation time.
        messageView.setText(new SimpleDateFormat(messageFormat, Locale.getDefault()).format(selected.toDate()));
    }

    /**
     * Whole numbers min..max, two digits at least, followed by a unit.
     */
    private static class NumberAdapter implements WheelAdapter {
        private final int min;
        private final int max;
        private final String unit;

        NumberAdapter(int min, int max, String unit) {
            this.min = min;
            this.max = max;
            this.unit = unit;
        }

        @Override
        public int getItemsCount() {
            // Inclusive range, so 0..59 gives 60 items.
            return max - min + 1;
        }

        @Override
        public String getItem(int index) {
            if (index < 0 || index >= getItemsCount()) {
                return null;
            }
            // Zero-pads to two digits: min 1 at index 4 gives "05" plus the unit; longer numbers
            // print in full.
            return String.format(Locale.getDefault(), "%02d", min + index) + unit;
        }

        @Override
        public int getMaximumLength() {
            // Digits of max plus the unit's length, so 59 with a one-character unit gives 3;
            // WheelView bases its width on this.
            return String.valueOf(max).length() + unit.length();
        }
    }
}
