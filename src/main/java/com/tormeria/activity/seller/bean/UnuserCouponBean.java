package com.tormeria.activity.seller.bean;

import com.tormeria.activity.merchant.bean.SellerCouponHistoryBean;

/**
 * An unused coupon of the user; shopCouponCard is the code shown as QR. Times are epoch
 * milliseconds.
 */
public class UnuserCouponBean extends SellerCouponHistoryBean {
}
