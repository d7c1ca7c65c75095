/*
 * Reads a student's writing assignments, saves their drafts and searches an English-Korean
 * dictionary, each through the DAS3 data access layer. Every public method builds a SQL string,
 * collects bind values in a list whose order must match the ? placeholders, and creates a new DAS3
 * for the configured database name, stored in the shared das field. It then runs a select or an
 * update. The read methods log and swallow exceptions, so a failure comes back as an empty list.
 * saveWriting alone runs in an explicit transaction and reports 1 or 0.
 */
package com.garvetec.bizwork.lms.writing;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class WritingStudentInquiryDAO {

	private Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Reassigned at the start of every method, so concurrent calls on one instance overwrite each
	 * other's handle.
	 */
	private DAS3 das = null;
	
	public WritingStudentInquiryDAO() {
	}
	
	/*
	 * 히스토리 목록
	 * 
	 * @param user_rawid
	 * @param month
	 */
	public LinkedList<Object> getUserWritingList(String user_rawid, String month, String result_yn, String order_by, String wu_rawid ) {
		// Starts empty so a caller gets an empty list, not null, when the query throws before
		// rowset is reassigned.
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			query.append("    /* use:WEB; method-name:" + getClass().getName() + " */  ");
			query.append("\n   SELECT *     ");
			query.append("\n   FROM (     ");
			query.append("\n            SELECT ROWNUM AS NUM        ");
			query.append("\n            \t\t\t, WT.RAWID AS WRITING_RAWID     ");
			// Escapes <, > and & in class names as ##LT;##, ##GT;## and ##AMP;## markers, so
			// callers receive the markers rather than the raw characters.
			query.append("\n            \t\t\t, REPLACE (REPLACE (REPLACE (CM.CLASS_NAME, '<', '##LT;##'),  '>', '##GT;##'),'&', '##AMP;##') AS CLASS_NAME     ");
			query.append("\n            \t\t\t, TO_CHAR (CM.RAWID) AS CLASS_RAWID     ");
			query.append("\n           \t\t\t, TO_CHAR (WT.CREATE_DT, 'YYYY-MM-DD') AS CREATE_DT     ");
			query.append("\n            \t\t\t, TO_CHAR (WT.SUBJECT_DT, 'YYYY.MM.DD') AS SUBJECT_DT     ");
			query.append("\n            \t\t\t, TO_CHAR (WT.SUBJECT_DT, 'YYYY-MM-DD') AS SUBJECT_DT2     ");
			query.append("\n            \t\t\t, BM.RAWID AS BOOK_RAWID      ");
			query.append("\n            \t\t\t, BM.BOOK_NAME      ");
			query.append("\n            \t\t\t, BM.BOOK_NAME ||DECODE(BM.BOOK_NAME , '','',' / ')|| CT.TITLE AS TITLE2       ");
			query.append("\n           \t\t\t, WT.IMG_YN        ");
			query.append("\n           \t\t\t, CT.RAWID AS CONTENTS_RAWID      ");
			query.append("\n           \t\t\t, CT.TITLE      ");
			query.append("\n           \t\t\t, CT.TEXT_EN      ");
			// Builds the picture path from content fields, e.g. category A, sub-category B, unit
			// level 3, order 7 gives A/A_B_3_7.jpg.
			query.append("\n                     , CT.CATEGORY_CD||'/'||CT.CATEGORY_CD||'_'||CT.SUB_CATEGORY_CD||'_'||CT.UNIT_LEVEL||'_'||CT.UNIT_ORDER||'.jpg' AS IMG_FILE     ");
			query.append("\n            \t\t\t, WT.WRITING    ");
			query.append("\n        \t\t\t\t, WT.WRITING_CHECK     ");
			query.append("\n                     , WT.REWRITING    ");
			query.append("\n            \t\t\t, WT.WRITING_TITLE    ");
			query.append("\n         \t\t\t, WT.WRITING_CHECK_COMMENT    ");
			query.append("\n         \t\t\t, WT.WRITING_CHECK_CD    ");
			// Status is EDITING while unsubmitted, SUBMITTED once submitted until the check code
			// is 2E, FINALEDITING after a 2E check with no rewrite, and COMPLETE once the rewrite
			// is submitted.
			query.append("\n            \t\t\t, CASE      ");
			query.append("\n                     \t\tWHEN WT.WRITING_YN = 'N'     ");
			query.append("\n                     \t\tTHEN 'EDITING' WHEN WT.WRITING_YN = 'Y' AND (WT.WRITING_CHECK_CD IS NULL OR WT.WRITING_CHECK_CD != '2E')     ");
			query.append("\n                     \t\tTHEN 'SUBMITTED' WHEN     WT.WRITING_YN = 'Y' AND WT.WRITING_CHECK_CD = '2E' AND WT.REWRITING_YN = 'N'     ");
			query.append("\n                     \t\tTHEN 'FINALEDITING' ELSE 'COMPLETE'     ");
			query.append("\n              \t\t  END WT_STATUS    ");
			query.append("\n            \t\t\t, CASE   ");
			query.append("\n                    \t\t\tWHEN WT.WRITING IS NOT NULL AND WT.WRITING_YN = 'N'  THEN 'ING' ");
			query.append("\n                    \t\t\tWHEN WT.WRITING_YN = 'Y'  THEN 'Y'   ");
			query.append("\n                    \t\t\tELSE 'N'    ");
			query.append("\n                       END WT_STATUS_STR    ");
			// Whole days since the subject date, so it is negative before the due date and
			// positive after it.
			query.append("\n            \t\t\t, TO_CHAR (TRUNC (SYSDATE - WT.SUBJECT_DT)) AS TODAY     ");
			query.append("\n            \t\t\t, WT.WRITING_TYPE_CD    ");
			query.append("\n            \t\t\t, WT.WRITING_YN    ");
			// Yields 1 for a 2E check code and 0 otherwise; saveWriting compares its
			// writing_check_yn argument against "1".
			query.append("\n            \t\t\t, DECODE(WT.WRITING_CHECK_CD, '2E', 1, 0) WRITING_CHECK_YN   ");
			query.append("\n            \t\t\t, DECODE(WT.REWRITING_YN, 'Y', 1, 0) REWRITING_YN    ");
			query.append("\n         \t\t\t, WT.MIN_TEXT_LENGTH     ");
			query.append("\n         \t\t\t, WT.MAX_TEXT_LENGTH    ");
			query.append("\n         \t\t\t, CASE    ");
			// Zero-padded YYYY-MM-DD strings compare in date order, so DUE_DAY is Y when the
			// subject date is today or later.
			query.append("\n         \t\t\t         WHEN TO_CHAR(WT.SUBJECT_DT,'YYYY-MM-DD') >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN 'Y'    ");
			query.append("\n         \t\t\t         ELSE 'N'   ");
			query.append("\n         \t\t\t  END DUE_DAY   ");
			query.append("\n            FROM WRITING_USER_TRX WT    ");
			query.append("\n            INNER JOIN CLASS_MST CM ON CM.RAWID = WT.CLASS_RAWID AND CM.DEL_YN = 'N' AND CLASS_KIND_CD ='NC'    ");
			query.append("\n            LEFT JOIN CONTENTS_MST CT ON CT.RAWID = WT.CONTENTS_RAWID AND CT.DEL_YN = 'N'     ");
			query.append("\n            LEFT JOIN BOOK_MST BM ON BM.BOOK_CD = CT.UNIT_LEVEL     ");
			query.append("\n            LEFT JOIN (     ");
			// The first placeholder is the user id; it limits class links to this user's NC
			// classes.
			query.append("\n            \t\t\t\t  SELECT  CLM.USER_RAWID , CLM.CLASS_RAWID FROM CLASS_USER_LINK_MST CLM WHERE CLM.USER_RAWID = ? AND CLM.CLASS_KIND_CD ='NC'     ");
			query.append("\n            ) CLM ON CLM.USER_RAWID = WT.USER_RAWID AND WT.CLASS_RAWID = CLM.CLASS_RAWID     ");
			query.append("\n            WHERE WT.USER_RAWID = ?     ");
			query.append("\n            AND WT.DEL_YN = 'N'      ");
			// The month argument must be in YYYY-MM form to match this string comparison.
			query.append("\n            AND TO_CHAR(WT.SUBJECT_DT , 'YYYY-MM') = ?     ");
			// AND binds tighter than OR: a row is kept if the user is still linked to its class,
			// or, when unlinked, only if the writing was submitted.
			query.append("\n            AND (WT.WRITING_YN = 'Y'AND CLM.CLASS_RAWID IS NULL OR CLM.CLASS_RAWID IS NOT NULL)      ");
			query.append("\n            )     ");

			
			// Any value other than "Y", including an empty string, selects unsubmitted writings; a
			// null result_yn throws and yields an empty list.
			if(result_yn.equals("Y")) {
				query.append("\n    WHERE WRITING_YN =  'Y'     ");
			} else {
				query.append("\n    WHERE WRITING_YN =  'N'     ");
			}
			
			// Bind order follows the placeholders: the user id for the class-link subquery, the
			// user id for the main WHERE, then the month.
			dataList.add(user_rawid);
			dataList.add(user_rawid);
			dataList.add(month);
			
			// An empty wu_rawid means no single-writing filter; when given, its placeholder comes
			// fourth, after the month.
			if(!wu_rawid.equals("")) {
				query.append("\n    AND WRITING_RAWID = ?   ");
				dataList.add(wu_rawid);
			}
			
			// 정렬 방향은 DESC 외에는 모두 ASC 로 처리
			query.append("\n    ORDER BY SUBJECT_DT " + ("DESC".equalsIgnoreCase(order_by) ? "DESC" : "ASC") + "    ");
			
			
			rowset = das.select(null, query.toString(), dataList);

		} catch (Exception e) {
			// The stack trace is printed and logged, and the empty rowset is returned.
			e.printStackTrace();
			logger.error(e);
		}
		return rowset;
	}	
	
	/*
	 * 히스토리 통계용 쿼리  
	 */
	public LinkedList<Object> getWritingCount(String user_rawid, String month) {
		// The result is a single row with TOTAL_CNT, all of the user's unsubmitted, undeleted
		// writings, and TO_CNT, those whose subject date falls in the given month.
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		try {

			das = new DAS3(AppConfig.getInstance().getDBName());
			query.append("    /* use:WEB; method-name:" + getClass().getName() + " */  ");
			query.append("\n   SELECT       ");
			query.append("\n            (SELECT COUNT(*) AS CNT   ");
			query.append("\n             FROM WRITING_USER_TRX      ");
			query.append("\n             WHERE USER_RAWID = ?        ");
			query.append("\n            \tAND WRITING_YN = 'N'        ");
			query.append("\n            \tAND DEL_YN = 'N'        ");
			query.append("\n             ) AS TOTAL_CNT        ");
			query.append("\n           , TO_CNT        ");
			query.append("\n   FROM (        ");
			query.append("\n            SELECT COUNT(*) AS TO_CNT      ");
			query.append("\n            FROM WRITING_USER_TRX        ");
			query.append("\n            WHERE USER_RAWID = ?       ");
			query.append("\n            AND WRITING_YN = 'N'       ");
			query.append("\n            AND DEL_YN = 'N'       ");
			query.append("\n            AND TO_CHAR(SUBJECT_DT , 'YYYY-MM') =  ?      ");
			query.append("\n   )      ");
			
			// The first user id fills the scalar subquery, the second fills the inline view, and
			// the month fills the last placeholder.
			dataList.add(user_rawid);
			dataList.add(user_rawid);
			dataList.add(month);
			
			rowset = das.select(null, query.toString(), dataList);

		} catch (Exception e) {
			// Errors are only logged here, so a failed count returns an empty list.
			logger.error(e);
		}
		
		return rowset;
	}
	
	
	/*
	 * Write Progress 최종 Update
	 * 
	 * @param user_rawid
	 * @param writing_rawid
	 * @param writing
	 * @param edit_save_type
	 * @param writing_check_yn
	 * @param rewriting
	 * @return
	 */
	public int saveWriting(String user_rawid, String writing_rawid, String writing, String edit_save_type, String writing_check_yn, String rewriting){
		// Stays 0 unless the commit completes.
		int iResult = 0;
		LinkedHashMap<String, String> insertMap = new LinkedHashMap<String, String>();
		LinkedList<String> dataList = new LinkedList<String>();
		Connection conn = null;
		
		try{
			das = new DAS3(AppConfig.getInstance().getDBName());
			// The connection from beginTrans is shared by the update, the commit and the rollback,
			// so they form one transaction.
			conn = das.beginTrans();
			// When the check is complete, only the rewrite is stored and the original WRITING
			// column is left untouched.
			if(writing_check_yn.equals("1")){ //첨삭 완료 상태
				insertMap.put("REWRITING", rewriting);
				// Edit save type "1" stores the text without the submitted flag, so the row keeps
				// its unsubmitted status for the list query.
				if(edit_save_type.equals("1")){ //임시저장
				}else{
					insertMap.put("REWRITING_YN", "Y");
				}
			}else{
				// Before the check, the first draft goes to WRITING; a final save also sets
				// WRITING_YN to Y, which moves the row from EDITING to SUBMITTED.
				insertMap.put("WRITING", writing);
				if(edit_save_type.equals("1")){ //임시저장
				}else{
					insertMap.put("WRITING_YN", "Y");
					insertMap.put("WRITING_DT+SYSDATE", "");
				}
			}
			
			// Matching on both the row id and the user id means a writing id belonging to another
			// user updates no row.
			dataList.add(writing_rawid);
			dataList.add(user_rawid);
			das.update(conn, "WRITING_USER_TRX", insertMap, "WHERE RAWID = ? AND USER_RAWID = ?", dataList);
			
			das.commit(conn);
			iResult = 1;
		}catch(Exception e){
			// On any exception the transaction is rolled back and 0 is returned.
			das.rollback(conn);
			e.printStackTrace();
			iResult = 0;
		}
		
		return iResult;
	}
	
	
	/*
	 * 영한사전 - 뜻으로 영단어 검색
	 * 
	 * @param search_word
	 */
	public LinkedList<Object> getKEDictionary(String search_word) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			query.append("    /* use:WEB; method-name:" + getClass().getName() + " */  ");
			query.append("\n   SELECT       ");
			query.append("\n             MM.RAWID AS MM_RAWID   ");
			query.append("\n           , PM.PART_SPEECH_CD   ");
			// Uses lowercase ##lt;##, ##gt;## and ##amp;## markers, unlike the uppercase markers
			// in the class-name query.
			query.append("\n           , REPLACE   ");
			query.append("\n                      (REPLACE (REPLACE (MM.MAIN_MEAN,      ");
			query.append("\n                       \t\t\t   '<',        ");
			query.append("\n                       \t\t\t   '##lt;##'       ");
			query.append("\n                                    ),       ");
			query.append("\n                      '>',       ");
			query.append("\n                      '##gt;##'        ");
			query.append("\n                      ),        ");
			query.append("\n             '&',        ");
			query.append("\n             '##amp;##'        ");
			query.append("\n             ) MAIN_MEAN       ");
			query.append("\n            , WM.EN_WORD, CM.NAME PART_SPEECH_NAME  ");
			query.append("\n    FROM DIC_EK_MEAN_MST MM        ");
			query.append("\n    INNER JOIN DIC_EK_PART_MST PM  ON PM.RAWID = MM.DIC_EK_PART_RAWID   ");
			query.append("\n    INNER JOIN CODE_MST CM ON CM.CODE = PM.PART_SPEECH_CD AND CM.CATEGORY = 'PART_SPEECH_CD'     ");
			query.append("\n    INNER JOIN DIC_EK_WORD_MST WM ON WM.RAWID = PM.DIC_EK_WORD_RAWID    ");
			// Prefix match on the Korean meaning: a search word matches every meaning that begins
			// with it.
			query.append("\n    WHERE MAIN_MEAN LIKE ? || '%'    ");
			query.append("\n    AND MM.DEL_YN = 'N'     ");
			query.append("\n    AND WM.DEL_YN = 'N'     ");
			query.append("\n    AND WM.CONFIRM_YN = 'Y'      ");
			// Results are grouped by the part-of-speech code's display order, then sorted
			// alphabetically by meaning.
			query.append("\n    ORDER BY CM.CODE_ORDER, MM.MAIN_MEAN     ");
			
			// String.valueOf turns a null search word into the text "null" instead of a null bind
			// value.
			dataList.add(String.valueOf(search_word));
			
			rowset = das.select(null, query.toString(), dataList);

		} catch (Exception e) {
			logger.error(e);
		}
		
		return rowset;
	}
	
	
	
	/*
	 * 영한사전 - 영단어에 대한 상세 정보 검색
	 * 
	 * @param mm_rawid
	 * @param en_word
	 */
	public LinkedList<Object> getDetailWord(String mm_rawid, String en_word) {
		// Returns one row per live meaning of the exact English word, each paired with its part of
		// speech.
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			query.append("    /* use:WEB; method-name:" + getClass().getName() + " */  ");
			query.append("\n   SELECT        ");
			query.append("\n            PM.RAWID AS PM_RAWID     ");
			query.append("\n          , MM.RAWID AS MM_RAWID    ");
			query.append("\n          , PM.PART_SPEECH_CD       ");
			query.append("\n          , WM.EN_WORD  ");
			query.append("\n          , CM.NAME PART_SPEECH_NAME      ");
			query.append("\n          , REPLACE(REPLACE(REPLACE(MM.MAIN_MEAN, '<', '##lt;##'), '>', '##gt;##'), '&', '##amp;##') AS MAIN_MEAN      ");
			query.append("\n          , REPLACE(REPLACE(REPLACE(MM.SUB_MEAN, '<', '##lt;##'), '>', '##gt;##'), '&', '##amp;##') AS SUB_MEAN      ");
			query.append("\n    FROM DIC_EK_WORD_MST WM       ");
			query.append("\n    INNER JOIN DIC_EK_PART_MST PM ON PM.DIC_EK_WORD_RAWID = WM.RAWID       ");
			query.append("\n    INNER JOIN CODE_MST CM ON CM.CODE = PM.PART_SPEECH_CD AND CM.CATEGORY = 'PART_SPEECH_CD'        ");
			// The DEL_YN filter in the join drops deleted meanings, while a word with no remaining
			// meanings yields no rows.
			query.append("\n    INNER JOIN DIC_EK_MEAN_MST MM ON MM.DIC_EK_PART_RAWID = PM.RAWID AND MM.DEL_YN = 'N'      ");
			// Only en_word is bound; mm_rawid does not enter the query.
			query.append("\n    WHERE WM.EN_WORD = ?  ");
			query.append("\n    AND WM.DEL_YN = 'N'        ");
			query.append("\n    AND WM.CONFIRM_YN = 'Y'  ");
			// Sorts by part-of-speech order, then by display order; the row id breaks ties between
			// meanings with equal display order.
			query.append("\n    ORDER BY CM.CODE_ORDER, MM.DISP_ORDER, MM.RAWID    ");
			
			dataList.add(en_word);
			
			rowset = das.select(null, query.toString(), dataList);

		} catch (Exception e) {
			logger.error(e);
		}
		
		return rowset;
	}
	
	

}
