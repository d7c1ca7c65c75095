/*
 * Builds and runs SQL queries listing homework books for a set of classes: one for a single day or
 * an N-week window, and one for an explicit date range. Each public method turns request
 * parameters into a SQL string plus an ordered list of bind values. It uses sortDirection to allow
 * only ASC or DESC as sort keywords, and bindList to turn comma-separated class ids into
 * placeholders. Values must be added to dataList in the same order as the '?' marks appear in the
 * finished SQL. Exceptions raised inside each try block are logged and an empty list is returned.
 */
package com.garvetec.bizwork.homework2.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * 숙제 작성 / 수정 - 숙제 교재 
 */
public class HomeworkBookEnquiry {

	/**
	 * Reassigned by both query methods on every call, so it holds only the query built most
	 * recently on this instance.
	 */
	private String sql = "";
	private Logger logger = Logger.getLogger(getClass());
	
	//정렬 방향 => ASC / DESC 외에는 기본 정렬
	private String sortDirection(String dir) {
		// Only ASC or DESC, trimmed and in any case, reach the SQL; null or anything else gives
		// empty text so the database default applies, e.g. " desc " gives "DESC" and "up" gives
		// "".
		if ( dir == null ) return "";
		String d = dir.trim();
		if ( d.equalsIgnoreCase("DESC") ) return "DESC";
		if ( d.equalsIgnoreCase("ASC") ) return "ASC";
		return "";
	}
	
	//콤마 구분 값 => 바인드 변수 목록
	private String bindList(String values, LinkedList<String> dataList) {
		StringBuilder marks = new StringBuilder();
		// Each piece is trimmed, has one pair of surrounding single quotes removed, and is skipped
		// if empty; e.g. "'12', 34,," adds "12" and "34" to dataList and returns "?, ?".
		for ( String value : values.split(",") ) {
			String v = value.trim();
			// The length check above 1 keeps a lone quote from reaching substring(1, 0), which
			// would throw.
			if ( v.length() > 1 && v.startsWith("'") && v.endsWith("'") ) v = v.substring(1, v.length() - 1).trim();
			if ( v.length() == 0 ) continue;
			if ( marks.length() > 0 ) marks.append(", ");
			marks.append("?");
			// Values are appended after whatever the caller already added, so this call must
			// happen at the point in the SQL where the IN list sits.
			dataList.add(v);
		}
		return marks.toString();
	}
	
