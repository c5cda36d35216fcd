/*
 * Pairs the key that is sent as the "sort" parameter with the name shown to the user for that
 * option.
 */
package com.tormeria.activity.seller.bean;

/**
 * One sort option of the nearby shop list; key is sent as "sort".
 */
public class SortBean {

    private String key;
    private String name;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
