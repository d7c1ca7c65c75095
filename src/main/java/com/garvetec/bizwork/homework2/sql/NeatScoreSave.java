/*
 * Saves only the marks for one essay or speech submission. When score_yn is "N", it inserts a new
 * ESSAY_SCORE_TRX row; otherwise it updates the row linked to the essay. It then copies the total
 * into USER_ESSAY_TRX.SCORE in the same transaction. It reads the marks from the request the same
 * way NeatSave does.
 */
package com.garvetec.bizwork.homework2.sql;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class NeatScoreSave {
	
	private DAS3 das = null;
	private Logger logger = Logger.getLogger( getClass() );

	private String query_location = "/* use:WEB;localtion:"+ getClass().getName() + "*/";
	
	
	/**
	 * Returns iResult2 rather than iResult. iResult2 becomes 1 once the USER_ESSAY_TRX update has
	 * run, so the -1 set in the catch block is not what the caller receives, and a failure before
	 * that update returns 0.
	 */
	@SuppressWarnings("unchecked")
	public int saveScore(HttpServletRequest req,
						String user_type, 
						String user_rawid ){
		
		int		iResult = 0,
				iResult2 = 0;
		
		Connection conn = null;
		
		LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
		LinkedHashMap<String, String> dataMap2 = new LinkedHashMap<String, String>();
		LinkedHashMap<String, String> dataMap_update = new LinkedHashMap<String, String>();
		
		
		String essay_rawid		= req.getParameter("essay_rawid");
		String essay_type		= req.getParameter("essay_type");
		
		String tast				= "";
		String fluency			= "";
		String language			= "";
		String discourse		= "";
		String pronunciation	= "";
		String content			= "";
		String total			= "";
		
		
		// Marks that this branch does not read stay "" and are written as empty columns; for
		// example, an essay has no fluency or pronunciation mark. essay_type must not be null.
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

		// This single-value list binds essay_rawid for both the score update and the essay update.
		LinkedList<String> rawidList = new LinkedList<String>();
		rawidList.add(essay_rawid);
		
		try {
			
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
		
			// score_yn must be present. Any value other than "N" takes the update path, which
			// matches on USER_ESSAY_RAWID; if no row matches, the flow continues to the essay
			// update and commit.
			if(req.getParameter("score_yn").equals("N") ){
				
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
				
				iResult = 1;
			}else{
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
				
				das.update(conn, "ESSAY_SCORE_TRX", dataMap_update, where_update, rawidList);
				iResult = 1;
			}
			
			dataMap2.put("SCORE",	total);
			String where = "WHERE RAWID = ? ";
			
			// Both branches set iResult to 1, so when nothing has thrown, the essay update and
			// commit always run.
			if(iResult == 1){
				das.update(conn, "USER_ESSAY_TRX", dataMap2, where, rawidList);
				iResult2 = 1;

				if(iResult2 == 1){
					das.commit(conn);
				}
			}
			
			req.setAttribute("result_msg", "score가 저장되었습니다.");
	
		}catch(Exception e){
			iResult = -1;
			das.rollback(conn);
			logger.error(e);
		}
		
		return iResult2;
	}

}
