/*
 * Holds one history record of coupon counts for an academy, with applyDt as its time; setters
 * store values unchanged and no method relates the count fields to each other. Two methods render
 * applyDt as text: getApplyDt(String) takes its pattern from the caller, while getApplyDtByString
 * uses a fixed one.
 */
package com.garvetec.bizwork.coupon.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CouponHst {
	private int rawid;
	private Date applyDt;
	private int academyRawid;
	private String useTypeCd;
	private String createTypeCd;
	private int applyUserCnt;
	private int nonApplyUserCnt;
	private int applyCouponCnt;
	private int remainCouponCnt;
	
	/**
	 * Set on its own, apart from useTypeCd; nothing here derives one from the other.
	 */
	private String useTypeName;
	
	public int getRawid() {
		return rawid;
	}
	public void setRawid(int rawid) {
		this.rawid = rawid;
	}
	public Date getApplyDt() {
		return applyDt;
	}
	
	/**
	 * Builds a new SimpleDateFormat on each call; an invalid pattern throws
	 * IllegalArgumentException, and a null applyDt reaches format with no null check.
	 */
	public String getApplyDt(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		return format.format(applyDt);
	}
		
	public void setApplyDt(Date applyDt) {
		this.applyDt = applyDt;
	}
	public int getAcademyRawid() {
		return academyRawid;
	}
	public void setAcademyRawid(int academyRawid) {
		this.academyRawid = academyRawid;
	}
	public String getUseTypeCd() {
		return useTypeCd;
	}
	public void setUseTypeCd(String useTypeCd) {
		this.useTypeCd = useTypeCd;
	}
	public String getCreateTypeCd() {
		return createTypeCd;
	}
	public void setCreateTypeCd(String createTypeCd) {
		this.createTypeCd = createTypeCd;
	}
	public int getApplyUserCnt() {
		return applyUserCnt;
	}
	public void setApplyUserCnt(int applyUserCnt) {
		this.applyUserCnt = applyUserCnt;
	}
	public int getNonApplyUserCnt() {
		return nonApplyUserCnt;
	}
	public void setNonApplyUserCnt(int nonApplyUserCnt) {
		this.nonApplyUserCnt = nonApplyUserCnt;
	}
	public int getApplyCouponCnt() {
		return applyCouponCnt;
	}
	public void setApplyCouponCnt(int applyCouponCnt) {
		this.applyCouponCnt = applyCouponCnt;
	}
	public int getRemainCouponCnt() {
		return remainCouponCnt;
	}
	public void setRemainCouponCnt(int remainCouponCnt) {
		this.remainCouponCnt = remainCouponCnt;
	}
	
	/**
	 * Always uses "yyyy-MM-dd HH:mm:ss" with 24-hour hours in the default time zone, so it gives
	 * the same text as getApplyDt called with that pattern.
	 */
	public String getApplyDtByString() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(applyDt);
	}
	public String getUseTypeName() {
		return useTypeName;
	}
	public void setUseTypeName(String useTypeName) {
		this.useTypeName = useTypeName;
	}
}
