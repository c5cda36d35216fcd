/*
 * Holds one shop record: identity, contact, location, login, picture, intro and coupon fields,
 * each with a plain getter and setter that do no checks. It is Serializable, so an instance can be
 * written whole into a Bundle or Intent extra. Of all these fields, the shop list screen reads
 * only the shop name, the coupon count and the id.
 */
package com.tormeria.activity.merchant.bean;

import java.io.Serializable;

public class MyShopBean implements Serializable {

    /**
     * Per-record flag, separate from the haveCoupon=false parameter that ShopListActivity sends
     * with its request.
     */
    private boolean haveCoupon;
    /**
     * Shown as text in the list row's endTime view through String.valueOf, so a count of 0 appears
     * as "0" rather than being hidden.
     */
    private int couponNum;
    /**
     * Kept as a String, unlike the int userId and oemId; it is passed unchanged as the id extra to
     * the coupon screens.
     */
    private String id;
    private int userId;
    private String shopName;
    private String shopPhone;
    private String shopType;
    /**
     * Coordinates are plain doubles with no range check; a record that never sets them reads 0.0
     * for both.
     */
    private double addressLatitude;
    private double addressLongitude;
    private String shopAddress;
    private String shopNum;
    private String shopLoginName;
    private String shopLoginPwd;
    private String shopPic;
    private String shopIntro;
    /**
     * Stored as a long; this class fixes no unit for it.
     */
    private long updateTime;
    private int oemId;
    private String shopTime;
    /**
     * Free text; nothing here parses or splits it.
     */
    private String shopDetailsStr;

    public boolean isHaveCoupon() {
        return haveCoupon;
    }

    public void setHaveCoupon(boolean haveCoupon) {
        this.haveCoupon = haveCoupon;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getShopType() {
        return shopType;
    }

    public void setShopType(String shopType) {
        this.shopType = shopType;
    }

    public String getShopLoginPwd() {
        return shopLoginPwd;
    }

    public void setShopLoginPwd(String shopLoginPwd) {
        this.shopLoginPwd = shopLoginPwd;
    }

    public String getShopPic() {
        return shopPic;
    }

    public void setShopPic(String shopPic) {
        this.shopPic = shopPic;
    }

    public String getShopLoginName() {
        return shopLoginName;
    }

    public void setShopLoginName(String shopLoginName) {
        this.shopLoginName = shopLoginName;
    }

    public String getShopIntro() {
        return shopIntro;
    }

    public void setShopIntro(String shopIntro) {
        this.shopIntro = shopIntro;
    }

    public int getOemId() {
        return oemId;
    }

    public void setOemId(int oemId) {
        this.oemId = oemId;
    }

    public String getShopTime() {
        return shopTime;
    }

    public void setShopTime(String shopTime) {
        this.shopTime = shopTime;
    }

    public int getCouponNum() {
        return couponNum;
    }

    public void setCouponNum(int couponNum) {
        this.couponNum = couponNum;
    }

    public double getAddressLongitude() {
        return addressLongitude;
    }

    public void setAddressLongitude(double addressLongitude) {
        this.addressLongitude = addressLongitude;
    }

    public String getShopDetailsStr() {
        return shopDetailsStr;
    }

    public void setShopDetailsStr(String shopDetailsStr) {
        this.shopDetailsStr = shopDetailsStr;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public double getAddressLatitude() {
        return addressLatitude;
    }

    public void setAddressLatitude(double addressLatitude) {
        this.addressLatitude = addressLatitude;
    }

    public String getShopPhone() {
        return shopPhone;
    }

    public void setShopPhone(String shopPhone) {
        this.shopPhone = shopPhone;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }

    public String getShopNum() {
        return shopNum;
    }

    public void setShopNum(String shopNum) {
        this.shopNum = shopNum;
    }
}
