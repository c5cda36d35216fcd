package com.tormeria.activity.seller.bean;

import com.tormeria.activity.merchant.bean.SellerCouponHistoryBean;

/**
 * One coupon the user holds. isUseStatus: 0 unused, 1 expired, 2 used. Times are epoch
 * milliseconds.
 */
public class MyCouponBean extends SellerCouponHistoryBean {
}
