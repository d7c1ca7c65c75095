/*
 * Reads and updates an academy's prepaid cash balance and its lesson records in an Oracle database
 * through DAS3, returning rows as lists of maps keyed by lowercase column name. Query methods bind
 * ? values in placeholder order, log any exception and return whatever rows they hold. Payment
 * methods key on LGD_OID: an insert method stores an unpaid row, and a process method such as
 * processCallPoint reads the newest PG status row, sets PAY_YN and PAY_DT, adjusts
 * ACADEMY_CASH_MST and appends ACADEMY_CASH_HST in one transaction, committed last and rolled back
 * on exception. The das field, replaced by each database method, is the only shared state.
 */
package com.garvetec.bizwork.json.smcall.sql;

import GarveTec.Base.Apps.util.UltraUtil;

import com.garvetec.bizwork.coupon.model.AcademyCouponTrx;
import com.garvetec.bizwork.coupon.service.CouponService;
import com.garvetec.bizwork.paygate.PayGate;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import kr.co.garvetec.das.sql.DAS3;
import kr.co.garvetec.das.sql.Function;

import org.apache.log4j.Logger;

public class SQLSMCallPoint {

	/**
	 * Each method that touches the database assigns a new DAS3, opened on AppConfig's database
	 * name, to this field at the start of its try block, and its catch block rolls back through
	 * the same field.
	 */
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());

	/**
	 * 수강신청기록 페이지 정보
	 * 
	 * @param academy_rawid
	 * @param business_type
	 * @param scall_pay_trx_rawid
	 * @return LinkedList<Object>
	 */
	public LinkedList<Object> getApplicationHistory(String academy_rawid,
			String business_type, String scall_pay_trx_rawid) {

		// Starts as an empty list so that an exception before the select, logged in the catch,
		// still returns an empty result rather than null; an empty list therefore means either no
		// history or a failure.
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		String sql = "";

		try {

			das = new DAS3(AppConfig.getInstance().getDBName());

			// The innermost query joins one payment's history rows to the payment, its product,
			// its optional time slots and tutors, and each enrolled user with an optional class;
			// LISTAGG gathers tutor names per user, with a placeholder label for slots without a
			// tutor. The middle DISTINCT removes join duplicates and the outer level numbers rows
			// as two-digit text. Both window counts count the distinct rows of each RAWID:
			// CLASS_NAME is NVL-defaulted and USER_INFO is a concatenation, so neither is null,
			// and three enrolled users give 3 for both.
			sql = " SELECT RAWID, CALL_PERIOD, CALL_TUTOR_NAME,"
					+ " CLASS_NAME, USER_INFO, USE_CASH, APP_CLASS_COUNT, UPDATE_DT, "
					+ " APP_USER_COUNT, PAY_DT, CALL_TIME, TO_CHAR(ROW_NUMBER() OVER (PARTITION BY '' ORDER BY RAWID, CLASS_NAME, USER_INFO), '00') RN \n"
					+ " FROM (\n"
					+ "SELECT DISTINCT RAWID, CALL_PERIOD, CALL_TUTOR_NAME, CLASS_NAME, USER_INFO, USE_CASH, \n"
					+ "COUNT(CLASS_NAME) OVER (PARTITION BY RAWID) APP_CLASS_COUNT, UPDATE_DT, \n"
					+ "COUNT(USER_INFO) OVER (PARTITION BY RAWID) APP_USER_COUNT, PAY_DT, CALL_TIME \n"
					+ "FROM ( \n"
					+ "    SELECT SPT.RAWID, TO_CHAR(SPT.START_DT, 'YYYY-MM-DD') || '~<br />' || \n"
					+ "    TO_CHAR(SPT.END_DT, 'YYYY-MM-DD') CALL_PERIOD, \n"
					+ "	 TO_CHAR(SPT.PAY_DT, 'YYYY-MM-DD HH24:MI:SS') PAY_DT, \n"
					+ "	 TO_CHAR(SPT.UPDATE_DT, 'YYYY-MM-DD HH24:MI:SS') UPDATE_DT, \n"
					+ "    LISTAGG(NVL(ST.NAME, '미배정'),',') WITHIN GROUP (ORDER BY ROWNUM) OVER (PARTITION BY UM.USER_ID ) CALL_TUTOR_NAME, NVL(CM.CLASS_NAME, '학급삭제') CLASS_NAME \n"
					+ "    , UM.NAME || '(' || UM.USER_ID || ')' USER_INFO, SPH.USE_CASH, \n"
					+ "	 DECODE(PM.CALL_TYPE_CD, 'P', '전화', 'V', '화상')||'<br />('||PM.CALL_TIME||'분)' CALL_TIME \n"
					+ "    FROM ACADEMY_CASH_HST SPH \n"
					+ "    INNER JOIN SCALL_PAY_TRX SPT ON SPT.RAWID = SPH.SCALL_PAY_TRX_RAWID \n"
					+ "	 INNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = SPT.SCALL_PRODUCT_RAWID \n"
					+ "    LEFT JOIN SCALL_TIME_TRX STT ON STT.SCALL_PAY_TRX_RAWID = SPT.RAWID \n"
					+ "    LEFT JOIN SCALL_TUTOR_MST ST ON ST.RAWID = STT.SCALL_TUTOR_RAWID \n"
					+ "    INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SPT.RAWID \n"
					+ "    LEFT JOIN CLASS_MST CM ON CM.RAWID = SU.CLASS_RAWID \n"
					+ "    INNER JOIN USER_MST UM ON UM.RAWID = SU.USER_RAWID \n"
					+ "    WHERE SPH.ACADEMY_RAWID = ? AND SPH.BUSINESS_TYPE = ? \n"
					+ "    AND SPH.SCALL_PAY_TRX_RAWID = ? \n"
					+ "    GROUP BY SPT.RAWID, SPT.START_DT, SPT.END_DT, SPT.PAY_DT, ST.NAME, CM.CLASS_NAME, UM.NAME \n"
					+ "    , UM.USER_ID, SPH.USE_CASH, PM.CALL_TYPE_CD, PM.CALL_TIME, SPT.UPDATE_DT \n"
					+ "    ORDER BY SPT.RAWID, CM.CLASS_NAME, UM.NAME \n"
					+ ") \n" + ") \n";

			// Binds fill the three placeholders in order: academy, business type, then the payment
			// rawid matched against SPH.SCALL_PAY_TRX_RAWID.
			dataList.add(academy_rawid);
			dataList.add(business_type);
			dataList.add(scall_pay_trx_rawid);

			// A null connection runs the read outside any transaction; the returned rows are maps
			// whose keys every method in this class reads in lowercase.
			rowset = das.select(null, sql, dataList);

		} catch (Exception e) {
			logger.error(e);
		}

		return rowset;
	}

	/**
	 * 사용내역 조회.
	 * 
	 * @param academy_rawid
	 * @param business_type
	 * @param from_dt
	 * @param to_dt
	 * @param view_option
	 * @return
	 */
	public LinkedList<Object> getUseHistory(String academy_rawid,
			String business_type, String from_dt, String to_dt,
			String view_option, String how, String range) {

		// view_option picks one of four statements (all, saved, used, buy); any other value leaves
		// sql empty. A null view_option or range throws inside the try, is logged, and the empty
		// list is returned.
		LinkedList<Object> rowset = new LinkedList<Object>();
		String sql = "";
		LinkedList<String> dataList = new LinkedList<String>();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			if (view_option.equals("all")) { // 전체적립&사용 내역
				// Purchases are matched to history by PAY_DT = CREATE_DT, the equality that
				// processCallPoint and processCash create by writing both columns from one PG pay
				// date; PAY_TYPE shows a single virtual-account label for SC0040 and SC0041. The
				// final inner join to CODE_MST drops history rows whose CASH_USE_TYPE_CD has no
				// entry in that category.
				sql = "/* call point 사용내역 전체 조회 | "
						+ this.getClass().getName()
						+ " */ \n"
						+ "SELECT * FROM ( \n"
						+ "	 SELECT A.CREATE_DT, USE_CASH, SAVED_POINT, REMAIN_CASH, PAY_TYPE, A.CASH_USE_TYPE_CD, \n"
						+ "	 CASE \n"
						+ "	     WHEN A.CASH_USE_TYPE_CD = 'U' THEN CALL_TYPE || ' ' || APP_COUNT || '건 신청' \n"
						+ "	     WHEN A.CASH_USE_TYPE_CD = 'CR' THEN CALL_TYPE || ' ' || APP_COUNT || '건 취소' \n"
						+ "	     WHEN SAMPLE_YN = 'Y' AND A.CASH_USE_TYPE_CD = 'SU' THEN CALL_TYPE || ' ' || APP_COUNT || '건 샘플 신청' \n"
						+ "	     WHEN SAMPLE_YN = 'Y' AND A.CASH_USE_TYPE_CD = 'SC' THEN CALL_TYPE || ' ' || APP_COUNT || '건 샘플 취소' \n"
						+ "	     ELSE CM.NAME \n"
						+ "	 END USE_TYPE, SCALL_PAY_TRX_RAWID, \n"
						+ "	 TO_CHAR(ROW_NUMBER() OVER (PARTITION BY '' ORDER BY A.CREATE_DT DESC), '000') RN \n"
						+ "	 FROM ( \n"
						+ "	     SELECT TO_CHAR(SPH.CREATE_DT, 'YYYY-MM-DD HH24:MI:SS') CREATE_DT, \n"
						+ "	     CASE WHEN SPH.CASH_USE_TYPE_CD IN ('U','CC') THEN TO_CHAR(SPH.USE_CASH) ELSE '-' END USE_CASH, \n"
						+ "	     CASE WHEN SPH.CASH_USE_TYPE_CD NOT IN ('U','CC') THEN TO_CHAR(SPH.USE_CASH) ELSE '-' END SAVED_POINT,  \n"
						+ "	     SPH.CASH_USE_TYPE_CD, SPH.REMAIN_CASH, \n"
						+ "	     DECODE(SPT.CALL_TYPE_CD, 'V', '화상영어', 'P', '전화영어', '-') CALL_TYPE, \n"
						+ "		 CASE \n"
						+ "		 	 WHEN CM2.NAME IS NULL THEN '-' \n"
						+ "			 WHEN CM2.CODE = 'SC0040' OR CM2.CODE = 'SC0041' THEN '가상계좌<BR />(무통장)' \n"
						+ "			 ELSE CM2.NAME \n"
						+ "		 END PAY_TYPE, \n"
						+ "	     COUNT(SPH.CREATE_DT) APP_COUNT, SPT.SAMPLE_YN, SPH.SCALL_PAY_TRX_RAWID \n"
						+ "	     FROM ACADEMY_CASH_HST SPH \n"
						+ "	     LEFT JOIN SCALL_PAY_TRX SPT ON SPT.ACADEMY_RAWID = SPH.ACADEMY_RAWID \n"
						+ "	         AND SPT.CALL_CLASS_CD = SPH.BUSINESS_TYPE AND SPT.RAWID = SPH.SCALL_PAY_TRX_RAWID \n"
						+ "	     LEFT JOIN ACADEMY_CASH_TRX SPT2 ON SPT2.ACADEMY_RAWID = SPH.ACADEMY_RAWID \n"
						+ "	         AND SPT2.BUSINESS_TYPE = SPH.BUSINESS_TYPE AND SPT2.PAY_DT = SPH.CREATE_DT AND SPT2.DEL_YN = ? \n"
						+ "        LEFT JOIN common_pg_status_trx CPST ON CPST.LGD_OID = SPT2.LGD_OID "
						+ "	     LEFT JOIN CODE_MST CM2 ON CM2.CATEGORY = ? \n"
						+ "	         AND CM2.CODE = CPST.LGD_PAYTYPE  \n"
						+ "	     WHERE SPH.ACADEMY_RAWID = ? AND SPH.BUSINESS_TYPE = ? \n"
						+ "	         AND SPH.CREATE_DT BETWEEN ? AND TO_DATE(?) + 1 \n"
						+ "	     GROUP BY SPH.CREATE_DT, SPH.CASH_USE_TYPE_CD, SPH.USE_CASH, \n"
						+ "	     SPH.CASH_USE_TYPE_CD, SPT.CALL_TYPE_CD, CM2.CODE, CM2.NAME, SPH.REMAIN_CASH, SPT.SAMPLE_YN, SPH.SCALL_PAY_TRX_RAWID \n"
						+ "	 ) A \n"
						+ "	 INNER JOIN CODE_MST CM ON CM.CATEGORY = 'CASH_USE_TYPE_CD' AND CM.CODE = A.CASH_USE_TYPE_CD \n"
						+ ") \n";

				// range caps the row count through RN, the zero-padded row number in newest-first
				// order: 0 or empty keeps every row (RN > 0), while 10 appends WHERE RN <= 10 so
				// the ten newest rows remain. The value is parsed to an int before it is written
				// into the text; a non-numeric range throws, is logged, and an empty list is
				// returned.
				if (range.equals("0") || range.equals(""))
					sql = sql.concat("WHERE RN > 0 \n");
				else
					sql = sql.concat("WHERE RN <= " + Integer.parseInt(range) + " \n");

				// Bind order follows the placeholders: DEL_YN 'N', the CODE_MST category for PG
				// pay types, academy, business type, then to_dt for the BETWEEN lower bound and
				// from_dt for the upper bound. TO_DATE(?) + 1 moves the upper bound to the
				// midnight ending the from_dt day, so to_dt must be the earlier date and that
				// whole last day is included.
				dataList.add("N");
				dataList.add("APPROVAL_TYPE_CD");
				dataList.add(academy_rawid);
				dataList.add(business_type);
				dataList.add(to_dt);
				dataList.add(from_dt);
			}

			else if (view_option.equals("saved")) { // 적립내역만 조회
				sql = "/* 적립내역 조회 "
						+ this.getClass().getName()
						+ " */ \n"
						+ "SELECT * FROM ( \n"
						+ "	 SELECT TO_CHAR(SPH.CREATE_DT, 'YYYY-MM-DD HH24:MI:SS') CREATE_DT, \n"
						+ "	 SPH.USE_CASH, \n"
						+ "	 CASE \n"
						+ "		 WHEN CM.CODE = 'SC0040' OR CM.CODE = 'SC0041' THEN '가상계좌<br />(무통장)' \n"
						+ "		 WHEN CM.CODE IS NULL THEN '-' \n"
						+ "		 ELSE CM.NAME \n"
						+ "	 END PAY_TYPE, \n"
						+ "	 CASE \n"
						+ "	     WHEN CP.LGD_PAYTYPE = 'SC0010' THEN CP.LGD_FINANCENAME || ', ' || CP.LGD_CARDNUM \n"
						+ "	     WHEN CP.LGD_PAYTYPE = 'SC0040' THEN CP.LGD_FINANCENAME || ', ' || CP.LGD_ACCOUNTNUM \n"
						+ "		 ELSE '-' \n"
						+ "	 END PAY_INFO, \n"
						+ "	 TO_CHAR(ROW_NUMBER() OVER (PARTITION BY '' ORDER BY SPH.CREATE_DT DESC), '000') RN \n"
						+ " 	 FROM ACADEMY_CASH_HST SPH \n"
						+ "	 INNER JOIN ACADEMY_CASH_TRX SPT ON SPT.ACADEMY_RAWID = SPH.ACADEMY_RAWID \n"
						+ "	     AND SPT.BUSINESS_TYPE = SPH.BUSINESS_TYPE AND SPT.PAY_DT = SPH.CREATE_DT AND SPT.DEL_YN = ? \n"
						+ "	 INNER JOIN CODE_MST CM ON CM.CATEGORY = ? \n"
						+ "	     AND CM.CODE = SPT.PAY_TYPE \n"
						+ "	 LEFT JOIN COMMON_PG_STATUS_TRX CP ON CP.LGD_OID = SPT.LGD_OID \n"
						+ "	 WHERE SPH.ACADEMY_RAWID = ? AND SPH.BUSINESS_TYPE = ? \n"
						+ "	 AND SPH.CREATE_DT BETWEEN ? AND TO_DATE(?) + 1 \n"
						+ "	 AND SPH.CASH_USE_TYPE_CD IN (?, ?) \n"
						+ "	 GROUP BY SPH.CREATE_DT, SPH.USE_CASH, CM.NAME, CP.LGD_PAYTYPE, CP.LGD_FINANCENAME, CP.LGD_CARDNUM, \n"
						+ "	 CP.LGD_ACCOUNTNUM, CM.CODE \n"
						+ "	 ORDER BY SPH.CREATE_DT DESC \n"
						+ ") \n";

				if (range.equals("0") || range.equals(""))
					sql = sql.concat("WHERE RN > 0 \n");
				else
					sql = sql.concat("WHERE RN <= " + Integer.parseInt(range) + " \n");

				dataList.add("N");
				dataList.add("APPROVAL_TYPE_CD");
				dataList.add(academy_rawid);
				dataList.add(business_type);
				dataList.add(to_dt);
				dataList.add(from_dt);
				dataList.add("I");
				dataList.add("CR");
			}

			else if (view_option.equals("used")) { // 사용내역만 조회
				// Spending and cancellations only: the IN list is bound to U, CR, SU, SC and CC,
				// each of which has its own WHEN, so every row gets a USE_TYPE. APP_COUNT counts
				// history rows sharing one timestamp, amount, call type, code and payment; two
				// same-second U rows for a phone payment read '전화영어 2건 신청'. CALL_TYPE is null when
				// the LEFT JOIN finds no payment, and Oracle concatenation then treats it as
				// empty.
				sql = "/* 사용내역 조회 "
						+ this.getClass().getName()
						+ " */ \n"
						+ "SELECT * FROM ( \n"
						+ "SELECT CREATE_DT, USE_CASH, UPDATE_DT, \n"
						+ "CASE	WHEN CASH_USE_TYPE_CD = 'U' THEN CALL_TYPE || ' ' || APP_COUNT || '건 신청' \n"
						+ "	WHEN CASH_USE_TYPE_CD = 'CR' THEN CALL_TYPE || ' ' || APP_COUNT || '건 취소' \n"
						+ "	WHEN CASH_USE_TYPE_CD = 'SU' THEN CALL_TYPE || ' ' || APP_COUNT || '건 샘플 신청' \n"
						+ "	WHEN CASH_USE_TYPE_CD = 'SC' THEN CALL_TYPE || ' ' || APP_COUNT || '건 샘플 취소' \n"
						+ "   WHEN CASH_USE_TYPE_CD = 'CC' THEN '충전취소' \n"
						+ "END USE_TYPE, SCALL_PAY_TRX_RAWID, CASH_USE_TYPE_CD,\n"
						+ "TO_CHAR(ROW_NUMBER() OVER (PARTITION BY '' ORDER BY CREATE_DT DESC), '000') RN \n"
						+ "FROM ( \n"
						+ "    SELECT TO_CHAR(SPH.CREATE_DT, 'YYYY-MM-DD HH24:MI:SS') CREATE_DT, \n"
						+ "	 TO_CHAR(SPT.UPDATE_DT, 'YYYY-MM-DD HH24:MI:SS') UPDATE_DT, \n"
						+ "    SPH.USE_CASH, COUNT(SPH.CREATE_DT) APP_COUNT, SPH.CASH_USE_TYPE_CD, SPH.SCALL_PAY_TRX_RAWID, \n"
						+ "    DECODE(SPT.CALL_TYPE_CD, 'V', '화상영어', 'P', '전화영어') CALL_TYPE \n"
						+ "    FROM ACADEMY_CASH_HST SPH \n"
						+ "    LEFT JOIN SCALL_PAY_TRX SPT ON SPT.ACADEMY_RAWID = SPH.ACADEMY_RAWID \n"
						+ "        AND SPT.CALL_CLASS_CD = SPH.BUSINESS_TYPE AND SPT.RAWID = SPH.SCALL_PAY_TRX_RAWID \n"
						+ "    WHERE SPH.ACADEMY_RAWID = ? AND SPH.BUSINESS_TYPE = ? \n"
						+ "    AND SPH.CREATE_DT BETWEEN ? AND TO_DATE(?) + 1 \n"
						+ "    AND SPH.CASH_USE_TYPE_CD IN (?, ?, ?, ?, ?) \n"
						+ "    GROUP BY SPH.CREATE_DT, SPH.USE_CASH, SPT.CALL_TYPE_CD, SPH.CASH_USE_TYPE_CD, SPT.UPDATE_DT, SPH.SCALL_PAY_TRX_RAWID \n"
						+ ") \n" // end subquery
						+ "ORDER BY CREATE_DT DESC \n" + ") \n";

				if (range.equals("0") || range.equals(""))
					sql = sql.concat("WHERE RN > 0 \n");
				else
					sql = sql.concat("WHERE RN <= " + Integer.parseInt(range) + " \n");

				// This view has no DEL_YN or category placeholders, so binds start with academy;
				// to_dt and from_dt keep the lower-then-upper order, followed by the five codes.
				dataList.add(academy_rawid);
				dataList.add(business_type);
				dataList.add(to_dt);
				dataList.add(from_dt);
				dataList.add("U");
				dataList.add("CR");
				dataList.add("SU");
				dataList.add("SC");
				dataList.add("CC");
			} else if (view_option.equals("buy")) {

				// Purchase view: reads ACADEMY_CASH_TRX rows with their PG status by LGD_OID and
				// filters on the purchase CREATE_DT. PAY_DATE is the latest LGD_PAYDATE text
				// converted to a date; PAY_STATUS is a completed label when PAY_YN is Y, an
				// account-opened label for unpaid SC0040, and null otherwise. BUYER shows one
				// label for CREATE_BY 'A' and another for every other creator. The LGD_MID,
				// LGD_TID, LGD_OID and LGD_PAYTYPE columns feed the receipt links built after the
				// select.
				sql = "/* 결제내역 조회 "
						+ this.getClass().getName()
						+ " */ \n"
						+ "SELECT * FROM ( \n"
						+ "	 SELECT TO_CHAR(PAY_DATE, 'YYYY-MM-DD HH24:MI:SS') PAY_DATE,  \n"
						+ "	 BUYER, PAY, PAY_TYPE, PAY_STATUS, PAY_INFO, \n"
						+ "	 LGD_MID, LGD_TID, LGD_OID, LGD_PAYTYPE, \n"
						+ "	 TO_CHAR(ROW_NUMBER() OVER (PARTITION BY '' ORDER BY PAY_DATE DESC), '000') RN  \n"
						+ "	 FROM ( \n"
						+ "	     SELECT  \n"
						+ "	     TO_DATE(MAX(NVL(SPH.LGD_PAYDATE, '')), 'YYYY-MM-DD HH24:MI:SS') PAY_DATE, \n"
						+ "	     DECODE(SPT.CREATE_BY, 'A', '원장님', '관리자') BUYER, \n"
						+ "	     SPT.PAY, CM.NAME PAY_TYPE, \n"
						+ "	     CASE \n"
						+ "	         WHEN SPT.PAY_YN = 'Y' THEN '결제완료' \n"
						+ "	         WHEN SPT.PAY_YN = 'N' AND SPT.PAY_TYPE = 'SC0040' THEN '통장개설' \n"
						+ "	     END PAY_STATUS, \n"
						+ "	     CASE \n"
						+ "	         WHEN SPT.PAY_TYPE = 'SC0010' THEN SPH.LGD_FINANCENAME || ',' || SPH.LGD_CARDNUM \n"
						+ "	         WHEN SPT.PAY_TYPE = 'SC0040' THEN SPH.LGD_FINANCENAME || ',' || SPH.LGD_ACCOUNTNUM \n"
						+ "	     END PAY_INFO, SPH.LGD_MID, SPH.LGD_TID, SPH.LGD_OID, SPH.LGD_PAYTYPE \n"
						+ "	     FROM ACADEMY_CASH_TRX SPT \n"
						+ "	     INNER JOIN COMMON_PG_STATUS_TRX SPH ON SPH.LGD_OID = SPT.LGD_OID \n"
						+ "	     LEFT JOIN CODE_MST CM ON CM.CATEGORY = ? AND CM.CODE = SPT.PAY_TYPE \n"
						+ "	     LEFT JOIN TUTOR_MST TM ON TM.RAWID = SPT.USER_RAWID \n"
						+ "	     WHERE SPT.ACADEMY_RAWID = ? AND SPT.BUSINESS_TYPE = ? AND SPT.DEL_YN = ? \n"
						+ "	     AND SPT.CREATE_DT BETWEEN ? AND TO_DATE(?) + 1 \n"
						+ "	     GROUP BY SPT.CREATE_BY, SPT.PAY, CM.NAME, SPT.LGD_OID, SPT.PAY_YN, SPT.PAY_TYPE, \n"
						+ "	     SPH.LGD_FINANCENAME, SPH.LGD_CARDNUM, SPH.LGD_ACCOUNTNUM, SPH.LGD_MID, SPH.LGD_TID, SPH.LGD_OID, \n"
						+ "		 SPH.LGD_PAYTYPE \n"
						+ "	     ORDER BY PAY_DATE DESC \n"
						+ "	 ) \n" + ") \n";

				// Placeholders here start with the category inside the LEFT JOIN, so the order is
				// category, academy, business type, DEL_YN 'N', to_dt, from_dt. The range clause
				// can be appended after the binds because its value is written into the text, not
				// bound.
				dataList.add("APPROVAL_TYPE_CD");
				dataList.add(academy_rawid);
				dataList.add(business_type);
				dataList.add("N");
				dataList.add(to_dt);
				dataList.add(from_dt);

				if (range.equals("0") || range.equals(""))
					sql = sql.concat("WHERE RN > 0 \n");
				else
					sql = sql.concat("WHERE RN <= " + Integer.parseInt(range) + " \n");
			}

			// The debug log receives CommonUtil.mappingKey's rendering of the statement and its
			// bind list, after the select has already run.
			rowset = das.select(null, sql, dataList);
			logger.debug(CommonUtil.mappingKey(sql, dataList));

			// Only purchase rows are post-processed, each getting a receipt link appended to
			// pay_info according to its PG pay type. The maps are changed in place, so an
			// exception midway leaves the earlier rows already changed in the returned list.
			if (view_option.equals("buy")) {
				// 무통장 처리시 추가 필요한 데이터.
				PayGate pg = new PayGate("smcall");
				// One PayGate for the smcall configuration serves every row, supplying the
				// merchant key hashed below and the platform value passed to the cash-receipt
				// link.
				LinkedHashMap<Object, Object> temp;

				for (int i = 0; i < rowset.size(); i++) {
					temp = (LinkedHashMap<Object, Object>) rowset.get(i);

					// Hash input is mid, then tid, then merchant key, concatenated; a missing mid
					// or tid is appended by StringBuffer as the text null rather than failing.
					StringBuffer sb = new StringBuffer();
					sb.append(temp.get("lgd_mid"));
					sb.append(temp.get("lgd_tid"));
					sb.append(pg.getLGD_MERTKEY());

					// getBytes uses the JVM's default charset to turn the concatenated text into
					// the digest input.
					byte[] bNoti = sb.toString().getBytes();
					MessageDigest md = MessageDigest.getInstance("MD5");
					byte[] digest = md.digest(bNoti);
					StringBuffer strBuf = new StringBuffer();
					// Each digest byte becomes two lowercase hex digits: & 0xff turns byte -1 into
					// 255 ('ff'), and a value of 15 or less gets a leading zero, so 10 becomes
					// '0a'. MD5's 16 bytes therefore yield 32 characters.
					for (int j = 0; j < digest.length; j++) {
						int c = digest[j] & 0xff;
						if (c <= 15) {
							strBuf.append("0");
						}
						strBuf.append(Integer.toHexString(c));
					}

					// 가상계좌, 현금영수증
					if (temp.get("lgd_paytype").equals("SC0040")) {
						// Virtual-account rows (SC0040) get a cash-receipt link built from mid,
						// oid and the platform; card rows (SC0010) get a receipt link from mid,
						// tid and the hex digest; rows of any other type keep pay_info unchanged.
						// A null lgd_paytype or pay_info throws and ends the loop through the
						// catch.
						temp.put(
								"pay_info",
								temp.get("pay_info").toString()
										+ "<br /><a href=\"javascript:showCashReceipts('"
										+ temp.get("lgd_mid") + "', '"
										+ temp.get("lgd_oid") + "', '', 'CAS', '"
										+ pg.getPlatform() + "')\">현금영수증보기</a>");

						rowset.set(i, temp);
					} else if (temp.get("lgd_paytype").equals("SC0010")) {
						// 카드, 영수증
						temp.put("pay_info", temp.get("pay_info").toString()
										+ "<br /><a href=\"javascript:showReceiptByTID('"
										+ temp.get("lgd_mid") + "', '"
										+ temp.get("lgd_tid") + "', '"
										+ strBuf.toString() + "')\">영수증보기</a>");

						rowset.set(i, temp);
					}
				}
			}

		} catch (Exception e) {
			logger.error(e);
		}

		return rowset;
	}

	/**
	 * 사용내역 조회.
	 * 
	 * @param academy_rawid
	 * @param business_type
	 * @param from_dt
	 * @param to_dt
	 * @param view_option
	 * @return
	 */
	public LinkedList<Object> getUseHistory2013(String academy_rawid,
			String business_type, String year, String month, String period,
			String view_option, String to_dt, String from_dt,
			String callpoint_use_type_cd) {

		// Same pattern as getUseHistory, but only the all and buy views exist here, there is no
		// range limit, and the all view can be narrowed to one cash-use code; any other
		// view_option leaves sql empty.
		LinkedList<Object> rowset = new LinkedList<Object>();
		String sql = "";
		LinkedList<String> dataList = new LinkedList<String>();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			// This combined view also returns the history RAWID as SPH_RAWID, the value
			// getApplicationHistory2013 matches against SPH.RAWID in its P2C branch, plus BUYER.
			// Codes U, UU, P2C and CC count as spending and I, CR and UR as saving; any other
			// code, MCI for instance, shows a dash in both columns. PAY_TYPE comes from the
			// purchase row's PAY_TYPE rather than from PG status.
			if (view_option.equals("all")) { // 전체적립&사용 내역
				sql = "/* call point 사용내역 전체 조회 | "
						+ this.getClass().getName()
						+ " */ \n"
						+ "SELECT * FROM ( \n"
						+ "	 SELECT SPH_RAWID,A.CREATE_DT, USE_CASH, SAVED_POINT, REMAIN_CASH, PAY_TYPE, A.CASH_USE_TYPE_CD, \n"
						+ "	 CASE \n"
						+ "	     WHEN A.CASH_USE_TYPE_CD = 'U' THEN CALL_TYPE || ' ' || APP_COUNT || '건 신청' \n"
						+ "	     WHEN A.CASH_USE_TYPE_CD = 'CR' THEN CALL_TYPE || ' ' || APP_COUNT || '건 취소' \n"
						+ "	     WHEN SAMPLE_YN = 'Y' AND A.CASH_USE_TYPE_CD = 'SU' THEN CALL_TYPE || ' ' || APP_COUNT || '건 샘플 신청' \n"
						+ "	     WHEN SAMPLE_YN = 'Y' AND A.CASH_USE_TYPE_CD = 'SC' THEN CALL_TYPE || ' ' || APP_COUNT || '건 샘플 취소' \n"
						+ "	     ELSE CM.NAME \n"
						+ "	 END USE_TYPE, SCALL_PAY_TRX_RAWID,BUYER, \n"
						+ "	 TO_CHAR(ROW_NUMBER() OVER (PARTITION BY '' ORDER BY A.CREATE_DT DESC), '000') RN \n"
						+ "	 FROM ( \n"
						+ "	     SELECT SPH.RAWID SPH_RAWID, TO_CHAR(SPH.CREATE_DT, 'YYYY-MM-DD HH24:MI:SS') CREATE_DT, \n"
						+ "	     CASE WHEN SPH.CASH_USE_TYPE_CD IN ('U','UU','P2C','CC') THEN TO_CHAR(SPH.USE_CASH) ELSE '-' END USE_CASH,  \n"
						+ "	     CASE WHEN SPH.CASH_USE_TYPE_CD IN ('I','CR','UR') THEN TO_CHAR(SPH.USE_CASH) ELSE '-' END SAVED_POINT,  \n"
						+ "	     SPH.CASH_USE_TYPE_CD, SPH.REMAIN_CASH, \n"
						+ "	     DECODE(SPT.CALL_TYPE_CD, 'V', '화상영어', 'P', '전화영어', '-') CALL_TYPE, \n"
						+ "		 CASE \n"
						+ "		 	 WHEN CM2.NAME IS NULL THEN '-' \n"
						+ "			 WHEN CM2.CODE = 'SC0040' OR CM2.CODE = 'SC0041' THEN '가상계좌<BR />(무통장)' \n"
						+ "			 ELSE CM2.NAME \n"
						+ "		 END PAY_TYPE, \n"
						+ "	     COUNT(SPH.CREATE_DT) APP_COUNT, SPT.SAMPLE_YN, SPH.SCALL_PAY_TRX_RAWID, DECODE(SPH.CREATE_BY, 'A', '원장님', '관리자') BUYER \n"
						+ "	     FROM ACADEMY_CASH_HST SPH \n"
						+ "	     LEFT JOIN SCALL_PAY_TRX SPT ON SPT.ACADEMY_RAWID = SPH.ACADEMY_RAWID \n"
						+ "	         AND SPT.CALL_CLASS_CD = SPH.BUSINESS_TYPE AND SPT.RAWID = SPH.SCALL_PAY_TRX_RAWID \n"
						+ "	     LEFT JOIN ACADEMY_CASH_TRX SPT2 ON SPT2.ACADEMY_RAWID = SPH.ACADEMY_RAWID \n"
						+ "	         AND SPT2.BUSINESS_TYPE = SPH.BUSINESS_TYPE AND SPT2.PAY_DT = SPH.CREATE_DT AND SPT2.DEL_YN = ? \n"
						+ "	     LEFT JOIN CODE_MST CM2 ON CM2.CATEGORY = ? \n"
						+ "	         AND CM2.CODE = SPT2.PAY_TYPE \n"
						+ "	     WHERE SPH.ACADEMY_RAWID = ? AND SPH.BUSINESS_TYPE = ? \n"
						+ "	         AND SPH.CREATE_DT BETWEEN ? AND TO_DATE(?) + 1 \n"
						+ "	     GROUP BY SPH.RAWID,SPH.CREATE_DT, SPH.CASH_USE_TYPE_CD, SPH.USE_CASH, \n"
						+ "	     SPH.CASH_USE_TYPE_CD, SPT.CALL_TYPE_CD, CM2.CODE, CM2.NAME, SPH.REMAIN_CASH, SPT.SAMPLE_YN, SPH.SCALL_PAY_TRX_RAWID,SPH.CREATE_BY \n"
						+ "	 ) A \n"
						+ "	 INNER JOIN CODE_MST CM ON CM.CATEGORY = 'CASH_USE_TYPE_CD' AND CM.CODE = A.CASH_USE_TYPE_CD \n"
						+ ") \n";

				dataList.add("N");// 취소건 구분자
				dataList.add("APPROVAL_TYPE_CD");// PG결제구분에 방법을 알기 위한
													// 구분자
				dataList.add(academy_rawid);
				dataList.add(business_type);
				// to_dt binds the lower BETWEEN bound and from_dt the upper one, which TO_DATE(?)
				// + 1 extends to the end of that day.
				dataList.add(to_dt);
				dataList.add(from_dt);

				// The filter is appended after the wrapping subquery closes, so it tests the
				// CASH_USE_TYPE_CD column of the combined result; its bind is added last because
				// its placeholder is last in the text. An empty code returns every type, and a
				// null one throws and yields an empty list.
				if (!callpoint_use_type_cd.equals("")) {
					sql = sql + " WHERE CASH_USE_TYPE_CD = ? ";

					dataList.add(callpoint_use_type_cd);

				}

			} else if (view_option.equals("buy")) {
				// Purchase view without any date filter. PAY_STATUS is tested in order: paid and
				// deleted, paid, unpaid virtual account whose pay date plus 7 days is at or before
				// now, then unpaid virtual account; an unpaid virtual account whose PG pay date is
				// 8 days old shows the expiry label, one 3 days old the waiting label. PAY_YN is
				// returned as its own column.
				sql = "/* 결제내역 조회 "
						+ this.getClass().getName()
						+ " */ \n"
						+ "SELECT * FROM ( \n"
						+ "	 SELECT TO_CHAR(PAY_DATE, 'YYYY-MM-DD HH24:MI:SS') PAY_DATE,  \n"
						+ "	 BUYER, PAY, PAY_TYPE, PAY_STATUS, PAY_INFO, \n"
						+ "	 LGD_MID, LGD_TID, LGD_OID, LGD_PAYTYPE, PAY_YN, \n"
						+ "	 TO_CHAR(ROW_NUMBER() OVER (PARTITION BY '' ORDER BY PAY_DATE DESC), '000') RN  \n"
						+ "	 FROM ( \n"
						+ "	     SELECT  \n"
						+ "	     TO_DATE(MAX(NVL(SPH.LGD_PAYDATE, '')), 'YYYY-MM-DD HH24:MI:SS') PAY_DATE, \n"
						+ "	     DECODE(SPT.CREATE_BY, 'A', '원장님', '관리자') BUYER, \n"
						+ "	     SPT.PAY, CM.NAME PAY_TYPE, \n"
						+ "	     CASE \n"
						+ "			 WHEN SPT.PAY_YN = 'Y' AND SPT.DEL_YN = 'Y' THEN '취소(결제취소)' \n"
						+ "	         WHEN SPT.PAY_YN = 'Y' THEN '결제완료' \n"
						+ "			 WHEN SPT.PAY_YN = 'N' AND SPT.PAY_TYPE = 'SC0040' AND TO_DATE(MAX(NVL(SPH.LGD_PAYDATE, '')), 'YYYY-MM-DD HH24:MI:SS')+7 <= SYSDATE THEN '취소(기한만료)' \n"
						+ "	         WHEN SPT.PAY_YN = 'N' AND SPT.PAY_TYPE = 'SC0040' THEN '입금대기' \n"
						+ "	     END PAY_STATUS, PAY_YN, \n"
						+ "	     CASE \n"
						+ "	         WHEN SPT.PAY_TYPE = 'SC0010' THEN SPH.LGD_FINANCENAME || ',' || SPH.LGD_CARDNUM \n"
						+ "	         WHEN SPT.PAY_TYPE = 'SC0040' THEN SPH.LGD_FINANCENAME || ',' || SPH.LGD_ACCOUNTNUM \n"
						+ "	     END PAY_INFO, SPH.LGD_MID, SPH.LGD_TID, SPH.LGD_OID, SPH.LGD_PAYTYPE \n"
						+ "	     FROM ACADEMY_CASH_TRX SPT \n"
						+ "	     INNER JOIN COMMON_PG_STATUS_TRX SPH ON SPH.LGD_OID = SPT.LGD_OID \n"
						+ "	     LEFT JOIN CODE_MST CM ON CM.CATEGORY = ? AND CM.CODE = SPT.PAY_TYPE \n"
						+ "	     LEFT JOIN TUTOR_MST TM ON TM.RAWID = SPT.USER_RAWID \n"
						+ "	     WHERE SPT.ACADEMY_RAWID = ? AND SPT.BUSINESS_TYPE = ? AND SPT.DEL_YN = ? \n"
						+ "	     GROUP BY SPT.CREATE_BY, SPT.PAY, CM.NAME, SPT.LGD_OID, SPT.PAY_YN, SPT.PAY_TYPE, \n"
						+ "	     SPH.LGD_FINANCENAME, SPH.LGD_CARDNUM, SPH.LGD_ACCOUNTNUM, SPH.LGD_MID, SPH.LGD_TID, SPH.LGD_OID, \n"
						+ "		 SPH.LGD_PAYTYPE,SPT.DEL_YN \n"
						+ "	     ORDER BY PAY_DATE DESC \n"
						+ "	 ) \n" + ") \n";

				// Only four placeholders here: category, academy, business type and DEL_YN 'N'.
				dataList.add("APPROVAL_TYPE_CD");
				dataList.add(academy_rawid);
				dataList.add(business_type);
				dataList.add("N");

			}

			rowset = das.select(null, sql, dataList);
			logger.debug(CommonUtil.mappingKey(sql, dataList));

			// Same digest as getUseHistory, but each row stores raw values instead of HTML:
			// platform for SC0040 rows and the hex digest as paystr for SC0010 rows; other rows
			// stay as selected.
			if (view_option.equals("buy")) {
				// 무통장 처리시 추가 필요한 데이터.
				PayGate pg = new PayGate("smcall");
				LinkedHashMap<Object, Object> temp;

				for (int i = 0; i < rowset.size(); i++) {
					temp = (LinkedHashMap<Object, Object>) rowset.get(i);

					StringBuffer sb = new StringBuffer();
					sb.append(temp.get("lgd_mid"));
					sb.append(temp.get("lgd_tid"));
					sb.append(pg.getLGD_MERTKEY());

					byte[] bNoti = sb.toString().getBytes();
					MessageDigest md = MessageDigest.getInstance("MD5");
					byte[] digest = md.digest(bNoti);
					StringBuffer strBuf = new StringBuffer();
					for (int j = 0; j < digest.length; j++) {
						int c = digest[j] & 0xff;
						if (c <= 15) {
							strBuf.append("0");
						}
						strBuf.append(Integer.toHexString(c));
					}

					// 가상계좌, 현금영수증
					if (temp.get("lgd_paytype").equals("SC0040")) {

						temp.put("platform", pg.getPlatform());
						rowset.set(i, temp);
					} else if (temp.get("lgd_paytype").equals("SC0010")) {
						// 카드, 영수증
						temp.put("paystr", strBuf.toString());
						rowset.set(i, temp);
					}
				}
			}

		} catch (Exception e) {
			logger.error(e);
		}

		return rowset;
	}

	/**
	 * 사용 가능한 콜포인트 정보 반환.
	 * 
	 * @param academy_rawid
	 * @param business_type
	 * @return
	 */
	public int getRemainCallPoint(String academy_rawid, String business_type) {

		// Returns 0 when the academy has no ACADEMY_CASH_MST row for the business type, when the
		// query fails, or when REMAIN_CASH is not a whole number within int range, so 0 does not
		// separate an empty balance from an error. A stored 12000 returns 12000.
		int remain_call_point = 0;
		String sql = "";
		LinkedList<String> dataList = new LinkedList<String>();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			sql = "SELECT REMAIN_CASH FROM ACADEMY_CASH_MST WHERE ACADEMY_RAWID = ? AND BUSINESS_TYPE = ?";
			dataList.add(academy_rawid);
			dataList.add(business_type);

			LinkedList<Object> rowset = das.select(null, sql, dataList);
			// Every call prints the keys and the raw rows to standard output.
			System.out.println(academy_rawid + "---" + business_type + "----"
					+ rowset.toString());
			if (rowset.size() > 0) {
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset
						.get(0);
				remain_call_point = Integer.parseInt(temp.get("remain_cash")
						.toString());
			}

		} catch (Exception e) {
			logger.error(e);
		}

		return remain_call_point;
	}

	/**
	 * 콜포인트 구입 후 완료처리.
	 * 
	 * @param LGD_OID
	 * @return
	 */
	public int processCallPoint(String LGD_OID) {

		// Returns 1 when the transaction commits and -1 after an exception, which also rolls back.
		int iResult = 0;
		String sql = "";
		Connection conn = null;
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = null;
		try {

			das = new DAS3(AppConfig.getInstance().getDBName());
			// Writes go through conn and commit together at the end; the lookups of the purchase,
			// the master row and the PG status pass null and run outside that transaction, while
			// the balance reread further down uses conn.
			conn = das.beginTrans();

			// The purchase row for the OID supplies academy, business type, amount (PAY), creator
			// and user. get(0) throws when no row exists, so an unknown OID ends in rollback and
			// -1 before anything is written.
			sql = "SELECT ACADEMY_RAWID, BUSINESS_TYPE, PAY, USER_RAWID, CREATE_BY "
					+ "FROM ACADEMY_CASH_TRX WHERE LGD_OID = ? ";

			dataList.add(LGD_OID);
			LinkedHashMap<Object, Object> tempMap = (LinkedHashMap<Object, Object>) das
					.select(null, sql, dataList).get(0);

			// A null column in that row makes toString throw, with the same -1 outcome.
			String academy_rawid = tempMap.get("academy_rawid").toString();
			String business_type = tempMap.get("business_type").toString();
			String call_point = tempMap.get("pay").toString();
			String create_by = tempMap.get("create_by").toString();
			String user_rawid = tempMap.get("user_rawid").toString();

			// ACADEMY_CASH_MST 체크
			dataList.clear();
			sql = "SELECT RAWID FROM ACADEMY_CASH_MST WHERE ACADEMY_RAWID = ? AND BUSINESS_TYPE = ?";
			dataList.add(academy_rawid);
			dataList.add(business_type);

			rowset = das.select(null, sql, dataList);

			// INSERT OR UPDATE
			if (rowset.size() == 0) {
				// With no master row yet, one is inserted whose balance is the purchased amount.
				// Otherwise the Function below adds to the existing balance, its sentence
				// REMAIN_CASH + ? taking the amount as its bind, so a balance of 3000 and a
				// purchase of 10000 leave 13000.
				LinkedHashMap<String, String> scallPointMst = new LinkedHashMap<String, String>();
				scallPointMst.put("RAWID+SEQ_ACADEMY_CASH_MST.NEXTVAL", null);
				scallPointMst.put("ACADEMY_RAWID", academy_rawid);
				scallPointMst.put("BUSINESS_TYPE", business_type);
				scallPointMst.put("REMAIN_CASH", call_point);
				scallPointMst.put("CREATE_DT+SYSDATE", null);

				das.insert(conn, "ACADEMY_CASH_MST", scallPointMst);

			} else {
				LinkedHashMap<Object, Object> scallPointMst = new LinkedHashMap<Object, Object>();
				dataList.clear();

				Function func = new Function();
				func.columnName = "REMAIN_CASH"; // 컬럼명
				func.sentence = "REMAIN_CASH + ?"; // 쿼리
				func.funcList = new LinkedList<String>();
				func.funcList.add(call_point);

				scallPointMst.put(func, null);
				scallPointMst.put("CREATE_DT+SYSDATE", null);

				dataList.add(academy_rawid);
				dataList.add(business_type);

				das.update(conn, "ACADEMY_CASH_MST", scallPointMst,
						"WHERE ACADEMY_RAWID = ? AND BUSINESS_TYPE = ?",
						dataList);
			}

			// ACADEMY_CASH_TRX 컬럼 값 갱신
			dataList.clear();
			// The newest PG status row for the OID (by CREATE_DT) gives the pay time; its text
			// must match YYYY-MM-DD HH24:MI:SS for the TO_DATE expressions below, and a missing
			// row throws from get(0).
			sql = "SELECT LGD_PAYDATE FROM COMMON_PG_STATUS_TRX WHERE LGD_OID = ? ORDER BY CREATE_DT DESC";
			dataList.add(LGD_OID);
			rowset = das.select(null, sql, dataList);
			String payDate = ((LinkedHashMap<Object, Object>) rowset.get(0))
					.get("lgd_paydate").toString();

			LinkedHashMap<Object, Object> scallPointTrx = new LinkedHashMap<Object, Object>();

			Function func = new Function(); // 함수 구문이 포함.
			func.columnName = "PAY_DT";
			func.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
			func.funcList = new LinkedList<String>();
			func.funcList.add(payDate);

			scallPointTrx.put("PAY_YN", "Y");
			scallPointTrx.put(func, null); // 함수 구문
			// dataList still holds only the OID from the PG status lookup, which is exactly the
			// bind for WHERE LGD_OID = ?; any change to the list between that lookup and this
			// update would retarget the update.
			das.update(conn, "ACADEMY_CASH_TRX", scallPointTrx, "WHERE LGD_OID = ?", dataList);

			// 적립금 내역
			dataList.clear();
			sql = "SELECT NVL(REMAIN_CASH, 0) REMAIN_CASH FROM ACADEMY_CASH_MST WHERE ACADEMY_RAWID = ? AND BUSINESS_TYPE = ?";
			dataList.add(academy_rawid);
			dataList.add(business_type);

			// Read through conn so the balance includes the uncommitted credit above; in the
			// example it returns 13000, which becomes the history row's REMAIN_CASH. With no row
			// the history records 0.
			rowset = das.select(conn, sql, dataList);

			String remain_point = "0";
			if (rowset.size() != 0)
				remain_point = ((LinkedHashMap<Object, Object>) rowset.get(0))
						.get("remain_cash").toString();

			// Credit history entry: code I, the purchased amount as USE_CASH, and CREATE_DT set to
			// the same pay time written to the purchase's PAY_DT, which is what lets the
			// use-history queries pair the two rows.
			LinkedHashMap<Object, Object> scallPointHst = new LinkedHashMap<Object, Object>();

			Function func2 = new Function(); // 함수 구문이 포함.
			func2.columnName = "CREATE_DT";
			func2.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
			func2.funcList = new LinkedList<String>();
			func2.funcList.add(payDate);

			scallPointHst.put("RAWID+SEQ_ACADEMY_CASH_HST.NEXTVAL", null);
			scallPointHst.put("BUSINESS_TYPE", business_type);
			scallPointHst.put("ACADEMY_RAWID", academy_rawid);
			scallPointHst.put("CREATE_BY", create_by);
			scallPointHst.put("USER_RAWID", user_rawid);
			scallPointHst.put("CASH_USE_TYPE_CD", "I");
			scallPointHst.put("USE_CASH", call_point);
			scallPointHst.put(func2, null);
			scallPointHst.put("REMAIN_CASH", remain_point);

			das.insert(conn, "ACADEMY_CASH_HST", scallPointHst);

			// Commit makes the master change, the PAY_YN update and the history row visible
			// together; an exception at any earlier step rolls all of them back.
			das.commit(conn);

			iResult = 1;

		} catch (Exception e) {
			System.out.println(e);
			logger.error(e);
			iResult = -1;
			das.rollback(conn);
		}

		return iResult;
	}

	/**
	 * PAD 결제완료.
	 */
	public int processPadTrx(String LGD_OID) {

		// Marks the OID's ACADEMY_PAD_TRX rows paid with PAY_DT from the newest PG status row,
		// touching no balance or history; returns 1 after commit and -1 after an exception.
		int iResult = 0;
		String sql = "";
		Connection conn = null;
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = null;
		try {

			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();

			sql = "SELECT LGD_PAYDATE FROM COMMON_PG_STATUS_TRX WHERE LGD_OID = ? ORDER BY CREATE_DT DESC";
			dataList.add(LGD_OID);
			rowset = das.select(null, sql, dataList);
			String payDate = ((LinkedHashMap<Object, Object>) rowset.get(0))
					.get("lgd_paydate").toString();

			LinkedHashMap<Object, Object> tempMap = new LinkedHashMap<Object, Object>();

			Function func = new Function(); // 함수 구문이 포함.
			func.columnName = "PAY_DT";
			func.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
			func.funcList = new LinkedList<String>();
			func.funcList.add(payDate);

			tempMap.put("PAY_YN", "Y");
			tempMap.put(func, null); // 함수 구문
			// dataList still holds the OID from the PG lookup and serves as the WHERE bind.
			das.update(conn, "ACADEMY_PAD_TRX", tempMap, "WHERE LGD_OID = ?",
					dataList);

			das.commit(conn);

			iResult = 1;

		} catch (Exception e) {
			System.out.println(e);
			logger.error(e);
			iResult = -1;
			das.rollback(conn);
		}

		return iResult;
	}

	/**
	 * PAD 결제완료.
	 */
	public int processCouponTrx(String LGD_OID) {

		// Performs the same steps as processPadTrx, including the update of ACADEMY_PAD_TRX rows
		// matched by LGD_OID, with the same 1 and -1 results.
		int iResult = 0;
		String sql = "";
		Connection conn = null;
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = null;
		try {

			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();

			sql = "SELECT LGD_PAYDATE FROM COMMON_PG_STATUS_TRX WHERE LGD_OID = ? ORDER BY CREATE_DT DESC";
			dataList.add(LGD_OID);
			rowset = das.select(null, sql, dataList);
			String payDate = ((LinkedHashMap<Object, Object>) rowset.get(0))
					.get("lgd_paydate").toString();

			LinkedHashMap<Object, Object> tempMap = new LinkedHashMap<Object, Object>();

			Function func = new Function(); // 함수 구문이 포함.
			func.columnName = "PAY_DT";
			func.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
			func.funcList = new LinkedList<String>();
			func.funcList.add(payDate);

			tempMap.put("PAY_YN", "Y");
			tempMap.put(func, null); // 함수 구문
			das.update(conn, "ACADEMY_PAD_TRX", tempMap, "WHERE LGD_OID = ?",
					dataList);

			das.commit(conn);

			iResult = 1;

		} catch (Exception e) {
			System.out.println(e);
			logger.error(e);
			iResult = -1;
			das.rollback(conn);
		}

		return iResult;
	}
	
	
	
	/**
	 * 코인구매 후 캐시차감 완료처리.
	 * 
	 * @param LGD_OID
	 * @return
	 */
	public int coinByCash(String LGD_OID,String cash_use_type_cd,String cash_type_cd) {
		
		// Subtracts a coin purchase's price from the cash balance and logs the deduction as a
		// history row carrying the caller's use and cash type codes; returns 1 after commit and -1
		// after an exception, with rollback.
		int iResult = 0;
		String sql = "";
		Connection conn = null;
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = null;
		try {
			
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			// The inner join needs both an ACADEMY_CASH_TRX row and an academy_coupon_trx row for
			// the OID; if either is missing, get(0) throws and nothing is written.
			sql = " SELECT ACT.ACADEMY_RAWID, ACT.BUSINESS_TYPE, ACT.PAY, ACT.USER_RAWID, ACT.CREATE_BY " +
					",ACOT.PAY COIN_BUY_CASH" +
					" FROM ACADEMY_CASH_TRX ACT " +
					" JOIN academy_coupon_trx ACOT ON ACT.LGD_OID = ACOT.LGD_OID " +
					" WHERE ACT.LGD_OID = ? ";
			
			dataList.add(LGD_OID);
			LinkedHashMap<Object, Object> tempMap = (LinkedHashMap<Object, Object>) das
					.select(null, sql, dataList).get(0);
			
			String academy_rawid = tempMap.get("academy_rawid").toString();
			String business_type = tempMap.get("business_type").toString();
			String create_by = tempMap.get("create_by").toString();
			String user_rawid = tempMap.get("user_rawid").toString();
			// COIN_BUY_CASH is the coupon row's PAY, the same value the update's subquery
			// subtracts, so the history USE_CASH matches the deducted amount.
			String coin_buy_cash = tempMap.get("coin_buy_cash").toString();
			
			// 코인 구매금액만큼 캐시 차감
			dataList.clear();
			
			// The scalar subquery must find at most one PAY for the LGD_OID, or Oracle rejects the
			// statement. This update runs on conn, inside the transaction.
			sql = " update academy_cash_mst set remain_cash = remain_cash -"+
					" (  select pay from academy_coupon_trx WHERE lgd_oid = ?  )"+
					" where  academy_rawid = ? and business_type = ? ";
			dataList.add(LGD_OID);
			dataList.add(academy_rawid);
			dataList.add(business_type);
			
			// execute's result sits in iResult only to be printed and is replaced by 1 on success.
			// If no master row matches, nothing is subtracted, the steps continue and the history
			// row records a balance of 0.
			iResult =das.execute(conn, sql, dataList);
		    System.out.println(iResult);

			dataList.clear();
			sql = "SELECT LGD_PAYDATE FROM COMMON_PG_STATUS_TRX WHERE LGD_OID = ? ORDER BY CREATE_DT DESC";
			dataList.add(LGD_OID);
			// The pay time is read outside the transaction and becomes the history row's
			// CREATE_DT.
			rowset = das.select(null, sql, dataList);
			String payDate = ((LinkedHashMap<Object, Object>) rowset.get(0))
					.get("lgd_paydate").toString();
			
			
			// 적립금 내역
			dataList.clear();
			sql = "SELECT NVL(REMAIN_CASH, 0) REMAIN_CASH FROM ACADEMY_CASH_MST WHERE ACADEMY_RAWID = ? AND BUSINESS_TYPE = ?";
			dataList.add(academy_rawid);
			dataList.add(business_type);

			// Read through conn so the balance already reflects the subtraction: 20000 before and
			// a 5000 coin price give 15000 in the history row.
			rowset = das.select(conn, sql, dataList);

			String remain_point = "0";
			if (rowset.size() != 0)
				remain_point = ((LinkedHashMap<Object, Object>) rowset.get(0))
						.get("remain_cash").toString();

			LinkedHashMap<Object, Object> scallPointHst = new LinkedHashMap<Object, Object>();

			Function func2 = new Function(); // 함수 구문이 포함.
			func2.columnName = "CREATE_DT";
			func2.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
			func2.funcList = new LinkedList<String>();
			func2.funcList.add(payDate);

			scallPointHst.put("RAWID+SEQ_ACADEMY_CASH_HST.NEXTVAL", null);
			scallPointHst.put("BUSINESS_TYPE", business_type);
			scallPointHst.put("ACADEMY_RAWID", academy_rawid);
			scallPointHst.put("CREATE_BY", create_by);
			scallPointHst.put("USER_RAWID", user_rawid);
			scallPointHst.put("CASH_USE_TYPE_CD", cash_use_type_cd);
			scallPointHst.put("USE_CASH", coin_buy_cash);
			scallPointHst.put(func2, null);
			scallPointHst.put("REMAIN_CASH", remain_point);
			scallPointHst.put("CASH_TYPE_CD", cash_type_cd);

			das.insert(conn, "ACADEMY_CASH_HST", scallPointHst);

			das.commit(conn);

			iResult = 1;
			System.out.println(iResult);
		} catch (Exception e) {
			System.out.println(e);
			logger.error(e);
			iResult = -1;
			das.rollback(conn);
		}
		 System.out.println(iResult);
		return iResult;
	}

	/**
	 * 적립금 결제 처리.
	 * 
	 * @param LGD_OID
	 * @return
	 */
	public int processCash(String LGD_OID, String cash_type_cd) {
		
		// Completes a cash top-up: marks the purchase and COMMON_PAY_TRX paid, refuses a repeat,
		// credits the master balance, writes an MCI history row and, for cash type CC, links the
		// coupon row to it. Returns 1 after commit and -1 after any exception, including a
		// detected repeat.
		int iResult = 0;
		String sql = "";
		Connection conn = null;
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = null;
		try {
			
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			sql = "SELECT RAWID,ACADEMY_RAWID, BUSINESS_TYPE, PAY, USER_RAWID, CREATE_BY "
					+ "FROM ACADEMY_CASH_TRX WHERE LGD_OID = ? ";
			
			dataList.add(LGD_OID);
			// Unlike processCallPoint, every read here passes conn, so reads and writes share one
			// transaction.
			LinkedHashMap<Object, Object> tempMap = (LinkedHashMap<Object, Object>) das
					.select(conn, sql, dataList).get(0);
			
			String rawid = tempMap.get("rawid").toString();
			String academy_rawid = tempMap.get("academy_rawid").toString();
			String business_type = tempMap.get("business_type").toString();
			String pay = tempMap.get("pay").toString();
			String create_by = tempMap.get("create_by").toString();
			String user_rawid = tempMap.get("user_rawid").toString();
			
			dataList.clear();
			sql = "SELECT LGD_PAYDATE FROM COMMON_PG_STATUS_TRX WHERE LGD_OID = ? ORDER BY CREATE_DT DESC";
			dataList.add(LGD_OID);
			rowset = das.select(conn, sql, dataList);
			String payDate = ((LinkedHashMap<Object, Object>) rowset.get(0))
			.get("lgd_paydate").toString();
			
			// ACADEMY_CASH_TRX 컬럼 값 갱신
			LinkedHashMap<Object, Object> scallPointTrx = new LinkedHashMap<Object, Object>();
			
			Function func = new Function(); // 함수 구문이 포함.
			func.columnName = "PAY_DT";
			func.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
			func.funcList = new LinkedList<String>();
			func.funcList.add(payDate);
			
			scallPointTrx.put("PAY_YN", "Y");
			scallPointTrx.put(func, null); // 함수 구문
			// dataList holds only the OID from the PG lookup, and the same list and column map
			// drive both this update and the COMMON_PAY_TRX update after it, so both tables get
			// PAY_YN Y and the same PAY_DT.
			das.update(conn, "ACADEMY_CASH_TRX", scallPointTrx, "WHERE LGD_OID = ?", dataList);

			System.out.println("pg 결제완료 update LGD_OID:" + LGD_OID);
			// cash_type_cd는 동일한 로직이라 common_pay_trx table update
			das.update(conn, "COMMON_PAY_TRX", scallPointTrx, "WHERE LGD_OID = ?", dataList);
			
			dataList.clear();
			// Repeat guard: each successful call writes one MCI history row for the academy
			// stamped with the PG pay time, so a second call for the same payment counts 1,
			// throws, and the rollback also undoes the PAY_YN updates above. The key is academy
			// plus exact pay time, not the OID, so any other MCI row of that academy with the same
			// timestamp also counts. COUNT(*) without GROUP BY always yields one row for get(0).
			sql = "SELECT COUNT (*) duplicate_data_count "+
			"  FROM academy_cash_hst "+
			" WHERE academy_rawid = ? "+
			"   AND cash_use_type_cd = 'MCI' "+
			"   AND create_dt = TO_DATE (?, 'YYYY-MM-DD HH24:MI:SS') ";
			
			dataList.add(academy_rawid);
			dataList.add(payDate);
			
			rowset = das.select(conn, sql, dataList);
			int duplicate_data_count = Integer.parseInt(((LinkedHashMap<Object, Object>) rowset.get(0))
					.get("duplicate_data_count").toString());
			
			if(duplicate_data_count >0){
				throw new Exception ("Duplicate data");
			}
			
			dataList.clear();
			sql = "SELECT RAWID FROM ACADEMY_CASH_MST WHERE ACADEMY_RAWID = ? AND BUSINESS_TYPE = ?";
			dataList.add(academy_rawid);
			dataList.add(business_type);
			
			rowset = das.select(conn, sql, dataList);
			
			// INSERT OR UPDATE
			if (rowset.size() == 0) {
				// Insert-or-credit exactly as in processCallPoint, with PAY as the amount.
				LinkedHashMap<String, String> scallPointMst = new LinkedHashMap<String, String>();
				scallPointMst.put("RAWID+SEQ_ACADEMY_CASH_MST.NEXTVAL", null);
				scallPointMst.put("ACADEMY_RAWID", academy_rawid);
				scallPointMst.put("BUSINESS_TYPE", business_type);
				scallPointMst.put("REMAIN_CASH", pay);
				scallPointMst.put("CREATE_DT+SYSDATE", null);
				
				das.insert(conn, "ACADEMY_CASH_MST", scallPointMst);
				
			} else {
				LinkedHashMap<Object, Object> scallPointMst = new LinkedHashMap<Object, Object>();
				dataList.clear();
				
				Function func2 = new Function(); // 함수 구문이 포함.
				func2.columnName = "REMAIN_CASH"; // 컬럼명
				func2.sentence = "REMAIN_CASH + ?"; // 쿼리
				func2.funcList = new LinkedList<String>();
				func2.funcList.add(pay);
				
				scallPointMst.put(func2, null);
				scallPointMst.put("CREATE_DT+SYSDATE", null);
				
				dataList.add(academy_rawid);
				dataList.add(business_type);
				
				das.update(conn, "ACADEMY_CASH_MST", scallPointMst,
						"WHERE ACADEMY_RAWID = ? AND BUSINESS_TYPE = ?",
						dataList);
			}
			System.out.println(pay);
			// 적립금 내역
			dataList.clear();
			// The recorded balance adds FREE_CASH only while FREE_DT is less than three months
			// old: REMAIN_CASH 5000 with FREE_CASH 1000 granted two months ago gives 6000, the
			// same grant four months ago gives 5000. The master row itself is not changed by this
			// sum.
			sql = "SELECT NVL(REMAIN_CASH, 0) REMAIN_CASH, CASE WHEN ADD_MONTHS(FREE_DT,3) > SYSDATE THEN NVL(FREE_CASH, 0) ELSE 0 END FREE_CASH FROM ACADEMY_CASH_MST WHERE ACADEMY_RAWID = ? AND BUSINESS_TYPE = ?";
			dataList.add(academy_rawid);
			dataList.add(business_type);
			
			rowset = das.select(conn, sql, dataList);
			int remain_cash = 0;
			String remain_point = "0";
			String free_cash = "0";
			if (rowset.size() != 0){
				remain_point = ((LinkedHashMap<Object, Object>) rowset.get(0))
				.get("remain_cash").toString();
				free_cash = ((LinkedHashMap<Object, Object>) rowset.get(0))
				.get("free_cash").toString();
				remain_cash = Integer.parseInt(remain_point) + Integer.parseInt(free_cash);
			}
				
						
			System.out.println("remain_point:"+remain_point);
			System.out.println("free_cash:"+free_cash);
			System.out.println("remain_cash:"+remain_cash);
			// 적립금 내역
			LinkedHashMap<Object, Object> scallPointHst = new LinkedHashMap<Object, Object>();

			Function func2 = new Function(); // 함수 구문이 포함.
			func2.columnName = "CREATE_DT";
			func2.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
			func2.funcList = new LinkedList<String>();
			func2.funcList.add(payDate);
			
			// The history rawid is drawn from the sequence before the insert so the same value can
			// be written both to the history row and to ACADEMY_COUPON_TRX.
			sql = "SELECT SEQ_ACADEMY_CASH_HST.NEXTVAL RAWID FROM DUAL";
			rowset = das.select(conn, sql, null);
			String academy_cash_hst_rawid = "";
			if (rowset.size() != 0){
				academy_cash_hst_rawid = ((LinkedHashMap<Object, Object>) rowset.get(0))
				.get("rawid").toString();
			}
			scallPointHst.put("RAWID", academy_cash_hst_rawid);
			scallPointHst.put("BUSINESS_TYPE", business_type);
			scallPointHst.put("ACADEMY_RAWID", academy_rawid);
			scallPointHst.put("CREATE_BY", create_by);
			scallPointHst.put("USER_RAWID", user_rawid);
			scallPointHst.put("CASH_USE_TYPE_CD", "MCI");
			scallPointHst.put("USE_CASH", pay);
			scallPointHst.put(func2, null);
			// REMAIN_CASH here is the combined figure computed above, so it can exceed the master
			// balance by the unexpired free cash.
			scallPointHst.put("REMAIN_CASH", remain_cash);
			scallPointHst.put("CASH_TYPE_CD", cash_type_cd);
			
			das.insert(conn, "ACADEMY_CASH_HST", scallPointHst);
			
			// Only for cash type CC with a non-empty OID is the ACADEMY_COUPON_TRX row of that OID
			// marked paid and pointed at the history row just inserted.
			if(cash_type_cd.equals("CC") && !LGD_OID.equals("")){
				dataList.clear();
							
				LinkedHashMap<Object, Object> academyCouponTrx = new LinkedHashMap<Object, Object>();
				
				Function func3 = new Function(); // 함수 구문이 포함.
				func3.columnName = "PAY_DT";
				func3.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
				func3.funcList = new LinkedList<String>();
				func3.funcList.add(payDate);
							
				academyCouponTrx.put("PAY_YN", "Y");
				// PAY_DT comes from the same payDate expression used for the ACADEMY_CASH_TRX
				// update, so both rows carry one pay time.
				academyCouponTrx.put(func, null); // 함수 구문
				academyCouponTrx.put("ACADEMY_CASH_HST_RAWID",academy_cash_hst_rawid);
							
				dataList.add(LGD_OID);
				das.update(conn, "ACADEMY_COUPON_TRX", academyCouponTrx, "WHERE LGD_OID = ?", dataList);
			}
			
			das.commit(conn);		
				
			iResult = 1;
			
		} catch (Exception e) {
			System.out.println(e);
			logger.error(e);
			iResult = -1;
			das.rollback(conn);
		}
	
		return iResult;
	}

	/**
	 * 코인 결제 처리.
	 * 
	 * @param LGD_OID
	 * @return
	 */
	public int processCashCoin(String LGD_OID, String total_pay_coin, String pay, int academyRawid,
			String userType, int userRawid) {
		
		// Pays for coins out of the cash balance, adding any outstanding receivables: returns the
		// new history rawid after commit, 0 when the balance row is missing or smaller than the
		// total (after rollback), and -1 after an exception.
		int iResult = 0;
		String sql = "";
		Connection conn = null;
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = null;
		// The business type comes from the cash.business_type property, not from the caller, and
		// is used for every balance lookup and history row here.
		String business_type = AppConfig.getInstance().getProperty("cash.business_type");	
		
		String payDate = "";
		String LGD_AMOUNT = "0";
		String bill = "0";
		int totalPay = 0;
		
		try {
			
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			// With an OID, the payment is rebuilt from the ACADEMY_COUPON_TRX row, whose values
			// replace the pay, academyRawid, userType and userRawid arguments; total_pay_coin is
			// read only in the branch without an OID. Without an OID the arguments are used as
			// given.
			if (!LGD_OID.equals("")) {
				sql = "SELECT PAY, ACADEMY_RAWID,CREATE_BY, CREATE_TYPE_CD FROM ACADEMY_COUPON_TRX WHERE LGD_OID = ? ";
				
				dataList.add(LGD_OID);
				LinkedHashMap<Object, Object> tempMap = (LinkedHashMap<Object, Object>) das
						.select(null, sql, dataList).get(0);
				
				pay = tempMap.get("pay").toString();
				academyRawid = Integer.parseInt(tempMap.get("academy_rawid").toString());
				userType = tempMap.get("create_type_cd").toString();
				userRawid = Integer.parseInt(tempMap.get("create_by").toString());
				
				System.out.println("캐시차감...코인충전 시작....1068");
				
				dataList.clear();
				sql = "SELECT LGD_PAYDATE,LGD_AMOUNT FROM COMMON_PG_STATUS_TRX WHERE LGD_OID = ? ORDER BY CREATE_DT DESC";
				dataList.add(LGD_OID);
				rowset = das.select(null, sql, dataList);
				// This pay time is later written as the coupon row's PAY_DT.
				payDate = ((LinkedHashMap<Object, Object>) rowset.get(0))
						.get("lgd_paydate").toString();
				LGD_AMOUNT = ((LinkedHashMap<Object, Object>) rowset.get(0))
						.get("lgd_amount").toString();
				System.out.println("캐시차감...코인충전 시작....1078");
				
				// check bill
				dataList.clear();
				// Receivables attached to this OID and not deleted; NVL(SUM(...), 0) returns one
				// row holding 0 when none exist, so bill becomes 0.
				sql = "SELECT NVL(SUM(BILL),0) BILL FROM ACADEMY_RECEVABLE_MST WHERE DEL_YN = 'N' AND LGD_OID = ?";
				dataList.add(LGD_OID);
				rowset = das.select(null, sql, dataList);
				if (rowset.size() > 0)
					bill = ((LinkedHashMap<Object, Object>) rowset.get(0)).get("bill")
							.toString();
				
				System.out.println("캐시차감...코인충전 시작....1089");
				
			} else {
				dataList.clear();
				// Without an OID, bill is the total of the academy's unpaid, undeleted
				// receivables.
				sql = "SELECT NVL(SUM(BILL),0) BILL FROM ACADEMY_RECEVABLE_MST WHERE ACADEMY_RAWID = ? AND PAY_YN = 'N' AND DEL_YN = 'N'";
				dataList.add(Integer.toString(academyRawid));
				rowset = das.select(null, sql, dataList);
				if (rowset.size() > 0)
					bill = ((LinkedHashMap<Object, Object>) rowset.get(0)).get("bill")
							.toString();
				dataList.clear();
			}
			
			// Amount to deduct: pay 30000 plus bill 5000 gives 35000. Non-numeric text in either
			// throws and ends in -1.
			totalPay = Integer.parseInt(pay) + Integer.parseInt(bill);
			
			System.out.println("캐시차감...코인충전 시작....1106");
			
			// The balance check reads with a null connection, before any write.
			sql = "SELECT REMAIN_CASH FROM ACADEMY_CASH_MST WHERE ACADEMY_RAWID = ? AND BUSINESS_TYPE = ?";
			dataList.clear();
			dataList.add(Integer.toString(academyRawid));
			dataList.add(business_type);
			System.out.println(CommonUtil.mappingKey(sql, dataList));
			
			rowset = das.select(null, sql, dataList);
			
			String remainCash = "0";
			boolean resultEnoughCash =  false;
			System.out.println("캐시차감...코인충전 시작....1122");
			// With no master row resultEnoughCash stays false. The test is <=, so a balance of
			// 35000 covers a total of 35000 and leaves 0, while 34999 sends the call to the
			// rollback branch.
			if (rowset.size() > 0){
				remainCash = ((LinkedHashMap<Object, Object>) rowset.get(0)).get("remain_cash")
				.toString();
				resultEnoughCash = totalPay <= Integer.parseInt(remainCash);
			}
			
			System.out.println("캐시차감...코인충전 시작....1130");
			if(resultEnoughCash) {
				System.out.println("캐시차감...코인충전 시작....1138");
				
				LinkedHashMap<Object, Object> scallPointMst = new LinkedHashMap<Object, Object>();
				dataList.clear();
				
				// The deduction is totalPay, pay plus bill, not pay alone.
				Function func = new Function(); // 함수 구문이 포함.
				func.columnName = "REMAIN_CASH"; // 컬럼명
				func.sentence = "REMAIN_CASH - ?"; // 쿼리
				func.funcList = new LinkedList<String>();
				func.funcList.add(totalPay);
				
				scallPointMst.put(func, null);
				scallPointMst.put("CREATE_DT+SYSDATE", null);
				
				dataList.add(Integer.toString(academyRawid));
				dataList.add(business_type);
				
				das.update(conn, "ACADEMY_CASH_MST", scallPointMst,
						"WHERE ACADEMY_RAWID = ? AND BUSINESS_TYPE = ?",
						dataList);
				
				dataList.clear();
				// Same combined balance as processCash: REMAIN_CASH plus FREE_CASH while FREE_DT
				// is within three months.
				sql = "SELECT NVL(REMAIN_CASH, 0) REMAIN_CASH, CASE WHEN ADD_MONTHS(FREE_DT,3) > SYSDATE THEN NVL(FREE_CASH, 0) ELSE 0 END FREE_CASH FROM ACADEMY_CASH_MST WHERE ACADEMY_RAWID = ? AND BUSINESS_TYPE = ?";
				dataList.add(Integer.toString(academyRawid));
				dataList.add(business_type);
				
				rowset = das.select(conn, sql, dataList);
				int remain_cash = 0;
				String remain_point = "0";
				String free_cash = "0";
				if (rowset.size() != 0){
					remain_point = ((LinkedHashMap<Object, Object>) rowset.get(0))
					.get("remain_cash").toString();
					free_cash = ((LinkedHashMap<Object, Object>) rowset.get(0))
					.get("free_cash").toString();
					remain_cash = Integer.parseInt(remain_point) + Integer.parseInt(free_cash);
				}
				
				LinkedHashMap<Object, Object> scallPointHst = new LinkedHashMap<Object, Object>();
				
				// The sequence value and the database time are fetched together; the time text
				// becomes CREATE_DT through TO_DATE and, without an OID, is also parsed by
				// SimpleDateFormat, both masks expecting year-month-day hour:minute:second.
				sql = "SELECT SEQ_ACADEMY_CASH_HST.NEXTVAL RAWID, SYSDATE FROM DUAL";
				rowset = das.select(conn, sql, null);
				String academy_cash_hst_rawid = "";
				String sysdate = "";
				if (rowset.size() != 0){
					academy_cash_hst_rawid = ((LinkedHashMap<Object, Object>) rowset.get(0))
					.get("rawid").toString();
					sysdate = ((LinkedHashMap<Object, Object>) rowset.get(0))
					.get("sysdate").toString();
				}
				Function func2 = new Function(); // 함수 구문이 포함.
				func2.columnName = "CREATE_DT";
				func2.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
				func2.funcList = new LinkedList<String>();
				func2.funcList.add(sysdate);
			
				scallPointHst.put("RAWID", academy_cash_hst_rawid);
				scallPointHst.put("BUSINESS_TYPE", business_type);
				scallPointHst.put("ACADEMY_RAWID", academyRawid);
				scallPointHst.put("CREATE_BY", userType);
				scallPointHst.put("USER_RAWID", userRawid);
				// MOC when receivables were included, CI otherwise; a bill of 5000 gives MOC.
				if(Integer.parseInt(bill)  > 0)
					scallPointHst.put("CASH_USE_TYPE_CD", "MOC");
				 else
					scallPointHst.put("CASH_USE_TYPE_CD", "CI");
				// USE_CASH records pay alone even when the deduction above included bill.
				scallPointHst.put("USE_CASH", pay);
				scallPointHst.put(func2, null);
				scallPointHst.put("REMAIN_CASH", remain_cash);
				scallPointHst.put("CASH_TYPE_CD", "CC");
				System.out.println("캐시차감...코인충전 시작....ACADEMY_CASH_HST");
				das.insert(conn, "ACADEMY_CASH_HST", scallPointHst);
				
				// With an OID, the coupon row is marked paid with the PG pay time and linked to
				// the history rawid, then the receivables of the same OID are marked paid; the
				// second update reuses dataList, which still holds only the OID.
				if (!LGD_OID.equals("")) {
					dataList.clear();
					
					LinkedHashMap<Object, Object> academyCouponTrx = new LinkedHashMap<Object, Object>();

					Function func3 = new Function(); // 함수 구문이 포함.
					func3.columnName = "PAY_DT";
					func3.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
					func3.funcList = new LinkedList<String>();
					func3.funcList.add(payDate);
					
					academyCouponTrx.put("PAY_YN", "Y");
					academyCouponTrx.put(func3, null); // 함수 구문
					academyCouponTrx.put("ACADEMY_CASH_HST_RAWID",academy_cash_hst_rawid);
					
					dataList.add(LGD_OID);
					das.update(conn, "ACADEMY_COUPON_TRX", academyCouponTrx, "WHERE LGD_OID = ?", dataList);
					
					academyCouponTrx = new LinkedHashMap<Object, Object>();
					academyCouponTrx.put("PAY_YN", "Y");
					das.update(conn, "ACADEMY_RECEVABLE_MST", academyCouponTrx, "WHERE LGD_OID = ?", dataList);
					
				} else { // 결제가 없는 경우
					// Without an OID a new coupon record is built and handed to
					// CouponService.buyCoupon2014; a false return throws, so the deduction and
					// history row on conn are rolled back and -1 is returned.
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					
					AcademyCouponTrx bean = new AcademyCouponTrx();
					bean.setCreateBy(userRawid);
					bean.setCreateTypeCd(userType);
					bean.setPayDt(format.parse(sysdate));
					bean.setPayCouponCount(Integer.parseInt(total_pay_coin));
					bean.setPay(Integer.parseInt(pay));
					bean.setAcademyRawid(academyRawid);
					bean.setLgdOid("");
					bean.setPayYn("Y");
					bean.setAcademy_cash_hst_rawid(Integer.parseInt(academy_cash_hst_rawid));
					
					CouponService service = new CouponService();
					if(!service.buyCoupon2014(bean))
						throw new Exception("buyCoupon2014 failed");
				}
				
				das.commit(conn);
				iResult = Integer.parseInt(academy_cash_hst_rawid); // error가 없으면 성공했다고 notice
				
			} else { // 잔여 캐시가 totalPay 보다 적을 때
				// The insufficient-balance path ends the transaction with nothing written and
				// returns 0.
				das.rollback(conn);
				iResult = 0;
			}
			
		} catch (Exception e) {
			System.out.println(e);
			logger.error(e);
			iResult = -1;
			das.rollback(conn);
		}
		return iResult;
	}
	
	/**
	 * 첨삭 결제 처리.
	 * 
	 * @param LGD_OID
	 * @return
	 */
	
	public int processCashWriting(String LGD_OID, String writing_check_count, String writing_pay, int academyRawid,
			String userType, int userRawid, String userName, String product_rawid) {
			// Only -1 marks a failure: on success iResult stays 0 when an OID is given and a
			// WRITING_ACADEMY_MST row exists, and otherwise holds the last execute result.
			int iResult = 0;
			String sql = "";
			Connection conn = null;
			LinkedList<String> dataList = new LinkedList<String>();
			LinkedList<Object> rowset = null;
			String business_type = AppConfig.getInstance().getProperty("cash.business_type");	
			
			String payDate = "";
			String LGD_AMOUNT = "0";
			
			try {
				das = new DAS3(AppConfig.getInstance().getDBName());
				conn = das.beginTrans();
				
				System.out.println(LGD_OID);
				// With an OID, count, amount, academy, user type and requester are reloaded from
				// the WRITING_PAY_TRX row and replace the arguments; userName and product_rawid
				// are used only when no OID is given.
				if (!LGD_OID.equals("")) {
				sql = "SELECT PAY, ACADEMY_RAWID,REQ_RAWID, USER_TYPE,WRITING_CHECK_COUNT FROM WRITING_PAY_TRX WHERE LGD_OID = ? ";
				
				dataList.add(LGD_OID);
				LinkedHashMap<Object, Object> tempMap = (LinkedHashMap<Object, Object>) das
				.select(null, sql, dataList).get(0);
				
				writing_check_count = tempMap.get("writing_check_count").toString();
				writing_pay = tempMap.get("pay").toString();
				academyRawid = Integer.parseInt(tempMap.get("academy_rawid").toString());
				userType = tempMap.get("user_type").toString();
				userRawid = Integer.parseInt(tempMap.get("req_rawid").toString());
			
			
				dataList.clear();
				sql = "SELECT LGD_PAYDATE,LGD_AMOUNT FROM COMMON_PG_STATUS_TRX WHERE LGD_OID = ? ORDER BY CREATE_DT DESC";
				dataList.add(LGD_OID);
				rowset = das.select(null, sql, dataList);
				payDate = ((LinkedHashMap<Object, Object>) rowset.get(0))
				.get("lgd_paydate").toString();
				LGD_AMOUNT = ((LinkedHashMap<Object, Object>) rowset.get(0))
				.get("lgd_amount").toString();
				}
				LinkedHashMap<Object, Object> scallPointMst = new LinkedHashMap<Object, Object>();
				dataList.clear();
				
				// The balance is reduced by writing_pay through REMAIN_CASH - ?, with the amount
				// as the bind.
				Function func = new Function(); // 함수 구문이 포함.
				func.columnName = "REMAIN_CASH"; // 컬럼명
				func.sentence = "REMAIN_CASH - ?"; // 쿼리
				func.funcList = new LinkedList<String>();
				func.funcList.add(writing_pay);
				scallPointMst.put(func, null);
				scallPointMst.put("CREATE_DT+SYSDATE", null);
				
				dataList.add(Integer.toString(academyRawid));
				dataList.add(business_type);
				
				das.update(conn, "ACADEMY_CASH_MST", scallPointMst,
				"WHERE ACADEMY_RAWID = ? AND BUSINESS_TYPE = ?",
				dataList);
				
				dataList.clear();
				// Combined balance for the history row, counting free cash while FREE_DT is under
				// three months old.
				sql = "SELECT NVL(REMAIN_CASH, 0) REMAIN_CASH, CASE WHEN ADD_MONTHS(FREE_DT,3) > SYSDATE THEN NVL(FREE_CASH, 0) ELSE 0 END FREE_CASH FROM ACADEMY_CASH_MST WHERE ACADEMY_RAWID = ? AND BUSINESS_TYPE = ?";
				dataList.add(Integer.toString(academyRawid));
				dataList.add(business_type);
				
				rowset = das.select(conn, sql, dataList);
				int remain_cash = 0;
				String remain_point = "0";
				String free_cash = "0";
				if (rowset.size() != 0){
					remain_point = ((LinkedHashMap<Object, Object>) rowset.get(0))
					.get("remain_cash").toString();
					free_cash = ((LinkedHashMap<Object, Object>) rowset.get(0))
					.get("free_cash").toString();
					remain_cash = Integer.parseInt(remain_point) + Integer.parseInt(free_cash);
				}
				
				LinkedHashMap<Object, Object> scallPointHst = new LinkedHashMap<Object, Object>();
				
				// Sequence value and database time fetched together; the time text becomes the
				// history CREATE_DT.
				sql = "SELECT SEQ_ACADEMY_CASH_HST.NEXTVAL RAWID, SYSDATE FROM DUAL";
				rowset = das.select(conn, sql, null);
				String academy_cash_hst_rawid = "";
				String sysdate = "";
				if (rowset.size() != 0){
					academy_cash_hst_rawid = ((LinkedHashMap<Object, Object>) rowset.get(0))
					.get("rawid").toString();
					sysdate = ((LinkedHashMap<Object, Object>) rowset.get(0))
					.get("sysdate").toString();
				}
				Function func2 = new Function(); // 함수 구문이 포함.
				func2.columnName = "CREATE_DT";
				func2.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
				func2.funcList = new LinkedList<String>();
				func2.funcList.add(sysdate);
				
				scallPointHst.put("RAWID", academy_cash_hst_rawid);
				scallPointHst.put("BUSINESS_TYPE", business_type);
				scallPointHst.put("ACADEMY_RAWID", academyRawid);
				scallPointHst.put("CREATE_BY", userType);
				scallPointHst.put("USER_RAWID", userRawid);
				// The use and cash type codes for this history row are fixed as WI and WC rather
				// than passed in; USE_CASH is the amount subtracted above.
				scallPointHst.put("CASH_USE_TYPE_CD", "WI");
				scallPointHst.put("USE_CASH", writing_pay);
				scallPointHst.put(func2, null);
				scallPointHst.put("REMAIN_CASH", remain_cash);
				scallPointHst.put("CASH_TYPE_CD", "WC");
				das.insert(conn, "ACADEMY_CASH_HST", scallPointHst);
				
				// With an OID the existing WRITING_PAY_TRX row is marked paid and linked to the
				// history row; without one a new row is inserted already paid, with SYSDATE as its
				// pay time.
				if (!LGD_OID.equals("")) {
					dataList.clear();
					
					LinkedHashMap<Object, Object> academyCouponTrx = new LinkedHashMap<Object, Object>();

					Function func3 = new Function(); // 함수 구문이 포함.
					func3.columnName = "PAY_DT";
					func3.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
					func3.funcList = new LinkedList<String>();
					func3.funcList.add(payDate);
					
					academyCouponTrx.put("PAY_YN", "Y");
					academyCouponTrx.put(func3, null); // 함수 구문
					academyCouponTrx.put("ACADEMY_CASH_HST_RAWID",academy_cash_hst_rawid);
					
					dataList.add(LGD_OID);
					das.update(conn, "WRITING_PAY_TRX", academyCouponTrx, "WHERE LGD_OID = ?", dataList);
					
					} else {
						
						dataList.clear();
						// Binds follow the six placeholders after the sequence: product, academy,
						// requester, user type, requester name, check count.
						sql = "INSERT INTO WRITING_PAY_TRX (RAWID, WRITING_PRODUCT_RAWID, CREATE_DT, DEL_YN, PAY_YN, PAY_DT,ACADEMY_RAWID,REQ_RAWID, USER_TYPE, REQ_NAME, WRITING_CHECK_COUNT) (SELECT SEQ_WRITING_PAY_TRX.NEXTVAL, ?, SYSDATE, 'N', 'Y', SYSDATE, ?,?, ?, ?, ? FROM DUAL)";

						dataList.add(product_rawid);
						dataList.add(Integer.toString(academyRawid));
						dataList.add(Integer.toString(userRawid));
						dataList.add(userType);
						dataList.add(userName);
						dataList.add(writing_check_count);
						
						iResult = das.execute(conn, sql, dataList);
						
					}
					// academyRawid is an int written into the text as a quoted literal, so this
					// query runs without a bind list.
					sql = "SELECT RAWID FROM WRITING_ACADEMY_MST WHERE ACADEMY_RAWID = '"+ academyRawid +"' ";
					rowset = das.select(conn, sql, null);
					// Adds the purchased count to the first matching WRITING_ACADEMY_MST row (5
					// remaining plus 10 gives 15), or inserts a row starting at the count when the
					// academy has none.
					if (rowset.size() > 0) {
						Function func3 = new Function();
						func3.columnName = "SMCALL_REMAIN_CNT";
						func3.sentence = "SMCALL_REMAIN_CNT + ?";
						func3.funcList = new LinkedList<String>();
						func3.funcList.add(writing_check_count);
						
						dataList.clear();
						LinkedHashMap<Object, Object> writingAcademyMst = new LinkedHashMap<Object, Object>();
						writingAcademyMst.put(func3, null);
						dataList.add(((LinkedHashMap<Object, Object>) rowset.get(0))
						.get("rawid").toString());
						das.update(conn, "WRITING_ACADEMY_MST", writingAcademyMst, "WHERE RAWID = ?", dataList);
					} else {
						dataList.clear();
						
						sql = "INSERT INTO WRITING_ACADEMY_MST (RAWID, ACADEMY_RAWID, SMCALL_REMAIN_CNT, CREATE_DT, DEL_YN) (SELECT SEQ_WRITING_ACADEMY_MST.NEXTVAL, ?, ?, SYSDATE, 'N' FROM DUAL)";
						dataList.add(Integer.toString(academyRawid));
						dataList.add(writing_check_count);						
						iResult = das.execute(conn, sql, dataList);
					}
				das.commit(conn);
				
			} catch (Exception e) {
				System.out.println(e);
				logger.error(e);
				iResult = -1;
				das.rollback(conn);
			}
			return iResult;
	}
	
	/**
	 * PAD 내역 삭제 (DEL_YN 을 Y 로 바꿈.)
	 * 
	 * @param LGD_OID
	 * @return
	 */
	public int deletePadTrx(String LGD_OID) {

		// Soft delete: sets DEL_YN Y on the OID's ACADEMY_PAD_TRX rows. Returns 1 after commit and
		// 0 after an exception, not -1 as the insert and process methods do.
		int iResult = 0;
		Connection conn = null;
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedHashMap<String, String> tempMap = new LinkedHashMap<String, String>();

		try {

			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();

			tempMap.put("DEL_YN", "Y");

			dataList.add(LGD_OID);
			das.update(conn, "ACADEMY_PAD_TRX", tempMap, "WHERE LGD_OID = ?",
					dataList);

			das.commit(conn);

			iResult = 1;

		} catch (Exception e) {
			logger.error(e);
			das.rollback(conn);
		}

		return iResult;
	}

	/**
	 * SEND_YN 을 Y 로 바꿈.
	 * 
	 * @param req
	 * @return
	 */
	public int updatePadTrx(HttpServletRequest req) {

		int iResult = 0;
		Connection conn = null;
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedHashMap<String, String> tempMap = new LinkedHashMap<String, String>();
		// Read before the try; when the parameter is absent the array is null and the loop throws
		// inside the try, which rolls back and returns 0. An empty array commits nothing and
		// returns 1.
		String[] send_rawid = req.getParameterValues("send_rawid");
		
		try {

			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			for (int i=0; i<send_rawid.length; i++) {
				
				dataList.clear();
				
				// The same map is reused for every RAWID and only dataList is rebuilt per row, so
				// each update sets SEND_YN Y on one row, all inside one transaction.
				tempMap.put("SEND_YN", "Y");
				dataList.add(send_rawid[i]);
				
				das.update(conn, "ACADEMY_PAD_TRX", tempMap, "WHERE RAWID = ?", dataList);
			}

			das.commit(conn);

			iResult = 1;

		} catch (Exception e) {
			logger.error(e);
			das.rollback(conn);
		}

		return iResult;

	}
	

	/**
	 * ACADEMY_CASH_TRX 에서 삭제 (DEL_YN 을 Y 로 바꿈.)
	 * 
	 * @param LGD_OID
	 * @return
	 */
	public int deleteSCallPointTrx(String LGD_OID) {

		// Soft delete of a purchase: the DEL_YN 'N' conditions in the use-history saved and
		// purchase views then leave it out. Returns 1 or 0.
		int iResult = 0;
		Connection conn = null;
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedHashMap<String, String> scallPointTrx = new LinkedHashMap<String, String>();

		try {

			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();

			scallPointTrx.put("DEL_YN", "Y");

			dataList.add(LGD_OID);
			das.update(conn, "ACADEMY_CASH_TRX", scallPointTrx,
					"WHERE LGD_OID = ?", dataList);

			das.commit(conn);
			iResult = 1;

		} catch (Exception e) {
			logger.error(e);
			das.rollback(conn);
		}

		return iResult;
	}

	/**
	 * WRITING_PAY_TRX 에서 삭제 (DEL_YN 을 Y 로 바꿈.)
	 * 
	 * @param LGD_OID
	 * @return
	 */
	public int deleteWritingPayTrx(String LGD_OID) {

		// Same soft delete applied to the OID's WRITING_PAY_TRX rows; returns 1 or 0.
		int iResult = 0;
		Connection conn = null;
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedHashMap<String, String> scallPointTrx = new LinkedHashMap<String, String>();

		try {

			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();

			scallPointTrx.put("DEL_YN", "Y");

			dataList.add(LGD_OID);
			das.update(conn, "WRITING_PAY_TRX", scallPointTrx,
					"WHERE LGD_OID = ?", dataList);

			das.commit(conn);
			iResult = 1;

		} catch (Exception e) {
			logger.error(e);
			das.rollback(conn);
		}

		return iResult;
	}
	
	

	/**
	 * ACADEMY_CASH_TRX 입력.
	 * 
	 * @param academy_rawid
	 * @param user_type
	 * @param user_rawid
	 * @param business_type
	 * @param call_point
	 * @param LGD_OID
	 * @param pay_type
	 * @return
	 */
	public int insertSCallPointTrx(String academy_rawid, String user_type,
			String user_rawid, String business_type, String call_point,
			String LGD_OID, String pay_type) {

		int iResult = 0;
		LinkedHashMap<String, String> scallPointTrx = new LinkedHashMap<String, String>();
		Connection conn = null;

		try {

			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();

			// Creates the unpaid purchase that processCallPoint, processCash, coinByCash and
			// insertB2cTrx later look up by LGD_OID; PAY holds the amount later credited, and the
			// RAWID key pairs the column with its sequence expression instead of a bound value.
			scallPointTrx.put("RAWID+SEQ_ACADEMY_CASH_TRX.NEXTVAL", null);
			scallPointTrx.put("BUSINESS_TYPE", business_type);
			scallPointTrx.put("ACADEMY_RAWID", academy_rawid);
			scallPointTrx.put("USER_RAWID", user_rawid);
			scallPointTrx.put("CREATE_BY", user_type);
			scallPointTrx.put("CREATE_DT+SYSDATE", null);
			scallPointTrx.put("PAY_YN", "N");
			scallPointTrx.put("PAY", call_point);
			scallPointTrx.put("LGD_OID", LGD_OID);
			scallPointTrx.put("PAY_TYPE", pay_type);

			das.insert(conn, "ACADEMY_CASH_TRX", scallPointTrx);

			// iResult is set before commit, but a commit failure lands in the catch, which sets
			// -1.
			iResult = 1;

			das.commit(conn);

		} catch (Exception e) {
			System.out.println(e);
			logger.error(e);
			iResult = -1;
			das.rollback(conn);
		}

		return iResult;
	}

	/**
	 * PAD 입력.
	 * 
	 * @param req
	 * @param academy_rawid
	 * @param user_type
	 * @param user_rawid
	 * @param LGD_OID
	 * @return
	 */
	public int insertPadTrx(HttpServletRequest req, String academy_rawid,
			String user_type, String user_rawid, String LGD_OID) {

		int iResult = 0;
		LinkedHashMap<String, String> tempMap = new LinkedHashMap<String, String>();
		Connection conn = null;

		// Order and delivery fields come straight from request parameters; an absent parameter
		// arrives as null and is passed to the insert as such, and LGD_AMOUNT is stored as PAY.
		String LGD_AMOUNT = req.getParameter("LGD_AMOUNT");
		String name = req.getParameter("name");
		String zip_01 = req.getParameter("zip_01");
		String zip_02 = req.getParameter("zip_02");
		String address1 = req.getParameter("address1");
		String address2 = req.getParameter("address2");
		String tel = req.getParameter("tel");
		String user_hp = req.getParameter("user_hp");

		try {

			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();

			tempMap.put("RAWID+SEQ_ACADEMY_PAD_TRX.NEXTVAL", null);
			tempMap.put("ACADEMY_RAWID", academy_rawid);
			tempMap.put("USER_RAWID", user_rawid);
			tempMap.put("CREATE_BY", user_type);
			tempMap.put("CREATE_DT+SYSDATE", null);
			tempMap.put("PAY_YN", "N");
			tempMap.put("PAY", LGD_AMOUNT);
			tempMap.put("LGD_OID", LGD_OID);
			tempMap.put("NAME", name);
			tempMap.put("ZIP_01", zip_01);
			tempMap.put("ZIP_02", zip_02);
			tempMap.put("ADDRESS1", address1);
			tempMap.put("ADDRESS2", address2);
			tempMap.put("TEL", tel);
			tempMap.put("USER_HP", user_hp);

			das.insert(conn, "ACADEMY_PAD_TRX", tempMap);

			iResult = 1;

			das.commit(conn);

		} catch (Exception e) {
			System.out.println(e);
			logger.error(e);
			iResult = -1;
			das.rollback(conn);
		}

		return iResult;
	}

	/**
	 * 수강신청기록.
	 * 
	 * @param academy_rawid
	 * @param business_type
	 * @param scall_pay_trx_rawid
	 * @return LinkedList<Object>
	 */
	public LinkedList<Object> getApplicationHistory2013(String academy_rawid,
			String business_type, String scall_pay_trx_rawid,
			String callpoint_use_type_cd, String sph_rawid) {

		// rowset holds the query result, list collects the rows returned, and rowset2 receives
		// each nested user list.
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList rowset2 = new LinkedList();
		LinkedList list = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		String sql = "";

		try {

			das = new DAS3(AppConfig.getInstance().getDBName());

			// The cash-use code picks the detail query: UR and UU read user-change totals, U and
			// CR read the lesson payment breakdown, P2C reads a coin purchase; for any other code
			// sql stays empty.
			if ((callpoint_use_type_cd.equals("UR") || callpoint_use_type_cd.equals("UU"))) {
				// 사용자 변경 내역
				sql = "SELECT DISTINCT UC.CALL_COUNT,UC.ORG_TOT_PRICE,UC.CHANGE_TOT_PRICE,UC.CAL_TOT_PRICE \n"
						+ " FROM SCALL_USER_BACKUP_TRX SU \n"
						+ " INNER JOIN SCALL_USER_CHANGE_TRX UC ON UC.BACKUP_RAWID=SU.RAWID AND UC.CASH_USE_TYPE_CD = ? \n"
						+ " WHERE SCALL_PAY_TRX_RAWID = ? \n";
				dataList.add(callpoint_use_type_cd);
				dataList.add(scall_pay_trx_rawid);

			} else if (callpoint_use_type_cd.equals("U")
					|| callpoint_use_type_cd.equals("CR")) {

				// Like getApplicationHistory without tutor names, plus prices and product data; RN
				// numbers each payment's rows 1, 2, 3 and CN is their count, so three rows carry
				// CN 3. The history row must also carry the requested code.
				sql = "SELECT RAWID, CALL_PERIOD, CLASS_NAME, USER_INFO, USE_CASH, TOT_PRICE, \n"
						+ "COUNT(CLASS_NAME) OVER (PARTITION BY RAWID) APP_CLASS_COUNT, UPDATE_DT, \n"
						+ "COUNT(USER_INFO) OVER (PARTITION BY RAWID) APP_USER_COUNT, PAY_DT, CALL_TIME, price,product_name,call_count, \n"
						+ "ROW_NUMBER() OVER (PARTITION BY RAWID ORDER BY RAWID, CLASS_NAME, USER_INFO) RN , \n"
						+ "COUNT(RAWID) OVER (PARTITION BY RAWID) CN \n"
						+ "FROM ( \n"
						+ "    SELECT DISTINCT SPT.RAWID, TO_CHAR(SPT.START_DT, 'YYYY-MM-DD') || '~<br />' || \n"
						+ "    TO_CHAR(SPT.END_DT, 'YYYY-MM-DD') CALL_PERIOD, \n"
						+ "	 TO_CHAR(SPT.PAY_DT, 'YYYY-MM-DD HH24:MI:SS') PAY_DT, \n"
						+ "	 TO_CHAR(SPT.UPDATE_DT, 'YYYY-MM-DD HH24:MI:SS') UPDATE_DT, NVL(CM.CLASS_NAME, '학급삭제') CLASS_NAME \n"
						+ "    , UM.NAME || '(' || UM.USER_ID || ')' USER_INFO, SPH.USE_CASH, SPT.TOT_PRICE, \n"
						+ "	 DECODE(PM.CALL_TYPE_CD, 'P', '전화', 'V', '화상')||'<br />('||PM.CALL_TIME||'분)' CALL_TIME,pm.price,pm.product_name,spt.call_count \n"
						+ "    FROM ACADEMY_CASH_HST SPH \n"
						+ "    INNER JOIN SCALL_PAY_TRX SPT ON SPT.RAWID = SPH.SCALL_PAY_TRX_RAWID \n"
						+ "	 INNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = SPT.SCALL_PRODUCT_RAWID \n"
						+ "    LEFT JOIN SCALL_TIME_TRX STT ON STT.SCALL_PAY_TRX_RAWID = SPT.RAWID \n"
						+ "    LEFT JOIN SCALL_TUTOR_MST ST ON ST.RAWID = STT.SCALL_TUTOR_RAWID \n"
						+ "    INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SPT.RAWID \n"
						+ "    LEFT JOIN CLASS_MST CM ON CM.RAWID = SU.CLASS_RAWID \n"
						+ "    INNER JOIN USER_MST UM ON UM.RAWID = SU.USER_RAWID \n"
						+ "    WHERE SPH.ACADEMY_RAWID = ? AND SPH.BUSINESS_TYPE = ? \n"
						+ "    AND SPH.SCALL_PAY_TRX_RAWID = ? and SPH.CASH_USE_TYPE_CD = ? \n"
						+ "    GROUP BY SPT.RAWID, SPT.START_DT, SPT.END_DT, SPT.PAY_DT, ST.NAME, CM.CLASS_NAME, UM.NAME \n"
						+ "    , UM.USER_ID, SPH.USE_CASH, PM.CALL_TYPE_CD, PM.CALL_TIME, SPT.UPDATE_DT,pm.price ,pm.product_name,spt.call_count,SPT.TOT_PRICE \n"
						+ ") \n";
				dataList.add(academy_rawid);
				dataList.add(business_type);
				dataList.add(scall_pay_trx_rawid);
				dataList.add(callpoint_use_type_cd);

			}

			else if (callpoint_use_type_cd.equals("P2C")) {
				// 코인 구매
				sql = "SELECT USE_CASH, round(use_cash/COU.PRICE) coin_cnt,REMAIN_CASH \n"
						+ " FROM ACADEMY_CASH_HST SPH \n"
						+ " LEFT JOIN COUPON_PLAN_MST COU ON COU.ACADEMY_RAWID=SPH.ACADEMY_RAWID AND COUPON_TYPE = ? \n"
						+ " WHERE SPH.BUSINESS_TYPE = ?  AND SPH.RAWID = ? \n";
				// The coupon type from AppConfig picks the plan row whose PRICE divides the spent
				// cash: 10000 at 1000 gives coin_cnt 10, and 2500 at 1000 gives 3 because ROUND
				// takes 2.5 up. Without a plan row the LEFT JOIN leaves price null and coin_cnt
				// null.
				dataList.add(AppConfig.getInstance().getCouponType());
				dataList.add(business_type);
				dataList.add(sph_rawid);
			}

			rowset = das.select(null, sql, dataList);

			// Rows are copied into list; for UR and UU each one first receives two nested rowsets,
			// the changed users and the original users.
			for (int i = 0; i < rowset.size(); i++) {

				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset
						.get(i);

				if (callpoint_use_type_cd.equals("UR")
						|| callpoint_use_type_cd.equals("UU")) {
					// 변경된 사용자
					dataList.clear();
					// Each user list is aggregated with a leading comma per value, and SUBSTR from
					// position 2 drops the first one: values a and b give ',a,b' and then 'a,b'.
					// Both lookups depend only on the code and payment rawid, so every row of the
					// result receives the same lists.
					sql = " SELECT DISTINCT SUBSTR(XMLAGG( XMLELEMENT( x, ','||CHANGE_USER_LIST)).EXTRACT('//text()').GetStringVal(), 2) CHANGE_USER_LIST \n"
							+ " FROM ( SELECT DISTINCT GETCALLUSERLIST(UC.USER_RAWID,'0') CHANGE_USER_LIST \n"
							+ " FROM SCALL_USER_BACKUP_TRX SU \n"
							+ " INNER JOIN SCALL_USER_CHANGE_TRX UC ON UC.BACKUP_RAWID=SU.RAWID AND UC.CASH_USE_TYPE_CD = ? \n"
							+ " WHERE SCALL_PAY_TRX_RAWID = ? ) \n";

					dataList.add(callpoint_use_type_cd);
					dataList.add(scall_pay_trx_rawid);
					rowset2 = das.select(null, sql, dataList);

					temp.put("change_user_list", rowset2);
					dataList.clear();

					// 등록 사용자
					sql = " SELECT DISTINCT SUBSTR(XMLAGG( XMLELEMENT( x, ','||ORG_USER_LIST)).EXTRACT('//text()').GetStringVal(), 2) ORG_USER_LIST \n"
							+ " FROM ( SELECT DISTINCT GETCALLUSERLIST(SU.USER_RAWID,'0') ORG_USER_LIST \n"
							+ " FROM SCALL_USER_BACKUP_TRX SU \n"
							+ " INNER JOIN SCALL_USER_CHANGE_TRX UC ON UC.BACKUP_RAWID=SU.RAWID AND UC.CASH_USE_TYPE_CD = ? \n"
							+ " WHERE SCALL_PAY_TRX_RAWID = ? ) \n";

					dataList.add(callpoint_use_type_cd);
					dataList.add(scall_pay_trx_rawid);
					rowset2 = das.select(null, sql, dataList);

					temp.put("org_user_list", rowset2);

				}
				list.add(temp);
			}
		} catch (Exception e) {

			logger.error(e);
		}

		// An exception midway returns the rows copied so far.
		return list;
	}

	/**
	 * 해당학생의 강의시간표.
	 * 
	 * @param academy_rawid
	 * @param user_rawid
	 * @param menu
	 * @param user_type
	 * @param search_dt
	 * @param class_rawid
	 * @param search_user_rawid
	 * @return
	 */
	public LinkedList<Object> getCallList(String academy_rawid,
			String user_rawid, String menu, String user_type,
			String search_dt, String class_rawid, String search_user_rawid) {

		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		String sql = "";

		try {

			das = new DAS3(AppConfig.getInstance().getDBName());

			// Base query for scheduled, started lessons with tutor, book and content title; the
			// first placeholder feeds class_rawid to GETCALLUSERLIST, so its bind is added before
			// any other.
			sql = "SELECT * FROM ( \n"
					+ " SELECT TO_CHAR(ST.CALL_DT,'YYYY-MM-DD') CALL_DT, TO_CHAR(ST.CALL_DT,'DY') CALL_DAY, TO_CHAR(ST.CALL_DT,'HH24:MI') CALL_TIME, SPR.PRODUCT_NAME, STU.NAME TUTOR_NAME, SU.USER_RAWID,BM.BOOK_NAME, CM.TITLE, \n"
					+ " GETCALLUSERLIST(SU.USER_RAWID,?) USER_LIST \n"
					+ " FROM SCALL_PAY_TRX SP \n"
					+ " INNER JOIN SCALL_PRODUCT_MST SPR ON SP.SCALL_PRODUCT_RAWID=SPR.RAWID \n"
					+ " INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID=SP.RAWID AND ST.START_YN = 'Y' \n"
					+ " INNER JOIN SCALL_TUTOR_MST STU ON STU.RAWID=ST.SCALL_TUTOR_RAWID \n"
					+ " INNER JOIN CONTENTS_MST CM ON CM.RAWID=ST.CONTENTS_RAWID \n"
					+ " INNER JOIN BOOK_MST BM ON CM.UNIT_LEVEL= BM.BOOK_CD \n"
					+ " INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID AND SU.DEL_YN = 'N' \n";

			dataList.add(class_rawid); // USER_LIST를 파라미터에서 사용

			// 학생일때
			if (user_type.equals("S")) {
				// Appended before any WHERE exists, so it extends the ON condition of the
				// SCALL_USER_PAY_TRX join; the WHERE follows.
				sql += " AND SU.USER_RAWID = ? \n";
				dataList.add(user_rawid);

				// menu 'ing' limits students to today's lessons; any other value lists lessons
				// after today.
				if (menu.equals("ing"))
					sql += " WHERE TO_CHAR(ST.CALL_DT,'YYYY-MM-DD') = TO_CHAR(SYSDATE,'YYYY-MM-DD')  \n";
				else
					sql += " WHERE  TO_CHAR(ST.CALL_DT,'YYYY-MM-DD') > TO_CHAR(SYSDATE,'YYYY-MM-DD')  \n";

			} else {

				// Staff see one chosen day, where search_dt must be YYYY-MM-DD text to match
				// TO_CHAR, for their academy and optionally one user; binds are added in
				// placeholder order.
				sql += " WHERE TO_CHAR(ST.CALL_DT,'YYYY-MM-DD') = ?  \n"
						+ " AND SP.ACADEMY_RAWID = ? \n";
				dataList.add(search_dt);
				dataList.add(academy_rawid);

				if (!search_user_rawid.equals("")) {
					sql += " AND SU.USER_RAWID = ?  \n";
					dataList.add(search_user_rawid);
				}
			}

			// The outer filter drops rows for which GETCALLUSERLIST returned null.
			sql += " ORDER BY ST.CALL_DT \n"
					+ ") WHERE USER_LIST IS NOT NULL \n";

			rowset = das.select(null, sql, dataList);

		} catch (Exception e) {

			logger.error(e);
		}

		return rowset;
	}

	/**
	 * 강의실 입장.
	 * 
	 * @param academy_rawid
	 * @param user_rawid
	 * @return
	 */
	public LinkedList<Object> userRoom(String academy_rawid, String user_rawid) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		String sql = "";
		StringBuffer query = new StringBuffer(32);

		try {

			das = new DAS3(AppConfig.getInstance().getDBName());

			// The single bind is user_rawid, and this same list serves both queries, each of which
			// has exactly one placeholder.
			dataList.add(user_rawid);

			// Finds the length in minutes of a lesson the user has scheduled today; only the first
			// row is used, and with none call_time stays empty and the wider window below applies.
			sql = "SELECT PM.CALL_TIME FROM SCALL_PAY_TRX SP \n"
					+ "INNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = SP.SCALL_PRODUCT_RAWID \n"
					+ "INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID=SP.RAWID AND ST.START_YN = 'Y' /* 140123_지현대리요청으로 조건에서 뺌_JHL AND CALL_YN = 'N' */ \n"
					+ "INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID AND SU.USER_RAWID = ? AND SU.DEL_YN = 'N' \n"
					+ "WHERE TO_CHAR(ST.CALL_DT,'YYYY-MM-DD') = TO_CHAR(SYSDATE,'YYYY-MM-DD') AND SP.DEL_YN = 'N' \n";
			LinkedList<Object> tempRowset = das.select(null, sql, dataList);

			String call_time = "";
			if (tempRowset.size() > 0)
				call_time = ((LinkedHashMap<Object, Object>) tempRowset
						.get(0)).get("call_time").toString();

			query.append("/* use:WEB; method-name:"
					+ getClass().getName() + " >> 강의실입장 정보 */");
			query.append("\n SELECT TT.SCALL_TIME_TIMEID, TM.NAME, UM.ENNAME, UM.USER_ID, CM.DESCRIPTION||'  '||STM.HOUR_CD||'시 '||STM.MINUTE_CD||'분' CALLTIME");
			query.append("\n , TM.RAWID SCALL_TUTOR_RAWID, TT.CALL_DT");
			query.append("\n FROM SCALL_USER_PAY_TRX SU");
			query.append("\n INNER JOIN USER_MST UM ON UM.RAWID = SU.USER_RAWID");
			query.append("\n INNER JOIN SCALL_PAY_TRX PT ON PT.RAWID = SU.SCALL_PAY_TRX_RAWID AND PT.PAY_YN = 'Y' AND PT.DEL_YN = 'N'");
			// START_DT is compared with today's date rendered as YYYY-MM-DD text.
			query.append("\n AND PT.START_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') /*AND PT.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD')*/");
			query.append("\n INNER JOIN SCALL_TIME_TRX TT ON TT.SCALL_PAY_TRX_RAWID = PT.RAWID AND TT.START_YN = 'Y' ");
			// Oracle date subtraction yields days, so the bounds are fractions of a day: 0.0035 ×
			// 1440 ≈ 5 minutes before the start, 0.0139 × 1440 ≈ 20 minutes after, and 0.0278 ×
			// 1440 ≈ 40 minutes after.
			if (call_time.equals("20")) {
				// 20분 수업: 시작 약 5분 전부터 20분 후까지 입장 가능
				query.append("\n AND SYSDATE - CALL_DT BETWEEN -0.0035 AND 0.0139");
			} else {
				// 그 외: 시작 약 5분 전부터 40분 후까지 입장 가능
				query.append("\n AND SYSDATE - CALL_DT BETWEEN -0.0035 AND 0.0278");
			}
			query.append("\n INNER JOIN SCALL_TIME_MST STM ON STM.TIMEID = TT.SCALL_TIME_TIMEID");
			query.append("\n INNER JOIN SCALL_TUTOR_MST TM ON TM.RAWID = TT.SCALL_TUTOR_RAWID");
			query.append("\n INNER JOIN CODE_MST CM ON CM.CATEGORY = 'DAY_CD' AND CM.CODE = STM.DAY_CD");
			query.append("\n WHERE SU.USER_RAWID = ? AND SU.DEL_YN = 'N'");

			rowset = das.select(null, query.toString(), dataList);

		} catch (Exception e) {
			logger.error(e);
		}

		return rowset;
	}

	/**
	 * 수강기록.
	 * 
	 * @param academy_rawid
	 * @param user_rawid
	 * @param year
	 * @param month
	 * @return
	 */
	public LinkedList<Object> userResult(String academy_rawid,
			String user_rawid, String year, String month) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		try {

			das = new DAS3(AppConfig.getInstance().getDBName());

			// Lists a user's lessons up to today for a year or month with attendance, writing
			// status, phone, replay and score fields. WRITING_STATUS is WRITE before writing, WAIT
			// until the check code is 2E, then REWRITE or END depending on WRITE_FINISH_YN.
			query.append("SELECT CALL_DT, TO_CHAR(ST.CALL_DT,'YYYY-MM-DD') CALL_TXT, TO_CHAR(ST.CALL_DT,'DY') CALL_DAY, TO_CHAR(ST.CALL_DT,'HH24:MI') CALL_TIME, SPR.PRODUCT_NAME, STU.NAME TUTOR_NAME, SU.USER_RAWID,BM.BOOK_NAME, CM.TITLE, ");
			query.append("\n DECODE(ST.CALL_YN,'Y','출석','결석') PRESENCE_TXT, ");
			query.append("\n CASE WHEN WRITING_YN='N' THEN 'WRITE' ");
			query.append("\n             WHEN WRITING_YN='Y' AND (WRITE_CHECK_CD IS NULL OR WRITE_CHECK_CD != '2E') THEN 'WAIT' ");
			query.append("\n WHEN WRITING_YN='Y' AND WRITE_CHECK_CD= '2E' AND WRITE_FINISH_YN = 'N' THEN 'REWRITE' ");
			query.append("\n WHEN WRITING_YN='Y' AND WRITE_CHECK_CD= '2E' AND WRITE_FINISH_YN = 'Y' THEN 'END' ");
			query.append("\n ELSE '' END WRITING_STATUS,  NVL(STS.SM_POINT_TOTAL, 0) SM_POINT_TOTAL, ");
			query.append("\n SCALL_TIME_TRX_RAWID, ");
			// PHONE takes TEL_NUMBER for CALL_COM_CD TP or CP_NUMBER for CP when that column is
			// filled, and EMERGENCY_NUMBER in every other case.
			query.append("\n CASE WHEN CALL_COM_CD ='TP' AND SP.TEL_NUMBER IS NOT NULL THEN SP.TEL_NUMBER ");
			query.append("\n WHEN CALL_COM_CD ='CP' AND SP.CP_NUMBER IS NOT NULL THEN SP.CP_NUMBER ");
			query.append("\n ELSE SP.EMERGENCY_NUMBER END PHONE, ");
			// The replay label is offered for two months after the lesson date and the expired
			// label afterwards; without a stream URL both are empty. URLs not starting with http
			// have a fixed prefix rewritten.
			query.append("\n CASE WHEN (STS.STREAM_URL) IS NOT NULL AND  SYSDATE <  ADD_MONTHS(TO_DATE(ST.CALL_DT),2) THEN '재생' ");
			query.append("\n WHEN (STS.STREAM_URL) IS NOT NULL AND  SYSDATE >  ADD_MONTHS(TO_DATE(ST.CALL_DT),2)  THEN '만료' ELSE '' END VOD_TXT, ");
			query.append("\n DECODE(SUBSTR(STS.STREAM_URL, 1, 4), 'http', STS.STREAM_URL, REPLACE(STS.STREAM_URL, 'mms://media.example/call_video/', 'http://media.example:8050/') )  STREAM_URL, ");
			// DAY_AVG is the two scores over 200, truncated to two decimals, times 100: 80 and 90
			// give 170/200 = 0.85 → 85, and 80 and 87 give 0.835 → 0.83 → 83. A missing study row
			// gives null.
			query.append("\n SP.CALL_TYPE_CD, TRUNC((STS.SCORE_PREPARE+STS.SCORE_PART)/200,2)*100 DAY_AVG ");
			query.append("\n FROM SCALL_PAY_TRX SP ");
			query.append("\n INNER JOIN SCALL_PRODUCT_MST SPR ON SP.SCALL_PRODUCT_RAWID=SPR.RAWID ");
			query.append("\n INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID=SP.RAWID AND ST.START_YN = 'Y' ");
			query.append("\n 			   INNER JOIN SCALL_TUTOR_MST STU ON STU.RAWID=ST.SCALL_TUTOR_RAWID ");
			query.append("\n INNER JOIN CONTENTS_MST CM ON CM.RAWID=ST.CONTENTS_RAWID ");
			query.append("\n INNER JOIN BOOK_MST BM ON CM.UNIT_LEVEL= BM.BOOK_CD ");
			query.append("\n INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID AND SU.USER_RAWID = ?AND SU.DEL_YN = 'N' ");
			query.append("\n LEFT JOIN SCALL_TIME_STUDY_TRX STS ON STS.SCALL_TIME_TRX_RAWID = ST.RAWID AND STS.USER_RAWID = SU.USER_RAWID ");
			dataList.add(user_rawid);

			// With a month the filter matches year-month text, so month must be two digits: 03
			// with the year matches, 3 matches nothing. An empty month selects the whole year.
			if (!month.equals("")) {
				query.append("\n WHERE TO_CHAR(ST.CALL_DT,'YYYY-MM') = ?  ");
				dataList.add(year + "-" + month);
			}

			else {
				query.append("\n WHERE TO_CHAR(ST.CALL_DT,'YYYY') = ?  ");
				dataList.add(year);
			}
			// Only lessons on or before today are listed, newest first.
			query.append("\n AND TO_CHAR(ST.CALL_DT,'YYYY-MM-DD') <= TO_CHAR(SYSDATE,'YYYY-MM-DD') ");
			query.append("\n ORDER BY ST.CALL_DT DESC ");
			rowset = das.select(null, query.toString(), dataList);

		} catch (Exception e) {
			logger.error(e);
		}

		return rowset;

	}

	/**
	 * 수강기록.
	 * 
	 * @param academy_rawid
	 * @param year
	 * @param month
	 * @param class_rawid
	 * @param search_user_rawid
	 * @param query_gb
	 * @return
	 */
	public LinkedList<Object> academyResult(String academy_rawid, String year,
			String month, String class_rawid, String search_user_rawid,
			String query_gb) {

		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		try {

			das = new DAS3(AppConfig.getInstance().getDBName());
			
			// month_list returns the month's calendar instead of lessons: CONNECT BY LEVEL
			// generates one row per day up to the last day's number, and days numbered 1 and 7 by
			// TO_CHAR 'd', a numbering that follows the session's NLS territory, are removed.
			// ROW_CNT is the number of kept days.
			if (query_gb.equals("month_list")) { 
				query.append(" SELECT TO_CHAR(TMPDAY,'YYYY-MM-DD') TMPDT, TO_CHAR(TMPDAY,'DY') TMPDAY, TMPDATE,TO_CHAR(TMPDAY,'YYYY-MM') TMPDAY2,TO_CHAR(TMPDAY,'MM') MONTH,TO_CHAR(TMPDAY,'DD') DAY,COUNT(TO_CHAR(TMPDAY,'YYYY-MM')) OVER (PARTITION BY TO_CHAR(TMPDAY,'YYYY-MM'))  ROW_CNT ");
				query.append(" FROM ( ");
				query.append(" SELECT TO_DATE(?) + LEVEL-1 TMPDAY, to_char(TO_DATE(?) + LEVEL-1,'d')  TMPDATE FROM DUAL CONNECT BY LEVEL <= to_char(last_day(to_date(?)),'dd') ");
				query.append(" ) WHERE TMPDATE not in ('1','7') "); // 요일 번호 1, 7 제외
				query.append(" ORDER BY TMPDT ");
				// All three placeholders receive the month's first day as year-month-01 text,
				// which TO_DATE without a mask reads through the session date format.
				dataList.add(year+"-"+month+"-01");
				dataList.add(year+"-"+month+"-01");
				dataList.add(year+"-"+month+"-01");
			} 
			else {
			
			query.append(" select * from ( ");
			query.append("\n		SELECT RAWID,CALL_DT,CALL_TXT,CALL_DAY,CALL_TIME,PRODUCT_NAME,TUTOR_NAME,USER_RAWID,BOOK_NAME,TITLE,");

			// class_rawid 0 passes the literal '0' to GETCALLUSERLIST; any other value is bound,
			// and because this placeholder comes first in the text its bind precedes the month and
			// academy.
			if (!class_rawid.equals("0")) {
				query.append("\n   GETCALLUSERLIST(USER_RAWID,?) USER_LIST, ");
				dataList.add(class_rawid); // USER_LIST를 파라미터에서 사용
			} else {
				query.append("\n   GETCALLUSERLIST(USER_RAWID,'0') USER_LIST, ");
			}

			// ROW_CNT counts each user's lessons in the month.
			query.append("\n		PRESENCE_TXT,WRITING_STATUS,SM_POINT_TOTAL,SCALL_TIME_TRX_RAWID,PHONE,VOD_TXT,STREAM_URL,CALL_TYPE_CD,DAY_AVG,COUNT(CALL_DT) OVER (PARTITION BY USER_RAWID) ROW_CNT ");
			query.append("\n		FROM ( ");
			query.append("\n SELECT SP.RAWID,CALL_DT, TO_CHAR(ST.CALL_DT,'YYYY-MM-DD') CALL_TXT, TO_CHAR(ST.CALL_DT,'DY') CALL_DAY, TO_CHAR(ST.CALL_DT,'HH24:MI') CALL_TIME, SPR.PRODUCT_NAME, STU.NAME TUTOR_NAME, SU.USER_RAWID,BM.BOOK_NAME, CM.TITLE, ");
			// Attendance is labelled only for lessons already started; future lessons get an empty
			// label.
			query.append("\n CASE WHEN CALL_DT < SYSDATE AND ST.CALL_YN = 'Y' THEN  '출석' ");
			query.append("\n WHEN CALL_DT < SYSDATE AND ST.CALL_YN = 'N' THEN '결석' ");
			query.append("\n  ELSE '' END PRESENCE_TXT, "); 
			query.append("\n CASE WHEN WRITING_YN='N' THEN 'WRITE' ");
			query.append("\n             WHEN WRITING_YN='Y' AND (WRITE_CHECK_CD IS NULL OR WRITE_CHECK_CD != '2E') THEN 'WAIT' ");  
			query.append("\n WHEN WRITING_YN='Y' AND WRITE_CHECK_CD= '2E' AND WRITE_FINISH_YN = 'N' THEN 'REWRITE' ");
			query.append("\n WHEN WRITING_YN='Y' AND WRITE_CHECK_CD= '2E' AND WRITE_FINISH_YN = 'Y' THEN 'END' ");
			query.append("\n ELSE '' END WRITING_STATUS,  NVL(STS.SM_POINT_TOTAL, 0) SM_POINT_TOTAL, ");
			query.append("\n SCALL_TIME_TRX_RAWID, ");
			query.append("\n CASE WHEN CALL_COM_CD ='TP' AND SP.TEL_NUMBER IS NOT NULL THEN SP.TEL_NUMBER ");
			query.append("\n WHEN CALL_COM_CD ='CP' AND SP.CP_NUMBER IS NOT NULL THEN SP.CP_NUMBER ");
			query.append("\n ELSE SP.EMERGENCY_NUMBER END PHONE, ");
			query.append("\n CASE WHEN (STS.STREAM_URL) IS NOT NULL AND  SYSDATE <  ADD_MONTHS(TO_DATE(ST.CALL_DT),2) THEN '재생' ");  
			query.append("\n WHEN (STS.STREAM_URL) IS NOT NULL AND  SYSDATE >  ADD_MONTHS(TO_DATE(ST.CALL_DT),2)  THEN '만료' ELSE '' END VOD_TXT, ");  
			query.append("\n DECODE(SUBSTR(STS.STREAM_URL, 1, 4), 'http', STS.STREAM_URL, REPLACE(STS.STREAM_URL, 'mms://media.example/call_video/', 'http://media.example:8050/') )  STREAM_URL, ");
			query.append("\n SP.CALL_TYPE_CD, TRUNC((STS.SCORE_PREPARE+STS.SCORE_PART)/200,2)*100 DAY_AVG ");
			query.append("\n FROM SCALL_PAY_TRX SP ");
			query.append("\n INNER JOIN SCALL_PRODUCT_MST SPR ON SP.SCALL_PRODUCT_RAWID=SPR.RAWID ");
			query.append("\n INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID=SP.RAWID AND ST.START_YN = 'Y' ");
			query.append("\n 			   INNER JOIN SCALL_TUTOR_MST STU ON STU.RAWID=ST.SCALL_TUTOR_RAWID ");
			query.append("\n INNER JOIN CONTENTS_MST CM ON CM.RAWID=ST.CONTENTS_RAWID ");
			query.append("\n INNER JOIN BOOK_MST BM ON CM.UNIT_LEVEL= BM.BOOK_CD ");
			query.append("\n INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID AND SU.DEL_YN = 'N' ");
			query.append("\n LEFT JOIN SCALL_TIME_STUDY_TRX STS ON STS.SCALL_TIME_TRX_RAWID = ST.RAWID AND STS.USER_RAWID = SU.USER_RAWID ");
			query.append("\n  WHERE TO_CHAR(ST.CALL_DT,'YYYY-MM') = ? ");
			query.append("\n\t\t AND SP.ACADEMY_RAWID = ? ");

			dataList.add(year + "-" + month);
			dataList.add(academy_rawid);

			if (!search_user_rawid.equals("")) {
				query.append("\n and su.USER_RAWID= ? ");
				dataList.add(search_user_rawid);
			}
			query.append("\n ORDER BY USER_RAWID,ST.CALL_DT ");
			query.append("\n\t\t\t\t\t ) ");
			// Rows for which GETCALLUSERLIST gave no user list are dropped.
			query.append("\n )WHERE USER_LIST IS NOT NULL ");
			
			} 
			rowset = das.select(null, query.toString(), dataList);

		} catch (Exception e) {
			logger.error(e);
		}

		return rowset;

	}

	/**
	 * 수강기록.
	 * 
	 * @param academy_rawid
	 * @param user_rawid
	 * @param year
	 * @param month
	 * @return
	 */
	public LinkedList<Object> getMonth(String academy_rawid, String user_rawid,
			String user_type, String year, String month, String class_rawid) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		try {

			das = new DAS3(AppConfig.getInstance().getDBName());

			// Builds one row per payment and user with the period, average grade, weekly times,
			// tutors and a formatted user list, for a year or month.
			query.append("\n SELECT RAWID,USER_RAWID,TO_CHAR(START_DT,'YYYY-MM-DD') START_DT,TO_CHAR(START_DT,'DY') START_DY,TO_CHAR(END_DT,'YYYY-MM-DD') END_DT,TO_CHAR(END_DT,'DY') END_DY,MONTH_AVG,CALL_TIME,CALL_COUNT,TUTOR_NAME, ");
			// USER_LIST joins '[class]' plus the marked name with commas, drops the leading comma,
			// turns commas into <BR> and the ^s/^e markers into strong tags: two users give
			// '[A]<strong>name1</strong>(id1)<BR>[B]<strong>name2</strong>(id2)'.
			query.append("\n REPLACE(REPLACE(REPLACE(SUBSTR(XMLAGG( XMLELEMENT( x, ','||'['||CLASS_NAME||']'||USER_NAME ) ORDER BY USER_ID).EXTRACT('//text()').GetStringVal(), 2),',','<BR>'),'^s','<strong>'),'^e','</strong>') USER_LIST ");
			query.append("\n FROM ( ");
			query.append(" SELECT DISTINCT SP.RAWID,SU.USER_RAWID,SP.START_DT,SP.END_DT, ");
			// MONTH_AVG is the mean SCALL_GRADE_AVG per payment, user and calendar month of the
			// lesson.
			query.append("\n AVG(SE.SCALL_GRADE_AVG) OVER(PARTITION BY SP.RAWID,SE.USER_RAWID,TO_CHAR(ST.CALL_DT,'YYYY-MM')) MONTH_AVG,ST2.CALL_TIME, SP.CALL_COUNT,STU.TUTOR_NAME, ");
			query.append("\n  '^s'||UM.NAME||'^e('||UM.USER_ID||')' USER_NAME,UM.USER_ID, ");
			// CLASS_NAME falls back to a deleted-class label when no NC class is found through the
			// user's link.
			query.append("\n CASE WHEN CM.RAWID IS NULL THEN '학급삭제' ");
			query.append("\n      WHEN CU.USER_RAWID IS NULL THEN CM.CLASS_NAME||'(학급미편성)' ");
			query.append("\n --WHEN CU.CLASS_RAWID <> SU.CLASS_RAWID THEN CM.CLASS_NAME||'(학급변경)' ");
			query.append("\n ELSE CM.CLASS_NAME END CLASS_NAME ");
			query.append("\n FROM SCALL_PAY_TRX SP ");
			query.append("\n INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID=SP.RAWID AND ST.START_YN = 'Y' ");
			query.append("\n INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID AND SU.DEL_YN = 'N' ");
			// Bind order follows text order: for students user_rawid is added at each of four
			// placeholders (user join, evaluation join, tutor subquery, week subquery); for other
			// users academy_rawid is added at the week subquery and the main WHERE. Month or year,
			// then the optional user and class, come last.
			if (user_type.equals("S")) {
				query.append("\n AND SU.USER_RAWID = ? ");
				dataList.add(user_rawid);
			}
			query.append("\n INNER JOIN USER_MST UM ON UM.RAWID = SU.USER_RAWID AND (UM.USER_STATUS_CD = '01' OR UM.USER_STATUS_CD = '03') ");
			query.append("\n    LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = SU.USER_RAWID AND CU.CLASS_KIND_CD = 'NC' ");
			query.append("\n   LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC'  ");
			query.append("\n LEFT JOIN SCALL_EVALUATION_TRX SE ON SE.SCALL_PAY_TRX_RAWID = SP.RAWID ");
			if (user_type.equals("S")) {
				query.append("\n AND SE.USER_RAWID = ? ");
				dataList.add(user_rawid);
			}
			// ST2 lists each payment's distinct weekly slots as day-and-time pairs joined by '/',
			// ordered by day number and time, with the leading slash removed.
			query.append("\n INNER JOIN ( SELECT RAWID, SUBSTR(XMLAGG( XMLELEMENT( x,  '/'||CALL_DAY||' '||CALL_TIME) ORDER BY CALL_D,CALL_TIME).EXTRACT('//text()').GetStringVal(), 2) CALL_TIME ");
			query.append("\n          FROM ( ");
			query.append("\n          SELECT DISTINCT SP.RAWID,TO_CHAR(ST.CALL_DT,'HH24:MI') CALL_TIME, TO_CHAR(ST.CALL_DT,'DY') CALL_DAY, TO_CHAR(ST.CALL_DT,'D') CALL_D ");
			query.append("\n          FROM SCALL_PAY_TRX SP  ");
			query.append("\n           INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID=SP.RAWID AND ST.START_YN = 'Y' ");
			query.append("\n          WHERE /*ROUND(TO_CHAR(TO_DATE(SP.END_DT)-TO_DATE(SP.START_DT))/7)  =  4  AND*/ SP.DEL_YN = 'N' AND SP.BOOKING_YN = 'N' ");
			query.append("\n          ORDER BY RAWID ");
			query.append("\n          ) GROUP BY RAWID) ST2 ON ST2.RAWID=SP.RAWID /*요일시간*/ ");
			// STU joins each payment's distinct tutor names with commas, in name order.
			query.append("\n INNER JOIN ( SELECT RAWID, SUBSTR(XMLAGG( XMLELEMENT( x, ','||NAME ) ORDER BY NAME).EXTRACT('//text()').GetStringVal(), 2) TUTOR_NAME ");
			query.append("\n FROM ( ");
			query.append("\n SELECT DISTINCT SP.RAWID,STU.NAME ");
			query.append("\n FROM SCALL_PAY_TRX SP ");
			query.append("\n INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID=SP.RAWID AND ST.START_YN = 'Y' ");
			query.append("\n INNER JOIN SCALL_TUTOR_MST STU ON STU.RAWID=ST.SCALL_TUTOR_RAWID ");
			query.append("\n INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID AND SU.DEL_YN = 'N' ");
			if (user_type.equals("S")) {
				query.append("\n AND SU.USER_RAWID = ? ");
				dataList.add(user_rawid);
			}
			query.append("\n WHERE /*ROUND(TO_CHAR(TO_DATE(SP.END_DT)-TO_DATE(SP.START_DT))/7)  =  4  AND*/ SP.DEL_YN = 'N' AND SP.BOOKING_YN = 'N' ");
			query.append("\n )GROUP BY RAWID) STU ON STU.RAWID = SP.RAWID /*강사*/ ");
			query.append("\n INNER JOIN ( ");
			// WEEK_CNT is CALL_COUNT over the number of distinct time slots, and only payments
			// reaching 4 are kept: 8 lessons over 2 slots give 4 and stay, 6 over 2 give 3 and are
			// dropped.
			query.append("\n		 SELECT RAWID, CALL_COUNT/SUM(TIME_CNT) WEEK_CNT ");
			query.append("\n		FROM( ");
			query.append("\n		         SELECT SP.RAWID, SP.CALL_COUNT, COUNT(DISTINCT SCALL_TIME_TIMEID) TIME_CNT ");
			query.append("\n FROM SCALL_PAY_TRX SP ");
			query.append("\n INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID=SP.RAWID AND ST.START_YN = 'Y' ");
			query.append("\n INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID AND SU.DEL_YN = 'N' ");
			if (user_type.equals("S")) {
				query.append("\n AND SU.USER_RAWID = ? ");
				dataList.add(user_rawid);
			}
			query.append("\n WHERE SP.DEL_YN = 'N' AND SP.BOOKING_YN = 'N' ");
			if (!user_type.equals("S")) {
				query.append("\n AND SP.ACADEMY_RAWID = ? ");
				dataList.add(academy_rawid);
			}
			query.append("\n GROUP BY SP.RAWID, SP.CALL_COUNT ");
			query.append("\n )GROUP BY RAWID,CALL_COUNT ");
			query.append("\n ) WEEK_CNT ON WEEK_CNT.RAWID = SP.RAWID AND WEEK_CNT >=  4 /*주수 확인*/ ");
			query.append("\n WHERE SP.DEL_YN = 'N' AND SP.BOOKING_YN = 'N' ");
			if (!user_type.equals("S")) {
				query.append("\n AND SP.ACADEMY_RAWID = ? ");
				dataList.add(academy_rawid);
			}
			if (!month.equals("")) {
				query.append("\n AND TO_CHAR(ST.CALL_DT,'YYYY-MM') =  ? ");
				dataList.add(year + "-" + month);
			}

			else {
				query.append("\n AND TO_CHAR(ST.CALL_DT,'YYYY') =  ? ");
				dataList.add(year);
			}
			// A non-empty user_rawid adds one more bind, so for a student it is bound five times
			// in all.
			if (!user_rawid.equals("")) {
				query.append("\n AND SU.USER_RAWID =  ? ");
				dataList.add(user_rawid);
			}

			// class_rawid restricts rows to the class found through the user's NC link.
			if (!class_rawid.equals("")) {
				query.append("\n AND CM.RAWID =  ? ");
				dataList.add(class_rawid);
			}
			query.append("\n ORDER BY RAWID ");
			query.append("\n		)GROUP BY RAWID,USER_RAWID,START_DT,END_DT,MONTH_AVG,CALL_TIME,CALL_COUNT,TUTOR_NAME ");

			rowset = das.select(null, query.toString(), dataList);

		} catch (Exception e) {
			logger.error(e);
		}

		return rowset;
	}

	/**
	 * B2C 쿠폰 구매 완료 처리 및 쿠폰번호 MMS 발송 등록.
	 * 
	 * @param LGD_OID
	 * @return
	 */
	public int insertB2cTrx(String LGD_OID) {

		// Completes a consumer coupon purchase: records the order and the issued coupon, marks the
		// ACADEMY_CASH_TRX row paid, and queues an MMS carrying the coupon number, all in one
		// transaction. Returns 1 after commit and -1 after any exception, with rollback.
		int iResult = 0;
		LinkedHashMap<String, String> tempMap = new LinkedHashMap<String, String>();
		Connection conn = null;
		String sql = "";
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = null;
		LinkedList<Object> rowset2 = null;
		LinkedList<Object> rowset3 = null;
		long lNow = System.currentTimeMillis();
		LinkedHashMap<Object, Object> columnMap = new LinkedHashMap<Object, Object>();
		LinkedHashMap<Object, Object> tempMap2 = new LinkedHashMap<Object, Object>();

		try {

			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();

			// Each lookup reads get(0), so a missing purchase, user or PG status row throws before
			// anything is written.
			sql = "SELECT USER_RAWID FROM ACADEMY_CASH_TRX WHERE LGD_OID = ? ";
			dataList.add(LGD_OID);
			rowset = das.select(null, sql, dataList);
			dataList.clear();
			String user_rawid = ((LinkedHashMap<Object, Object>) rowset.get(0))
					.get("user_rawid").toString();

			sql = "SELECT NAME,USER_ID,SHELNUM FROM USER_MST WHERE RAWID = ? ";
			dataList.add(user_rawid);
			rowset2 = das.select(null, sql, dataList);
			dataList.clear();
			String name = ((LinkedHashMap<Object, Object>) rowset2.get(0))
					.get("name").toString();
			String user_id = ((LinkedHashMap<Object, Object>) rowset2.get(0))
					.get("user_id").toString();
			String shelNum = ((LinkedHashMap<Object, Object>) rowset2.get(0))
					.get("shelnum").toString();

			sql = "SELECT LGD_AMOUNT,LGD_PAYDATE,LGD_TIMESTAMP,LGD_BUYERPHONE,LGD_PRODUCTINFO FROM COMMON_PG_STATUS_TRX WHERE LGD_OID = ? ORDER BY CREATE_DT DESC";
			dataList.add(LGD_OID);
			rowset3 = das.select(null, sql, dataList);
			dataList.clear();
			String amount = ((LinkedHashMap<Object, Object>) rowset3.get(0))
					.get("lgd_amount").toString();
			String payDate = ((LinkedHashMap<Object, Object>) rowset3.get(0))
					.get("lgd_paydate").toString();
			String timestamp = ((LinkedHashMap<Object, Object>) rowset3.get(0))
					.get("lgd_timestamp").toString();
			((LinkedHashMap<Object, Object>) rowset3.get(0))
					.get("lgd_buyerphone").toString();
			String productinfo = ((LinkedHashMap<Object, Object>) rowset3.get(0))
					.get("lgd_productinfo").toString();

			// 상품명에서 숫자만 추출하여 쿠폰 개월수로 사용
			String coupon_months = productinfo.replaceAll("[^0-9]", "");
			// Non-digits were stripped just above, so a product name containing 12 gives 12
			// months, while one containing both 3 and 2 gives 32. One generated coupon number goes
			// into the order table, the coupon table and the message body.
			String coupon_ids = generate_coupon();

			tempMap.put("ORDER_NUMBER", LGD_OID);
			tempMap.put("USER_NAME", name);
			tempMap.put("USER_ID", user_id);
			tempMap.put("PRODUCT_NAME", productinfo);
			tempMap.put("PRODUCT_COUNT", "1");
			// The PG amount fills all three amount columns, and the PG pay time both pay and order
			// dates; the user's own name and mobile number from USER_MST stand for both orderer
			// and receiver.
			tempMap.put("TOTAL_PAY_AMOUNT", amount);
			tempMap.put("PRODUCT_AMOUNT", amount);
			tempMap.put("DELIVER_AMOUNT", amount);
			tempMap.put("PAY_DATE", payDate);
			tempMap.put("ORDER_DATE", payDate);
			tempMap.put("ORDER_USER_NAME", name);
			tempMap.put("ORDER_USER_CEL", shelNum);
			tempMap.put("RECEIVE_USER_NAME", name);
			tempMap.put("RECEIVE_USER_CEL", shelNum);
			tempMap.put("ORDER_STATUS", "RG");
			tempMap.put("COUPON_IDS", coupon_ids);
			tempMap.put("COUPON_MONTHS", coupon_months);
			tempMap.put("COUPON_SEND", "0");
			tempMap.put("INSERT_DAT", timestamp);
			tempMap.put("UPDATE_DAT", timestamp);

			das.insert(conn, "TBL_B2C_PAY", tempMap);

			String coupon_issue = "B2C회원";
			String coupon_tag = "ENglishNAVI 사이트";

			columnMap.put("order_number", LGD_OID);
			columnMap.put("coupon_issue", coupon_issue);
			columnMap.put("coupon_tag", coupon_tag);
			columnMap.put("coupon_id", coupon_ids);
			columnMap.put("receive_user_name", name);
			columnMap.put("receive_user_cel", shelNum);
			columnMap.put("coupon_months", coupon_months);
			columnMap.put("coupon_send", 1);
			columnMap.put("coupon_status", "SD");
			// insert_dat and update_dat here are the epoch milliseconds taken at method entry,
			// whereas the order table stores the PG timestamp text.
			columnMap.put("insert_dat", lNow);
			columnMap.put("update_dat", lNow);

			das.insert(conn, "tbl_b2c_coupon", columnMap);

			// ACADEMY_CASH_TRX 컬럼 값 갱신
			sql = "SELECT LGD_PAYDATE FROM COMMON_PG_STATUS_TRX WHERE LGD_OID = ? ORDER BY CREATE_DT DESC";
			// This second read of the newest pay time leaves dataList holding only the OID, which
			// the ACADEMY_CASH_TRX update uses as its WHERE bind.
			dataList.add(LGD_OID);
			rowset = das.select(null, sql, dataList);
			payDate = ((LinkedHashMap<Object, Object>) rowset.get(0))
					.get("lgd_paydate").toString();

			Function func = new Function(); // 함수 구문이 포함.
			func.columnName = "PAY_DT";
			func.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
			func.funcList = new LinkedList<String>();
			func.funcList.add(payDate);

			tempMap2.put("PAY_YN", "Y");
			tempMap2.put(func, null); // 함수 구문
			das.update(conn, "ACADEMY_CASH_TRX", tempMap2, "WHERE LGD_OID = ?", dataList);

			// 쿠폰번호 MMS 발송 등록
			String sql2 = "select em_tran_mms_seq.nextval seq from dual";
			// The MMS sequence is fetched first so the same number keys the em_tran_mms body row
			// and is referenced from the em_tran send row through TRAN_ETC4.
			LinkedList rowset_em_tran_mms_seq = das.select(conn, sql2, null);
			LinkedHashMap row_em_tran_mms_seq = (LinkedHashMap) rowset_em_tran_mms_seq.getFirst();
			String em_tran_mms_seq = UltraUtil.checkString((String) row_em_tran_mms_seq.get("seq"), "-1");

			String product_name = "English NAVI";

			columnMap.clear();
			columnMap.put("mms_seq", em_tran_mms_seq);
			columnMap.put("file_cnt", 0);
			columnMap.put("mms_body", "가온스쿨 상품\n\n\"" + product_name
					+ "\"을 구매해 주셔서 감사합니다.\n\n쿠폰번호 : " + coupon_ids
					+ "\n\n- 해당 쿠폰은 \"English NAVI\" 사이트에서만 사용 가능합니다.\n"
					+ "- 쿠폰 사용등록 후 환불이 되지 않습니다.\n"
					+ "- 이용안내\n"
					+ "1. 사이트 http://www.learning.example 에서 회원으로 가입\n"
					+ "2. 쿠폰 등록\n"
					+ "3. \"도서관리\"에서 사용 도서선택\n"
					+ "4. 학습하기\n\n"
					+ "기타관련 문의사항은 고객센터 02-000-0000 으로 문의 하시기 바랍니다\n\n"
					+ "감사합니다.");
			columnMap.put("mms_subject", "가온스쿨 상품 구매 안내");
			das.insert(conn, "em_tran_mms", columnMap);

			columnMap.clear();
			columnMap.put("tran_pr+em_tran_pr.NEXTVAL", null);
			columnMap.put("tran_phone", shelNum);
			columnMap.put("tran_callback", "02-000-0000");
			columnMap.put("tran_status", "1");
			columnMap.put("tran_date+sysdate", null);
			columnMap.put("TRAN_ETC3", "M");
			columnMap.put("TRAN_TYPE", "6");
			columnMap.put("TRAN_ETC4", em_tran_mms_seq);
			das.insert(conn, "em_tran", columnMap);

			// iResult is set before commit; a commit failure switches it to -1 in the catch.
			iResult = 1;

			das.commit(conn);

		} catch (Exception e) {
			System.out.println(e);
			logger.error(e);
			iResult = -1;
			das.rollback(conn);
		}

		return iResult;
	}

	/**
	 * xxxx-xxxx-xxxx-xxxx 형식의 쿠폰번호 생성.
	 * 
	 * @return
	 */
	public String generate_coupon() {
		// Joins four s4 blocks with hyphens into 19 characters, for example a3k9-0bx2-q7d1-4m8z.
		String coupon_ids = s4() + '-' + s4() + '-' + s4() + '-' + s4();
		String coupon_ids_lower = coupon_ids.toLowerCase();
		return coupon_ids_lower;
	}

	/**
	 * 영문 소문자 또는 숫자 4자리 생성.
	 * 
	 * @return
	 */
	public String s4() {
		// Each of the four characters is a coin flip between a lowercase letter (97 + 0..25 covers
		// a to z) and a digit 0 to 9, so any one digit has probability 1/20 and any one letter
		// 1/52. A new SecureRandom is created per call.
		SecureRandom rnd = new SecureRandom();
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < 4; i++) {
			if (rnd.nextBoolean()) {
				buf.append((char) (rnd.nextInt(26) + 97));
			} else {
				buf.append(rnd.nextInt(10));
			}
		}
		return buf.toString();
	}
	
}
