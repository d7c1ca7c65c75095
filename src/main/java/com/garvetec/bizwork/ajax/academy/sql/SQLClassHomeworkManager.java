/*
 * Assigns a class's homework and writing tasks to selected students and builds the XML used to
 * pick them. The two make methods pair getNewClassMember, which finds listed users not yet in the
 * class, with a homework query, and render both lists as one RESULT document. The two set methods
 * load chosen CLASS_HOMEWORK_TRX rows and copy each one per student into USER_HOMEWORK_TRX, plus
 * WRITING_USER_TRX rows for tied writing tasks, all on one transaction. setClassHomework also adds
 * standalone writing tasks and deducts the academy's SMCALL_REMAIN_CNT in that same transaction.
 * Every method overwrites the shared das and sql fields before using them.
 */
package com.garvetec.bizwork.ajax.academy.sql;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * Instances keep no data between calls except the das and sql fields, which each method overwrites
 * at its start, so nothing read from them carries over from an earlier call.
 */
public class SQLClassHomeworkManager {

	private Logger logger = Logger.getLogger(this.getClass());
	
	/**
	 * Every method replaces this with a new DAS3 for the configured database name; the
	 * transactional methods also take their Connection from it through beginTrans and later commit
	 * or roll back through it.
	 */
	private DAS3 das = null;
	/**
	 * Text of the query most recently built by a method; it is reassigned before each select that
	 * reads it.
	 */
	private String sql = "";
	
	/**
	 * 쉼표로 구분된 값 목록을 바인드 변수(?) 목록으로 바꾸고 값은 params 에 추가
	 * 값이 없으면 목록을 그대로 돌려줌
	 * @param list
	 * @param params
	 * @return
	 */
	private String toBindPlaceholders(String list, LinkedList<String> params) {
		// Appends one "?" per comma-separated value and adds the trimmed value to params in the
		// same order, so any bind values whose placeholders come later in the SQL must be added
		// after this call. Example: " 12, 15,20" gives "?,?,?" with params 12, 15, 20. A null or
		// blank list adds nothing to params and is returned as text.
		if (list == null || list.trim().equals("")) {
			return String.valueOf(list);
		}
		
		StringBuilder placeholders = new StringBuilder();
		// String.split keeps empty entries between commas ("1,,2" gives three values, the middle
		// one empty) but drops trailing ones ("1,2," gives two).
		String[] values = list.split(",");
		
		for (int i = 0; i < values.length; i++) {
			// The comma goes before every value after the first, so the result never ends with a
			// separator.
			if (i > 0) {
				placeholders.append(",");
			}
			placeholders.append("?");
			params.add(values[i].trim());
		}
		
		return placeholders.toString();
	}
	
