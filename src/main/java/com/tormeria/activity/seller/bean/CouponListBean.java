package com.tormeria.activity.seller.bean;

/**
 * One coupon of a shop's coupon list. endTime is in epoch milliseconds.
 */
public class CouponListBean extends CouponDetailBean {
}