	//단위기간(day, N_week) 범위 => 교재 리스트
	public LinkedList enquiryBookList(String period_type, String enquiry_dt, String hw_type, String class_rawids, String order_subject_yn, String order_progress_yn, String order_class_name_yn, String order_book_name_yn, String order_subject, String order_progress, String order_class_name, String order_book_name, String search_book) {
		
		LinkedList<String> dataList 	= new LinkedList<String>();
		LinkedList rowset 				= new LinkedList();
		DAS3 das 						= null;
		//enquiryBookList() 함수 안 변수
		String period 		= "";
		String hw_attribute = ""; 
		String order 		= "";
		
		//1) 조회기간 : 일, 주 => 조회일자 (바인드 변수)
		if ( period_type.equals("day") ) {
			period = "UH.SUBJECT_DT = ? ";
			dataList.add(enquiry_dt);
		} else {
			// Any period_type other than "day" lands here; "2_week" binds the date twice and then
			// "2", giving a window from enquiry_dt up to but not including enquiry_dt plus 14
			// days.
			period = "UH.SUBJECT_DT >= ? AND UH.SUBJECT_DT < TO_DATE(?) + (7 * ?) ";
			dataList.add(enquiry_dt);
			dataList.add(enquiry_dt);
			// N is taken by removing "_week" from the type, so the remaining text is bound as the
			// week count.
			dataList.add(period_type.replace("_week", ""));
		}
		
		//2) 숙제 구분 : 개인, 공통 => 공통 숙제 여부
		if ( hw_type.equals("common") ) hw_attribute = "AND UH.CLASS_HOMEWORK_TRX_RAWID IS NOT NULL ";
		else if ( hw_type.equals("each") ) hw_attribute = "AND UH.CLASS_HOMEWORK_TRX_RAWID IS NULL ";
		
		//3) 리스트 정렬
		if ( order_subject_yn.equals("Y") || order_progress_yn.equals("Y") || order_class_name_yn.equals("Y") || order_book_name_yn.equals("Y") ) {
			// Keys are appended in a fixed order (class name, subject date, progress, book name)
			// whatever order the request uses; with class name ascending-by-default and book name
			// DESC this gives "ORDER BY CLASS_NAME , BOOK_NAME DESC".
			order = "ORDER BY ";
			if ( order_class_name_yn.equals("Y") ) order = order.concat("CLASS_NAME " + sortDirection(order_class_name) );
			if ( order_subject_yn.equals("Y") ) order = order.concat(", SUBJECT_DT " + sortDirection(order_subject) );
			if ( order_progress_yn.equals("Y") ) order = order.concat(", HW_TOTAL_PROGRESS " + sortDirection(order_progress) );
			if ( order_book_name_yn.equals("Y") ) order = order.concat(", BOOK_NAME " + sortDirection(order_book_name) );
		}
		
		try {
			
			das = new DAS3(AppConfig.getInstance().getDBName());
			// The inner query folds class-wide homework onto one HOMEWORK_RAWID through NVL,
			// counts distinct participants per class homework (individual homework counts as 1),
			// and sums check flags; the outer query computes progress as PROGRESS_SUM / PART_CNT
			// truncated, e.g. 250 over 3 gives 83, and sets IS_CHECKED to 'O' only when the check
			// count equals the participant count.
			sql =	"/* use:WEB; method-name:" + this.getClass().getName() + " */" +
					"SELECT HOMEWORK_RAWID, CLASS_NAME, BOOK_NAME, TITLE, STUDY_TYPE_NAME, CONTENTS_RAWID, \n" +
					"SUBJECT_DT, CLASS_HOMEWORK_TRX_RAWID, ATTR, PROGRESS_SUM, PART_CNT, USER_NAME, \n" +
					"TRUNC(PROGRESS_SUM / PART_CNT) HW_TOTAL_PROGRESS, \n" +
					"CASE \n" +
					"	WHEN PART_CNT = CHECK_CNT THEN 'O' \n" +
					"	ELSE 'X' \n" +
					"END IS_CHECKED \n" +
					"FROM ( \n" +
					"	SELECT DISTINCT \n" +
					"	NVL(UH.CLASS_HOMEWORK_TRX_RAWID, UH.RAWID) HOMEWORK_RAWID, CM.CLASS_NAME, BM.BOOK_NAME, UH.TITLE, UH.CONTENTS_RAWID,  \n" +
					"	TO_CHAR(UH.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT, UH.CLASS_HOMEWORK_TRX_RAWID, CM3.NAME STUDY_TYPE_NAME, \n" +
					"	DECODE(UH.CLASS_HOMEWORK_TRX_RAWID, NULL, '개인', '공통') ATTR, \n" +
					"	SUM(DISTINCT UH.PROGRESS) OVER (PARTITION BY UH.CLASS_HOMEWORK_TRX_RAWID) PROGRESS_SUM, \n" +
					"	DECODE(UH.CLASS_HOMEWORK_TRX_RAWID, NULL, 1, COUNT(DISTINCT UH.USER_RAWID) OVER (PARTITION BY UH.CLASS_HOMEWORK_TRX_RAWID)) PART_CNT, \n" +
					"	CASE\n" +
					"		WHEN UH.CLASS_HOMEWORK_TRX_RAWID IS NULL THEN UM.NAME \n" +
					"		ELSE '' \n" +
					"	END USER_NAME, \n" +
					"	CASE \n" +
					"		WHEN UH.CLASS_HOMEWORK_TRX_RAWID IS NULL THEN SUM(DECODE(UH.CHECK_YN, 'Y', 1, 0)) OVER (PARTITION BY UH.RAWID) \n" +
					"		ELSE SUM(DECODE(UH.CHECK_YN, 'Y', 1, 0)) OVER (PARTITION BY UH.CLASS_HOMEWORK_TRX_RAWID) \n" +
					"	END   CHECK_CNT \n" +
					"	FROM USER_HOMEWORK_TRX UH \n" +
					"	INNER JOIN CLASS_MST CM ON CM.RAWID = UH.CLASS_RAWID \n" +
					"	INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = UH.CONTENTS_RAWID \n" +
					"	INNER JOIN CODE_MST CM3 ON CM3.CATEGORY = 'STUDY_TYPE' AND CM3.CODE = CM2.STUDY_TYPE \n" +  
					"	INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL \n" +
					"	INNER JOIN USER_MST UM ON UM.RAWID = UH.USER_RAWID \n" +
					"	WHERE UH.DEL_YN = 'N' AND " + period + hw_attribute + "\n" +
					"	AND UH.CLASS_RAWID IN (" + bindList(class_rawids, dataList) + " ) \n" +
					") \n";
			// The search filter applies to the outer result and its bind value is added last,
			// matching its position after the class id placeholders.
			if( search_book != "" ) {
				sql = sql.concat(" WHERE UPPER(BOOK_NAME) LIKE ? ");
				dataList.add("%"+search_book+"%");
			}
			// HOMEWORK_RAWID is appended after any chosen sort keys.
			sql = sql.concat(order + ", HOMEWORK_RAWID ");
			rowset = das.select(null, sql, dataList);
			
		} catch(Exception e ) { logger.error(e); }
		// Stays the empty list created above if connecting or selecting threw.
		return rowset;
	}
	
