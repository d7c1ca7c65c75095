package com.garvetec.bizwork.WebIntro.DAO;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.dao.ObjectDAO;
import com.garvetec.core.util.CommonUtil;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class NewWebIntroDAO extends ObjectDAO {
	private Logger logger = Logger.getLogger(getClass());

	/**
	 * 사용자 숙제 진행 카운트 조회
	 * @param user_rawid
	 * @param academy_rawid
	 * @param req
	 * @return
	 */
	public String getStudentHomeworkCount(String user_rawid, String academy_rawid, HttpServletRequest req) {
		String sql = "";
		// Stays "0" when no row comes back or the query throws. Errors are only logged.
		String returnValue = "0";
		LinkedList<String> dataList = new LinkedList<String>();

        HttpSession session =  req.getSession();
        AppConfig appconfig = AppConfig.getInstance();

        String nr_use = CommonUtil.objectNull(session.getAttribute("nr_use"));      // N/R 사용 여부
        String nl_use = CommonUtil.objectNull(session.getAttribute("nl_use"));      // N/L 사용 여부
        String mid_nr_use = CommonUtil.objectNull(session.getAttribute("mid_nr_use"));      // middle N/R 사용 여부
        String mid_nl_use = CommonUtil.objectNull(session.getAttribute("mid_nl_use"));      // middle N/L 사용 여부
        
        // 모든 툴 사용 여부 조회
        String nrNewTool = getUseNewTool(academy_rawid, nr_use);
        String nlNewTool = getUseNewTool(academy_rawid, nl_use);
        String midNrNewTool = getUseNewTool(academy_rawid, mid_nr_use);
        String midNlNewTool = getUseNewTool(academy_rawid, mid_nl_use);
        
		String study_type = "";							// 컨텐츠 스터디 타입
		String cw_level_cd = "";						// 컨텐츠 등급코드
		String category_cd = "";						// 컨텐츠 카테고리 ( 브랜드 )

		// 브랜드 N/R 또는 N/L, middle Brand N/R 또는 N/L 일 때 등급코드 설정
        if(nrNewTool.equals("Y") || nlNewTool.equals("Y")) cw_level_cd = appconfig.getKeyValue("nr_cw_level_cd");
        if(midNrNewTool.equals("Y") || midNlNewTool.equals("Y")) {
        	// A comma is added only when a value is already present, so the list never starts with
        	// one. For example, "A" plus "B" gives "A,B".
        	if(cw_level_cd.length() > 0) cw_level_cd += ",";
    		cw_level_cd = cw_level_cd.concat(appconfig.getKeyValue("mid_cw_level_cd"));
    	}

        // 브랜드 N/R 또는 middle Brand N/R 유무
        if(nrNewTool.equals("Y") || midNrNewTool.equals("Y")) {
	        // N/R values are set first and N/L values are appended after them, so N/R always comes
	        // first in each list.
	        study_type = appconfig.getKeyValue("nr_study_type");
			category_cd = appconfig.getKeyValue("nr_category_cd");
        }
        
        // 브랜드 N/L 또는 middle Brand N/L 유무
    	if(nlNewTool.equals("Y") || midNlNewTool.equals("Y")) {
    		if(study_type.length() > 0) study_type += ",";
    		study_type = study_type.concat(appconfig.getKeyValue("nl_study_type"));
    		
    		if(category_cd.length() > 0) category_cd += ",";
    		category_cd = category_cd.concat(appconfig.getKeyValue("nl_category_cd"));
    	} 
        
		sql += " \n SELECT count(uh.rawid) homework_count \n";
		sql += " 	FROM user_homework_trx uh  \n";
		sql += " 	INNER JOIN class_mst cm ON cm.rawid = uh.class_rawid  \n";
		sql += " 	INNER JOIN contents_mst cm2 ON cm2.rawid = uh.contents_rawid and cm2.del_yn = 'N'  \n";
        // These lists come from config and are built into the SQL text. Only the ids are bound.
        sql += " 		and cm2.study_type in("+CommonUtil.getCommaList(study_type.split(","))+")      \n";
		sql += " 	INNER JOIN book_mst bm ON cm2.category_cd = bm.company_cd  \n";
		sql += " 		AND cm2.sub_category_cd = bm.series_cd AND cm2.unit_level = bm.book_cd AND BM.DEL_YN = 'N' AND bm.cw_yn = 'Y' \n";
        sql += "       AND BM.CW_LEVEL_CD IN (SELECT CODE FROM CODE_MST WHERE CATEGORY = 'CW_LEVEL_CD' AND SUB_CODE IN ("+ CommonUtil.getCommaList(cw_level_cd.split(",")) +")) \n";
		sql += " 	INNER JOIN level_group_mst lgm ON lgm.cw_level_cd = bm.cw_level_cd \n";
		sql += " 	INNER JOIN series_mst sm ON cm2.category_cd = sm.company_cd  \n";
        sql += " 		AND sm.del_yn = 'N' AND cm2.sub_category_cd = sm.series_cd AND sm.study_cd <> 'SH'  \n";
		sql += " 		and sm.category_cd in("+CommonUtil.getCommaList(category_cd.split(","))+") \n";
        sql += " 	INNER JOIN ( \n";
        sql += " 				SELECT   cbm.book_rawid, clm.user_rawid  \n";
        sql += " 					FROM class_user_link_mst clm  \n";
        sql += " 					INNER JOIN class_book_link_mst cbm  \n";
        sql += " 						ON cbm.academy_rawid = ?  AND cbm.class_rawid = clm.class_rawid  \n";
        // END_DT is compared as text against 'yyyy-MM-dd', so it only orders correctly when stored
        // in that same format.
        sql += " 						AND cbm.END_DT > TO_CHAR(SYSDATE,'yyyy-MM-dd') \n";
        sql += " 					WHERE clm.user_rawid = ?  \n";
        // Grouping keeps one row per book, so a book linked through several of the user's classes
        // does not multiply the homework count.
        sql += " 					GROUP BY cbm.book_rawid, clm.user_rawid  \n";
        sql += " 				) cbm ON cbm.book_rawid = BM.RAWID    \n";

		sql += " 	WHERE uh.user_rawid = ? AND uh.del_yn = 'N'  \n";
		// A null or 0 homework_display_period falls back to 200 days. For example, a period of 7
		// counts homework whose subject_dt is before now plus 7 days.
		sql += " 	AND uh.subject_dt < SYSDATE + DECODE (NVL (cm.homework_display_period, 0), 0, 200, cm.homework_display_period ) \n";
		
		// Bind order must follow the placeholders: academy for cbm.academy_rawid, then user for
		// clm.user_rawid, then user again for uh.user_rawid.
		dataList.add(academy_rawid);
		dataList.add(user_rawid);
		dataList.add(user_rawid);
		
		try {
			LinkedList<Object> rowset = select(sql, dataList);

			if (rowset.size() > 0) {
				returnValue = ((LinkedHashMap) rowset.get(0)).get("homework_count").toString();
			}
		} catch (Exception e) {
			logger.error(e);
		}

		return returnValue;
	}
	
	/**
	 * 사용자 진행교재 숫자 조회
	 * @param user_rawid
	 * @param academy_rawid
	 * @return
	 */
	public String getStudentUseBookCount(String user_rawid, String academy_rawid){
		String sql = "";
		String returnValue = "0";
		LinkedList<String> dataList = new LinkedList<String>();
			 
		sql = " select COUNT(distinct book_rawid)BOOK_COUNT from user_book_link_mst where user_rawid = ? and end_dt > TO_CHAR(SYSDATE,'yyyy-MM-dd') ";
		
		dataList.add(user_rawid);
		
		try {
			LinkedList<Object> rowset = select(sql, dataList);

			if (rowset.size() > 0) {
				returnValue = ((LinkedHashMap) rowset.get(0)).get("book_count").toString();
			}
		} catch (Exception e) {
			logger.error(e);
		}

		return returnValue;
	}
	
	/**
	 * 학습툴사용코드 대상자 여부 확인
	 * @param user_rawid
	 * @param contents_rawid
	 * @return
	 */
	public Boolean actionUseDataCheck(String user_rawid, String contents_rawid) {
		String sql = "";
		// True only when no matching row exists. A query error leaves it false.
		Boolean isReturn = false;

		LinkedList<String> dataList = new LinkedList<String>();

		sql = " select rawid from use_action_trx ";
		
		// This code filter must match the one in insertactionUseData, or the check and the insert
		// cover different codes.
		sql += " WHERE USE_ACTION_CD IN(select CODE from code_mst where CATEGORY = 'USE_ACTION_CD' AND DESCRIPTION = '학습툴사용코드' and code not in('TS') ) ";
		
		sql += " and use_rawid = ? and CONTENTS_RAWID  = ? ";
		
		dataList.add(user_rawid);
		dataList.add(contents_rawid);

		try {
			LinkedList<Object> rowset = select(sql, dataList);
			if (rowset.size() <= 0)
				isReturn = true;
		} catch (Exception e) {
			logger.error(e);
		}

		return isReturn;
	}
	
	/**
	 * 학습툴 사용코드 INSERT
	 * @param user_rawid
	 * @param contents_rawid
	 * @return
	 */
	public Boolean insertactionUseData(String user_rawid, String contents_rawid) {
		String sql = "";
		Boolean isReturn = false;

		LinkedList<String> dataList = new LinkedList<String>();

		sql = " insert into use_action_trx ( RAWID, USE_RAWID, CONTENTS_RAWID, USE_ACTION_CD, ACTION_DATA, QUIZ_NUM, QUIZ_ANSWER, USER_ANSWER, CREATE_DT ) ";
		
		// Inserts one row for each matching code in code_mst, excluding 'TS'.
		sql += " select RAWID+SEQ_USE_ACTION_TRX.nextval,?,?,code,0,0,'','',sysdate from code_mst where CATEGORY = 'USE_ACTION_CD' AND DESCRIPTION = '학습툴사용코드' and code not in('TS') ";
		
		dataList.add(user_rawid);
		dataList.add(contents_rawid);

		try {
			int result = execute(sql, dataList);
			if ( result != 1 )
				isReturn = true;
		} catch (Exception e) {
			logger.error(e);
		}

		return isReturn;
	}
}
