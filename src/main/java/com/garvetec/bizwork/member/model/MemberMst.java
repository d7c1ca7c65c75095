/*
 * Holds one member record as a flat, mutable set of fields, each reached through a plain getter
 * and setter pair that reads or stores the field with no checks or conversion. Most String fields
 * start as "" and the Date fields start as null, so a freshly built object reports empty text,
 * zero numbers and absent dates until setters fill it. The one computed accessor,
 * getBirthDtByPatten, turns the birth date into text with a caller-given SimpleDateFormat pattern
 * and returns "" when no birth date is set. Setters may be called in any order, and no setter
 * reads or changes any field but its own.
 */
package com.garvetec.bizwork.member.model;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Has only the implicit no-argument constructor and does not override equals or hashCode, so two
 * records holding the same values are still distinct objects to collections and comparisons.
 */
public class MemberMst {
	/**
	 * The empty-string initializers let callers use equals or length on a fresh object's text
	 * fields without a null check; that holds only until a setter is passed null, which is stored
	 * as is.
	 */
	private String signboardName    ="";
	private String signboardYn      ="";
	/**
	 * Unlike its neighbours, userType has no initializer, so getUserType returns null on a new
	 * object rather than an empty string.
	 */
	private String userType;
	/**
	 * int fields such as rawid default to 0, so an id that was never set cannot be told apart from
	 * a stored 0.
	 */
	private int    rawid            ;
	private String name             ="";
	private String code             ="";
	private String president        ="";
	private String userId           ="";
	private String passwd           ="";
	private String areaCd           ="";
	private String telNumber        ="";
	private String cellNumber       ="";
	private String address1         ="";
	private String address2         ="";
	private String description      ="";
	private String delYn            ="";
	private int    serverRawid      ;
	private String email            ="";
	private String academyTypeCd    ="";
	/**
	 * Date fields default to null, and their getters and setters pass the same Date object through
	 * without copying, so mutating a returned or supplied Date changes this record too.
	 */
	private Date   createDt        ;
	private String academyCallCd    ="";
	private String billTypeCd       ="";
	private Date   billStartDt     ;
	private String franchiseCd      ="";
	/**
	 * Prices and counts are plain int values with no range check; negative numbers are stored as
	 * given.
	 */
	private int    basePrice        ;
	/**
	 * Fields ending in Yn are plain Strings, so any text, not only Y or N, is stored and returned
	 * unchanged.
	 */
	private String discountYn       ="";
	private int    consultantRawid  ;
	private Date   contractDt      ;
	private int    userCount         ;
	private String gameNickname     ="";
	private String ohCode           ="";
	private String regNumber        ="";
	private String organizationTypeCd   ="";
	private String chargeYn            ="";
	private String juminNumber          ="";
	private String displayYn            ="";
	private String isUsed               ="";
	private String productGroupCd       ="";
	private String gameYn               ="";
	/**
	 * textbookMemberStart and textbookMemberEnd are set independently; nothing here keeps the
	 * start before the end or requires both to be present.
	 */
	private Date   textbookMemberStart     ;
	private Date   textbookMemberEnd      ;
	private String shareYn              ="";
	private String billYn               ="";
	private String textcourseBillYn     ="";
	private String businessStatus      ="";
	private String businessEvent        ="";
	private String brandName            ="";
	private String representName        ="";
	private String realAddress1         ="";
	private String realAddress2         ="";
	private String managerEmail         ="";
	private String managerHp            ="";
	private String textCourseYn         ="";
	private String chargeTypeCd         ="";
	private String contractPeriod       ="";
	private Date   recontractDt        ;
	private String useAcamanYn         ="";
	/**
	 * smCouponYn is the only text field whose default is "N" rather than "", so a new object
	 * already reads as N here.
	 */
	private String smCouponYn        ="N";
	/**
	 * smCouponStartDt is not tied to smCouponYn: setting the flag leaves this date null unless its
	 * own setter is called.
	 */
	private Date   smCouponStartDt     ;
	private int    academyRawid     ;
	private String academyName      ="";
	private String sexCd              ="";  // 성별   (M,F)
	private Date   birthDt          ;    // 생년월일
	private String tutorStatusCd    ="";    // 등록상태
	private String tutorAuthCd     ="";    // 관리자 권한에 따른 기능
	private String intro            ="";    // 강사 소개
	private String mymotto          ="";    // 최근 수업 후기
	private String userStatusCd    ="";    // 가입상태 (NEW:가입, EXPD)
	private Date   delDt           ;    // 탈퇴일자
	private Date   endDt            ;    // 수강종료일
	private int    userStudyTrxRawid;
	private String emailParent      ="";    // 부모 이메일
	private String enname           ="";       // 아이 또는 강사 영문이름
	private String telnum           ="";       // 전화번호
	private String shelnum          ="";      // 핸드폰 번호
	private int    smPoint          ;      // Scramble 포인트
	private String parentnum				="";			// 학부모 전화 번호
	private String userIp					="";			// 사용자 IP
	private String tutorYn					="";			// 읽기/쓰기 권한
	private String gradeCd					="";			// 등급
	private String textBookCd				="";			// 교재
	private String gradeClassName ="";  // 학년별
	private String cpApplyYn      ="";
	/**
	 * cpApplyDt and cpApplyYn are set separately, so the flag and the date can disagree.
	 */
	private Date cpApplyDt			;
	private int    schoolRawid      ;
	private String mobileIds			=""; 			// 모바일 기기
	private String ipin           ="";
	private String serverIp					="";
	private String serverDomain			="";
	/**
	 * loginTime is held as text, not as a Date, so no pattern formatting like getBirthDtByPatten
	 * applies to it; whatever string a caller sets comes back unchanged.
	 */
	private String loginTime       ="";
	private String statusCd					="";
	private String payYn					="";
	private String textbookUseYn				="";
	private String debugYn      ="";
	private String stickerName       		="";
	private String stickerYn     			="";
	/**
	 * user_type_cd is a separate field from userType; setting either leaves the other unchanged,
	 * and bean introspection sees it as the property user_type_cd because of its getter name.
	 */
	private String user_type_cd = "";
	
