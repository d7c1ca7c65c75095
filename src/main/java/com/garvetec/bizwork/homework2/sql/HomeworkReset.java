/*
 * Re-issues existing homework rows as new ones: for each selected homework id it reads the stored
 * row, checks whether its linked book is still usable on the new subject date, and copies the row
 * under a fresh sequence id with that date and the caller's tutor fields. For speaking or writing
 * content it also builds a matching essay row that points at the new homework id. All inserts for
 * one call run inside a single transaction: the method returns 1 after commit, -1 when any item's
 * book has ended, and 0 when anything throws. The three public methods differ in where the ids,
 * dates and academy id come from.
 */
package com.garvetec.bizwork.homework2.sql;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.session.SessionInfo;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * 학습서 출제
 *
 */
public class HomeworkReset {
	/**
	 * Reassigned with a new DAS3 at the start of every method call, so it always refers to the
	 * accessor of the latest call on this instance; the catch blocks use it to roll back.
	 */
	private DAS3 das = null;			// 결과 값을 받아올 das
	private Logger logger = Logger.getLogger(this.getClass());
	
	/**
	 * 학습서 출제
	 */
	public int resetHomework2(HttpServletRequest req, String user_type, String user_rawid) {
		// Result codes: 1 after commit, -1 for an unusable book, 0 when an exception was caught.
		int iResult = 0;
		// Rows are only collected inside the loop; nothing is written until both batch inserts
		// after the loop.
		LinkedList<LinkedHashMap<String, String>> batchMapList = new LinkedList<LinkedHashMap<String, String>>();	// 학습서 insert
		LinkedList<LinkedHashMap<String, String>> essayBatchList = new LinkedList<LinkedHashMap<String, String>>();	// 에세이,회화 insert
		
		String sql = "";
		String temp_date = "";
		
		Connection conn = null;
		
		// The session is read only when an essay row is built, to supply its academy id.
		SessionInfo session = (SessionInfo)req.getSession().getAttribute("sessionInfo");
		req.getSession();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			// If the parameter is absent this is null, and the loop's length check throws inside
			// the try, so the call rolls back and returns 0.
			String[] hw_rawid = req.getParameterValues("chk_reset_hw_rawid");
			
			// The transaction is opened before the loop so that an early -1 return and the catch
			// block both have a connection to roll back.
			conn = das.beginTrans();
			
			for(int i = 0; i < hw_rawid.length; i++) {
				LinkedList<String> dataList = new LinkedList<String>();
				LinkedHashMap<String, String> temp = new LinkedHashMap<String, String>();		// 학습서 테이블에 insert 할 데이터를 저장
				LinkedHashMap resultMap = new LinkedHashMap();
				
				// Joins three per-item parameters with hyphens: for item 57 it reads
				// reset_year_57, reset_month_57 and reset_date_57. A missing part becomes the text
				// "null" in the string, and TO_DATE is then likely to fail.
				temp_date = req.getParameter("reset_year_" + hw_rawid[i]) + "-" + req.getParameter("reset_month_" + hw_rawid[i]) + "-" + req.getParameter("reset_date_" + hw_rawid[i]);
				
				LinkedList rowset = new LinkedList();
				
				String homework_rawid = "";
				
				// 교재 종료일이 출제일 다음날 이전이면 사용 불가(N)
				sql = 
						"SELECT UH.*, " + 
						"CASE " + 
						"\t WHEN CB.END_DT < TO_DATE(?) + 1 THEN 'N' " + 
						"\t ELSE 'Y'" + 
						"END USEABLE_YN, CM.STUDY_TYPE " +
						"FROM USER_HOMEWORK_TRX UH " + 
						"LEFT JOIN CLASS_BOOK_LINK_MST CB " + 
						"ON CB.RAWID = UH.CLASS_BOOK_LINK_MST_RAWID " + 
						"INNER JOIN CONTENTS_MST CM " +
						"ON CM.RAWID = UH.CONTENTS_RAWID" + 
						"\tWHERE UH.RAWID = ? ";
				// Bind order matches the placeholders: the new date feeds TO_DATE(?) and the id
				// feeds UH.RAWID. Because CLASS_BOOK_LINK_MST is LEFT JOINed here, a homework with
				// no linked book gets a null END_DT, the comparison is not true, and USEABLE_YN
				// comes out 'Y'. A book whose END_DT falls on the subject day itself is still
				// earlier than that day plus one, so it yields 'N'.
				dataList.add(temp_date);
				dataList.add(hw_rawid[i]);
				
				// Only the first row is used; if no row matches, get(0) throws, and the call ends
				// with rollback and 0.
				resultMap = ((LinkedHashMap)das.select(null, sql, dataList).get(0));
				
				// A null STUDY_TYPE would throw at the essay-type check below and end the call
				// with 0.
				String study_type = (String)resultMap.get("study_type");
				
				//만료 여부 체크
				if(resultMap.get("useable_yn").equals("N")) {
					// Aborting here discards the whole request, including items already checked,
					// since no insert has run yet. Sequence values already taken stay consumed
					// because Oracle sequences are not rolled back.
					das.rollback(conn);
					
					return -1;
				}
				
				// 다음 학습서 rawid 값 가져오기
				rowset = das.select(null, "SELECT SEQ_USER_HOMEWORK_TRX.NEXTVAL RAWID FROM DUAL", null);
				// The new id is taken before the row is built because the essay row below needs
				// the same id in USER_HOMEWORK_RAWID; toString is used because the returned value
				// is not cast to String.
				homework_rawid = ((LinkedHashMap)rowset.get(0)).get("rawid").toString();
				
				/* 학습서 테이블에 넣을 항목입력시작 */
				temp.put("RAWID", homework_rawid);
				// Content settings are copied from the old row through lowercase column keys.
				// SUBJECT_DT, the tutor fields, DEL_YN and CHECK_YN are set fresh rather than
				// copied.
				temp.put("CATEGORY_CD", (String)resultMap.get("category_cd"));
				temp.put("SUB_CATEGORY_CD", (String)resultMap.get("sub_category_cd"));
				temp.put("TITLE", (String)resultMap.get("title"));
				temp.put("USER_RAWID", (String)resultMap.get("user_rawid"));
				temp.put("CONTENTS_RAWID", (String)resultMap.get("contents_rawid"));
				temp.put("CREATE_DT+SYSDATE", null);			// CREATE_DT 에 SYSDATE 값을 넣는다
				temp.put("SUBJECT_DT", temp_date);
				temp.put("WORD_YN", (String)resultMap.get("word_yn"));
				temp.put("DICTATION_LEVEL_CD", (String)resultMap.get("dictation_level_cd"));
				// Tutor type and id come from the caller's arguments, not from the old row.
				temp.put("USER_TYPE", user_type);
				temp.put("TUTOR_RAWID", user_rawid);
				temp.put("DEL_YN", "N");
				temp.put("CLASS_RAWID", (String)resultMap.get("class_rawid"));
				temp.put("WORD_RATE_CD", (String)resultMap.get("word_rate_cd"));
				temp.put("STUDY_MADE_ITEM", (String)resultMap.get("study_made_item"));
				temp.put("LC_STUDY_CD", (String)resultMap.get("lc_study_cd"));
				temp.put("DICTATION_METHOD_CD", (String)resultMap.get("dictation_method_cd"));
				temp.put("DICTATION_RATE", (String)resultMap.get("dictation_rate"));
				temp.put("DICTATION_REPEAT_CNT", (String)resultMap.get("dictation_repeat_cnt"));
				temp.put("DICTATION_HINT_CNT", (String)resultMap.get("dictation_hint_cnt"));
				temp.put("COMPOSITION_METHOD_CD", (String)resultMap.get("composition_method_cd"));
				temp.put("COMPOSITION_RATE", (String)resultMap.get("composition_rate"));
				temp.put("COMPOSITION_REPEAT_CNT", (String)resultMap.get("composition_repeat_cnt"));
				temp.put("COMPOSITION_HINT_CNT", (String)resultMap.get("composition_hint_cnt"));
				temp.put("TRANSLATION_RATE", (String)resultMap.get("translation_rate"));
				temp.put("TRANSLATION_HINT_CNT", (String)resultMap.get("translation_hint_cnt"));
				temp.put("TRANSLATION_REPEAT_CNT", (String)resultMap.get("translation_repeat_cnt"));
				temp.put("TRANSLATION_TEXTLENGTH_RATE", (String)resultMap.get("translation_textlength_rate"));
				temp.put("OPT_HOMEWORK", (String)resultMap.get("opt_homework"));
				temp.put("SPEAKING_METHOD_CD", (String)resultMap.get("speaking_method_cd"));
				temp.put("SPEAKING_RATE", (String)resultMap.get("speaking_rate"));
				temp.put("SPEAKING_REPEAT_CNT", (String)resultMap.get("speaking_repeat_cnt"));
				temp.put("SPEAKING_HINT_CNT", (String)resultMap.get("speaking_hint_cnt"));
				temp.put("SPEAKING_DICTATION_YN", (String)resultMap.get("speaking_dictation_yn"));
				// LC_QUIZVIEW_YN is copied only in this method; the other two methods leave it out
				// of the new row.
				temp.put("LC_QUIZVIEW_YN", (String)resultMap.get("lc_quizview_yn"));
				temp.put("CLASS_BOOK_LINK_MST_RAWID", (String)resultMap.get("class_book_link_mst_rawid"));
				temp.put("CHECK_YN", "N");
				/* 학습서 테이블에 넣을 항목입력끝 */
				
				batchMapList.add(temp);
				
				/* 에세이,회화 속성 일때 */ 
				//SP : 회화, WT : 에세이
				if(study_type.equals("NT2SP")
					|| study_type.equals("NT3SP")
					|| study_type.equals("NT2WT")
					|| study_type.equals("NT3WT")
					|| study_type.equals("NTWT")
					|| study_type.equals("NTSP")) {
					
					// An essay row is added only for the six speaking (SP) and writing (WT) study
					// types listed above.
					LinkedHashMap essayMap = new LinkedHashMap();
							
					// Reached only for essay types, so a missing session throws only when such an
					// item is present, which ends the call with 0.
					String academy_rawid = Integer.toString(session.getAttachedRawid());
					
					// Uses the same column+expression key form as CREATE_DT+SYSDATE, with an empty
					// value, so the id is not supplied from Java.
					essayMap.put("RAWID + SEQ_USER_ESSAY_TRX.NEXTVAL", "");
					essayMap.put("ACADEMY_RAWID", academy_rawid);
					essayMap.put("USER_HOMEWORK_RAWID", homework_rawid);
					essayMap.put("USER_RAWID", (String)resultMap.get("user_rawid"));
					
					// The three SP types map to SPEECH/NTSP; any other type reaching this point is
					// one of the three WT types and maps to ESSAY/NTWT, so NT3WT gives ESSAY/NTWT.
					if(study_type.equals("NT2SP") || study_type.equals("NT3SP") || study_type.equals("NTSP")) {
						essayMap.put("ESSAY_TYPE_CD", "SPEECH");
						essayMap.put("ESSAY_CD", "NTSP");
					}
					else {
						essayMap.put("ESSAY_TYPE_CD", "ESSAY");
						essayMap.put("ESSAY_CD", "NTWT");
					}
					
					// The essay row shares the homework's new subject date, so both rows are
					// issued for the same day.
					essayMap.put("SUBJECT_DT", temp_date);
					essayMap.put("STATUS", "EDITING");
					essayMap.put("FIRST_RECORD_YN", "N");
					essayMap.put("SECOND_RECORD_YN", "N");
					essayMap.put("CORRECT_YN", "N");
					essayMap.put("TUTOR_TYPE", user_type);
					essayMap.put("TUTOR_RAWID", user_rawid);
					essayMap.put("CREATE_DT+SYSDATE", "");
					essayMap.put("DEL_YN", "N");
					
					essayBatchList.add(essayMap);
				}
				
			}
			
			// Homework rows are inserted before essay rows, so essay rows point at homework ids
			// already written in this transaction.
			das.batchInsert(conn, "USER_HOMEWORK_TRX", batchMapList);
			das.batchInsert(conn, "USER_ESSAY_TRX", essayBatchList);
			
			// Commit is reached only if both batch inserts completed without throwing.
			das.commit(conn);
			
			iResult = 1;
			
			return iResult;
		} catch(Exception e) {
			// Any failure, including a bad date or a missing row, undoes every insert of this call
			// and yields 0.
			das.rollback(conn);
			
			logger.error(e);
		}
		
