/*
 * Reads and changes the writing assignments of a class through the DAS3 accessor.
 * WRITING_CLASS_TRX holds assignments given to a whole class ('C'). WRITING_USER_TRX holds each
 * student's copy, or a personal assignment ('P') when its WRITING_CLASS_TRX_RAWID is null. The
 * list queries report monthly submission, correction and rewriting counts, the detail queries
 * fetch single writings for viewing or printing, and the write methods move subject dates,
 * soft-delete writings with a refund of remaining counts, and store a tutor's correction. Every
 * method creates a new DAS3 in the shared das field, binds its values in '?' placeholder order and
 * catches its own exceptions; the write methods run on one connection from beginTrans that ends in
 * commit or rollback.
 */
package com.garvetec.bizwork.lms.writing;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class WritingInquiryDAO {
	/**
	 * The logger is keyed by the runtime class, so a subclass would log under its own name.
	 */
	private Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Holds only the accessor of the latest call; each public method overwrites it with a new DAS3
	 * for the configured database before any query, so nothing carries over between calls.
	 */
	private DAS3 das = null;
	
	/**
	 * Lists one month of a class's writing by merging class-wide assignments, one aggregated row
	 * each, with personal assignments, one row per student writing. base_month is compared with
	 * TO_CHAR(..., 'YYYY-MM'), so it must use that form, and a null base_month falls back to the
	 * current month through NVL. Rows are sorted by subject date, and on the same date 'C' rows
	 * come before 'P' rows.
	 */
	@SuppressWarnings("unchecked")
	public LinkedList<Object> getWritingAll(String class_rawid, String base_month) {
		LinkedList<Object> rowset = new LinkedList<>();
		LinkedList<String> dataList = new LinkedList<>();
		StringBuffer query = new StringBuffer(32);
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			// The class name goes into the statement text only as an SQL comment, which the
			// database ignores; every query in this class starts this way.
			query.append("    /* use:WEB; method-name:" + this.getClass().getName() + " */  ");
			query.append("\n   SELECT CLASS_RAWID , RAWID, SUBJECT_DT ");
			query.append("\n            , WRITING_RATE ,WRITING_CHECK_RATE , REWRITING_RATE   ");
			// S_DATE is the month and day followed by the weekday label from DAYS in parentheses.
			query.append("\n            , TO_CHAR(SUBJECT_DT , 'MM/DD') || '('|| DAYS ||')'AS S_DATE ");
			query.append("\n            , SAVE_TYPE   ");
			query.append("\n            , BOOK_NAME ,WRITING_TITLE  ");
			query.append("\n    FROM (   ");
			query.append("\n            SELECT CLASS_RAWID, RAWID, CLASS_NAME, SUBJECT_DT, WRITING_TYPE_NAME, SAVE_TYPE  ");
			// Rates are 'done/total' strings: five student copies of which three have WRITING_YN
			// 'Y' give WRITING_RATE '3/5'.
			query.append("\n                     , BOOK_NAME, WRITING_TITLE, WRITING_CNT||'/'||WRITING_TOTAL_CNT WRITING_RATE ");
			query.append("\n                     , WRITING_CHECK_CNT||'/'||WRITING_TOTAL_CNT WRITING_CHECK_RATE  ");
			query.append("\n                     , REWRITING_CNT||'/'||WRITING_TOTAL_CNT REWRITING_RATE  , DAYS  ");
			query.append("\n            FROM (   ");
			query.append("\n                 SELECT CLASS_RAWID,RAWID, CLASS_NAME, SUBJECT_DT, WRITING_TYPE_NAME, SAVE_TYPE, BOOK_NAME,  WRITING_TITLE  ");
			// COUNT(WU_RAWID) counts the student copies of one class assignment, and the SUMs add
			// the 0/1 flags that the innermost query derives.
			query.append("\n                          , COUNT(WU_RAWID) WRITING_TOTAL_CNT, SUM(WRITING_YN) WRITING_CNT ");
			query.append("\n                          , SUM(WRITING_CHECK_YN) WRITING_CHECK_CNT, SUM(REWRITING_YN) REWRITING_CNT  ");
			// TO_CHAR(date, 'D') yields a day number from 1 to 7 whose first weekday depends on
			// the session's NLS territory; DECODE turns it into a one-character Korean weekday
			// name, starting with '일' (Sunday) for 1.
			query.append("\n                          , DECODE(SUBJECT_DT2 , 1 , '일' , 2,'월' , 3,'화', 4,'수', 5,'목', 6,'금', 7,'토') AS DAYS  ");
			query.append("\n                 FROM (   ");
			query.append("\n                         SELECT CM.RAWID AS CLASS_RAWID,WC.RAWID RAWID, CM.CLASS_NAME ");
			query.append("\n                                  , WC.SUBJECT_DT    ");
			query.append("\n                                  , TO_CHAR(WC.SUBJECT_DT , 'D') AS SUBJECT_DT2   ");
			query.append("\n                                  , CM2.NAME WRITING_TYPE_NAME     ");
			// The literal 'C' marks rows of this branch as class-wide; the personal branch below
			// uses 'P', and the final ORDER BY relies on these two values.
			query.append("\n                                  , 'C' AS SAVE_TYPE     ");
			// A missing book shows as '-' in this list, while getClassWriting and getUserWriting
			// use NVL(..., '') instead.
			query.append("\n                                  , NVL(BM.BOOK_NAME, '-') AS BOOK_NAME     ");
			query.append("\n                                  , WC.WRITING_TITLE, WU.RAWID WU_RAWID    ");
			query.append("\n                                  , DECODE(WU.WRITING_YN, 'Y', 1, 0) WRITING_YN     ");
			// Only WRITING_CHECK_CD '2E' counts as corrected. saveTeaching writes '2E' for a final
			// save and '2M' for an interim one, so interim corrections add nothing here.
			query.append("\n                                  , DECODE(WU.WRITING_CHECK_CD, '2E', 1, 0) WRITING_CHECK_YN     ");
			query.append("\n                                  , DECODE(WU.REWRITING_YN, 'Y', 1, 0) REWRITING_YN       ");
			query.append("\n                         FROM WRITING_CLASS_TRX WC       ");
			query.append("\n                         INNER JOIN CLASS_MST CM ON CM.RAWID = WC.CLASS_RAWID     ");
			query.append("\n                         LEFT JOIN BOOK_MST BM ON BM.RAWID = WC.BOOK_RAWID     ");
			query.append("\n                         INNER JOIN WRITING_USER_TRX WU ON WU.WRITING_CLASS_TRX_RAWID = WC.RAWID AND WU.DEL_YN = 'N'      ");
			// The inner join to CODE_MST drops student copies whose WRITING_TYPE_CD has no
			// 'WRITING_TYPE_CD' code entry; the personal branch uses a left join and keeps such
			// rows with a null type name.
			query.append("\n                         INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = 'WRITING_TYPE_CD' AND CM2.CODE = WU.WRITING_TYPE_CD         ");
			query.append("\n                         LEFT JOIN CLASS_USER_LINK_MST CLM ON CLM.USER_RAWID = WU.USER_RAWID AND WU.CLASS_RAWID = CLM.CLASS_RAWID     ");
			query.append("\n                         WHERE WC.CLASS_RAWID = ?      ");
			query.append("\n                         AND WU.DEL_YN = 'N'     ");
			query.append("\n                         AND TO_CHAR(WC.SUBJECT_DT , 'YYYY-MM') = NVL( ? , TO_CHAR(SYSDATE, 'YYYY-MM'))    ");
			// AND binds tighter than OR. A row passes if the student is still linked to the class
			// in CLASS_USER_LINK_MST, or, when no link remains, only if the writing was submitted.
			query.append("\n                         AND (WU.WRITING_YN = 'Y' AND CLM.CLASS_RAWID IS NULL OR CLM.CLASS_RAWID IS NOT NULL)      ");
			query.append("\n            )     ");
			// RAWID here is the class assignment's id, so the grouping yields one row per class
			// assignment.
			query.append("\n            GROUP BY RAWID, CLASS_NAME, SUBJECT_DT, SAVE_TYPE, WRITING_TYPE_NAME, BOOK_NAME, WRITING_TITLE, CLASS_RAWID , SUBJECT_DT2    ");
			query.append("\n   )     ");
			// UNION ALL pairs columns by position. The personal branch's WRITING_YN,
			// WRITING_CHECK_YN and REWRITING_YN fill the WRITING_RATE, WRITING_CHECK_RATE and
			// REWRITING_RATE columns named by the first branch, so the column order of both
			// branches must stay aligned.
			query.append("\n   UNION ALL      ");
			query.append("\n   SELECT CM.RAWID AS CLASS_RAWID , WU.RAWID RAWID, CM.CLASS_NAME     ");
			query.append("\n             , WU.SUBJECT_DT     ");
			query.append("\n             , CM2.NAME WRITING_TYPE_NAME     ");
			query.append("\n             , 'P' AS SAVE_TYPE     ");
			query.append("\n             , NVL(BM.BOOK_NAME, '-') AS BOOK_NAME    ");
			query.append("\n             , WU.WRITING_TITLE     ");
			// A personal assignment has a single writer, so its rates are fixed as '1/1' or '0/1'
			// to match the format of the class branch.
			query.append("\n             , DECODE(WU.WRITING_YN, 'Y', '1/1', '0/1') WRITING_YN     ");
			query.append("\n             , DECODE(WU.WRITING_CHECK_CD, '2E', '1/1', '0/1') WRITING_CHECK_YN     ");
			query.append("\n             , DECODE(WU.REWRITING_YN, 'Y', '1/1', '0/1') REWRITING_YN     ");
			query.append("\n             , DECODE(TO_CHAR(WU.SUBJECT_DT , 'D') , 1 , '일' , 2,'월' , 3,'화', 4,'수', 5,'목', 6,'금', 7,'토') AS DAYS     ");
			query.append("\n   FROM WRITING_USER_TRX WU       ");
			query.append("\n   LEFT JOIN CODE_MST CM2 ON CM2.CATEGORY = 'WRITING_TYPE_CD' AND CM2.CODE = WU.WRITING_TYPE_CD      ");
			query.append("\n   INNER JOIN CLASS_MST CM ON CM.RAWID = WU.CLASS_RAWID       ");
			query.append("\n   LEFT JOIN BOOK_MST BM ON BM.RAWID = WU.BOOK_RAWID       ");
			query.append("\n   LEFT JOIN CLASS_USER_LINK_MST CLM ON CLM.USER_RAWID = WU.USER_RAWID AND WU.CLASS_RAWID = CLM.CLASS_RAWID     ");
			// A null WRITING_CLASS_TRX_RAWID keeps only personal assignments, so the student
			// copies already counted in the first branch do not appear twice.
			query.append("\n   WHERE WU.WRITING_CLASS_TRX_RAWID IS NULL      ");
			query.append("\n   AND WU.CLASS_RAWID = ?     ");
			query.append("\n   AND WU.DEL_YN = 'N'     ");
			query.append("\n   AND TO_CHAR(WU.SUBJECT_DT , 'YYYY-MM') = NVL( ? , TO_CHAR(SYSDATE, 'YYYY-MM'))    ");
			query.append("\n   AND (WU.WRITING_YN = 'Y' AND CLM.CLASS_RAWID IS NULL OR CLM.CLASS_RAWID IS NOT NULL)   ");
			query.append("\n  ) ORDER BY SUBJECT_DT ASC , SAVE_TYPE ASC     ");
			// There are four binds: class and month for the class branch, then class and month
			// again for the personal branch, in placeholder order.
			dataList.add(class_rawid);
			dataList.add(base_month);
			dataList.add(class_rawid);
			dataList.add(base_month);
			rowset = das.select(null, query.toString(), dataList);
		}catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}
	
	/**
	 * Lists only the class-wide ('C') assignments of a class for a month, one aggregated row each,
	 * and adds the linked CONTENTS_MST row as CONTENTS_RAWID, TITLE and the combined TITLE2.
	 * Unlike getWritingAll, it counts only students whose USER_STATUS_CD is '01'.
	 */
	@SuppressWarnings("unchecked")
	public LinkedList<Object> getClassWriting(String class_rawid, String base_month) {
		LinkedList<Object> rowset = new LinkedList<>();
		LinkedList<String> dataList = new LinkedList<>();
		StringBuffer query = new StringBuffer(32);
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			query.append("    /* use:WEB; method-name:" + this.getClass().getName() + " */  ");
			query.append("\n   SELECT CLASS_RAWID, RAWID, CLASS_NAME, TO_CHAR(SUBJECT_DT , 'YYYY-MM-DD') AS SUBJECT_DT  ");
			query.append("\n            , WRITING_TYPE_NAME, SAVE_TYPE  ");
			// TITLE2 joins the book name and the content title with ' / ', so book 'Reader' and
			// title 'My Day' give 'Reader / My Day'.
			query.append("\n            , BOOK_NAME || DECODE(BOOK_NAME , '','',' / ') || TITLE AS TITLE2   ");
			query.append("\n            , BOOK_NAME,  CONTENTS_RAWID, TITLE , WRITING_TITLE, WRITING_CNT||'/'||WRITING_TOTAL_CNT WRITING_RATE   ");
			query.append("\n            , WRITING_CHECK_CNT||'/'||WRITING_TOTAL_CNT WRITING_CHECK_RATE ");
			query.append("\n            , REWRITING_CNT||'/'||WRITING_TOTAL_CNT REWRITING_RATE   ");
			query.append("\n            , TO_CHAR(SUBJECT_DT , 'MM/DD') || '('|| DAYS ||')'AS S_DATE   ");
			query.append("\n    FROM (   ");
			query.append("\n            SELECT CLASS_RAWID,RAWID, CLASS_NAME, SUBJECT_DT, WRITING_TYPE_NAME, SAVE_TYPE, BOOK_NAME,  WRITING_TITLE  ");
			query.append("\n                     , COUNT(WU_RAWID) WRITING_TOTAL_CNT, SUM(WRITING_YN) WRITING_CNT ");
			query.append("\n                     , SUM(WRITING_CHECK_YN) WRITING_CHECK_CNT, SUM(REWRITING_YN) REWRITING_CNT   ");
			query.append("\n                     , DECODE(SUBJECT_DT2 , 1 , '일' , 2,'월' , 3,'화', 4,'수', 5,'목', 6,'금', 7,'토') AS DAYS  ");
			query.append("\n                     , CONTENTS_RAWID  ");
			query.append("\n                     , TITLE  ");
			query.append("\n            FROM (   ");
			query.append("\n                         SELECT CM.RAWID AS CLASS_RAWID,WC.RAWID RAWID, CM.CLASS_NAME ");
			query.append("\n                                  , WC.SUBJECT_DT    ");
			query.append("\n                                  , TO_CHAR(WC.SUBJECT_DT , 'D') AS SUBJECT_DT2   ");
			query.append("\n                                  , CM2.NAME WRITING_TYPE_NAME     ");
			query.append("\n                                  , 'C' AS SAVE_TYPE     ");
			query.append("\n                                  , NVL(BM.BOOK_NAME, '') AS BOOK_NAME     ");
			query.append("\n                                  , WC.WRITING_TITLE, WU.RAWID WU_RAWID    ");
			query.append("\n                                  , DECODE(WU.WRITING_YN, 'Y', 1, 0) WRITING_YN     ");
			query.append("\n                                  , DECODE(WU.WRITING_CHECK_CD, '2E', 1, 0) WRITING_CHECK_YN     ");
			query.append("\n                                  , DECODE(WU.REWRITING_YN, 'Y', 1, 0) REWRITING_YN       ");
			query.append("\n                                  , CT.RAWID AS CONTENTS_RAWID       ");
			query.append("\n                                  , CT.TITLE        ");
			query.append("\n                         FROM WRITING_CLASS_TRX WC       ");
			query.append("\n                         INNER JOIN CLASS_MST CM ON CM.RAWID = WC.CLASS_RAWID     ");
			query.append("\n                         LEFT JOIN BOOK_MST BM ON BM.RAWID = WC.BOOK_RAWID     ");
			// The class id filters both the student copies here and the assignment in WHERE; both
			// placeholders take the same class_rawid.
			query.append("\n                         INNER JOIN WRITING_USER_TRX WU ON WU.WRITING_CLASS_TRX_RAWID = WC.RAWID  AND WU.DEL_YN = 'N' AND  WU.CLASS_RAWID = ?       ");
			query.append("\n                         LEFT JOIN USER_MST UM ON UM.RAWID =  WU.USER_RAWID       ");
			query.append("\n                         INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = 'WRITING_TYPE_CD' AND CM2.CODE = WU.WRITING_TYPE_CD         ");
			// Deleted contents (DEL_YN not 'N') are not joined; the row stays, with CONTENTS_RAWID
			// and TITLE null.
			query.append("\n                         LEFT JOIN  CONTENTS_MST CT ON CT.RAWID = WC.CONTENTS_RAWID AND CT.DEL_YN = 'N'         ");
			query.append("\n                         LEFT JOIN CLASS_USER_LINK_MST CLM ON CLM.USER_RAWID = WU.USER_RAWID AND WU.CLASS_RAWID = CLM.CLASS_RAWID     ");
			query.append("\n                         WHERE WC.CLASS_RAWID = ?      ");
			query.append("\n                         AND WU.DEL_YN = 'N'     ");
			// UM is left-joined, but this WHERE test discards rows with no matching user, so in
			// effect only students with status '01' remain.
			query.append("\n                         AND UM.USER_STATUS_CD = '01'     ");
			query.append("\n                         AND TO_CHAR(WC.SUBJECT_DT , 'YYYY-MM') = NVL( ? , TO_CHAR(SYSDATE, 'YYYY-MM'))    ");
			query.append("\n                         AND (WU.WRITING_YN = 'Y' AND CLM.CLASS_RAWID IS NULL OR CLM.CLASS_RAWID IS NOT NULL)      ");
			query.append("\n            )     ");
			// CONTENTS_RAWID and TITLE come from the assignment row itself, so grouping by them
			// does not split one assignment into several rows.
			query.append("\n            GROUP BY RAWID, CLASS_NAME, SUBJECT_DT, SAVE_TYPE, WRITING_TYPE_NAME, BOOK_NAME, WRITING_TITLE, CLASS_RAWID , SUBJECT_DT2 ,CONTENTS_RAWID  , TITLE  ");
			query.append("\n  ) ORDER BY SUBJECT_DT ASC , SAVE_TYPE ASC     ");
			// The binds follow placeholder order: the class for the join, the class for WHERE,
			// then the month.
			dataList.add(class_rawid);
			dataList.add(class_rawid);
			dataList.add(base_month);
			rowset = das.select(null, query.toString(), dataList);
		}catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}
	
	/**
	 * Lists the personal ('P') assignments of a class for a month, one row per student writing,
	 * with the same column names as getClassWriting. Only students with USER_STATUS_CD '01' are
	 * included, and a null base_month means the current month.
	 */
	@SuppressWarnings("unchecked")
	public LinkedList<Object> getUserWriting(String class_rawid, String base_month) {
		LinkedList<Object> rowset = new LinkedList<>();
		LinkedList<String> dataList = new LinkedList<>();
		StringBuffer query = new StringBuffer(32);
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			query.append("    /* use:WEB; method-name:" + this.getClass().getName() + " */  ");
			query.append("\n   SELECT CLASS_RAWID, RAWID, CLASS_NAME, TO_CHAR(SUBJECT_DT , 'YYYY-MM-DD') AS SUBJECT_DT  ");
			query.append("\n            , WRITING_TYPE_NAME, SAVE_TYPE  ");
			query.append("\n            , BOOK_NAME || DECODE(BOOK_NAME , '','',' / ') || TITLE AS TITLE2   ");
			// The inner query already gives '1/1' or '0/1' strings, so the values are passed
			// through under the *_RATE names.
			query.append("\n            , BOOK_NAME, CONTENTS_RAWID , TITLE, WRITING_TITLE, WRITING_CNT AS  WRITING_RATE   ");
			query.append("\n            , WRITING_CHECK_CNT AS WRITING_CHECK_RATE ");
			query.append("\n            , REWRITING_CNT AS REWRITING_RATE    ");
			query.append("\n            , TO_CHAR(SUBJECT_DT , 'MM/DD') || '('|| DAYS ||')'AS S_DATE   ");
			query.append("\n    FROM (   ");
			query.append("\n             SELECT CM.RAWID AS CLASS_RAWID , WU.RAWID RAWID, CM.CLASS_NAME     ");
			query.append("\n                       , WU.SUBJECT_DT     ");
			query.append("\n                       , CM2.NAME WRITING_TYPE_NAME     ");
			query.append("\n                       , 'P' AS SAVE_TYPE     ");
			query.append("\n                       , NVL(BM.BOOK_NAME, '') AS BOOK_NAME    ");
			query.append("\n                       , WU.WRITING_TITLE     ");
			query.append("\n                       , DECODE(WU.WRITING_YN, 'Y', '1/1', '0/1') WRITING_CNT     ");
			query.append("\n                       , DECODE(WU.WRITING_CHECK_CD, '2E', '1/1', '0/1') WRITING_CHECK_CNT     ");
			query.append("\n                       , DECODE(WU.REWRITING_YN, 'Y', '1/1', '0/1') REWRITING_CNT     ");
			query.append("\n                       , DECODE(TO_CHAR(WU.SUBJECT_DT , 'D') , 1 , '일' , 2,'월' , 3,'화', 4,'수', 5,'목', 6,'금', 7,'토') AS DAYS     ");
			query.append("\n                       , CT.RAWID AS CONTENTS_RAWID     ");
			query.append("\n                       , CT.TITLE     ");
			query.append("\n             FROM WRITING_USER_TRX WU       ");
			query.append("\n     		 LEFT JOIN USER_MST UM ON UM.RAWID =  WU.USER_RAWID              ");
			query.append("\n             LEFT JOIN CODE_MST CM2 ON CM2.CATEGORY = 'WRITING_TYPE_CD' AND CM2.CODE = WU.WRITING_TYPE_CD      ");
			query.append("\n             INNER JOIN CLASS_MST CM ON CM.RAWID = WU.CLASS_RAWID       ");
			query.append("\n             LEFT JOIN BOOK_MST BM ON BM.RAWID = WU.BOOK_RAWID       ");
			// The content here comes from the student row's own CONTENTS_RAWID, since no class
			// assignment row exists.
			query.append("\n             LEFT JOIN  CONTENTS_MST CT ON CT.RAWID = WU.CONTENTS_RAWID AND CT.DEL_YN = 'N'         ");
			query.append("\n             LEFT JOIN CLASS_USER_LINK_MST CLM ON CLM.USER_RAWID = WU.USER_RAWID AND WU.CLASS_RAWID = CLM.CLASS_RAWID     ");
			query.append("\n             WHERE WU.WRITING_CLASS_TRX_RAWID IS NULL      ");
			query.append("\n             AND WU.CLASS_RAWID = ?     ");
			query.append("\n             AND WU.DEL_YN = 'N'     ");
			query.append("\n             AND UM.USER_STATUS_CD = '01'     ");
			query.append("\n             AND TO_CHAR(WU.SUBJECT_DT , 'YYYY-MM') = NVL( ? , TO_CHAR(SYSDATE, 'YYYY-MM'))    ");
			query.append("\n             AND (WU.WRITING_YN = 'Y' AND CLM.CLASS_RAWID IS NULL OR CLM.CLASS_RAWID IS NOT NULL)   ");
			query.append("\n     ) ORDER BY SUBJECT_DT ASC , SAVE_TYPE ASC     ");
			// There are two binds, class then month, in placeholder order.
			dataList.add(class_rawid);
			dataList.add(base_month);
			rowset = das.select(null, query.toString(), dataList);
		}catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}
	
	/**
	 * Fetches detail rows for one selection. With save_type 'C', wu_rawid is read as a class
	 * assignment id and every matching active student copy is returned; otherwise it is the RAWID
	 * of a single student writing. A null save_type throws inside the try, so the call logs it and
	 * returns an empty list.
	 */
	@SuppressWarnings("unchecked")
	public LinkedList<Object> getWritingInfo(String wu_rawid, String save_type, String user_rawid, String class_rawid, String subject_dt) {
		LinkedList<Object> rowset = new LinkedList<>();
		LinkedList<String> dataList = new LinkedList<>();
		StringBuffer query = new StringBuffer(32);
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			query.append("    /* use:WEB; method-name:" + this.getClass().getName() + " */  ");
			query.append("\n   SELECT WU.RAWID     ");
			query.append("\n            , CM.RAWID AS CLASS_RAWID    ");
			query.append("\n            , CM.CLASS_NAME      ");
			query.append("\n            , UM.USER_ID        ");
			query.append("\n            , UM.NAME AS USER_NAME      ");
			query.append("\n            , WU.WRITING_TITLE         ");
			query.append("\n            , DECODE(WU.WRITING_YN, 'Y', '1', '0') SUBMITTED          ");
			// CORRECTED is '0' for code 'N', '1' for the final code '2E', and '2' for any other
			// value, which includes the interim '2M' that saveTeaching writes and a null code.
			query.append("\n            , DECODE(WU.WRITING_CHECK_CD, 'N', '0', '2E', '1', '2') CORRECTED        ");
			query.append("\n            , DECODE(WU.REWRITING_YN, 'Y', '1', '0') FINAL_EDITING        ");
			query.append("\n            , TO_CHAR(WU.WRITING_FIRST_DT,'YYYY-MM-DD') WRITING_FIRST_DT       ");
			query.append("\n            , TO_CHAR(WU.WRITING_DT,'YYYY-MM-DD') WRITING_DT       ");
			query.append("\n            , TO_CHAR(WU.CHECK2_DT,'YYYY-MM-DD') CHECK2_DT        ");
			query.append("\n            , WU.TUTOR_RAWID       ");
			query.append("\n            , WU.WRITING_CHECK_CD       ");
			// This WRITING_YN is a derived flag, not the stored column. It is 'Y' only for
			// academy-type ('A') writings that are submitted but not finally corrected: a
			// submitted writing with code '2M' gives 'Y', and one with '2E' gives 'N'. A null
			// check code also gives 'N', because the <> test is not true for null.
			query.append("\n            , CASE        ");
			query.append("\n                    WHEN WU.WRITING_TYPE_CD = 'A' AND WU.WRITING_YN = 'Y' AND WU.WRITING_CHECK_CD <> '2E' THEN 'Y'         ");
			query.append("\n                    ELSE 'N'       ");
			query.append("\n              END WRITING_YN         ");
			query.append("\n            , WU.WRITING_TYPE_CD      ");
			// Type 'S' is labelled as the specialist correction tutor and 'A' as the academy; any
			// other code gets an empty label.
			query.append("\n            , DECODE(WU.WRITING_TYPE_CD , 'S' ,'첨삭전문강사' , 'A' , '학원' , '') AS WRITING_TYPE_CD_NM       ");
			query.append("\n            , BM.BOOK_NAME       ");
			query.append("\n            , BM.BOOK_NAME || DECODE(BM.BOOK_NAME , '','',' / ') || CT.TITLE AS TITLE2       ");
			query.append("\n            , CT.RAWID AS CONTENTS_RAWID         ");
			query.append("\n            , CT.TITLE        ");
			query.append("\n            , TO_CHAR(WU.SUBJECT_DT,'YYYY.MM.DD') AS SUBJECT_DT       ");
			query.append("\n            , DECODE(TO_CHAR(WU.SUBJECT_DT , 'D') , 1 , '일' , 2,'월' , 3,'화', 4,'수', 5,'목', 6,'금', 7,'토') AS DAYS       ");
			query.append("\n            , WU.USER_RAWID       ");
			query.append("\n    FROM WRITING_USER_TRX WU        ");
			// The inner joins to USER_MST and CLASS_MST drop writings whose user or class row is
			// missing.
			query.append("\n    INNER JOIN USER_MST UM ON UM.RAWID = WU.USER_RAWID       ");
			query.append("\n    INNER JOIN CLASS_MST CM ON CM.RAWID = WU.CLASS_RAWID       ");
			query.append("\n    LEFT JOIN BOOK_MST BM ON BM.RAWID = WU.BOOK_RAWID        ");
			query.append("\n    LEFT JOIN CONTENTS_MST CT ON CT.RAWID = WU.CONTENTS_RAWID AND CT.DEL_YN = 'N'         ");
			query.append("\n    LEFT JOIN CLASS_USER_LINK_MST CLM ON CLM.USER_RAWID = WU.USER_RAWID AND WU.CLASS_RAWID = CLM.CLASS_RAWID      ");
			// The WHERE keyword itself is chosen here, so both branches must keep it for the AND
			// clauses below to follow.
			if(save_type.equals("C")){
				query.append("\n    WHERE WU.WRITING_CLASS_TRX_RAWID = ?      ");
			}else{
				query.append("\n    WHERE WU.RAWID = ?     ");
			}
			query.append("\n    AND  WU.CLASS_RAWID = ?       ");
			query.append("\n    AND (WU.WRITING_YN = 'Y' AND CLM.CLASS_RAWID IS NULL OR CLM.CLASS_RAWID IS NOT NULL)      ");
			query.append("\n    AND  UM.USER_STATUS_CD = '01'         ");
			query.append("\n    AND  WU.DEL_YN = 'N'         ");
			// There are two binds: the id matched by the chosen WHERE branch, then the class.
			dataList.add(wu_rawid);
			dataList.add(class_rawid);
			rowset = das.select(null, query.toString(), dataList);
		}catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}
	
	/**
	 * Moves the subject date of comma-separated ids to end_dt inside one transaction. For
	 * save_type 'C' the ids are class assignments: the WRITING_CLASS_TRX row and its student
	 * copies, found through WRITING_CLASS_TRX_RAWID, are both updated. For 'P' the ids are student
	 * writing rows. Any other save_type updates nothing but still commits and returns 1. Every
	 * match also requires class_rawid, so ids of another class are left unchanged.
	 */
	public int updateWritingSubjectDt(String rawid_list, String end_dt, String save_type, String class_rawid ){
		int iResult  = 0;
		Connection conn = null;
		
		try{
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			LinkedList<LinkedHashMap<String, String>> commonUpdateList = new LinkedList<>();
			LinkedList<LinkedHashMap<String, String>> eachUpdateList = new LinkedList<>();
			LinkedList<LinkedList<String>> commonDataList = new LinkedList<>();
			LinkedList<LinkedList<String>> eachDataList = new LinkedList<>();
		
			// split(",") does not trim, so an id written as ' 13' keeps its space; an empty
			// rawid_list yields one empty id, and a null one throws into the rollback below.
			String[] arr_rawid_list = rawid_list.split(",");
			
			for(int i = 0; i<arr_rawid_list.length; i++){
				LinkedHashMap<String, String> temp = new LinkedHashMap<>();
				LinkedList<String> tempList = new LinkedList<>();
				// The same map and bind list objects go into both the class and the student lists,
				// so both tables receive the same date and the same id/class pair.
				temp.put("SUBJECT_DT", end_dt);
				
				if(save_type.equals("C")){
					commonUpdateList.add(temp);
					tempList.add(arr_rawid_list[i]);
					tempList.add(class_rawid);
					commonDataList.add(tempList);
					eachUpdateList.add(temp);
					eachDataList.add(tempList);
					
					if(commonUpdateList.size()>0){
						// The WHERE placeholders take the id first and then the class, matching
						// the order of tempList.
						das.batchUpdate(conn, "WRITING_CLASS_TRX", commonUpdateList, "WHERE RAWID = ? AND CLASS_RAWID= ?  ", commonDataList);
					}
					if(eachUpdateList.size()>0){
						// Student copies are matched through their assignment id, so an assignment
						// and its copies get the same date in the same transaction.
						das.batchUpdate(conn, "WRITING_USER_TRX", eachUpdateList, "WHERE WRITING_CLASS_TRX_RAWID = ? AND CLASS_RAWID= ?  ", eachDataList);
					}
				}else if(save_type.equals("P")){
					eachUpdateList.add(temp);
					tempList.add(arr_rawid_list[i]);
					tempList.add(class_rawid);
					eachDataList.add(tempList);
					
					if(eachUpdateList.size()>0){
						// A personal writing is matched by its own RAWID and class.
						das.batchUpdate(conn, "WRITING_USER_TRX", eachUpdateList, "WHERE RAWID = ? AND CLASS_RAWID= ?  ", eachDataList);
					}
				}
			}
			
			iResult = 1;
			das.commit(conn);
			
		}catch(Exception e){
			// A failure in any batch rolls back every date changed so far on this connection.
			logger.error(e);
			e.printStackTrace();
			das.rollback(conn);
		}
		return iResult;
	}
	
	/**
	 * Soft-deletes comma-separated student writings of one class. When some of them are
	 * unsubmitted tutor-type ('S') writings dated today or later, it adds that many counts back to
	 * the academy's SMCALL_REMAIN_CNT and records the refund in WRITING_COUNT_TRX. The SELECTs run
	 * on a null connection, outside the transaction, while the update and insert share conn, so a
	 * failure rolls back the deletion and the refund together.
	 */
	@SuppressWarnings("static-access")
	public int deleteWriting(String selected_rawid, String class_rawid, String academy_rawid){
		int iResult = 0;
		Connection conn = null;
		
		try{
			das = new DAS3(AppConfig.getInstance().getDBName());
			LinkedHashMap<String, String> lhUpdateMap = new LinkedHashMap<>();
			conn = das.beginTrans();
			LinkedList<Object> rowset = new LinkedList<>();
			StringBuffer query = new StringBuffer(32);
			// Counts the selected writings that qualify for a refund: tutor type 'S', not yet
			// submitted, and a subject date not before today's date string. The trailing space
			// keeps the clause appended later from fusing with this text.
			query.append("SELECT COUNT(*) CNT FROM WRITING_USER_TRX WHERE WRITING_TYPE_CD = 'S' AND WRITING_YN = 'N' AND SUBJECT_DT >=  TO_CHAR(SYSDATE,'YYYY-MM-DD') ");
			String[] arr_selected_rawid = selected_rawid.split(",");
			StringBuilder placeholders = new StringBuilder();
			LinkedList<String> rawidList = new LinkedList<>();
			// For selected_rawid '11, 12,13' the loop builds '?,?,?' and trims the ids to 11, 12
			// and 13. The count query then binds class_rawid, 11, 12, 13, and the update binds 11,
			// 12, 13, class_rawid, each matching where its statement puts the class placeholder.
			for(int i = 0; i < arr_selected_rawid.length; i++){
				if(i > 0){
					placeholders.append(",");
				}
				placeholders.append("?");
				rawidList.add(arr_selected_rawid[i].trim());
			}
			query.append("and class_rawid = ? and rawid IN ("+placeholders+") ");
			LinkedList<String> classDataList = new LinkedList<>();
			classDataList.add(class_rawid);
			classDataList.addAll(rawidList);
			
			rowset = das.select(null, query.toString(), classDataList);
			String cnt = "0";
			if(rowset.size() > 0){
				LinkedHashMap tempMap = (LinkedHashMap) rowset.get(0);
				// The row map is read with the lower-case alias 'cnt', as the other lookups in
				// this method are; with no row the count stays '0'.
				cnt = tempMap.get("cnt").toString();
			}
			
			lhUpdateMap.put("DEL_YN", "Y");
			LinkedList<String> updateDataList = new LinkedList<>(rawidList);
			updateDataList.add(class_rawid);
			// Every selected writing of class_rawid is marked deleted, whatever the count.
			das.update(conn, "WRITING_USER_TRX", lhUpdateMap, "WHERE RAWID IN ("+placeholders+")  AND CLASS_RAWID =   ? ", updateDataList);
			
			if(cnt.equals("0") || cnt.equals("")){
				//철회 없음.
			}else{
				//철회함.
				LinkedHashMap<String, String> update_coupon = new LinkedHashMap<>();
				LinkedList<String> aca_rawid = new LinkedList<>();
				aca_rawid.add(academy_rawid);
				
				// cnt is concatenated into the SQL text, so the database adds it to the stored
				// remaining count: two refundable writings and a remaining 5 give '7'. If no
				// WRITING_ACADEMY_MST row matches, get(0) throws and the deletion is rolled back
				// as well.
				rowset = das.select(null, "SELECT SMCALL_REMAIN_CNT+"+cnt+" smcall_remain_cnt FROM WRITING_ACADEMY_MST WHERE ACADEMY_RAWID = ?", aca_rawid);
				String up_smcall_remain_cnt = (String)((LinkedHashMap<String,String>)rowset.get(0)).get("smcall_remain_cnt");
				
				update_coupon.put("SMCALL_REMAIN_CNT", up_smcall_remain_cnt);
				das.update(conn, "WRITING_ACADEMY_MST", update_coupon, "WHERE ACADEMY_RAWID = ? ", aca_rawid);
				
				// The next value of SEQ_WRITING_COUNT_TRX becomes the RAWID of the new count row.
				rowset = das.select(null, "SELECT SEQ_WRITING_COUNT_TRX.NEXTVAL RAWID FROM DUAL", null);
				String count_rawid = (String)((LinkedHashMap<String,String>)rowset.get(0)).get("rawid");
				
				// The remaining count stored in the log row is computed again with the same query.
				rowset = das.select(null, "SELECT SMCALL_REMAIN_CNT+"+cnt+" smcall_remain_cnt FROM WRITING_ACADEMY_MST WHERE ACADEMY_RAWID = ?", aca_rawid);
				String smcall_remain_cnt = (String)((LinkedHashMap<String,String>)rowset.get(0)).get("smcall_remain_cnt");
				
				LinkedHashMap<String, String> insertMap = new LinkedHashMap<>();
				insertMap.put("RAWID", count_rawid);
				insertMap.put("ACADEMY_RAWID", academy_rawid);
				// The log row records no use, a refund of cnt and the new remaining count.
				insertMap.put("USE_COUNT", "0");
				insertMap.put("REFUND_COUNT", cnt);
				insertMap.put("SMCALL_REMAIN_CNT", smcall_remain_cnt);
				// Uses the same 'COLUMN+SYSDATE' key form with an empty value that saveTeaching
				// uses for CHECK1_DT and CHECK2_DT.
				insertMap.put("CREATE_DT+SYSDATE", "");
				
				das.insert(conn, "WRITING_COUNT_TRX",insertMap);
			}
			
			// The commit comes before iResult is set, so 1 means the deletion and any refund were
			// committed.
			das.commit(conn);
			iResult = 1;
		}catch(Exception e){
			e.printStackTrace();
			das.rollback(conn);
			logger.error(e);
		}
		return iResult;
	}
	
	/**
	 * Returns the correction view of one submitted writing, since WRITING_YN is bound to 'Y': its
	 * text, rewriting, correction, score and linked content. An unsubmitted or unknown id gives an
	 * empty list.
	 */
	@SuppressWarnings("unchecked")
	public LinkedList<Object> getCorrectViewList(String select_rawid){
		LinkedList<Object> rowset = new LinkedList<>();
		LinkedList<String> dataList = new LinkedList<>();
		LinkedHashMap<String, String> resultMap = new LinkedHashMap<>();
		StringBuffer query = new StringBuffer(32);
		
		try{
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			query.append("    /* use:WEB; method-name:" + this.getClass().getName() + " */  ");
			query.append("\n   SELECT     ");
			query.append("\n           WU.RAWID     ");
			query.append("\n         , WU.CLASS_RAWID     ");
			query.append("\n         , WU.WRITING_CLASS_TRX_RAWID     ");
			query.append("\n         , BM.BOOK_NAME     ");
			query.append("\n         , CM.TITLE     ");
			query.append("\n         , BM.BOOK_NAME ||DECODE(BM.BOOK_NAME , '','',' / ')|| CM.TITLE AS TITLE2      ");
			query.append("\n         , WU.WRITING     ");
			query.append("\n         , WU.WRITING_TITLE     ");
			query.append("\n         , WU.REWRITING    ");
			query.append("\n         , WU.WRITING_CHECK     ");
			query.append("\n         , WU.WRITING_CHECK_COMMENT     ");
			// A missing score is reported as 0.
			query.append("\n         , NVL(WU.WRITING_SCORE, 0) AS WRITING_SCORE     ");
			query.append("\n         , WU.WITH_HOMEWORK_YN     ");
			query.append("\n         , WU.SCRIPT_PICTURE_YN     ");
			query.append("\n         , WU.IMG_YN     ");
			query.append("\n         , CM.RAWID AS CONTENTS_RAWID   ");
			query.append("\n         , CM.TEXT_EN     ");
			query.append("\n         , CM.TEXT_KR     ");
			// Builds an image path from the content's codes: category 'AB', sub-category 'C',
			// level 1 and order 2 give 'AB/AB_C_1_2.jpg'.
			query.append("\n         , CM.CATEGORY_CD||'/'||CM.CATEGORY_CD||'_'||CM.SUB_CATEGORY_CD||'_'||CM.UNIT_LEVEL||'_'||CM.UNIT_ORDER||'.jpg' AS IMG_FILE     ");
			query.append("\n         , TO_CHAR(WU.WRITING_DT, 'YYYY-MM-DD') AS WRITING_DT     ");
			query.append("\n         , TO_CHAR(WU.SUBJECT_DT, 'YYYY-MM-DD') AS SUBJECT_DT     ");
			// The final correction date CHECK2_DT comes first; CHECK1_DT from an interim save is
			// used only when no final date exists.
			query.append("\n         , TO_CHAR(NVL(WU.CHECK2_DT, WU.CHECK1_DT), 'YYYY-MM-DD') AS CHECK_DT     ");
			query.append("\n         , WU.MIN_TEXT_LENGTH     ");
			query.append("\n         , WU.MAX_TEXT_LENGTH    ");
			// A null check code reads as 'N', the code that getWritingInfo maps to CORRECTED '0'.
			query.append("\n         , NVL(WU.WRITING_CHECK_CD ,'N') AS WRITING_CHECK_CD    ");
			query.append("\n         , WU.WRITING_TYPE_CD     ");
			query.append("\n         , WU.WRITING_CHECK_XML     ");
			query.append("\n         , WU.WRITING_TUTOR1_NAME     ");
			query.append("\n         , WU.WRITING_TUTOR2_NAME     ");
			query.append("\n   FROM WRITING_USER_TRX WU   ");
			query.append("\n   LEFT JOIN BOOK_MST BM ON BM.RAWID = WU.BOOK_RAWID       ");
			query.append("\n   LEFT JOIN CONTENTS_MST CM ON CM.RAWID = WU.CONTENTS_RAWID      ");
			query.append("\n   WHERE WU.WRITING_YN = ? AND WU.RAWID = ?    ");
			dataList.add("Y");
			dataList.add(select_rawid);
			
			rowset = das.select(null, query.toString(), dataList);
		}catch(Exception e){
			logger.error(e);
		}
		return rowset;
	}
	
	/**
	 * Fetches printable submitted writings for one selection, limited by who asks. save_type 'C'
	 * selects every student copy of a class assignment, and any other value selects one writing by
	 * RAWID. user_rawid is bound both as the tutor id and, for types 'A' and 'S', as the owner id.
	 */
	@SuppressWarnings("unchecked")
	public LinkedList<Object> allWritingPrint(String select_rawid, String save_type, String user_type, String user_rawid){
		LinkedList<Object> rowset = new LinkedList<>();
		LinkedList<String> dataList = new LinkedList<>();
		StringBuffer query = new StringBuffer(32);
		
		try{
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			query.append("    /* use:WEB; method-name:" + this.getClass().getName() + " */  ");
			query.append("\n   SELECT AM.NAME ACADEMY_NAME, CLM.CLASS_NAME     ");
			query.append("\n            , UM.NAME USER_NAME , TM.NAME TUTOR_NAME     ");
			query.append("\n            , WU.WRITING, WU.WRITING_TITLE, WU.REWRITING     ");
			query.append("\n            , WU.WRITING_CHECK, WU.WRITING_CHECK_COMMENT     ");
			query.append("\n            , NVL(WU.WRITING_SCORE, 0) WRITING_SCORE     ");
			query.append("\n            , WU.WITH_HOMEWORK_YN, WU.SCRIPT_PICTURE_YN    ");
			query.append("\n            , CM.TEXT_EN, CM.TEXT_KR     ");
			query.append("\n            , CM.CATEGORY_CD||'/'||CM.CATEGORY_CD||'_'||CM.SUB_CATEGORY_CD||'_'||CM.UNIT_LEVEL||'_'||CM.UNIT_ORDER||'.jpg' AS IMG_SRC     ");
			query.append("\n            , TO_CHAR(WU.WRITING_DT, 'YYYY-MM-DD') WRITING_DT, TO_CHAR(WU.SUBJECT_DT, 'YYYY-MM-DD') AS SUBJECT_DT     ");
			query.append("\n            , TO_CHAR(NVL(WU.CHECK2_DT, WU.CHECK1_DT), 'YYYY-MM-DD') AS CHECK_DT    ");
			query.append("\n            , WU.WRITING_YN     ");
			query.append("\n     FROM WRITING_USER_TRX WU     ");
			query.append("\n     INNER JOIN USER_MST UM ON UM.RAWID = WU.USER_RAWID      ");
			query.append("\n     LEFT JOIN CLASS_MST CLM ON CLM.RAWID = WU.CLASS_RAWID     ");
			query.append("\n     LEFT JOIN TUTOR_MST TM  ON TM.RAWID = WU.TUTOR_RAWID      ");
			// ACADEMY_MST is inner-joined through the class, so a writing whose class or academy
			// row is missing is not printed, even though CLASS_MST is left-joined.
			query.append("\n     INNER JOIN ACADEMY_MST AM ON AM.RAWID = CLM.ACADEMY_RAWID     ");
			query.append("\n     LEFT JOIN CONTENTS_MST CM ON CM.RAWID = WU.CONTENTS_RAWID      ");
			query.append("\n     WHERE WU.WRITING_YN = 'Y'       ");
			query.append("\n     AND WU.RAWID IN (SELECT WU.RAWID FROM WRITING_USER_TRX WU       ");
			query.append("\n                               INNER JOIN USER_MST UM ON UM.RAWID = WU.USER_RAWID       ");
			query.append("\n                               INNER JOIN CLASS_MST CM ON CM.RAWID = WU.CLASS_RAWID      ");
			// This join has no condition on WU, so it attaches the one matching tutor row, if any,
			// to every candidate; only the tutor branch below reads it.
			query.append("\n                               LEFT JOIN TUTOR_MST TM ON TM.RAWID = ?       ");
			if(save_type.equals("C")){
				query.append("\n                           WHERE WU.WRITING_CLASS_TRX_RAWID = ?      ");
			}else{
			    query.append("\n                           WHERE WU.RAWID = ?     ");
			}
			query.append("\n                               AND  WU.DEL_YN = 'N'     ");
			// 원장은 자기 학원의, 학생은 본인의, 강사는 소속 학원의 글만 조회한다.
			if(user_type.equals("A")){
				query.append("\n                               AND  CM.ACADEMY_RAWID = ?     ");
			}else if(user_type.equals("S")){
				query.append("\n                               AND  WU.USER_RAWID = ?     ");
			}else{
				// For a user_rawid with no TUTOR_MST row, TM.ACADEMY_RAWID is null and no writing
				// matches.
				query.append("\n                               AND  CM.ACADEMY_RAWID = TM.ACADEMY_RAWID     ");
			}
			query.append("\n                               )     ");
			// Bind order: user_rawid for the tutor join inside the subquery, the selected id, then user_rawid for the owner.
			dataList.add(user_rawid);
			dataList.add(select_rawid);
			// Tutor requests bind only two values, matching the two placeholders left when neither
			// owner clause is added.
			if(user_type.equals("A") || user_type.equals("S")) dataList.add(user_rawid);
			
			rowset = das.select(null, query.toString(), dataList);
		}catch(Exception e){
			logger.error(e);
		}
		return rowset;
	}
	
	/**
	 * Stores a tutor's correction text and its XML on one student writing. edit_save_type '1'
	 * saves it as interim, with code '2M' and the CHECK1_DT entry. Any other value saves it as
	 * final, with code '2E' and CHECK2_DT, and only '2E' counts as corrected in the list queries.
	 */
	public int saveTeaching(String writing_rawid,String writing_check,String writing_check_xml, String edit_save_type) {
		int iResult = 0;
		LinkedHashMap<String, String> insertMap = new LinkedHashMap<>();
		LinkedList<String> dataList = new LinkedList<>();
		Connection conn = null;
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			insertMap.put("WRITING_CHECK", writing_check);
			insertMap.put("WRITING_CHECK_XML", writing_check_xml);
			// A null edit_save_type throws here, after beginTrans, so the transaction is rolled
			// back and 0 is returned.
			if(edit_save_type.equals("1")){
				insertMap.put("WRITING_CHECK_CD", "2M");
				insertMap.put("CHECK1_DT+SYSDATE", "");
			}else{
				insertMap.put("WRITING_CHECK_CD", "2E");
				insertMap.put("CHECK2_DT+SYSDATE", "");
			}
			dataList.add(writing_rawid);
			// The row is matched by RAWID alone, with no class check.
			das.update(conn, "WRITING_USER_TRX", insertMap, "WHERE RAWID = ?", dataList);
			das.commit(conn);
			iResult = 1;
		} catch (Exception e) {
			// The exception is printed rather than passed to the logger, and the rollback undoes
			// the partial update.
			das.rollback(conn);
			e.printStackTrace();
			iResult = 0;
		}
		return iResult;
	}
	
	/**
	 * Replaces only WRITING_CHECK_COMMENT of one writing, matched by RAWID, and leaves the
	 * correction code and dates as saveTeaching set them.
	 */
	public int saveTeachingComment(String writing_rawid, String writing_check_comment) {
		int iResult = 0;
		LinkedHashMap<String, String> insertMap = new LinkedHashMap<>();
		LinkedList<String> dataList = new LinkedList<>();
		Connection conn = null;
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			insertMap.put("WRITING_CHECK_COMMENT", writing_check_comment);
			dataList.add(writing_rawid);
			das.update(conn, "WRITING_USER_TRX", insertMap, "WHERE RAWID = ?", dataList);
			das.commit(conn);
			iResult = 1;
		} catch (Exception e) {
			// Callers learn of a failure only through the 0 result; the exception is neither
			// logged nor printed.
			das.rollback(conn);
			iResult = 0;
		}
		return iResult;
	}
}
