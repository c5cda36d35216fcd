package com.tormeria.activity.weight.picktime;

import java.util.Date;

/**
 * Called with the date shown each time a wheel of a DatePickDialog moves.
 */
public interface OnChangeLisener {
    void onChanged(Date date);
}
