/*
 * Holds one issued-coupon record: the coupon and its shop, value, validity window, card code, use
 * status, claim time and the claiming user's phone. It has plain getters and setters only, with no
 * validation or derived values. Unlike MyShopBean it does not implement Serializable, so it cannot
 * go into an Intent as a Serializable extra.
 */
package com.tormeria.activity.merchant.bean;

public class SellerCouponHistoryBean {

    /**
     * Record id as an int, while MyShopBean uses a String id for shops; shopId here is an int as
     * well.
     */
    private int id;
    private int couponId;
    private int shopId;
    private String couponTitle;
    private int couponMoney;
    /**
     * startTime, endTime and getTime are longs whose unit this class does not fix, and nothing
     * checks that startTime comes before endTime.
     */
    private long startTime;
    private long endTime;
    private String couponExplain;
    private String shopCouponCard;
    /**
     * Stored as a raw int; this class gives its values no meaning.
     */
    private int isUseStatus;
    private long getTime;
    private String userPhone;
    private String useRule;

    public String getUseRule() {
        return useRule;
    }

    public void setUseRule(String useRule) {
        this.useRule = useRule;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsUseStatus() {
        return isUseStatus;
    }

    public void setIsUseStatus(int isUseStatus) {
        this.isUseStatus = isUseStatus;
    }

    public String getShopCouponCard() {
        return shopCouponCard;
    }

    public void setShopCouponCard(String shopCouponCard) {
        this.shopCouponCard = shopCouponCard;
    }


    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }



    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public int getCouponMoney() {
        return couponMoney;
    }

    public void setCouponMoney(int couponMoney) {
        this.couponMoney = couponMoney;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getCouponTitle() {
        return couponTitle;
    }

    public void setCouponTitle(String couponTitle) {
        this.couponTitle = couponTitle;
    }

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public long getGetTime() {
        return getTime;
    }

    public void setGetTime(long getTime) {
        this.getTime = getTime;
    }

    public String getCouponExplain() {
        return couponExplain;
    }

    public void setCouponExplain(String couponExplain) {
        this.couponExplain = couponExplain;
    }
}
