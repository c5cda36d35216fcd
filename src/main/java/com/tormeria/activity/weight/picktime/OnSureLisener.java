/*
 * Declares the confirm callback that DatePickDialog calls with the picked Date.
 */
package com.tormeria.activity.weight.picktime;

import java.util.Date;

/**
 * Called with the picked date when the user confirms a DatePickDialog.
 */
public interface OnSureLisener {
    void onSure(Date date);
}