	/**
	 * 수업 숙제 추가
	 * @param req
	 * @param res
	 * @param academy_rawid
	 * @return
	 */
	public int setClassHomework(HttpServletRequest req, HttpServletResponse res, String academy_rawid) {
		// Reads user_list, homework_list and writing_edit_list as comma-separated ids and
		// smcall_count as an integer. Returns 1 after commit, -1 when the remaining count is too
		// low (all work rolled back), and 0 on any exception. smcall_count is parsed here, outside
		// the try, so a missing or non-numeric value throws out of the method before any
		// transaction opens.
		String user_list = req.getParameter("user_list");		
		String class_homework_list = req.getParameter("homework_list");
		String writing_edit_list = req.getParameter("writing_edit_list");		
		int smcall_count = Integer.parseInt(req.getParameter("smcall_count"));	
		
		int iResult = 0;
		Connection conn = null;
		LinkedList rowset = new LinkedList();
		LinkedList rowset2 = new LinkedList();
		LinkedList rowset3 = new LinkedList();
		// These rows accumulate across every loop and are inserted in batches only after the loops
		// finish: homework rows, writing rows tied to homework, and standalone writing rows.
		LinkedList<LinkedHashMap<String, String>> liHomeworkBatchList = new LinkedList<LinkedHashMap<String, String>>();
		LinkedList<LinkedHashMap<String, String>> liWritingBatchList = new LinkedList<LinkedHashMap<String, String>>();
		LinkedList<LinkedHashMap<String, String>> liWritingBatchList2 = new LinkedList<LinkedHashMap<String, String>>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			// Every insert and the count update below use this one connection, so they commit or
			// roll back together; the selects pass null instead of conn.
			conn = das.beginTrans();	
			
			// 숙제 등록
			if(!class_homework_list.equals("")) {
				LinkedList<String> homeworkParams = new LinkedList<String>();
				// The IN list is built from bound placeholders; each listed id that matches a row
				// yields one template row.
				this.sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */  \n" +
							" SELECT * FROM CLASS_HOMEWORK_TRX  \n" +
							" WHERE RAWID IN (" + toBindPlaceholders(class_homework_list, homeworkParams) + ")";
				rowset = das.select(null, this.sql, homeworkParams);			
				
				// For each template row, one USER_HOMEWORK_TRX row is built per student, plus one
				// WRITING_USER_TRX row per student when a writing task with a matching tutor is
				// tied to that homework.
				for(int i = 0; i < rowset.size(); i++) {
					LinkedHashMap lmRowsetMap = (LinkedHashMap) rowset.get(i);
					LinkedList llWritingClassRowset = new LinkedList();
					LinkedList<String> dataList = new LinkedList<String>();
					LinkedHashMap lhWritingClassRow = null;
					
					String writing_class_sql = "SELECT WC.RAWID, WC.TUTOR_RAWID, WC.TUTOR_TYPE, WC.CLASS_RAWID," +
												" WC.CLASS_HOMEWORK_RAWID ,WC.WRITING_TITLE," +
												" WC.WRITING_TYPE_CD, TO_CHAR(WC.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT, " +
												" WC.ESSAY_CD, WC.MIN_TEXT_LENGTH, WC.MAX_TEXT_LENGTH, WC.SCRIPT_PICTURE_YN " +
												", TM.NAME " +
												"FROM WRITING_CLASS_TRX WC " +
												"INNER JOIN TUTOR_MST TM ON TM.RAWID = WC.TUTOR_RAWID " +
												"WHERE CLASS_HOMEWORK_RAWID = ? ";
					dataList.add((String) lmRowsetMap.get("rawid"));
					// Only the first returned writing row is used below, even when several rows
					// point to the same homework.
					llWritingClassRowset = das.select(null, writing_class_sql, dataList);
					
					// user_list is split again on every pass and on each use of index k; its
					// entries are used untrimmed, unlike the ids passed through
					// toBindPlaceholders.
					for(int k = 0; k < user_list.split(",").length; k++) {
						LinkedHashMap<String,String> lmMap = new LinkedHashMap<String,String>();
						// A fresh sequence value per student and template is drawn before the
						// writing row, so USER_HOMEWORK_RAWID in the writing row matches RAWID of
						// the homework row. Oracle does not return sequence values on rollback, so
						// failed calls leave gaps.
						LinkedList llHomeworkRawid = das.select(null, "SELECT SEQ_USER_HOMEWORK_TRX.NEXTVAL RAWID FROM DUAL", null);
						String homeworkRawid = ((LinkedHashMap) llHomeworkRawid.get(0)).get("rawid").toString();
						
						if(llWritingClassRowset.size() != 0) {
							LinkedHashMap<String,String> writingMap = new LinkedHashMap<String,String>();
							lhWritingClassRow = (LinkedHashMap) llWritingClassRowset.get(0);
							
							// The key joins the column name and a sequence expression with '+' and
							// carries an empty value, unlike plain columns; CREATE_DT+SYSDATE
							// below uses the same form.
							writingMap.put("RAWID+SEQ_WRITING_USER_TRX.NEXTVAL", "");
							
							// The tutor name is filled only for writing type "A"; other types
							// store an empty name. A row lacking writing_type_cd throws here and
							// rolls the whole call back.
							if(lhWritingClassRow.get("writing_type_cd").equals("A"))
								writingMap.put("WRITING_TUTOR1_NAME",lhWritingClassRow.get("name").toString());
							else
								writingMap.put("WRITING_TUTOR1_NAME","");
							
							writingMap.put("WRITING_TUTOR2_NAME", "");
							writingMap.put("TUTOR_RAWID", (String) lhWritingClassRow.get("tutor_rawid"));
							writingMap.put("TUTOR_TYPE", (String) lhWritingClassRow.get("tutor_type"));
							writingMap.put("CLASS_RAWID", (String) lhWritingClassRow.get("class_rawid"));
							writingMap.put("USER_HOMEWORK_RAWID", homeworkRawid);
							writingMap.put("WRITING_YN", "N");
							writingMap.put("WRITING_TITLE", (String) lhWritingClassRow.get("writing_title"));
			    			writingMap.put("WRITING_DT", "");
			    			writingMap.put("WRITING", "");
			    			writingMap.put("WRITING_CHECK", "");
			    			writingMap.put("WRITING_CHECK_COMMENT", "");
			    			writingMap.put("WRITING_CHECK_CD", "N");
			    			writingMap.put("CHECK1_DT", "");
			    			writingMap.put("WRITING_TYPE_CD", (String) lhWritingClassRow.get("writing_type_cd"));
			    			writingMap.put("SUBJECT_DT", (String) lhWritingClassRow.get("subject_dt"));
			    			writingMap.put("REWRITING_YN", "N");
			    			writingMap.put("REWRITING", "");
			    			writingMap.put("CREATE_DT+SYSDATE", "");
			    			writingMap.put("DEL_YN", "N");
			    			writingMap.put("CHECK2_DT", "");
			    			writingMap.put("ESSAY_CD", (String) lhWritingClassRow.get("essay_cd"));
			    			writingMap.put("MIN_TEXT_LENGTH", (String) lhWritingClassRow.get("min_text_length"));
			    			writingMap.put("MAX_TEXT_LENGTH", (String) lhWritingClassRow.get("max_text_length"));
			    			writingMap.put("SCRIPT_PICTURE_YN", (String) lhWritingClassRow.get("script_picture_yn"));
			    			// "Y" marks writing rows created together with a homework row; the
			    			// standalone path below writes "N".
			    			writingMap.put("WITH_HOMEWORK_YN", "Y");
			    			writingMap.put("USER_RAWID", user_list.split(",")[k]);	
			    			writingMap.put("WRITING_CLASS_TRX_RAWID", (String) lhWritingClassRow.get("rawid"));	
			    			
			    			liWritingBatchList.add(writingMap);
			    		}
						
						// The homework row copies the template's fields, starts progress at "0"
						// with check fields cleared, and maps the template's creater_type and
						// creater_rawid to USER_TYPE and TUTOR_RAWID.
						lmMap.put("RAWID",homeworkRawid );
						lmMap.put("CATEGORY_CD", (String) lmRowsetMap.get("category_cd"));
						lmMap.put("SUB_CATEGORY_CD", (String) lmRowsetMap.get("sub_category_cd"));
						lmMap.put("TITLE", (String) lmRowsetMap.get("title"));
						lmMap.put("USER_RAWID", user_list.split(",")[k]);
						lmMap.put("CONTENTS_RAWID", (String) lmRowsetMap.get("contents_rawid"));
						lmMap.put("PROGRESS", "0");
						lmMap.put("CREATE_DT+SYSDATE", "");
						lmMap.put("START_DT", "");
						lmMap.put("END_DT", "");
						// Keeps the text before the first space, so "YYYY-MM-DD hh:mm:ss" becomes
						// "YYYY-MM-DD"; a null subject_dt throws and rolls back.
						lmMap.put("SUBJECT_DT", lmRowsetMap.get("subject_dt").toString().split(" ")[0]);
						lmMap.put("WORD_YN", "N");
						lmMap.put("DICTATION_LEVEL_CD", (String) lmRowsetMap.get("dictation_level_cd"));
						lmMap.put("USER_TYPE", (String) lmRowsetMap.get("creater_type"));
						lmMap.put("TUTOR_RAWID", (String) lmRowsetMap.get("creater_rawid"));
						lmMap.put("DEL_YN", "N");
						lmMap.put("CLASS_RAWID", (String) lmRowsetMap.get("class_rawid"));
						lmMap.put("WORD_RATE_CD", (String) lmRowsetMap.get("word_rate_cd"));
						lmMap.put("STUDY_MADE_ITEM", (String) lmRowsetMap.get("study_made_item"));
						lmMap.put("LC_QUIZVIEW_YN", (String) lmRowsetMap.get("lc_quizview_yn"));
						lmMap.put("LC_STUDY_CD", (String) lmRowsetMap.get("lc_study_cd"));
						lmMap.put("DICTATION_METHOD_CD", (String) lmRowsetMap.get("dictation_method_cd"));
						lmMap.put("DICTATION_RATE", (String) lmRowsetMap.get("dictation_rate"));
						lmMap.put("DICTATION_HINT_CNT", (String) lmRowsetMap.get("dictation_hint_cnt"));
						lmMap.put("DICTATION_REPEAT_CNT", (String) lmRowsetMap.get("dictation_repeat_cnt"));
						lmMap.put("COMPOSITION_METHOD_CD", (String) lmRowsetMap.get("composition_method_cd"));
						lmMap.put("COMPOSITION_RATE", (String) lmRowsetMap.get("composition_rate"));
						lmMap.put("COMPOSITION_REPEAT_CNT", (String) lmRowsetMap.get("composition_repeat_cnt"));
						lmMap.put("COMPOSITION_HINT_CNT", (String) lmRowsetMap.get("composition_hint_cnt"));
						lmMap.put("TRANSLATION_RATE", (String) lmRowsetMap.get("translation_rate"));
						lmMap.put("TRANSLATION_HINT_CNT", (String) lmRowsetMap.get("translation_hint_cnt"));
						lmMap.put("TRANSLATION_REPEAT_CNT", (String) lmRowsetMap.get("translation_repeat_cnt"));
						lmMap.put("TRANSLATION_TEXTLENGTH_RATE", (String) lmRowsetMap.get("translation_textlength_rate"));				
						lmMap.put("OPT_HOMEWORK", (String) lmRowsetMap.get("opt_homework"));
						lmMap.put("SPEAKING_METHOD_CD", (String) lmRowsetMap.get("speaking_method_cd"));
						lmMap.put("SPEAKING_RATE", (String) lmRowsetMap.get("speaking_rate"));
						lmMap.put("SPEAKING_REPEAT_CNT", (String) lmRowsetMap.get("speaking_repeat_cnt"));
						lmMap.put("SPEAKING_HINT_CNT", (String) lmRowsetMap.get("speaking_hint_cnt"));
						lmMap.put("SPEAKING_DICTATION_YN", (String) lmRowsetMap.get("speaking_dictation_yn"));
						lmMap.put("CLASS_BOOK_LINK_MST_RAWID", (String) lmRowsetMap.get("class_book_link_mst_rawid"));
						lmMap.put("CLASS_HOMEWORK_TRX_RAWID", (String) lmRowsetMap.get("rawid"));
						lmMap.put("CHECK_COMMENT", "");
						lmMap.put("CHECK_CD", "N");
						lmMap.put("CHECK_USER_TYPE", "");
						lmMap.put("CHECK_USER_RAWID", "");
						lmMap.put("CHECK_DT", "");
						
						liHomeworkBatchList.add(lmMap);
					}				
				}
				
				// 학생 숙제 테이블에 INSERT
				das.batchInsert(conn, "USER_HOMEWORK_TRX", liHomeworkBatchList);
				// The writing batch is passed even when no template had a writing task and the
				// list is empty.
				das.batchInsert(conn, "WRITING_USER_TRX", liWritingBatchList);
			}
			
			// 스몰콜만 추가한 경우 
			// 스몰콜 추가
			if(!writing_edit_list.equals("")) {
				LinkedList<String> writingParams = new LinkedList<String>();
				String sql2 = "/* use:WEB; method-name:" + this.getClass().getName() + " */  \n" +
							" SELECT * FROM WRITING_CLASS_TRX  \n" +
							" WHERE RAWID IN (" + toBindPlaceholders(writing_edit_list, writingParams) + ")";
				rowset2 = das.select(null, sql2, writingParams);			
				
				for(int i = 0; i < rowset2.size(); i++) {
					LinkedHashMap lmRowsetMap = (LinkedHashMap) rowset2.get(i);
					LinkedList llWritingClassRowset = new LinkedList();
					LinkedList<String> dataList = new LinkedList<String>();
					LinkedHashMap lhWritingClassRow = null;
					
					String writing_class_sql = "SELECT WC.RAWID, WC.TUTOR_RAWID, WC.TUTOR_TYPE, WC.CLASS_RAWID, \n" +
												"  WC.CLASS_HOMEWORK_RAWID ,WC.WRITING_TITLE, WC.WRITING_TYPE_CD," +
												" TO_CHAR(WC.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT,  \n" +
												" WC.ESSAY_CD, WC.MIN_TEXT_LENGTH, WC.MAX_TEXT_LENGTH, WC.SCRIPT_PICTURE_YN \n" +
												" , TM.NAME ,LIMIT_TYPE_CD \n" +
												" FROM WRITING_CLASS_TRX WC \n" +
												" INNER JOIN TUTOR_MST TM ON TM.RAWID = WC.TUTOR_RAWID \n" +
												" WHERE WC.RAWID = ? ";
					dataList.add((String) lmRowsetMap.get("rawid"));
					// Keyed by WC.RAWID instead of CLASS_HOMEWORK_RAWID and also reads
					// LIMIT_TYPE_CD; because of the inner join, a writing row whose tutor has no
					// TUTOR_MST match returns nothing and is skipped for every student.
					llWritingClassRowset = das.select(null, writing_class_sql, dataList);
					
					for(int k = 0; k < user_list.split(",").length; k++) {
						LinkedHashMap<String,String> lmMap = new LinkedHashMap<String,String>();											
						
						if(llWritingClassRowset.size() != 0) {
							LinkedHashMap<String,String> writingMap = new LinkedHashMap<String,String>();
							lhWritingClassRow = (LinkedHashMap) llWritingClassRowset.get(0);
							
							writingMap.put("RAWID+SEQ_WRITING_USER_TRX.NEXTVAL", "");
							
							if(lhWritingClassRow.get("writing_type_cd").equals("A"))
								writingMap.put("WRITING_TUTOR1_NAME",lhWritingClassRow.get("name").toString());
							else
								writingMap.put("WRITING_TUTOR1_NAME","");
							
							writingMap.put("WRITING_TUTOR2_NAME", "");
							writingMap.put("TUTOR_RAWID", (String) lhWritingClassRow.get("tutor_rawid"));
							writingMap.put("TUTOR_TYPE", (String) lhWritingClassRow.get("tutor_type"));
							writingMap.put("CLASS_RAWID", (String) lhWritingClassRow.get("class_rawid"));
							// No homework row exists on this path, so USER_HOMEWORK_RAWID stays
							// empty and no USER_HOMEWORK_TRX sequence value is drawn.
							writingMap.put("USER_HOMEWORK_RAWID", "");
							
							writingMap.put("WRITING_TITLE", (String) lhWritingClassRow.get("writing_title"));
			    			writingMap.put("WRITING_DT", "");
			    			writingMap.put("WRITING", "");
			    			writingMap.put("WRITING_CHECK", "");
			    			writingMap.put("WRITING_CHECK_COMMENT", "");
			    			writingMap.put("WRITING_CHECK_CD", "N");
			    			writingMap.put("CHECK1_DT", "");
			    			writingMap.put("WRITING_YN", "N");
			    			writingMap.put("WRITING_TYPE_CD", (String) lhWritingClassRow.get("writing_type_cd"));
			    			writingMap.put("SUBJECT_DT", (String) lhWritingClassRow.get("subject_dt"));
			    			writingMap.put("REWRITING", "");
			    			writingMap.put("CREATE_DT+SYSDATE", "");
			    			writingMap.put("CHECK2_DT", "");
			    			writingMap.put("REWRITING_YN", "N");
			    			writingMap.put("DEL_YN", "N");
			    			writingMap.put("ESSAY_CD", (String) lhWritingClassRow.get("essay_cd"));
			    			writingMap.put("MIN_TEXT_LENGTH", (String) lhWritingClassRow.get("min_text_length"));
			    			writingMap.put("MAX_TEXT_LENGTH", (String) lhWritingClassRow.get("max_text_length"));
			    			writingMap.put("SCRIPT_PICTURE_YN", (String) lhWritingClassRow.get("script_picture_yn"));
			    			// "N" marks writing rows created without a homework row.
			    			writingMap.put("WITH_HOMEWORK_YN", "N");
			    			writingMap.put("USER_RAWID", user_list.split(",")[k]);	
			    			writingMap.put("WRITING_CLASS_TRX_RAWID", (String) lhWritingClassRow.get("rawid"));	
			    			// LIMIT_TYPE_CD is copied only on this path, since only this lookup
			    			// selects it.
			    			writingMap.put("LIMIT_TYPE_CD", (String) lhWritingClassRow.get("limit_type_cd"));
			    			
			    			liWritingBatchList2.add(writingMap);
			    		}
					}				
				}
				
				// 학생 작문 테이블에 INSERT
				das.batchInsert(conn, "WRITING_USER_TRX", liWritingBatchList2);
			}
			
			// 스몰콜- 횟수 결제
			if(smcall_count >0) {
				// The count check runs after the inserts but on the same transaction, so a
				// shortfall also undoes the homework and writing rows. When smcall_count is zero
				// or negative nothing is checked or charged.
				LinkedList<String> dataList_sm = new LinkedList<String>();
				LinkedList rowset_sm = null;					
				
				// Returns 'N' when the remaining count is below the requested count: remaining 2
				// with 3 requested gives 'N', remaining 3 gives 'Y'.
				String sql_sm = " /* use:WEB; method-name:com.garvetec.bizwork.ajax.academy.sql.SQLClassHomeworkManager.getSmcallCheck */  \n" + 
						"  SELECT    \n" + 
						"    CASE WHEN SMCALL_REMAIN_CNT < ? THEN 'N'  \n" + 
						"            ELSE 'Y'    \n" + 
						"    END SMCALL_YN    \n" + 
						"    , NVL(SMCALL_REMAIN_CNT,0) AS SMCALL_REMAIN_CNT    \n" + 
						"    FROM WRITING_ACADEMY_MST   \n" + 
						"    WHERE ACADEMY_RAWID =   ?  ";
				
				// Bind order matches the placeholders: the count for the CASE, then the academy id
				// for WHERE.
				dataList_sm.add(Integer.toString(smcall_count));
				dataList_sm.add(academy_rawid);
				
				rowset_sm = das.select(null, sql_sm, dataList_sm);
				
				// If the academy has no WRITING_ACADEMY_MST row, nothing is charged and the method
				// goes on to commit.
				if (rowset_sm.size() > 0) {
					LinkedHashMap temp = (LinkedHashMap) rowset_sm.get(0);
					
					if(temp.get("smcall_yn").equals("N")){
						// 잔여 횟수 부족: 앞서 등록한 숙제도 취소
						das.rollback(conn);
						// -1 lets the caller tell a shortfall apart from a failure, which returns
						// 0.
						iResult = -1;
						return iResult;
					}
					else {		
						LinkedHashMap<String, String> update_coupon = new LinkedHashMap<String, String>();
						LinkedList<String> aca_rawid = new LinkedList<String>();
						
						// The key joins the column and an expression with '+' and has a null
						// value; with smcall_count 3 it reads
						// "SMCALL_REMAIN_CNT+SMCALL_REMAIN_CNT-3", so the decrement is written
						// against the column itself, not against the value read above.
						update_coupon.put("SMCALL_REMAIN_CNT+SMCALL_REMAIN_CNT-"+smcall_count, null);
						aca_rawid.add(academy_rawid);
						
						das.update(conn, "WRITING_ACADEMY_MST", update_coupon, "WHERE ACADEMY_RAWID = ? ", aca_rawid);	
						
						// Sequence value for the usage log row, read through a select before the
						// insert.
						rowset3 = das.select(null, "SELECT SEQ_WRITING_COUNT_TRX.NEXTVAL RAWID FROM DUAL", null);
						String count_rawid = (String) ((LinkedHashMap) rowset3.get(0)).get("rawid");
						
						LinkedHashMap<String,String> insertMap = new LinkedHashMap<String,String>();
						
						insertMap.put("RAWID", count_rawid);
						insertMap.put("ACADEMY_RAWID", academy_rawid);
						insertMap.put("USE_COUNT", Integer.toString(smcall_count));
						insertMap.put("REFUND_COUNT", "0");
						// The logged remaining count is computed in Java from the value read
						// above: remaining 10 with smcall_count 3 stores "7".
						insertMap.put("SMCALL_REMAIN_CNT", Integer.toString(Integer.parseInt(temp.get("smcall_remain_cnt").toString()) - smcall_count));
						insertMap.put("CREATE_DT+SYSDATE", "");
						
						das.insert(conn, "WRITING_COUNT_TRX", insertMap);
					}					
				}				
			}
			
			// Reaching this point commits everything done on conn, whichever steps actually ran.
			iResult = 1;
			if (iResult == 1) {
				das.commit(conn);
			}
		} catch(Exception e) {
			// Any exception, including a NullPointerException from a missing request parameter or
			// column, is logged and rolled back, leaving iResult at 0.
			logger.error(e);
			das.rollback(conn);
		}	
		
