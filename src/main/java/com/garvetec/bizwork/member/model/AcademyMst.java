/*
 * Carries the data of one academy record as private fields, each read and written through a getter
 * and setter that only returns or assigns the field, with no checks, conversion or derived values.
 * Flags and codes are kept as Strings, ids and counts as ints, and dates as java.util.Date. The
 * object can also hold a list of AcademyStatusTrx entries whose from/to fields are named after its
 * own isUsed and delYn fields. No field depends on another, so setters can be called in any order,
 * and a field that was never set reads back as 0 for an int or null otherwise.
 */
package com.garvetec.bizwork.member.model;

import java.util.ArrayList;
import java.util.Date;

/**
 * Plain mutable holder: no field is final and no method is synchronized, so an instance shared
 * between threads needs coordination outside this class.
 */
public class  AcademyMst {
    /**
     * Stays 0 until setRawid is called, so within this class an id of 0 cannot be told apart from
     * an id that was never assigned.
     */
    private int rawid;
    private String name;
    private String code;
    /**
     * Stored exactly as given; nothing here keeps tutorCount or userCount non-negative or ties
     * them to any list of tutors or users.
     */
    private int tutorCount;
    private int userCount;
    private String president;
    private String userId;
    private String passwd;
    /**
     * Code fields such as this one are free text here; no lookup, length or format check happens
     * when they are set.
     */
    private String areaCd;
    private String telNumber;
    private String cellNumber;
    private String address1;
    private String address2;
    private String description;
    /**
     * The Yn-style flag fields are Strings, so any text or null is accepted, each starts as null,
     * and interpreting the value is left entirely to callers.
     */
    private String delYn;
    private int serverRawid;
    private String email;
    /**
     * Date getters return the very instance they hold, and java.util.Date is mutable, so changing
     * a returned Date (for example with setTime) changes this record too.
     */
    private Date createDt;
    private String academyCallCd; // 학원호칭
    private String billTypeCd; // 빌링 타입
    /**
     * Kept apart from billTypeCd: setting one leaves the other untouched, so callers must fill
     * both to keep them consistent.
     */
    private String billTypeName; // 빌링 타입

    private Date billStartDt; // 빌링 시작 날짜
    private String franchiseCd;
    private Date contractDt;
    private String regNumber;
    private String organizationTypeCd;
    private String chargeYn;
    private String juminNumber;
    private String displayYn;
    /**
     * The before and after values of this field and of delYn are what the AcademyStatusTrx entries
     * in statusHistory record.
     */
    private String isUsed;
    private String productGroupCd;
    private String gameYn;
    private Date textbookMemberStart;
    private Date textbookMemberEnd;
    private String billYn;
    private String businessStatus;
    private String businessEvent;
    private String brandName;
    private String representName;
    private String realAddress1;
    private String realAddress2;
    private String managerEmail;
    private String managerHp;
    private String textCourseYn;
    private String chargeTypeCd;
    /**
     * An int with no unit or range enforced here; 0 is returned both for a real value of 0 and
     * when the field was never set.
     */
    private int contractPeriod;
    private Date recontractDt;
    private String smCouponYn;
    private Date smCouponStartDt;
    private String payCd;
    private Date smCashStartDt;      // 결제일
    /**
     * Held as a String, so no numeric parsing, rounding or arithmetic happens in this class; a
     * caller that sums or compares prices must convert the text first.
     */
    private String totPrice;       // 결제금액

    /**
     * zoneRawid, managerRawid and areaManagerRawid are bare int ids defaulting to 0; nothing here
     * loads or checks the records they refer to.
     */
    private int zoneRawid;
    private int managerRawid;
    private int areaManagerRawid;
    private Date bizStartDt;
    private String makeTutor;
    private String makeBoard;

    // 간판 등록여부
    private String signboardYn;
    /**
     * The name and Yn fields for signboard and sticker are independent, so setting a name does not
     * set its flag, nor the reverse.
     */
    private String signboardName;
    // 스티커 등록여부
    private String stickerYn;
    private String stickerName;

    // 체험여부
    private String trialYn;
    // 컨설턴트 보유율
    private int consultantRate = 0;

    /**
     * Null until setStatusHistory runs; once set, it is the caller's own ArrayList rather than a
     * copy, so adding to that list later also changes what getStatusHistory returns.
     */
    private ArrayList<AcademyStatusTrx> statusHistory;

    /**
     * Creates an empty record; the explicit initializer on consultantRate gives the same 0 an int
     * field would get anyway, so every field starts at its Java default.
     */
    public AcademyMst() {
    }

