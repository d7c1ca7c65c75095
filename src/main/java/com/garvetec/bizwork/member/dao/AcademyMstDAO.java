/*
 * Reads and writes academy rows in ACADEMY_MST together with their side tables
 * ACADEMY_SUPPORT_INFO and ACADEMY_CASH_PRODUCT_MST, for admin screens, login, sign-up and account
 * lookup. Each method builds SQL text with ? placeholders and fills a LinkedList with bind values
 * in exactly the placeholder order. It then passes both to the inherited select or execute. Select
 * results come back as a LinkedList of row maps keyed by lowercase column name. These are read
 * directly or turned into AcademyMst or MemberMst beans through DASAssistant or DASAssistant2.
 * Methods that touch side tables first select the side row, then update it or insert one, and
 * report success from execute row counts.
 */
package com.garvetec.bizwork.member.dao;

import com.garvetec.bizwork.member.model.AcademyMst;
import com.garvetec.bizwork.member.model.MemberMst;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.dao.ObjectDAO;
import com.garvetec.core.util.DASAssistant;
import com.garvetec.core.util.DASAssistant2;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

public class AcademyMstDAO extends ObjectDAO
{
	public AcademyMstDAO()
	{
		super();
	}
	
	/**
	 * Variant that hands an existing DAS3 and Connection to the ObjectDAO constructor instead of
	 * its no-argument setup.
	 */
	public AcademyMstDAO(DAS3 das, Connection conn)
	{
		super(das, conn);
	}
	
	public AcademyMst selectAcademyMstForAdmin(int academyRawid) throws Exception
	{
		LinkedList dataList = new LinkedList();
		// Every side table is joined with LEFT JOIN, so an academy with no manager link, tutors,
		// users, boards, support info or cash product still yields its base row. The tutor and
		// user joins multiply rows, which is why the counts use COUNT(DISTINCT ...) OVER per
		// academy and SELECT DISTINCT collapses repeats. For example, 3 active tutors and 2 active
		// users give at least 6 joined rows, all with TUTOR_COUNT 3 and USER_COUNT 2. With no
		// active tutor the partition key is null and the count is 0.
		String sql = "SELECT DISTINCT AM.RAWID, AM.NAME, AM.CODE, AM.PRESIDENT, AM.USER_ID, AM.PASSWD, AM.AREA_CD, "
			+ "  AM.TEL_NUMBER, AM.CELL_NUMBER, AM.ADDRESS1, AM.ADDRESS2, AM.EMAIL, AM.CREATE_DT, "
			+ "  AM.IS_USED, AM.SERVER_RAWID, AM.FRANCHISE_CD, AM.REG_NUMBER, AM.ORGANIZATION_TYPE_CD, "
			+ "  AM.JUMIN_NUMBER, AM.DISPLAY_YN, AM.PRODUCT_GROUP_CD, AM.BILL_YN, AM.BUSINESS_STATUS, AM.BUSINESS_EVENT, "
			+ "  AM.BRAND_NAME, AM.REPRESENT_NAME, AM.REAL_ADDRESS1, AM.REAL_ADDRESS2, AM.MANAGER_EMAIL,AM.CHARGE_YN, "
			+ "  AM.MANAGER_HP, AM.SM_COUPON_YN, AM.SM_COUPON_START_DT, AM.PAY_CD, AM.SM_CASH_START_DT, ACPM.TOT_PRICE, YMM.RAWID MANAGER_RAWID, "
			+ "  YAM.RAWID AREA_MANAGER_RAWID, AM.GAME_YN, YAML.BIZ_START_DT, YAML.ZONE_RAWID, AM.CONTRACT_DT, AM.CONTRACT_PERIOD, AM.RECONTRACT_DT, "
			+ "CASE "
			+ "    WHEN BM.RAWID IS NULL THEN 'N' "
			+ "    ELSE 'Y' END MAKE_BOARD, "
			+ "CASE "
			+ "    WHEN TMC.ACADEMY_RAWID = AM.RAWID THEN 'Y' "
			+ "    WHEN TMC.ACADEMY_RAWID <> AM.RAWID THEN 'D' "
			+ "    ELSE 'N' END MAKE_TUTOR, "
			+ "COUNT(DISTINCT TM.RAWID) OVER (PARTITION BY TM.ACADEMY_RAWID) TUTOR_COUNT, "
			+ " COUNT(DISTINCT UM.RAWID) OVER (PARTITION BY UM.ACADEMY_RAWID) USER_COUNT "
			+ " ,ASI.SIGNBOARD_YN, ASI.SIGNBOARD_NAME "
			+ ", ASI.STICKER_YN, ASI.STICKER_NAME, ASI.TRIAL_YN, NVL(AM.CONSULTANT_RATE,0) CONSULTANT_RATE "
			+ "FROM ACADEMY_MST AM "
			+ "  LEFT JOIN YCT_ACADEMY_MANAGER_LINK_MST YAML ON AM.RAWID = YAML.ACADEMY_RAWID "
			+ "  LEFT JOIN YCT_MANAGER_MST YMM ON YAML.MANAGER_RAWID = YMM.RAWID "
			+ "  LEFT JOIN YCT_AREA_MANAGER_MST YAM ON YAML.AREA_MANAGER_RAWID = YAM.RAWID "
			+ "  LEFT JOIN TUTOR_MST TM ON TM.ACADEMY_RAWID = AM.RAWID AND TM.TUTOR_STATUS_CD = '01' "
			+ "LEFT JOIN TUTOR_MST TMC ON TMC.ACADEMY_RAWID = AM.RAWID "
			+ "LEFT JOIN USER_MST UM ON UM.ACADEMY_RAWID = AM.RAWID AND UM.USER_STATUS_CD = '01' "
			+ "LEFT JOIN BOARD_MST BM ON BM.ACADEMY_RAWID = AM.RAWID AND BM.USE_TYPE IN ('MAIN_NOTICE', 'MAIN_ALLIM') "
			+ "LEFT JOIN ACADEMY_SUPPORT_INFO  ASI ON AM.RAWID = ASI.ACADEMY_RAWID "
			+ "LEFT JOIN ACADEMY_CASH_PRODUCT_MST ACPM ON ACPM.ACADEMY_RAWID = AM.RAWID "
			+ "WHERE AM.RAWID = ?  ";
		// The single bind fills AM.RAWID = ?. MAKE_BOARD is 'Y' once any MAIN_NOTICE or MAIN_ALLIM
		// board joined. MAKE_TUTOR is 'Y' once any tutor row joined through TMC, which, unlike TM,
		// has no status filter.
		dataList.add(academyRawid);
		LinkedList rowset = select(sql, dataList);
		
		DASAssistant2<AcademyMst> da = new DASAssistant2(rowset, AcademyMst.class);
		return da.getBean();
	}

