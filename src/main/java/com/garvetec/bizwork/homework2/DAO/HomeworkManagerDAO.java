/*
 * Reads one learner's homework, essay, ranking and reading-tool data through parameterized Oracle
 * SQL, and can mark a homework complete. Each query method builds its SQL text and appends bind
 * values to a list in exactly the order its ? placeholders appear. It then calls the inherited
 * select or execute, and on an exception inside its try it logs the error and keeps the empty or
 * default result it started with. The two ranking methods first call getHomeworkInfo for the
 * homework's content, class and subject date, then bind some of those into a second query. Rows
 * come back as LinkedHashMaps read with lowercase column keys, and makeJSONString turns such a
 * list into comma-joined JSON objects.
 */
package com.garvetec.bizwork.homework2.DAO;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.dao.ObjectDAO;
import com.garvetec.core.util.CommonUtil;

import java.sql.Connection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;
import org.json.simple.JSONValue;

/**
 * DAO whose methods run their SQL through select and execute inherited from ObjectDAO, using the
 * DAS3 and Connection given to the two-argument constructor.
 */
public class HomeworkManagerDAO extends ObjectDAO {

	/**
	 * Per-instance log4j logger named after the runtime class; every catch block in this class
	 * reports failures only through it.
	 */
	private Logger logger = Logger.getLogger(getClass());
	
	/**
	 * Sets up nothing of its own, so such an instance depends on whatever ObjectDAO's no-argument
	 * constructor leaves in place before select or execute is called.
	 */
	public HomeworkManagerDAO() {}
	
	/**
	 * @param das
	 * @param conn
	 */
	public HomeworkManagerDAO(DAS3 das, Connection conn) {
		// Hands the data-access object and JDBC connection to ObjectDAO, where every query method
		// here reaches them through select and execute.
		super(das, conn);
	}
	
	/**
	 * rowset 을 json 문자열로 변환 
	 * @param rowset
	 * @return String
	 */
	public String makeJSONString(LinkedList<Object> rowset) {
		// Built by plain string concatenation: each row becomes one JSON object, and objects are
		// joined by commas with no enclosing brackets, e.g. rows {name=A} and {name=B, age=3} give
		// {"name":"A"},{"name":"B","age":"3"}.
		String jsonString = "";
		Iterator<Object> keys = null;
		String key = "";
		String value = "";
		for(int i = 0; i < rowset.size(); i++){
			// Each element must be a LinkedHashMap whose keys and values are Strings; the casts
			// below throw ClassCastException otherwise, and nothing here catches it.
			@SuppressWarnings("unchecked")
			LinkedHashMap<Object, Object> tempRow = (LinkedHashMap<Object, Object>) rowset.get(i);
			keys = tempRow.keySet().iterator();
			jsonString += "{";
			while(keys.hasNext()){
				key = (String)keys.next();
				value = (String)tempRow.get(key);
				// Keys and values pass through json-simple escaping so quotes, backslashes and
				// control characters stay inside the string; every value is written as a quoted
				// JSON string, followed by a comma cut off after the loop.
				jsonString += "\"" + JSONValue.escape(key) + "\":\"" + JSONValue.escape(value) + "\",";
			}
			//맨마지막 , 지우기
			jsonString = jsonString.substring(0, jsonString.length() - 1);
			// Closes the object after the comma of its last pair was cut; the comma added here is
			// itself cut once the loop ends if this was the last row.
			jsonString += "},";
		}
		
		//맨마지막 , 지우기
		if (jsonString.length() > 0) {
			// Guarded so that an empty rowset returns an empty string instead of calling
			// substring(0, -1).
			jsonString = jsonString.substring(0, jsonString.length() - 1);
		}
		jsonString = "" + jsonString + "";

		return jsonString;
	}
	
	/**
	 * 유저 Eassy 리스트 가져오기
	 * @param user_rawid - 유저아이디
	 * @param start_dt - 시작일
	 * @param end_dt - 종료일
	 * @param isEnd - 종료 여부
	 * @param page_num - 페이지 번호
	 * @param writin_yn - 작성 완료 여부
	 * @return
	 */
	public LinkedList<Object> getUserEassyList(String user_rawid, String start_dt, String end_dt, String isEnd, String page_num, String writin_yn) {
		// Returned unchanged if select throws, so a database error looks to the caller like a user
		// with no essays.
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<Object> dataList = new LinkedList<Object>();
		// Lists one user's stand-alone essays (not deleted, not rewritten, not tied to a homework)
		// with subject dates in the range. The homework-list column names are filled with fixed
		// values or '' (NULL in Oracle), and homework_flag is 'E'. wt_status is chosen in order:
		// writing_yn 'N' gives EDITING; 'Y' with check code null or not '2E' gives SUBMITTED; 'Y',
		// '2E' and rewriting 'N' gives FINALEDITING; anything else COMPLETE. The outer WHERE keeps
		// rows whose writing_yn equals writin_yn.
		String sql = " SELECT * \n" +
				" FROM (SELECT TO_CHAR (wt.rawid) rawid, \n" +
				" 		TO_CHAR (wt.rawid) write_rawid, \n" +
				" 		'' contents_rawid, \n" +
				" 		'' user_study_rawid, \n" + 
				" 		TO_CHAR (wt.create_dt, 'YYYY-MM-DD') create_dt, \n" + 
				" 		TO_CHAR (wt.subject_dt, 'YYYY-MM-DD') subject_dt, \n" +  
				" 		'Essay' study_name, \n" + 
				" 		'' series_name, \n" + 
				" 		'에세이' book_name, \n" + 
				" 		 writing_title title, \n" + 
				" 		'-' quiz_mark, \n" + 
				" 		CASE \n" + 
				" 			WHEN writing_yn = 'N' \n" + 
				" 			THEN \n" + 
				" 				'EDITING' \n" + 
				" 				 WHEN writing_yn = 'Y' \n" + 
				" 					AND (writing_check_cd IS NULL \n" + 
				" 						OR writing_check_cd != '2E') \n" +  
				" 			THEN \n" + 
				" 				'SUBMITTED' \n" + 
				" 			WHEN     writing_yn = 'Y' \n" + 
				" 				AND writing_check_cd = '2E' \n" + 
				" 				AND rewriting_yn = 'N' \n" + 
				" 			THEN \n" + 
				" 				'FINALEDITING' \n" + 
				" 			ELSE \n" + 
				" 				'COMPLETE' \n" + 
				" 		END \n" + 
				" 			 wt_status, \n" + 
				" 		CASE \n" + 
				" 			WHEN wt.writing IS NOT NULL AND wt.writing_yn = 'N' \n" + 
				" 			THEN \n" + 
				" 				'작성중' \n" + 
				" 			WHEN wt.writing_yn = 'Y' \n" + 
				" 			THEN \n" + 
				" 				'제출완료' \n" + 
				" 			ELSE \n" + 
				" 				'-' \n" + 
				" 		END \n" + 
				" 			wt_status_str, \n" + 
				" 			'-' progress, \n" + 
				" 			'' check_yn, \n" +  
				" 			'' check_cd, \n" + 
				" 			REPLACE ( \n" + 
				" 				 REPLACE (REPLACE (cm.class_name, '<', '##lt;##'), \n" + 
				" 						'>', \n" + 
				" 						'##gt;##'), \n" + 
				" 				'&', \n" + 
				" 				'##amp;##') \n" + 
				" 				class_name, \n" + 
				" 				TO_CHAR (cm.rawid) class_rawid, \n" + 
				" 				'' company_cd, '' series_cd,  '' study_cd, '' level_cd1, '' level_cd2, '' skin_type_cd, '' word_yn, '' dictation_level_cd, \n" + 
				" 				TO_CHAR (TRUNC (SYSDATE - wt.subject_dt)) today, \n" + 
				" 				'' sm_level_cd, 'Y' dvd_use_yn, '' word_rate_cd, 'E' homework_flag, '' division_cd, '' lc_study_cd, '' dictation_method_cd, \n" + 
				" 				'' dictation_rate, '' dictation_repeat_cnt, '' dictation_hint_cnt, '' composition_method_cd, '' composition_rate, \n" + 
				" 				'' composition_repeat_cnt, '' composition_hint_cnt, '' translation_rate, '' translation_repeat_cnt, '' translation_hint_cnt, \n" + 
				" 				'' translation_textlength_rate,  '' speaking_method_cd, '' speaking_rate, '' speaking_repeat_cnt, '' speaking_hint_cnt, \n" +
				" 				'' speaking_dictation_yn, '' status, '' essay_type_cd, '' unit_order, '' lc_quizview_yn, wt.writing_type_cd, \n" +
				" 				'' record_server_ip, '' OPT_HOMEWORK ,wt.writing_yn writing_yn \n" +
				" 			FROM USER_MST UM \n" + 
				" 				INNER JOIN WRITING_USER_TRX WT \n" + 
				" 					ON     UM.RAWID = WT.USER_RAWID \n" + 
				" 						AND WT.DEL_YN = 'N' \n" + 
				" 						AND WT.REWRITING_YN = 'N' \n" + 
				" 						AND WT.USER_HOMEWORK_RAWID IS NULL \n" + 
				" 						AND WT.SUBJECT_DT BETWEEN ? AND ? \n" +
				" 						INNER JOIN CLASS_MST CM \n" + 
				" 						         ON CM.RAWID = WT.CLASS_RAWID AND CM.DEL_YN = 'N' \n" + 
				" 						LEFT JOIN (SELECT  CLM.USER_RAWID , CLM.CLASS_RAWID FROM CLASS_USER_LINK_MST CLM WHERE CLM.USER_RAWID = ? ) CLM   \n" + 
				" 						         ON CLM.USER_RAWID = UM.RAWID AND WT.CLASS_RAWID = CLM.CLASS_RAWID \n" + 
				" 						WHERE UM.RAWID = ? \n" + 
				" 						AND (WT.WRITING_YN = 'Y'AND CLM.CLASS_RAWID IS NULL OR CLM.CLASS_RAWID IS NOT NULL) \n" +
				" 			  ) \n" +
				" 			 WHERE WRITING_YN = ? \n" +
				" 			 ORDER BY SUBJECT_DT DESC \n";
		// Bind order follows the placeholders: the two dates for SUBJECT_DT BETWEEN, the user id
		// twice, then writin_yn for the outer filter; moving a line makes a value fill the wrong
		// ?.
		dataList.add(start_dt);
		dataList.add(end_dt);
		// The user id fills both the CLASS_USER_LINK_MST subquery and WHERE UM.RAWID. Since AND
		// binds tighter than OR, an essay is kept when the user is still linked to its class, or
		// when it is submitted (WRITING_YN 'Y') even without that link.
		dataList.add(user_rawid);
		dataList.add(user_rawid);		
		dataList.add(writin_yn);
		try {
			// SUBJECT_DT is sorted as its 'YYYY-MM-DD' text, which orders the same as the dates
			// themselves, newest first.
			rowset = select(sql, dataList);
		} catch (Exception e) {			
			logger.error(e);
		}
		
		return rowset;
	}

