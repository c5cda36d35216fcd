/*
 * Carries one goods item as a plain bean. It has two boxed Long ids that stay null when absent,
 * and all prices, coupon values, sales counts and times are text. Several other beans extend it:
 * collected items, exchange orders and flash-sale items.
 */
package com.tormeria.activity.tbk.bean;

import java.io.Serializable;

/**
 * One goods item of the shop lists and the detail screen. Serializable because a Channel in a
 * fragment's arguments holds items through its modules.
 */
public class Item implements Serializable {

    /**
     * A boxed Long, so a missing value is null, not 0; unboxing it without a check throws.
     */
    private Long numIid;
    /**
     * Kept separate from numIid; the two ids are not interchangeable.
     */
    private Long id;
    private String title;
    private String picUrl;
    /**
     * Prices are text; arithmetic on them needs parsing first, and an empty or null value must be
     * handled before that.
     */
    private String price;
    private String couponPrice;
    private String quan;
    private String volume;
    private String platform;
    private String shopType;
    private String intro;
    private String itemUrl;
    /**
     * Kept next to itemUrl as a second address of the same item.
     */
    private String clickUrl;
    /**
     * A string exactly as the reply sends it, with no parsing into a time.
     */
    private String couponEndTime;

    public Long getNumIid() {
        return numIid;
    }

    public void setNumIid(Long numIid) {
        this.numIid = numIid;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCouponPrice() {
        return couponPrice;
    }

    public void setCouponPrice(String couponPrice) {
        this.couponPrice = couponPrice;
    }

    public String getQuan() {
        return quan;
    }

    public void setQuan(String quan) {
        this.quan = quan;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getShopType() {
        return shopType;
    }

    public void setShopType(String shopType) {
        this.shopType = shopType;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getItemUrl() {
        return itemUrl;
    }

    public void setItemUrl(String itemUrl) {
        this.itemUrl = itemUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getCouponEndTime() {
        return couponEndTime;
    }

    public void setCouponEndTime(String couponEndTime) {
        this.couponEndTime = couponEndTime;
    }
}
