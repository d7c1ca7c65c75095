/*
 * Fetches one day's essay homework for a set of classes, optionally narrowed to users and to one
 * homework, with each essay's first answers merged into a single '|'-separated field.
 * getSelectEnquiry builds the SQL while pushing bind values onto dataList in textual order, using
 * toPlaceholders for id lists, then appends a caller-supplied sort clause only after orderClause
 * checks it against ORDER_BY. A bad clause, a null argument or a database error is logged and
 * yields an empty list.
 */
package com.garvetec.bizwork.homework2.sql;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.ServerTime;

import java.util.LinkedList;
import java.util.regex.Pattern;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class HomeworkSelectUserEnquiry_neat {

	private DAS3 das = null;
	private Logger logger = Logger.getLogger(getClass());
	private String query_location = "/* use:WEB;location:" + this.getClass().getName() + "*/";

	/**
	 * Accepts an empty or whitespace-only string, or ORDER BY followed by comma-separated dotted
	 * identifiers, each with optional ASC/DESC and NULLS FIRST/LAST, in any letter case; " order
	 * by CLASS_NAME desc, USER_NAME" matches, while quotes, parentheses or semicolons fail.
	 */
	private static final Pattern ORDER_BY = Pattern.compile(
			"(?i)\\s*(ORDER\\s+BY\\s+[\\w.]+(\\s+(ASC|DESC))?(\\s+NULLS\\s+(FIRST|LAST))?"
			+ "(\\s*,\\s*[\\w.]+(\\s+(ASC|DESC))?(\\s+NULLS\\s+(FIRST|LAST))?)*)?\\s*");

	/**
	 * Expands "a, b" into "?, ?" and appends the trimmed ids to dataList in order; an empty string
	 * still gives one "?" bound to "".
	 */
	private String toPlaceholders(String ids, LinkedList<String> dataList) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids.split(",")) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append("?");
			dataList.add(id.trim());
		}
		return sb.toString();
	}

	/**
	 * Returns the clause unchanged when it passes; null or a mismatch throws
	 * IllegalArgumentException while the SQL is still being built, so the statement never runs.
	 */
	private String orderClause(String order) {
		if (order == null || !ORDER_BY.matcher(order).matches()) {
			throw new IllegalArgumentException("Invalid order clause: " + order);
		}
		return order;
	}
	
	/**
	 * The class_rawids list is always applied; user_rawids and attr must be non-null, since
	 * calling equals on null throws and ends in an empty result.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public LinkedList getSelectEnquiry(String class_rawids, String user_rawids, String subject_dt, String order, String attr, String class_homework_rawid) {
		LinkedList<String> dataList = new LinkedList();
		LinkedList<String> rowset = new LinkedList();
		String sql = "";
		ServerTime st = new ServerTime();
		if(subject_dt == null || subject_dt.equals("")) {
			subject_dt = st.getCurrentYear() + "-" + st.getCurrentMonth() + "-" + st.getCurrentDate(); //  오늘
		}
		try {
			das 	= new DAS3(AppConfig.getInstance().getDBName());
			// Inner rows are one per essay history item, numbered by QUIZ_INDEX within each essay;
			// the outer query groups per essay and joins the answers in that order, so "a" and "b"
			// become "|a|b", and SUBSTR from 2 leaves "a|b". TUTOR_COMMENT_YN is N when the
			// comment is empty, since Oracle treats '' as null.
			sql 	= " SELECT UH_RAWID, CLASS_NAME, USER_NAME, USER_ID, CONTENTS_RAWID, \t\n"
					+ " BOOK_NAME, TITLE, SUBJECT_DT, TO_CHAR(FIRST_RECORD_DT,'YYYY-MM-DD')FIRST_RECORD_DT, SCORE, ESSAY_RAWID, CORRECT_YN, CORRECT_COMMENT,  \t\n"
					+ " ESSAY_TYPE_CD, TUTOR_COMMENT, DECODE(LENGTH(TUTOR_COMMENT),'','N','Y')TUTOR_COMMENT_YN, FIRST_RECORD_YN, \t\n"
					+ " SUBSTR (XMLAGG(XMLELEMENT(FIRST_RECORD, '|' || FIRST_RECORD) ORDER BY RNUM).EXTRACT ( '//text()').GetStringVal (),2) FIRST_RECORD\t\n"
					+ " FROM(\t\n"
					+ " SELECT UH.RAWID UH_RAWID, CM.CLASS_NAME, UM.NAME USER_NAME, UM.USER_ID, UH.CONTENTS_RAWID, \t\n"
					+ " BM.BOOK_NAME, UH.TITLE, TO_CHAR(UH.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT, UE.FIRST_RECORD_DT, UE.SCORE, \n"
					+ " UE.RAWID ESSAY_RAWID, UE.CORRECT_YN, TO_CHAR(UE.CORRECT_COMMENT) CORRECT_COMMENT, \n"
					+ " UE.ESSAY_TYPE_CD, TO_CHAR(UE.TUTOR_COMMENT) TUTOR_COMMENT, \n"
					+ " EH.RAWID ESSAY_DETAIL_RAWID, EH.QUIZ_INDEX, UE.FIRST_RECORD_YN,  \n"
					+ " CASE  \n"
					+ " WHEN UE.ESSAY_TYPE_CD = 'SPEECH' THEN EH.FIRST_SPEECH \n"
					+ " ELSE EH.FIRST_ESSAY \n"
					+ " END FIRST_RECORD, \n"
					+ " ROW_NUMBER() OVER(PARTITION BY EH.USER_ESSAY_RAWID ORDER BY QUIZ_INDEX)RNUM   \n"
					+ " FROM USER_HOMEWORK_TRX UH \t\n"
					+ " INNER JOIN CLASS_MST CM ON CM.RAWID = UH.CLASS_RAWID AND CLASS_KIND_CD = ? \t\n"
					+ " INNER JOIN USER_MST UM ON UM.RAWID = UH.USER_RAWID \t\n"
					+ " INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = UH.CONTENTS_RAWID \t\n"
					+ " INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL \t\n"
					+ " INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD \t\n"
					+ " INNER JOIN USER_ESSAY_TRX UE ON UE.USER_HOMEWORK_RAWID = UH.RAWID \t\n"
					+ " LEFT JOIN USER_ESSAY_HISTORY_TRX EH ON EH.USER_ESSAY_RAWID = UE.RAWID \t\n"
					;
			// Fills the CLASS_KIND_CD mark, which precedes all WHERE marks.
			dataList.add("NC");
			// An empty user list filters by class alone; otherwise class ids are bound before user
			// ids to match their order in the text.
			if(!user_rawids.equals("")) {
				sql += " WHERE UH.CLASS_RAWID IN (" + toPlaceholders(class_rawids, dataList) + ") \t\n" 
				+ " AND UH.USER_RAWID IN (" + toPlaceholders(user_rawids, dataList) + ") \t\n" ;
			}
			else {
				sql += "WHERE UH.CLASS_RAWID IN (" + toPlaceholders(class_rawids, dataList) + ") \t\n";
			}
			
			// attr "C" matches on the class homework id, any other non-empty value on the
			// homework's own id, and empty adds no filter.
			if(!attr.equals("")) {
				if(attr.equals("C")) {
					sql += " AND UH.CLASS_HOMEWORK_TRX_RAWID = ? \n";
				}
				else {
					sql += " AND UH.RAWID = ? \n";
				}
				// bound homework rawid comes right after the class and user rawids
				dataList.add(class_homework_rawid);
			}
			sql 	+= " AND UH.SUBJECT_DT = ? \n"
					+ " AND UH.DEL_YN = ? \t\n"
					+ " AND UE.DEL_YN = ?\t\t\n"
					+ " ORDER BY CM.CLASS_NAME, UM.NAME, BM.BOOK_NAME, UH.TITLE, UH.SUBJECT_DT \t\n"
					+ " ) \t\n"
					+ " GROUP BY UH_RAWID, CLASS_NAME, USER_NAME, USER_ID, \t\n"
					+ " BOOK_NAME, TITLE, SUBJECT_DT, CONTENTS_RAWID,\tFIRST_RECORD_YN,\t\n"
					+ " ESSAY_RAWID, CORRECT_YN, CORRECT_COMMENT, ESSAY_TYPE_CD, TUTOR_COMMENT, FIRST_RECORD_DT, SCORE  \t\n "+orderClause(order) + " ";
			
			// Bound last, in the order of the subject date, homework DEL_YN and essay DEL_YN
			// marks.
			dataList.add(subject_dt);
			dataList.add("N");
			dataList.add("N");
			rowset = das.select(null, query_location + sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}
}