	// 학원 비밀번호 일치 여부 확인
	@SuppressWarnings("null")
	public boolean selectAcademyPasswordCheck(String password, String rawid, String FranchiseCode) throws Exception
	{
		boolean result = true;
		
		LinkedList dataList = new LinkedList<String>();
		String sql = "SELECT PASSWD FROM ACADEMY_MST WHERE RAWID = ? ";
		dataList.add(rawid);
		LinkedList rowset = select(sql, dataList);
		
		// An unknown rawid gives no row, so the check fails here before the substring below, which
		// would throw on the two-character text "[]".
		if(rowset.isEmpty()) {
			return false;
		}
		// rowset 문자열 "[{passwd=...}]" 에서 비밀번호 부분만 잘라냄
		String str = rowset.toString();
		int strCount = str.length();
		// Worked example: a row printed as "[{passwd=abc}]" has length 14, so substring(9, 12)
		// keeps "abc". The 9 skips "[{passwd=" and the 2 drops "}]". The cut relies on the row map
		// holding just this one lowercase key in its default print form.
		String strPass= str.substring(9, strCount-2);

		// The match is exact and case-sensitive; a null password argument makes equals return
		// false.
		if(strPass.equals(password)){
			result = true;
		}else{
			result = false;
		}
		
		return result;
	}

