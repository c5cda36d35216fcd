/*
 * SwitchView under another class name; both constructors pass through, so drawing, state and the
 * listener work exactly as in SwitchView.
 */
package com.tormeria.activity.weight;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same on/off switch as SwitchView, under the name the shop form uses.
 */
public class MySwitchView extends SwitchView {

    public MySwitchView(Context context) {
        super(context);
    }

    public MySwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
