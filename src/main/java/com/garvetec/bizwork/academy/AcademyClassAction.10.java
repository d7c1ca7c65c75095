package com.garvetec.bizwork.academy;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.Command;
import com.garvetec.core.dao.ObjectDAO;
import java.sql.Connection;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class AcademyClassAction extends ObjectDAO implements Command {
	Logger logger = Logger.getLogger(this.getClass());

	protected DAS3 das3 = null;
	protected Connection conn = null;

	/**
	 * 학급 정보 가져오는 쿼리
	 * month_yn 이 Y 이면 월과금 기준, 아니면 쿠폰 기준으로 학생 사용 상태를 구한다.
	 * 
	 * @param req
	 * @param res
	 * @param academy_rawid
	 * @param class_rawid
	 * @param month_yn
	 */
	private LinkedList<Object> sqlClassInfo2014(HttpServletRequest req, HttpServletResponse res, int academy_rawid,
			String class_rawid, String month_yn) {
		LinkedList<Object> dataList = new LinkedList<Object>();
		LinkedList<Object> rowset = new LinkedList<Object>();

		// Each call replaces the shared das3 field with a new DAS3 for the configured database.
		// The conn field is passed to select as it stands.
		das3 = new DAS3(AppConfig.getInstance().getDBName());
		try {
			StringBuffer query = new StringBuffer(32);
			query.setLength(0);

			// Any value other than "Y" takes the coupon branch. A null month_yn throws inside the
			// try, is logged, and leads to an empty list.
			if (month_yn.equals("Y")) {
				query.append("/* use:WEB; method-name:" + getClass().getName()
						+ "AcademyClassAction.java || sqlClassInfo2014 학급편성 > 학급목록 */");
				query.append("/* 월과금일경우(월결제 사용 미사용) */");
				// Commas in the class name become HTML line breaks for display.
				query.append("\n    SELECT DISTINCT CLASS_RAWID,  REPLACE(CLASS_NAME, ',', '<br />') AS CLASS_NAME  ");
				query.append("\n         , DESCRIPTION AS CLASS_MENO, TUTOR_NAME, GRADE_NAME  ");
				// In Oracle '' is NULL and DECODE treats two NULLs as equal, so a class row with
				// no member gets a NULL status and count instead of a value.
				query.append("\n         , DECODE(USER_NAME , '' , '', USE_STATUS) AS USE_STATUS ");
				query.append("\n         , DECODE(USER_NAME , '' , '' , USER_COUNT) AS USER_COUNT ");
				// The names are aggregated per status group, so after DISTINCT there is one row
				// per status, and each row lists that group's members separated by " / ".
				query.append("\n         , REPLACE(LISTAGG(USER_NAME,',') WITHIN GROUP (ORDER BY ROWNUM) OVER(PARTITION BY USE_STATUS),',',' / ') AS USER_NAME ");
				query.append("\n    FROM (  ");
				query.append("\n         SELECT CLASS_RAWID,RAWID, USER_NAME, USER_ID ");
				query.append("\n               , CLASS_NAME ,APPLY_DT,STOP_DT,STOP_YN,STOP_CNT  ");
				query.append("\n               , DESCRIPTION, TUTOR_NAME, GRADE_NAME ");
				// Only '01' counts as in use ('Y'). Every other code becomes 'N', and so does a
				// NULL code from a class with no linked user.
				query.append("\n               , DECODE(USE_STATUS, '01' ,'Y' ,'N') AS USE_STATUS ");
				// COUNT skips NULLs, so the NULL-status partition counts 0.
				query.append("\n               , COUNT(USE_STATUS) OVER (PARTITION BY USE_STATUS) AS USER_COUNT ");
				query.append("\n         FROM (  ");
				query.append("\n               SELECT UM.RAWID, UM.NAME AS USER_NAME, UM.USER_ID, CM.RAWID AS CLASS_RAWID, CM.CLASS_NAME ");
				query.append("\n                         , UMT.APPLY_DT,UMT.STOP_DT, CM.DESCRIPTION, NVL(TM.NAME, '')AS TUTOR_NAME, CM3.DESCRIPTION AS  GRADE_NAME ");
				// The order of the WHEN arms matters: no APPLY_DT gives '03' first, then a stop
				// date before today gives '06' even if the start has passed, then '04' set by 'S',
				// then a future start gives '02', and anything else that has started gives '01'.
				query.append("\n                         , CASE WHEN UMT.APPLY_DT IS NULL THEN '03'  ");
				query.append("\n                                   WHEN UMT.STOP_DT < TO_CHAR(SYSDATE,'YYYY-MM-DD')  THEN '06' ");
				query.append("\n                                   WHEN UMT.TO_USE_STATUS_CD = '04' AND UMT.WORKED_BY = 'S' THEN UMT.TO_USE_STATUS_CD ");
				query.append("\n                                   WHEN UMT.APPLY_DT > SYSDATE  THEN '02' ");
				query.append("\n                                   WHEN UMT.APPLY_DT <= SYSDATE THEN '01' ");
				query.append("\n                           END USE_STATUS  ");
				query.append("\n                         , SK.STOP_YN,STOP_END.STOP_CNT ");
				query.append("\n                 FROM CLASS_MST CM  ");
				query.append("\n                 LEFT JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID ");
				query.append("\n                 LEFT JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID AND UM.ACADEMY_RAWID = CM.ACADEMY_RAWID ");
				query.append("\n                 LEFT JOIN TUTOR_MST TM ON TM.ACADEMY_RAWID = ? AND TM.RAWID = CM.TUTOR_RAWID AND TM.TUTOR_STATUS_CD = '01' ");
				query.append("\n                 LEFT JOIN CODE_MST CM3 ON CM3.CATEGORY = 'GRADE_CD' AND CM3.CODE = CM.GRADE_CD ");
				query.append("\n                 LEFT JOIN USER_MONTH_MST UMM ON UMM.USER_RAWID = UM.RAWID ");
				query.append("\n                 LEFT JOIN USER_MONTH_TRX UMT ON UMT.RAWID = UMM.USER_MONTH_TRX_RAWID  ");
				// Only transactions created since the first of this month ('YYYY-MM-' plus '01'),
				// or whose stop date is still ahead, are joined. Older ones leave the status CASE
				// with a NULL APPLY_DT.
				query.append("\n                                                                AND (UMT.CREATE_DT >= TO_CHAR(SYSDATE,'YYYY-MM-')||'01' OR UMT.STOP_DT >= SYSDATE )");
				query.append("\n                 LEFT JOIN ( ");
				// CT counts this month's stop dates entered with WORKED_BY 'W': 1 gives 'Y', 2
				// gives 'M', and 3 or more gives 'N'. A user with no such row gets NULL through
				// the LEFT JOIN.
				query.append("\n                 SELECT CASE WHEN CT = 1 THEN 'Y' ");
				query.append("\n                                    WHEN CT = 2 THEN 'M' ");
				query.append("\n                                    ELSE 'N' END STOP_YN,USER_RAWID FROM(   ");
				query.append("\n                                             SELECT DISTINCT UMT.USER_RAWID, COUNT(UMT.STOP_DT) OVER (PARTITION BY UMT.USER_RAWID) CT    ");
				query.append("\n                                             FROM  USER_MONTH_TRX UMT  ");
				query.append("\n                                             WHERE UMT.STOP_DT IS NOT NULL AND UMT.CREATE_DT >= TO_CHAR(SYSDATE,'YYYY-MM-')||'01' AND UMT.WORKED_BY = 'W' AND UMT.ACADEMY_RAWID = ?    ");
				query.append("\n                                              )    ");
				query.append("\n                )SK ON SK.USER_RAWID = UM.RAWID    ");
				query.append("\n                 LEFT JOIN (   ");
				// 'Y' when the user has any 'W' stop dated from the first of this month up to
				// today.
				query.append("\n                               SELECT CASE WHEN NVL(CT,0) != 0 THEN 'Y' ");
				query.append("\n                               ELSE 'N' END STOP_CNT,USER_RAWID FROM( ");
				query.append("\n                                             SELECT DISTINCT UMT.USER_RAWID, COUNT(UMT.STOP_DT) OVER (PARTITION BY UMT.USER_RAWID) CT   ");
				query.append("\n                                              FROM  USER_MONTH_TRX UMT   ");
				query.append("\n                               WHERE UMT.STOP_DT IS NOT NULL AND UMT.STOP_DT BETWEEN TO_CHAR(SYSDATE,'YYYY-MM-')||'01'  ");
				query.append("\n                                AND TO_CHAR(SYSDATE,'YYYY-MM-DD') AND UMT.WORKED_BY = 'W' AND UMT.ACADEMY_RAWID = ?  ");
				query.append("\n                                )   ");
				query.append("\n                 )STOP_END ON STOP_END.USER_RAWID = UM.RAWID  ");
				query.append("\n                 WHERE CM.ACADEMY_RAWID = ? AND CM.DEL_YN = 'N' ");
				query.append("\n                 AND CM.RAWID = ?  ");
				query.append("\n           ) ");
				// DESC puts 'Y' before 'N', and Oracle sorts NULLs first under DESC, so an
				// empty-class row comes before both.
				query.append("\n      ) ORDER BY USE_STATUS DESC ");

				// The binds follow placeholder order: the tutor join, the SK subquery, the
				// STOP_END subquery, the class academy filter, then the class id.
				dataList.add(academy_rawid);
				dataList.add(academy_rawid);
				dataList.add(academy_rawid);
				dataList.add(academy_rawid);
				dataList.add(class_rawid);

			} else {

				query.append("/* use:WEB; method-name:" + getClass().getName()
						+ "AcademyClassAction.java || sqlClassInfo2014 학급편성 > 학급목록 */");
				query.append("/* 코인(쿠폰 사용 미사용) */");
				query.append("\n   SELECT DISTINCT  CLASS_RAWID, REPLACE(CLASS_NAME, ',', '<BR />') CLASS_NAME  ");
				query.append("\n         , DESCRIPTION AS CLASS_MENO , TUTOR_NAME, GRADE_NAME ");
				query.append("\n         , DECODE(USER_NAME , '' , '', USE_STATUS) AS USE_STATUS ");
				query.append("\n         , DECODE(USER_NAME , '' , 0 , USER_COUNT) AS USER_COUNT ");
				query.append("\n         , REPLACE(LISTAGG( USER_NAME,',') WITHIN GROUP (ORDER BY ROWNUM) OVER(PARTITION BY USE_STATUS),',',' / ') AS USER_NAME ");
				query.append("\n    FROM ( ");
				query.append("\n         SELECT CLASS_RAWID ,CLASS_NAME ,DESCRIPTION, USER_NAME, TUTOR_NAME, GRADE_NAME, USE_STATUS ");
				query.append("\n            , COUNT(USE_STATUS) OVER (PARTITION BY USE_STATUS) AS USER_COUNT  ");
				query.append("\n         FROM ( ");
				query.append("\n             SELECT UM.RAWID, UM.NAME AS USER_NAME, UM.USER_ID, CM.RAWID CLASS_RAWID, CM.CLASS_NAME ");
				query.append("\n                      , CM.DESCRIPTION , UC.CP_APPLY_YN , UC.CP_APPLY_DT ");
				query.append("\n                      , UC.RAWID UC_RAWID, UC.CREATE_DT ");
				query.append("\n                      , NVL(TM.NAME, '')AS  TUTOR_NAME ");
				query.append("\n                      , CM3.DESCRIPTION AS  GRADE_NAME ");
				query.append("\n                      , CASE  ");
				// Both arms give 'Y', so together they mark a coupon as in use from CP_APPLY_DT
				// onward when CP_APPLY_YN is 'Y'. A NULL apply date or a flag other than 'Y' gives
				// 'N'.
				query.append("\n                             WHEN UC.CP_APPLY_YN = 'Y' AND TO_CHAR(SYSDATE, 'YYYY-MM-DD') BETWEEN UC.CP_APPLY_DT AND UC.CP_APPLY_DT + 5 THEN 'Y' ");
				query.append("\n                             WHEN UC.CP_APPLY_YN = 'Y' AND UC.CP_APPLY_DT + 6 <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN 'Y' ");
				query.append("\n                             ELSE 'N' ");
				query.append("\n                        END USE_STATUS ");
				query.append("\n              FROM CLASS_MST CM  ");
				query.append("\n              LEFT JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID  ");
				query.append("\n              LEFT JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID AND UM.ACADEMY_RAWID = CM.ACADEMY_RAWID ");
				query.append("\n              LEFT JOIN USER_COUPON_MST UC ON UC.ACADEMY_RAWID = UM.ACADEMY_RAWID AND UC.USER_RAWID = UM.RAWID AND UC.COUPON_TYPE = ? ");
				query.append("\n              LEFT JOIN TUTOR_MST TM ON TM.ACADEMY_RAWID = ? AND TM.RAWID = CM.TUTOR_RAWID AND TM.TUTOR_STATUS_CD = '01' ");
				query.append("\n              LEFT JOIN CODE_MST CM3 ON CM3.CATEGORY = 'GRADE_CD' AND CM3.CODE = CM.GRADE_CD ");
				query.append("\n              WHERE CM.ACADEMY_RAWID = ? AND CM.DEL_YN = 'N'");
				query.append("\n              AND CM.RAWID = ? ");
				query.append("\n         )  ");
				query.append("\n   ) ORDER BY USE_STATUS DESC ");

				// The coupon type comes from the "coupon.coupontypecd" property and fills the
				// COUPON_TYPE placeholder. After it come the tutor join, the academy filter and
				// the class id.
				dataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));
				dataList.add(academy_rawid);
				dataList.add(academy_rawid);
				dataList.add(class_rawid);
			}
			rowset = das3.select(conn, query.toString(), dataList);
		} catch (Exception e) {
			// Errors are only logged, so the caller gets an empty list and cannot tell a failure
			// from a class with no rows.
			logger.error(e);
		}
		return rowset;
	}

	/**
	 * 교재정보 가져오는 쿼리
	 * 
	 * @param req
	 * @param res
	 * @param academy_rawid
	 * @param class_rawid
	 */
	private LinkedList<Object> sqlClassBookInfo2014(HttpServletRequest req, HttpServletResponse res, int academy_rawid,
			String class_rawid) {
		LinkedList<Object> dataList = new LinkedList<Object>();
		LinkedList<Object> rowset = new LinkedList<Object>();

		das3 = new DAS3(AppConfig.getInstance().getDBName());
		try {
			StringBuffer query = new StringBuffer(32);
			query.setLength(0);

			query.append("/* use:WEB; method-name:" + getClass().getName()
					+ "AcademyClassAction.java || sqlClassBookInfo2014  출판사 및 교재  */");
			// DISTINCT collapses the one row per linked book into one row per class.
			query.append("\n    SELECT DISTINCT CB.CLASS_RAWID, CNT1.TOT_BOOK_CNT, PM.TOTAL_COMPANY_COUNT  ");
			query.append("\n              , CNT2.NOW_BOOK_CNT, PMA.NOW_COMPANY_COUNT, PMA.NOW_COMPANY_NAME  ");
			query.append("\n              , CNT3.NOW_BOOK_NAME ");
			query.append("\n     FROM CLASS_BOOK_LINK_MST CB  ");
			// These INNER JOINs drop the class entirely when it has no book link whose END_DT is
			// still ahead with a known publisher. In that case no row is returned, even though the
			// later joins are LEFT.
			query.append("\n     INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID ");
			query.append("\n     INNER JOIN (  ");
			query.append("\n         SELECT CLASS_RAWID, COMPANY_COUNT AS TOTAL_COMPANY_COUNT ");
			query.append("\n         FROM(  ");
			// After GROUP BY each row is one publisher, so COUNT(*) OVER() is the number of
			// publishers. For example, three books from two publishers give 2.
			query.append("\n                 SELECT CB.CLASS_RAWID, BM.COMPANY_CD, PM.NAME, COUNT(*) OVER() COMPANY_COUNT ");
			query.append("\n                 FROM CLASS_BOOK_LINK_MST CB ");
			query.append("\n                 INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID ");
			query.append("\n                 INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD ");
			query.append("\n                 WHERE  CB.CLASS_RAWID = ? ");
			query.append("\n                 AND CB.END_DT >= SYSDATE");
			query.append("\n                 GROUP BY CB.CLASS_RAWID, BM.COMPANY_CD, PM.NAME ");
			query.append("\n         ) GROUP BY CLASS_RAWID, COMPANY_COUNT ");
			query.append("\n      ) PM ON PM.CLASS_RAWID = CB.CLASS_RAWID ");
			query.append("\n      LEFT JOIN (  ");
			// The total counts distinct book names that have not ended, including ones whose
			// START_DT is still ahead. NOW_BOOK_CNT below counts only books that have already
			// started.
			query.append("\n                     SELECT COUNT(BOOK_NAME) AS TOT_BOOK_CNT ,CLASS_RAWID FROM (  ");
			query.append("\n                             SELECT BOOK_NAME, A.CLASS_RAWID FROM CLASS_BOOK_LINK_MST A, BOOK_MST B ");
			query.append("\n                             WHERE A.BOOK_RAWID=B.RAWID ");
			query.append("\n                             AND    A.ACADEMY_RAWID = ? ");
			query.append("\n                             AND    A.CLASS_RAWID =  ? ");
			query.append("\n                             AND    A.END_DT >= SYSDATE ");
			query.append("\n                             GROUP BY BOOK_NAME, CLASS_RAWID ");
			query.append("\n                     ) GROUP BY CLASS_RAWID ");
			query.append("\n      ) CNT1 ON CNT1.CLASS_RAWID = CB.CLASS_RAWID ");
			query.append("\n      LEFT JOIN (  ");
			query.append("\n                     SELECT CLASS_RAWID, COMPANY_COUNT AS NOW_COMPANY_COUNT ");
			query.append("\n                               , LISTAGG(NAME, '/') WITHIN GROUP (ORDER BY NAME) NOW_COMPANY_NAME ");
			query.append("\n                     FROM(  ");
			query.append("\n                             SELECT CB.CLASS_RAWID, BM.COMPANY_CD, PMA.NAME, COUNT(*) OVER() COMPANY_COUNT ");
			query.append("\n                             FROM CLASS_BOOK_LINK_MST CB ");
			query.append("\n                             INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID ");
			query.append("\n                             INNER JOIN PARTNER_MST PMA ON PMA.COMPANY_CD = BM.COMPANY_CD ");
			query.append("\n                             WHERE  CB.CLASS_RAWID = ? ");
			query.append("\n                             AND CB.START_DT <= TO_CHAR(SYSDATE ,'YYYY-MM-DD') ");
			query.append("\n                             AND CB.END_DT >= SYSDATE ");
			query.append("\n                             GROUP BY CB.CLASS_RAWID, BM.COMPANY_CD, PMA.NAME ");
			query.append("\n                        ) GROUP BY CLASS_RAWID, COMPANY_COUNT ");
			query.append("\n       ) PMA ON PMA.CLASS_RAWID = CB.CLASS_RAWID  ");
			query.append("\n       LEFT JOIN ( ");
			query.append("\n                       SELECT COUNT(BOOK_NAME) AS NOW_BOOK_CNT ,CLASS_RAWID FROM ( ");
			query.append("\n                                    SELECT BOOK_NAME, A.CLASS_RAWID FROM CLASS_BOOK_LINK_MST A, BOOK_MST B ");
			query.append("\n                                    WHERE  A.BOOK_RAWID=B.RAWID ");
			query.append("\n                                    AND    A.ACADEMY_RAWID = ? ");
			query.append("\n                                    AND    A.CLASS_RAWID = ? ");
			query.append("\n                                    AND A.START_DT <= TO_CHAR(SYSDATE ,'YYYY-MM-DD') ");
			query.append("\n                                    AND A.END_DT >= SYSDATE ");
			query.append("\n                                    GROUP BY BOOK_NAME, CLASS_RAWID ");
			query.append("\n                        ) GROUP BY CLASS_RAWID ");
			query.append("\n        ) CNT2 ON CNT2.CLASS_RAWID = CB.CLASS_RAWID ");
			query.append("\n        LEFT JOIN ( ");
			query.append("\n                        SELECT CLASS_RAWID  ");
			query.append("\n                                   , LISTAGG(BOOK_NAME, '/ ') WITHIN GROUP (ORDER BY BOOK_NAME) NOW_BOOK_NAME ");
			query.append("\n                        FROM (  ");
			query.append("\n                                 SELECT * FROM (  ");
			// ROW_NUMBER over the grouped names keeps only the first five alphabetically for the
			// name list. NOW_BOOK_CNT can therefore exceed the number of names shown.
			query.append("\n                                               SELECT ROW_NUMBER() OVER(PARTITION BY CLASS_RAWID ORDER BY BOOK_NAME) AS RN, BOOK_NAME, A.CLASS_RAWID ");
			query.append("\n                                               FROM CLASS_BOOK_LINK_MST A, BOOK_MST B  ");
			query.append("\n                                               WHERE A.BOOK_RAWID=B.RAWID  ");
			query.append("\n                                               AND A.ACADEMY_RAWID = ? ");
			query.append("\n                                               AND A.CLASS_RAWID = ? ");
			query.append("\n                                               AND A.START_DT <= TO_CHAR(SYSDATE ,'YYYY-MM-DD') ");
			query.append("\n                                               AND A.END_DT >= SYSDATE ");
			query.append("\n                                               GROUP BY BOOK_NAME, CLASS_RAWID ");
			query.append("\n                                      ) WHERE RN <= 5 ");
			query.append("\n                        ) GROUP BY CLASS_RAWID ");
			query.append("\n            ) CNT3 ON CNT3.CLASS_RAWID = CB.CLASS_RAWID ");
			query.append("\n         WHERE  CB.CLASS_RAWID = ? ");

			// The binds follow placeholder order: the publisher subquery (class), CNT1 (academy,
			// class), PMA (class), CNT2 (academy, class), CNT3 (academy, class), and the outer
			// WHERE (class).
			dataList.add(class_rawid);
			dataList.add(academy_rawid);
			dataList.add(class_rawid);

			dataList.add(class_rawid);
			dataList.add(academy_rawid);
			dataList.add(class_rawid);

			dataList.add(academy_rawid);
			dataList.add(class_rawid);

			dataList.add(class_rawid);

			rowset = das3.select(conn, query.toString(), dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}

}
