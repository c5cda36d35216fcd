/*
 * Callback that reports a picked date, with its DateType, from a wheel picker.
 */
package com.tormeria.activity.weight.picktime.listener;

import com.tormeria.activity.weight.picktime.bean.DateBean;
import com.tormeria.activity.weight.picktime.bean.DateType;

public interface WheelPickerListener {
    void onSelect(DateType dateType, DateBean dateBean);
}
