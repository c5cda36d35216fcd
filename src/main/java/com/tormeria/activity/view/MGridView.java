/*
 * The same full-height grid as MyGridView under a second class name; both constructors only pass
 * through, so measuring is MyGridView's.
 */
package com.tormeria.activity.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A GridView as tall as all its rows, for use inside a scrolling parent (MyGridView under the other name).
 */
public class MGridView extends MyGridView {

    public MGridView(Context context) {
        super(context);
    }

    public MGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
