package com.tormeria.activity.seller.bean;

/**
 * One coupon the user holds. isUseStatus: 0 unused, 1 expired, 2 used. Times are epoch
 * milliseconds.
 */
public class MyCouponBean {

    private int id;
    private int couponMoney;
    private String useRule;
    private String couponExplain;
    private long startTime;
    private long endTime;
    private int isUseStatus;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCouponMoney() {
        return couponMoney;
    }

    public void setCouponMoney(int couponMoney) {
        this.couponMoney = couponMoney;
    }

    public String getUseRule() {
        return useRule;
    }

    public void setUseRule(String useRule) {
        this.useRule = useRule;
    }

    public String getCouponExplain() {
        return couponExplain;
    }

    public void setCouponExplain(String couponExplain) {
        this.couponExplain = couponExplain;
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

    public int getIsUseStatus() {
        return isUseStatus;
    }

    public void setIsUseStatus(int isUseStatus) {
        this.isUseStatus = isUseStatus;
    }
}
