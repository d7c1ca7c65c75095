/*
 * Holds fifteen values with a getter and a setter for each and no other logic. Values are stored
 * as given, so unset fields read as 0 for rawid and as null for the rest. After a partner login,
 * LoginCommand builds the session from rawid, name and companyCd.
 */
package com.garvetec.bizwork.member.model;

import java.util.Date;

/**
 * One PARTNER_MST row: a partner's login and contact details.
 */
public class PartnerMst {
	/**
	 * LoginCommand treats a rawid of 0 as a failed login, so a partner record read with 0 here
	 * cannot log in.
	 */
	private int rawid;
	private String name;
	/**
	 * After a partner login, this value is stored in the session under "code".
	 */
	private String companyCd;
	private String userId;
	private String passwd;
	private String telNumber;
	private String address1;
	private String address2;
	private String description;
	private String partnerTypeCd;
	/**
	 * The getter returns the stored Date object itself, so changing it changes this bean.
	 */
	private Date createDt;
	private String delYn;
	private String selectYn;
	private String foreignYn;
	private String searchWord;
	
	public int getRawid() {
		return rawid;
	}
	public void setRawid(int rawid) {
		this.rawid = rawid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCompanyCd() {
		return companyCd;
	}
	public void setCompanyCd(String companyCd) {
		this.companyCd = companyCd;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getPasswd() {
		return passwd;
	}
	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}
	public String getTelNumber() {
		return telNumber;
	}
	public void setTelNumber(String telNumber) {
		this.telNumber = telNumber;
	}
	public String getAddress1() {
		return address1;
	}
	public void setAddress1(String address1) {
		this.address1 = address1;
	}
	public String getAddress2() {
		return address2;
	}
	public void setAddress2(String address2) {
		this.address2 = address2;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getPartnerTypeCd() {
		return partnerTypeCd;
	}
	public void setPartnerTypeCd(String partnerTypeCd) {
		this.partnerTypeCd = partnerTypeCd;
	}
	public Date getCreateDt() {
		return createDt;
	}
	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}
	public String getDelYn() {
		return delYn;
	}
	public void setDelYn(String delYn) {
		this.delYn = delYn;
	}
	public String getSelectYn() {
		return selectYn;
	}
	public void setSelectYn(String selectYn) {
		this.selectYn = selectYn;
	}
	public String getForeignYn() {
		return foreignYn;
	}
	public void setForeignYn(String foreignYn) {
		this.foreignYn = foreignYn;
	}
	public String getSearchWord() {
		return searchWord;
	}
	public void setSearchWord(String searchWord) {
		this.searchWord = searchWord;
	}
}
