/*
 * Extends Item with the quanReceive text of a flash-sale item.
 */
package com.tormeria.activity.tbk.bean;

/**
 * One item of a flash-sale time slot.
 */
public class SecDetailBean extends Item {

    private String quanReceive;

    public String getQuanReceive() {
        return quanReceive;
    }

    public void setQuanReceive(String quanReceive) {
        this.quanReceive = quanReceive;
    }
}
