/*
 * Wraps the share text of one item in str.
 */
package com.tormeria.activity.tbk.bean;

/**
 * The share text for one item.
 */
public class ShareGoodsBean {

    private String str;

    public String getStr() {
        return str;
    }

    public void setStr(String str) {
        this.str = str;
    }
}