	/**
	 * 유저 숙제 리스트 가져오기
	 * @param academy_rawid - 학원아이디
	 * @param user_rawid - 유저아이디
	 * @param start_dt - 시작일
	 * @param end_dt - 종료일
	 * @param isEnd - 종료 여부
	 * @param page_num - 페이지 번호
	 * @return
	 */
	public LinkedList<Object> getUserHomeworkList(String academy_rawid, String user_rawid, String start_dt, String end_dt, String isEnd, String page_num) {
		// Stays empty and is returned as-is when the query throws.
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<Object> dataList = new LinkedList<Object>();
		AppConfig appconfig = AppConfig.getInstance();
		// Comma-separated study-type lists from AppConfig; after voidNull and split they pass
		// through CommonUtil.getCommaList, and the result is pasted into the IN (...) lists of the
		// TOOL column as SQL text, not as bind values.
		String nr_study_type = CommonUtil.voidNull(appconfig.getKeyValue("nr_study_type")); // NR 학습유형
		String nl_study_type = CommonUtil.voidNull(appconfig.getKeyValue("nl_study_type")); // NL 학습유형
		// Joins one user's undeleted homework in the date range with its same-day study record,
		// linked writing, content, book, series, study-code name and class. It keeps only books
		// currently assigned to the user's classes in this academy and adds the DVD setting and
		// four academy test settings. The outer query labels each row 'F' or 'D' and returns those
		// equal to isEnd, ordered by subject date, progress, book, unit order and title.
		String sql = "SELECT * \n" +
				"FROM ( \n" +
				"    SELECT  /* GarveTec.Data.Query.Homework.GetHomeworkListQuery_Aca */ \n" +
				"	 ROW_NUMBER() OVER (PARTITION BY '' ORDER BY UH.SUBJECT_DT, UH.PROGRESS DESC, BOOK_NAME, UNIT_ORDER, CT.TITLE) RN,     TO_CHAR (uh.rawid) rawid, TO_CHAR (wt.rawid) write_rawid, TO_CHAR (uh.contents_rawid) contents_rawid, \n" +
				"    TO_CHAR (st.rawid) user_study_rawid, TO_CHAR (uh.create_dt, 'YYYY-MM-DD') create_dt, TO_CHAR (uh.subject_dt, 'YYYY-MM-DD') subject_dt, \n" +
				"    CASE \n" +
				"        WHEN sm.study_cd = 'NT' \n" +
				"        THEN DECODE (ct.study_type, 'NTWT', 'NEAT(Writing)', 'NT2WT', 'NEAT(Writing)', 'NT3WT', 'NEAT(Writing)',  \n" +
				"                                'NTSP', 'NEAT(Speaking)', 'NT2SP', 'NEAT(Speaking)', 'NT3SP', 'NEAT(Speaking)', cd.name) \n" +
				"        ELSE cd.name \n" +
				"    END study_name, sm.series_name, bm.book_name, ct.title, \n" + 
				"    NVL(UH.QUIZ_MARK, NVL(ST.QUIZ_MARK,0)) QUIZ_MARK, \n" +      
				"    DECODE (wt.rawid, NULL, DECODE (uh.status, NULL, '-', uh.status), \n" +
				"        CASE \n" +
				"            WHEN wt.writing_yn = 'N' \n" +
				"            THEN 'EDITING' \n" +
				"            WHEN wt.writing_yn = 'Y' AND (wt.writing_check_cd IS NULL OR wt.writing_check_cd != '2E') \n" +
				"            THEN 'SUBMITTED' \n" +
				"            WHEN wt.writing_yn = 'Y' AND wt.writing_check_cd = '2E' AND wt.rewriting_yn = 'N' \n" +
				"            THEN 'FINALEDITING' \n" +
				"            ELSE 'COMPLETE' \n" +
				"        END) wt_status, \n" +
				"    DECODE (wt.rawid, NULL, DECODE ( uh.status, NULL, '-', \n" +
				"        CASE \n" +
				"            WHEN    uh.status = 'SUBMITTED' \n" +
				"                OR uh.status = 'SUBMIT' \n" +
				"                OR uh.status = 'FINALEDITING' \n" +
				"                OR uh.status = 'CONFIRM' \n" +
				"                OR uh.status = 'END' \n" +
				"            THEN '제출완료' \n" +
				"            WHEN uh.status = 'EDITING' \n" +
				"            THEN '작성중' \n" +
				"            ELSE '-' \n" +
				"        END), \n" +
				"        CASE \n" +
				"            WHEN wt.writing IS NOT NULL AND wt.writing_yn = 'N' \n" +
				"            THEN'작성중' \n" +
				"            WHEN wt.writing_yn = 'Y' \n" +
				"            THEN '제출완료' \n" +
				"            ELSE'-' \n" +
				"        END) wt_status_str, \n" +
				"    TO_CHAR (NVL (uh.progress, 0)) || ' %' progress, \n" +
				"    NVL (uh.check_yn, 'X') check_yn, \n" +
				"    DECODE (uh.check_cd,  'P', 'Pass',  'F', 'Fail',  '-') \n" +
				"    check_cd, \n" +
				"    REPLACE ( REPLACE (REPLACE (cm.class_name, '<', '##lt;##'),'>','##gt;##'),'&', '##amp;##') class_name, \n" + 
				"    TO_CHAR (cm.rawid) class_rawid, sm.company_cd, sm.series_cd, sm.study_cd, sm.level_cd1, sm.level_cd2, \n" +
				"    sm.skin_type_cd, NVL (uh.word_yn, 'N') word_yn, uh.dictation_level_cd, TO_CHAR (TRUNC (SYSDATE - uh.subject_dt)) today, \n" +
				"    NVL (bm.sm_level_cd, 5) sm_level_cd, DECODE (dv.use_yn, NULL, 'Y', dv.use_yn) dvd_use_yn, uh.word_rate_cd, \n" +
				"    DECODE (wt.rawid, NULL, 'H', 'B') homework_flag, sm.division_cd, uh.lc_study_cd, uh.dictation_method_cd, \n" +
				"    TO_CHAR (uh.dictation_rate) dictation_rate, TO_CHAR (uh.dictation_repeat_cnt) dictation_repeat_cnt, TO_CHAR (uh.dictation_hint_cnt) dictation_hint_cnt, \n" +
				"    uh.composition_method_cd, TO_CHAR (uh.composition_rate) composition_rate, TO_CHAR (uh.composition_repeat_cnt) composition_repeat_cnt, \n" +
				"    TO_CHAR (uh.composition_hint_cnt) composition_hint_cnt, TO_CHAR (uh.translation_rate) translation_rate,  \n" +
				"    TO_CHAR (uh.translation_repeat_cnt) translation_repeat_cnt, TO_CHAR (uh.translation_hint_cnt) translation_hint_cnt, \n" +
				"    TO_CHAR (uh.translation_textlength_rate) translation_textlength_rate, uh.speaking_method_cd, \n" +
				"    TO_CHAR (uh.speaking_rate) speaking_rate, TO_CHAR (uh.speaking_repeat_cnt) speaking_repeat_cnt, \n" +
				"    TO_CHAR (uh.speaking_hint_cnt) speaking_hint_cnt, uh.speaking_dictation_yn, \n" +
				"    DECODE (ct.study_type, 'EV', '본문동영상', 'SV', '기출동영상', NULL) status, \n" +
				"    DECODE (wt.rawid, NULL, DECODE (uh.status, NULL, '-', uh.essay_type_cd), 'ESSAY') essay_type_cd, \n" +
				"    ct.unit_order, UH.LC_QUIZVIEW_YN, NVL (UH.LISTENING_SPECIFIC_BLANK_YN, 'N') LISTENING_SPECIFIC_BLANK_YN, \n" +
				"    DECODE (WT.RAWID, NULL, DECODE (UH.STATUS, NULL, '', 'TP'), 'GL') ESSAY_CATEGORY, \n" +
				"    wt.writing_type_cd, ST.RECORD_SERVER_IP  \n" +
				"    ,REPLACE ( REPLACE (REPLACE (UH.OPT_HOMEWORK, '<', '##lt;##'), '>', '##gt;##'), '&', '##amp;##') OPT_HOMEWORK, \n" +
				"	 UH.STUDY_TYPE ,SM.CATEGORY_CD, substr(bm.cw_level_cd,2) level_Integer_value \n" +
				"    ,CASE WHEN CT.STUDY_TYPE IN ("+CommonUtil.getCommaList(nr_study_type.split(","))+") AND LGM.LEVEL_GROUP_CD = 'ELE' AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=NR.CREATE_DT AND UH.PROGRESS > 0 AND ST.STUDY_METHOD_CD IS NULL THEN 'OLDTOOL' \n" +
				"          WHEN CT.STUDY_TYPE IN ("+CommonUtil.getCommaList(nl_study_type.split(","))+") AND LGM.LEVEL_GROUP_CD = 'ELE' AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=NL.CREATE_DT AND UH.PROGRESS > 0 AND ST.STUDY_METHOD_CD IS NULL THEN 'OLDTOOL' \n" +
				"          WHEN CT.STUDY_TYPE IN ("+CommonUtil.getCommaList(nr_study_type.split(","))+") AND LGM.LEVEL_GROUP_CD = 'MID' AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=MIDNR.CREATE_DT AND  UH.PROGRESS > 0 AND ST.STUDY_METHOD_CD IS NULL THEN 'OLDTOOL' \n" +
				"          WHEN CT.STUDY_TYPE IN ("+CommonUtil.getCommaList(nl_study_type.split(","))+") AND LGM.LEVEL_GROUP_CD = 'MID' AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=MIDNL.CREATE_DT  AND  UH.PROGRESS > 0 AND ST.STUDY_METHOD_CD IS NULL THEN 'OLDTOOL' \n" +
				"          WHEN CT.STUDY_TYPE IN ("+CommonUtil.getCommaList(nr_study_type.split(","))+") AND LGM.LEVEL_GROUP_CD = 'ELE' AND INSTR(OPT_HOMEWORK,'TEMPLETE') = 0 AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=NR.CREATE_DT AND UH.PROGRESS = 0 THEN 'OLDTOOL' \n" +
				"          WHEN CT.STUDY_TYPE IN ("+CommonUtil.getCommaList(nl_study_type.split(","))+") AND LGM.LEVEL_GROUP_CD = 'ELE' AND INSTR(OPT_HOMEWORK,'TEMPLETE') = 0 AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=NL.CREATE_DT AND UH.PROGRESS = 0 THEN 'OLDTOOL' \n" +
				"          WHEN CT.STUDY_TYPE IN ("+CommonUtil.getCommaList(nr_study_type.split(","))+") AND LGM.LEVEL_GROUP_CD = 'MID' AND INSTR(OPT_HOMEWORK,'TEMPLETE') = 0 AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=MIDNR.CREATE_DT AND  UH.PROGRESS = 0 THEN 'OLDTOOL' \n" +
				"          WHEN CT.STUDY_TYPE IN ("+CommonUtil.getCommaList(nl_study_type.split(","))+") AND LGM.LEVEL_GROUP_CD = 'MID' AND INSTR(OPT_HOMEWORK,'TEMPLETE') = 0 AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=MIDNL.CREATE_DT  AND  UH.PROGRESS = 0 THEN 'OLDTOOL' \n" +
				"    END TOOL, LGM.LEVEL_GROUP_CD, kdesc \n" +
				"    FROM USER_MST UM \n" +
				"    INNER JOIN ( \n" +
				"        SELECT ET.STATUS, ET.ESSAY_TYPE_CD, CM2.STUDY_TYPE, UH.* ,uh.quiz_mark uh_quiz_mark, cm2.kdesc \n" +
				"        FROM USER_HOMEWORK_TRX UH \n" +
				"        INNER JOIN CLASS_MST CM ON CM.RAWID = UH.CLASS_RAWID \n" +
				"		 INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = UH.CONTENTS_RAWID \n" +
				"        LEFT OUTER JOIN USER_ESSAY_TRX ET ON ET.USER_HOMEWORK_RAWID = UH.RAWID \n" +
				"        WHERE UH.USER_RAWID = ? \n" +
				"        AND UH.SUBJECT_DT BETWEEN ? AND ? AND UH.DEL_YN = 'N' \n" +
				"        AND UH.SUBJECT_DT < SYSDATE + DECODE ( NVL ( CM.HOMEWORK_DISPLAY_PERIOD, 0), 0, 200, CM.HOMEWORK_DISPLAY_PERIOD) \n" +
				"    ) UH ON UH.USER_RAWID = UM.RAWID \n" +
				"    LEFT OUTER JOIN USER_STUDY_TRX ST  \n" +
				"        ON UH.RAWID = ST.USER_HOMEWORK_RAWID AND ST.USER_RAWID = UM.RAWID \n" +
				"        AND TO_CHAR(ST.START_DT, 'YYYY-MM-DD') = TO_CHAR(UH.START_DT, 'YYYY-MM-DD') \n" +
				"    LEFT OUTER JOIN WRITING_USER_TRX WT  \n" +
				"        ON UM.RAWID = WT.USER_RAWID \n" +
				"        AND WT.USER_HOMEWORK_RAWID = UH.RAWID \n" +
				"        AND WT.DEL_YN = 'N' \n" +
				"    INNER JOIN ( \n" +
				"        SELECT rawid, category_cd, sub_category_cd, unit_level, study_type, title, unit_order, del_yn \n" +
				"        FROM contents_mst \n" +
				"        WHERE study_type IN ('NT2SP', 'NT3SP', 'NTSP') OR (study_type NOT IN \n" +
				"        ('NT2SP', 'NT3SP', 'NTSP') AND del_yn = 'N') \n" +
				"    ) CT ON UH.CONTENTS_RAWID = CT.RAWID \n" +
				"    INNER JOIN BOOK_MST BM \n" +
				"        ON CT.CATEGORY_CD = BM.COMPANY_CD \n" +
				"        AND CT.SUB_CATEGORY_CD = BM.SERIES_CD \n" +
				"        AND CT.UNIT_LEVEL = BM.BOOK_CD \n"+
				" LEFT JOIN LEVEL_GROUP_MST LGM ON LGM.CW_LEVEL_CD=BM.CW_LEVEL_CD \n"+
				"    INNER JOIN SERIES_MST SM \n" +
				"        ON CT.CATEGORY_CD = SM.COMPANY_CD \n" +
				"        AND SM.DEL_YN = 'N' AND CT.SUB_CATEGORY_CD = SM.SERIES_CD \n" +
				"        AND SM.STUDY_CD <> 'SH' \n" +
				"    INNER JOIN CODE_MST CD \n" +
				"        ON CD.CODE = SM.STUDY_CD AND CD.CATEGORY = 'STUDY_CD' \n" +
				"    INNER JOIN CLASS_MST CM \n" +
				"        ON CM.RAWID = UH.CLASS_RAWID AND CM.DEL_YN = 'N' \n" +
				"    INNER JOIN (   \n" +
				"        SELECT CBM.BOOK_RAWID, CLM.USER_RAWID \n" +
				"        FROM    CLASS_USER_LINK_MST CLM \n" +
				"        INNER JOIN CLASS_BOOK_LINK_MST CBM \n" +
				"            ON CBM.ACADEMY_RAWID = ? \n" +
				"            AND CBM.CLASS_RAWID = CLM.CLASS_RAWID \n" +
				"            AND SYSDATE BETWEEN CBM.START_DT \n" +
				"            AND TO_DATE ( TO_CHAR ( CBM.END_DT, 'yyyy-mm-dd')) + 1 \n" +
				"        WHERE CLM.USER_RAWID = ? \n" +
				"        GROUP BY CBM.BOOK_RAWID, CLM.USER_RAWID \n" +
				"    ) CBM \n" +
				"        ON CBM.BOOK_RAWID = BM.RAWID AND CBM.USER_RAWID = UM.RAWID \n" +
				"    LEFT OUTER JOIN ( \n" +
				"        SELECT 'BE' COMPANY_CD, SUM (BUY_NUM) BUY_COUNT, \n" +
				"        CASE \n" +
				"            WHEN SUM (BUY_NUM) >= 3 THEN 'Y' \n" +
				"            ELSE 'N' \n" +
				"        END AS USE_YN \n" +
				"        FROM BE_DVD_TRX BD \n" +
				"        WHERE ACADEMY_RAWID = ? AND APPLY_MONTH = TO_CHAR (SYSDATE, 'yyyymm') \n" +
				"        AND PAY_YN = 'Y' \n" +
				"    ) DV \n" +
				"        ON DV.COMPANY_CD = SM.COMPANY_CD \n" +
				"   LEFT JOIN ACADEMY_TEST_MST NR ON NR.ACADEMY_RAWID = ? AND NR.CATEGORY='NEWLEARNING' \n" +
				"   LEFT JOIN ACADEMY_TEST_MST NL ON NL.ACADEMY_RAWID = ? AND NL.CATEGORY='NEWLISTENING' \n" +
				"   LEFT JOIN ACADEMY_TEST_MST MIDNR ON MIDNR.ACADEMY_RAWID = ? AND MIDNR.CATEGORY='NEWLEARNINGMID' \n" +
				"   LEFT JOIN ACADEMY_TEST_MST MIDNL ON MIDNL.ACADEMY_RAWID = ? AND MIDNL.CATEGORY='NEWLISTENINGMID' \n" +
				"    WHERE UM.RAWID = ? \n" +
				") \n" +
				"WHERE ( \n" +
				"    CASE \n" +
				"        WHEN  \n" +
				"            ((ESSAY_CATEGORY = 'GL' AND WT_STATUS IN ('SUBMITTED', 'FINALEDITING', 'COMPLETE')) \n" +
				"            OR (ESSAY_CATEGORY = 'TP') OR wt_status = '-') AND PROGRESS = '100 %' \n" +
				"        THEN 'F' \n" +
				"        ELSE 'D' \n" +
				"    END \n" +
				") = ? \n" +
				"ORDER BY SUBJECT_DT, PROGRESS DESC, BOOK_NAME, UNIT_ORDER, TITLE \n";
		// Twelve bind values in placeholder order: user, start and end for the homework subquery;
		// academy and user for the class-book subquery; academy for the DVD subquery and the four
		// test-setting joins; user for WHERE UM.RAWID; isEnd for the final filter.
		dataList.add(user_rawid);
		// Besides the BETWEEN range, a row needs SUBJECT_DT < SYSDATE + display period, where a
		// null or 0 HOMEWORK_DISPLAY_PERIOD counts as 200 days; e.g. a period of 7 hides homework
		// dated 7 or more days ahead.
		dataList.add(start_dt);
		// In the selected columns, QUIZ_MARK falls back from the homework's mark to the study
		// record's mark to 0; today is whole days since the subject date, e.g. 3.6 days later
		// gives '3', and a date over a day ahead gives a negative number.
		dataList.add(end_dt);
		// The class-book subquery counts a link from its START_DT through the whole END_DT day:
		// END_DT is cut to its date and one day added, so a link ending at 09:00 still matches
		// until midnight.
		dataList.add(academy_rawid);
		dataList.add(user_rawid);
		// The DVD subquery yields one 'BE' row with USE_YN 'Y' when this month's paid BUY_NUM
		// totals 3 or more; series of other companies find no match, and dvd_use_yn then defaults
		// to 'Y'.
		dataList.add(academy_rawid);
		// NR, NL, MIDNR and MIDNL each join the academy's test row for one category. TOOL is
		// 'OLDTOOL' for ELE or MID level content in the NR or NL type lists once that row's
		// CREATE_DT has passed: started homework needs no study method, unstarted homework must
		// lack TEMPLETE in OPT_HOMEWORK. Otherwise TOOL is NULL.
		dataList.add(academy_rawid);
		dataList.add(academy_rawid);
		dataList.add(academy_rawid);	
		// ESSAY_CATEGORY is 'GL' when a writing row is linked, 'TP' when only an essay status
		// exists, and NULL otherwise; homework_flag is likewise 'B' with a linked writing and 'H'
		// without.
		dataList.add(academy_rawid);		
		dataList.add(user_rawid);
		// A row is 'F' only when PROGRESS is exactly '100 %' and it is a GL essay at SUBMITTED,
		// FINALEDITING or COMPLETE, a TP essay, or wt_status '-'. E.g. a 100 % homework with a GL
		// essay still EDITING is 'D'. isEnd must be 'F' or 'D' to return anything.
		dataList.add(isEnd);
		try {
			rowset = select(sql, dataList);
		} catch (Exception e) {			
			// Failures are logged and the empty list from above is returned.
			logger.error(e);
		}
		
		return rowset;
	}