	/**
	 * Each getter from here on returns its field as stored, with no defaulting or trimming, and
	 * each setter overwrites its field, including with null.
	 */
	public String getSignboardName() {
		return signboardName;
	}
	public void setSignboardName(String signboardName) {
		this.signboardName = signboardName;
	}
	public String getSignboardYn() {
		return signboardYn;
	}
	public void setSignboardYn(String signboardYn) {
		this.signboardYn = signboardYn;
	}
	public String getUserType() {
		return userType;
	}
	/**
	 * Any value, null included, replaces userType without validation.
	 */
	public void setUserType(String userType) {
		this.userType = userType;
	}
	/**
	 * Returns 0 for an object that has not had setRawid called.
	 */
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
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getPresident() {
		return president;
	}
	public void setPresident(String president) {
		this.president = president;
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
	public String getAreaCd() {
		return areaCd;
	}
	public void setAreaCd(String areaCd) {
		this.areaCd = areaCd;
	}
	public String getTelNumber() {
		return telNumber;
	}
	public void setTelNumber(String telNumber) {
		this.telNumber = telNumber;
	}
	public String getCellNumber() {
		return cellNumber;
	}
	public void setCellNumber(String cellNumber) {
		this.cellNumber = cellNumber;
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
	public String getDelYn() {
		return delYn;
	}
	public void setDelYn(String delYn) {
		this.delYn = delYn;
	}
	public int getServerRawid() {
		return serverRawid;
	}
	public void setServerRawid(int serverRawid) {
		this.serverRawid = serverRawid;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getAcademyTypeCd() {
		return academyTypeCd;
	}
	public void setAcademyTypeCd(String academyTypeCd) {
		this.academyTypeCd = academyTypeCd;
	}
	/**
	 * Returns null until setCreateDt is called, since createDt has no initializer.
	 */
	public Date getCreateDt() {
		return createDt;
	}
	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}
	public String getAcademyCallCd() {
		return academyCallCd;
	}
	public void setAcademyCallCd(String academyCallCd) {
		this.academyCallCd = academyCallCd;
	}
	public String getBillTypeCd() {
		return billTypeCd;
	}
	public void setBillTypeCd(String billTypeCd) {
		this.billTypeCd = billTypeCd;
	}
	public Date getBillStartDt() {
		return billStartDt;
	}
	public void setBillStartDt(Date billStartDt) {
		this.billStartDt = billStartDt;
	}
	public String getFranchiseCd() {
		return franchiseCd;
	}
	public void setFranchiseCd(String franchiseCd) {
		this.franchiseCd = franchiseCd;
	}
	public int getBasePrice() {
		return basePrice;
	}
	public void setBasePrice(int basePrice) {
		this.basePrice = basePrice;
	}
	public String getDiscountYn() {
		return discountYn;
	}
	public void setDiscountYn(String discountYn) {
		this.discountYn = discountYn;
	}
	public int getConsultantRawid() {
		return consultantRawid;
	}
	public void setConsultantRawid(int consultantRawid) {
		this.consultantRawid = consultantRawid;
	}
	public Date getContractDt() {
		return contractDt;
	}
	public void setContractDt(Date contractDt) {
		this.contractDt = contractDt;
	}
	public int getUserCount() {
		return userCount;
	}
	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}
	public String getGameNickname() {
		return gameNickname;
	}
	public void setGameNickname(String gameNickname) {
		this.gameNickname = gameNickname;
	}
	public String getOhCode() {
		return ohCode;
	}
	public void setOhCode(String ohCode) {
		this.ohCode = ohCode;
	}
	public String getRegNumber() {
		return regNumber;
	}
	public void setRegNumber(String regNumber) {
		this.regNumber = regNumber;
	}
	public String getOrganizationTypeCd() {
		return organizationTypeCd;
	}
	public void setOrganizationTypeCd(String organizationTypeCd) {
		this.organizationTypeCd = organizationTypeCd;
	}
	public String getChargeYn() {
		return chargeYn;
	}
	public void setChargeYn(String chargeYn) {
		this.chargeYn = chargeYn;
	}
	public String getJuminNumber() {
		return juminNumber;
	}
	public void setJuminNumber(String juminNumber) {
		this.juminNumber = juminNumber;
	}
	public String getDisplayYn() {
		return displayYn;
	}
	public void setDisplayYn(String displayYn) {
		this.displayYn = displayYn;
	}
	public String getIsUsed() {
		return isUsed;
	}
	public void setIsUsed(String isUsed) {
		this.isUsed = isUsed;
	}
	public String getProductGroupCd() {
		return productGroupCd;
	}
	public void setProductGroupCd(String productGroupCd) {
		this.productGroupCd = productGroupCd;
	}
	public String getGameYn() {
		return gameYn;
	}
	public void setGameYn(String gameYn) {
		this.gameYn = gameYn;
	}
	public Date getTextbookMemberStart() {
		return textbookMemberStart;
	}
	public void setTextbookMemberStart(Date textbookMemberStart) {
		this.textbookMemberStart = textbookMemberStart;
	}
	public Date getTextbookMemberEnd() {
		return textbookMemberEnd;
	}
	public void setTextbookMemberEnd(Date textbookMemberEnd) {
		this.textbookMemberEnd = textbookMemberEnd;
	}
	public String getShareYn() {
		return shareYn;
	}
	public void setShareYn(String shareYn) {
		this.shareYn = shareYn;
	}
	public String getBillYn() {
		return billYn;
	}
	public void setBillYn(String billYn) {
		this.billYn = billYn;
	}
	public String getTextcourseBillYn() {
		return textcourseBillYn;
	}
	public void setTextcourseBillYn(String textcourseBillYn) {
		this.textcourseBillYn = textcourseBillYn;
	}
	public String getBusinessStatus() {
		return businessStatus;
	}
	public void setBusinessStatus(String businessStatus) {
		this.businessStatus = businessStatus;
	}
	public String getBusinessEvent() {
		return businessEvent;
	}
	public void setBusinessEvent(String businessEvent) {
		this.businessEvent = businessEvent;
	}
	public String getBrandName() {
		return brandName;
	}
	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
	public String getRepresentName() {
		return representName;
	}
	public void setRepresentName(String representName) {
		this.representName = representName;
	}
	public String getRealAddress1() {
		return realAddress1;
	}
	public void setRealAddress1(String realAddress1) {
		this.realAddress1 = realAddress1;
	}
	public String getRealAddress2() {
		return realAddress2;
	}
	public void setRealAddress2(String realAddress2) {
		this.realAddress2 = realAddress2;
	}
	public String getManagerEmail() {
		return managerEmail;
	}
	public void setManagerEmail(String managerEmail) {
		this.managerEmail = managerEmail;
	}
	public String getManagerHp() {
		return managerHp;
	}
	public void setManagerHp(String managerHp) {
		this.managerHp = managerHp;
	}
	public String getTextCourseYn() {
		return textCourseYn;
	}
	public void setTextCourseYn(String textCourseYn) {
		this.textCourseYn = textCourseYn;
	}
	public String getChargeTypeCd() {
		return chargeTypeCd;
	}
	public void setChargeTypeCd(String chargeTypeCd) {
		this.chargeTypeCd = chargeTypeCd;
	}
	public String getContractPeriod() {
		return contractPeriod;
	}
	public void setContractPeriod(String contractPeriod) {
		this.contractPeriod = contractPeriod;
	}
	public Date getRecontractDt() {
		return recontractDt;
	}
	public void setRecontractDt(Date recontractDt) {
		this.recontractDt = recontractDt;
	}
	public String getUseAcamanYn() {
		return useAcamanYn;
	}
	public void setUseAcamanYn(String useAcamanYn) {
		this.useAcamanYn = useAcamanYn;
	}
	public String getSmCouponYn() {
		return smCouponYn;
	}
	/**
	 * Passing null or "" here replaces the "N" default, and nothing in this class restores it
	 * afterwards.
	 */
	public void setSmCouponYn(String smCouponYn) {
		this.smCouponYn = smCouponYn;
	}
	public Date getSmCouponStartDt() {
		return smCouponStartDt;
	}
	public void setSmCouponStartDt(Date smCouponStartDt) {
		this.smCouponStartDt = smCouponStartDt;
	}
	public int getAcademyRawid() {
		return academyRawid;
	}
	public void setAcademyRawid(int academyRawid) {
		this.academyRawid = academyRawid;
	}
	public String getAcademyName() {
		return academyName;
	}
	public void setAcademyName(String academyName) {
		this.academyName = academyName;
	}
	public String getSexCd() {
		return sexCd;
	}
	public void setSexCd(String sexCd) {
		this.sexCd = sexCd;
	}
	/**
	 * May return null; callers that need text can use getBirthDtByPatten, which maps null to an
	 * empty string.
	 */
	public Date getBirthDt() {
		return birthDt;
	}
	
	/**
	 * Formats birthDt with the given SimpleDateFormat pattern, so "yyyyMMdd" gives eight digits of
	 * year, month and day, while a null birthDt gives "" instead of an exception.
	 */
	public String getBirthDtByPatten(String patten){
		// The formatter is built before the null check, so the pattern is parsed on every call: a
		// null pattern throws NullPointerException and a malformed one IllegalArgumentException
		// even when birthDt is null. SimpleDateFormat keeps internal state while formatting, so
		// one new instance per call means threads never share one.
		SimpleDateFormat format = new SimpleDateFormat(patten);
		// Checking for null here keeps SimpleDateFormat.format from throwing on a missing date.
		if(birthDt == null){
			return "";
		}else{
			// Formatting uses the JVM's default locale and time zone, so the same Date can print
			// as a different day on a server set to another zone.
			return format.format(birthDt);
		}
	}
	/**
	 * Keeps the Date reference as given; a later change to the caller's Date object also changes
	 * what getBirthDtByPatten prints.
	 */
	public void setBirthDt(Date birthDt) {
		this.birthDt = birthDt;
	}
	public String getTutorStatusCd() {
		return tutorStatusCd;
	}
	public void setTutorStatusCd(String tutorStatusCd) {
		this.tutorStatusCd = tutorStatusCd;
	}
	public String getTutorAuthCd() {
		return tutorAuthCd;
	}
	public void setTutorAuthCd(String tutorAuthCd) {
		this.tutorAuthCd = tutorAuthCd;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public String getMymotto() {
		return mymotto;
	}
	public void setMymotto(String mymotto) {
		this.mymotto = mymotto;
	}
	/**
	 * Returns "" for a new object; nothing in this class checks that a stored value is one of the
	 * codes named on the field.
	 */
	public String getUserStatusCd() {
		return userStatusCd;
	}
	public void setUserStatusCd(String userStatusCd) {
		this.userStatusCd = userStatusCd;
	}
	public Date getDelDt() {
		return delDt;
	}
	public void setDelDt(Date delDt) {
		this.delDt = delDt;
	}
	public Date getEndDt() {
		return endDt;
	}
	public void setEndDt(Date endDt) {
		this.endDt = endDt;
	}
	public int getUserStudyTrxRawid() {
		return userStudyTrxRawid;
	}
	public void setUserStudyTrxRawid(int userStudyTrxRawid) {
		this.userStudyTrxRawid = userStudyTrxRawid;
	}
	public String getEmailParent() {
		return emailParent;
	}
	public void setEmailParent(String emailParent) {
		this.emailParent = emailParent;
	}
	public String getEnname() {
		return enname;
	}
	public void setEnname(String enname) {
		this.enname = enname;
	}
	public String getTelnum() {
		return telnum;
	}
	public void setTelnum(String telnum) {
		this.telnum = telnum;
	}
	public String getShelnum() {
		return shelnum;
	}
	public void setShelnum(String shelnum) {
		this.shelnum = shelnum;
	}
	/**
	 * Returns 0 until set; the point total is a plain int with no lower bound enforced here.
	 */
	public int getSmPoint() {
		return smPoint;
	}
	public void setSmPoint(int smPoint) {
		this.smPoint = smPoint;
	}
	public String getParentnum() {
		return parentnum;
	}
	public void setParentnum(String parentnum) {
		this.parentnum = parentnum;
	}
	public String getUserIp() {
		return userIp;
	}
	public void setUserIp(String userIp) {
		this.userIp = userIp;
	}
	public String getTutorYn() {
		return tutorYn;
	}
	public void setTutorYn(String tutorYn) {
		this.tutorYn = tutorYn;
	}
	public String getGradeCd() {
		return gradeCd;
	}
	public void setGradeCd(String gradeCd) {
		this.gradeCd = gradeCd;
	}
	public String getTextBookCd() {
		return textBookCd;
	}
	public void setTextBookCd(String textBookCd) {
		this.textBookCd = textBookCd;
	}
	public String getGradeClassName() {
		return gradeClassName;
	}
	public void setGradeClassName(String gradeClassName) {
		this.gradeClassName = gradeClassName;
	}
	public String getCpApplyYn() {
		return cpApplyYn;
	}
	public void setCpApplyYn(String cpApplyYn) {
		this.cpApplyYn = cpApplyYn;
	}
	/**
	 * Unlike birthDt, this date has no formatting helper, so callers get the raw Date or null.
	 */
	public Date getCpApplyDt() {
		return cpApplyDt;
	}
	public void setCpApplyDt(Date cpApplyDt) {
		this.cpApplyDt = cpApplyDt;
	}
	public int getSchoolRawid() {
		return schoolRawid;
	}
	public void setSchoolRawid(int schoolRawid) {
		this.schoolRawid = schoolRawid;
	}
	/**
	 * The value is a single String; this class does not split or count its contents.
	 */
	public String getMobileIds() {
		return mobileIds;
	}
	public void setMobileIds(String mobileIds) {
		this.mobileIds = mobileIds;
	}
	public String getIpin() {
		return ipin;
	}
	public void setIpin(String ipin) {
		this.ipin = ipin;
	}
	public String getServerIp() {
		return serverIp;
	}
	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}
	public String getServerDomain() {
		return serverDomain;
	}
	public void setServerDomain(String serverDomain) {
		this.serverDomain = serverDomain;
	}
	public String getLoginTime() {
		return loginTime;
	}
	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}
	/**
	 * statusCd, userStatusCd and tutorStatusCd are three separate fields; updating one leaves the
	 * others as they were.
	 */
	public String getStatusCd() {
		return statusCd;
	}
	public void setStatusCd(String statusCd) {
		this.statusCd = statusCd;
	}
	public String getPayYn() {
		return payYn;
	}
	public void setPayYn(String payYn) {
		this.payYn = payYn;
	}
	public String getTextbookUseYn() {
		return textbookUseYn;
	}
	public void setTextbookUseYn(String textbookUseYn) {
		this.textbookUseYn = textbookUseYn;
	}
	public String getDebugYn() {
		return debugYn;
	}
	public void setDebugYn(String debugYn) {
		this.debugYn = debugYn;
	}
	public String getStickerName() {
		return stickerName;
	}
	public void setStickerName(String stickerName) {
		this.stickerName = stickerName;
	}
	public String getStickerYn() {
		return stickerYn;
	}
	public void setStickerYn(String stickerYn) {
		this.stickerYn = stickerYn;
	}
	/**
	 * Returns user_type_cd only; getUserType reads the other type field, and nothing here keeps
	 * the two in step.
	 */
	public String getUser_type_cd() {
		return user_type_cd;
	}
	/**
	 * Unlike userType, this field starts as an empty string, so passing null changes what callers
	 * see from "" to null.
	 */
	public void setUser_type_cd(String user_type_cd) {
		this.user_type_cd = user_type_cd;
	}

}
