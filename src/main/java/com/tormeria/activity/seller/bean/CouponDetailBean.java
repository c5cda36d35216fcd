/*
 * Serializable holder for one shop coupon's detail fields, made only of getters and setters with
 * no logic.
 */
package com.tormeria.activity.seller.bean;

import java.io.Serializable;

/**
 * Implementing Serializable allows instances to be put into Intent extras or Bundles.
 */
public class CouponDetailBean implements Serializable {

	private int allNum;

	private String couponExplain;

	private int couponMoney;

	private String couponTitle;

	/**
	 * startTime and endTime are longs, the form the other coupon screens pass to new Date as epoch
	 * milliseconds.
	 */
	private long endTime;

	/**
	 * Under JavaBean naming, the field getNum gets the accessor pair getGetNum and setGetNum, so
	 * property-based mappers see the name "getNum".
	 */
	private int getNum;

	private int id;

	private int naamMoney;

	private int shopId;

	private long startTime;

	private String useRule;

	public int getAllNum() {
		return allNum;
	}

	public void setAllNum(int allNum) {
		this.allNum = allNum;
	}

	public String getCouponExplain() {
		return couponExplain;
	}

	public void setCouponExplain(String couponExplain) {
		this.couponExplain = couponExplain;
	}

	public int getCouponMoney() {
		return couponMoney;
	}

	public void setCouponMoney(int couponMoney) {
		this.couponMoney = couponMoney;
	}

	public String getCouponTitle() {
		return couponTitle;
	}

	public void setCouponTitle(String couponTitle) {
		this.couponTitle = couponTitle;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getGetNum() {
		return getNum;
	}

	public void setGetNum(int getNum) {
		this.getNum = getNum;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getNaamMoney() {
		return naamMoney;
	}

	public void setNaamMoney(int naamMoney) {
		this.naamMoney = naamMoney;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public String getUseRule() {
		return useRule;
	}

	public void setUseRule(String useRule) {
		this.useRule = useRule;
	}

}
