/*
 * Copies an existing class or user homework into new homework rows for chosen contents and due
 * dates, inside one transaction. continueHomework loads the source homework, rejects any due date
 * past the class book link's end date, then, when requested, builds and inserts CLASS_HOMEWORK_TRX
 * rows via setDataClassHomework, and then builds and inserts USER_HOMEWORK_TRX rows via
 * setDataUserHomework. The request arrays for contents and for year, month and day are parallel,
 * matched by index. setDataClassHomework must run before setDataUserHomework because it fills
 * class_homework_rawid_list, which the user rows read by the same index to link back to their
 * class homework.
 */
package com.garvetec.bizwork.homework2.sql;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class ContinueHomework {

	/**
	 * Replaced with a fresh DAS3 by continueHomework and by each builder method; the transaction
	 * connection conn comes from the instance created in continueHomework.
	 */
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Class homework ids drawn from SEQ_CLASS_HOMEWORK_TRX by setDataClassHomework, one per
	 * content in content order; setDataUserHomework reads entry i for content i. The list lives on
	 * the instance, so its entries persist across calls on the same object.
	 */
	private ArrayList<String> class_homework_rawid_list = new ArrayList<String>();
	
	/*
	 * DB 에 집어넣는다.
	 */
	public int continueHomework(HttpServletRequest req, String user_type, String user_rawid) {
		// Result codes: 1 after commit, -1 when a due date falls past the end date, 0 when an
		// exception rolled the transaction back.
		int iResult = 0;
		String sql = "";
		String sql2 = "";
		
		String[] contents_list = req.getParameterValues("chk_continue_contents_rawid");
		String[] continue_year = req.getParameterValues("continue_year");
		String[] continue_month = req.getParameterValues("continue_month");
		String[] continue_date = req.getParameterValues("continue_date");
		String select_hw_key = req.getParameter("select_hw_key");
		
		LinkedList rowset = new LinkedList();
		LinkedList rowset2 = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();	
		LinkedList<String> dataList2 = new LinkedList<String>();
		Connection conn = null;
		
		try {
			this.das = new DAS3(AppConfig.getInstance().getDBName());
			// The inserts below pass conn so they commit or roll back together; the selects pass
			// null instead.
			conn = das.beginTrans();
			
			// The key picks the source table: a key containing "c" reads CLASS_HOMEWORK_TRX,
			// otherwise one containing "e" reads USER_HOMEWORK_TRX; if it holds neither, sql stays
			// empty. A null key throws here and ends in the catch, returning 0.
			if(select_hw_key.indexOf("c") != -1){ //선택된 과제의 상태가 클래스
				//선택된 과제 번호로 모든 정보를 조회한다.
				sql = "SELECT * FROM CLASS_HOMEWORK_TRX WHERE RAWID = ?";

			}else if(select_hw_key.indexOf("e") != -1){
				//선택된 과제 번호로 모든 정보를 조회한다.
				sql = "SELECT * FROM USER_HOMEWORK_TRX WHERE RAWID = ?";
								
			}
			// Strips the prefix to get the bare rawid, e.g. "c:123" becomes "123".
			dataList.add(select_hw_key.replace("c:", "").replace("e:", ""));
			// Only the first row is used afterwards; an empty result makes get(0) throw, so the
			// call returns 0.
			rowset = das.select(null, sql, dataList);
			
			/* 수강 기간이 지나는 지 체크. 지났으면 리턴. */
			for(int i = 0; i < continue_year.length; i++){
				// The CASE marks a date unusable when END_DT is earlier than the start of the day
				// after the chosen date, so an end time anywhere before the next midnight counts
				// as expired; e.g. END_DT at noon of the chosen day gives 'N', END_DT exactly at
				// the next midnight gives 'Y'.
				sql2 = 
					 "SELECT "
					+"  CASE	 WHEN END_DT < TO_DATE(?) + 1 THEN 'N' "
					+"  		 ELSE 'Y' "
					+"  END USEABLE_YN "
					+"FROM CLASS_BOOK_LINK_MST "
					+"WHERE RAWID = ? ";
				
				// dataList2 is reused across iterations, so it must be cleared before the two new
				// parameters are bound.
				dataList2.clear();
				// The i-th year, month and day form the i-th due date, joined with hyphens for
				// TO_DATE; a month or date array shorter than the year array throws here.
				dataList2.add(continue_year[i] + "-" + continue_month[i] + "-" + continue_date[i]);
				// Every date is checked against the same class book link row, taken from the
				// source homework.
				dataList2.add(((LinkedHashMap)rowset.get(0)).get("class_book_link_mst_rawid").toString());
				
				rowset2 = das.select(null, sql2, dataList2);
				
				// The first unusable date rolls back and returns -1 before any insert has run.
				if(((LinkedHashMap)rowset2.get(0)).get("useable_yn").equals("N")){
					das.rollback(conn);
					return -1;
				}
			}
			/* 수강 기간 체크 끝 */
			
			//수업 과제의 정보대로 클래스 과제를 데이터베이스에 저장하기 위한 데이터 구성.
			if(req.getParameter("set_common_hw") != null){
				// Runs only when the set_common_hw parameter is present; it also fills
				// class_homework_rawid_list, which the user rows built below need.
				LinkedList t_input_list = this.setDataClassHomework(contents_list, user_type, user_rawid, (LinkedHashMap)rowset.get(0), req.getParameterValues("continue_year"), req.getParameterValues("continue_month"), req.getParameterValues("continue_date"));
				
				//클래스 과제 데이터를 데이터베이스에 insert 한다.
				for (int i = 0; i < t_input_list.size(); i++) {
					das.insert(conn, "CLASS_HOMEWORK_TRX", (LinkedHashMap) t_input_list.get(i));
				}
			}
			
			//클래스 과제의 정보대로 유저 과제를 데이터베이스에 저장하기 위한 데이터 구성.
			LinkedList t_input_list = this.setDataUserHomework(contents_list, req.getParameterValues("chk_continue_user_rawid"), (LinkedHashMap)rowset.get(0), user_type, user_rawid, req.getParameterValues("continue_year"), req.getParameterValues("continue_month"), req.getParameterValues("continue_date"));
			
			//유저 과제 데이터를 데이터베이스에 insert 한다.
			for (int i = 0; i < t_input_list.size(); i++) {
				das.insert(conn, "USER_HOMEWORK_TRX", (LinkedHashMap) t_input_list.get(i));
			}
			
			iResult = 1;
			das.commit(conn);
			
			
		} catch (Exception e) {
			// Exceptions from the builder methods arrive here wrapped in RuntimeException, so a
			// failed lookup while building rows also rolls back and returns 0.
			das.rollback(conn);
			logger.error(e);
		}
			
		return iResult;
	}
	
	
	/*
	 * 유저 숙제에 집어넣을 데이터를 구성 한다.
	 */
	private LinkedList setDataUserHomework(String[] contents_list, String[] user_list, LinkedHashMap select_homework, String user_type, String user_rawid, String[] year, String[] month, String[] date){
		// Produces one map per content and user pair in content-major order: contents A, B and
		// users X, Y give A/X, A/Y, B/X, B/Y.
		LinkedList<LinkedHashMap<String, String>> eachDataList = new LinkedList<LinkedHashMap<String,String>>();
		String sql = "";
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			/*
			 * 학생 수 * 과제 수 만큼 값을 만들어낸다.(A 학생 : 과제1;과제2;, B 학생 : 과제1; 과제2; 식으로 각각
			 * 할당된다.)
			 */
			//과제 갯수만큼
			for (int i = 0; i < contents_list.length; i++) {
				LinkedList rowset = new LinkedList();			
				LinkedList<String> dataList = new LinkedList<String>();
				
				// When no class homework was built the link stays an empty string; otherwise entry
				// i must exist, so the list needs at least as many entries as there are contents.
				String class_homework_rawid = (class_homework_rawid_list.size() == 0) ? "" : this.class_homework_rawid_list.get(i);
				
				sql = "SELECT TITLE FROM CONTENTS_MST WHERE RAWID = ? ";
				dataList.add(contents_list[i]);
				// The title is fetched once per content and shared by all of that content's users.
				rowset = das.select(null, sql, dataList);
				
				//학생 수 만큼
				for (int j = 0; j < user_list.length; j++) {
					LinkedHashMap<String, String> tempMap = new LinkedHashMap<String, String>();
					
					tempMap.put("RAWID+SEQ_USER_HOMEWORK_TRX.NEXTVAL"	, null						); //과제 번호
					tempMap.put("CATEGORY_CD"							, select_homework.get(	"category_cd"							).toString());
					tempMap.put("SUB_CATEGORY_CD"						, select_homework.get(	"sub_category_cd"						).toString());
					// Single quotes in the title are doubled, e.g. it's becomes it''s.
					tempMap.put("TITLE"									, ((LinkedHashMap)rowset.get(0)).get(	"title"									).toString().replaceAll("'", "''"));
					tempMap.put("USER_RAWID"							, user_list[j]							);
					tempMap.put("CLASS_BOOK_LINK_MST_RAWID"				, select_homework.get(	"class_book_link_mst_rawid"				).toString());
					tempMap.put("CONTENTS_RAWID"						, contents_list[i]						);
					tempMap.put("CREATE_DT+SYSDATE"						, null						);
					// The due date comes from the content's index i, not the user's index j, so
					// every user gets the same date for a content.
					tempMap.put("SUBJECT_DT"							, year[i] + "-" + month[i] + "-" + date[i]);
					tempMap.put("WORD_YN"								, select_homework.get(	"word_yn"								).toString());	
					tempMap.put("DICTATION_LEVEL_CD"					, select_homework.get(	"dictation_level_cd"					).toString());
					tempMap.put("USER_TYPE"								, user_type								);
					tempMap.put("TUTOR_RAWID"							, user_rawid							);
					tempMap.put("DEL_YN"								, "N"									);
					tempMap.put("PROGRESS"								, "0"									);
					tempMap.put("CLASS_RAWID"							, select_homework.get(	"class_rawid"							).toString());
					tempMap.put("WORD_RATE_CD"							, select_homework.get(	"word_rate_cd"							).toString());
					tempMap.put("STUDY_MADE_ITEM"						, select_homework.get(	"study_made_item"						).toString());
					tempMap.put("LC_STUDY_CD"							, select_homework.get(	"lc_study_cd"							).toString());
					tempMap.put("DICTATION_METHOD_CD"					, select_homework.get(	"dictation_method_cd"					).toString());
					tempMap.put("DICTATION_RATE"						, select_homework.get(	"dictation_rate"						).toString());
					tempMap.put("DICTATION_REPEAT_CNT"					, select_homework.get(	"dictation_repeat_cnt"					).toString());
					tempMap.put("DICTATION_HINT_CNT"					, select_homework.get(	"dictation_hint_cnt"					).toString());
					tempMap.put("COMPOSITION_METHOD_CD"					, select_homework.get(	"composition_method_cd"					).toString());
					tempMap.put("COMPOSITION_RATE"						, select_homework.get(	"composition_rate"						).toString());
					tempMap.put("COMPOSITION_REPEAT_CNT"				, select_homework.get(	"composition_repeat_cnt"				).toString());
					tempMap.put("COMPOSITION_HINT_CNT"					, select_homework.get(	"composition_hint_cnt"					).toString());
					tempMap.put("TRANSLATION_RATE"						, select_homework.get(	"translation_rate"						).toString());
					tempMap.put("TRANSLATION_HINT_CNT"					, select_homework.get(	"translation_hint_cnt"					).toString());
					tempMap.put("TRANSLATION_REPEAT_CNT"				, select_homework.get(	"translation_repeat_cnt"				).toString());
					tempMap.put("TRANSLATION_TEXTLENGTH_RATE"			, select_homework.get(	"translation_textlength_rate"			).toString());
					tempMap.put("OPT_HOMEWORK"							, select_homework.get(	"opt_homework"							).toString());
					tempMap.put("SPEAKING_METHOD_CD"					, select_homework.get(	"speaking_method_cd"					).toString());
					tempMap.put("SPEAKING_RATE"							, select_homework.get(	"speaking_rate"							).toString());
					tempMap.put("SPEAKING_REPEAT_CNT"					, select_homework.get(	"speaking_repeat_cnt"					).toString());
					tempMap.put("SPEAKING_HINT_CNT"						, select_homework.get(	"speaking_hint_cnt"						).toString());
					tempMap.put("SPEAKING_DICTATION_YN"					, select_homework.get(	"speaking_dictation_yn"					).toString());
					// Second put of the same key: LinkedHashMap keeps the key at its first
					// position, and the value is the same.
					tempMap.put("CLASS_BOOK_LINK_MST_RAWID"				, select_homework.get(	"class_book_link_mst_rawid"				).toString());
					tempMap.put("CLASS_HOMEWORK_TRX_RAWID"				, class_homework_rawid						);
					
					
					eachDataList.add(tempMap); //유저 과제 데이터를 저장한다.
				}
			}
		} catch (Exception e) {
			logger.error(e);	
			// Rethrown so continueHomework's catch rolls the whole transaction back.
			throw new RuntimeException(e);
		}
		return eachDataList;
	}
	
	
	/*
	 * 클래스 과제를 구성하는 메서드이다.
	 * 입력받은 contents_list 만큼 클래스 과제 테이블에 입력을 반복한다.
	 */
	private LinkedList setDataClassHomework(String[] contents_list, String user_type, String user_rawid, LinkedHashMap select_homework, String[] year, String[] month, String[] date){
		// One map per content, in the same order as contents_list.
		LinkedList<LinkedHashMap<String, String>> commonList = new LinkedList<LinkedHashMap<String,String>>();
		String sql = "";
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			for(int i = 0; i < contents_list.length; i++){
				LinkedList<String> dataList = new LinkedList<String>();
				LinkedList rowset = new LinkedList();		
				LinkedList rawidset = new LinkedList();	
				LinkedHashMap<String, String> tempMap = new LinkedHashMap<String, String>();
				
				/* 컨텐츠에 맞게 타이틀 구하기 */
				sql = "SELECT TITLE FROM CONTENTS_MST WHERE RAWID = ? ";
				dataList.add(contents_list[i]);
				rowset= das.select(null, sql, dataList);
			
				
				/* 클래스 과제 번호 생성 로직 */
				rawidset= das.select(null, "SELECT SEQ_CLASS_HOMEWORK_TRX.NEXTVAL RAWID FROM DUAL", null);
				// The id is taken from the sequence before any insert so the same value can be
				// written as RAWID and handed to the user rows; the next line reads it back by
				// index i, which matches this append only when the list began the loop empty.
				class_homework_rawid_list.add(((LinkedHashMap)rawidset.get(0)).get("rawid").toString());
				/* 클래스 과제 번호 생성 로직 끝*/
				
				/*클래스 과제에 집어넣을 데이터 구성*/
				tempMap.put("RAWID"									,	class_homework_rawid_list.get(i)																);
				tempMap.put("ACADEMY_RAWID"							,	select_homework.get(	"academy_rawid"							).toString());
				tempMap.put("CLASS_RAWID"							,	select_homework.get(	"class_rawid"							).toString());
				tempMap.put("CLASS_BOOK_LINK_MST_RAWID"				,	select_homework.get(	"class_book_link_mst_rawid"				).toString());
				tempMap.put("CATEGORY_CD"							,	select_homework.get(	"category_cd"							).toString());
				tempMap.put("SUB_CATEGORY_CD"						,	select_homework.get(	"sub_category_cd"						).toString());
				// Same quote doubling as the user rows.
				tempMap.put("TITLE"									,	((LinkedHashMap)rowset.get(0)).get(	"title"									).toString().replaceAll("'", "''"));
				tempMap.put("CONTENTS_RAWID"						,	contents_list[i]																			);
				tempMap.put("CREATE_DT+SYSDATE"						, 	null																						); //과제 시작날짜
				tempMap.put("SUBJECT_DT"							, 	year[i] + "-" + month[i] + "-" + date[i]													);
				tempMap.put("DEL_YN"								,	"N"																							);
				// Creator fields come from the caller, while the homework settings below are
				// copied from the source row.
				tempMap.put("CREATER_TYPE"							,	user_type																					);
				tempMap.put("CREATER_RAWID"							,	user_rawid																					);
				tempMap.put("WORD_YN"								,	select_homework.get(	"word_yn"								).toString());
				tempMap.put("WORD_RATE_CD"							,	select_homework.get(	"word_rate_cd"							).toString());
				tempMap.put("STUDY_MADE_ITEM"						,	select_homework.get(	"study_made_item"						).toString());
				tempMap.put("LC_STUDY_CD"							,	select_homework.get(	"lc_study_cd"							).toString());
				tempMap.put("DICTATION_LEVEL_CD"					,	select_homework.get(	"dictation_level_cd"					).toString());
				tempMap.put("OPT_HOMEWORK"							,	select_homework.get(	"opt_homework"							).toString());
				tempMap.put("DICTATION_METHOD_CD"					,	select_homework.get(	"dictation_method_cd"					).toString());
				tempMap.put("DICTATION_RATE"						,	select_homework.get(	"dictation_rate"						).toString());
				tempMap.put("DICTATION_REPEAT_CNT"					,	select_homework.get(	"dictation_repeat_cnt"					).toString());
				tempMap.put("DICTATION_HINT_CNT"					,	select_homework.get(	"dictation_hint_cnt"					).toString());
				tempMap.put("COMPOSITION_METHOD_CD"					,	select_homework.get(	"composition_method_cd"					).toString());
				tempMap.put("COMPOSITION_RATE"						,	select_homework.get(	"composition_rate"						).toString());
				tempMap.put("COMPOSITION_REPEAT_CNT"				,	select_homework.get(	"composition_repeat_cnt"				).toString());
				tempMap.put("COMPOSITION_HINT_CNT"					,	select_homework.get(	"composition_hint_cnt"					).toString());
				tempMap.put("TRANSLATION_RATE"						,	select_homework.get(	"translation_rate"						).toString());
				tempMap.put("TRANSLATION_HINT_CNT"					,	select_homework.get(	"translation_hint_cnt"					).toString());
				tempMap.put("TRANSLATION_REPEAT_CNT"				,	select_homework.get(	"translation_repeat_cnt"				).toString());
				tempMap.put("TRANSLATION_TEXTLENGTH_RATE"			,	select_homework.get(	"translation_textlength_rate"			).toString());
				tempMap.put("SPEAKING_METHOD_CD"					,	select_homework.get(	"speaking_method_cd"					).toString());
				tempMap.put("SPEAKING_RATE"							,	select_homework.get(	"speaking_rate"							).toString());
				tempMap.put("SPEAKING_REPEAT_CNT"					,	select_homework.get(	"speaking_repeat_cnt"					).toString());
				tempMap.put("SPEAKING_HINT_CNT"						,	select_homework.get(	"speaking_hint_cnt"						).toString());
				tempMap.put("SPEAKING_DICTATION_YN"					,	select_homework.get(	"speaking_dictation_yn"					).toString());
				/*클래스 과제에 집어넣을 데이터 구성 끝*/
		
				commonList.add(tempMap); //클래스과제 데이터 저장
			}
		} catch (Exception e) {
			logger.error(e);
			// Rethrown so the caller's catch rolls back instead of inserting a partial list.
			throw new RuntimeException(e);
		}
		return commonList;
	}
}