		return iResult;
	}
	
	/**
	 * 학습서 출제
	 */
	public int resetHomework(HttpServletRequest req, String user_type, String user_rawid) {
		// Same flow as resetHomework2, but ids come from reset_hw_rawid, the book join is INNER,
		// and LC_QUIZVIEW_YN is not copied. iResult stays 0 unless the commit branch runs.
		int iResult = 0;
		int iResult1 = 0;
		
		LinkedList<LinkedHashMap<String, String>> batchMapList = new LinkedList<LinkedHashMap<String, String>>();	// 학습서 insert
		LinkedList<LinkedHashMap<String, String>> essayBatchList = new LinkedList<LinkedHashMap<String, String>>();	// 에세이,회화 insert
		
		SessionInfo session = (SessionInfo)req.getSession().getAttribute("sessionInfo");
		
		String sql = "";
		// A missing parameter makes this null; the loop's length check then throws inside the try,
		// giving rollback and 0.
		String[] reset_hw_list = req.getParameterValues("reset_hw_rawid");
		
		String[] reset_subject = req.getParameterValues("reset_subject");
		
		Connection conn = null;
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			conn = das.beginTrans();
			
			// Each iteration fully validates one item before the next; an expired item stops the
			// loop at once.
			for(int i = 0; i < reset_hw_list.length; i++) {
				LinkedList rowset = new LinkedList();
				LinkedHashMap resultMap = new LinkedHashMap();
				LinkedList<String> dataList = new LinkedList<String>();
				LinkedHashMap<String, String> temp = new LinkedHashMap<String, String>();		// 학습서 테이블에 insert 할 데이터를 저장
				
				String temp_date = "";
				String homework_rawid = "";
				
				
				// Date is assembled from reset_year_, reset_month_ and reset_date_ parameters
				// suffixed with the item id, joined by hyphens.
				temp_date = req.getParameter("reset_year_" + reset_hw_list[i]) + "-" + req.getParameter("reset_month_" + reset_hw_list[i]) + "-" + req.getParameter("reset_date_" + reset_hw_list[i]);
				
				// 교재 종료일이 출제일 다음날 이전이면 사용 불가(N)
				sql = 
						"SELECT UH.*, " + 
						"CASE " + 
						"\t WHEN CB.END_DT < TO_DATE(?) + 1 THEN 'N' " + 
						"\t ELSE 'Y'" + 
						"END USEABLE_YN, " + 
						"CM.STUDY_TYPE " + 
						"FROM USER_HOMEWORK_TRX UH " + 
						"INNER JOIN CLASS_BOOK_LINK_MST CB " + 
						"ON CB.RAWID = UH.CLASS_BOOK_LINK_MST_RAWID " + 
						"INNER JOIN CONTENTS_MST CM " +
						"ON CM.RAWID = UH.CONTENTS_RAWID" + 
						"\tWHERE UH.RAWID = ? ";
				
				// With the INNER JOIN, a homework with no linked book returns no row, so get(0)
				// throws and the call ends with 0 rather than being treated as usable.
				dataList.add(temp_date);
				dataList.add(reset_hw_list[i]);
				
				rowset = das.select(null, sql, dataList);
				
				resultMap = (LinkedHashMap)rowset.get(0);
				
				String study_type = (String)resultMap.get("study_type");
				
				//만료 여부 체크
				if(resultMap.get("useable_yn").equals("N")) {
					// Returns -1 before any insert; all earlier items of this request are dropped
					// as well.
					das.rollback(conn);
					
					return -1;
				}
				
				// 다음 학습서 rawid 값 가져오기
				rowset = das.select(null, "SELECT SEQ_USER_HOMEWORK_TRX.NEXTVAL RAWID FROM DUAL", null);
				// This id is reused as USER_HOMEWORK_RAWID in the essay row for the same item.
				homework_rawid = ((LinkedHashMap)rowset.get(0)).get("rawid").toString();
				
				/* 학습서 테이블에 넣을 항목입력시작 */
				temp.put("RAWID", homework_rawid);
				temp.put("CATEGORY_CD", (String)resultMap.get("category_cd"));
				temp.put("SUB_CATEGORY_CD", (String)resultMap.get("sub_category_cd"));
				temp.put("TITLE", (String)resultMap.get("title"));
				temp.put("USER_RAWID", (String)resultMap.get("user_rawid"));
				temp.put("CONTENTS_RAWID", (String)resultMap.get("contents_rawid"));
				temp.put("CREATE_DT+SYSDATE", null);			// CREATE_DT 에 SYSDATE 값을 넣는다
				temp.put("SUBJECT_DT", temp_date);
				temp.put("WORD_YN", (String)resultMap.get("word_yn"));
				temp.put("DICTATION_LEVEL_CD", (String)resultMap.get("dictation_level_cd"));
				temp.put("USER_TYPE", user_type);
				temp.put("TUTOR_RAWID", user_rawid);
				temp.put("DEL_YN", "N");
				temp.put("CLASS_RAWID", (String)resultMap.get("class_rawid"));
				temp.put("WORD_RATE_CD", (String)resultMap.get("word_rate_cd"));
				temp.put("STUDY_MADE_ITEM", (String)resultMap.get("study_made_item"));
				temp.put("LC_STUDY_CD", (String)resultMap.get("lc_study_cd"));
				temp.put("DICTATION_METHOD_CD", (String)resultMap.get("dictation_method_cd"));
				temp.put("DICTATION_RATE", (String)resultMap.get("dictation_rate"));
				temp.put("DICTATION_REPEAT_CNT", (String)resultMap.get("dictation_repeat_cnt"));
				temp.put("DICTATION_HINT_CNT", (String)resultMap.get("dictation_hint_cnt"));
				temp.put("COMPOSITION_METHOD_CD", (String)resultMap.get("composition_method_cd"));
				temp.put("COMPOSITION_RATE", (String)resultMap.get("composition_rate"));
				temp.put("COMPOSITION_REPEAT_CNT", (String)resultMap.get("composition_repeat_cnt"));
				temp.put("COMPOSITION_HINT_CNT", (String)resultMap.get("composition_hint_cnt"));
				temp.put("TRANSLATION_RATE", (String)resultMap.get("translation_rate"));
				temp.put("TRANSLATION_HINT_CNT", (String)resultMap.get("translation_hint_cnt"));
				temp.put("TRANSLATION_REPEAT_CNT", (String)resultMap.get("translation_repeat_cnt"));
				temp.put("TRANSLATION_TEXTLENGTH_RATE", (String)resultMap.get("translation_textlength_rate"));
				temp.put("OPT_HOMEWORK", (String)resultMap.get("opt_homework"));
				temp.put("SPEAKING_METHOD_CD", (String)resultMap.get("speaking_method_cd"));
				temp.put("SPEAKING_RATE", (String)resultMap.get("speaking_rate"));
				temp.put("SPEAKING_REPEAT_CNT", (String)resultMap.get("speaking_repeat_cnt"));
				temp.put("SPEAKING_HINT_CNT", (String)resultMap.get("speaking_hint_cnt"));
				temp.put("SPEAKING_DICTATION_YN", (String)resultMap.get("speaking_dictation_yn"));
				// The book link is copied so that the new homework keeps pointing at the same book
				// that passed the end-date check.
				temp.put("CLASS_BOOK_LINK_MST_RAWID", (String)resultMap.get("class_book_link_mst_rawid"));
				temp.put("CHECK_YN", "N");
				/* 학습서 테이블에 넣을 항목입력끝 */
				
				batchMapList.add(temp);
				
				/* 에세이,회화 속성 일때 
				 * SP : 회화
				 * WT : 에세이 */
				if(study_type.equals("NT2SP")
					|| study_type.equals("NT3SP")
					|| study_type.equals("NT2WT")
					|| study_type.equals("NT3WT")
					|| study_type.equals("NTWT")
					|| study_type.equals("NTSP")) {
					
					LinkedHashMap essayMap = new LinkedHashMap();
							
					// Academy id comes from the session here, while the LMS variant receives it as
					// an argument.
					String academy_rawid = Integer.toString(session.getAttachedRawid());
					
					essayMap.put("RAWID + SEQ_USER_ESSAY_TRX.NEXTVAL", "");
					essayMap.put("ACADEMY_RAWID", academy_rawid);
					essayMap.put("USER_HOMEWORK_RAWID", homework_rawid);
					essayMap.put("USER_RAWID", (String)resultMap.get("user_rawid"));
					
					if(study_type.equals("NT2SP") || study_type.equals("NT3SP") || study_type.equals("NTSP")) {
						essayMap.put("ESSAY_TYPE_CD", "SPEECH");
						essayMap.put("ESSAY_CD", "NTSP");
					}
					else {
						essayMap.put("ESSAY_TYPE_CD", "ESSAY");
						essayMap.put("ESSAY_CD", "NTWT");
					}
					
					essayMap.put("SUBJECT_DT", temp_date);
					essayMap.put("STATUS", "EDITING");
					essayMap.put("FIRST_RECORD_YN", "N");
					essayMap.put("SECOND_RECORD_YN", "N");
					essayMap.put("CORRECT_YN", "N");
					essayMap.put("TUTOR_TYPE", user_type);
					essayMap.put("TUTOR_RAWID", user_rawid);
					essayMap.put("CREATE_DT+SYSDATE", "");
					essayMap.put("DEL_YN", "N");
					
					essayBatchList.add(essayMap);
				}
			}
			
			// Both tables are written with the same connection, so the commit below covers both or
			// neither.
			das.batchInsert(conn, "USER_HOMEWORK_TRX", batchMapList);
			das.batchInsert(conn, "USER_ESSAY_TRX", essayBatchList);
			
			iResult1 = 1;
			
			// iResult1 is set to 1 just above, so the commit runs whenever both batch inserts
			// return without an exception.
			if(iResult1 == 1) {
				das.commit(conn);
				
				iResult = 1;
			}
		} catch(Exception e) {
			// Rolls back both batches and reports 0; the exception goes only to the log.
			das.rollback(conn);
			
			iResult = 0;
			logger.error(e);
		}
		
		return iResult;
	}
	
	/**
	 * LMS 에서 사용할 출제 기능
	 */
	public int resetHomeworkLms(HttpServletRequest req, String user_type, String user_rawid, String academy_rawid) {
		// LMS variant: the academy id is an argument, and each new subject date comes ready-made
		// from reset_subject instead of being assembled from year, month and day parameters.
		int iResult = 0;
		int iResult1 = 0;
		
		LinkedList<LinkedHashMap<String, String>> batchMapList = new LinkedList<LinkedHashMap<String, String>>();	// 학습서 insert
		LinkedList<LinkedHashMap<String, String>> essayBatchList = new LinkedList<LinkedHashMap<String, String>>();	// 에세이,회화 insert
		
		String sql = "";
		// reset_hw_rawid and reset_subject are read as parallel arrays matched by position.
		String[] reset_hw_list = req.getParameterValues("reset_hw_rawid");
		
		// If this array is shorter than reset_hw_rawid or absent, indexing it in the loop throws,
		// and the call ends with rollback and 0.
		String[] reset_subject = req.getParameterValues("reset_subject");
		
		Connection conn = null;
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			conn = das.beginTrans();
			
			for(int i = 0; i < reset_hw_list.length; i++) {
				LinkedList rowset = new LinkedList();
				LinkedHashMap resultMap = new LinkedHashMap();
				LinkedList<String> dataList = new LinkedList<String>();
				LinkedHashMap<String, String> temp = new LinkedHashMap<String, String>();		// 학습서 테이블에 insert 할 데이터를 저장
				
				String homework_rawid = "";
				
				// 교재 종료일이 출제일 다음날 이전이면 사용 불가(N)
				sql = 
						"SELECT UH.*, " + 
						"CASE " + 
						"\t WHEN CB.END_DT < TO_DATE(?) + 1 THEN 'N' " + 
						"\t ELSE 'Y'" + 
						"END USEABLE_YN, " + 
						"CM.STUDY_TYPE " + 
						"FROM USER_HOMEWORK_TRX UH " + 
						"INNER JOIN CLASS_BOOK_LINK_MST CB " + 
						"ON CB.RAWID = UH.CLASS_BOOK_LINK_MST_RAWID " + 
						"INNER JOIN CONTENTS_MST CM " +
						"ON CM.RAWID = UH.CONTENTS_RAWID" + 
						"\tWHERE UH.RAWID = ? ";
				
				// The subject string is bound as-is to TO_DATE(?), so its format must be one the
				// database session can parse; a parse failure ends the call with 0.
				dataList.add(reset_subject[i]);
				dataList.add(reset_hw_list[i]);
				
				rowset = das.select(null, sql, dataList);
				
				resultMap = (LinkedHashMap)rowset.get(0);
				
				String study_type = (String)resultMap.get("study_type");
				
				//만료여부 체크
				if(resultMap.get("useable_yn").equals("N")) {
					das.rollback(conn);
					
					return -1;
				}
				
				// 다음 학습서 rawid 값 가져오기
				rowset = das.select(null, "SELECT SEQ_USER_HOMEWORK_TRX.NEXTVAL RAWID FROM DUAL", null);
				homework_rawid = ((LinkedHashMap)rowset.get(0)).get("rawid").toString();
				
				/* 학습서 테이블에 넣을 항목입력시작 */
				temp.put("RAWID", homework_rawid);
				temp.put("CATEGORY_CD", (String)resultMap.get("category_cd"));
				temp.put("SUB_CATEGORY_CD", (String)resultMap.get("sub_category_cd"));
				temp.put("TITLE", (String)resultMap.get("title"));
				temp.put("USER_RAWID", (String)resultMap.get("user_rawid"));
				temp.put("CONTENTS_RAWID", (String)resultMap.get("contents_rawid"));
				temp.put("CREATE_DT+SYSDATE", null);			// CREATE_DT 에 SYSDATE 값을 넣는다
				// The same raw subject string used in the expiry check is stored as the new
				// subject date.
				temp.put("SUBJECT_DT", reset_subject[i]);
				temp.put("WORD_YN", (String)resultMap.get("word_yn"));
				temp.put("DICTATION_LEVEL_CD", (String)resultMap.get("dictation_level_cd"));
				temp.put("USER_TYPE", user_type);
				temp.put("TUTOR_RAWID", user_rawid);
				temp.put("DEL_YN", "N");
				temp.put("CLASS_RAWID", (String)resultMap.get("class_rawid"));
				temp.put("WORD_RATE_CD", (String)resultMap.get("word_rate_cd"));
				temp.put("STUDY_MADE_ITEM", (String)resultMap.get("study_made_item"));
				temp.put("LC_STUDY_CD", (String)resultMap.get("lc_study_cd"));
				temp.put("DICTATION_METHOD_CD", (String)resultMap.get("dictation_method_cd"));
				temp.put("DICTATION_RATE", (String)resultMap.get("dictation_rate"));
				temp.put("DICTATION_REPEAT_CNT", (String)resultMap.get("dictation_repeat_cnt"));
				temp.put("DICTATION_HINT_CNT", (String)resultMap.get("dictation_hint_cnt"));
				temp.put("COMPOSITION_METHOD_CD", (String)resultMap.get("composition_method_cd"));
				temp.put("COMPOSITION_RATE", (String)resultMap.get("composition_rate"));
				temp.put("COMPOSITION_REPEAT_CNT", (String)resultMap.get("composition_repeat_cnt"));
				temp.put("COMPOSITION_HINT_CNT", (String)resultMap.get("composition_hint_cnt"));
				temp.put("TRANSLATION_RATE", (String)resultMap.get("translation_rate"));
				temp.put("TRANSLATION_HINT_CNT", (String)resultMap.get("translation_hint_cnt"));
				temp.put("TRANSLATION_REPEAT_CNT", (String)resultMap.get("translation_repeat_cnt"));
				temp.put("TRANSLATION_TEXTLENGTH_RATE", (String)resultMap.get("translation_textlength_rate"));
				temp.put("OPT_HOMEWORK", (String)resultMap.get("opt_homework"));
				temp.put("SPEAKING_METHOD_CD", (String)resultMap.get("speaking_method_cd"));
				temp.put("SPEAKING_RATE", (String)resultMap.get("speaking_rate"));
				temp.put("SPEAKING_REPEAT_CNT", (String)resultMap.get("speaking_repeat_cnt"));
				temp.put("SPEAKING_HINT_CNT", (String)resultMap.get("speaking_hint_cnt"));
				temp.put("SPEAKING_DICTATION_YN", (String)resultMap.get("speaking_dictation_yn"));
				temp.put("CLASS_BOOK_LINK_MST_RAWID", (String)resultMap.get("class_book_link_mst_rawid"));
				temp.put("CHECK_YN", "N");
				/* 학습서 테이블에 넣을 항목입력끝 */
				
				batchMapList.add(temp);
				
				/* 에세이,회화 속성 일때 
				 * SP : 회화
				 * WT : 에세이 */
				if(study_type.equals("NT2SP")
					|| study_type.equals("NT3SP")
					|| study_type.equals("NT2WT")
					|| study_type.equals("NT3WT")
					|| study_type.equals("NTWT")
					|| study_type.equals("NTSP")) {
					
					LinkedHashMap essayMap = new LinkedHashMap();
							
					essayMap.put("RAWID + SEQ_USER_ESSAY_TRX.NEXTVAL", "");
					// Academy id comes from the caller, so this path does not depend on an HTTP
					// session attribute.
					essayMap.put("ACADEMY_RAWID", academy_rawid);
					essayMap.put("USER_HOMEWORK_RAWID", homework_rawid);
					essayMap.put("USER_RAWID", (String)resultMap.get("user_rawid"));
					
					if(study_type.equals("NT2SP") || study_type.equals("NT3SP") || study_type.equals("NTSP")) {
						essayMap.put("ESSAY_TYPE_CD", "SPEECH");
						essayMap.put("ESSAY_CD", "NTSP");
					}
					else {
						essayMap.put("ESSAY_TYPE_CD", "ESSAY");
						essayMap.put("ESSAY_CD", "NTWT");
					}
					
					essayMap.put("SUBJECT_DT", reset_subject[i]);
					essayMap.put("STATUS", "EDITING");
					essayMap.put("FIRST_RECORD_YN", "N");
					essayMap.put("SECOND_RECORD_YN", "N");
					essayMap.put("CORRECT_YN", "N");
					essayMap.put("TUTOR_TYPE", user_type);
					essayMap.put("TUTOR_RAWID", user_rawid);
					essayMap.put("CREATE_DT+SYSDATE", "");
					essayMap.put("DEL_YN", "N");
					
					essayBatchList.add(essayMap);
				}
			}
			
			// Homework rows go in first so that the essay rows written next refer to homework ids
			// in the same transaction.
			das.batchInsert(conn, "USER_HOMEWORK_TRX", batchMapList);
			das.batchInsert(conn, "USER_ESSAY_TRX", essayBatchList);
			
			das.commit(conn);
			
			iResult = 1;
		} catch(Exception e) {
			// Undoes both batch inserts; returns 0 even when the failure came from a single item.
			das.rollback(conn);
			
			iResult = 0;
			logger.error(e);
		}
		
		return iResult;
	}
}
