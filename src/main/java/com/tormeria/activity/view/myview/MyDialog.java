/*
 * Builds a dialog from R.layout.dialog_my in onCreate, putting the constructor's title text and
 * optional content view into that layout and wiring its ok button to the caller's listener.
 */
package com.tormeria.activity.view.myview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormeria.R;

/**
 * A dialog with a title, a caller-supplied content view and one "确定" button.
 */
public class MyDialog extends Dialog {
    private final String title;
    private final View content;
    private final View.OnClickListener okListener;

    public MyDialog(Context context, String title, View content, View.OnClickListener okListener) {
        super(context);
        this.title = title;
        this.content = content;
        this.okListener = okListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_my);
        // A transparent window background removes the default dialog frame, so only the layout's
        // own drawing shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) findViewById(R.id.my_dialog_title)).setText(title);
        // With a null content the content frame stays empty.
        if (content != null) {
            ((FrameLayout) findViewById(R.id.my_dialog_content)).addView(content);
        }
        // The caller's listener alone decides what the button does; nothing here dismisses the
        // dialog.
        findViewById(R.id.my_dialog_ok).setOnClickListener(okListener);
    }
}