	/**
	 * Saves an admin edit in three steps: the ACADEMY_MST update, then update-or-insert of the
	 * support-info row, then update-or-insert of the cash-product row. The result is true only
	 * when the main update and the final cash-product statement each affect exactly one row. The
	 * support-info count is overwritten before it is checked.
	 */
	public boolean updateAcademyMst(AcademyMst bean) throws Exception
	{
		LinkedList dataList = new LinkedList();
		String sql = "UPDATE ACADEMY_MST "
			+ " SET  ADDRESS1 = ?, ADDRESS2 = ?, TEL_NUMBER = ?, CELL_NUMBER = ?, EMAIL = ?, "
			+ " AREA_CD = ?, CODE = ?, IS_USED = ?, SM_COUPON_START_DT = ?, "
			+ " PRODUCT_GROUP_CD = ?, GAME_YN = ?, CONTRACT_DT = ?, CONTRACT_PERIOD = ?, RECONTRACT_DT = ?, "
			+ " REAL_ADDRESS1 = ?, REAL_ADDRESS2 = ?, MANAGER_EMAIL = ?, MANAGER_HP = ?,CHARGE_YN = ?, "
			+ " REG_NUMBER = ?, BRAND_NAME = ?, REPRESENT_NAME = ?, SERVER_RAWID = ?, BILL_YN = ?, SM_COUPON_YN = ?, PAY_CD = ?, SM_CASH_START_DT = ?, CONSULTANT_RATE = ? "
			+ " WHERE RAWID = ? ";
		dataList.add(bean.getAddress1());
		dataList.add(bean.getAddress2());
		dataList.add(bean.getTelNumber());
		dataList.add(bean.getCellNumber());
		dataList.add(bean.getEmail());
		dataList.add(bean.getAreaCd());
		dataList.add(bean.getCode());
		dataList.add(bean.getIsUsed());
		// A null date is bound as an empty string instead of null; Oracle stores an empty string
		// as NULL.
		dataList.add((bean.getSmCouponStartDt() == null ? "" : bean.getSmCouponStartDt()));
		dataList.add(bean.getProductGroupCd());
		dataList.add(bean.getGameYn());
		dataList.add((bean.getContractDt() == null ? "" : bean.getContractDt()));
		// A contract period of 0 counts as unset and is bound as an empty string; any other value
		// is bound as the number.
		dataList.add((bean.getContractPeriod() == 0 ? "" : bean.getContractPeriod()));
		dataList.add((bean.getRecontractDt() == null ? "" : bean.getRecontractDt()));
		dataList.add(bean.getRealAddress1());
		dataList.add(bean.getRealAddress2());
		dataList.add(bean.getManagerEmail());
		dataList.add(bean.getManagerHp());
		dataList.add(bean.getChargeYn());
		dataList.add(bean.getRegNumber());
		dataList.add(bean.getBrandName());
		dataList.add(bean.getRepresentName());
		dataList.add(bean.getServerRawid());
		dataList.add(bean.getBillYn());
		dataList.add(bean.getSmCouponYn());
		dataList.add(bean.getPayCd());
		dataList.add(bean.getSmCashStartDt());
		dataList.add(bean.getConsultantRate());
		dataList.add(bean.getRawid());
		int iResult = execute(sql, dataList);
		// Captured now because iResult is reused by each later statement.
		boolean mainUpdated = (iResult == 1);
		
		String rawid = "";
		sql = "SELECT RAWID FROM ACADEMY_SUPPORT_INFO WHERE ACADEMY_RAWID = ? ";
		dataList.clear();
		dataList.add(bean.getRawid());
		LinkedList rowset = select(sql, dataList);
		// An existing support row is updated by ACADEMY_RAWID, including the sticker fields.
		// Otherwise a new row is inserted, and that insert sets only the signboard and trial
		// fields.
		if(rowset.size() > 0) {
			rawid = (String)((LinkedHashMap)rowset.get(0)).get("rawid");
			sql = "UPDATE ACADEMY_SUPPORT_INFO SET SIGNBOARD_NAME = ?, SIGNBOARD_YN = ? "
				+ ", STICKER_NAME = ? , STICKER_YN = ? "
				+ ", TRIAL_YN = ? "
				+ "WHERE ACADEMY_RAWID = ? ";
			dataList.clear();
			dataList.add(bean.getSignboardName());
			dataList.add(bean.getSignboardYn());
			dataList.add(bean.getStickerName());
			dataList.add(bean.getStickerYn());
			dataList.add((bean.getTrialYn() == null ? "" : bean.getTrialYn()));
			dataList.add(bean.getRawid());
			iResult = execute(sql, dataList);
		} else {
			// The key comes from SEQ_ACADEMY_SUPPORT_INFO, and a new row starts with DEL_YN 'N'.
			sql = "INSERT INTO ACADEMY_SUPPORT_INFO(RAWID, ACADEMY_RAWID, SIGNBOARD_YN, SIGNBOARD_NAME,CREATE_DT,DEL_YN, TRIAL_YN) " + 
				"VALUES (SEQ_ACADEMY_SUPPORT_INFO.NEXTVAL, ?, ?, ?, SYSDATE, 'N', ? )";
			dataList.clear();
			dataList.add(bean.getRawid());
			dataList.add(bean.getSignboardYn());
			dataList.add(bean.getSignboardName());
			dataList.add((bean.getTrialYn() == null ? "" : bean.getTrialYn()));
			iResult = execute(sql, dataList);
		}
		
		sql = "SELECT RAWID FROM ACADEMY_CASH_PRODUCT_MST WHERE ACADEMY_RAWID = ? ";
		dataList.clear();
		dataList.add(bean.getRawid());
		LinkedList rowset2 = select(sql, dataList);
		// Same update-or-insert pattern for the cash product; a new row gets USE_YN 'Y' and
		// CASH_TYPE_CD 'MC'.
		if(rowset2.size() > 0) {
			sql = "UPDATE ACADEMY_CASH_PRODUCT_MST SET TOT_PRICE = ? WHERE ACADEMY_RAWID = ? ";
			dataList.clear();
			dataList.add(bean.getTotPrice());
			dataList.add(bean.getRawid());
			iResult = execute(sql, dataList);
		} else {
			sql = "INSERT INTO ACADEMY_CASH_PRODUCT_MST (RAWID, ACADEMY_RAWID, TOT_PRICE, CREATE_DT, USE_YN, CASH_TYPE_CD) " + 
				"VALUES (SEQ_ACADEMY_CASH_PRODUCT_MST.NEXTVAL, ?, ?, SYSDATE, 'Y', 'MC' )";
			dataList.clear();
			dataList.add(bean.getRawid());
			dataList.add(bean.getTotPrice());
			iResult = execute(sql, dataList);
		}
		
		// Example: if bean.getRawid() matches no academy, mainUpdated is false. The support and
		// cash steps still insert rows for that rawid, and the method returns false.
		return mainUpdated && (iResult == 1);
	}

	// 학원명 수정
	public boolean updateAcademyMstName(AcademyMst bean) throws Exception
	{
		LinkedList dataList = new LinkedList();
		String sql = "UPDATE ACADEMY_MST "
			+ " SET  NAME = ? "
			+ " WHERE RAWID = ? ";
		dataList.add(bean.getName());
		dataList.add(bean.getRawid());
		int iResult = execute(sql, dataList);
		
		// An unknown rawid changes 0 rows and returns false.
		return (iResult == 1);
	}

