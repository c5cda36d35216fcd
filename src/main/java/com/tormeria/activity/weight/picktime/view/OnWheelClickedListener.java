package com.tormeria.activity.weight.picktime.view;

/**
 * Notified when an item of a wheel is tapped, with that item's index.
 */
public interface OnWheelClickedListener {
        /**
         * Callback method to be invoked when current item clicked
         *
         * @param wheel
         *            the wheel view
         * @param itemIndex
         *            the index of clicked item
         */
        void onItemClicked(WheelView wheel, int itemIndex);
    }
