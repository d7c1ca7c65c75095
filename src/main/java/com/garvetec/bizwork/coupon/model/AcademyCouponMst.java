/*
 * Holds one record of per-academy coupon and cash values as a plain mutable bean: each private
 * field has its own getter and setter, and no method reads or changes any other field. Nothing is
 * computed or checked here, so int fields start at 0 and the String and Date fields start as null
 * until a setter runs.
 */
package com.garvetec.bizwork.coupon.model;

import java.util.Date;

public class AcademyCouponMst {
	private int rawid;
	private int academyRawid;
	private int remainCouponCount;
	/**
	 * Kept as a String, unlike int amounts such as refundCash and mileageCash, so code that adds
	 * or compares it must parse it first.
	 */
	private String remainCash;
	private int acPrice;
	private Date createDt;
	private int addBookPrice;
	private int month;
	private String cashSmsYn;
	/**
	 * Stored exactly as set; no method derives it from acPrice, addBookPrice or month.
	 */
	private int totPrice;
	private int refundCash;
	private int mileageCash;
	private Date freeDt;
	
	public int getRawid() {
		return rawid;
	}
	public void setRawid(int rawid) {
		this.rawid = rawid;
	}
	public int getAcademyRawid() {
		return academyRawid;
	}
	public void setAcademyRawid(int academyRawid) {
		this.academyRawid = academyRawid;
	}
	public int getRemainCouponCount() {
		return remainCouponCount;
	}
	public void setRemainCouponCount(int remainCouponCount) {
		this.remainCouponCount = remainCouponCount;
	}
	public Date getCreateDt() {
		return createDt;
	}
	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}
	public String getRemainCash() {
		return remainCash;
	}
	public void setRemainCash(String remainCash) {
		this.remainCash = remainCash;
	}
	public int getAcPrice() {
		return acPrice;
	}
	public void setAcPrice(int acPrice) {
		this.acPrice = acPrice;
	}
	public int getAddBookPrice() {
		return addBookPrice;
	}
	public void setAddBookPrice(int addBookPrice) {
		this.addBookPrice = addBookPrice;
	}
	public int getMonth() {
		return month;
	}
	public void setMonth(int month) {
		this.month = month;
	}
	public String getCashSmsYn() {
		return cashSmsYn;
	}
	public void setCashSmsYn(String cashSmsYn) {
		this.cashSmsYn = cashSmsYn;
	}
	public int getTotPrice() {
		return totPrice;
	}
	public void setTotPrice(int totPrice) {
		this.totPrice = totPrice;
	}
	public int getRefundCash() {
		return refundCash;
	}
	public void setRefundCash(int refundCash) {
		this.refundCash = refundCash;
	}
	public int getMileageCash() {
		return mileageCash;
	}
	public void setMileageCash(int mileageCash) {
		this.mileageCash = mileageCash;
	}
	public Date getFreeDt() {
		return freeDt;
	}
	public void setFreeDt(Date freeDt) {
		this.freeDt = freeDt;
	}
}