	// 학원목록 가져오기
	public ArrayList<AcademyMst> selectAcademyMstForAdminList(String franchiseCd, String organizationTypeCd, String areaCd, String searchColumn, String searchWord) throws Exception
	{
		// 컬럼명은 바인딩할 수 없으므로 식별자 형태만 허용
		if(!searchColumn.isEmpty() && !searchColumn.matches("[A-Za-z0-9_.]+")) {
			// The column name is spliced into the SQL text. A value such as "NAME; X" fails the
			// identifier pattern and is rejected before any query runs. An empty searchColumn
			// skips both this check and the LIKE filter, while a null one throws
			// NullPointerException at isEmpty.
			throw new IllegalArgumentException("searchColumn");
		}
		LinkedList dataList = new LinkedList();
		// Optional clauses and their binds are added under the same conditions and in the same
		// order. Example: areaCd "all", searchColumn "NAME" and searchWord "abc" bind three
		// values: franchise, organization type, then "%abc%".
		String sql = "SELECT RAWID, NAME FROM ACADEMY_MST "
			+ "WHERE FRANCHISE_CD = ? AND ORGANIZATION_TYPE_CD = ? AND DEL_YN = 'N' "
			+ (areaCd.equals("all") ? "" : "AND AREA_CD = ? ")
			+ (searchColumn.isEmpty() ? "" : "AND " + searchColumn + " LIKE ? ")
			+ "ORDER BY NAME ";
		dataList.add(franchiseCd);
		dataList.add(organizationTypeCd);
			if(!areaCd.equals("all")) dataList.add(areaCd);
			// Wrapping in % on both sides gives a contains match; a % or _ typed in searchWord
			// also acts as a wildcard.
			if(!searchColumn.isEmpty()) dataList.add("%" + searchWord + "%");
		LinkedList rowset = select(sql, dataList);
		
		DASAssistant2<AcademyMst> da = new DASAssistant2(rowset, AcademyMst.class);
		return da.getList();
	}

	// 학원목록 가져오기 (학원유형 조건 포함)
	public ArrayList<AcademyMst> selectAcademyMstForAdminList(String franchiseCd, String organizationTypeCd, String areaCd, String searchColumn, String searchWord, String academyType) throws Exception
	{
		// 컬럼명은 바인딩할 수 없으므로 식별자 형태만 허용
		if(!searchColumn.isEmpty() && !searchColumn.matches("[A-Za-z0-9_.]+")) {
			throw new IllegalArgumentException("searchColumn");
		}
		LinkedList dataList = new LinkedList();
		String sub_sql = "";
		// Maps the type code to an extra filter: "C" keeps BILL_YN 'Y', "T" keeps BILL_YN 'N', and
		// "V" keeps BILL_YN 'N' with TRIAL_YN 'Y'. Any other value, including empty, adds nothing.
		if(academyType.equals(""))
		{
			sub_sql = "";
		}
		else if(academyType.equals("C"))
		{
			sub_sql = "AND AM.BILL_YN = 'Y' ";
		}
		else if(academyType.equals("T"))
		{
			sub_sql = "AND AM.BILL_YN = 'N' ";
		}
		else if(academyType.equals("V"))
		{
			sub_sql = "AND AM.BILL_YN = 'N' AND AUI.TRIAL_YN = 'Y' ";
		}
		
		// The first placeholder is in the LEFT JOIN condition, so the first "N" limits which
		// support rows join, not which academies return; the second "N" filters AM.DEL_YN. An
		// academy without a live support row still appears with AUI columns null, so the "V"
		// filter drops it.
		String sql = "SELECT AM.RAWID, AM.NAME FROM ACADEMY_MST AM "
			+ "LEFT JOIN ACADEMY_SUPPORT_INFO AUI ON AUI.ACADEMY_RAWID = AM.RAWID AND AUI.DEL_YN = ? "
			+ "WHERE AM.FRANCHISE_CD = ? AND AM.ORGANIZATION_TYPE_CD = ? AND AM.DEL_YN = ?  "
			+ (areaCd.equals("all") ? "" : "AND AREA_CD = ? ")
			+ (searchColumn.isEmpty() ? "" : "AND " + searchColumn + " LIKE ? ")
			+ (academyType.isEmpty() ? "" : sub_sql)
			+ "ORDER BY NAME ";
			dataList.add("N");
			dataList.add(franchiseCd);
			dataList.add(organizationTypeCd);
			dataList.add("N");
			if (!areaCd.equals("all")) dataList.add(areaCd);
			if (!searchColumn.isEmpty()) dataList.add("%" + searchWord + "%");
		LinkedList rowset = select(sql, dataList);

		DASAssistant2<AcademyMst> da = new DASAssistant2(rowset, AcademyMst.class);
		return da.getList();
	}
	// 학원코드로 학원이름과 학원아이디 가져오기
	public MemberMst selectAcademyByCode(String academyCode, String franchiseCd, String organizationTypeCd) throws Exception
	{
		MemberMst bean = new MemberMst();
		LinkedList dataList = new LinkedList();
		
		// Only rows with DEL_YN 'N' and IS_USED 'A' match. DECODE returns the addresses only when
		// DISPLAY_YN is 'Y' and blanks them otherwise.
		String sql = "SELECT RAWID, CODE, ACADEMY_TYPE_CD, NAME, DECODE(DISPLAY_YN, 'Y', ADDRESS1, '') ADDRESS1, DECODE(DISPLAY_YN, 'Y', ADDRESS2, '') ADDRESS2"
				+ " FROM ACADEMY_MST WHERE DEL_YN = 'N' AND IS_USED = 'A' AND CODE = ? AND FRANCHISE_CD = ? AND ORGANIZATION_TYPE_CD = ? ";
				
		dataList.add(academyCode);
		dataList.add(franchiseCd);
		dataList.add(organizationTypeCd);
		
		LinkedList rowset = select(sql, dataList);
		DASAssistant da = new DASAssistant(rowset);
		bean = da.getBean(MemberMst.class);
		
		return bean;
	}
	
