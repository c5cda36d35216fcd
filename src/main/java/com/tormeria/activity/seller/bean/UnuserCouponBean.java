package com.tormeria.activity.seller.bean;

/**
 * An unused coupon of the user; shopCouponCard is the code shown as QR. Times are epoch
 * milliseconds.
 */
public class UnuserCouponBean {

    private int couponMoney;
    private String useRule;
    private String couponExplain;
    private String shopCouponCard;
    private long startTime;
    private long endTime;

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
}
