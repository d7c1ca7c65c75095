/*
 * Mutable bean for one join counselling request: applicant contacts, academy details, service
 * choices, counsel and opening dates, a note, a password and an answer with its author. Most
 * String fields start as "", so their getters return an empty string rather than null unless a
 * caller sets null. The three Date fields each have a second getter that formats the date with a
 * caller-given pattern, and all three share one SimpleDateFormat held by the bean. ContractService
 * writes, lists, reads and replies to records of this type through its DAO.
 */
package com.garvetec.bizwork.contract.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class JoinCounsellingTrx {

	/**
	 * Primitive id that reads 0 until set; ContractService.getCounselling looks a record up by
	 * this value, and writeReply passes the whole bean on to the DAO update.
	 */
	private int rawid;
	/**
	 * The "" defaults on the String fields keep freshly built beans free of nulls, for example the
	 * empty bean that getCounselling returns on failure.
	 */
	private String name = ""; // 성명
	private String type = ""; // 신청구분
	private String phoneNumber = ""; // 전화번호
	private String cellNumber = "";	// 휴대폰 번호
	private String email = "";	// 이메일
	private String acaName = "";	// 학원명
	private String acaAddr = "";	// 학원주소
	private String acaPhone = "";	// 학원전화번호
	private String acaFax = "";		// 학원팩스번호
	private String acaType = "";	// 기존학원, 신규학원
	private String franchise = "";	// 입점하고자 하는 업체명
	private String useCar = "";		// 스쿨버스사용유무
	private String useLab = "";		// 실험실사용유무
	/**
	 * No default value, so it stays null until set, and getCounselDt(pattern) then returns "".
	 */
	private Date counselDt;			
	private String openArea1 = "";
	private String openArea2 = "";
	private Date openDt;			// 개원예정일
	private String note = "";		// 기타
	private String counselReqPath = ""; // 경로
	/**
	 * Initialised to "" like the other text fields; it is stored and returned unchanged.
	 */
	private String passwd = "";
	private String reply = "";		// 답변
	private String replyName = "";	// 작성자
	private Date createDt;			// 작성일
	/**
	 * Unlike the fields above, this field and organizationTypeCd have no "" initializer, so they
	 * stay null until set.
	 */
	private String franchiseCd;
	private String organizationTypeCd;
	
	/**
	 * One formatter per bean, reused by all three pattern getters; each call replaces its pattern
	 * with applyPattern, so the last pattern used stays set until the next call changes it.
	 */
	private SimpleDateFormat format = new SimpleDateFormat();
	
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
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getCellNumber() {
		return cellNumber;
	}
	public void setCellNumber(String cellNumber) {
		this.cellNumber = cellNumber;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getAcaName() {
		return acaName;
	}
	public void setAcaName(String acaName) {
		this.acaName = acaName;
	}
	public String getAcaAddr() {
		return acaAddr;
	}
	public void setAcaAddr(String acaAddr) {
		this.acaAddr = acaAddr;
	}
	public String getAcaPhone() {
		return acaPhone;
	}
	public void setAcaPhone(String acaPhone) {
		this.acaPhone = acaPhone;
	}
	public String getAcaFax() {
		return acaFax;
	}
	public void setAcaFax(String acaFax) {
		this.acaFax = acaFax;
	}
	public String getAcaType() {
		return acaType;
	}
	public void setAcaType(String acaType) {
		this.acaType = acaType;
	}
	public String getFranchise() {
		return franchise;
	}
	public void setFranchise(String franchise) {
		this.franchise = franchise;
	}
	public String getUseCar() {
		return useCar;
	}
	public void setUseCar(String useCar) {
		this.useCar = useCar;
	}
	public String getUseLab() {
		return useLab;
	}
	public void setUseLab(String useLab) {
		this.useLab = useLab;
	}
	public Date getCounselDt() {
		return counselDt;
	}
	/**
	 * Applies the pattern first and then returns "" for a null date; otherwise the date is
	 * formatted, so "yyyy-MM-dd" gives a four-digit year, two-digit month and two-digit day joined
	 * by hyphens. A malformed pattern makes applyPattern throw IllegalArgumentException even when
	 * the date is null.
	 */
	public String getCounselDt(String pattern) {
		this.format.applyPattern(pattern);
		return this.counselDt == null ? "" : format.format(counselDt);
	}
	public void setCounselDt(Date counselDt) {
		this.counselDt = counselDt;
	}
	public String getOpenArea1() {
		return openArea1;
	}
	public void setOpenArea1(String openArea1) {
		this.openArea1 = openArea1;
	}
	public String getOpenArea2() {
		return openArea2;
	}
	public void setOpenArea2(String openArea2) {
		this.openArea2 = openArea2;
	}
	public Date getOpenDt() {
		return openDt;
	}
	/**
	 * Same rule as getCounselDt(pattern), applied to openDt: the pattern is applied first, and ""
	 * is returned when no date is set.
	 */
	public String getOpenDt(String pattern) {
		this.format.applyPattern(pattern);
		return this.openDt == null ? "" : format.format(openDt);
	}
	public void setOpenDt(Date openDt) {
		this.openDt = openDt;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getCounselReqPath() {
		return counselReqPath;
	}
	public void setCounselReqPath(String counselReqPath) {
		this.counselReqPath = counselReqPath;
	}
	public String getPasswd() {
		return passwd;
	}
	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}
	public String getReply() {
		return reply;
	}
	public void setReply(String reply) {
		this.reply = reply;
	}
	public String getReplyName() {
		return replyName;
	}
	public void setReplyName(String replyName) {
		this.replyName = replyName;
	}
	public Date getCreateDt() {
		return createDt;
	}
	/**
	 * Same rule, applied to createDt: the pattern is applied first, and "" is returned when no
	 * date is set.
	 */
	public String getCreateDt(String pattern) {
		this.format.applyPattern(pattern);
		return this.createDt == null ? "" : format.format(createDt);
	}
	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}
	public String getFranchiseCd() {
		return franchiseCd;
	}
	public void setFranchiseCd(String franchiseCd) {
		this.franchiseCd = franchiseCd;
	}
	public String getOrganizationTypeCd() {
		return organizationTypeCd;
	}
	public void setOrganizationTypeCd(String organizationTypeCd) {
		this.organizationTypeCd = organizationTypeCd;
	}
}