	// 소속학원 정보 가져오기
	public MemberMst selectAcademyServerInfo(String franchiseCd, String orgCd, String userId, String passwd) throws Exception
	{
		MemberMst bean = new MemberMst();
		LinkedList dataList = new LinkedList();
		
		// 1/(24*60) of a day is one minute, so LOGIN_TIME is the clock one minute ahead as
		// HH24MISS: at 10:29:00 it is "103000". This is the form selectAcademyMst(String, String,
		// String) compares against. The INNER JOIN drops academies whose SERVER_RAWID has no
		// SERVER_MST row. STATUS_CD is '01' for DEL_YN 'N' and '02' otherwise.
		String sql = "SELECT 'A' USER_TYPE, SM.IP SERVER_IP, SM.DESCRIPTION SERVER_DOMAIN, AM.IS_USED, AM.DEL_YN, AM.EMAIL, TO_CHAR(SYSDATE + (1/(24*60)), 'HH24MISS') LOGIN_TIME, "
				+ "DECODE(AM.DEL_YN, 'N', '01', '02') STATUS_CD, AM.FRANCHISE_CD, 'Y' PAY_YN FROM ACADEMY_MST AM"
				+ " INNER JOIN SERVER_MST SM ON SM.RAWID = AM.SERVER_RAWID"
				+ " WHERE AM.FRANCHISE_CD = ? AND AM.ORGANIZATION_TYPE_CD = ? AND AM.USER_ID = ? AND AM.PASSWD = ? ";
		
		dataList.add(franchiseCd);
		dataList.add(orgCd);
		dataList.add(userId);
		dataList.add(passwd);
		
		LinkedList rowset = select(sql, dataList);
		DASAssistant da = new DASAssistant(rowset);
		bean = da.getBean(MemberMst.class);
		
		return bean;
		
	}
	
	// 학원기본정보 가져오기
	public MemberMst selectAcademyMst(String loginTime, String userId, String passwd) throws Exception
	{
		MemberMst bean = new MemberMst();
		LinkedList dataList = new LinkedList();
			
		// LOGIN_TIME is 'Y' while the current HH24MISS, taken as a number, minus loginTime is zero
		// or negative. With "103000", 10:29:30 gives 102930 - 103000 = -70 → 'Y', and 10:30:01
		// gives 1 → 'N'. TEXTBOOK_USE_YN is 'Y' only when a start is set and SYSDATE lies between
		// start and end. DEBUG_YN is null without a matching debug row.
		String sql = "SELECT 'A' USER_TYPE, AM.RAWID, AM.USER_ID, AM.PASSWD, AM.NAME, AM.USER_ID, AM.IS_USED, AM.FRANCHISE_CD, AM.TEL_NUMBER, CASE WHEN TO_CHAR(SYSDATE, 'HH24MISS') - ? > 0 THEN 'N' ELSE 'Y' END LOGIN_TIME, DU.DEBUG_YN"
				+ ", AM.PRESIDENT, AM.GAME_NICKNAME, AM.GAME_YN"
				+ ", CASE"
				+ "\tWHEN AM.TEXTBOOK_MEMBER_START IS NOT NULL AND SYSDATE >= AM.TEXTBOOK_MEMBER_START AND \tSYSDATE <= AM.TEXTBOOK_MEMBER_END THEN 'Y'"
				+ " \tELSE 'N'"
				+ " END TEXTBOOK_USE_YN"
				+ ", AM.SHARE_YN, AM.ORGANIZATION_TYPE_CD, AM.CELL_NUMBER, AM.EMAIL, AM.CHARGE_TYPE_CD"
				+ "  FROM ACADEMY_MST AM"
				+ " LEFT JOIN DEBUG_USER_MST DU ON DU.USER_ID = AM.USER_ID WHERE AM.USER_ID = ? AND AM.PASSWD = ? ";
		// loginTime goes first because its placeholder sits in the SELECT list, ahead of the two
		// WHERE binds.
		dataList.add(loginTime);
		dataList.add(userId);
		dataList.add(passwd);
		LinkedList rowset = select(sql, dataList);
		DASAssistant da = new DASAssistant(rowset);
		bean = da.getBean(MemberMst.class);
		
		return bean;
	}
	
