/*
 * Runs two read-only Oracle queries for one member of one academy and returns the rows as the list
 * from DAS3.select. The online-test query covers one calendar month. The level-test query returns
 * SLT and GLT level tests, with an optional date sort. Each method opens a new DAS3 into the
 * shared das field and binds its values in the order the placeholders appear. On any exception it
 * logs the error and returns the empty list it created at the start.
 */
package com.garvetec.bizwork.lms.testHistory;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class LmsTestHistoryDAO {

	private		Logger logger	= Logger.getLogger(this.getClass());
	/**
	 * Each query method replaces this with a new DAS3, so it holds whatever the last call created.
	 */
	private		DAS3	das	= null;

	/**
	 * base_month is expected to be the first day of a month in yyyy-MM-dd form.
	 */
	public LinkedList<Object> getUserOnlineTestHistory(String academy_rawid, String member_rawid, String base_month)
	{
		LinkedList<Object> rowset						= new LinkedList<Object>();
		
		LinkedList<String> dataList					= new LinkedList<String>();
		
		StringBuffer query								= new StringBuffer(32);
		
		try
		{
			das = new DAS3(AppConfig.getInstance().getDBName());

			query.append("    /* use:WEB; method-name:"+this.getClass().getName()+" */  ");
			query.append("\n   SELECT TM.RAWID TESTWIZARD_QUIZ_RAWID ");
			// The nested REPLACE calls turn <, > and & into ##LT;##, ##GT;## and ##AMP;##. Because
			// the tokens hold no &, replacing & last leaves them intact, so a<b&c becomes
			// a##LT;##b##AMP;##c.
			query.append("\n            , REPLACE(REPLACE(REPLACE(CM.CLASS_NAME, '<', '##LT;##'), '>', '##GT;##'), '&', '##AMP;##') CLASS_NAME ");
			query.append("\n            , UM.NAME USER_NAME ");
			query.append("\n            , UM.USER_ID  ");
			query.append("\n            , REPLACE(REPLACE(REPLACE(TR.TEST_RESULT, '<', '##LT;##'), '>', '##GT;##'), '&', '##AMP;##') TEST_RESULT  ");
			// A test not yet taken (TEST_YN = 'N') reports '0'; otherwise the mark is returned as
			// text.
			query.append("\n            , DECODE(TR.TEST_YN, 'N', '0', TO_CHAR(TOTAL_MARK)) TOTAL_MARK  ");
			query.append("\n            , TM.ACADEMY_RAWID  ");
			query.append("\n            , TO_CHAR(TR.RAWID) TESTWIZARD_QUIZ_TRX_RAWID  ");
			query.append("\n            , TR.TEST_YN  ");
			query.append("\n            , TM.TEST_SCOPE  ");
			query.append("\n            , TM.CONTENTS_RAWIDS  ");
			query.append("\n            , TM.TEST_DETAIL_SCOPE  ");
			query.append("\n            , TM.TEST_DT SUBJECT_DT  ");
			query.append("\n            , TR.CREATE_DT  ");
			query.append("\n            , TO_CHAR(CM.RAWID) CLASS_RAWID  ");
			query.append("\n            , CM.TESTWIZARD_GRADE_UNVISIBLE_YN  ");
			query.append("\n  FROM TESTWIZARD_QUIZ_TRX TR ");
			query.append("\n  INNER JOIN TESTWIZARD_QUIZ_MST TM ON (TM.RAWID = TR.TESTWIZARD_QUIZ_RAWID) ");
			query.append("\n  INNER JOIN USER_MST UM ON (UM.RAWID = TR.USER_RAWID) ");
			// The class must match both the transaction's class and the quiz's academy.
			query.append("\n  INNER JOIN CLASS_MST CM ON (TM.ACADEMY_RAWID = CM.ACADEMY_RAWID AND CM.RAWID = TR.CLASS_RAWID) ");
			// ADD_MONTHS of the first day minus one gives the last day of that month. From day 01
			// of a 30-day month, the window ends on day 30.
			query.append("\n  WHERE TM.TEST_DT BETWEEN TO_DATE(?, 'YYYY-MM-DD') AND ADD_MONTHS(TO_DATE(?, 'YYYY-MM-DD'), 1) -1  "); 
			query.append("\n  AND TR.USER_RAWID = ? ");
			query.append("\n  AND TM.ACADEMY_RAWID = ? ");
			query.append("\n  AND TM.ONLINE_YN = 'Y'  ");
			query.append("\n  AND TM.TEXT_BOOK_YN = 'N' ");
			
			// The bind order must match the placeholders: base_month for both date bounds, then
			// the member, then the academy.
			dataList.add(base_month);
			dataList.add(base_month);
			dataList.add(member_rawid);
			dataList.add(academy_rawid);
			
			rowset = das.select(null, query.toString(), dataList);
		}catch (Exception e){
			logger.error(e);
		}
		return rowset;
	}

	public LinkedList<Object> getUserLevelTestHistory(String academy_rawid, String member_rawid, String sort)
	{
		LinkedList<Object> rowset						= new LinkedList<Object>();
		
		LinkedList<String> dataList					= new LinkedList<String>();
		
		StringBuffer query								= new StringBuffer(32);
		
		// ORDER BY 뒤에는 ASC/DESC만 허용
		String sortOrder = "";
		// Because sortOrder is pasted into the SQL text, only ASC or DESC reach it. For example, "
		// desc " becomes "DESC". Null or any other value leaves it empty, so the database's
		// default ascending order applies.
		if(sort != null && (sort.trim().equalsIgnoreCase("ASC") || sort.trim().equalsIgnoreCase("DESC")))
			sortOrder = sort.trim().toUpperCase();
		
		try
		{
			das = new DAS3(AppConfig.getInstance().getDBName());

			query.append("    /* use:WEB; method-name:"+this.getClass().getName()+" */  ");
			// DISTINCT removes rows that are repeated identically across the joins.
			query.append("\n    SELECT DISTINCT TO_CHAR(LT.USER_RAWID) USER_RAWID ");
			query.append("\n    \t\t\t, TO_CHAR(LT.CREATE_DT, 'YYYY.MM.DD') TEST_DATE -- 날짜 ");
			query.append("\n             , LT.USER_NAME ");
			query.append("\n             , LT.SMLEVEL_TYPE_CD ");
			query.append("\n             , CQ.NAME SMLEVEL_TYPE_NAME -- 테스트 종류 ");
			query.append("\n             , DECODE(CQ.CODE, 'SBLT', '-', CO.NAME) OBTAREA -- 테스트 영역 ");
			// SLT rows take the level name from SL, matched on the object row's SMLEVEL_CD. GLT
			// rows take it from GL, whose DESCRIPTION matches the name of the academy's GLT grade.
			query.append("\n             , DECODE(LT.SMLEVEL_TYPE_CD,'SLT', SL.NAME, GL.NAME) TEST_LEVEL -- 테스트 레벨 (한글) ");
			query.append("\n             , DECODE(LT.SMLEVEL_TYPE_CD,'SLT', '',GM.NAME) TEST_AREA -- 테스트 레벨 (영문), ");
			query.append("\n             , CM.CODE GRADE_CD ");
			query.append("\n             , CM.DESCRIPTION GRADE -- 레벨 수준 ");
			query.append("\n             , TO_CHAR(LT.RAWID) LT_TEST_TRX_RAWID ");
			
			query.append("\n             , LT.SCHOOL ");
			query.append("\n             , TO_CHAR(LTOT.RAWID) OBJECT_RAWID ");
			query.append("\n             , TO_CHAR(LTOT.TOTAL_MARK) TOTAL_MARK -- 점수 ");
			query.append("\n             , TO_CHAR(LTOT.VOCA_MARK) VOCA_MARK ");
			query.append("\n             , TO_CHAR(LTOT.GRAMMER_MARK) GRAMMER_MARK ");
			query.append("\n             , TO_CHAR(LTOT.READING_MARK) READING_MARK ");
			query.append("\n             , TO_CHAR(LTOT.LISTENING_MARK) LISTENING_MARK ");
			// Prefixes the sub-level code with 'L'.
			query.append("\n             , 'L' || RESULT_SUB_SMLEVEL_CD RESULT_SUB_SMLEVEL_CD ");
			query.append("\n             , EXAMINEE_TYPE_CD ");
			query.append("\n             , LTOT.RETEST ");
			query.append("\n    FROM LT_TEST_TRX LT ");
			// The outer join keeps tests that have no object row; for those, the mark columns come
			// back null.
			query.append("\n    LEFT OUTER JOIN LT_TEST_OBJECT_TRX LTOT ON LT.RAWID = LTOT.LT_TEST_TRX_RAWID ");
			query.append("\n    INNER JOIN CODE_MST CM ON CM.CATEGORY = 'GRADE_CD' AND CM.CODE = LT.GRADE_CD ");
			query.append("\n    INNER JOIN CODE_MST CQ ON CQ.CATEGORY = 'SMLEVEL_TYPE_CD_NEW' AND CQ.CODE = LT.SMLEVEL_TYPE_CD ");
			query.append("\n    LEFT OUTER JOIN CODE_MST CO ON CO.CATEGORY = 'SMLEVEL_OBT_AREA_CD' AND CO.CODE = LT.SMLEVEL_AREA_CD ");
			
			query.append("\n    LEFT OUTER JOIN LT_QUIZ_ACADEMY_MST LQAM ON LT.ACADEMY_RAWID = LQAM.ACADEMY_RAWID ");
			query.append("\n    LEFT OUTER JOIN CODE_MST GM ON GM.CATEGORY = 'GLT_GRADE_CD' AND GM.CODE = LQAM.SMLEVEL_CATEGORY_CD ");
			query.append("\n    LEFT OUTER JOIN CODE_MST GL ON GL.CATEGORY = 'GLT_SMLEVEL_CD' AND GL.DESCRIPTION = GM.NAME ");
			query.append("\n    LEFT OUTER JOIN CODE_MST SL ON SL.CATEGORY = 'SLT_SMLEVEL_CD' AND LTOT.SMLEVEL_CD = SL.CODE ");
			query.append("\n    WHERE LT.USER_RAWID = ? ");
			query.append("\n    AND LT.ACADEMY_RAWID = ? ");
			
			query.append("\n    AND LT.SMLEVEL_TYPE_CD IN ('SLT', 'GLT') ");
			// Sorting on the YYYY.MM.DD text orders by day, because the year comes first and the
			// fields are zero-padded. Tests taken on the same day have no further order.
			query.append("\n    ORDER BY TO_CHAR(LT.CREATE_DT, 'YYYY.MM.DD') "+sortOrder );
			
			// Binds the member, then the academy, matching the two placeholders.
			dataList.add(member_rawid);
			dataList.add(academy_rawid);
			
			rowset = das.select(null, query.toString(), dataList);
		}catch (Exception e){
			logger.error(e);
		}
		return rowset;
	}
	
}