	/**
	 * 유저 숙제 리스트 가져오기 (월별 파티션 조회)
	 * @param academy_rawid - 학원아이디
	 * @param user_rawid - 유저아이디
	 * @param searchMonth - 조회 월
	 * @param isEnd - 종료 여부
	 * @param page_num - 페이지 번호
	 * @param sortKey - 정렬 컬럼
	 * @param sort - 정렬 방향
	 * @return
	 */
	public LinkedList<Object> getUserHomeworkListLms(String academy_rawid, String user_rawid, String searchMonth, String isEnd, String page_num, String sortKey, String sort) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<Object> dataList = new LinkedList<Object>();
		AppConfig appconfig = AppConfig.getInstance();
		String nr_study_type = CommonUtil.voidNull(appconfig.getKeyValue("nr_study_type")); // NR 학습유형
		String nl_study_type = CommonUtil.voidNull(appconfig.getKeyValue("nl_study_type")); // NL 학습유형
		// Same columns and joins as getUserHomeworkList, but homework is read from one monthly
		// partition of USER_HOMEWORK_TRX instead of a date range, and the caller picks the ORDER
		// BY; the text is built in pieces because the partition name and extra date bounds depend
		// on searchMonth.
		String sql = "SELECT * FROM \n"+
				"  ( SELECT ROW_NUMBER() OVER (PARTITION BY '' ORDER BY UH.SUBJECT_DT, UH.PROGRESS DESC, BOOK_NAME, UNIT_ORDER, CT.TITLE) RN, \n" +
				"    TO_CHAR (uh.rawid) rawid, TO_CHAR (wt.rawid) write_rawid, TO_CHAR (uh.contents_rawid) contents_rawid, TO_CHAR (st.rawid) user_study_rawid, \n"+
				"     TO_CHAR (uh.create_dt, 'YYYY-MM-DD') create_dt, TO_CHAR (uh.subject_dt, 'YYYY-MM-DD') subject_dt, \n" +
				"    CASE WHEN sm.study_cd = 'NT' THEN DECODE (ct.study_type, 'NTWT', 'NEAT(Writing)', 'NT2WT', 'NEAT(Writing)', 'NT3WT', 'NEAT(Writing)',  \n" +
				"             'NTSP', 'NEAT(Speaking)', 'NT2SP', 'NEAT(Speaking)', 'NT3SP', 'NEAT(Speaking)', cd.name) \n" +
				"        ELSE cd.name END study_name, sm.series_name, bm.book_name, ct.title, NVL(UH.QUIZ_MARK, NVL(ST.QUIZ_MARK,0)) QUIZ_MARK, \n" +
				"    DECODE (wt.rawid, NULL, DECODE (uh.status, NULL, '-', uh.status), \n" +
				"        CASE WHEN wt.writing_yn = 'N' THEN 'EDITING' \n" +
				"            WHEN wt.writing_yn = 'Y' AND (wt.writing_check_cd IS NULL OR wt.writing_check_cd != '2E') THEN 'SUBMITTED' \n" +
				"            WHEN wt.writing_yn = 'Y' AND wt.writing_check_cd = '2E' AND wt.rewriting_yn = 'N' THEN 'FINALEDITING' \n" +
				"            ELSE 'COMPLETE' END) wt_status, \n" +
				"    DECODE (wt.rawid, NULL, DECODE ( uh.status, NULL, '-', \n" +
				"        CASE WHEN uh.status = 'SUBMITTED' OR uh.status = 'SUBMIT' OR uh.status = 'FINALEDITING' OR uh.status = 'CONFIRM' OR uh.status = 'END' THEN '제출완료' \n" +
				"            WHEN uh.status = 'EDITING' THEN '작성중' ELSE '-' END), \n" +
				"        CASE WHEN wt.writing IS NOT NULL AND wt.writing_yn = 'N' THEN'작성중' \n" +
				"            WHEN wt.writing_yn = 'Y' THEN '제출완료' ELSE'-' END) wt_status_str, \n" +
				"    TO_CHAR (NVL (uh.progress, 0)) || ' %' progress, NVL (uh.check_yn, 'X') check_yn, DECODE (uh.check_cd,  'P', 'Pass',  'F', 'Fail',  '-') check_cd, \n" +
				"    REPLACE ( REPLACE (REPLACE (cm.class_name, '<', '##lt;##'),'>','##gt;##'),'&', '##amp;##') class_name, TO_CHAR (cm.rawid) class_rawid, sm.company_cd, sm.series_cd, sm.study_cd, sm.level_cd1, sm.level_cd2, \n" +
				"    sm.skin_type_cd, NVL (uh.word_yn, 'N') word_yn, uh.dictation_level_cd, TO_CHAR (TRUNC (SYSDATE - uh.subject_dt)) today, NVL (bm.sm_level_cd, 5) sm_level_cd, DECODE (dv.use_yn, NULL, 'Y', dv.use_yn) dvd_use_yn, uh.word_rate_cd, \n" +
				"    DECODE (wt.rawid, NULL, 'H', 'B') homework_flag, sm.division_cd, uh.lc_study_cd, uh.dictation_method_cd, TO_CHAR (uh.dictation_rate) dictation_rate, TO_CHAR (uh.dictation_repeat_cnt) dictation_repeat_cnt, TO_CHAR (uh.dictation_hint_cnt) dictation_hint_cnt, \n" +
				"    uh.composition_method_cd, TO_CHAR (uh.composition_rate) composition_rate, TO_CHAR (uh.composition_repeat_cnt) composition_repeat_cnt, \n" +
				"    TO_CHAR (uh.composition_hint_cnt) composition_hint_cnt, TO_CHAR (uh.translation_rate) translation_rate, TO_CHAR (uh.translation_repeat_cnt) translation_repeat_cnt, TO_CHAR (uh.translation_hint_cnt) translation_hint_cnt, \n" +
				"    TO_CHAR (uh.translation_textlength_rate) translation_textlength_rate, uh.speaking_method_cd, TO_CHAR (uh.speaking_rate) speaking_rate, TO_CHAR (uh.speaking_repeat_cnt) speaking_repeat_cnt, \n" +
				"    TO_CHAR (uh.speaking_hint_cnt) speaking_hint_cnt, uh.speaking_dictation_yn, DECODE (ct.study_type, 'EV', '본문동영상', 'SV', '기출동영상', NULL) status, \n" +
				"    DECODE (wt.rawid, NULL, DECODE (uh.status, NULL, '-', uh.essay_type_cd), 'ESSAY') essay_type_cd, ct.unit_order, UH.LC_QUIZVIEW_YN, NVL (UH.LISTENING_SPECIFIC_BLANK_YN, 'N') LISTENING_SPECIFIC_BLANK_YN, \n" +
				"    DECODE (WT.RAWID, NULL, DECODE (UH.STATUS, NULL, '', 'TP'), 'GL') ESSAY_CATEGORY, wt.writing_type_cd, ST.RECORD_SERVER_IP  \n" +
				"    ,REPLACE ( REPLACE (REPLACE (UH.OPT_HOMEWORK, '<', '##lt;##'), '>', '##gt;##'), '&', '##amp;##') OPT_HOMEWORK, \n" +
				"	 UH.STUDY_TYPE ,SM.CATEGORY_CD, substr(bm.cw_level_cd,2) level_Integer_value \n" +
				"    ,CASE WHEN CT.STUDY_TYPE IN ("+CommonUtil.getCommaList(nr_study_type.split(","))+") AND LGM.LEVEL_GROUP_CD = 'ELE' AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=NR.CREATE_DT AND UH.PROGRESS > 0 AND ST.STUDY_METHOD_CD IS NULL THEN 'OLDTOOL' \n" +
				"          WHEN CT.STUDY_TYPE IN ("+CommonUtil.getCommaList(nl_study_type.split(","))+") AND LGM.LEVEL_GROUP_CD = 'ELE' AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=NL.CREATE_DT AND UH.PROGRESS > 0 AND ST.STUDY_METHOD_CD IS NULL THEN 'OLDTOOL' \n" +
				"          WHEN CT.STUDY_TYPE IN ("+CommonUtil.getCommaList(nr_study_type.split(","))+") AND LGM.LEVEL_GROUP_CD = 'MID' AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=MIDNR.CREATE_DT AND  UH.PROGRESS > 0 AND ST.STUDY_METHOD_CD IS NULL THEN 'OLDTOOL' \n" +
				"          WHEN CT.STUDY_TYPE IN ("+CommonUtil.getCommaList(nl_study_type.split(","))+") AND LGM.LEVEL_GROUP_CD = 'MID' AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=MIDNL.CREATE_DT  AND  UH.PROGRESS > 0 AND ST.STUDY_METHOD_CD IS NULL THEN 'OLDTOOL' \n" +
				"          WHEN CT.STUDY_TYPE IN ("+CommonUtil.getCommaList(nr_study_type.split(","))+") AND LGM.LEVEL_GROUP_CD = 'ELE' AND INSTR(OPT_HOMEWORK,'TEMPLETE') = 0 AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=NR.CREATE_DT AND UH.PROGRESS = 0 THEN 'OLDTOOL' \n" +
				"          WHEN CT.STUDY_TYPE IN ("+CommonUtil.getCommaList(nl_study_type.split(","))+") AND LGM.LEVEL_GROUP_CD = 'ELE' AND INSTR(OPT_HOMEWORK,'TEMPLETE') = 0 AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=NL.CREATE_DT AND UH.PROGRESS = 0 THEN 'OLDTOOL' \n" +
				"          WHEN CT.STUDY_TYPE IN ("+CommonUtil.getCommaList(nr_study_type.split(","))+") AND LGM.LEVEL_GROUP_CD = 'MID' AND INSTR(OPT_HOMEWORK,'TEMPLETE') = 0 AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=MIDNR.CREATE_DT AND  UH.PROGRESS = 0 THEN 'OLDTOOL' \n" +
				"          WHEN CT.STUDY_TYPE IN ("+CommonUtil.getCommaList(nl_study_type.split(","))+") AND LGM.LEVEL_GROUP_CD = 'MID' AND INSTR(OPT_HOMEWORK,'TEMPLETE') = 0 AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=MIDNL.CREATE_DT  AND  UH.PROGRESS = 0 THEN 'OLDTOOL' \n" +
				"    END TOOL, LGM.LEVEL_GROUP_CD, kdesc \n" +
				"    FROM USER_MST UM \n" +
				"    INNER JOIN ( \n" +
				"        SELECT ET.STATUS, ET.ESSAY_TYPE_CD, CM2.STUDY_TYPE, UH.* ,uh.quiz_mark uh_quiz_mark, cm2.kdesc \n";						
		// The regex ". " removes every character that is followed by a space, so input like "YYYY.
		// MM" becomes "YYYYMM"; the one special-cased month is read from the following month's
		// partition instead of its own.
		if(searchMonth.replaceAll(". ","").equals("202001")) {
			sql += "        FROM USER_HOMEWORK_TRX partition(P202002) UH \n"; // 202001 은 P202002 파티션에서 조회
		} else{
			// 파티션명에는 숫자만 허용
			sql += "        FROM USER_HOMEWORK_TRX partition(P"+searchMonth.replaceAll(". ","").replaceAll("[^0-9]","")+")UH \n";
		}
		// The date conditions appended right after this piece extend the ON clause of the CM2
		// inner join, so they filter homework rows.
		sql += "        INNER JOIN CLASS_MST CM ON CM.RAWID = UH.CLASS_RAWID \n" +
				"		 INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = UH.CONTENTS_RAWID \n";
		if(searchMonth.replaceAll(". ","").equals("202001")) {
			// The special-cased month shares the next month's partition, so only rows dated before
			// the start of that next month are kept.
			sql += " and UH.subject_dt < to_date('2020-02-01', 'YYYY-MM-DD') \n";
		} else if(searchMonth.replaceAll(". ","").equals("202002")) {
			// When that next month is itself requested, the lower bound drops the special-cased
			// month's rows from the shared partition.
			sql += " and UH.subject_dt > to_date('2020-01-31', 'YYYY-MM-DD') \n";
		}
		// No SUBJECT_DT range applies here; the display-window limit (null or 0 period means 200
		// days ahead), the user and the deleted flag still filter rows.
		sql += "        LEFT OUTER JOIN USER_ESSAY_TRX ET ON ET.USER_HOMEWORK_RAWID = UH.RAWID \n" +
				"        WHERE UH.USER_RAWID = ? \n" +
				"        AND UH.DEL_YN = 'N' \n" +
				"        AND UH.SUBJECT_DT < SYSDATE + DECODE ( NVL ( CM.HOMEWORK_DISPLAY_PERIOD, 0), 0, 200, CM.HOMEWORK_DISPLAY_PERIOD) \n" +
				"    ) UH ON UH.USER_RAWID = UM.RAWID \n" +
				"    LEFT OUTER JOIN USER_STUDY_TRX ST ON UH.RAWID = ST.USER_HOMEWORK_RAWID AND ST.USER_RAWID = UM.RAWID \n" +
				"        AND TO_CHAR(ST.START_DT, 'YYYY-MM-DD') = TO_CHAR(UH.START_DT, 'YYYY-MM-DD') \n" +
				"    LEFT OUTER JOIN WRITING_USER_TRX WT ON UM.RAWID = WT.USER_RAWID \n" +
				"        AND WT.USER_HOMEWORK_RAWID = UH.RAWID \n" +
				"        AND WT.DEL_YN = 'N' \n" +
				"    INNER JOIN ( \n" +
				"        SELECT rawid, category_cd, sub_category_cd, unit_level, study_type, title, unit_order, del_yn \n" +
				"        FROM contents_mst \n" +
				"        WHERE study_type IN ('NT2SP', 'NT3SP', 'NTSP') OR (study_type NOT IN \n" +
				"        ('NT2SP', 'NT3SP', 'NTSP') AND del_yn = 'N') \n" +
				"    ) CT ON UH.CONTENTS_RAWID = CT.RAWID \n" +
				"    INNER JOIN BOOK_MST BM ON CT.CATEGORY_CD = BM.COMPANY_CD AND CT.SUB_CATEGORY_CD = BM.SERIES_CD AND CT.UNIT_LEVEL = BM.BOOK_CD \n"+
				" LEFT JOIN LEVEL_GROUP_MST LGM ON LGM.CW_LEVEL_CD=BM.CW_LEVEL_CD \n"+
				"    INNER JOIN SERIES_MST SM ON CT.CATEGORY_CD = SM.COMPANY_CD AND SM.DEL_YN = 'N' AND CT.SUB_CATEGORY_CD = SM.SERIES_CD \n" +
				"        AND SM.STUDY_CD <> 'SH' \n" +
				"    INNER JOIN CODE_MST CD ON CD.CODE = SM.STUDY_CD AND CD.CATEGORY = 'STUDY_CD' \n" +
				"    INNER JOIN CLASS_MST CM ON CM.RAWID = UH.CLASS_RAWID AND CM.DEL_YN = 'N' \n" +
				"    INNER JOIN (   \n" +
				"        SELECT CBM.BOOK_RAWID, CLM.USER_RAWID \n" +
				"        FROM    CLASS_USER_LINK_MST CLM \n" +
				"        INNER JOIN CLASS_BOOK_LINK_MST CBM ON CBM.ACADEMY_RAWID = ? AND CBM.CLASS_RAWID = CLM.CLASS_RAWID \n" +
				"            AND SYSDATE BETWEEN CBM.START_DT AND TO_DATE ( TO_CHAR ( CBM.END_DT, 'yyyy-mm-dd')) + 1 \n" +
				"        WHERE CLM.USER_RAWID = ? \n" +
				"        GROUP BY CBM.BOOK_RAWID, CLM.USER_RAWID \n" +
				"    ) CBM ON CBM.BOOK_RAWID = BM.RAWID AND CBM.USER_RAWID = UM.RAWID \n" +
				"    LEFT OUTER JOIN ( \n" +
				"        SELECT 'BE' COMPANY_CD, SUM (BUY_NUM) BUY_COUNT, CASE WHEN SUM (BUY_NUM) >= 3 THEN 'Y'ELSE 'N' END AS USE_YN \n" +
				"        FROM BE_DVD_TRX BD \n" +
				"        WHERE ACADEMY_RAWID = ? AND APPLY_MONTH = TO_CHAR (SYSDATE, 'yyyymm') AND PAY_YN = 'Y' \n" +
				"    ) DV ON DV.COMPANY_CD = SM.COMPANY_CD \n" +
				"   LEFT JOIN ACADEMY_TEST_MST NR ON NR.ACADEMY_RAWID = ? AND NR.CATEGORY='NEWLEARNING' \n" +
				"   LEFT JOIN ACADEMY_TEST_MST NL ON NL.ACADEMY_RAWID = ? AND NL.CATEGORY='NEWLISTENING' \n" +
				"   LEFT JOIN ACADEMY_TEST_MST MIDNR ON MIDNR.ACADEMY_RAWID = ? AND MIDNR.CATEGORY='NEWLEARNINGMID' \n" +
				"   LEFT JOIN ACADEMY_TEST_MST MIDNL ON MIDNL.ACADEMY_RAWID = ? AND MIDNL.CATEGORY='NEWLISTENINGMID' \n" +
				"    WHERE UM.RAWID = ? \n" +
				") \n" +
				"WHERE ( \n" +
				"    CASE WHEN  ((ESSAY_CATEGORY = 'GL' AND WT_STATUS IN ('SUBMITTED', 'FINALEDITING', 'COMPLETE')) OR (ESSAY_CATEGORY = 'TP') OR wt_status = '-') AND PROGRESS = '100 %' \n" +
				"        THEN 'F' ELSE 'D' END \n" +
				") = ? \n";
		// 정렬 값은 바인딩할 수 없으므로 따옴표, 괄호 등 SQL 구문 문자를 제거
		String safeSortKey = sortKey == null ? null : sortKey.replaceAll("[^A-Za-z0-9_., ]", "");
		String safeSort = sort == null ? null : sort.replaceAll("[^A-Za-z0-9_., ]", "");
		// Sorted by the caller's column and direction, then BOOK_NAME, then title length and title
		// in that direction, so ascending puts the 6-character "Unit 9" before the 7-character
		// "Unit 10" in the same book.
		sql += "ORDER BY "+safeSortKey+" "+safeSort+", BOOK_NAME, LENGTH(TITLE) "+safeSort+", TITLE "+safeSort+" \n";