	// 학원정보, 소속본사별 고정사항 insert
	public boolean insertAcademyMst(MemberMst bean)	throws Exception
	{
		boolean result = false;
		// The key is drawn from the sequence first so the academy row and its support-info row
		// share it. If no row came back, academy_rawid stays empty and is bound as such.
		String sql = "SELECT ACADEMY_MST_SEQ.NEXTVAL RAWID FROM DUAL";
		LinkedList rowset = select(sql, null);
		String academy_rawid = "";
		if(rowset.size() > 0) {
			academy_rawid = (String)((LinkedHashMap)rowset.get(0)).get("rawid");
		}
		LinkedList dataList = new LinkedList();
		// Literal columns are DEL_YN 'N', CREATE_DT SYSDATE, DISPLAY_YN 'Y', IS_USED 'W', SHARE_YN
		// 'N' and BILL_YN 'Y'. The other 25 placeholders match the 25 binds below in column order.
		// Because IS_USED starts as 'W', selectAcademyByCode, which needs 'A', does not find the
		// new academy yet.
		sql = 	"INSERT INTO ACADEMY_MST(RAWID, NAME, PRESIDENT, USER_ID, PASSWD, AREA_CD, TEL_NUMBER, CELL_NUMBER,"
				+ " ADDRESS1, ADDRESS2, DEL_YN, SERVER_RAWID, EMAIL, CREATE_DT, FRANCHISE_CD, REG_NUMBER, ORGANIZATION_TYPE_CD,"
				+ " JUMIN_NUMBER, DISPLAY_YN, IS_USED, PRODUCT_GROUP_CD, SHARE_YN, BILL_YN, BUSINESS_STATUS, BUSINESS_EVENT, BRAND_NAME, REPRESENT_NAME, REAL_ADDRESS1, REAL_ADDRESS2, "
				+ " CHARGE_TYPE_CD, SM_COUPON_YN ) VALUES"
				+ " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 'N', ?, ?, SYSDATE, ?, ?, ?, ?, 'Y', 'W', ?, 'N', 'Y', ?, ?, ?, ?, ?, ?, ?, ? )";
			dataList.add(academy_rawid);
			dataList.add(bean.getName());
			dataList.add(bean.getPresident());
			dataList.add(bean.getUserId());
			dataList.add(bean.getPasswd());
			dataList.add(bean.getAreaCd());
			dataList.add(bean.getTelNumber());
			dataList.add(bean.getCellNumber());
			dataList.add(bean.getAddress1());
			dataList.add(bean.getAddress2());

			dataList.add(bean.getServerRawid());
			dataList.add(bean.getEmail());
			dataList.add(bean.getFranchiseCd());
			dataList.add(bean.getRegNumber());
			dataList.add(bean.getOrganizationTypeCd());
			dataList.add(bean.getJuminNumber());
			dataList.add(bean.getProductGroupCd());
			dataList.add(bean.getBusinessStatus());
			dataList.add(bean.getBusinessEvent());
			dataList.add(bean.getBrandName());
			dataList.add(bean.getRepresentName());
			dataList.add(bean.getRealAddress1());
			dataList.add(bean.getRealAddress2());
			dataList.add(bean.getChargeTypeCd());
			dataList.add(bean.getSmCouponYn());
			int cnt = execute(sql, dataList);
			
			sql = "INSERT INTO ACADEMY_SUPPORT_INFO(RAWID, ACADEMY_RAWID, SIGNBOARD_YN, SIGNBOARD_NAME,STICKER_YN,STICKER_NAME,CREATE_DT,DEL_YN) " + 
					"VALUES (SEQ_ACADEMY_SUPPORT_INFO.NEXTVAL, ?, ?, ?,?,?, SYSDATE, 'N' )";
			dataList.clear();
			dataList.add(academy_rawid);
			dataList.add(bean.getSignboardYn());
			dataList.add(bean.getSignboardName());
			dataList.add(bean.getStickerYn());
			dataList.add(bean.getStickerName());
			cnt = execute(sql, dataList);
			// Only the support-info insert decides the result, since the main insert's count in
			// cnt has been overwritten.
			result = (cnt == 1);
		return result;
	}
	
	public boolean selectAcademyMstCheckId(String userId) throws Exception
	{
		boolean result = true;
		LinkedList dataList = new LinkedList();
		String sql = "SELECT RAWID FROM ACADEMY_MST WHERE USER_ID = ? ";
		dataList.add(userId);
		LinkedList rowset = select(sql, dataList);
		// True means the user id is already taken in ACADEMY_MST under any franchise, as no
		// franchise or organization filter is applied.
		result =( rowset.isEmpty() ? false : true);
		return result;		
	}
	
