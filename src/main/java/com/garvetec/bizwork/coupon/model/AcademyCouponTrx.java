/*
 * Carries one transaction record for an academy, plus name, phone and consultant text, as a
 * mutable bean whose setters store values unchanged. Three methods turn stored values into text:
 * getPayByPattern formats pay with grouping, and getCreateDt(String) and getPayDt(String) format
 * the two dates with a pattern the caller supplies. Each formatter is built fresh inside the call,
 * so no formatter state is kept in the object or shared between calls.
 */
package com.garvetec.bizwork.coupon.model;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AcademyCouponTrx {
	private int rawid;
	private int academyRawid;
	private String createTypeCd;
	private int createBy;
	private int payCouponCount;
	private int pay;
	private Date createDt;
	private String lgdOid;
	private String payYn;
	private Date payDt;
	/**
	 * The only field named with underscores; its accessors are getAcademy_cash_hst_rawid and
	 * setAcademy_cash_hst_rawid, so anything that refers to it by property name must use that
	 * exact form.
	 */
	private int academy_cash_hst_rawid;
	
	/**
	 * These fields are set and read like the rest, but none of the formatting methods reads them.
	 */
	private String createName;
	private String paytypeName;
	private String academyName;
	private String academyTelNumber;
	private String academyCellNumber;
	private String consultantName;
	private String consultantArea;
	private String consultantDetailArea;
	private String lgdTid;
	private String payType;
	private String smsYn;
	private int userRawid;
	private String userType;
	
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
	public String getCreateTypeCd() {
		return createTypeCd;
	}
	public void setCreateTypeCd(String createTypeCd) {
		this.createTypeCd = createTypeCd;
	}
	public int getCreateBy() {
		return createBy;
	}
	public void setCreateBy(int createBy) {
		this.createBy = createBy;
	}
	public int getPayCouponCount() {
		return payCouponCount;
	}
	public void setPayCouponCount(int payCouponCount) {
		this.payCouponCount = payCouponCount;
	}
	public int getPay() {
		return pay;
	}
	/**
	 * Uses a DecimalFormat built from the default locale's pattern, so grouping follows that
	 * locale; for example 1500000 becomes "1,500,000" where the separator is a comma.
	 */
	public String getPayByPattern() {
		DecimalFormat format = new DecimalFormat();	
		return format.format(this.pay);
	}
	public void setPay(int pay) {
		this.pay = pay;
	}
	public Date getCreateDt() {
		return createDt;
	}
	
	/**
	 * The pattern goes to the SimpleDateFormat constructor, so an invalid pattern throws
	 * IllegalArgumentException; unlike getPayDt(String), a null createDt is not turned into an
	 * empty string but is passed straight to format.
	 */
	public String getCreateDt(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		return format.format(createDt);
	}
	
	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}
	public String getLgdOid() {
		return lgdOid;
	}
	public void setLgdOid(String lgdOid) {
		this.lgdOid = lgdOid;
	}
	public String getPayYn() {
		return payYn;
	}
	public void setPayYn(String payYn) {
		this.payYn = payYn;
	}
	public Date getPayDt() {
		return payDt;
	}
	
	/**
	 * Returns an empty string when payDt is null, so a row with no payDt can be printed without a
	 * check; the formatter is still built first, so a bad pattern throws even then.
	 */
	public String getPayDt(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		return payDt == null ? "" : format.format(payDt);
	}
	
	public void setPayDt(Date payDt) {
		this.payDt = payDt;
	}
	public String getCreateName() {
		return createName;
	}
	public void setCreateName(String createName) {
		this.createName = createName;
	}
	public String getPaytypeName() {
		return paytypeName;
	}
	public void setPaytypeName(String paytypeName) {
		this.paytypeName = paytypeName;
	}
	public String getAcademyName() {
		return academyName;
	}
	public void setAcademyName(String academyName) {
		this.academyName = academyName;
	}
	public String getAcademyTelNumber() {
		return academyTelNumber;
	}
	public void setAcademyTelNumber(String academyTelNumber) {
		this.academyTelNumber = academyTelNumber;
	}
	public String getAcademyCellNumber() {
		return academyCellNumber;
	}
	public void setAcademyCellNumber(String academyCellNumber) {
		this.academyCellNumber = academyCellNumber;
	}
	public String getConsultantName() {
		return consultantName;
	}
	public void setConsultantName(String consultantName) {
		this.consultantName = consultantName;
	}
	public String getConsultantArea() {
		return consultantArea;
	}
	public void setConsultantArea(String consultantArea) {
		this.consultantArea = consultantArea;
	}
	public String getConsultantDetailArea() {
		return consultantDetailArea;
	}
	public void setConsultantDetailArea(String consultantDetailArea) {
		this.consultantDetailArea = consultantDetailArea;
	}
	public String getLgdTid() {
		return lgdTid;
	}
	public void setLgdTid(String lgdTid) {
		this.lgdTid = lgdTid;
	}
	public String getPayType() {
		return payType;
	}
	public void setPayType(String payType) {
		this.payType = payType;
	}
	public String getSmsYn() {
		return smsYn;
	}
	public void setSmsYn(String smsYn) {
		this.smsYn = smsYn;
	}
	public int getUserRawid() {
		return userRawid;
	}
	public void setUserRawid(int userRawid) {
		this.userRawid = userRawid;
	}
	public String getUserType() {
		return userType;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}
	public int getAcademy_cash_hst_rawid() {
		return academy_cash_hst_rawid;
	}
	public void setAcademy_cash_hst_rawid(int academy_cash_hst_rawid) {
		this.academy_cash_hst_rawid = academy_cash_hst_rawid;
	}	
}
