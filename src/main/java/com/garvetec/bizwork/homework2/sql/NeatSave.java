/*
 * Saves a tutor's marking of one essay or speech submission, and sets the tutor comment or the
 * corrected flag on several submissions at once. neatcorrectsave writes the correction text into
 * USER_ESSAY_TRX. It then updates the ESSAY_SCORE_TRX row if one exists or inserts one if not, and
 * copies the total back to USER_ESSAY_TRX, all inside one transaction. saveComment and saveCorrect
 * build their IN lists through bindRawids, whose placeholders come after a value already in the
 * bind list. Each public method replaces the shared das field with a new DAS3 before it begins its
 * transaction.
 */
package com.garvetec.bizwork.homework2.sql;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class NeatSave {

	private DAS3 das = null;
	private Logger logger = Logger.getLogger( getClass() );

	/**
	 * Returns 1 once the correction update has run and nothing threw, or -1 after rolling back on
	 * any exception. The commit is issued only at the end of the try block, after all three
	 * writes.
	 */
	@SuppressWarnings("unchecked")
	public int neatcorrectsave(	HttpServletRequest req,
								String user_type,
								String user_rawid ){

		int		iResult = 0,
				iResult1 = 0,
				iResult2 = 0;

		Connection conn = null;

		LinkedHashMap<String, String> dataMap			= new LinkedHashMap<String, String>();
		LinkedHashMap<String, String> dataMap2		= new LinkedHashMap<String, String>();
		LinkedHashMap<String, String> dataMap_update	= new LinkedHashMap<String, String>();
		LinkedHashMap<String, String> insertMap		= new LinkedHashMap<String, String>();

		LinkedList<String> dataList				= new LinkedList<String>();

		LinkedList rowset	= new LinkedList();

		String essay_rawid		= req.getParameter("essay_rawid");
		String essay_type		= req.getParameter("essay_type");
		String save_type		= req.getParameter("save_type");
		// When set_finalediting is absent, STATUS defaults to "N"; otherwise whatever value was
		// sent is stored as-is.
		String finaledting_yn = req.getParameter("set_finalediting") == null ? "N" : req.getParameter("set_finalediting") ;

		String tast				= "";
		String fluency			= "";
		String language			= "";
		String discourse		= "";
		String pronunciation	= "";
		String content			= "";
		String total			= "";

		String sql = "";

		// essay_type must not be null. Marks that a branch does not read stay "", so an essay
		// stores empty FLUENCY_MARK and PRONUNCIATION_MARK, and a speech stores an empty
		// CONTENT_MARK.
		if (essay_type.equals("SPEECH")) {
			tast			= req.getParameter("speech_tast");
			fluency			= req.getParameter("speech_fluency");
			language		= req.getParameter("speech_language");
			discourse		= req.getParameter("speech_discourse");
			pronunciation	= req.getParameter("speech_pronunciation");
		} else {
			tast		= req.getParameter("essay_tast");
			content		= req.getParameter("essay_content");
			language	= req.getParameter("essay_language");
			discourse	= req.getParameter("essay_discourse");
		}

		total	= req.getParameter("total");
		
		try {

			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();

			//correct 저장
			if(essay_type.equals("ESSAY")) insertMap.put("CORRECT",		req.getParameter("draft").replaceAll("@percent;", "%").replaceAll("@amp;", "&") );

			// The form sends % and & as @percent; and @amp; markers, which are restored here. The
			// draft on the line above is stored only when essay_type is exactly "ESSAY", and the
			// comment parameter must not be null.
			insertMap.put("CORRECT_COMMENT",	req.getParameter("comment").replaceAll("@percent;", "%").replaceAll("@amp;", "&") );

			// Only save_type "1" marks the correction complete and sets STATUS; any other value
			// leaves both columns unchanged.
			if(save_type.equals("1")){
				insertMap.put("CORRECT_YN",		         "Y");
				insertMap.put("STATUS",	finaledting_yn);
			}

			insertMap.put("CORRECT_DT+SYSDATE",		"");

			// This one-element list holding essay_rawid is reused as the bind list for every later
			// statement, each of which has exactly one placeholder.
			dataList.add(essay_rawid);
			das.update(conn, "USER_ESSAY_TRX", insertMap, "WHERE RAWID = ?", dataList);

			iResult = 1;

			//score 저장
			sql = " SELECT RAWID FROM ESSAY_SCORE_TRX WHERE USER_ESSAY_RAWID = ? ";
			// The existence check is passed null rather than conn, unlike the writes.
			rowset = das.select(null, sql, dataList);

			// An existing score row is overwritten, including USER_RAWID and USER_TYPE, which are
			// set to the current marker. Otherwise a new row takes its RAWID from the sequence and
			// starts with DEL_YN "N".
			if(rowset.size() > 0){
				dataMap_update.put("TAST_COMPLETION_MARK",		tast);
				dataMap_update.put("LANGUAGE_USE_MARK",		language);
				dataMap_update.put("DISCOURSE_MARK",			discourse);
				dataMap_update.put("FLUENCY_MARK",				fluency);
				dataMap_update.put("PRONUNCIATION_MARK",		pronunciation);
				dataMap_update.put("CONTENT_MARK",				content);
				dataMap_update.put("SCORE",	total);
				dataMap_update.put("CREATE_DT + SYSDATE",		"");
				dataMap_update.put("USER_RAWID",				user_rawid);
				dataMap_update.put("USER_TYPE",				user_type);

				String where_update = "WHERE USER_ESSAY_RAWID = ? ";

				das.update(conn, "ESSAY_SCORE_TRX", dataMap_update, where_update, dataList);
				iResult1 = 1;

			}else{

				dataMap.put("RAWID + SEQ_ESSAY_SCORE_TRX.NEXTVAL", "");
				dataMap.put("USER_ESSAY_RAWID",				essay_rawid);
				dataMap.put("TAST_COMPLETION_MARK",			tast);
				dataMap.put("LANGUAGE_USE_MARK",			language);
				dataMap.put("DISCOURSE_MARK",				discourse);
				dataMap.put("FLUENCY_MARK",					fluency);
				dataMap.put("PRONUNCIATION_MARK",			pronunciation);
				dataMap.put("CONTENT_MARK",					content);
				dataMap.put("SCORE",						total);
				dataMap.put("DEL_YN",						"N");
				dataMap.put("CREATE_DT + SYSDATE",			"");
				dataMap.put("USER_RAWID",					user_rawid);
				dataMap.put("USER_TYPE",					user_type);

				das.insert(conn, "ESSAY_SCORE_TRX", dataMap);
				iResult1 = 1;
			}

			dataMap2.put("SCORE",	total);
			String where = "WHERE RAWID = ? ";

			// Both branches above set iResult1 to 1, so when nothing has thrown, this path is
			// always taken and the commit runs.
			if(iResult1 == 1){
				das.update(conn, "USER_ESSAY_TRX", dataMap2, where, dataList);
				iResult2 = 1;

				if(iResult == 1 && iResult1 == 1 && iResult2 == 1){
					das.commit(conn);
				}
			}

			req.setAttribute("result_msg", "score가 저장되었습니다.");

		}catch(Exception e){
			// A rollback here undoes the correction, score and total writes together, because they
			// share conn.
			iResult = -1;
			das.rollback(conn);
			logger.error(e);
		}

		return iResult;
	}

	/**
	 * Sets the same TUTOR_COMMENT on every essay listed in the comma-separated essay_rawids.
	 * Returns 1 after the commit, or 0 if anything threw.
	 */
	public int saveComment(HttpServletRequest req){

		Connection conn = null;
		LinkedList<String> dataList	= new LinkedList<String>();

		String comment = req.getParameter("essay_comment");
		String essay_rawids = req.getParameter("essay_rawids");

		String sql = "";
		int iResult = 0;

		try {

			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();

			// The comment must be added before bindRawids appends the ids, so that it binds to the
			// SET placeholder, which comes first.
			dataList.add(comment);

			sql = 	" UPDATE USER_ESSAY_TRX SET TUTOR_COMMENT = ?  WHERE RAWID IN ("+bindRawids(essay_rawids, dataList)+") ";

			das.execute(conn, sql, dataList);

			das.commit(conn);

			iResult = 1;

		}catch(Exception e){
			das.rollback(conn);
			logger.error(e);
		}

		return iResult;
	}

	/**
	 * Marks every essay listed in correct_essay_rawid as corrected, using the same bind layout as
	 * saveComment: "Y" first, then the ids.
	 */
	public int saveCorrect(HttpServletRequest req){

		Connection conn = null;
		LinkedList<String> dataList	= new LinkedList<String>();

		String correct_essay_rawid = req.getParameter("correct_essay_rawid");

		String sql = "";
		int iResult = 0;

		try {

			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();

			dataList.add("Y");

			sql = 	" UPDATE USER_ESSAY_TRX SET CORRECT_YN = ?  WHERE RAWID IN ("+bindRawids(correct_essay_rawid, dataList)+") ";

			das.execute(conn, sql, dataList);

			das.commit(conn);

			iResult = 1;

		}catch(Exception e){
			das.rollback(conn);
			logger.error(e);
		}

		return iResult;
	}

	// comma separated rawids -> bind placeholders; the values are appended to dataList
	private String bindRawids(String rawids, LinkedList<String> dataList){

		StringBuilder placeholders = new StringBuilder();

		if(rawids != null){
			// Example: "12, 34 ,56" yields "?,?,?" and appends "12", "34" and "56". An empty
			// string still yields one "?" bound to "", and split drops trailing empty pieces.
			for(String rawid : rawids.split(",")){
				if(placeholders.length() > 0) placeholders.append(",");
				placeholders.append("?");
				dataList.add(rawid.trim());
			}
		}

		// Only a null input reaches "NULL", giving IN (NULL), which matches no row.
		return placeholders.length() > 0 ? placeholders.toString() : "NULL";
	}
	
}
