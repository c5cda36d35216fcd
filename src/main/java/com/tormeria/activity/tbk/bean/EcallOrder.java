/*
 * Extends Item with the credit an exchange took and a text status. The status is compared as a
 * string, so "0" and 0 are different values.
 */
package com.tormeria.activity.tbk.bean;

/**
 * One exchange order: the item, with the credit it took and its status ("0" means not yet bought).
 */
public class EcallOrder extends Item {

    /**
     * Kept as text, just as it arrives in the reply.
     */
    private String ecallEduction;
    /**
     * A String, so a check for "not yet bought" has to compare it with "0", not with the number 0.
     */
    private String status;

    public String getEcallEduction() {
        return ecallEduction;
    }

    public void setEcallEduction(String ecallEduction) {
        this.ecallEduction = ecallEduction;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
