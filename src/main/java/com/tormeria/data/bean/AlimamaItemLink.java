/*
 * Plain data holder for two strings, a coupon link and a pid, each null until its setter is
 * called.
 */
package com.tormeria.data.bean;

/**
 * The converted affiliate link of an item.
 */
public class AlimamaItemLink {
    private String couponLink;
    private String pid;

    public String getCouponLink() {
        return couponLink;
    }

    public void setCouponLink(String couponLink) {
        this.couponLink = couponLink;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
