/*
 * Pairs a slot's time text with its state code; a missing type reads as 0.
 */
package com.tormeria.activity.tbk.bean;

/**
 * One flash-sale time slot. type: 0 started, 1 running, 2 not yet started.
 */
public class SecTimeBean {

    private String time;
    private int type;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
