/*
 * Carries one entry of the nearby shop list as a plain bean. distance is text, so it is shown as
 * sent, while shopNum is a plain int. haveCoupon tells whether the shop has coupons, and it
 * defaults to false when the reply leaves it out.
 */
package com.tormeria.activity.seller.bean;

/**
 * One nearby shop. distance is in km; shopNum is its popularity count.
 */
public class NearbySellerBean {

    private int id;
    private String shopPic;
    private String shopName;
    private String shopIntro;
    /**
     * Text and not a number, so it can be shown as it arrives without any formatting.
     */
    private String distance;
    private int shopNum;
    /**
     * Primitive, so a reply without this field reads as no coupons.
     */
    private boolean haveCoupon;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getShopPic() {
        return shopPic;
    }

    public void setShopPic(String shopPic) {
        this.shopPic = shopPic;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopIntro() {
        return shopIntro;
    }

    public void setShopIntro(String shopIntro) {
        this.shopIntro = shopIntro;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getShopNum() {
        return shopNum;
    }

    public void setShopNum(int shopNum) {
        this.shopNum = shopNum;
    }

    public boolean isHaveCoupon() {
        return haveCoupon;
    }

    public void setHaveCoupon(boolean haveCoupon) {
        this.haveCoupon = haveCoupon;
    }
}