	// 유저정보 검사
	public boolean userInputDataCheck(String userType, String userId, String passwd, String name, String email)
	{
		boolean result = true;
		LinkedList dataList = new LinkedList();
		StringBuilder query = new StringBuilder();
		try
		{
			query.append("\n SELECT XM.RAWID FROM ");
			// "S" searches USER_MST and "T" searches TUTOR_MST. Any other value leaves FROM
			// without a table, so the select throws and the catch turns that into false.
			if(userType.equals("S"))
			{
				query.append("\n USER_MST XM");
			}
			else if(userType.equals("T"))
			{
				query.append("\n TUTOR_MST XM");
			}
			query.append("\n JOIN ACADEMY_MST AM ");
			query.append("\n ON AM.RAWID = XM.ACADEMY_RAWID ");
			query.append("\n WHERE AM.FRANCHISE_CD = ? AND AM.ORGANIZATION_TYPE_CD = ? ");
			query.append("\n AND XM.user_id = ? and XM.passwd = ? and XM.name = ? and XM.email = ? ");
			
			// Franchise and organization come from the AppConfig singleton, not from the caller.
			dataList.add(AppConfig.getInstance().getFranchiseCd());
			dataList.add(AppConfig.getInstance().getOrgCd());
			dataList.add(userId);
			dataList.add(passwd);
			dataList.add(name);
			dataList.add(email);
			
			LinkedList rowset = select(query.toString(), dataList);
			result = rowset.isEmpty() ? false : true;
		}
		catch(Exception e)
		{
			// Any failure, including a database error, looks the same to the caller as no match.
			result = false;
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * 주민번호로 중복 회원가입 여부 확인
	 */
	public boolean selectAcademyMstCheckJuminNumber(String jumin, String franchiseCd, String organizationTypeCd) throws Exception
	{
		boolean result = true;
		LinkedList dataList = new LinkedList();
		String sql = "SELECT RAWID FROM ACADEMY_MST WHERE JUMIN_NUMBER = ? AND FRANCHISE_CD = ? AND ORGANIZATION_TYPE_CD = ? ";
		dataList.add(jumin);
		dataList.add(franchiseCd);
		dataList.add(organizationTypeCd);
		LinkedList rowset = select(sql, dataList);
		result =( rowset.isEmpty() ? false : true);
		return result;
	}
	
	// 학원회원 비밀번호 찾기
	public MemberMst findAcademyPASS(MemberMst bean)throws Exception{
		MemberMst be_an=new MemberMst();
		LinkedList dataList=new LinkedList();
		
		// The bean's name field is matched against PRESIDENT, and name, email and user id must all
		// match.
		String sql="SELECT PASSWD,EMAIL FROM ACADEMY_MST WHERE PRESIDENT = ? AND EMAIL = ? AND USER_ID = ? ";
		dataList.add(bean.getName());
		dataList.add(bean.getEmail());
		dataList.add(bean.getUserId());
		
		LinkedList rowset=select(sql,dataList);
		
		DASAssistant da=new DASAssistant(rowset);
		be_an=da.getBean(MemberMst.class);
		return be_an;
		
	}
	//회원아이디 찾기
	public MemberMst selectAcademyID(MemberMst bean)throws Exception{
		MemberMst be_an=new MemberMst();
		LinkedList dataList=new LinkedList();
				
		// Matches on president name and email only, without a franchise filter.
		String sql="SELECT RAWID,USER_ID,EMAIL FROM ACADEMY_MST WHERE PRESIDENT = ? AND EMAIL = ?";
		dataList.add(bean.getName());
		dataList.add(bean.getEmail());
		LinkedList rowset=select(sql,dataList);
		
		DASAssistant da=new DASAssistant(rowset);
		be_an=da.getBean(MemberMst.class);
		
		int rawid = be_an.getRawid();
		memberDAO dao = new memberDAO();
		// When memberDAO.check_franchiseCd returns false for the found rawid, the user id and
		// password fields are blanked before returning.
		boolean YN = dao.check_franchiseCd(rawid);
		if(!YN){
			be_an.setPasswd("");
			be_an.setUserId("");
		}
		return be_an;
		
	}
	// 학원정보 가져오기
	public MemberMst selectAcademyMst(int rawid) throws Exception
	{
		MemberMst bean = new MemberMst();
		LinkedList dataList = new LinkedList();

		// Uses Oracle (+) outer-join syntax, and B.DEL_YN(+) = 'N' belongs to the join. An academy
		// with no live support row is still returned, with SIGNBOARD_NAME and SIGNBOARD_YN null.
		String sql =  "SELECT A.RAWID, NAME, CODE, PRESIDENT, USER_ID, PASSWD, AREA_CD, TEL_NUMBER, CELL_NUMBER, ADDRESS1, ADDRESS2, DESCRIPTION, A.DEL_YN, SERVER_RAWID, EMAIL, ACADEMY_TYPE_CD, A.CREATE_DT, ACADEMY_CALL_CD, BILL_TYPE_CD, BILL_START_DT, FRANCHISE_CD, BASE_PRICE, DISCOUNT_YN, CONSULTANT_RAWID, CONTRACT_DT, USER_COUNT, GAME_NICKNAME, OH_CODE, REG_NUMBER, ORGANIZATION_TYPE_CD, CHARGE_YN, JUMIN_NUMBER, DISPLAY_YN, IS_USED, PRODUCT_GROUP_CD, GAME_YN, TEXTBOOK_MEMBER_START, TEXTBOOK_MEMBER_END, SHARE_YN, BILL_YN, TEXTCOURSE_BILL_YN,"
						+ " BUSINESS_STATUS, BUSINESS_EVENT, BRAND_NAME, REPRESENT_NAME, REAL_ADDRESS1, REAL_ADDRESS2, MANAGER_EMAIL, MANAGER_HP, "
						+ "TEXT_COURSE_YN, CHARGE_TYPE_CD, CONTRACT_PERIOD, RECONTRACT_DT, USE_ACAMAN_YN"
						+ " ,B.SIGNBOARD_NAME, B.SIGNBOARD_YN FROM ACADEMY_MST A, ACADEMY_SUPPORT_INFO B WHERE A.RAWID = ?  "
						+ " AND A.RAWID = B.ACADEMY_RAWID(+)  "
						+ " AND B.DEL_YN(+) = 'N' ";
		dataList.add(rawid);
		LinkedList rowset = select(sql, dataList);
		DASAssistant da = new DASAssistant(rowset);
		bean = da.getBean(MemberMst.class);
		
		return bean;
	}
	
	// 학원장 정보 업데이트(주소, 전화번호, 비밀번호)
	public boolean updateAcademyMst(MemberMst bean)	throws Exception
	{
		LinkedList dataList = new LinkedList();
		String sql = "UPDATE ACADEMY_MST SET PASSWD = ?, TEL_NUMBER = ?, CELL_NUMBER = ?, ADDRESS1 = ?, ADDRESS2 = ?, EMAIL = ?, REG_NUMBER = ?, BUSINESS_STATUS = ?, BUSINESS_EVENT = ?, BRAND_NAME = ?, REPRESENT_NAME = ?, REAL_ADDRESS1 = ?, REAL_ADDRESS2 = ?  WHERE RAWID = ? ";
		dataList.add(bean.getPasswd());
		dataList.add(bean.getTelNumber());
		dataList.add(bean.getCellNumber());
		dataList.add(bean.getAddress1());
		dataList.add(bean.getAddress2());
		dataList.add(bean.getEmail());
		dataList.add(bean.getRegNumber());
		dataList.add(bean.getBusinessStatus());
		dataList.add(bean.getBusinessEvent());
		dataList.add(bean.getBrandName());
		dataList.add(bean.getRepresentName());
		dataList.add(bean.getRealAddress1());
		dataList.add(bean.getRealAddress2());
		dataList.add(bean.getRawid());

		// This count is overwritten by the support-info step, so the return value reflects only
		// that step.
		int iResult = execute(sql, dataList);
		
		sql = "SELECT RAWID FROM ACADEMY_SUPPORT_INFO WHERE ACADEMY_RAWID = ? ";
		dataList.clear();
		dataList.add(bean.getRawid());
		LinkedList rowset = select(sql, dataList);
		int rawid = 0;
		if(rowset.size() > 0) {
			// The value is read through toString and parsed, so either a numeric or string column
			// value works. No row leaves rawid at 0, which selects the insert branch.
			rawid = Integer.parseInt(((LinkedHashMap)rowset.get(0)).get("rawid").toString());
		}
		if(rawid > 0) {
			sql = "UPDATE ACADEMY_SUPPORT_INFO SET SIGNBOARD_NAME = ?, SIGNBOARD_YN = ? WHERE ACADEMY_RAWID = ? ";
			dataList.clear();
			dataList.add(bean.getSignboardName());
			dataList.add(bean.getSignboardYn());
			dataList.add(bean.getRawid());
			iResult = execute(sql, dataList);
		} else {
			sql = "INSERT INTO ACADEMY_SUPPORT_INFO(RAWID, ACADEMY_RAWID, SIGNBOARD_YN, SIGNBOARD_NAME,CREATE_DT,DEL_YN) " + 
					"VALUES (SEQ_ACADEMY_SUPPORT_INFO.NEXTVAL, ?, ?, ?, SYSDATE, 'N' )";
			dataList.clear();
			dataList.add(bean.getRawid());
			dataList.add(bean.getSignboardYn());
			dataList.add(bean.getSignboardName());
			iResult = execute(sql, dataList);
		}
		
		return (iResult == 1);
	}
	
	// 해당권역의 학원명, 주소 가져오기
	public ArrayList<MemberMst> selectAcademyMstByArea(String areaCd, String franchiseCd, String organizationTypeCd) throws Exception
	{
		ArrayList<MemberMst> academyList = new ArrayList<MemberMst>();
		LinkedList dataList = new LinkedList();
		// The INNER JOIN on CODE_MST with CATEGORY 'AREA' returns the code's NAME under the alias
		// AREA_CD. It drops academies whose area has no such entry. Only DISPLAY_YN 'Y' academies
		// are listed, sorted by name.
		String sql = "SELECT AM.NAME, AM.ADDRESS1, CM.NAME AREA_CD FROM ACADEMY_MST AM INNER JOIN CODE_MST CM ON CM.CODE = AM.AREA_CD AND CM.CATEGORY = 'AREA' WHERE AM.DISPLAY_YN = 'Y' AND AM.AREA_CD = ? AND AM.FRANCHISE_CD = ? AND AM.ORGANIZATION_TYPE_CD = ? ORDER BY AM.NAME ASC ";
		dataList.add(areaCd);
		dataList.add(franchiseCd);
		dataList.add(organizationTypeCd);
		LinkedList rowset = select(sql, dataList);
		DASAssistant2<MemberMst> da = new DASAssistant2(rowset, MemberMst.class);
		academyList = da.getList();
		return academyList;
	}
	
	public boolean selectMemberMstGameNickname(String gameId) throws Exception
	{
		boolean result = true;
		LinkedList dataList = new LinkedList();
		// UNION across the academy, tutor and user tables makes the check span all three; true
		// means some row in any of them already uses the nickname.
		String sql = "SELECT GAME_NICKNAME FROM "
				+ " (SELECT GAME_NICKNAME FROM ACADEMY_MST UNION SELECT GAME_NICKNAME FROM TUTOR_MST UNION SELECT GAME_NICKNAME FROM USER_MST)"
				+ " WHERE GAME_NICKNAME = ? ";
		dataList.add(gameId);
		LinkedList rowset = select(sql, dataList);
		result =( rowset.isEmpty() ? false : true);
		return result;		
	}
	
	public boolean updateAcademyMstGameNickname(int userRawid, String gameId) throws Exception
	{
		int iResult = 0;
		LinkedList dataList = new LinkedList();
		String sql = "UPDATE ACADEMY_MST SET GAME_NICKNAME = ? WHERE RAWID = ? ";
		dataList.add(gameId);
		dataList.add(userRawid);
		iResult = execute(sql, dataList);
		// True only when exactly one academy row took the new nickname.
		return (iResult == 1);		
	}
	
	public boolean updateAcademyMstShareYn(int userRawid) throws Exception
	{
		int iResult = 0;
		LinkedList dataList = new LinkedList();
		// Start becomes today's date as 'YYYY-MM-DD' text, and end becomes a fixed date built from
		// a numeric literal. These are the columns that decide TEXTBOOK_USE_YN in
		// selectAcademyMst(String, String, String).
		String sql = "UPDATE ACADEMY_MST SET SHARE_YN  = 'Y', TEXTBOOK_MEMBER_START = TO_CHAR(SYSDATE, 'YYYY-MM-DD') , " + 
				" TEXTBOOK_MEMBER_END = TO_CHAR(TO_DATE(20131231), 'YYYY-MM-DD') WHERE RAWID = ? ";
		dataList.add(userRawid);
		iResult = execute(sql, dataList);
		return (iResult == 1);		
	}
}