	//월 범위 => 교재 리스트
	public LinkedList enquiryBookList_month(String to_date, String from_date, String hw_type, String class_rawids, String order_subject_yn, String order_progress_yn, String order_class_name_yn, String order_book_name_yn, String order_subject, String order_progress, String order_class_name, String order_book_name, String search_book) {
		
		LinkedList<String> dataList 	= new LinkedList<String>();
		LinkedList rowset 				= new LinkedList();
		DAS3 das 						= null;
		//enquiryBookList_month() 함수 안 변수
		String hw_attribute = ""; 
		String order = "";
		
		//1) 숙제 구분 : 개인, 공통 => 공통 숙제 여부
		if ( hw_type.equals("common") ) hw_attribute = "AND UH.CLASS_HOMEWORK_TRX_RAWID IS NOT NULL ";
		else if ( hw_type.equals("each") ) hw_attribute = "AND UH.CLASS_HOMEWORK_TRX_RAWID IS NULL ";
		
		//2) 리스트 정렬
		if ( order_subject_yn.equals("Y") || order_progress_yn.equals("Y") || order_class_name_yn.equals("Y") || order_book_name_yn.equals("Y") ) {
			order = "ORDER BY ";
			if ( order_class_name_yn.equals("Y") ) order = order.concat("CLASS_NAME " + sortDirection(order_class_name) );
			if ( order_subject_yn.equals("Y") ) order = order.concat(", SUBJECT_DT " + sortDirection(order_subject) );
			if ( order_progress_yn.equals("Y") ) order = order.concat(", HW_TOTAL_PROGRESS " + sortDirection(order_progress) );
			if ( order_book_name_yn.equals("Y") ) order = order.concat(", BOOK_NAME " + sortDirection(order_book_name) );
		}
		
		try {
			// Uses the fixed connection name "EN" instead of the configured database name.
			das = new DAS3("EN");
			// to_date binds to the lower bound of BETWEEN and from_date to the upper bound; both
			// ends are inclusive.
			dataList.add(to_date);
			dataList.add(from_date);
			
			// Unlike the day/week query, CHECK_CNT here is always partitioned by
			// CLASS_HOMEWORK_TRX_RAWID, including for individual homework.
			sql =	"/* use:WEB; method-name:" + this.getClass().getName() + " */" +
					"SELECT HOMEWORK_RAWID, CLASS_NAME, BOOK_NAME, TITLE, STUDY_TYPE_NAME, CONTENTS_RAWID, \n" +
					"SUBJECT_DT, CLASS_HOMEWORK_TRX_RAWID, ATTR, PROGRESS_SUM, PART_CNT, USER_NAME, \n" +
					"TRUNC(PROGRESS_SUM / PART_CNT) HW_TOTAL_PROGRESS, \n" +
					"CASE \n" +
					"	WHEN PART_CNT = CHECK_CNT THEN 'O' \n" +
					"	ELSE 'X' \n" +
					"END IS_CHECKED \n" +
					"FROM ( \n" +
					"	SELECT DISTINCT \n" +
					"	NVL(UH.CLASS_HOMEWORK_TRX_RAWID, UH.RAWID) HOMEWORK_RAWID, CM.CLASS_NAME, BM.BOOK_NAME, UH.TITLE, UH.CONTENTS_RAWID,  \n" +
					"	TO_CHAR(UH.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT, UH.CLASS_HOMEWORK_TRX_RAWID, CM3.NAME STUDY_TYPE_NAME, \n" +
					"	DECODE(UH.CLASS_HOMEWORK_TRX_RAWID, NULL, '개인', '공통') ATTR, \n" +
					"	SUM(DISTINCT UH.PROGRESS) OVER (PARTITION BY UH.CLASS_HOMEWORK_TRX_RAWID) PROGRESS_SUM, \n" +
					"	DECODE(UH.CLASS_HOMEWORK_TRX_RAWID, NULL, 1, COUNT(DISTINCT UH.USER_RAWID) OVER (PARTITION BY UH.CLASS_HOMEWORK_TRX_RAWID)) PART_CNT, \n" +
					"	CASE\n" +
					"		WHEN UH.CLASS_HOMEWORK_TRX_RAWID IS NULL THEN UM.NAME \n" +
					"		ELSE '' \n" +
					"	END USER_NAME, \n" +
					"	SUM(DECODE(UH.CHECK_YN, 'Y', 1, 0)) OVER (PARTITION BY UH.CLASS_HOMEWORK_TRX_RAWID) CHECK_CNT \n" +
					"	FROM USER_HOMEWORK_TRX UH \n" +
					"	INNER JOIN CLASS_MST CM ON CM.RAWID = UH.CLASS_RAWID \n" +
					"	INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = UH.CONTENTS_RAWID \n" +
					"	INNER JOIN CODE_MST CM3 ON CM3.CATEGORY = 'STUDY_TYPE' AND CM3.CODE = CM2.STUDY_TYPE \n" +  
					"	INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL \n" +
					"	INNER JOIN USER_MST UM ON UM.RAWID = UH.USER_RAWID \n" +
					"	WHERE UH.DEL_YN = 'N' AND UH.SUBJECT_DT BETWEEN ? AND ? " + hw_attribute + "\n" +
					"	AND UH.CLASS_RAWID IN (" + bindList(class_rawids, dataList) + " ) \n" +
					") \n";
			// Same search handling as the day/week query: the last placeholder with a value
			// wrapped in % on both sides.
			if( search_book != "" ) {
				sql = sql.concat(" WHERE UPPER(BOOK_NAME) LIKE ? ");
				dataList.add("%"+search_book+"%");
			}
			sql = sql.concat(order + ", HOMEWORK_RAWID ");
			rowset = das.select(null, sql, dataList);
		} catch(Exception e ) { logger.error(e); }
		// Empty if any step in the try block failed.
		return rowset;
	}
	
}
