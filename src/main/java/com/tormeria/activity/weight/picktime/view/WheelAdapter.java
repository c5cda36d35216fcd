package com.tormeria.activity.weight.picktime.view;

/**
 * Supplies wheel item texts by index. getItem may return null, so callers must handle a missing
 * text.
 */
public interface WheelAdapter {

    /**
     * Gets items count
     *
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Gets a wheel item by index.
     *
     * @param index          the item index
     *
     * @return the wheel item text or null
     */
    String getItem(int index);

    /**
     * Gets text maximum length. It is used to make view width to be the same.
     *
     * @return the maximum length of text view or -1 to ignore it
     */
    int getMaximumLength();
}
