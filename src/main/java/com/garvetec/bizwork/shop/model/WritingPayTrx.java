package com.garvetec.bizwork.shop.model;

import java.util.Date;

/**
 * 구모구매정보(WRITING_PAY_TRX) 테이블에 대한 데이터 처리를 위한 자바빈즈 객체.
 */
public class WritingPayTrx {
	/** RAWID [Not Null][SYSTEM_ID] */
	private int rawid;
	/** WRITING_PRODUCT_RAWID [Not Null][상품 RAWID] */
	private int writingProductRawid;
	/** CREATE_DT [Not Null][생성일시] */
	private Date createDt;
	/** DEL_DT [삭제일시] */
	private Date delDt;
	/** DEL_YN [Not Null][삭제여부] */
	private String delYn;
	/** PAY_YN [Not Null][결제여부] */
	private String payYn;
	/** ACADEMY_RAWID [Not Null][학원 RAWID] */
	private int academyRawid;
	/** REQ_RAWID [Not Null][회원 RAWID] */
	private int reqRawid;
	/** USER_TYPE [Not Null][회원종류] */
	private String userType;
	/** REQ_NAME [Not Null][회원명] */
	private String reqName;
	/** WRITING_CHECK_COUNT [Not Null][보유 회수] */
	private int writingCheckCount;
	/** LGD_OID [Not Null][주문번호] */
	private String lgdOid;
	/** PAY_DT [결제일시] */
	private Date payDt;

	/**
	 * SYSTEM_ID 값을 반환한다.
	 * @return : SYSTEM_ID 값
	 */
	public int getRawid() {
		return rawid;
	}

	/**
	 * SYSTEM_ID 값에 설정한다.
	 * @param rawid : SYSTEM_ID 설정값
	 */
	public void setRawid(int rawid) {
		this.rawid = rawid;
	}

	/**
	 * 상품 RAWID 값을 반환한다.
	 * @return : 상품 RAWID 값
	 */
	public int getWritingProductRawid() {
		return writingProductRawid;
	}

	/**
	 * 상품 RAWID 값에 설정한다.
	 * @param writingProductRawid : 상품 RAWID 설정값
	 */
	public void setWritingProductRawid(int writingProductRawid) {
		this.writingProductRawid = writingProductRawid;
	}

	/**
	 * 생성일시 값을 반환한다.
	 * @return : 생성일시 값
	 */
	public Date getCreateDt() {
		return createDt;
	}

	/**
	 * 생성일시 값에 설정한다.
	 * @param createDt : 생성일시 설정값
	 */
	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}

	/**
	 * 삭제일시 값을 반환한다.
	 * @return : 삭제일시 값
	 */
	public Date getDelDt() {
		return delDt;
	}

	/**
	 * 삭제일시 값에 설정한다.
	 * @param delDt : 삭제일시 설정값
	 */
	public void setDelDt(Date delDt) {
		this.delDt = delDt;
	}

	/**
	 * 삭제여부 값을 반환한다.
	 * @return : 삭제여부 값
	 */
	public String getDelYn() {
		return delYn;
	}

	/**
	 * 삭제여부 값에 설정한다.
	 * @param delYn : 삭제여부 설정값
	 */
	public void setDelYn(String delYn) {
		this.delYn = delYn;
	}

	/**
	 * 결제여부 값을 반환한다.
	 * @return : 결제여부 값
	 */
	public String getPayYn() {
		return payYn;
	}

	/**
	 * 결제여부 값에 설정한다.
	 * @param payYn : 결제여부 설정값
	 */
	public void setPayYn(String payYn) {
		this.payYn = payYn;
	}

	/**
	 * 학원 RAWID 값을 반환한다.
	 * @return : 학원 RAWID 값
	 */
	public int getAcademyRawid() {
		return academyRawid;
	}

	/**
	 * 학원 RAWID 값에 설정한다.
	 * @param academyRawid : 학원 RAWID 설정값
	 */
	public void setAcademyRawid(int academyRawid) {
		this.academyRawid = academyRawid;
	}

	/**
	 * 회원 RAWID 값을 반환한다.
	 * @return : 회원 RAWID 값
	 */
	public int getReqRawid() {
		return reqRawid;
	}

	/**
	 * 회원 RAWID 값에 설정한다.
	 * @param reqRawid : 회원 RAWID 설정값
	 */
	public void setReqRawid(int reqRawid) {
		this.reqRawid = reqRawid;
	}

	/**
	 * 회원종류 값을 반환한다.
	 * @return : 회원종류 값
	 */
	public String getUserType() {
		return userType;
	}

	/**
	 * 회원종류 값에 설정한다.
	 * @param userType : 회원종류 설정값
	 */
	public void setUserType(String userType) {
		this.userType = userType;
	}

	/**
	 * 회원명 값을 반환한다.
	 * @return : 회원명 값
	 */
	public String getReqName() {
		return reqName;
	}

	/**
	 * 회원명 값에 설정한다.
	 * @param reqName : 회원명 설정값
	 */
	public void setReqName(String reqName) {
		this.reqName = reqName;
	}

	/**
	 * 보유 회수 값을 반환한다.
	 * @return : 보유 회수 값
	 */
	public int getWritingCheckCount() {
		return writingCheckCount;
	}

	/**
	 * 보유 회수 값에 설정한다.
	 * @param writingCheckCount : 보유 회수 설정값
	 */
	public void setWritingCheckCount(int writingCheckCount) {
		this.writingCheckCount = writingCheckCount;
	}

	/**
	 * 주문번호 값을 반환한다.
	 * @return : 주문번호 값
	 */
	public String getLgdOid() {
		return lgdOid;
	}

	/**
	 * 주문번호 값에 설정한다.
	 * @param lgdOid : 주문번호 설정값
	 */
	public void setLgdOid(String lgdOid) {
		this.lgdOid = lgdOid;
	}

	/**
	 * 결제일시 값을 반환한다.
	 * @return : 결제일시 값
	 */
	public Date getPayDt() {
		return payDt;
	}

	/**
	 * 결제일시 값에 설정한다.
	 * @param payDt : 결제일시 설정값
	 */
	public void setPayDt(Date payDt) {
		this.payDt = payDt;
	}
}
