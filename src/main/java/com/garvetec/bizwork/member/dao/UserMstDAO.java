/*
 * Reads and writes student rows of USER_MST for login, registration, profile edits, withdrawal and
 * the coupon and monthly-payment status lists. Each method builds one SQL string with ? marks and
 * a parallel value list, then hands both to the inherited select or execute; three update methods
 * instead build their own DAS3. Bean-returning reads map the rowset through DASAssistant, list
 * reads return a typed list or the raw rowset, and every write reports success only when exactly
 * one row changed. The list queries append optional filters, so each added ? must get its value at
 * the same position in the list. isSortable gates caller-supplied ORDER BY text, inPlaceholders
 * expands comma-separated status codes into bound IN lists, and AppConfig supplies the
 * organisation code that picks column sets and the coupon.coupontypecd property used in coupon
 * joins.
 */
package com.garvetec.bizwork.member.dao;

import com.garvetec.bizwork.member.model.MemberMst;
import com.garvetec.bizwork.member.model.UserCouponInfo;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.dao.ObjectDAO;
import com.garvetec.core.util.DASAssistant;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class UserMstDAO extends ObjectDAO {

	private Logger logger = Logger.getLogger(getClass());

	/**
	 * Accepts one or more comma-separated column references. Each starts with a letter or
	 * underscore and continues with letters, digits, underscores or dots, with optional spaces
	 * only around the commas. "UM.NAME, USE_STATUS" matches, while "NAME DESC" or "NAME)" do not,
	 * because a space between words or any other character breaks the pattern.
	 */
	private static final Pattern SORT_KEY = Pattern.compile("[A-Za-z_][A-Za-z0-9_.]*(\\s*,\\s*[A-Za-z_][A-Za-z0-9_.]*)*");

	/**
	 * Gates the text that lmsUserCashInfo, selectLmsUserMstCouponInfo and getLmsUserStatusList
	 * splice directly into ORDER BY. It returns true only when the whole trimmed key matches
	 * SORT_KEY and the order is blank, ASC or DESC in any case. A null order counts as blank here,
	 * while a null key throws; callers compare sortKey with "" first, which already requires it to
	 * be non-null. On false each caller uses its fixed default ordering.
	 */
	private static boolean isSortable(String sortKey, String sortOrder) {
		String order = (sortOrder == null) ? "" : sortOrder.trim();
		// matches() must cover the entire trimmed key rather than a prefix, so "NAME;X" fails even
		// though "NAME" alone passes.
		return SORT_KEY.matcher(sortKey.trim()).matches()
				&& (order.equals("") || order.equalsIgnoreCase("ASC") || order.equalsIgnoreCase("DESC"));
	}

	/**
	 * Turns a comma-separated code list into a matching run of bound placeholders. Each piece is
	 * trimmed, loses one pair of surrounding single quotes, and is appended to params in the same
	 * order as its ?. For example "'01', 02" returns "?, ?" and appends "01" and "02". The caller
	 * must place params in its value list exactly where this text lands in the SQL.
	 */
	private static String inPlaceholders(String codes, List<String> params) {
		StringBuilder marks = new StringBuilder();
		// String.split drops trailing empty pieces, so "01,02," yields two placeholders. An inner
		// gap as in "01,,02" yields three, with the middle one bound to an empty string.
		for (String code : codes.split(",")) {
			String value = code.trim();
			// The length check stops a lone quote character from counting as both opening and
			// closing quote. A value quoted on one side only, such as "'01", is kept as written.
			if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
				value = value.substring(1, value.length() - 1);
			}
			if (marks.length() > 0) {
				marks.append(", ");
			}
			marks.append("?");
			params.add(value);
		}
		return marks.toString();
	}

	/**
	 * Hands the shared DAS3 and connection to ObjectDAO, whose select and execute most methods
	 * here call.
	 */
	public UserMstDAO(DAS3 das, Connection conn) {
		super(das, conn);
	}
	public UserMstDAO() {
		super();
	}

	/**
	 * 사용자 조회 (USER_MST)
	 *
	 * @Method :
	 * @param userRawid
	 * @return
	 */
	public MemberMst selectUserMst(int userRawid) throws Exception {
		MemberMst bean = new MemberMst();

		LinkedList dataList = new LinkedList();

		// Joins the academy so ACADEMY_NAME comes back with the USER_MST columns. Because the join
		// is INNER, a student whose ACADEMY_RAWID has no ACADEMY_MST row returns nothing.
		String sql = "SELECT UM.RAWID, UM.ACADEMY_RAWID, UM.NAME, UM.BIRTH_DT, UM.ADDRESS1, UM.ADDRESS2, UM.USER_ID, UM.PASSWD, UM.GRADE_CD, UM.INTRO, UM.MYMOTTO, UM.USER_STATUS_CD, UM.CP_APPLY_YN, UM.CP_APPLY_DT, UM.DEL_YN, UM.DEL_DT, UM.ENNAME, UM.TELNUM, UM.SHELNUM, UM.PARENTNUM, UM.END_DT, UM.EMAIL, UM.EMAIL_PARENT, UM.ACADEMY_TYPE_CD, UM.SM_POINT, UM.CREATE_DT, UM.GAME_NICKNAME, UM.OH_CODE, UM.SEX_CD, UM.TUTOR_YN, UM.JUMIN_NUMBER, UM.TEXT_BOOK_CD, AM.NAME ACADEMY_NAME "
				+ "FROM USER_MST UM INNER JOIN ACADEMY_MST AM ON AM.RAWID = UM.ACADEMY_RAWID "
				+ "WHERE UM.RAWID = ? ";


		dataList.add(userRawid);

		LinkedList rowset = select(sql, dataList);

		DASAssistant da = new DASAssistant(rowset);
		bean = da.getBean(MemberMst.class);

		return bean;
	}


	/**
	 * 조회 (로그인시 사용)
	 *
	 * @Method :
	 * @param franchiseCd
	 * @param userId
	 * @param passwd
	 * @return
	 */
	public MemberMst selectUserServerInfo(String franchiseCd, String userId, String passwd) throws Exception {
		MemberMst bean = new MemberMst();

		LinkedList dataList = new LinkedList();

		// Matches the student by id and password within academies of the given franchise and
		// returns that academy's server IP and description. LOGIN_TIME is the database clock plus
		// 1/(24*60) of a day, one minute, formatted HH24MISS, so at 14:30:05 it yields "143105".
		// PAY_YN is always 'Y' in this variant.
		String sql = "SELECT 'S' USER_TYPE, SM.IP SERVER_IP, SM.DESCRIPTION SERVER_DOMAIN, AM.IS_USED, UM.DEL_YN, TO_CHAR(SYSDATE + (1/(24*60)), 'HH24MISS') LOGIN_TIME, UM.USER_STATUS_CD STATUS_CD, AM.FRANCHISE_CD, 'Y' PAY_YN, UM.SM_POINT, UM.GAME_NICKNAME, AM.GAME_YN "
							+ "FROM USER_MST UM INNER JOIN ACADEMY_MST AM ON AM.RAWID = UM.ACADEMY_RAWID AND AM.FRANCHISE_CD = ? "
							+ "INNER JOIN SERVER_MST SM ON SM.RAWID = AM.SERVER_RAWID "
							+ "WHERE UM.USER_ID = ? AND UM.PASSWD = ? ";

		// Values follow placeholder order. The franchise code comes first because its ? sits in
		// the join condition, which precedes the WHERE clause.
		dataList.add(franchiseCd);
		dataList.add(userId);
		dataList.add(passwd);

		LinkedList rowset = select(sql, dataList);

		DASAssistant da = new DASAssistant(rowset);
		bean = da.getBean(MemberMst.class);

		return bean;
	}
	
	/**
	 * 조회 (로그인시 사용) : 쿠폰 사용여부 체크 추가 버전
	 *
	 * @Method : selectUserServerInfoUseCoupon
	 * @param franchiseCd
	 * @param date
	 * @param userId
	 * @param passwd
	 * @return
	 */
	public MemberMst selectUserServerInfoUseCoupon(String franchiseCd, String date, String userId, String passwd) throws Exception {
		MemberMst bean = new MemberMst();

		LinkedList dataList = new LinkedList();

		// Same login lookup, plus id, name, password, email and mobile number, with PAY_YN taken
		// from USER_COUPON_TRX. The LEFT JOIN looks for a row of this user whose APPLY_DAY equals
		// the given date, and DECODE maps no match (AB.RAWID null) to 'N' and a match to 'Y'.
		// userCpallyYnCheckVt compares the same APPLY_DAY column with today formatted as YYYYMMDD.
		String sql = "SELECT 'S' USER_TYPE, UM.RAWID, UM.NAME, UM.SM_POINT, SM.IP SERVER_IP, SM.DESCRIPTION SERVER_DOMAIN, AM.RAWID ACADEMY_RAWID, AM.IS_USED, UM.USER_ID, UM.DEL_YN, AM.GAME_YN, TO_CHAR(SYSDATE + (1/(24*60)), 'HH24MISS') LOGIN_TIME, UM.PASSWD, UM.EMAIL, UM.USER_STATUS_CD STATUS_CD, AM.FRANCHISE_CD, "
						+ "DECODE(AB.RAWID, null, 'N', 'Y') PAY_YN, UM.SHARE_YN ,UM.SHELNUM "
						+ "FROM USER_MST UM INNER JOIN ACADEMY_MST AM ON AM.RAWID = UM.ACADEMY_RAWID AND AM.FRANCHISE_CD = ? "
						+ "LEFT JOIN USER_COUPON_TRX AB ON UM.RAWID = AB.USER_RAWID AND AB.APPLY_DAY = ? "
						+ "INNER JOIN SERVER_MST SM ON SM.RAWID = AM.SERVER_RAWID "
						+ "WHERE UM.USER_ID = ? AND UM.PASSWD = ?  ";

		// The date must be second, because its ? sits in the coupon LEFT JOIN between the
		// franchise join and the WHERE clause. Moving it later would compare the date with
		// USER_ID.
		dataList.add(franchiseCd);
		dataList.add(date);
		dataList.add(userId);
		dataList.add(passwd);

		LinkedList rowset = select(sql, dataList);

		DASAssistant da = new DASAssistant(rowset);
		bean = da.getBean(MemberMst.class);

		return bean;
	}

	/**
	 * 반이 없는 학생 Member_mst 조회
	 * @param academyRawid
	 * @return
	 * @throws Exception
	 */
	public ArrayList<MemberMst> selectUserMstNoClass(int academyRawid) throws Exception {
		ArrayList<MemberMst> noClass = null;

		LinkedList dataList = new LinkedList();
		// Finds active, non-tutor students (status '01', not deleted) of a live academy (IS_USED
		// 'A', not deleted) that have no CLASS_USER_LINK_MST row of any kind. The inner LEFT JOIN
		// leaves CL.USER_RAWID null for them, and the outer WHERE keeps only those nulls. The
		// filters sit in the INNER JOIN's ON clause, so they drop non-matching students just as a
		// WHERE would.
		String sql = "SELECT * FROM (SELECT 'S' USER_TYPE, UM.RAWID, CL.USER_RAWID, CL.CLASS_RAWID, UM.NAME USER_NAME, UM.USER_ID, UM.CREATE_DT, UM.TELNUM,UM.SHELNUM, AM.RAWID ACADEMY_RAWID, AM.NAME ACADEMY_NAME " +
						" FROM USER_MST UM INNER JOIN ACADEMY_MST AM " +
						" \tON UM.ACADEMY_RAWID = AM.RAWID AND AM.IS_USED = 'A' AND AM.DEL_YN = 'N' AND UM.DEL_YN = 'N' AND UM.TUTOR_YN = 'N' and UM.USER_STATUS_CD = '01' LEFT JOIN CLASS_USER_LINK_MST CL " +
						" \tON UM.RAWID = CL.USER_RAWID )" +
						"WHERE ACADEMY_RAWID = ? AND USER_RAWID IS NULL ";

		// Bound to the outer ACADEMY_RAWID, which is the alias of AM.RAWID, so only students of
		// that academy remain.
		dataList.add(academyRawid);

		LinkedList rowset = select(sql, dataList);

		DASAssistant da = new DASAssistant(rowset);
		noClass = da.getList(MemberMst.class);

		return noClass;
	}

	/**
	 * @param loginTime
	 * @param userId
	 * @param passwd
	 * @return
	 * @throws Exception
	 */
	public MemberMst selectUserMst(String loginTime, String userId, String passwd) throws Exception {
		MemberMst bean = null;
		LinkedList dataList = new LinkedList();
		// LOGIN_TIME here is a flag, not a time. The current HH24MISS value minus the given
		// loginTime, both read as numbers, gives 'N' when positive and 'Y' otherwise. With
		// loginTime "143105", the form selectUserServerInfo produces, a check at 14:30:50 gives
		// 143050 - 143105 = -55 and 'Y', while 14:31:10 gives 5 and 'N'. TEXTBOOK_USE_YN is 'Y'
		// only when the academy's start is set and today lies between start and end; a null end
		// makes the comparison unknown and yields 'N'.
		String sql = "SELECT 'S' USER_TYPE, AM.RAWID ACADEMY_RAWID, AM.IS_USED, AM.FRANCHISE_CD, UM.RAWID, UM.NAME, CASE WHEN TO_CHAR(SYSDATE, 'HH24MISS') - ? > 0 THEN 'N' ELSE 'Y' END LOGIN_TIME, UM.GAME_NICKNAME, AM.GAME_YN, UM.USER_ID, UM.PASSWD, CASE "
						+ "\tWHEN AM.TEXTBOOK_MEMBER_START IS NOT NULL AND SYSDATE >= AM.TEXTBOOK_MEMBER_START AND "
						+ "\tSYSDATE <= AM.TEXTBOOK_MEMBER_END THEN 'Y' "
						+ "\tELSE 'N' END TEXTBOOK_USE_YN, UM.SHARE_YN, AM.ORGANIZATION_TYPE_CD, GRADE_CD "
						+ "FROM USER_MST UM INNER JOIN ACADEMY_MST AM ON AM.RAWID = UM.ACADEMY_RAWID "
						+ "LEFT JOIN TEXT_COURSE_TRX TE ON UM.RAWID = TE.USER_RAWID AND TE.ACADEMY_RAWID = UM.ACADEMY_RAWID "
						+ "WHERE UM.USER_ID = ? AND UM.PASSWD = ? ";

		// loginTime is added before userId and passwd because its ? appears in the SELECT list,
		// ahead of the WHERE placeholders.
		dataList.add(loginTime);
		dataList.add(userId);
		dataList.add(passwd);

		LinkedList rowset = select(sql, dataList);

		DASAssistant da = new DASAssistant(rowset);
		bean = da.getBean(MemberMst.class);

		return bean;
	}

	/**
	 * 사용자 등록	(USER_MST)
	 *
	 * @Method :
	 * @param bean
	 * @return
	 * @throws Exception
	 */
	public boolean insertUserMst(MemberMst bean) throws Exception {
		boolean result = false;

		LinkedList dataList = new LinkedList();

		String sql = "";

		// The organisation code from AppConfig chooses one of two column sets, and it must not be
		// null since equals is called on it. Under "AC" the status is fixed at '00' and address,
		// intro, motto, parent email and JUMIN_NUMBER are stored. Otherwise the status comes from
		// the bean and EMAIL is stored instead.
		if(AppConfig.getInstance().getOrgCd().equals("AC")){
		// Sixteen ? marks, filled by the sixteen adds below in column order; TELNUM takes
		// getTelNumber and SHELNUM takes getCellNumber. RAWID comes from USER_MST_SEQ and
		// CREATE_DT from the database clock, while DEL_YN, TUTOR_YN and SHARE_YN start as 'N'.
		sql = "INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, NAME, ADDRESS1, ADDRESS2, USER_ID, PASSWD, INTRO, MYMOTTO, USER_STATUS_CD, EMAIL_PARENT, ENNAME, TELNUM, SHELNUM, CREATE_DT, PARENTNUM, SEX_CD, DEL_YN, TUTOR_YN, JUMIN_NUMBER, SHARE_YN, GRADE_CD ) "
					+ "VALUES (USER_MST_SEQ.NEXTVAL, ?, ?, ?, ?, ?, ?, ?, ?, '00', ?, ?, ?, ?, SYSDATE, ?, ?, 'N', 'N', ?, 'N', ? )";

		dataList.add(bean.getAcademyRawid());
		dataList.add(bean.getName());
		dataList.add(bean.getAddress1());
		dataList.add(bean.getAddress2());
		dataList.add(bean.getUserId());
		dataList.add(bean.getPasswd());
		dataList.add(bean.getIntro());
		dataList.add(bean.getMymotto());
		dataList.add(bean.getEmailParent());
		dataList.add(bean.getEnname());
		dataList.add(bean.getTelNumber());
		dataList.add(bean.getCellNumber());
		dataList.add(bean.getParentnum());
		dataList.add(bean.getSexCd());
		dataList.add(bean.getJuminNumber());
		dataList.add(bean.getGradeCd());

		}else {
		// Twelve ? marks, matched by the twelve adds that follow. GRADE_CD and SEX_CD come last,
		// after the SYSDATE and the three 'N' literals.
		sql = "INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, NAME,EMAIL, USER_ID, PASSWD, USER_STATUS_CD, PARENTNUM,  ENNAME, TELNUM, SHELNUM, CREATE_DT, DEL_YN, TUTOR_YN, SHARE_YN, GRADE_CD, SEX_CD ) "
					+ "VALUES (USER_MST_SEQ.NEXTVAL, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, SYSDATE, 'N', 'N', 'N', ? , ? )";

		dataList.add(bean.getAcademyRawid());
		dataList.add(bean.getName());
		dataList.add(bean.getEmail());
		dataList.add(bean.getUserId());
		dataList.add(bean.getPasswd());
		dataList.add(bean.getUserStatusCd());
		dataList.add(bean.getParentnum());
		dataList.add(bean.getEnname());
		dataList.add(bean.getTelNumber());
		dataList.add(bean.getCellNumber());
		dataList.add(bean.getGradeCd());
		dataList.add(bean.getSexCd());
		}

		// Either branch succeeds only when exactly one row was inserted; any other count returns
		// false.
		int cnt = execute(sql, dataList);
		result = (cnt == 1) ? true : false;

		return result;
	}

	public boolean insertUserMst2014(MemberMst bean) throws Exception {
		boolean result = false;

		LinkedList<Object> dataList = new LinkedList<Object>();

		String sql = "";

		// Minimal registration that takes DEL_YN and USER_TYPE_CD from the bean instead of fixing
		// them. Status, phone numbers and the share and tutor flags are left out of the insert.
		sql = "INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, NAME, ADDRESS1, ADDRESS2, USER_ID, PASSWD, CREATE_DT, DEL_YN, USER_TYPE_CD) "
				+ "VALUES (USER_MST_SEQ.NEXTVAL, ?, ?, ?, ?, ?, ?, SYSDATE, ?, ?) ";

		dataList.add(bean.getAcademyRawid());
		dataList.add(bean.getName());
		dataList.add(bean.getAddress1());
		dataList.add(bean.getAddress2());
		// The stored id is the bean's id with "ys" in front, so "kim01" becomes "yskim01". String
		// concatenation turns a null id into the text "ysnull", so the prefix is always present.
		dataList.add("ys" + bean.getUserId());
		dataList.add(bean.getPasswd());
		dataList.add(bean.getDelYn());
		dataList.add(bean.getUser_type_cd());

		int cnt = execute(sql, dataList);
		result = (cnt == 1) ? true : false;

		return result;
	}

	public boolean selectUserMstCheckId(String userId) throws Exception {
		boolean result = true;
		LinkedList dataList = new LinkedList();
		String sql = "SELECT RAWID FROM USER_MST WHERE USER_ID = ? ";
		dataList.add(userId);
		LinkedList rowset = select(sql, dataList);
		// True when at least one row already uses this id, so callers checking availability must
		// read true as taken. Duplicates in the table still give a single true.
		result = !rowset.isEmpty();
		return result;
	}

	public boolean selectUserMstCheckJuminNumber(String jumin) throws Exception {
		boolean result = true;
		LinkedList dataList = new LinkedList();
		// Searches across every academy and franchise; the three-argument overload narrows the
		// same check to one franchise and organisation type.
		String sql = "SELECT RAWID FROM USER_MST WHERE JUMIN_NUMBER = ? ";
		dataList.add(jumin);
		LinkedList rowset = select(sql, dataList);
		result = !rowset.isEmpty();
		return result;
	}

	public boolean updateUserMstCpApply(MemberMst bean) throws Exception {
		boolean result = false;

		LinkedList dataList = new LinkedList();

		// Writes the coupon flag and date exactly as the bean holds them. An unknown RAWID changes
		// no rows, so the method returns false.
		String sql = "UPDATE USER_MST SET CP_APPLY_YN = ?, CP_APPLY_DT = ? WHERE RAWID = ? ";

		dataList.add(bean.getCpApplyYn());
		dataList.add(bean.getCpApplyDt());
		dataList.add(bean.getRawid());

		int iResult = execute(sql, dataList);
		result = (iResult == 1) ? true : false;

		return result;
	}

	/**
	 * 쿠폰 적용일이 아직 지나지 않은 회원인지 조회
	 * @Method : selectUserMstCpApplyDt
	 * @param userRawid
	 * @return
	 * @throws Exception
	 */
	public boolean selectUserMstCpApplyDt(int userRawid) throws Exception {
		LinkedList dataList = new LinkedList();
		// True only for a non-deleted user whose CP_APPLY_YN is 'Y' and whose CP_APPLY_DT is still
		// later than the database clock. A past or equal date, another flag value or an unknown
		// rawid all give false.
		String sql = "SELECT RAWID FROM USER_MST WHERE DEL_YN = 'N' AND CP_APPLY_YN = 'Y' AND SYSDATE < CP_APPLY_DT AND RAWID = ?";
		dataList.add(userRawid);
		LinkedList rowset = select(sql, dataList);
		return !rowset.isEmpty();
	}

	/**
	 * 사용자 수납 정보 조회
	 * @param academyRawid 학원 rawid
	 * @param classRawid 반 rawid
	 */
	public ArrayList<UserCouponInfo> selectUserMstCashInfo(int academyRawid, int classRawid, String useStatusCd) throws Exception {
		// The value list holds only strings, so numeric ids are converted with Integer.toString
		// before binding.
		LinkedList<String> dataList = new LinkedList<String>();
		// Builds rows per student and month record in three levels. The innermost query joins the
		// student's NC class links and classes, the month master and its transaction, and two
		// per-user stop summaries. The middle level groups those rows and folds the class names
		// into one comma list with XMLAGG, using '미편성' for a missing or blank class and cutting
		// the leading comma with SUBSTR(...,2). The outer level replaces the commas with '<br />'.
		// A student in classes A and B gets ",A,B", then "A,B", then "A<br />B".
		String sql = " SELECT RAWID, NAME, USER_ID, REPLACE(CLASS_NAME, ',', '<br />') CLASS_NAME ,APPLY_DT,STOP_DT,USE_STATUS,NVL(STOP_YN,'N')STOP_YN,STOP_CNT \n"
				+ " \tFROM (  \n"
				+ " \t\tSELECT DISTINCT RAWID, NAME, USER_ID,  \n"
				+ " \t\t\tSUBSTR(XMLAGG(XMLELEMENT( x, ',' || NVL(TRIM(CLASS_NAME), '미편성') ) ORDER BY NAME).EXTRACT('//text()').GetStringVal(), 2) CLASS_NAME , \n"
				+ " \t\t\tAPPLY_DT,STOP_DT,USE_STATUS,STOP_YN,STOP_CNT \n"
				+ " \t\t\t FROM ( \n"
				+ " \t\t\t\tSELECT UM.RAWID, UM.NAME, UM.USER_ID, CM.RAWID CLASS_RAWID, CM.CLASS_NAME, \n"
				+ " \t\t\t\t\tUMT.APPLY_DT,UMT.STOP_DT, \n"
				+ " \t\t\t\t\tCASE WHEN UMT.APPLY_DT is null then '03' \n"
				+ " \t\t\t\t\t\t WHEN UMT.STOP_DT < to_char(SYSDATE,'yyyy-mm-dd')  then '06'  \n"
				+ "                        WHEN UMT.TO_USE_STATUS_CD = '04' AND UMT.WORKED_BY = 'S' THEN UMT.TO_USE_STATUS_CD \n"
				+ " \t\t\t\t\t\t WHEN UMT.APPLY_DT > SYSDATE  then '02' \n"
				+ " \t\t\t\t\t\t WHEN UMT.APPLY_DT <= SYSDATE   then '01' \n"
				+ " \t\t\t\t\tEND AS USE_STATUS ,SK.STOP_YN,STOP_END.STOP_CNT \n"
				+ " \t\t\t\t\tFROM USER_MST UM  \n"
				+ " \t\t\t\t\tLEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UM.RAWID AND CU.CLASS_KIND_CD = ?  \n"
				+ " \t\t\t\t\tLEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID AND CM.CLASS_KIND_CD = ?     \n"
				+ " \t\t\t\t\tLEFT JOIN USER_MONTH_MST UMM ON UMM.USER_RAWID = UM.RAWID  \n"
				+ " \t\t\t\t\tLEFT JOIN USER_MONTH_TRX UMT ON UMT.RAWID = UMM.USER_MONTH_TRX_RAWID AND (UMT.CREATE_DT >= TO_CHAR(SYSDATE,'YYYY-MM-')||'01' or umt.stop_dt >= sysdate )  \n"
				// 월에 한개 정지(Y) or 여러개 정지(M)
				+ "\t\t\t\t\tLEFT JOIN ( \n"
				+ "\t\t\t\t\t\tSELECT CASE WHEN CT = 1 THEN 'Y' \n"
				+ "\t\t\t\t\t\t\t\t\tWHEN CT = 2 THEN 'M'\n"
				+ "\t\t\t\t\t\t\t\t\tELSE 'N' END STOP_YN,USER_RAWID FROM( \n"
				+ "\t\t\t\t\t\t\t\t\t\tSELECT distinct UMT.user_rawid, count(UMT.stop_dt) over (partition by UMT.user_rawid)ct \n"
				+ "                                                FROM  USER_MONTH_TRX UMT  \n"
				+ " \t\t\t\t\t\t\t\t\t\t\t\t WHERE UMT.STOP_DT IS NOT NULL AND UMT.CREATE_DT >= TO_CHAR(SYSDATE,'YYYY-MM-')||'01' AND UMT.WORKED_BY = ? AND UMT.ACADEMY_RAWID = ?  \n"
				+ "\t\t\t\t\t ) \n"
				+ "\t\t\t\t\t)SK ON SK.USER_RAWID = UM.RAWID \n"
				+ "\t\t\t\t\tLEFT JOIN ( \n"
				+ "\t\t\t\t\t\tSELECT CASE WHEN NVL(CT,0) != 0 THEN 'Y'   \n"
				+ "\t\t\t\t\t\t\t\t\tELSE 'N' END STOP_CNT,USER_RAWID FROM( \n"
				+ "\t\t\t\t\t\t\t\t\t\tSELECT distinct UMT.user_rawid, count(UMT.stop_dt) over (partition by UMT.user_rawid)ct \n"
				+ "                                                FROM  USER_MONTH_TRX UMT  \n"
				+ " \t\t\t\t\t\t\t\t\t\t\t\t WHERE UMT.STOP_DT IS NOT NULL AND UMT.STOP_DT BETWEEN TO_CHAR(SYSDATE,'YYYY-MM-')||'01' AND TO_CHAR(SYSDATE,'YYYY-MM-DD') AND UMT.WORKED_BY = ? AND UMT.ACADEMY_RAWID = ?  \n"
				+ "\t\t\t\t\t ) \n"
				+ "\t\t\t\t\t )STOP_END ON STOP_END.USER_RAWID = UM.RAWID \n"
				+ " \t\t\t\t\tWHERE UM.ACADEMY_RAWID = ? AND UM.USER_STATUS_CD = ? AND UM.DEL_YN = ?      \n";
		// The class clause and its value are added under the same condition further down, which
		// keeps the ? count equal to the value count.
		if(classRawid != 0){
		sql += "        AND CM.RAWID = ? \n";
		}
		// Grouping on every non-class column gives one row per distinct combination of month data
		// and stop flags. STOP_YN counts this month's stop dates per user for the academy and
		// WORKED_BY value: one gives 'Y', two gives 'M', any other count 'N'. STOP_CNT is 'Y' when
		// at least one stop date falls between the first of the month and today.
		sql += "    )     GROUP BY RAWID, NAME, USER_ID ,APPLY_DT,STOP_DT,USE_STATUS,STOP_YN,STOP_CNT  \n"
				+ ") \n";
		// USE_STATUS comes from the first matching CASE branch. No APPLY_DT gives '03'; a STOP_DT
		// before today's yyyy-mm-dd text gives '06'; a target status '04' with WORKED_BY 'S' keeps
		// '04'; an APPLY_DT later than now gives '02'; anything else gives '01'. A non-empty
		// useStatusCd keeps only rows with that exact code.
		if(!useStatusCd.equals("")) {
		sql += "WHERE USE_STATUS = ? \n";
		}
		// The CASE ranks a CLASS_NAME equal to '미편성' as -1 and everything else as 0, and DESC puts
		// 0 first. Students whose only class entry is that label are therefore listed last, and
		// each group is sorted by name.
		sql += " ORDER BY CASE WHEN CLASS_NAME = '미편성' THEN -1 ELSE 0 END DESC, NAME ASC  \n";

		// Bound in placeholder order: the two class-kind codes for the LEFT JOINs, then WORKED_BY
		// 'W' and the academy for each stop summary, then the academy, status '01' and DEL_YN 'N'
		// for the main WHERE.
		dataList.add("NC");
		dataList.add("NC");
		dataList.add("W");
		dataList.add(Integer.toString(academyRawid));
		dataList.add("W");
		dataList.add(Integer.toString(academyRawid));
		dataList.add(Integer.toString(academyRawid));
		dataList.add("01");
		dataList.add("N");

		if(classRawid != 0){
			dataList.add(Integer.toString(classRawid));
		}
		if(!useStatusCd.equals("")) {
			dataList.add(useStatusCd);
		}
		LinkedList rowset = select(sql, dataList);
		DASAssistant da = new DASAssistant(rowset);
		return da.getList(UserCouponInfo.class);

	}

	/**
	 * 사용자 수납 정보 조회 (LMS)
	 * @param academyRawid 학원 rawid
	 * @param classRawid 반 rawid
	 */
	public LinkedList lmsUserCashInfo(
					int academyRawid,
					int classRawid,
					String useStatusCd,
					String cmd,
					String search_user_name,
					String sortKey,
					String sortOrder,
					String sel_year,
					String use_status_sch) throws Exception {
		LinkedList<String> dataList = new LinkedList<String>();
		// Extends the cash-info query with the payment amount, the month transaction key, the
		// booking flag, the grade name from get_code_name, the deletion date and the target
		// status. Month records are limited to USER_MONTH_MST rows created in the current calendar
		// month. Class names are folded the same way as in selectUserMstCashInfo. This method
		// returns the raw rowset rather than a mapped list.
		String sql = " SELECT RAWID, NAME, USER_ID, REPLACE(CLASS_NAME, ',', '<br />') CLASS_NAME ,TO_CHAR(APPLY_DT,'YYYY-MM-DD') APPLY_DT,TO_CHAR(STOP_DT,'YYYY-MM-DD') STOP_DT,USE_STATUS,NVL(STOP_YN,'N')STOP_YN,NVL(STOP_CNT,'N') STOP_CNT, \n"
				+ "  NVL(APPLY_CASH,0) APPLY_CASH, USER_MONTH_TRX_RAWID,APPLY_YN,get_code_name('GRADE_CD',GRADE_CD,'Y') GRADE_NM, TO_CHAR(DEL_DT,'YYYY-MM-DD') DEL_DT,TO_USE_STATUS_CD  \n"
				+ " \tFROM (  \n"
				+ " \t\tSELECT DISTINCT RAWID, NAME, USER_ID, SUBSTR(XMLAGG(XMLELEMENT( x, ',' || NVL(TRIM(CLASS_NAME), '미편성') ) ORDER BY NAME).EXTRACT('//text()').GetStringVal(), 2) CLASS_NAME , \n"
				+ " \t\t\tAPPLY_DT,STOP_DT,USE_STATUS,STOP_YN,STOP_CNT, APPLY_CASH, USER_MONTH_TRX_RAWID,APPLY_YN,GRADE_CD,DEL_DT, TO_USE_STATUS_CD \n"
				+ " \t\t\t FROM ( \n"
				+ " \t\t\t\tSELECT UM.RAWID, UM.NAME, UM.USER_ID, CM.RAWID CLASS_RAWID, CM.CLASS_NAME, UMT.APPLY_DT,UMT.STOP_DT, \n"
				+ "                   CASE WHEN UMT.WORKED_BY = 'S' THEN UMT.TO_USE_STATUS_CD \n"
				+ " \t\t\t\t\t     WHEN UMT.APPLY_DT is null then '03' \n"
				+ " \t\t\t\t\t\t WHEN UMT.STOP_DT < to_char(SYSDATE,'yyyy-mm-dd')  then '06'  \n"
				+ " \t\t\t\t\t\t WHEN UMT.APPLY_DT > SYSDATE  then '02' \n"
				+ "                        WHEN UMT.APPLY_DT <= SYSDATE  and UMT.TO_USE_STATUS_CD  != '01' and NVL(STOP_YN,'N') = 'Y' and NVL(STOP_CNT,'N') = 'N' then '09' \n"
				+ " \t\t\t\t\t\t WHEN UMT.APPLY_DT <= SYSDATE   then '01' \n"
				+ " \t\t\t\t\tEND AS USE_STATUS ,SK.STOP_YN,STOP_END.STOP_CNT, UMT.APPLY_CASH, UMM.USER_MONTH_TRX_RAWID, BAT.APPLY_YN,UM.GRADE_CD, UM.DEL_DT,UMT.TO_USE_STATUS_CD  \n"
				+ " \t\t\t\t\tFROM USER_MST UM  \n"
				+ " \t\t\t\t\tLEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UM.RAWID AND CU.CLASS_KIND_CD = ?  \n"
				+ " \t\t\t\t\tLEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID AND CM.CLASS_KIND_CD = ?     \n"
				+ " \t\t\t\t\tLEFT JOIN USER_MONTH_MST UMM ON UMM.USER_RAWID = UM.RAWID AND TO_CHAR(UMM.CREATE_DT,'YYYY-MM') = TO_CHAR(SYSDATE,'YYYY-MM') \n"
				+ " \t\t\t\t\tLEFT JOIN USER_MONTH_TRX UMT ON UMT.RAWID = UMM.USER_MONTH_TRX_RAWID \n"
				// 월에 한개 정지(Y) or 여러개 정지(M)
				+ "\t\t\t\t\tLEFT JOIN ( \n"
				+ "\t\t\t\t\t\tSELECT CASE WHEN CT = 1 THEN 'Y' \n"
				+ "\t\t\t\t\t\t\t\t\tWHEN CT = 2 THEN 'M'\n"
				+ "\t\t\t\t\t\t\t\t\tELSE 'N' END STOP_YN,USER_RAWID FROM( \n"
				+ "\t\t\t\t\t\t\t\t\t\tSELECT DISTINCT UMT.USER_RAWID, COUNT(UMT.STOP_DT) OVER (PARTITION BY UMT.USER_RAWID) CT \n"
				+ "                                                FROM  USER_MONTH_TRX UMT  \n"
				+ " \t\t\t\t\t\t\t\t\t\t\t\t WHERE UMT.STOP_DT IS NOT NULL AND TO_CHAR(UMT.CREATE_DT,'YYYY-MM') >= TO_CHAR(SYSDATE,'YYYY-MM') AND UMT.ACADEMY_RAWID = ? AND UMT.TO_USE_STATUS_CD = '06' \n"
				+ "\t\t\t\t\t ) \n"
				+ "\t\t\t\t\t)SK ON SK.USER_RAWID = UM.RAWID \n"
				// 이번달에 정지가 있는지 여부
				+ "\t\t\t\t\tLEFT JOIN ( \n"
				+ "\t\t\t\t\t\tSELECT CASE WHEN NVL(CT,0) != 0 THEN 'Y'   \n"
				+ "\t\t\t\t\t\t\t\t\tELSE 'N' END STOP_CNT,USER_RAWID FROM( \n"
				+ "\t\t\t\t\t\t\t\t\t\tSELECT DISTINCT UMT.USER_RAWID, COUNT(UMT.STOP_DT) OVER (PARTITION BY UMT.USER_RAWID) CT \n"
				+ "                                                FROM  USER_MONTH_TRX UMT  \n"
				+ " \t\t\t\t\t\t\t\t\t\t\t\t WHERE UMT.STOP_DT IS NOT NULL AND TO_CHAR(UMT.STOP_DT,'YYYYMM') = TO_CHAR(SYSDATE,'YYYYMM') AND UMT.STOP_DT+1 BETWEEN TO_CHAR(SYSDATE,'YYYY-MM-')||'01' AND TO_CHAR(SYSDATE,'YYYY-MM-DD') AND UMT.ACADEMY_RAWID = ?  AND UMT.TO_USE_STATUS_CD = '06'\n"
				+ "\t\t\t\t\t ) \n"
				+ "\t\t\t\t\t )STOP_END ON STOP_END.USER_RAWID = UM.RAWID \n"
				+ "                   LEFT JOIN BOOKING_APPLY_TRX BAT ON BAT.USER_RAWID=UM.RAWID AND PAY_CD = 'M' \n"
				+ " \t\t\t\t\tWHERE UM.ACADEMY_RAWID = ? AND UM.DEL_YN = ?      \n";
				// cmd "05" lists students with USER_STATUS_CD '02' or '05'; any other cmd,
				// including "set", "stop" and "change", lists status '01' only.
				if(cmd.equals("05")) {
                 sql += "                     AND UM.USER_STATUS_CD IN ('02','05') \n";
				}else {
                sql += "                     AND UM.USER_STATUS_CD IN ('01') \n";
				}
                if(classRawid != 0){
                sql += "        AND CM.RAWID = ? \n";
                }
                // The name filter matches a substring, so "kim" is bound as "%kim%". An empty name
                // adds neither the clause nor a value; search_user_name must not be null.
                if(!search_user_name.equals("")){
                sql += "        AND UM.NAME LIKE ? \n";
                }
                // Grouping on every non-class column makes each distinct combination of month
                // transaction, stop flags, booking flag, grade and deletion date its own row, with
                // class names folded within it.
                sql += "    )     GROUP BY RAWID, NAME, USER_ID ,APPLY_DT,STOP_DT,USE_STATUS,STOP_YN,STOP_CNT,APPLY_CASH,USER_MONTH_TRX_RAWID,APPLY_YN,GRADE_CD,DEL_DT,TO_USE_STATUS_CD  \n"
				+ ") \n";
				// Status values are collected separately because the IN clause is written into the
				// SQL before the value list is filled. They are merged after the class and name
				// values and before the year, matching where their ? marks sit.
				LinkedList<String> statusParams = new LinkedList<String>();
				// USE_STATUS takes the first matching branch. WORKED_BY 'S' copies
				// TO_USE_STATUS_CD. Otherwise, no APPLY_DT gives '03', a STOP_DT before today
				// gives '06', and a future APPLY_DT gives '02'. A started record whose target
				// status is not '01', with exactly one stop this month (STOP_YN 'Y') and none
				// ending up to today (STOP_CNT 'N'), gives '09'; any other started record gives
				// '01'. A useStatusCd such as "'02','09'" becomes USE_STATUS IN (?, ?).
				if(!useStatusCd.equals("")) {
                sql += "WHERE USE_STATUS IN ("+inPlaceholders(useStatusCd, statusParams)+") \n";

				}else{
				// With no explicit status list, cmd picks a fixed set: "set" keeps '03' to '08',
				// "stop" keeps '01', "change" keeps '02' and '09', and "booking" keeps '01', '02',
				// '03', '06' and '09'. Any other value writes WHERE 1=1 so the later AND clauses
				// still follow a WHERE.
				if(cmd.equals("set")) {
                    sql += "WHERE USE_STATUS IN ('03','04','05','06','07','08') \n";
				}else if(cmd.equals("stop")) {
                    sql += "WHERE USE_STATUS IN ('01') \n";
				}else if(cmd.equals("change")) {
                    sql += "WHERE USE_STATUS IN ('02','09') \n";
				}else if(cmd.equals("booking")) {
                    sql += "WHERE USE_STATUS IN ('01','02','03','06','09') \n";
				}else {
                    sql += "WHERE 1=1 \n";
				}
				}
				// use_status_sch narrows further with fixed SQL. "02" keeps status '03' students
				// who have a class, "03" keeps status '03' students whose class list is only
				// '미편성', and "04", "05" and "06" keep that same status. Any other value adds
				// nothing.
				if(!use_status_sch.equals("")){
				if(use_status_sch.equals("02")){
					sql += "\n AND USE_STATUS = '03' AND CLASS_NAME <> '미편성' ";
				}else if(use_status_sch.equals("03")){
					sql += "\n AND USE_STATUS = '03' AND CLASS_NAME = '미편성' ";
				}else if(use_status_sch.equals("04")){
					sql += "\n AND USE_STATUS = '04'  ";
				}else if(use_status_sch.equals("05")){
					sql += "\n AND USE_STATUS = '05'  ";
				}else if(use_status_sch.equals("06")){
					sql += "\n AND USE_STATUS = '06'  ";
				}
				}

                // Compares TO_CHAR(del_dt,'yyyy') with sel_year as text, so only a four-digit
                // value can match. Rows with a null DEL_DT never match.
                if(!sel_year.equals("")){
                sql += " AND to_char(del_dt,'yyyy') = ? \n";
                }

                // The caller's sort text is used only if isSortable accepts it, with sortOrder
                // appended after the key as given. Otherwise '미편성' rows go last and the rest are
                // sorted by name.
                if(!sortKey.equals("") && isSortable(sortKey, sortOrder)){
                sql += " ORDER BY "+sortKey+" "+sortOrder+" \n";
                }else{
				sql += " ORDER BY CASE WHEN CLASS_NAME = '미편성' THEN -1 ELSE 0 END DESC, NAME ASC  \n";
				}

				// Bound in placeholder order: two class-kind codes, the academy for the stop-count
				// summary, the academy for the stop-end summary, and the academy and DEL_YN 'N'
				// for the main WHERE. After them come the optional class, name pattern, status
				// codes and year, in the order their clauses were appended.
				dataList.add("NC");
				dataList.add("NC");
				dataList.add(Integer.toString(academyRawid));
				dataList.add(Integer.toString(academyRawid));
				dataList.add(Integer.toString(academyRawid));
				dataList.add("N");

				if(classRawid != 0){
					dataList.add(Integer.toString(classRawid));
				}
				if(!search_user_name.equals("")){
					dataList.add("%" + search_user_name + "%");
				}
				dataList.addAll(statusParams);
				if(!sel_year.equals("")){
					dataList.add(sel_year);
				}

				return select(sql, dataList);

	}


	/**
	 * 쿠폰 발급받은 사용자 조회
	 * @param academyRawid 학원 rawid
	 * @param classRawid 반 rawid
	 */
	public ArrayList<UserCouponInfo> selectUserMstCouponInfo(int couponCnt, int academyRawid, int classRawid, String useStatusCd) throws Exception {
		LinkedList dataList = new LinkedList();
		// Lists active students of an academy with their class names and a coupon status from
		// USER_COUPON_MST rows of the configured coupon type. The first matching branch wins.
		// CP_APPLY_YN 'Y' gives '01' while today is within CP_APPLY_DT to CP_APPLY_DT+5, '02' from
		// CP_APPLY_DT+6 on, and '03' for a future date. 'N' with a future CREATE_DT gives '06'; no
		// coupon row or 'N' gives '04'; 'M' gives '05' and 'C' gives '07'. A coupon applied on day
		// 10 reads '01' through day 15 and '02' from day 16.
		String sql = "SELECT RAWID, NAME, USER_ID, REPLACE(CLASS_NAME, ',', '<br />') CLASS_NAME, USE_STATUS, CP_APPLY_DT \n"
						+ "FROM ( \n"
						+ "    SELECT DISTINCT RAWID, NAME, USER_ID, \n"
						+ "    SUBSTR(XMLAGG(XMLELEMENT( x, ',' || NVL(TRIM(CLASS_NAME), '미편성') ) ORDER BY NAME).EXTRACT('//text()').GetStringVal(), 2) CLASS_NAME, \n"
						+ "    CASE \n"
						+ "        WHEN CP_APPLY_YN = 'Y' AND TO_CHAR(SYSDATE, 'YYYY-MM-DD') BETWEEN CP_APPLY_DT AND CP_APPLY_DT + 5 THEN '01' \n"
						+ "        WHEN CP_APPLY_YN = 'Y' AND CP_APPLY_DT + 6 <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN '02' \n"
						+ "        WHEN CP_APPLY_YN = 'Y' AND CP_APPLY_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN '03' \n"
						+ "\t\t WHEN CP_APPLY_YN = 'N' AND CREATE_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN '06' "
						+ "        WHEN UC_RAWID IS NULL OR CP_APPLY_YN = 'N' THEN '04' \n"
						+ "        WHEN CP_APPLY_YN = 'M' THEN '05' \n"
						+ "        WHEN CP_APPLY_YN = 'C' THEN '07' \n"
						+ "    END USE_STATUS, \n"
						+ "    CP_APPLY_DT \n"
						+ "    FROM ( \n"
						+ "        SELECT UM.RAWID, UM.NAME, UM.USER_ID, CM.RAWID CLASS_RAWID, CM.CLASS_NAME,  \n"
						+ "        UC.CP_APPLY_YN, UC.CP_APPLY_DT, UC.RAWID UC_RAWID, UC.CREATE_DT  \n"
						+ "        FROM USER_MST UM \n"
						+ "        LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UM.RAWID AND CU.CLASS_KIND_CD = 'NC' \n"
						+ "        LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID AND CM.CLASS_KIND_CD = ? \n"
						+ "        LEFT JOIN USER_COUPON_MST UC ON UC.ACADEMY_RAWID = UM.ACADEMY_RAWID AND UC.USER_RAWID = UM.RAWID AND UC.COUPON_TYPE = ? \n"
						+ "        WHERE UM.ACADEMY_RAWID = ? AND UM.USER_STATUS_CD = ? AND UM.DEL_YN = ? \n";

		// The class clause and its value are added under the same test, keeping the ? and value
		// counts equal.
		if(classRawid != 0){
			sql += "        AND CM.RAWID = ? \n";
		}

		sql += "    )     GROUP BY RAWID, NAME, USER_ID, CP_APPLY_YN, CP_APPLY_DT, UC_RAWID, CREATE_DT \n"
						+ ") \n";

		if(!useStatusCd.equals("")) {
			sql += "WHERE USE_STATUS = ? \n";
		}

		// '미편성' rows go last, and the rest are sorted by status code and then by name.
		sql += "ORDER BY CASE WHEN CLASS_NAME = '미편성' THEN -1 ELSE 0 END DESC, USE_STATUS ASC, NAME ASC  \n";

		// Bound in order: class kind 'NC' for CLASS_MST, the coupon.coupontypecd property for the
		// coupon join, then the academy, USER_STATUS_CD '01' and DEL_YN 'N'. The
		// CLASS_USER_LINK_MST kind is a literal 'NC' in the SQL and takes no value.
		dataList.add("NC");
		dataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));
		dataList.add(academyRawid);
		dataList.add("01");
		dataList.add("N");

		if(classRawid != 0){
			dataList.add(classRawid);
		}
		if(!useStatusCd.equals("")) {
			dataList.add(useStatusCd);
		}

		System.out.println("sql################## : " + sql);
		System.out.println("dataList################## : " + dataList);

		LinkedList rowset = select(sql, dataList);

		DASAssistant da = new DASAssistant(rowset);

		return da.getList(UserCouponInfo.class);
	}



	/**
	 * 쿠폰 발급받은 사용자 조회 list
	 * @param couponCnt
	 * @param academyRawid 학원 rawid
	 * @param classRawid 반 rawid
	 */
	public LinkedList selectLmsUserMstCouponInfo(int couponCnt, int academyRawid, int classRawid, String cmd, String sortKey, String sortOrder,String search_user_name, String sel_user_status,String use_status_sch) throws Exception {

		LinkedList dataList = new LinkedList();
    	StringBuffer query = new StringBuffer(32);
    	// The leading SQL comment puts this class's name into the query text; it carries no bind
    	// values.
    	query.append("/* use:WEB; method-name:"+this.getClass().getName() +" */");
		query.append("\n   SELECT RAWID, NAME, USER_ID, REPLACE(CLASS_NAME, ',', '<br />') CLASS_NAME, USE_STATUS, TO_CHAR(CP_APPLY_DT,'YYYY-MM-DD') CP_APPLY_DT, TO_CHAR(BOOKING_APPLY_DT,'YYYY-MM-DD') BOOKING_APPLY_DT  ");
		query.append("\n     FROM ( ");
		query.append("\n           SELECT DISTINCT RAWID, NAME, USER_ID, ");
		query.append("\n    SUBSTR(XMLAGG(XMLELEMENT( x, ',' || NVL(TRIM(CLASS_NAME), '미편성') ) ORDER BY NAME).EXTRACT('//text()').GetStringVal(), 2) CLASS_NAME, ");
		// A booking check runs before the coupon branches. A BOOKING_APPLY_TRX row with APPLY_YN
		// 'N' (pay code 'C', configured coupon type) makes the status '08' whatever the coupon
		// says. DECODE then shows BOOKING_APPLY_DT only for those rows, and CP_APPLY_DT only when
		// APPLY_YN is null, as for a student with no booking row. The other branches repeat the
		// six-day coupon rule of selectUserMstCouponInfo.
		query.append("\n    CASE WHEN APPLY_YN = 'N' THEN '08' --중지예정 ");
		query.append("\n         WHEN CP_APPLY_YN = 'Y' AND TO_CHAR(SYSDATE, 'YYYY-MM-DD') BETWEEN CP_APPLY_DT AND CP_APPLY_DT + 5 THEN '01' ");
		query.append("\n        WHEN CP_APPLY_YN = 'Y' AND CP_APPLY_DT + 6 <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN '02' ");
		query.append("\n        WHEN CP_APPLY_YN = 'Y' AND CP_APPLY_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN '03' ");
		query.append("\n\t\t WHEN CP_APPLY_YN = 'N' AND CREATE_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN '06' ");
		query.append("\n        WHEN UC_RAWID IS NULL OR CP_APPLY_YN = 'N' THEN '04' ");
		query.append("\n        WHEN CP_APPLY_YN = 'M' THEN '05' ");
		query.append("\n        WHEN CP_APPLY_YN = 'C' THEN '07' ");
		query.append("\n    END USE_STATUS,  DECODE(APPLY_YN,'N',BOOKING_APPLY_DT,'') BOOKING_APPLY_DT, DECODE(APPLY_YN, NULL,CP_APPLY_DT,'') CP_APPLY_DT, APPLY_YN");
		query.append("\n    FROM ( SELECT UM.RAWID, UM.NAME, UM.USER_ID, CM.RAWID CLASS_RAWID, CM.CLASS_NAME, ");
		query.append("\n                  UC.CP_APPLY_YN, UC.CP_APPLY_DT, UC.RAWID UC_RAWID, UC.CREATE_DT, BT.APPLY_YN, BT.APPLY_DT BOOKING_APPLY_DT  ");
		query.append("\n             FROM USER_MST UM ");
		query.append("\n        LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UM.RAWID AND CU.CLASS_KIND_CD = 'NC' ");
		query.append("\n        LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID AND CM.CLASS_KIND_CD = ? ");
		query.append("\n        LEFT JOIN USER_COUPON_MST UC ON UC.ACADEMY_RAWID = UM.ACADEMY_RAWID AND UC.USER_RAWID = UM.RAWID AND UC.COUPON_TYPE = ? ");
		query.append("\n        LEFT JOIN BOOKING_APPLY_TRX BT ON BT.ACADEMY_RAWID=UM.ACADEMY_RAWID AND BT.USER_RAWID = UM.RAWID AND BT.PAY_CD = 'C' AND BT.COUPON_TYPE = ? ");
		query.append("\n        WHERE UM.ACADEMY_RAWID = ? AND UM.USER_STATUS_CD = ? AND UM.DEL_YN = ? ");

		// Binds the six fixed ? marks in order: class kind, the coupon type twice (coupon join,
		// then booking join), the academy, status '01' and DEL_YN 'N'.
		dataList.add("NC");
		dataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));
		dataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));
		dataList.add(academyRawid);
		dataList.add("01");
		dataList.add("N");

		// Each optional clause appends its SQL and its value together, so the value order follows
		// the clause order.
		if(classRawid != 0){
			query.append("\n       AND CM.RAWID = ? ");
			dataList.add(classRawid);
		}
		if(!search_user_name.equals("")){
			query.append("\n       AND UM.NAME LIKE ? ");
			dataList.add("%" + search_user_name + "%");
		}
		query.append("\n     ) GROUP BY RAWID, NAME, USER_ID, CP_APPLY_YN, CP_APPLY_DT, UC_RAWID, CREATE_DT, APPLY_YN, BOOKING_APPLY_DT ");
		query.append("\n  ) ");
		// An explicit status wins. Otherwise cmd "set" keeps '04', '05', '07' and '06', "stop"
		// keeps '01' and '02', "change" keeps '03' and '08', and any other cmd adds no WHERE.
		if(!sel_user_status.equals("")) {
			query.append("\n WHERE USE_STATUS = ? ");
			dataList.add(sel_user_status);
		}else{
			if(cmd.equals("set")) {
				query.append("\n WHERE USE_STATUS IN ('04','05','07','06') ");
			}else if(cmd.equals("stop")) {
				query.append("\n WHERE USE_STATUS IN ('01','02') ");
			}else if(cmd.equals("change")) {
				query.append("\n WHERE USE_STATUS IN ('03','08') ");
			}
		}
		// use_status_sch "04", "05" and "06" keep that status among students who have a class, and
		// "08" keeps students whose class list is only '미편성' whatever their status. Each clause
		// starts with AND and joins onto the preceding condition.
		if(!use_status_sch.equals("")){
			if(use_status_sch.equals("04")){
				query.append("\n AND USE_STATUS = '04' AND CLASS_NAME <> '미편성' ");
			}else if(use_status_sch.equals("05")){
				query.append("\n AND USE_STATUS = '05' AND CLASS_NAME <> '미편성'  ");
			}else if(use_status_sch.equals("06")){
				query.append("\n AND USE_STATUS = '06' AND CLASS_NAME <> '미편성'  ");
			}else if(use_status_sch.equals("08")){
				query.append("\n AND CLASS_NAME = '미편성' ");
			}
		}
		
		// The caller's sort is used only when isSortable accepts it. The default here only pushes
		// '미편성' rows last, with no secondary key.
		if(!sortKey.equals("") && isSortable(sortKey, sortOrder)){
			query.append("\n ORDER BY "+sortKey+" "+sortOrder);
		}else{
			query.append("\n ORDER BY CASE WHEN CLASS_NAME = '미편성' THEN -1 ELSE 0 END DESC  ");
		}

		System.out.println("SQL!!!!!!!!!!!!! : "+query.toString());
		System.out.println("dataList !!!!!!!!!! : "+dataList);

		return select(query.toString(), dataList);
	}


	/**
	 * 사용자 상태 조회 list
	 * @param couponCnt
	 * @param academyRawid 학원 rawid
	 * @param classRawid 반 rawid
	 */
	public LinkedList getLmsUserStatusList(int couponCnt, int academyRawid, int classRawid, String search_user_name, String sel_year, String cmd, String sel_user_status, String sortKey, String sortOrder) throws Exception {

		LinkedList dataList = new LinkedList();
    	StringBuffer query = new StringBuffer(32);
    	query.append("/* use:WEB; method-name:"+this.getClass().getName() +" */");
		// REFUND_COIN is filled only for status '01': it is the whole days left until
		// CP_APPLY_DT+6, counted from today's midnight. A coupon applied on day 1 and viewed on
		// day 4 gives 7 - 4 = 3. REFUND_COUNT sums LEAVE_REFUND_COUPON_TRX counts created in the
		// previous or current month, and a missing phone number prints as '-'.
		query.append("\n   SELECT RAWID, NAME, USER_ID, PARENTNUM, SHELNUM, REPLACE(CLASS_NAME, ',', '<br />') CLASS_NAME, USE_STATUS, TO_CHAR(CP_APPLY_DT,'YYYY-MM-DD') CP_APPLY_DT, TO_CHAR(BOOKING_APPLY_DT,'YYYY-MM-DD') BOOKING_APPLY_DT,get_code_name('GRADE_CD',GRADE_CD,'Y') GRADE_NM, GRADE_CD,");
		query.append("\n  CASE WHEN USE_STATUS = '01' THEN TO_CHAR((CP_APPLY_DT + 6) - TO_DATE(TO_CHAR(SYSDATE, 'YYYY-MM-DD'), 'YYYY-MM-DD'))  END  REFUND_COIN, TO_CHAR(DEL_DT,'YYYY-MM-DD') DEL_DT, REFUND_COUNT ");
		query.append("\n     FROM ( ");
		query.append("\n           SELECT DISTINCT RAWID, NAME, USER_ID, ");
		query.append("\n           \tCASE WHEN PARENTNUM IS NULL THEN '-' ELSE PARENTNUM END PARENTNUM, CASE WHEN SHELNUM IS NULL THEN '-' ELSE SHELNUM END SHELNUM , ");
		query.append("\n    SUBSTR(XMLAGG(XMLELEMENT( x, ',' || NVL(TRIM(CLASS_NAME), '미편성') ) ORDER BY NAME).EXTRACT('//text()').GetStringVal(), 2) CLASS_NAME, ");
		// Here '08' is chosen when the booking row has APPLY_YN 'Y', the opposite flag from
		// selectLmsUserMstCouponInfo, and BOOKING_APPLY_DT is shown for those rows. The other
		// branches repeat the six-day coupon rule.
		query.append("\n    CASE WHEN APPLY_YN = 'Y' THEN '08' --중지예정 ");
		query.append("\n         WHEN CP_APPLY_YN = 'Y' AND TO_CHAR(SYSDATE, 'YYYY-MM-DD') BETWEEN CP_APPLY_DT AND CP_APPLY_DT + 5 THEN '01' ");
		query.append("\n        WHEN CP_APPLY_YN = 'Y' AND CP_APPLY_DT + 6 <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN '02' ");
		query.append("\n        WHEN CP_APPLY_YN = 'Y' AND CP_APPLY_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN '03' ");
		query.append("\n\t\t WHEN CP_APPLY_YN = 'N' AND CREATE_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN '06' ");
		query.append("\n        WHEN UC_RAWID IS NULL OR CP_APPLY_YN = 'N' THEN '04' ");
		query.append("\n        WHEN CP_APPLY_YN = 'M' THEN '05' ");
		query.append("\n        WHEN CP_APPLY_YN = 'C' THEN '07' ");
		query.append("\n    END USE_STATUS,  DECODE(APPLY_YN,'Y',BOOKING_APPLY_DT,'') BOOKING_APPLY_DT, DECODE(APPLY_YN, NULL,CP_APPLY_DT,'') CP_APPLY_DT, APPLY_YN, GRADE_CD, DEL_DT, SUM(REFUND_COUNT) AS REFUND_COUNT");
		query.append("\n    FROM ( SELECT UM.RAWID, UM.NAME, UM.USER_ID, CM.RAWID CLASS_RAWID, CM.CLASS_NAME, UM.PARENTNUM, UM.SHELNUM,");
		query.append("\n                  UC.CP_APPLY_YN, UC.CP_APPLY_DT, UC.RAWID UC_RAWID, UC.CREATE_DT, BT.APPLY_YN, BT.APPLY_DT BOOKING_APPLY_DT, UM.GRADE_CD, UM.DEL_DT, LRCT.REFUND_COUNT ");
		query.append("\n             FROM USER_MST UM ");
		query.append("\n        LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UM.RAWID AND CU.CLASS_KIND_CD = 'NC' ");
		query.append("\n        LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID AND CM.CLASS_KIND_CD = ? ");
		query.append("\n        LEFT JOIN USER_COUPON_MST UC ON UC.ACADEMY_RAWID = UM.ACADEMY_RAWID AND UC.USER_RAWID = UM.RAWID AND UC.COUPON_TYPE = ? ");
		query.append("\n        LEFT JOIN BOOKING_APPLY_TRX BT ON BT.ACADEMY_RAWID=UM.ACADEMY_RAWID AND BT.USER_RAWID = UM.RAWID AND BT.PAY_CD = 'C' AND BT.COUPON_TYPE = ? ");
		query.append("\n        LEFT JOIN LEAVE_REFUND_COUPON_TRX LRCT ON LRCT.ACADEMY_RAWID = UM.ACADEMY_RAWID AND LRCT.USER_RAWID = UM.RAWID AND TO_CHAR(LRCT.CREATE_DT,'YYYYMM') BETWEEN TO_CHAR(add_months(sysdate,-1),'YYYYMM') AND TO_CHAR(SYSDATE,'YYYYMM') ");
		query.append("\n        WHERE UM.ACADEMY_RAWID = ?  AND UM.DEL_YN = ? ");
		// cmd "05" widens the student set to statuses '02', '03' and '05'; any other value lists
		// '01' only.
		if(cmd.equals("05")) {
			query.append("\n          AND UM.USER_STATUS_CD IN  ('02','03','05') ");
		}else {
			query.append("\n          AND UM.USER_STATUS_CD IN ('01') ");
		}

		// Bound in order: class kind, the coupon type for the coupon join and again for the
		// booking join, the academy and DEL_YN 'N'. The optional values are appended as each
		// clause is written.
		dataList.add("NC");
		dataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));
		dataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));
		dataList.add(academyRawid);
		dataList.add("N");

		if(classRawid != 0){
			query.append("\n       AND CM.RAWID = ? ");
			dataList.add(classRawid);
		}
		// The literal '학생명' is treated like an empty name, so neither adds the LIKE clause. Any
		// other text is matched anywhere in UM.NAME.
		if (!search_user_name.equals("학생명") && !search_user_name.equals("")) {
			query.append("\n       AND UM.NAME LIKE ? ");
			dataList.add("%" + search_user_name + "%");
		}
		if (!sel_year.equals("")) {
			query.append("\n       AND TO_CHAR(UM.DEL_DT,'YYYY') = ? ");
			dataList.add(sel_year);
		}
		query.append("\n     ) GROUP BY RAWID, NAME, USER_ID, PARENTNUM, SHELNUM, CP_APPLY_YN, CP_APPLY_DT, UC_RAWID, CREATE_DT, APPLY_YN, BOOKING_APPLY_DT, GRADE_CD, DEL_DT, REFUND_COUNT ");
		query.append("\n  ) ");
		if(!sel_user_status.equals("")) {
			// The status list is expanded last because its IN clause holds the last ? marks in the
			// text. Passing dataList directly appends the codes after the class, name and year
			// values.
			query.append("\n       WHERE USE_STATUS IN (" + inPlaceholders(sel_user_status, dataList) + ") ");
		}
		// The default order puts '미편성' rows last, then sorts by status and name.
		if (!sortKey.equals("") && isSortable(sortKey, sortOrder)) {
			query.append("\n ORDER BY " + sortKey + " " + sortOrder);
		} else {
			query.append("\n ORDER BY CASE WHEN CLASS_NAME = '미편성' THEN -1 ELSE 0 END DESC, USE_STATUS ASC, NAME ASC  ");
		}

		return select(query.toString(), dataList);

	}

	/**
	 * 쿠폰 발급받은 사용자 조회
	 * @param userRawid 학생 rawid
	 * @param couponCnt
	 */
	public UserCouponInfo selectUserMstCouponInfo(int userRawid, int couponCnt) throws Exception {
		LinkedList dataList = new LinkedList();
		// Status comes from USER_MST's own coupon columns. With CP_APPLY_YN 'Y', '01' needs
		// CP_APPLY_DT - 1 > SYSDATE - couponCnt and a start that is not in the future. With
		// couponCnt 7, a coupon started 3 days ago passes (now-4 > now-7). One started 6 days ago
		// does not (now-7 is not greater than itself) and falls to '02'. A future start gives
		// '03', 'N' or null gives '04', 'M' gives '05', and any other flag leaves USE_STATUS null.
		String sql = "SELECT ACADEMY_RAWID, NAME, RAWID, USER_ID, CP_APPLY_DT, CP_APPLY_YN, " +
				"CASE " +
				"    WHEN CP_APPLY_YN = 'Y' AND CP_APPLY_DT - 1 > SYSDATE - ? AND CP_APPLY_DT <= SYSDATE THEN '01' " +
				"    WHEN CP_APPLY_YN = 'Y' AND CP_APPLY_DT <= SYSDATE THEN '02' " +
				"    WHEN CP_APPLY_YN = 'Y' AND CP_APPLY_DT > SYSDATE THEN '03' " +
				"    WHEN CP_APPLY_YN = 'N' OR CP_APPLY_YN IS NULL THEN '04' " +
				"    WHEN CP_APPLY_YN = 'M' THEN '05' END USE_STATUS FROM USER_MST WHERE RAWID = ? ";

		// couponCnt is bound first because its ? is inside the CASE, ahead of the RAWID condition.
		dataList.add(couponCnt);
		dataList.add(userRawid);

		LinkedList rowset = select(sql, dataList);

		DASAssistant da = new DASAssistant(rowset);
		return (UserCouponInfo) da.getBean(UserCouponInfo.class);
	}

	/**
	 * 사용자 갱신 (USER_MST)
	 *
	 * @Method : updateUserMst
	 * @param bean
	 * @return
	 * @throws Exception
	 */
	public boolean updateUserMst(MemberMst bean) throws Exception {
		LinkedList dataList = new LinkedList();

		String sql = "";

			// The organisation code again picks the column set, and "AC" also writes parent email,
			// address, intro and motto. Both branches set PASSWD from the bean, so a caller that
			// does not mean to change it must load the current value into the bean first.
			if(AppConfig.getInstance().getOrgCd().equals("AC")){
				sql = "UPDATE USER_MST SET PASSWD = ?, ENNAME = ?, EMAIL = ?, EMAIL_PARENT = ?, TELNUM = ?, SHELNUM = ?, PARENTNUM = ?, GRADE_CD = ?, ADDRESS1 = ?, ADDRESS2 = ?, INTRO = ?, MYMOTTO = ? WHERE RAWID = ? ";

				dataList.add(bean.getPasswd());
				dataList.add(bean.getEnname());
				dataList.add(bean.getEmail());
				dataList.add(bean.getEmailParent());
				dataList.add(bean.getTelNumber());
				dataList.add(bean.getCellNumber());
				dataList.add(bean.getParentnum());
				dataList.add(bean.getGradeCd());
				dataList.add(bean.getAddress1());
				dataList.add(bean.getAddress2());
				dataList.add(bean.getIntro());
				dataList.add(bean.getMymotto());
				dataList.add(bean.getRawid());
			}else {
				sql = "UPDATE USER_MST SET PASSWD = ?, ENNAME = ?, EMAIL = ?, TELNUM = ?, SHELNUM = ?, GRADE_CD = ? ,PARENTNUM = ?"+"WHERE RAWID = ? ";

				dataList.add(bean.getPasswd());
				dataList.add(bean.getEnname());
				dataList.add(bean.getEmail());
				dataList.add(bean.getTelNumber());
				dataList.add(bean.getCellNumber());
				dataList.add(bean.getGradeCd());
				dataList.add(bean.getParentnum());

				dataList.add(bean.getRawid());
			}

		// The update is keyed by the bean's rawid; it returns true only when exactly one row
		// changed.
		int iResult = execute(sql, dataList);

		return (iResult == 1) ? true : false;
	}



	/**
	 * 조회 (로그인시 사용, 기관 유형 포함)
	 *
	 * @Method :
	 * @param franchiseCd
	 * @param orgCd
	 * @param userId
	 * @param passwd
	 * @return
	 */
	public MemberMst selectUserServerInfo(String franchiseCd, String orgCd, String userId, String passwd) throws Exception {
		MemberMst bean = new MemberMst();

		LinkedList dataList = new LinkedList();

		// Like the three-argument login lookup, but it also requires the academy's
		// ORGANIZATION_TYPE_CD to equal orgCd and returns SHARE_YN. Franchise and organisation
		// codes are bound first because both ? marks sit in the join.
		String sql = "SELECT 'S' USER_TYPE, SM.IP SERVER_IP, SM.DESCRIPTION SERVER_DOMAIN, AM.IS_USED, UM.DEL_YN, TO_CHAR(SYSDATE + (1/(24*60)), 'HH24MISS') LOGIN_TIME, UM.USER_STATUS_CD STATUS_CD, AM.FRANCHISE_CD, 'Y' PAY_YN, UM.SM_POINT, UM.GAME_NICKNAME, AM.GAME_YN, UM.SHARE_YN  "
						+ "FROM USER_MST UM INNER JOIN ACADEMY_MST AM ON AM.RAWID = UM.ACADEMY_RAWID AND AM.FRANCHISE_CD = ? AND AM.ORGANIZATION_TYPE_CD = ? "
						+ "INNER JOIN SERVER_MST SM ON SM.RAWID = AM.SERVER_RAWID "
						+ "WHERE UM.USER_ID = ? AND UM.PASSWD = ? ";

		dataList.add(franchiseCd);
		dataList.add(orgCd);
		dataList.add(userId);
		dataList.add(passwd);

		LinkedList rowset = select(sql, dataList);

		DASAssistant da = new DASAssistant(rowset);
		bean = da.getBean(MemberMst.class);

		return bean;
	}



	/**
	 * 로그인
	 * @param franchiseCd
	 * @param loginTime
	 * @param userId
	 * @param passwd
	 * @return
	 * @throws Exception
	 */
	public MemberMst selectUserMst(String franchiseCd, String loginTime, String userId, String passwd) throws Exception {
		MemberMst bean = null;
		LinkedList dataList = new LinkedList();
		// Login variant that also requires the academy to belong to franchiseCd and returns the
		// status code and mobile number. LOGIN_TIME and TEXTBOOK_USE_YN follow the rules of the
		// three-argument selectUserMst.
		String sql = "SELECT 'S' USER_TYPE, AM.RAWID ACADEMY_RAWID, AM.IS_USED, AM.FRANCHISE_CD, UM.RAWID, UM.NAME, CASE WHEN TO_CHAR(SYSDATE, 'HH24MISS') - ? > 0 THEN 'N' ELSE 'Y' END LOGIN_TIME, UM.GAME_NICKNAME, AM.GAME_YN, UM.USER_ID, UM.PASSWD, UM.USER_STATUS_CD STATUS_CD, CASE "
					 + "\tWHEN AM.TEXTBOOK_MEMBER_START IS NOT NULL AND SYSDATE >= AM.TEXTBOOK_MEMBER_START AND "
					 + "\tSYSDATE <= AM.TEXTBOOK_MEMBER_END THEN 'Y' "
					 + "\tELSE 'N' END TEXTBOOK_USE_YN, UM.SHARE_YN, AM.ORGANIZATION_TYPE_CD, GRADE_CD ,UM.SHELNUM "
					 + "FROM USER_MST UM INNER JOIN ACADEMY_MST AM ON AM.RAWID = UM.ACADEMY_RAWID AND AM.FRANCHISE_CD = ? "
					 + "LEFT JOIN TEXT_COURSE_TRX TE ON UM.RAWID = TE.USER_RAWID AND TE.ACADEMY_RAWID = UM.ACADEMY_RAWID "
					 + "WHERE UM.USER_ID = ? AND UM.PASSWD = ? ";

		// loginTime must precede franchiseCd because its ? sits in the SELECT list, ahead of the
		// join's ?. Reversing them would compare the clock with the franchise code.
		dataList.add(loginTime);
		dataList.add(franchiseCd);
		dataList.add(userId);
		dataList.add(passwd);

		LinkedList rowset = select(sql, dataList);

		DASAssistant da = new DASAssistant(rowset);
		bean = da.getBean(MemberMst.class);

		return bean;
	}


	/**
	 * 중복 체크
	 * @param jumin
	 * @param franchiseCd
	 * @param organizationTypeCd
	 * @return
	 * @throws Exception
	 */
	public boolean selectUserMstCheckJuminNumber(String jumin, String franchiseCd, String organizationTypeCd) throws Exception {
		boolean result = true;
		LinkedList dataList = new LinkedList();
		// Treats a JUMIN_NUMBER as taken only among students whose academy has the given franchise
		// and organisation type. True means at least one such row exists.
		String sql = "SELECT RAWID FROM USER_MST WHERE JUMIN_NUMBER = ? AND ACADEMY_RAWID IN "
						+ "(SELECT RAWID FROM ACADEMY_MST WHERE FRANCHISE_CD = ? AND ORGANIZATION_TYPE_CD = ? )";
		dataList.add(jumin);
		dataList.add(franchiseCd);
		dataList.add(organizationTypeCd);

		LinkedList rowset = select(sql, dataList);
		result =  !rowset.isEmpty();

		return result;
	}


	public boolean selectUserMstCheckIpin(String ipinInfo) throws Exception {
		boolean result = true;
		LinkedList dataList = new LinkedList();
		// True when any student already has this IPIN value.
		String sql = "SELECT RAWID FROM USER_MST WHERE IPIN = ? ";
		dataList.add(ipinInfo);

		LinkedList rowset = select(sql, dataList);
		result =  !rowset.isEmpty();

		return result;
	}

	/**
	 * 비밀번호 체크
	 * @param password
	 * @param rawid
	 * @param FranchiseCode
	 * @return
	 * @throws Exception
	 */
	public boolean selectUserMstPasswordCheck(String password, String rawid, String FranchiseCode) throws Exception {
		boolean result = true;
		LinkedList dataList = new LinkedList();
		// Fetches the stored password by rawid and compares it in Java. An unknown rawid gives an
		// empty rowset and returns false before any parsing.
		String sql = "SELECT PASSWD FROM USER_MST WHERE RAWID = ? ";
		dataList.add(rawid);
		LinkedList rowset = select(sql, dataList);
		if(rowset.isEmpty()){
			return false;
		}
		// rowset 문자열에서 PASSWD 값 부분만 잘라냄
		String str = rowset.toString();
		int strCount = str.length();
		// Keeps the characters from index 9 up to two before the end and compares them
		// case-sensitively with equals. A string form shorter than 11 characters would make
		// substring throw.
		String strPass = str.substring(9, strCount-2);

		if(strPass.equals(password)){
			result = true;
		}else{
			result = false;
		}
		return result;


	}
	/**
	 * 쿠폰 발급받은 사용자 조회
	 * @param academyRawid 학원 rawid
	 * @param classRawid 반 rawid
	 */
	public ArrayList<UserCouponInfo> selectUserMstCouponInfoNew(int couponCnt, int academyRawid, int classRawid, String useStatusCd) throws Exception {
		LinkedList dataList = new LinkedList();
		// This variant links classes of any kind, matches coupons by user and type without
		// requiring the same academy, and fixes DEL_YN to 'N' in the SQL. It also stretches the
		// '01' window by one day: '01' runs from CP_APPLY_DT to CP_APPLY_DT+6 and '02' from
		// CP_APPLY_DT+7. A coupon applied on day 10 stays '01' through day 16.
		String sql = "SELECT RAWID, NAME, USER_ID, REPLACE(CLASS_NAME, ',', '<br />') CLASS_NAME, USE_STATUS, CP_APPLY_DT \n"
				+ "FROM ( \n"
				+ "    SELECT DISTINCT RAWID, NAME, USER_ID, \n"
				+ "    SUBSTR(XMLAGG(XMLELEMENT( x, ',' || NVL(TRIM(CLASS_NAME), '미편성') ) ORDER BY NAME).EXTRACT('//text()').GetStringVal(), 2) CLASS_NAME, \n"
				+ "    CASE \n"
				+ "        WHEN CP_APPLY_YN = 'Y' AND TO_CHAR(SYSDATE, 'YYYY-MM-DD') BETWEEN CP_APPLY_DT AND CP_APPLY_DT + 6 THEN '01' \n"
				+ "        WHEN CP_APPLY_YN = 'Y' AND CP_APPLY_DT + 7 <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN '02' \n"
				+ "        WHEN CP_APPLY_YN = 'Y' AND CP_APPLY_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN '03' \n"
				+ "\t\t WHEN CP_APPLY_YN = 'N' AND CREATE_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN '06' "
				+ "        WHEN UC_RAWID IS NULL OR CP_APPLY_YN = 'N' THEN '04' \n"
				+ "        WHEN CP_APPLY_YN = 'M' THEN '05' \n"
				+ "        WHEN CP_APPLY_YN = 'C' THEN '07' \n"
				+ "    END USE_STATUS, \n"
				+ "    CP_APPLY_DT \n"
				+ "    FROM ( \n"
				+ "        SELECT UM.RAWID, UM.NAME, UM.USER_ID, CM.RAWID CLASS_RAWID, CM.CLASS_NAME,  \n"
				+ "        UC.CP_APPLY_YN, UC.CP_APPLY_DT, UC.RAWID UC_RAWID, UC.CREATE_DT  \n"
				+ "        FROM USER_MST UM \n"
				+ "        LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UM.RAWID \n"
				+ "        LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID \n"
				+ "        LEFT JOIN USER_COUPON_MST UC ON UC.USER_RAWID = UM.RAWID AND UC.COUPON_TYPE = ? \n"
				+ "        WHERE UM.ACADEMY_RAWID = ? AND UM.USER_STATUS_CD = ?  AND UM.DEL_YN = 'N' \n";

		if(classRawid != 0){
			sql += "        AND CM.RAWID = ? \n";
		}

		sql += "    )     GROUP BY RAWID, NAME, USER_ID, CP_APPLY_YN, CP_APPLY_DT, UC_RAWID, CREATE_DT \n"
				+ ") \n";

		if(!useStatusCd.equals("")) {
			sql += "WHERE USE_STATUS = ? \n";
		}

		sql += "ORDER BY CASE WHEN CLASS_NAME = '미편성' THEN -1 ELSE 0 END DESC, USE_STATUS ASC, NAME ASC  \n";

		// Bound in order: coupon type, academy and status '01', then the optional class and status
		// values. No class-kind value is needed because this query has no class-kind condition.
		dataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));
		dataList.add(academyRawid);
		dataList.add("01");

		if(classRawid != 0){
			dataList.add(classRawid);
		}
		if(!useStatusCd.equals("")) {
			dataList.add(useStatusCd);
		}
		LinkedList rowset = select(sql, dataList);
		DASAssistant da = new DASAssistant(rowset);
		return da.getList(UserCouponInfo.class);

	}

	public boolean updateUserMstGameNickname(int userRawid, String gameId) throws Exception {

		LinkedList dataList = new LinkedList();

		String sql = "UPDATE USER_MST SET GAME_NICKNAME = ? WHERE RAWID = ? ";

		dataList.add(gameId);
		dataList.add(userRawid);

		// Runs through a new DAS3 built from the configured database name, with null as its first
		// argument, instead of the inherited execute. Usermemberwithdraw and updateUserMstShareYn
		// follow the same pattern.
		DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
		int iResult = das.execute(null, sql, dataList);

		return (iResult == 1) ? true : false;
	}


	public boolean UsermemberwithdrawHistory(String userRawid) throws Exception {
		LinkedList dataList = new LinkedList();

		// Copies the student's current USER_MST values into WITHDRAW_MEMBER_TRX in one INSERT ...
		// SELECT, stamping USER_TYPE_CD 'S' and WITHDRAW_DT with the database clock. Because it
		// copies the live values, calling it before Usermemberwithdraw records the pre-withdrawal
		// status and coupon flag; afterwards the copy would hold '02' and 'N'. An unknown rawid
		// copies nothing and returns false.
		String sql = " INSERT INTO WITHDRAW_MEMBER_TRX (RAWID,MEMBER_RAWID,USER_TYPE_CD,WITHDRAW_DT,ACADEMY_RAWID,NAME,USER_ID,PASSWD, USER_STATUS_CD,EMAIL,TELNUM,SM_POINT," +
				"CREATE_DT,PARENTNUM,TUTOR_YN,GAME_NICKNAME,OH_CODE,GRADE_CD, TEXT_BOOK_CD,CP_APPLY_DT,CP_APPLY_YN) " +
				"(SELECT SEQ_WITHDRAW_MEMBER_TRX.NEXTVAL,UM.RAWID,'S',SYSDATE,UM.ACADEMY_RAWID,UM.NAME,UM.USER_ID,UM.PASSWD," +
				"UM.USER_STATUS_CD, UM.EMAIL,UM.TELNUM,UM.SM_POINT,UM.CREATE_DT,UM.PARENTNUM,UM.TUTOR_YN,UM.GAME_NICKNAME," +
				"UM.OH_CODE,UM.GRADE_CD,UM.TEXT_BOOK_CD,UM.CP_APPLY_DT,UM.CP_APPLY_YN " +
				" FROM USER_MST UM WHERE RAWID = ? ) ";

		dataList.add(userRawid);

		int cnt = execute(sql, dataList);

		return (cnt == 1) ? true : false;
	}

	/**
	 * 회원 탈퇴
	 * @param userRawid
	 * @return
	 * @throws Exception
	 */
	public boolean Usermemberwithdraw(String userRawid) throws Exception {
		LinkedList dataList = new LinkedList();

		// Withdrawal keeps the row and marks it: status '02', DEL_YN 'Y' and the coupon flag
		// cleared to 'N'.
		String sql = "UPDATE USER_MST SET USER_STATUS_CD = '02', DEL_YN = 'Y', CP_APPLY_YN = 'N' WHERE RAWID = ? ";

		dataList.add(userRawid);

		DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
		int iResult = das.execute(null, sql, dataList);

		return (iResult == 1) ? true : false;
	}

	public MemberMst userDeleteCheck(String userRawid) throws Exception {
		MemberMst bean = null;
		LinkedList dataList = new LinkedList();
		boolean result = false;
		// Only USER_STATUS_CD is selected, so that is the only field the returned bean gets from
		// the database.
		String sql = "SELECT USER_STATUS_CD FROM USER_MST WHERE  RAWID = ? ";

		dataList.add(userRawid);

		LinkedList rowset = select(sql, dataList);

		DASAssistant da = new DASAssistant(rowset);
		bean = da.getBean(MemberMst.class);
		return bean;
	}

	/**
	 * 쿠폰 결재대기 상태확인 처리
	 * @param userRawid
	 * @return
	 * @throws Exception
	 */
	public boolean userCpallyYnCheck(String userRawid) throws Exception {
		LinkedList dataList = new LinkedList();
		boolean result = false;
		// Matches only coupon type 'YC' rows already flagged 'Y', so any row returned carries 'Y'.
		String sql = "SELECT CP_APPLY_YN FROM USER_COUPON_MST WHERE USER_RAWID = ? AND COUPON_TYPE = 'YC' AND CP_APPLY_YN = 'Y' ";

		dataList.add(userRawid);

		LinkedList rowset = select(sql, dataList);

		// An empty rowset prints as "[]", two characters, so the length guard leaves result false.
		// Otherwise the text from index 14 up to two before the end is compared with "Y".
		String str = rowset.toString();
		int strCount = str.length();
		if(strCount>14){	// rowset 문자열에서 CP_APPLY_YN 값 부분만 잘라냄
		String strPass = str.substring(14, strCount-2);
		if(strPass.equals("Y")){
			result = true;
		}else{
			result = false;
		}
		}
		return result;
	}

	/**
	 * 쿠폰 오늘 결재처리 여부확인 처리
	 * @param userRawid
	 * @return
	 * @throws Exception
	 */
	public boolean userCpallyYnCheckVt(String userRawid) throws Exception {
		LinkedList dataList = new LinkedList();
		LinkedHashMap bean = new LinkedHashMap();
		boolean result = false;
		// True when a USER_COUPON_TRX row exists for today's date in YYYYMMDD form. The coupon
		// type comes from AppConfig.getCouponType rather than the coupon.coupontypecd property the
		// list queries use.
		String sql = "SELECT RAWID FROM USER_COUPON_TRX  WHERE USER_RAWID = ? AND COUPON_TYPE = ? AND APPLY_DAY = TO_CHAR(SYSDATE,'YYYYMMDD') ";

		dataList.add(userRawid);
		dataList.add(AppConfig.getInstance().getCouponType());

		LinkedList rowset = select(sql, dataList);
		result = !rowset.isEmpty();

		return result;
	}

	/**
	 * 이메일로 비밀번호찾기
	 * @return	MemberMst bean
	 * @throws Exception
	 */
	public MemberMst selectUserPASSWD(MemberMst bean) throws Exception {
		MemberMst be_an = new MemberMst();
		LinkedList dataList = new LinkedList();
		// All four values must match exactly, and the returned bean holds only PASSWD and EMAIL.
		String sql = "SELECT PASSWD,EMAIL FROM USER_MST WHERE USER_ID = ? AND NAME = ? AND EMAIL = ? AND SHELNUM = ? ";

		dataList.add(bean.getUserId());
		dataList.add(bean.getName());
		dataList.add(bean.getEmail());
		dataList.add(bean.getShelnum());

		LinkedList rowset = select(sql, dataList);
		DASAssistant da = new DASAssistant(rowset);
		be_an = da.getBean(MemberMst.class);
		return be_an;
	}

	/**
	 * 아이디 찾기 - 이메일이용 찾기
	 * @param bean
	 * @return
	 * @throws Exception
	 */
	public MemberMst selectUserID(MemberMst bean) throws Exception {
		MemberMst be_an = new MemberMst();
		LinkedList dataList = new LinkedList();
		// Finds a student by name, email and mobile number. ACADEMY_RAWID is selected so the
		// franchise check below has an academy to test.
		String sql = "SELECT USER_ID,EMAIL,ACADEMY_RAWID FROM USER_MST WHERE NAME = ? AND EMAIL = ? AND SHELNUM = ? ";

		dataList.add(bean.getName());
		dataList.add(bean.getEmail());
		dataList.add(bean.getShelnum());

		LinkedList rowset = select(sql, dataList);
		DASAssistant da = new DASAssistant(rowset);
		be_an = da.getBean(MemberMst.class);

		int rawid = be_an.getAcademyRawid();
		memberDAO dao = new memberDAO();
		// When memberDAO.check_franchiseCd returns false for that academy, the id and password
		// fields are blanked. The caller is left with EMAIL and ACADEMY_RAWID.
		boolean YN = dao.check_franchiseCd(rawid);
		if(!YN){
			be_an.setPasswd("");
			be_an.setUserId("");
		}


		return be_an;
	}

	public boolean updateUserMstShareYn(int userRawid) throws Exception {
		LinkedList dataList = new LinkedList();
		// Sets SHARE_YN to 'Y' whatever its current value. No method in this DAO sets it back;
		// insertUserMst starts it at 'N'.
		String sql = "UPDATE USER_MST SET SHARE_YN = 'Y' WHERE RAWID = ? ";
		dataList.add(userRawid);
		DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
		int iResult = das.execute(null, sql, dataList);
		return (iResult == 1) ? true : false;
	}

}