		// Ten bind values in placeholder order: user for the homework subquery; academy and user
		// for the class-book subquery; academy for the DVD subquery and the four test-setting
		// joins; user for WHERE UM.RAWID; isEnd for the 'F'/'D' filter.
		dataList.add(user_rawid);
		dataList.add(academy_rawid);
		dataList.add(user_rawid);
		dataList.add(academy_rawid);
		dataList.add(academy_rawid);	
		dataList.add(academy_rawid);	
		dataList.add(academy_rawid);	
		dataList.add(academy_rawid);		
		dataList.add(user_rawid);
		dataList.add(isEnd);
		
		try {
			rowset = select(sql, dataList);
		} catch (Exception e) {			
			// Errors are only logged; the caller receives the empty list.
			logger.error(e);
		}
		
		return rowset;
	}
	
	/**
	 * 과제 정보 가져오기
	 * @param hw_rawid - 과제아이디
	 * @return
	 */
	protected LinkedList<Object> getHomeworkInfo(String hw_rawid) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<Object> dataList = new LinkedList<Object>();
		// SUBJECT_DT comes back as 'YYYY-MM-DD' text, the form the ranking query compares against
		// TO_CHAR of HOMEWORK_SUBJECT_DT; callers read the columns with lowercase keys.
		String sql = "SELECT CONTENTS_RAWID, CLASS_RAWID, TO_CHAR(SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT FROM USER_HOMEWORK_TRX \n" +
				 	 "WHERE RAWID = ?";
		dataList.add(hw_rawid);
		try {
			rowset = select(sql, dataList);
		} catch (Exception e) {			
			// On failure the empty list is returned, which makes the callers' get(0) throw.
			logger.error(e);
		}
		return rowset;
	}
	
	/**
	 * 그 날짜의 랭킹 데이터 가져오기
	 * @param hw_rawid - 과제아이디
	 * @param academy_rawid - 학원아이디
	 * @return
	 */
	public LinkedList<Object> getRangkingData(String hw_rawid, String academy_rawid) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		// get(0) sits outside the try, so an unknown homework id, or a logged query failure inside
		// getHomeworkInfo, throws IndexOutOfBoundsException to the caller instead of returning an
		// empty list.
		@SuppressWarnings("unchecked")
		LinkedHashMap<Object, Object> homeworkInfo = (LinkedHashMap<Object, Object>)getHomeworkInfo(hw_rawid).get(0);
		
		LinkedList<Object> dataList = new LinkedList<Object>();
		// Ranks completed, non-excluded point records of the same content, class, subject day and
		// academy. POINT_NUMBER orders by TOTAL_POINT descending, earlier COMPLETE_DT first on
		// ties, e.g. two 90-point users finishing at 09:00 and 10:00 get 1 and 2.
		// COMPLETE_DT_NUMBER is plain finishing order, and STUDY_POINT falls back to TOTAL_POINT
		// when null.
		String sql = "SELECT \n" +
				"ROW_NUMBER() OVER (PARTITION BY P.CLASS_RAWID, P.CONTENTS_RAWID ORDER BY P.TOTAL_POINT DESC, P.COMPLETE_DT) POINT_NUMBER, \n" +
				"ROW_NUMBER() OVER (PARTITION BY P.CLASS_RAWID, P.CONTENTS_RAWID ORDER BY P.COMPLETE_DT) COMPLETE_DT_NUMBER, \n" +
				"TO_CHAR (P.USER_RAWID) USER_RAWID, \n" +
				"TO_CHAR (P.CLASS_RAWID) CLASS_RAWID, \n" +
				"TO_CHAR (P.CONTENTS_RAWID) CONTENTS_RAWID, \n" +
				"TO_CHAR (P.HOMEWORK_RAWID) HOMEWORK_RAWID, \n" +
				"P.COMPLETE_YN, \n" +
				"TO_CHAR (P.COMPLETE_DT, 'yyyy-mm-dd hh24:mi:ss') COMPLETE_DT, \n" +
				"TO_CHAR (P.TOTAL_POINT) TOTAL_POINT, \n" +
				"TO_CHAR (NVL(P.STUDY_POINT,P.TOTAL_POINT)) STUDY_POINT, P.EXCEPTION_RANK_YN, \n" +
				"TO_CHAR (P.MY_STAR) MY_STAR, \n" +
				"REPLACE ( REPLACE (REPLACE (P.MY_COMMENT, '<', '##lt;##'), '>', '##gt;##'), '&', '##amp;##') MY_COMMENT, \n" +
				"TO_CHAR (P.CREATE_DT, 'yyyy-mm-dd hh24:mi:ss') CREATE_DT, UM.NAME, \n" +
				"TO_CHAR (P.HOMEWORK_SUBJECT_DT, 'yyyy-mm-dd') HOMEWORK_SUBJECT \n" +
				"FROM USER_POINT_TRX P INNER JOIN USER_MST UM ON P.USER_RAWID = UM.RAWID \n" +
				"WHERE P.CONTENTS_RAWID = ? \n" +
				"AND P.CLASS_RAWID = ? \n" +
				"AND TO_CHAR (P.HOMEWORK_SUBJECT_DT, 'yyyy-mm-dd') = ? \n" +
				"AND P.academy_rawid = ? \n" +
				"AND P.COMPLETE_YN = 'Y' \n" +
				"AND P.EXCEPTION_RANK_YN = 'N' \n" +
				"ORDER BY P.TOTAL_POINT DESC, P.COMPLETE_DT \n";
		// Bound in placeholder order from the homework row's lowercase keys, then the academy id;
		// subject_dt is compared as 'yyyy-mm-dd' text, so both sides must keep that format.
		dataList.add(homeworkInfo.get("contents_rawid"));
		dataList.add(homeworkInfo.get("class_rawid"));
		dataList.add(homeworkInfo.get("subject_dt"));
		dataList.add(academy_rawid);
		
		try {
			rowset = select(sql, dataList);
		} catch (Exception e) {			
			logger.error(e);
		}
		return rowset;
	}

	/**
	 * 그 날짜의 랭킹 데이터 가져오기_LC
	 * @param hw_rawid - 과제아이디
	 * @param academy_rawid - 학원아이디
	 * @param start_dt - 시작일
	 * @param end_dt - 종료일
	 * @return
	 */
	public LinkedList<Object> getRangkingData_LC(String hw_rawid, String academy_rawid, String start_dt, String end_dt) {
			LinkedList<Object> rowset = new LinkedList<Object>();
			// Same unguarded get(0) as getRangkingData; here only class_rawid is taken from the
			// homework row.
			@SuppressWarnings("unchecked")
			LinkedHashMap<Object, Object> homeworkInfo = (LinkedHashMap<Object, Object>)getHomeworkInfo(hw_rawid).get(0);
			
			LinkedList<Object> dataList = new LinkedList<Object>();
			// Takes every homework created from the same class homework as hw_rawid, in the range,
			// same class, not deleted and at progress 100. These are ranked by the SM_POINT of the
			// study record started on the homework's start day, earlier END_DT first on ties. Left
			// joins keep finished homework without study or score rows, whose TOTAL_POINT is then
			// NULL. With no ORDER BY, row order is not fixed; POINT_NUMBER holds the rank.
			String sql = "SELECT /*+ NO_CPU_COSTING */ \n" +
					"ROW_NUMBER() OVER (PARTITION BY A.CLASS_RAWID, A.CONTENTS_RAWID ORDER BY UT.SM_POINT DESC, US.END_DT) POINT_NUMBER, \n" +
					"ROW_NUMBER() OVER (PARTITION BY A.CLASS_RAWID, A.CONTENTS_RAWID ORDER BY US.END_DT) COMPLETE_DT_NUMBER, \n" +
					"A.USER_RAWID, A.CLASS_RAWID, A.CONTENTS_RAWID, A.RAWID AS HOMEWORK_RAWID, \n" +
					"UT.SM_POINT AS TOTAL_POINT, UM.NAME, A.SUBJECT_DT AS HOMEWORK_SUBJECT \n" +
					"FROM ( \n" +
					"	SELECT UH.RAWID, UH.USER_RAWID, UH.CLASS_RAWID, UH.CONTENTS_RAWID, UH.SUBJECT_DT, UH.START_DT  \n" +
					"	FROM USER_HOMEWORK_TRX UH \n" +
					"	WHERE CLASS_HOMEWORK_TRX_RAWID IN ( \n" +
					"		SELECT CLASS_HOMEWORK_TRX_RAWID FROM USER_HOMEWORK_TRX \n" +
					"		WHERE RAWID = ? \n" +
					"	) \n" +
					"	AND UH.SUBJECT_DT BETWEEN ? AND ? \n" +
					"	AND UH.CLASS_RAWID = ? AND UH.DEL_YN = 'N' AND PROGRESS = 100 \n" +
					")A \n" +
					"LEFT JOIN USER_STUDY_TRX US ON US.USER_HOMEWORK_RAWID = A.RAWID \n" +
					"AND TO_CHAR(US.START_DT, 'YYYY-MM-DD') = TO_CHAR(A.START_DT, 'YYYY-MM-DD') \n" +
					"LEFT JOIN USER_SM_TRX UT ON UT.USER_STUDY_RAWID = US.RAWID \n" +
					"AND UT.USER_RAWID = A.USER_RAWID AND UT.CONTENTS_RAWID = A.CONTENTS_RAWID \n" +
					"LEFT JOIN USER_MST UM ON UM.RAWID = A.USER_RAWID \n" +
					"AND UT.USER_RAWID = A.USER_RAWID AND UT.CONTENTS_RAWID = A.CONTENTS_RAWID \n";

			// Bind order: hw_rawid for the class-homework subquery, the two dates for SUBJECT_DT
			// BETWEEN, then the class id.
			dataList.add(hw_rawid);
			dataList.add(start_dt);
			dataList.add(end_dt);
			dataList.add(homeworkInfo.get("class_rawid"));
			
			try {
				rowset = select(sql, dataList);
			} catch (Exception e) {			
				logger.error(e);
			}
			return rowset;
		}
	
	/**
	 * 신 리딩툴 사용 여부 가져오기
	 * @param academy_rawid - 학원아이디
	 * @return
	 */
	public String getUseNewReadingTool(String academy_rawid) {
		
		// Stays 'N' when the academy has no NEWLEARNING row or the query fails.
		String isUse = "N";
		String sql = "";
		LinkedList<String> dataList = new LinkedList<String>();
		// IS_USE is 'Y' once the academy's test row has a CREATE_DT at or before now and 'N' while
		// it is still ahead; when several rows match, only the first one returned is read.
		sql = "SELECT \n" +
				"	 CASE \n" +
				"		 WHEN CREATE_DT <= SYSDATE THEN 'Y' \n" +
				"	 	 ELSE 'N' \n" +
				"	 END IS_USE FROM ACADEMY_TEST_MST \n" +
				"WHERE ACADEMY_RAWID = ? AND CATEGORY = ? \n";
		dataList.add(academy_rawid);
		dataList.add("NEWLEARNING");
		try {
			@SuppressWarnings("unchecked")
			LinkedList<Object> rowset = select(sql, dataList);
			if(rowset.size() > 0) {
				// The alias IS_USE is read back under the lowercase key is_use.
				isUse = ((LinkedHashMap<String, String>)rowset.get(0)).get("is_use").toString();
			}
		} catch (Exception e) {			
			logger.error(e);
		}
		
		return isUse; 
	}
	
	/**
	 * Returns the content's STUDY_TYPE text, or "" when reading the first row fails, e.g. no row
	 * for the id; get(0) or toString then throws inside the try, the error is logged and the
	 * initial empty string is kept.
	 */
	public String getStudyType(String contents_rawid){
		
		String study_type = "";
		LinkedList<Object> dataList = new LinkedList<Object>();
		String sql = "SELECT STUDY_TYPE FROM CONTENTS_MST WHERE RAWID = ?";
		dataList.add(contents_rawid);
		try {
			LinkedList<Object> rowset = select(sql, dataList);
			study_type = ((LinkedHashMap<?, ?>)rowset.get(0)).get("study_type").toString();
		} catch (Exception e) {			
			logger.error(e);
		}
		return study_type;
	}
	
	/**
	 * True only when the content's study type is in the nr_study_type list, its series category is
	 * in nr_category_cd, and the book level number is below 13; any failure, such as no row or a
	 * non-numeric level, leaves false.
	 */
	public boolean getCheckStudyType(String contents_rawid){
		
		boolean result = false;
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedHashMap<Object,Object> temp = new LinkedHashMap<Object,Object>();
		StringBuilder query = new StringBuilder();
		LinkedList<Object> dataList = new LinkedList<Object>();
		
		// level_Integer_value is CW_LEVEL_CD without its first character, read back as
		// level_integer_value; e.g. a code X12 gives "12", which passes the < 13 test, while X13
		// does not.
		query.append("\n SELECT CM.STUDY_TYPE,substr(bm.cw_level_cd,2) level_Integer_value,SM.CATEGORY_CD       ");
		query.append("\n       FROM CONTENTS_MST CM ");
		query.append("\n       JOIN BOOK_MST BM ON cm.category_cd = bm.company_cd AND cm.sub_category_cd = bm.series_cd AND cm.unit_level = bm.book_cd ");
		query.append("\n       JOIN SERIES_MST SM ON SM.COMPANY_CD = BM.COMPANY_CD AND SM.SERIES_CD = BM.SERIES_CD ");
		query.append("\n       WHERE CM.RAWID = ? ");
		
		dataList.add(contents_rawid);
		try {
			rowset = select(query.toString(), dataList);
			temp =  (LinkedHashMap<Object,Object>)rowset.get(0) ;
			// The config lists are read again on each call; if getKeyValue returns null, isListed
			// returns false and so does this method.
			if(isListed(AppConfig.getInstance().getKeyValue("nr_study_type"), (String)temp.get("study_type"))  && 
				isListed(AppConfig.getInstance().getKeyValue("nr_category_cd"), (String)temp.get("category_cd"))  && 
				Integer.parseInt((String)temp.get("level_integer_value")) < 13){		
				result = true;
			}
		} catch (Exception e) {			
			logger.error(e);
		}
		
		return result;
	}

	private boolean isListed(String commaList, String value) {
		// Exact, case-sensitive match against each trimmed comma-separated item, e.g. "NR1, NR2"
		// contains "NR2" but not "nr2"; a null list or value never matches.
		if (commaList == null || value == null) return false;
		for (String item : commaList.split(",")) {
			if (item.trim().equals(value)) return true;
		}
		return false;
	}
	
	/**
	 * 과제를 완료 처리하고 학습 기록을 추가
	 * @param homeworkRawid - 과제아이디
	 * @param userRawid - 과제를 받은 회원(본인의 과제만 처리)
	 */
	public void updateProcess(String homeworkRawid, String userRawid){

		LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		String sql = "";
		int result = -1;
		
		try {
			//1. 과제 완료 
			sql = "UPDATE USER_HOMEWORK_TRX SET PROGRESS = ?, START_DT = SYSDATE, END_DT = SYSDATE "
					+ "WHERE RAWID = ? AND USER_RAWID = ? ";
			
			// Step 1 sets progress 100 and stamps START_DT and END_DT with the same SYSDATE;
			// matching USER_RAWID too means another user's homework updates no rows.
			dataList.add("100");
			dataList.add(homeworkRawid);		
			dataList.add(userRawid);

			// Only a positive result from execute leads to step 2, so no study record is written
			// when no row matched the homework and user.
			result = execute(sql, dataList);
			
			//2. 학습 기록
			if(result > 0){
				// Reads the updated row back so the study record copies its user, class, content,
				// title and the dates just stamped.
				sql = "SELECT * FROM USER_HOMEWORK_TRX WHERE RAWID = ?";
				dataList.clear();
				dataList.add(homeworkRawid);
				
				rowset = select(sql, dataList);
				
				// Unchecked cast; values are read as Strings under lowercase column keys, and a
				// column absent from the row yields null in the insert.
				dataMap = (LinkedHashMap<String, String>) rowset.get(0);
				String user_rawid = dataMap.get("user_rawid");
				
				String category_cd = dataMap.get("category_cd");
				String sub_category_cd = dataMap.get("sub_category_cd");
				String title = dataMap.get("title");
				String class_rawid = dataMap.get("class_rawid");
				String contents_rawid = dataMap.get("contents_rawid");
				String progress = "100";
				// These strings are pasted into TO_DATE with 'YYYY-MM-DD HH24:MI:SS', so select
				// must return START_DT and END_DT as text in exactly that form or the insert fails
				// and is only logged.
				String start_dt = dataMap.get("start_dt");
				String end_dt = dataMap.get("end_dt");
				String detail_progress = "3D 트레이닝=100;";

				// RAWID comes from SEQ_USER_STUDY_TRX.NEXTVAL and USER_HOMEWORK_RAWID links the
				// record to the homework; the nine ? placeholders are filled in the order added
				// below, with both dates written into the text rather than bound.
				sql = "INSERT INTO USER_STUDY_TRX("
						+ "RAWID, USER_HOMEWORK_RAWID, USER_RAWID, CATEGORY_CD, SUB_CATEGORY_CD, TITLE, "
						+ "CLASS_RAWID, CONTENTS_RAWID, PROGRESS, START_DT, END_DT, DETAIL_PROGRESS) "
						+ "Values(SEQ_USER_STUDY_TRX.NEXTVAL, ?, ?, ?, ?, ?, ?, ?, ?, TO_DATE('"+start_dt+"', 'YYYY-MM-DD HH24:MI:SS'), TO_DATE('"+end_dt+"', 'YYYY-MM-DD HH24:MI:SS'), ?) ";
				// Cleared so the update's and select's bind values do not come before the
				// insert's.
				dataList.clear();
				
				dataList.add(homeworkRawid);
				dataList.add(user_rawid);
				dataList.add(category_cd);
				dataList.add(sub_category_cd);
				dataList.add(title);
				dataList.add(class_rawid);
				dataList.add(contents_rawid);
				dataList.add(progress);
				dataList.add(detail_progress);

				// If this insert throws, the catch below only logs it, and the step 1 update has
				// already been run by then.
				result = execute(sql, dataList);
			}
		} catch (Exception e) {
			// Failures from either step end here; the method returns normally and reports nothing
			// to its caller.
			logger.error(e);
		}
	}
}