    /**
     * Returns 0 for a new instance, e.g. new AcademyMst().getConsultantRate() is 0 before any
     * setter call.
     */
    public int getConsultantRate() {
        return consultantRate;
    }

    public void setConsultantRate(int consultantRate) {
        this.consultantRate = consultantRate;
    }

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

    public int getTutorCount() {
        return tutorCount;
    }

    public void setTutorCount(int tutorCount) {
        this.tutorCount = tutorCount;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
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

    public String getBillTypeName() {
        return billTypeName;
    }

    public void setBillTypeName(String billTypeName) {
        this.billTypeName = billTypeName;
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

    public Date getContractDt() {
        return contractDt;
    }

    public void setContractDt(Date contractDt) {
        this.contractDt = contractDt;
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

    public String getBillYn() {
        return billYn;
    }

    public void setBillYn(String billYn) {
        this.billYn = billYn;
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

    public int getContractPeriod() {
        return contractPeriod;
    }

    public void setContractPeriod(int contractPeriod) {
        this.contractPeriod = contractPeriod;
    }

    public Date getRecontractDt() {
        return recontractDt;
    }

    public void setRecontractDt(Date recontractDt) {
        this.recontractDt = recontractDt;
    }

    public String getSmCouponYn() {
        return smCouponYn;
    }

    public void setSmCouponYn(String smCouponYn) {
        this.smCouponYn = smCouponYn;
    }

    public Date getSmCouponStartDt() {
        return smCouponStartDt;
    }

    public void setSmCouponStartDt(Date smCouponStartDt) {
        this.smCouponStartDt = smCouponStartDt;
    }

    public int getZoneRawid() {
        return zoneRawid;
    }

    public void setZoneRawid(int zoneRawid) {
        this.zoneRawid = zoneRawid;
    }

    public int getManagerRawid() {
        return managerRawid;
    }

    public void setManagerRawid(int managerRawid) {
        this.managerRawid = managerRawid;
    }

    public int getAreaManagerRawid() {
        return areaManagerRawid;
    }

    public void setAreaManagerRawid(int areaManagerRawid) {
        this.areaManagerRawid = areaManagerRawid;
    }

    public Date getBizStartDt() {
        return bizStartDt;
    }

    public void setBizStartDt(Date bizStartDt) {
        this.bizStartDt = bizStartDt;
    }

    public String getMakeTutor() {
        return makeTutor;
    }

    public void setMakeTutor(String makeTutor) {
        this.makeTutor = makeTutor;
    }

    public String getMakeBoard() {
        return makeBoard;
    }

    public void setMakeBoard(String makeBoard) {
        this.makeBoard = makeBoard;
    }

    /**
     * May return null when no history was attached, so callers should check before iterating.
     */
    public ArrayList<AcademyStatusTrx> getStatusHistory() {
        return statusHistory;
    }

    public String getSignboardYn() {
        return signboardYn;
    }

    public void setSignboardYn(String signboardYn) {
        this.signboardYn = signboardYn;
    }

    public String getSignboardName() {
        return signboardName;
    }

    public void setSignboardName(String signboardName) {
        this.signboardName = signboardName;
    }

    /**
     * Stores the reference as given; passing null detaches any list set earlier.
     */
    public void setStatusHistory(ArrayList<AcademyStatusTrx> statusHistory) {
        this.statusHistory = statusHistory;
    }

    public String getStickerYn() {
        return stickerYn;
    }

    public void setStickerYn(String stickerYn) {
        this.stickerYn = stickerYn;
    }

    public String getStickerName() {
        return stickerName;
    }

    public void setStickerName(String stickerName) {
        this.stickerName = stickerName;
    }

    public String getTrialYn() {
        return trialYn;
    }

    public void setTrialYn(String trialYn) {
        this.trialYn = trialYn;
    }

    /**
     * Returns the raw text last passed to setTotPrice, unparsed and possibly null.
     */
    public String getTotPrice() {
        return totPrice;
    }

    public void setTotPrice(String totPrice) {
        this.totPrice = totPrice;
    }

    public String getPayCd() {
        return payCd;
    }

    public void setPayCd(String payCd) {
        this.payCd = payCd;
    }

    public Date getSmCashStartDt() {
        return smCashStartDt;
    }

    /**
     * Keeps the passed Date instance itself, so changing that Date afterwards also changes this
     * field, as with createDt.
     */
    public void setSmCashStartDt(Date smCashStartDt) {
        this.smCashStartDt = smCashStartDt;
    }

}
