package com.garvetec.bizwork.academy;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.Command;
import com.garvetec.core.dao.ObjectDAO;
import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class AcademyClassAction extends ObjectDAO implements Command {
	Logger logger = Logger.getLogger(this.getClass());

	protected DAS3 das3 = null;
	protected Connection conn = null;
	
	private LinkedList<Object> enquiry(HttpServletRequest req, HttpServletResponse res, int academy_rawid) {
		String enquiryType = req.getParameter("enquiryType");		
		String class_rawid = req.getParameter("class_rawid");
		String subject_dt = req.getParameter("subject_dt");
		String sql="";
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		try{			
			das3 = new DAS3(AppConfig.getInstance().getDBName());
			
			if(enquiryType.equals("homework")){
			 	
				sql  = "SELECT UH.RAWID, UH.TITLE, TO_CHAR(UH.SUBJECT_DT,'YYYY-MM-DD') SUBJECT_DT, BM.BOOK_NAME, COUNT(*) OVER() AS TOTAL "
							+ "FROM USER_HOMEWORK_TRX UH "
							+ "INNER JOIN CONTENTS_MST CM ON CM.RAWID = UH.CONTENTS_RAWID "
							+ "INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM.UNIT_LEVEL "
							+ "WHERE UH.CLASS_RAWID = ? " 
							+ "AND TO_CHAR (UH.SUBJECT_DT, 'YYYY-MM-DD') = ? "
							+ "AND UH.USER_RAWID IN " 
							+ "( "
							+ "	SELECT USER_RAWID " 
							+ "	FROM CLASS_USER_LINK_MST " 
							+ "	WHERE CLASS_RAWID = ? "
							+ ") " 
							+ "AND UH.DEL_YN = 'N' "
							+ "AND UH.CLASS_HOMEWORK_TRX_RAWID IS NOT NULL "
							+ "ORDER BY BM.BOOK_NAME, UH.TITLE ";
					dataList.add(class_rawid);
					dataList.add(subject_dt);
					dataList.add(class_rawid);
					rowset = das3.select(null, sql, dataList);
			}else if(enquiryType.equals("test")){
				
				sql = "SELECT RAWID, CLASS_RAWID, TEST_DT, TEST_SCOPE, PASS_CNT, TOTAL_CNT "
						+ "FROM ( "
						+ "SELECT /*+ index(tr IDX_TESTWIZARD_QUIZ_TRX_UK1) */ "
						+ " TM.RAWID, TR.USER_RAWID, TR.CREATE_DT, TR.CLASS_RAWID, TM.TEST_DT, TM.TEST_SCOPE, SUM(NVL2(TR.CREATE_DT, 1,0)) OVER(PARTITION BY TM.RAWID) AS PASS_CNT, COUNT(TM.RAWID) OVER(PARTITION BY TM.RAWID) AS TOTAL_CNT "
						+ "FROM TESTWIZARD_QUIZ_TRX TR "
						+ "INNER JOIN TESTWIZARD_QUIZ_MST TM ON TM.RAWID = TR.TESTWIZARD_QUIZ_RAWID "
						+ "AND TM.ACADEMY_RAWID = ? "
						+ "AND TO_CHAR(TO_DATE(TM.TEST_DT), 'YYYY-MM-DD') = ? "
						+ "AND TM.ONLINE_YN = 'Y' "
						+ "AND TM.TEXT_BOOK_YN = 'N' "
						+ "INNER JOIN CLASS_MST CM ON CM.RAWID = TR.CLASS_RAWID "
						+ "AND CM.RAWID = ? "
						+ "INNER JOIN CLASS_USER_LINK_MST CLM ON CLM.CLASS_RAWID = CM.RAWID "
						+ "INNER JOIN USER_MST UM ON UM.RAWID = CLM.USER_RAWID AND UM.RAWID = TR.USER_RAWID "
						+ "WHERE TR.CLASS_RAWID = ? "
						+ ") GROUP BY RAWID, CLASS_RAWID, TEST_DT, TEST_SCOPE, PASS_CNT, TOTAL_CNT ";
				dataList.add(Integer.toString(academy_rawid));
				dataList.add(subject_dt);
				dataList.add(class_rawid);
				dataList.add(class_rawid);
				rowset =  das3.select(null, sql, dataList);
			}else if(enquiryType.equals("book")){
				
				sql = "SELECT PM.NAME AS COMPANY_NAME, BM.BOOK_NAME , TO_CHAR(CB.END_DT, 'YYYY-MM-DD') AS END_DT, COUNT(BM.RAWID) OVER(PARTITION BY CB.END_DT) AS TOTAL_CNT "
									+ "FROM CLASS_BOOK_LINK_MST CB "
									+ "INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID "
									+ "INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD "
									+ "WHERE CB.CLASS_RAWID = ? " 
									+ "AND TO_CHAR(CB.END_DT, 'YYYY-MM-DD') = ? ";
				dataList.add(class_rawid);
				dataList.add(subject_dt);				
				rowset =  das3.select(null, sql, dataList);
			}
			
			
		}catch(Exception e){
			logger.error(e);
		}		
		return rowset;	
	}
	
	private LinkedList<Object> getCalendar(HttpServletRequest req, HttpServletResponse res, String class_rawid, int academy_rawid, String start_dt) {
		LinkedList<Object>  rowset = new LinkedList<Object>();
		LinkedList<String>  dataList = new LinkedList<String>();
		das3 = new DAS3(AppConfig.getInstance().getDBName());
		String sql = "";
		try{		
		sql= "SELECT YYYY, MM, DD, DAY_OF_WEEK_NUM, WEEK_OF_MONTH_BY_ROW, TO_DAYS, LISTAGG(TITLE, ',') WITHIN GROUP(ORDER BY TITLE) AS TITLE, MAX(WEEK_OF_MONTH_BY_ROW) OVER () AS MAX_WEEK_OF_MONTH_BY_ROW "
				+ "FROM ( "
				+ "	SELECT * "
				+ "	FROM ( "
				+ "		SELECT TO_CHAR (DAYS, 'YYYY') YYYY, "
				+ "		TO_CHAR (DAYS, 'MM') MM, "
				+ "		TO_CHAR (DAYS, 'DD') DD, "
				+ "		TO_CHAR (DAYS, 'D') DAY_OF_WEEK_NUM, "
				+ "		CEIL ((TO_NUMBER (TO_CHAR (DAYS, 'DD')) + TO_NUMBER (TO_CHAR (TRUNC (DAYS, 'MM'), 'D')) - 1) / 7) AS WEEK_OF_MONTH_BY_ROW, "
				+ "		TO_CHAR (DAYS, 'YYYY-MM-DD') TO_DAYS "
				+ "		FROM ( "
				+ "			SELECT TRUNC (TO_DATE (?, 'YYYY-MM')) + LEVEL - 1 DAYS "
				+ "			FROM DUAL "
				+ "			CONNECT BY  LEVEL <= TO_CHAR(LAST_DAY (TO_DATE (?, 'YYYY-MM')), 'DD') "
				+ "		) "
				+ "	) A, "
				+ "	( "
				+ "		SELECT TO_CHAR(DATES, 'YYYY-MM-DD') DATES, TITLE FROM ( "
				+ "		SELECT * FROM ( "
				+ "			SELECT SUBJECT_DT AS DATES, COUNT(RAWID)OVER(PARTITION BY SUBJECT_DT) AS CNT, '1' AS TITLE "
				+ "			FROM USER_HOMEWORK_TRX "
				+ "			WHERE CLASS_RAWID = ? "
				+ "			AND TO_CHAR(SUBJECT_DT, 'YYYY-MM') = ? "
				+ "			AND USER_RAWID IN ( "
				+ "				SELECT USER_RAWID "
				+ "				FROM CLASS_USER_LINK_MST "
				+ "				WHERE CLASS_RAWID = ? "
				+ "			) "
				+ "			AND DEL_YN = 'N' "
				+ "			AND CLASS_HOMEWORK_TRX_RAWID IS NOT NULL "
				+ "			GROUP BY SUBJECT_DT, RAWID "
				+ "		) GROUP BY DATES, CNT, TITLE "
				+ "		UNION " 
				+ "		SELECT END_DT AS DATES, COUNT(RAWID)OVER(PARTITION BY END_DT) AS CNT, '3' AS TITLE "
				+ "		FROM CLASS_BOOK_LINK_MST "
				+ "		WHERE CLASS_RAWID =  ? "
				+ "		AND TO_CHAR(END_DT, 'YYYY-MM') = ? "
				+ "		UNION "
				+ "		SELECT TO_DATE(TM.TEST_DT) AS DATES, COUNT (*) OVER () AS CNT, '2' AS TITLE "
 				+ "		FROM TESTWIZARD_QUIZ_TRX TR "
				+ "			INNER JOIN TESTWIZARD_QUIZ_MST TM ON TM.RAWID = TR.TESTWIZARD_QUIZ_RAWID "
				+ "			AND TM.ACADEMY_RAWID = ? "
				+ "			AND TO_CHAR(TO_DATE(TM.TEST_DT), 'YYYY-MM') = ? "
				+ "			AND TM.ONLINE_YN = 'Y' "
				+ "			AND TM.TEXT_BOOK_YN = 'N' "
				+ "			INNER JOIN CLASS_MST CM ON CM.RAWID = TR.CLASS_RAWID "
				+ "			AND CM.RAWID = ? "
				+ "			INNER JOIN CLASS_USER_LINK_MST CLM ON CLM.CLASS_RAWID = CM.RAWID "
				+ "			INNER JOIN USER_MST UM ON UM.RAWID = CLM.USER_RAWID AND UM.RAWID = TR.USER_RAWID "
				+ "			WHERE TR.CLASS_RAWID = ? "
				+ "		GROUP BY TM.TEST_DT,TM.RAWID "
				+ "		) ORDER BY DATES "
				+ "	)B "
				+ "	WHERE A.TO_DAYS = B.DATES(+) "
				+ "	ORDER BY TO_DAYS "
				+ ") GROUP BY YYYY,MM,DD,DAY_OF_WEEK_NUM, WEEK_OF_MONTH_BY_ROW, TO_DAYS ";
			
			dataList.add(start_dt); //start_dt
			dataList.add(start_dt);
			dataList.add(class_rawid); //class_rawid
			dataList.add(start_dt); //start_dt
			dataList.add(class_rawid); //class_rawid
			dataList.add(class_rawid);
			dataList.add(start_dt); //start_dt
			dataList.add(Integer.toString(academy_rawid)); //academy_rawid
			dataList.add(start_dt);
			dataList.add(class_rawid);
			dataList.add(class_rawid);
			rowset = das3.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}
	
	private LinkedList<Object> classInfo(HttpServletRequest req, HttpServletResponse res, int academy_rawid, String class_rawid) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		
		das3 = new DAS3(AppConfig.getInstance().getDBName());
		try {
			StringBuffer query = new StringBuffer(32);
			query.setLength(0);
			
			query.append("/* use:WEB; method-name:" + this.getClass().getName() + "학급편성 > 학급정보*/");
			query.append("\n    select distinct cm.rawid, cm.class_name, replace(LISTAGG(um.name,',') WITHIN GROUP (ORDER BY ROWNUM) over(partition by cm.rawid),',','<br>') name, cm1.code study_cd, cm1.name study_name, ");
			query.append("\n    cm2.code dic_cd, cm2.name dic_name, cm3.code grade_cd, cm3.description grade_name, ");
			query.append("\n    tm.rawid tutor_rawid, nvl(tm.name, '') tutor_name, cm.description, CM.HOMEWORK_DISPLAY_PERIOD, cm.default_study_made, cm.detail_study_made, cnt1.company_cnt,cnt2.book_cnt, ");
			query.append("\n\t COUNT(um.name) OVER (PARTITION BY CM.RAWID) USER_COUNT, CNT1.COMPANY_NAME, CNT3.BOOK_NAME  ");
			query.append("\n    from class_mst cm ");
			query.append("\n    left join class_user_link_mst cu on cu.class_rawid = cm.rawid ");
			query.append("\n    left join user_mst um on um.rawid = cu.user_rawid and um.academy_rawid = cm.academy_rawid ");
			query.append("\n    left join code_mst cm1 on cm1.category = 'LC_STUDY_CD' and cm1.code = cm.lc_study_cd ");
			query.append("\n    left join code_mst cm2 on cm2.category = 'DICTATION_LEVEL_CD' and cm2.code = cm.dictation_level_cd ");
			query.append("\n    left join code_mst cm3 on cm3.category = 'GRADE_CD' and cm3.code = cm.grade_cd ");
			query.append("\n    left join tutor_mst tm on tm.academy_rawid = " + academy_rawid + " and tm.rawid = cm.tutor_rawid and tm.tutor_status_cd = '01' ");
			query.append("\n    left join (select count(company_cd) company_cnt ,class_rawid ");
			query.append("\n    , LISTAGG(NAME, ',') WITHIN GROUP (ORDER BY NAME) COMPANY_NAME ");
			query.append("\n    from ( ");
			query.append("\n\t\t  select B.company_cd, a.class_rawid, C.NAME from CLASS_BOOK_LINK_MST a, BOOK_MST b, PARTNER_MST C ");
			query.append("\n\t\t  where  END_DT > TO_CHAR(SYSDATE - 1, 'YYYY-MM-DD') ");
			query.append("\n\t\t  and  A.BOOK_RAWID=b.rawid ");
			query.append("\n\t\t  AND C.COMPANY_CD = B.COMPANY_CD ");
			query.append("\n\t\t  and a.academy_rawid = " + academy_rawid + "");
			query.append("\n\t\t  AND C.SELECT_YN = 'Y' ");
			query.append("\n\t\t  group by B.company_cd, A.class_rawid, C.NAME ");
			query.append("\n\t\t  ) group by class_rawid) cnt1 on cnt1.class_rawid=cm.rawid ");
			query.append("\n\tleft join (select count(book_name) book_cnt ,class_rawid from ( ");
			query.append("\n\t\t  select book_name, a.class_rawid from CLASS_BOOK_LINK_MST a, BOOK_MST b ");
			query.append("\n\t\t   where  END_DT > TO_CHAR(SYSDATE - 1, 'YYYY-MM-DD') ");
			query.append("\n\t\t  and  A.BOOK_RAWID=b.rawid ");
			query.append("\n\t\t  and a.academy_rawid = " + academy_rawid + "");
			query.append("\n\t\t  group by book_name, class_rawid ");
			query.append("\n\t\t  ) group by class_rawid) cnt2 on cnt2.class_rawid = cm.rawid ");
			query.append("\n \tLEFT JOIN ( ");
            query.append("\n \tSELECT CLASS_RAWID, ");
            query.append("\n \tLISTAGG(BOOK_NAME, ', ') WITHIN GROUP (ORDER BY BOOK_NAME) BOOK_NAME ");
            query.append("\n \tFROM ( ");
            query.append("\n \tselect * from ( ");
            query.append("\n \tSELECT row_number() over(partition by class_rawid order by book_name) as rn, BOOK_NAME, A.CLASS_RAWID  ");
            query.append("\n \tFROM CLASS_BOOK_LINK_MST A, BOOK_MST B ");
            query.append("\n \tWHERE  END_DT > TO_CHAR(SYSDATE - 1, 'YYYY-MM-DD') ");
            query.append("\n \tAND  A.BOOK_RAWID=B.RAWID ");
            query.append("\n \tAND A.ACADEMY_RAWID = " + academy_rawid);
            query.append("\n \tGROUP BY BOOK_NAME, CLASS_RAWID ");
            query.append("\n \t) where rn <= 5 ");
            query.append("\n \t) GROUP BY CLASS_RAWID   ");
            query.append("\n \t) CNT3 ON CNT3.CLASS_RAWID = CM.RAWID ");
			query.append("\n    where cm.academy_rawid = " + academy_rawid + " and cm.del_yn = 'N' and cm.class_kind_cd = 'NC' ");
			query.append("\n and cm.rawid = ?");
			dataList.add(class_rawid);
			rowset = das3.select(conn, query.toString(), dataList);
		}catch(Exception e){
			logger.error(e);
		}
		return rowset;
	}
	
	// Not implemented: always returns null.
	private LinkedList<Object> classUserInfo(HttpServletRequest req, HttpServletResponse res, int academy_rawid, String class_rawid) {
		LinkedList userList = null;
		return userList;
	}
	
	private LinkedList<Object> classBookInfo(HttpServletRequest req, HttpServletResponse res, String class_rawid) {

		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		das3 = new DAS3(AppConfig.getInstance().getDBName());
		
		try{
			
			String sql = "";
			sql = "SELECT CB.CLASS_RAWID, CB.BOOK_RAWID, CB.START_DT, CB.END_DT, COUNT(*) OVER() BOOK_COUNT, BM.BOOK_NAME, \n"
					+ " CASE WHEN TO_CHAR(CB.END_DT , 'YYYY-MM-DD') <= TO_CHAR(SYSDATE + 7, 'YYYY-MM-DD')  THEN 'Y' ELSE 'N' END LIMIT_YN,  \n"
					+ "PM.COMPANY_LIST, PM.COMPANY_COUNT \n"
					+ "FROM CLASS_BOOK_LINK_MST CB \n"
					+ "INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID \n"
					+ "INNER JOIN  \n"
					+ "( "
					+ "	SELECT CLASS_RAWID, LISTAGG(NAME, ',') WITHIN GROUP (ORDER BY NAME) COMPANY_LIST, COMPANY_COUNT "
					+ "	FROM(    "
					+ "	SELECT CB.CLASS_RAWID, BM.COMPANY_CD, PM.NAME, COUNT(*) OVER() COMPANY_COUNT "
					+ "		FROM CLASS_BOOK_LINK_MST CB "
					+ "		INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID "
					+ "		INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD "
					+ "		WHERE  CB.CLASS_RAWID = ? "
					+ "		AND CB.END_DT >= SYSDATE "
					+ "		GROUP BY CB.CLASS_RAWID, BM.COMPANY_CD, PM.NAME "
					+ "	) GROUP BY CLASS_RAWID, COMPANY_COUNT "
					+ ") PM ON PM.CLASS_RAWID = CB.CLASS_RAWID "
					+ "WHERE  CB.CLASS_RAWID = ? "			
					+ "AND CB.END_DT >= SYSDATE \n";
							
        	dataList.add(class_rawid);
        	dataList.add(class_rawid);
			rowset =  das3.select(null, sql, dataList);
		}catch(Exception e){
			logger.error(e);
		}
		
		return rowset;
	}
		
	public LinkedList<Object> classList2013(HttpServletRequest req, HttpServletResponse res, int academy_rawid, String class_rawid, String class_order_by){
		
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedHashMap<String,String> dataMap = new LinkedHashMap<String,String>();

		das3 = new DAS3(AppConfig.getInstance().getDBName());
		
		try{
			
			String sql = "";
			String db_class_rawid = "";
			sql = " SELECT CM.RAWID, CM.CLASS_NAME, CM.DESCRIPTION, CM.GRADE_CD, CM2.DESCRIPTION AS GRADE_NAME, TM.NAME AS TUTOR_NAME  \n"
					+ "  , TO_CHAR(CM.CREATE_DT  ,'YYYY-MM-DD') AS CREATE_DT \n"
					+ "  , CASE WHEN TO_CHAR(SYSDATE-7,'YYYY-MM-DD') < CM.CREATE_DT THEN 'NEW' "
					+ " ELSE '' END NEW_GUBUN \n"
					+  "  FROM CLASS_MST CM "
					+ " LEFT JOIN TUTOR_MST TM ON TM.RAWID = CM.TUTOR_RAWID \n"
					+ " LEFT JOIN CODE_MST CM2 ON CM2.CATEGORY='GRADE_CD' \n"
					+ " AND CM2.CODE = CM.GRADE_CD \n"
					+ " WHERE CM.ACADEMY_RAWID = ? \n"
					+ " AND CM.CLASS_KIND_CD = 'NC' \n"
					+ " AND CM.DEL_YN = 'N'  \n"
					+ " ORDER BY "+class_order_by;
        	dataList.add(Integer.toString(academy_rawid));        	
        	rowset =  das3.select(null, sql, dataList);
        	if (rowset.size()>0 && class_rawid.equals("") ) {
        		dataMap = (LinkedHashMap<String, String>)rowset.get(0);
        		db_class_rawid = dataMap.get("rawid");
        	}
			req.setAttribute("db_class_rawid", db_class_rawid);
		}catch(Exception e){
			logger.error(e);
		}
		return rowset;
	}


}
