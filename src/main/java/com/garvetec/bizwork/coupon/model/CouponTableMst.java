/*
 * Holds one priced row with coupon, bonus and package counts and a couponPlanRawid, the row type a
 * CouponPlanMst keeps in its couponTable list; only getPriceByPattern does more than store or
 * return a value.
 */
package com.garvetec.bizwork.coupon.model;

import java.text.DecimalFormat;
import java.util.Date;

public class CouponTableMst {
	private int rawid;
	private int couponPlanRawid;
	private int price;
	private int couponCount;
	private int bonusCount;
	private Date createDt;
	private int packageCount;
	public int getRawid() {
		return rawid;
	}
	public void setRawid(int rawid) {
		this.rawid = rawid;
	}
	public int getCouponPlanRawid() {
		return couponPlanRawid;
	}
	public void setCouponPlanRawid(int couponPlanRawid) {
		this.couponPlanRawid = couponPlanRawid;
	}
	public int getPrice() {
		return price;
	}
	/**
	 * Formats price with a new default-locale DecimalFormat on each call, so 33000 becomes
	 * "33,000" where the grouping separator is a comma.
	 */
	public String getPriceByPattern() {
		DecimalFormat format = new DecimalFormat();	
		return format.format(price);
	}
	
	public void setPrice(int price) {
		this.price = price;
	}
	public int getCouponCount() {
		return couponCount;
	}
	public void setCouponCount(int couponCount) {
		this.couponCount = couponCount;
	}
	public int getBonusCount() {
		return bonusCount;
	}
	public void setBonusCount(int bonusCount) {
		this.bonusCount = bonusCount;
	}
	public Date getCreateDt() {
		return createDt;
	}
	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}
	public int getPackageCount() {
		return packageCount;
	}
	public void setPackageCount(int packageCount) {
		this.packageCount = packageCount;
	}
}
