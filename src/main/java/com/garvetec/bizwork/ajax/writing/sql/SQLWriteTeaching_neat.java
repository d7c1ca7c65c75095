/*
 * Stores and loads a tutor's correction of an essay or speech in USER_ESSAY_TRX. saveTeaching
 * writes the correction and comment in one transaction and returns 1, or 0 after a caught failure.
 * getDraftComment builds a RESULT XML fragment for one homework from the first row of a joined
 * query, an optional score row and the caller's quiz list. Both methods open a DAS3 on the fixed
 * name "EN" and keep it in the das field. Caught failures are logged; getDraftComment then returns
 * the XML built up to that point.
 */
package com.garvetec.bizwork.ajax.writing.sql;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLWriteTeaching_neat {
	private Logger logger = Logger.getLogger(this.getClass());
	private DAS3 das = null;
	private String sql = "";

	public int saveTeaching(String essay_rawid, String draft, String comment, String save_type, String score, String essay_type) {

		int iResult = 0;
		LinkedHashMap<String, String> insertMap = new LinkedHashMap<String, String>();
		LinkedList<String> dataList = new LinkedList<String>();
		Connection conn = null;
		
		try {
			das = new DAS3("EN");
			conn = das.beginTrans();
			
			// Only ESSAY stores the corrected text in CORRECT; for any other type the draft is
			// dropped, but the comment and date are still saved.
			if(essay_type.equals("ESSAY"))
				insertMap.put("CORRECT", draft.replaceAll("@percent;", "%").replaceAll("@amp;", "&"));
			
			insertMap.put("CORRECT_COMMENT", comment.replaceAll("@percent;", "%").replaceAll("@amp;", "&"));

			// save_type "1" marks the work corrected and moves STATUS to FINALEDITING; other
			// values leave both columns unchanged.
			if(save_type.equals("1")){
				insertMap.put("CORRECT_YN", "Y");
				insertMap.put("STATUS", "FINALEDITING");
			}
			
			insertMap.put("CORRECT_DT+SYSDATE", "");
			
			dataList.add(essay_rawid);
			
			das.update(conn,"USER_ESSAY_TRX", insertMap, "WHERE RAWID = ?", dataList);
			
			das.commit(conn);
			
			iResult = 1;
			
		}catch(Exception e){
			das.rollback(conn);
			logger.error(e);
			iResult = 0;
		}
		return iResult;
	}

	public StringBuilder getDraftComment(String homework_rawid, ArrayList quizList ){

		LinkedList rowset = new LinkedList();
		LinkedList rowset_score = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<String> dataList_score = new LinkedList<String>();

		StringBuilder xml = new StringBuilder();
		String CorrectEndTime = "";
		String CorrectStartTime = "";
		String CorrectText = "";
		String SoundUrl = "";
		
		try{
			das = new DAS3("EN");
			
			// The inner query numbers each essay's history rows by QUIZ_INDEX as RNUM, and CONNECT
			// BY walks rnum 1, 2, 3 within one homework RAWID while SYS_CONNECT_BY_PATH grows a
			// path of FIRST_SPEECH values. Each path is a prefix of the next, so MAX picks the
			// longest and SUBSTR drops the leading bar: speeches "a" and "b" give "|a" and "|a|b",
			// then "a|b". GROUP BY folds the walk back into rows, and the CLOB columns go through
			// TO_CHAR so they can be grouped.
			sql = "/* use:WEB; method-name:"+this.getClass().getName()+" */ "+
					"SELECT RAWID, CONTENTS_RAWID, URL, ESSAY_RAWID, ESSAY_CD, ESSAY_TYPE_CD, CHK_LEN, " +
                       " CORRECT_YN, TO_CHAR(CORRECT) CORRECT, TO_CHAR(CORRECT_COMMENT) CORRECT_COMMENT, TUTOR_NAME, FIRST_ESSAY,\t"+
                    " SUBSTR(MAX(SYS_CONNECT_BY_PATH(FIRST_SPEECH, '|')), 2)FIRST_SPEECH, SCORE\t"+
                " FROM(\t" +
                " SELECT UH.RAWID, UH.CONTENTS_RAWID, CM.URL,\t" +
                " NVL(DBMS_LOB.GETLENGTH(UE.CORRECT), 0) CHK_LEN,\t" +
                " UE.RAWID ESSAY_RAWID, UE.ESSAY_CD, UE.ESSAY_TYPE_CD, UE.CORRECT_YN, UE.CORRECT, UE.CORRECT_COMMENT, UE.TUTOR_TYPE, UE.TUTOR_RAWID, UE.SCORE,\t" +
                " EH.FIRST_ESSAY, EH.FIRST_SPEECH, EH.QUIZ_INDEX,\t" +
                " CASE\t" +
                " WHEN UE.TUTOR_TYPE ='A' THEN AM.NAME\t" +
                " WHEN UE.TUTOR_TYPE='AT' OR UE.TUTOR_TYPE='T' THEN TM.NAME\t" +
                " ELSE ''\t" +
                " END TUTOR_NAME,\t" +
                " ROW_NUMBER() OVER(PARTITION BY EH.USER_ESSAY_RAWID ORDER BY QUIZ_INDEX)RNUM\t" +
                " FROM USER_HOMEWORK_TRX UH\t" +
                " INNER JOIN CONTENTS_MST CM ON CM.RAWID = UH.CONTENTS_RAWID\t" +
                " INNER JOIN USER_ESSAY_TRX UE ON UE.USER_HOMEWORK_RAWID = UH.RAWID\t" +
                " LEFT JOIN USER_ESSAY_HISTORY_TRX EH ON EH.USER_ESSAY_RAWID = UE.RAWID\t" +
                " LEFT JOIN ACADEMY_MST AM ON AM.RAWID = UE.TUTOR_RAWID\t" +
                " LEFT JOIN TUTOR_MST TM ON TM.RAWID = UE.TUTOR_RAWID\t" +
                " WHERE UH.RAWID = ?\t" +
                " ORDER BY RNUM"+
                " )\t" +
                " START WITH rnum = 1\t"+
                " CONNECT BY PRIOR rnum = rnum - 1 AND PRIOR RAWID = RAWID\t"+
                " GROUP BY RAWID, CONTENTS_RAWID, URL,\t"+ 
                "CHK_LEN, SCORE,\t "+  
                " ESSAY_RAWID, ESSAY_CD, ESSAY_TYPE_CD, CORRECT_YN, TO_CHAR(CORRECT), TO_CHAR(CORRECT_COMMENT), TUTOR_NAME, FIRST_ESSAY";

			dataList.add(homework_rawid);

			rowset = das.select(null, sql, dataList);
			
			// Only the first row is read; an empty result throws here and an empty builder is
			// returned.
			LinkedHashMap temp = (LinkedHashMap) rowset.get(0);
			// Null columns become "" so the toString and equals calls below work, and a missing
			// score compares equal to "".
			for (Object key : temp.keySet()) if (temp.get(key) == null) temp.put(key, "");
			
			xml.append("<RESULT>\n");			
			// ESSAY 경우 첨삭 글(없으면 처음 글), SPEECH 경우 빈 값
			if(temp.get("essay_type_cd").equals("ESSAY")){
				// CHK_LEN is the length of CORRECT; 0 means no correction is stored yet, so the
				// student's first essay is shown instead.
				if (Integer.parseInt(temp.get("chk_len").toString()) == 0) 
					xml.append("	<WRITING_CHECK>"+
							temp.get("first_essay").toString().replaceAll("&", "&amp;").replaceAll("\n", "<br>").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\'", "&apos;").replaceAll("\"", "&quot;") +
							"</WRITING_CHECK>\n");
				else 
					xml.append("	<WRITING_CHECK>"+
							temp.get("correct").toString().replaceAll("&", "&amp;").replaceAll("\n", "<br>").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\'", "&apos;").replaceAll("\"", "&quot;") +
							"</WRITING_CHECK>\n");
			}
			// SPEECH
			else if(temp.get("essay_type_cd").equals("SPEECH")){
				xml.append("	<WRITING_CHECK></WRITING_CHECK>\n");
			}
			
			// A type other than ESSAY or SPEECH gets no WRITING_CHECK element, but it is still
			// reported here.
			xml.append("	<ESSAY_TYPE>"+temp.get("essay_type_cd")+"</ESSAY_TYPE>\n");
			xml.append("	<ESSAY_RAWID>"+temp.get("essay_rawid")+"</ESSAY_RAWID>\n");
			// Counts the words of the first essay by runs of whitespace, giving 0 for a blank
			// essay.
			xml.append("	<WORD_CNT>"+(temp.get("first_essay").toString().trim().isEmpty() ? 0 : temp.get("first_essay").toString().trim().split("\\s+").length)+"</WORD_CNT>\n");
			
			xml.append("	<CORRECT_COMMENT>"+temp.get("correct_comment").toString().replaceAll("&", "&amp;").replaceAll("\n", "<br>").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\'", "&apos;").replaceAll("\"", "&quot;") +"</CORRECT_COMMENT>\n");
						
			xml.append("	<FIRST_ESSAY>"+escapeXml(temp.get("first_essay"))+"</FIRST_ESSAY>\n");
			xml.append("	<FIRST_SPEECH>"+escapeXml(temp.get("first_speech"))+"</FIRST_SPEECH>\n");
			xml.append("	<TUTOR_NAME>"+escapeXml(temp.get("tutor_name"))+"</TUTOR_NAME>\n");
			
			// score 점수를 가지고 오는 sql
			if(!temp.get("score").equals("")) {
			// Runs only when the essay row has a score; it binds the essay_rawid from the first
			// query and reads marks from the first ESSAY_SCORE_TRX row.
			String sql_score =" SELECT USER_ESSAY_RAWID, TAST_COMPLETION_MARK, LANGUAGE_USE_MARK, "+ 
					 " DISCOURSE_MARK, FLUENCY_MARK, PRONUNCIATION_MARK, CONTENT_MARK, SCORE, DEL_YN "+ 
					  "  FROM ESSAY_SCORE_TRX WHERE USER_ESSAY_RAWID = ?\t";
			dataList_score.add((String) temp.get("essay_rawid"));
			rowset_score =das.select(null, sql_score,dataList_score);
			LinkedHashMap temp_score = (LinkedHashMap) rowset_score.get(0);
			
				// SPEECH reports fluency and pronunciation marks, and other types report
				// content_mark; both report task completion, language use, discourse and the total
				// score.
				if(temp.get("essay_type_cd").equals("SPEECH")){
					xml.append("	<SCORE tast_completion_mark=\""+temp_score.get("tast_completion_mark") +"\" "
							+ "language_use_mark=\""+temp_score.get("language_use_mark") +"\" "
							+ "discourse_mark=\""+temp_score.get("discourse_mark") +"\" "
							+ "fluency_mark=\""+temp_score.get("fluency_mark") +"\" "
							+ "pronunciation_mark=\""+temp_score.get("pronunciation_mark") +"\" "
							+ "score=\""+temp_score.get("score") +"\" "
							+ "></SCORE>\n");
				}else{
					xml.append("	<SCORE tast_completion_mark=\""+temp_score.get("tast_completion_mark") +"\" "
							+ "language_use_mark=\""+temp_score.get("language_use_mark") +"\" "
							+ "discourse_mark=\""+temp_score.get("discourse_mark") +"\" "
							+ "content_mark=\""+temp_score.get("content_mark") +"\" "
							+ "score=\""+temp_score.get("score") +"\" "
							+ "></SCORE>\n");
				}
			}else if(temp.get("essay_type_cd").equals("SPEECH")){			
				// Without a score, the same attribute names are written with empty values, so the
				// client sees the same shape as in the scored case.
				xml.append("	<SCORE tast_completion_mark=\"\" "
						+ "language_use_mark=\"\" "
						+ "discourse_mark=\"\" "
						+ "fluency_mark=\"\" "
						+ "pronunciation_mark=\"\" "
						+ "score=\"\" "
						+ "></SCORE>\n");
			}else{			
				xml.append("	<SCORE tast_completion_mark=\"\" "
						+ "language_use_mark=\"\" "
						+ "discourse_mark=\"\" "
						+ "content_mark=\"\" "
						+ "score=\"\" "
						+ "></SCORE>\n");
						
			}
			
			xml.append("	<QUIZ> \n");
			
			if(quizList.size() != 0) {
				for(int i=0; i<quizList.size(); i++){

					// quizList must hold SMQuiz_neat objects; item i becomes an element named
					// QUIZ_i, such as QUIZ_0 or QUIZ_1, whose attributes carry the escaped times,
					// text and sound URL.
					SMQuiz_neat quiz = (SMQuiz_neat) quizList.get(i);
				
				/* quiz 오브젝트 값 추출 */
				CorrectEndTime = escapeXml(quiz.CorrectEndTime);
				// A null field is written as the text "null", because escapeXml goes through
				// String.valueOf.
				CorrectStartTime = escapeXml(quiz.CorrectStartTime);
				SoundUrl = escapeXml(quiz.SoundUrl);
				CorrectText = quiz.CorrectText.toString().replaceAll("&", "&amp;").replaceAll("\n", "<br>").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\'", "&apos;").replaceAll("\"", "&quot;");
				xml.append("		<QUIZ_"+i +
						" starttime=\""+CorrectStartTime +
						"\" endtime=\"" + CorrectEndTime +
						"\" correcttext=\""+ CorrectText +
						"\" soundurl=\"" + SoundUrl +
						"\"></QUIZ_"+i +">\n");
				}
			}
			
			xml.append("	</QUIZ> \n");
			xml.append("</RESULT>\n");

		} catch (Exception e) {
			logger.error(e);
		}

		return xml;
	}

	private String escapeXml(Object value) {
		// & is replaced first so the entities added after it are not escaped again; "a<b&c"
		// becomes "a&lt;b&amp;c", and null becomes "null".
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
}
