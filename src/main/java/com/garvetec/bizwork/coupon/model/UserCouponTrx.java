/*
 * Holds one user's coupon record for an academy, with userName and userId beside the stored ids,
 * and offers two text views: hstDt in a fixed pattern, and applyDay split into parts for a format
 * string the caller supplies.
 */
package com.garvetec.bizwork.coupon.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UserCouponTrx {
	private int rawid;
	private int academyRawid;
	private int userRawid;
	private String applyTypeCd;
	private String applyDay;
	private Date createDt;
	private Date hstDt;
	
	private String userName;
	private String userId;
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
	public int getUserRawid() {
		return userRawid;
	}
	public void setUserRawid(int userRawid) {
		this.userRawid = userRawid;
	}
	public String getApplyTypeCd() {
		return applyTypeCd;
	}
	public void setApplyTypeCd(String applyTypeCd) {
		this.applyTypeCd = applyTypeCd;
	}
	public String getApplyDay() {
		return applyDay;
	}
	public void setApplyDay(String applyDay) {
		this.applyDay = applyDay;
	}
	public Date getCreateDt() {
		return createDt;
	}
	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}
	public Date getHstDt() {
		return hstDt;
	}
	public void setHstDt(Date hstDt) {
		this.hstDt = hstDt;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	/**
	 * Formats hstDt as "yyyy-MM-dd HH:mm:ss" in the default time zone, with no null check on
	 * hstDt.
	 */
	public String getHstDtByString() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(hstDt);
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	/**
	 * Passes the first four, next two and next two characters of applyDay as three %s arguments,
	 * so with "%s.%s.%s" a YYYYMMDD value becomes YYYY.MM.DD. applyDay needs at least eight
	 * characters or substring throws, and any characters after the eighth are dropped.
	 */
	public String getApplyDayUsePattern(String stringPattern) {
		return String.format(stringPattern, applyDay.substring(0,4), applyDay.substring(4,6), applyDay.substring(6,8));
	}
}
