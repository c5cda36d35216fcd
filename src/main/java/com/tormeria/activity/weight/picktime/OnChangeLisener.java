/*
 * Declares a single callback that receives a Date, the type that DatePickDialog's change-listener
 * setter takes.
 */
package com.tormeria.activity.weight.picktime;

import java.util.Date;

/**
 * The listener DatePickDialog.setOnChangeLisener takes (callers pass null).
 */
public interface OnChangeLisener {
    void onChanged(Date date);
}