		return iResult;
	}
	
	/**
	 * 수업숙제 리스트 XML 생성
	 * @param academy_rawid
	 * @param class_rawid
	 * @param user_list
	 * @return
	 */
	public StringBuilder makeClassHomeworkList(String academy_rawid, String class_rawid, String user_list) {
		// Returns an empty builder when either list is empty, which also covers a failed query
		// because both helpers return empty lists on error.
		StringBuilder xml = new StringBuilder();	
		
		// Each helper creates its own DAS3 and replaces das; neither opens a transaction.
		LinkedList userListSet = this.getNewClassMember(class_rawid, user_list);
		LinkedList classHomeworkList = this.getClassHomework(academy_rawid, class_rawid);		
		
		if(userListSet.size() != 0 && classHomeworkList.size() != 0) {			
			xml.append("<RESULT>\n");
			xml.append("\t<USER_LIST>\n");
			
			for(int i = 0; i < userListSet.size(); i++) {
				LinkedHashMap temp = (LinkedHashMap) userListSet.get(i);
				
				// & is replaced first so the entities added by later replacements are not escaped
				// again: name Tom & "T" with user_id t1 becomes Tom &amp; &quot;T&quot;[t1].
				// String.valueOf writes a null as "null"; rawid is written unescaped.
				xml.append("\t\t<USER rawid=\"" + temp.get("rawid") + "\" name=\"" + (String.valueOf(temp.get("name")) + "[" + String.valueOf(temp.get("user_id")) + "]").replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") + "\"></USER>\n");
			}
			
			xml.append("\t</USER_LIST>\n");
			xml.append("\t<HOMEWORK_LIST>\n");
			
			for(int i = 0; i < classHomeworkList.size(); i++) {
				LinkedHashMap temp = (LinkedHashMap) classHomeworkList.get(i);
				
				// title and book_name must be non-null, since toString is called on them; the
				// other attributes are written as they are, with null printed as "null".
				// Standalone writing rows show book_name Essay and homework_yn "N"; class homework
				// rows show homework_yn "Y".
				xml.append("\t\t<HOMEWORK rawid=\"" + temp.get("rawid") + "\"" +
						" title=\"" + temp.get("title").toString().toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") +"\""+ 
						" book_name=\"" + temp.get("book_name").toString().toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") +"\"" + 
						" class_writing_yn=\"" + temp.get("class_writing_yn") + "\""+
						" subject_dt=\"" + temp.get("subject_dt") + "\""+ 
						" smcall_remain_cnt=\"" + temp.get("smcall_remain_cnt") + "\"" +
						" class_homework_rawid=\"" + temp.get("class_homework_rawid") + "\"" +
						" writing_type_cd=\"" + temp.get("writing_type_cd") + "\"" +
						" homework_yn=\"" + temp.get("homework_yn") + "\">"+"</HOMEWORK>\n");
			}
			
			xml.append("\t</HOMEWORK_LIST>\n");
			xml.append("</RESULT>\n");
		}
		
		return xml;
	}
	
	/**
	 * 추가로 입실할 수강생 가져옴
	 * @param class_rawid
	 * @param user_list
	 * @return
	 */
	private LinkedList getNewClassMember(String class_rawid, String user_list) {
		// Returns rawid, name and user_id of the listed USER_MST users not yet linked to
		// class_rawid in CLASS_USER_LINK_MST, ordered by name; on error it logs and returns an
		// empty list.
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		// An empty list becomes "0" so the IN clause gets one bound value instead of none; a null
		// user_list throws here, before the try.
		user_list = user_list.equals("") ? "0" : user_list;
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			this.sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */" +
						" SELECT * FROM (" +
						"     SELECT UM.RAWID, UM.NAME, UM.USER_ID " +
						"     FROM USER_MST UM" +
						"     WHERE UM.RAWID IN (" + toBindPlaceholders(user_list, dataList) + ")" +
						" ) WHERE RAWID NOT IN (" +
						"     SELECT USER_RAWID FROM CLASS_USER_LINK_MST" +
						"     WHERE CLASS_RAWID = ?" +
						" ) ORDER BY NAME ";
			
			// class_rawid is added after the user ids because its placeholder follows the IN list:
			// "5,7" gives params 5, 7, then the class id.
			dataList.add(class_rawid);
			rowset = das.select(null, this.sql, dataList);			
		} catch(Exception e) {
			logger.error(e);
		}
		
		return rowset;
	}
	
	/**
	 * 수업숙제 리스트 가져오기
	 * @param academy_rawid
	 * @param class_rawid
	 * @return
	 */
	private LinkedList getClassHomework(String academy_rawid, String class_rawid) {		
		// Returns a UNION of two row sets with the same 11 columns in the same order: class
		// homework, and writing tasks not tied to any homework. Returns an empty list after
		// logging on error.
		LinkedList rowset = new LinkedList();	
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			// First branch: undeleted homework of the class with subject date today or later,
			// whose content's UNIT_LEVEL equals a BOOK_CD in the academy's product series and
			// whose book has a class link active now; left joins add any tied writing task and the
			// academy's remaining count. Second branch: the class's writing tasks with no homework
			// link, using 0 and 'Essay' for the book columns. ORDER BY sorts the combined result,
			// and UNION also drops exact duplicate rows.
			this.sql = " /* use:WEB; method-name:com.garvetec.bizwork.ajax.academy.sql.SQLClassHomeworkManager.getClassHomework */  \n" +
					"  SELECT CH.RAWID , BM.RAWID AS BOOK_RAWID , BM.BOOK_NAME  \n" +
					"  , CH.TITLE   \n" +
					"  , DECODE(WC.RAWID, NULL, 'X', 'O') CLASS_WRITING_YN   \n" +
					"  , TO_CHAR(CH.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT    \n" +
					"  , WC.CLASS_HOMEWORK_RAWID   \n" +
					"  , WC.WRITING_TYPE_CD   \n" +
					"  , WC.LIMIT_TYPE_CD   \n" +
					"  , WAM.SMCALL_REMAIN_CNT    \n" +
					"  , 'Y' AS HOMEWORK_YN    \n" +
					"  FROM CLASS_HOMEWORK_TRX CH    \n" +
					"  INNER JOIN CONTENTS_MST CM ON CM.RAWID = CH.CONTENTS_RAWID    \n" +
					"  INNER JOIN (    \n" +
					"      SELECT BM.RAWID, BM.BOOK_NAME, BM.BOOK_CD, AM.RAWID ACADEMY_RAWID FROM ACADEMY_MST AM    \n" +
					"      INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD    \n" +
					"      INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PG.PRODUCT_RAWID    \n" +
					"      INNER JOIN SERIES_MST SM ON SM.SERIES_CD = PL.SERIES_CD AND SM.DEL_YN='N' AND SM.RAWID=PL.SERIES_RAWID    \n" +
					"      INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = 'N'    \n" +
					"      WHERE AM.RAWID = ?    \n" +
					"  ) BM ON BM.BOOK_CD = CM.UNIT_LEVEL    \n" +
					"  INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = ?    \n" +
					"  AND CB.START_DT <= SYSDATE AND CB.END_DT >= SYSDATE AND BM.RAWID = CB.BOOK_RAWID    \n" +
					"  AND CB.ACADEMY_RAWID=BM.ACADEMY_RAWID    \n" +
					"  LEFT JOIN WRITING_CLASS_TRX WC ON WC.CLASS_RAWID = CH.CLASS_RAWID AND WC.CLASS_HOMEWORK_RAWID = CH.RAWID    \n" +
					"  LEFT JOIN WRITING_ACADEMY_MST WAM ON WAM.ACADEMY_RAWID = CH.ACADEMY_RAWID   \n" +
					"  WHERE CH.SUBJECT_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND CH.DEL_YN = 'N'    \n" +
					"  AND CH.CLASS_RAWID = ?   \n" +
					"  UNION   \n" +
					"  SELECT    \n" + 
					"    WC.RAWID  \n" +
					"  , 0 AS BOOK_RAWID  \n" +
					"  , 'Essay' AS BOOK_NAME    \n" +
					"  , WC.WRITING_TITLE AS TITLE   \n" +
					"  , DECODE(WC.RAWID, NULL, 'X', 'O') CLASS_WRITING_YN   \n" +
					"  , TO_CHAR(WC.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT    \n" +
					"  , NVL(WC.CLASS_HOMEWORK_RAWID,'') AS  CLASS_HOMEWORK_RAWID  \n" +
					"  , WC.WRITING_TYPE_CD   \n" +
					"  , WC.LIMIT_TYPE_CD   \n" +
					"  , (SELECT SMCALL_REMAIN_CNT FROM WRITING_ACADEMY_MST WHERE ACADEMY_RAWID = ? AND ROWNUM = 1 AND DEL_YN = 'N' ) AS SMCALL_REMAIN_CNT   \n" +
					"  , 'N' AS HOMEWORK_YN  \n" +
					"  FROM WRITING_CLASS_TRX WC    \n" +
					"  WHERE  WC.CLASS_RAWID = ?    \n" +
					"  AND WC.SUBJECT_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD')   \n" +
					"  AND WC.CLASS_HOMEWORK_RAWID IS NULL   \n" +
					"  ORDER BY SUBJECT_DT   ";
			
			// Bind order follows the placeholders top to bottom: academy in the book subquery,
			// class in the CLASS_BOOK_LINK_MST join, class in the homework filter, academy in the
			// count subselect, class in the writing filter.
			dataList.add(academy_rawid);
			dataList.add(class_rawid);
			dataList.add(class_rawid);
			dataList.add(academy_rawid);
			dataList.add(class_rawid);
			
			rowset = das.select(null, this.sql, dataList);			
		} catch(Exception e) {
			logger.error(e);
		}
		
		return rowset;
	}
	
	/**
	 * 수업숙제 리스트 가져오기 (작문 과제 제외)
	 * @param academy_rawid
	 * @param class_rawid
	 * @return
	 */
	private LinkedList getClassHomeworkYs(String academy_rawid, String class_rawid) {		
		// Runs only the homework branch of getClassHomework, returning five columns without the
		// writing-type, limit and count columns; on error it logs and returns an empty list.
		LinkedList rowset = new LinkedList();	
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			this.sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */ \n" +
					"SELECT CH.RAWID, BM.BOOK_NAME, CH.TITLE, DECODE(WC.RAWID, NULL, 'X', 'O') CLASS_WRITING_YN, \n" +
					"TO_CHAR(CH.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT \n" +
					"FROM CLASS_HOMEWORK_TRX CH \n" +
					"INNER JOIN CONTENTS_MST CM ON CM.RAWID = CH.CONTENTS_RAWID \n" +
					"INNER JOIN ( \n" +
					"    SELECT BM.RAWID, BM.BOOK_NAME, BM.BOOK_CD, AM.RAWID ACADEMY_RAWID FROM ACADEMY_MST AM \n" +
					"    INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD \n" +
					"    INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PG.PRODUCT_RAWID \n" +
					"    INNER JOIN SERIES_MST SM ON SM.SERIES_CD = PL.SERIES_CD AND SM.DEL_YN='N' AND SM.RAWID=PL.SERIES_RAWID \n" +
					"    INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = ? \n" +
					"    WHERE AM.RAWID = ? \n" +
					") BM ON BM.BOOK_CD = CM.UNIT_LEVEL \n" +
					"INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = ? \n" +
					"AND CB.START_DT <= SYSDATE AND CB.END_DT >= SYSDATE AND BM.RAWID = CB.BOOK_RAWID \n" +
					"AND CB.ACADEMY_RAWID=BM.ACADEMY_RAWID \n" +
					"LEFT JOIN WRITING_CLASS_TRX WC ON WC.CLASS_RAWID = CH.CLASS_RAWID AND WC.CLASS_HOMEWORK_RAWID = CH.RAWID \n" + 
					"WHERE CH.SUBJECT_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND CH.DEL_YN = ? \n" +
					"AND CH.CLASS_RAWID = ? \n" +
					"ORDER BY SUBJECT_DT \n";
			
			// Bind order: "N" for BM.DEL_YN, academy, class for the book link, "N" for CH.DEL_YN,
			// class for the homework filter.
			dataList.add("N");
			dataList.add(academy_rawid);
			dataList.add(class_rawid);
			dataList.add("N");
			dataList.add(class_rawid);
			rowset = das.select(null, this.sql, dataList);			
		} catch(Exception e) {
			logger.error(e);
		}
		
		return rowset;
	}
	
	/**
	 * 수업숙제 리스트 XML 생성 (작문 과제 제외)
	 * @param academy_rawid
	 * @param class_rawid
	 * @param user_list
	 * @return
	 */
	public StringBuilder makeClassHomeworkListYs(String academy_rawid, String class_rawid, String user_list) {
		// Builds the same RESULT layout as makeClassHomeworkList from getClassHomeworkYs, so
		// HOMEWORK elements carry only rawid, title, book_name, class_writing_yn and subject_dt;
		// it returns an empty builder when either list is empty.
		StringBuilder xml = new StringBuilder();	
		
		LinkedList userListSet = this.getNewClassMember(class_rawid, user_list);
		LinkedList classHomeworkList = this.getClassHomeworkYs(academy_rawid, class_rawid);		
		
		if(userListSet.size() != 0 && classHomeworkList.size() != 0) {			
			xml.append("<RESULT>\n");
			xml.append("\t<USER_LIST>\n");
			
			for(int i = 0; i < userListSet.size(); i++) {
				LinkedHashMap temp = (LinkedHashMap) userListSet.get(i);
				
				// Escaped the same way as in makeClassHomeworkList, with & replaced first.
				xml.append("\t\t<USER rawid=\"" + temp.get("rawid") + "\" name=\"" + (String.valueOf(temp.get("name")) + "[" + String.valueOf(temp.get("user_id")) + "]").replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") + "\"></USER>\n");
			}
			
			xml.append("\t</USER_LIST>\n");
			xml.append("\t<HOMEWORK_LIST>\n");
			
			for(int i = 0; i < classHomeworkList.size(); i++) {
				LinkedHashMap temp = (LinkedHashMap) classHomeworkList.get(i);
				
				// As above, title and book_name must be non-null because toString is called on
				// them.
				xml.append("\t\t<HOMEWORK rawid=\"" + temp.get("rawid") + "\"" +
						" title=\"" + temp.get("title").toString().toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") +"\""+ 
						" book_name=\"" + temp.get("book_name").toString().toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") +"\"" + 
						" class_writing_yn=\"" + temp.get("class_writing_yn") + "\""+
						" subject_dt=\"" + temp.get("subject_dt") + "\""+ 
						"></HOMEWORK>\n");
			}
			
			xml.append("\t</HOMEWORK_LIST>\n");
			xml.append("</RESULT>\n");
		}
		
		return xml;
	}
	
	/**
	 * 선택한 수업 숙제를 학생들에게 추가
	 * @param user_list
	 * @param class_homework_list
	 * @return
	 */
	public int setClassHomeworkYs(String user_list, String class_homework_list) {
		
		// Performs the same per-template, per-student copy as the homework step of
		// setClassHomework, taking the ids as arguments, with no standalone writing step and no
		// count check; returns 1 after commit and 0 on any exception.
		int iResult = 0;
		Connection conn = null;
		LinkedList rowset = new LinkedList();
		LinkedList<LinkedHashMap<String, String>> liHomeworkBatchList = new LinkedList<LinkedHashMap<String, String>>();
		LinkedList<LinkedHashMap<String, String>> liWritingBatchList = new LinkedList<LinkedHashMap<String, String>>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();	
		 	
			LinkedList<String> homeworkParams = new LinkedList<String>();
			// There is no empty check here: an empty class_homework_list leaves "IN ()", the
			// select fails, and the method returns 0 after rollback.
			this.sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */ SELECT * FROM CLASS_HOMEWORK_TRX WHERE RAWID IN (" + toBindPlaceholders(class_homework_list, homeworkParams) + ")";
			rowset = das.select(null, this.sql, homeworkParams);			
			
			for(int i = 0; i < rowset.size(); i++) {
				LinkedHashMap lmRowsetMap = (LinkedHashMap) rowset.get(i);
				LinkedList llWritingClassRowset = new LinkedList();
				LinkedList<String> dataList = new LinkedList<String>();
				LinkedHashMap lhWritingClassRow = null;
				
				String writing_class_sql = "SELECT WC.RAWID, WC.TUTOR_RAWID, WC.TUTOR_TYPE, WC.CLASS_RAWID, WC.CLASS_HOMEWORK_RAWID ,WC.WRITING_TITLE, WC.WRITING_TYPE_CD, TO_CHAR(WC.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT,  WC.ESSAY_CD, WC.MIN_TEXT_LENGTH, WC.MAX_TEXT_LENGTH, WC.SCRIPT_PICTURE_YN , TM.NAME FROM WRITING_CLASS_TRX WC INNER JOIN TUTOR_MST TM ON TM.RAWID = WC.TUTOR_RAWID WHERE CLASS_HOMEWORK_RAWID = ? ";
				dataList.add((String) lmRowsetMap.get("rawid"));
				// Only the first returned writing row is used, and a tutor missing from TUTOR_MST
				// leaves the homework without writing rows.
				llWritingClassRowset = das.select(null, writing_class_sql, dataList);
				
				for(int k = 0; k < user_list.split(",").length; k++) {
					LinkedHashMap<String,String> lmMap = new LinkedHashMap<String,String>();
					// Drawn before the writing row so both rows share this id through
					// USER_HOMEWORK_RAWID.
					LinkedList llHomeworkRawid = das.select(null, "SELECT SEQ_USER_HOMEWORK_TRX.NEXTVAL RAWID FROM DUAL", null);
					String homeworkRawid = ((LinkedHashMap) llHomeworkRawid.get(0)).get("rawid").toString();
					
					if(llWritingClassRowset.size() != 0) {
						LinkedHashMap<String,String> writingMap = new LinkedHashMap<String,String>();
						lhWritingClassRow = (LinkedHashMap) llWritingClassRowset.get(0);
						
						writingMap.put("RAWID+SEQ_WRITING_USER_TRX.NEXTVAL", "");
						
						if(lhWritingClassRow.get("writing_type_cd").equals("A"))
							writingMap.put("WRITING_TUTOR1_NAME",lhWritingClassRow.get("name").toString());
						else
							writingMap.put("WRITING_TUTOR1_NAME","");
						
						writingMap.put("WRITING_TUTOR2_NAME", "");
						writingMap.put("TUTOR_RAWID", (String) lhWritingClassRow.get("tutor_rawid"));
						writingMap.put("TUTOR_TYPE", (String) lhWritingClassRow.get("tutor_type"));
						writingMap.put("CLASS_RAWID", (String) lhWritingClassRow.get("class_rawid"));
						writingMap.put("USER_HOMEWORK_RAWID", homeworkRawid);
						writingMap.put("WRITING_YN", "N");
						writingMap.put("WRITING_TITLE", (String) lhWritingClassRow.get("writing_title"));
		    			writingMap.put("WRITING_DT", "");
		    			writingMap.put("WRITING", "");
		    			writingMap.put("WRITING_CHECK", "");
		    			writingMap.put("WRITING_CHECK_COMMENT", "");
		    			writingMap.put("WRITING_CHECK_CD", "N");
		    			writingMap.put("CHECK1_DT", "");
		    			writingMap.put("WRITING_TYPE_CD", (String) lhWritingClassRow.get("writing_type_cd"));
		    			writingMap.put("SUBJECT_DT", (String) lhWritingClassRow.get("subject_dt"));
		    			writingMap.put("REWRITING_YN", "N");
		    			writingMap.put("REWRITING", "");
		    			writingMap.put("CREATE_DT+SYSDATE", "");
		    			writingMap.put("DEL_YN", "N");
		    			writingMap.put("CHECK2_DT", "");
		    			writingMap.put("ESSAY_CD", (String) lhWritingClassRow.get("essay_cd"));
		    			writingMap.put("MIN_TEXT_LENGTH", (String) lhWritingClassRow.get("min_text_length"));
		    			writingMap.put("MAX_TEXT_LENGTH", (String) lhWritingClassRow.get("max_text_length"));
		    			writingMap.put("SCRIPT_PICTURE_YN", (String) lhWritingClassRow.get("script_picture_yn"));
		    			writingMap.put("WITH_HOMEWORK_YN", "Y");
		    			writingMap.put("USER_RAWID", user_list.split(",")[k]);	
		    			writingMap.put("WRITING_CLASS_TRX_RAWID", (String) lhWritingClassRow.get("rawid"));	
		    			
		    			liWritingBatchList.add(writingMap);
		    		}
					
					lmMap.put("RAWID",homeworkRawid );
					lmMap.put("CATEGORY_CD", (String) lmRowsetMap.get("category_cd"));
					lmMap.put("SUB_CATEGORY_CD", (String) lmRowsetMap.get("sub_category_cd"));
					lmMap.put("TITLE", (String) lmRowsetMap.get("title"));
					lmMap.put("USER_RAWID", user_list.split(",")[k]);
					lmMap.put("CONTENTS_RAWID", (String) lmRowsetMap.get("contents_rawid"));
					lmMap.put("PROGRESS", "0");
					lmMap.put("CREATE_DT+SYSDATE", "");
					lmMap.put("START_DT", "");
					lmMap.put("END_DT", "");
					// Keeps the part before the first space, so "YYYY-MM-DD hh:mm:ss" becomes
					// "YYYY-MM-DD".
					lmMap.put("SUBJECT_DT", lmRowsetMap.get("subject_dt").toString().split(" ")[0]);
					lmMap.put("WORD_YN", "N");
					lmMap.put("DICTATION_LEVEL_CD", (String) lmRowsetMap.get("dictation_level_cd"));
					lmMap.put("USER_TYPE", (String) lmRowsetMap.get("creater_type"));
					lmMap.put("TUTOR_RAWID", (String) lmRowsetMap.get("creater_rawid"));
					lmMap.put("DEL_YN", "N");
					lmMap.put("CLASS_RAWID", (String) lmRowsetMap.get("class_rawid"));
					lmMap.put("WORD_RATE_CD", (String) lmRowsetMap.get("word_rate_cd"));
					lmMap.put("STUDY_MADE_ITEM", (String) lmRowsetMap.get("study_made_item"));
					lmMap.put("LC_QUIZVIEW_YN", (String) lmRowsetMap.get("lc_quizview_yn"));
					lmMap.put("LC_STUDY_CD", (String) lmRowsetMap.get("lc_study_cd"));
					lmMap.put("DICTATION_METHOD_CD", (String) lmRowsetMap.get("dictation_method_cd"));
					lmMap.put("DICTATION_RATE", (String) lmRowsetMap.get("dictation_rate"));
					lmMap.put("DICTATION_HINT_CNT", (String) lmRowsetMap.get("dictation_hint_cnt"));
					lmMap.put("DICTATION_REPEAT_CNT", (String) lmRowsetMap.get("dictation_repeat_cnt"));
					lmMap.put("COMPOSITION_METHOD_CD", (String) lmRowsetMap.get("composition_method_cd"));
					lmMap.put("COMPOSITION_RATE", (String) lmRowsetMap.get("composition_rate"));
					lmMap.put("COMPOSITION_REPEAT_CNT", (String) lmRowsetMap.get("composition_repeat_cnt"));
					lmMap.put("COMPOSITION_HINT_CNT", (String) lmRowsetMap.get("composition_hint_cnt"));
					lmMap.put("TRANSLATION_RATE", (String) lmRowsetMap.get("translation_rate"));
					lmMap.put("TRANSLATION_HINT_CNT", (String) lmRowsetMap.get("translation_hint_cnt"));
					lmMap.put("TRANSLATION_REPEAT_CNT", (String) lmRowsetMap.get("translation_repeat_cnt"));
					lmMap.put("TRANSLATION_TEXTLENGTH_RATE", (String) lmRowsetMap.get("translation_textlength_rate"));				
					lmMap.put("OPT_HOMEWORK", (String) lmRowsetMap.get("opt_homework"));
					lmMap.put("SPEAKING_METHOD_CD", (String) lmRowsetMap.get("speaking_method_cd"));
					lmMap.put("SPEAKING_RATE", (String) lmRowsetMap.get("speaking_rate"));
					lmMap.put("SPEAKING_REPEAT_CNT", (String) lmRowsetMap.get("speaking_repeat_cnt"));
					lmMap.put("SPEAKING_HINT_CNT", (String) lmRowsetMap.get("speaking_hint_cnt"));
					lmMap.put("SPEAKING_DICTATION_YN", (String) lmRowsetMap.get("speaking_dictation_yn"));
					lmMap.put("CLASS_BOOK_LINK_MST_RAWID", (String) lmRowsetMap.get("class_book_link_mst_rawid"));
					lmMap.put("CLASS_HOMEWORK_TRX_RAWID", (String) lmRowsetMap.get("rawid"));
					lmMap.put("CHECK_COMMENT", "");
					lmMap.put("CHECK_CD", "N");
					lmMap.put("CHECK_USER_TYPE", "");
					lmMap.put("CHECK_USER_RAWID", "");
					lmMap.put("CHECK_DT", "");
					
					liHomeworkBatchList.add(lmMap);
				}				
			}
			// Both batches run only after every template and student is processed, on the same
			// connection.
			das.batchInsert(conn, "USER_HOMEWORK_TRX", liHomeworkBatchList);
			das.batchInsert(conn, "WRITING_USER_TRX", liWritingBatchList);
			
			das.commit(conn);
			
			// Set only after commit returns, so a failing commit leaves 0 and goes to the rollback
			// below.
			iResult = 1;
		} catch(Exception e) {
			logger.error(e);
			das.rollback(conn);
		}

		return iResult;
	}
	
}
