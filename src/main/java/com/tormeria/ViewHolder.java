package com.tormeria;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Adapter row helper that inflates a layout once, tags the view with itself and caches child views
 * by id.
 */
public class ViewHolder {
    private int mPosition;
    private final SparseArray<View> mViews;
    private View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.mPosition = position;
        this.mViews = new SparseArray();
        this.mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is what lets get() recover this holder from a recycled convertView.
        this.mConvertView.setTag(this);
    }

    /**
     * A null convertView inflates a new row. Otherwise the tagged holder is reused with its
     * position updated, and an untagged view yields null.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder != null) {
            holder.mPosition = position;
        }
        return holder;
    }

    /**
     * Returns false for views that are neither CheckBox nor RadioButton.
     */
    public boolean getCheck(int viewId) {
        View view = getView(viewId);
        if (view instanceof CheckBox) {
            return ((CheckBox) view).isChecked();
        }
        if (view instanceof RadioButton) {
            return ((RadioButton) view).isChecked();
        }
        return false;
    }

    public View getConvertView() {
        return this.mConvertView;
    }

    public int getPosition() {
        return this.mPosition;
    }

    public String getText(int viewId) {
        return ((TextView) getView(viewId)).getText().toString();
    }

    /**
     * Found views are cached in mViews, so each id is looked up once.
     */
    public <T extends View> T getView(int viewId) {
        View view = this.mViews.get(viewId);
        if (view == null) {
            view = this.mConvertView.findViewById(viewId);
            // Forces VISIBLE (0) only on the first lookup of an id; cached views keep whatever
            // visibility was last set.
            view.setVisibility(View.VISIBLE);
            this.mViews.put(viewId, view);
        }
        return (T) view;
    }

    public ViewHolder hideView(int viewId) {
        getView(viewId).setVisibility(View.GONE);
        return this;
    }

    public ViewHolder setAnim(int viewId, Animation anim) {
        getView(viewId).startAnimation(anim);
        return this;
    }

    /**
     * A viewId or resId of 0 is ignored.
     */
    public ViewHolder setBackgroundBg(int viewId, int resId) {
        if (!(viewId == 0 || resId == 0)) {
            View view = getView(viewId);
            if (view != null) {
                view.setBackgroundResource(resId);
            }
        }
        return this;
    }

    public ViewHolder setChecked(int viewId, boolean isChecked) {
        View view = getView(viewId);
        if (view instanceof CheckBox) {
            ((CheckBox) view).setChecked(isChecked);
        } else if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(isChecked);
        }
        return this;
    }

    public ViewHolder setImageBitmap(int viewId, Bitmap bm) {
        ((ImageView) getView(viewId)).setImageBitmap(bm);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        // A viewId or resId of 0 is ignored, and views that are not images are left unchanged.
        if (!(viewId == 0 || resId == 0)) {
            View view = getView(viewId);
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(resId);
            } else if (view instanceof ImageButton) {
                ((ImageButton) view).setImageResource(resId);
            }
        }
        return this;
    }

    public ViewHolder setImageResource(int viewId, String resUrl) {
        // A null URL or viewId 0 is ignored; the image loads with ImageLoader's default options.
        if (!(viewId == 0 || resUrl == null)) {
            View view = getView(viewId);
            if (view instanceof ImageView) {
                ImageLoader.getInstance().displayImage(resUrl, (ImageView) view);
            } else if (view instanceof ImageButton) {
                ImageLoader.getInstance().displayImage(resUrl, (ImageButton) view);
            }
        }
        return this;
    }

    public ViewHolder setOnClicked(int viewId, boolean can) {
        if (!(viewId == 0)) {
            View view = getView(viewId);
            if (view != null) {
                view.setClickable(can);
            }
        }
        return this;
    }

    public ViewHolder setTag(int viewId, Object tag) {
        getView(viewId).setTag(tag);
        return this;
    }

    public ViewHolder setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public ViewHolder setText(int viewId, String text, int color) {
        TextView view = (TextView) getView(viewId);
        view.setText(text);
        view.setTextColor(color);
        return this;
    }

    public ViewHolder setText(int viewId, String text, Typeface tf) {
        TextView view = (TextView) getView(viewId);
        view.setText(text);
        view.setTypeface(tf);
        return this;
    }

    public ViewHolder setTextColor(int viewId, int textColor) {
        ((TextView) getView(viewId)).setTextColor(textColor);
        return this;
    }

    public ViewHolder setTextMinWidth(int viewId, int minWidth) {
        ((TextView) getView(viewId)).setMinWidth(minWidth);
        return this;
    }

    public ViewHolder setTexts(int viewId, SpannableString value) {
        ((TextView) getView(viewId)).setText(value);
        return this;
    }

    /**
     * Alpha, 0 to 255, applies to the background drawable only, and the view must have a
     * background.
     */
    public ViewHolder setViewAlpha(int viewId, int alpha) {
        if (viewId != 0) {
            getView(viewId).getBackground().setAlpha(alpha);
        }
        return this;
    }

    public ViewHolder setViewHeight(int viewId, int height) {
        // A height of 0 is ignored, so this cannot collapse a view to zero height.
        if (!(viewId == 0 || height == 0)) {
            View view = getView(viewId);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
        }
        return this;
    }

    /**
     * Attaches the listener to RadioButton or CheckBox only; other views get nothing.
     */
    public ViewHolder setViewOnCheckChangeListener(int viewId, CompoundButton.OnCheckedChangeListener listener) {
        View view = getView(viewId);
        if (view instanceof RadioButton) {
            ((RadioButton) view).setOnCheckedChangeListener(listener);
        }
        if (view instanceof CheckBox) {
            ((CheckBox) view).setOnCheckedChangeListener(listener);
        }
        return this;
    }

    public ViewHolder setViewOnclick(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    /**
     * Overloaded on listener type: this sets the long-click listener.
     */
    public ViewHolder setViewOnclick(int viewId, View.OnLongClickListener listener) {
        getView(viewId).setOnLongClickListener(listener);
        return this;
    }

    /**
     * Toggles between VISIBLE (0) and GONE (8).
     */
    public ViewHolder setVisible(int viewId, boolean isShow) {
        View view = getView(viewId);
        if (isShow) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        return this;
    }

    public ViewHolder showView(int viewId) {
        getView(viewId).setVisibility(View.VISIBLE);
        return this;
    }

    public ViewHolder stopAnim(int viewId, Animation anim) {
        getView(viewId).clearAnimation();
        return this;
    }
}
