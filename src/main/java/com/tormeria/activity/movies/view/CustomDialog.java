/*
 * Builds a dialog with no title, a transparent window background and a centred position, and fills
 * a fixed layout with an optional message and optional custom content. The Builder keeps size and
 * offset in static fields. The overridden setContentView reads those fields when create hands it
 * the layout, so the setters must run before create. The layout's positive button only dismisses
 * the dialog.
 */
package com.tormeria.activity.movies.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormeria.R;

public class CustomDialog extends Dialog {

    /**
     * These are static, so every dialog and builder shares them. A size set once stays in effect
     * for later dialogs until it is set again, while each new Builder resets only the two offsets
     * to zero.
     */
    private static int mAfterX = 0, mAfterY = 0,        //the dialog offset
            mWidth,
            mHeight;   //the layout width and height

    public CustomDialog(Context context, int theme) {
        super(context, theme);
        // This runs in the constructor because the no-title feature must be requested before any
        // content is added, and create adds the content later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // Size is applied only when both values are positive, so a width of 500 with a height of 0
        // keeps the window's own size.
        if (mWidth > 0 && mHeight > 0) {
            params.width = mWidth;
            params.height = mHeight;
        }
        // Because gravity is CENTER, x and y act as offsets from the centred position rather than
        // as absolute coordinates.
        params.y = mAfterY;
        params.x = mAfterX;
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public static class Builder {
        private Context mContext;
        private String message;
        private View mContentView;

        private String positiveButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;

        public Builder(Context context) {
            this.mContext = context;
            mAfterX = 0;
            mAfterY = 0;
        }

        public Builder setDiglogMatrix(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        public Builder setDiglogShowAfter(int afterX, int afterY) {
            mAfterX = afterX;
            mAfterY = afterY;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = mContext.getString(message);
            return this;
        }

        public Builder setContentView(View content) {
            this.mContentView = content;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(mContext, R.style.custom_dialog);
            View layout = View.inflate(mContext, R.layout.hpplay_custom_dialog_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            layout.findViewById(R.id.positiveputton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            }

            // The custom view replaces whatever the content container held and fills it in both
            // directions.
            if (mContentView != null) {
                ((RelativeLayout) layout.findViewById(R.id.content)).removeAllViews();
                ((RelativeLayout) layout.findViewById(R.id.content)).addView(mContentView,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            dialog.setContentView(layout);
            return dialog;
        }

    }
}
