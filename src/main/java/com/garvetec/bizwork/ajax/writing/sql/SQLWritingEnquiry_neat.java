/*
 * Builds two views of student writing homework from database queries: an XML report for one
 * essay's correction, and a row list summarising writing assignments across classes. Each public
 * method opens its own DAS3 connection, assembles SQL text in the shared sql field, binds values
 * positionally through a LinkedList of strings, and calls das.select. The report method reads only
 * the first returned row and appends per-quiz timing data from a caller-supplied list. Failures
 * are logged rather than thrown, so callers receive whatever had been built before the error.
 */
package com.garvetec.bizwork.ajax.writing.sql;

import com.garvetec.core.config.AppConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLWritingEnquiry_neat
{
	/**
	 * Replaced by a new DAS3 at the start of each public method call, so no connection state
	 * carries over between calls.
	 */
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Shared by both methods and overwritten on every call, so it only ever holds the text of the
	 * most recent query.
	 */
	private String sql = "";

	
	/**
	 * Returns an empty builder when no homework row matches, and returns a partly built document
	 * if an exception occurs midway. quizList must hold SMQuiz_neat objects, or the cast below
	 * fails and is logged. The first ? of the query binds uh_rawid and the second binds subject_dt
	 * as a 'YYYY-MM-DD' string.
	 */
	public StringBuilder getCorrectViewList(String uh_rawid, String subject_dt, ArrayList quizList)
	{
		StringBuilder xml  = new StringBuilder();
		
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedHashMap<Object, Object> tempMap = new LinkedHashMap<Object, Object>();

		String CorrectEndTime = "";
		String CorrectStartTime = "";
		String CorrectText = "";
		String SoundUrl = "";
		
		try
		{
			das = new DAS3(AppConfig.getInstance().getDBName());
	
			// The innermost query joins one row per history entry, and RNUM numbers those entries
			// per essay by QUIZ_INDEX. The middle level groups them back to one row per essay,
			// joining the speech values in quiz order with '|' separators and dropping the leading
			// one. For speeches a and b, XMLAGG yields "|a|b" and SUBSTR(...,2) gives "a|b". The
			// outer level picks the essay or speech columns as FIRST_ANSWER and SECOND_ANSWER
			// according to ESSAY_TYPE_CD.
			sql = "/* use:WEB; method-name:"+this.getClass().getName()+" */\t SELECT\t\n" +
					"\t HW_RAWID, CLASS_NAME, USER_NAME, BOOK_NAME, TITLE, TO_CHAR(SUBJECT_DT,'YYYY-MM-DD')SUBJECT_DT,\t\n" +
					" STATUS, ESSAY_TYPE_CD, CORRECT, CORRECT_COMMENT, CORRECT_YN, CORRECTOR, SCORE,\t\n" +
					" CASE\t\n" +
					" WHEN ESSAY_TYPE_CD = 'ESSAY' THEN FIRST_ESSAY\t\n" +
					" WHEN ESSAY_TYPE_CD = 'SPEECH' THEN FIRST_SPEECH\t\n" +
					" ELSE ''\t\n" +
					" END FIRST_ANSWER,\t\n" +
					" CASE\t\n" +
					" WHEN ESSAY_TYPE_CD = 'ESSAY' THEN SECOND_ESSAY\t\n" +
					" WHEN ESSAY_TYPE_CD = 'SPEECH' THEN SECOND_SPEECH\t\n" +
					" ELSE ''\t\n" +
					" END SECOND_ANSWER,\t\t\n" +
					" TAST_COMPLETION_MARK, LANGUAGE_USE_MARK, DISCOURSE_MARK, FLUENCY_MARK, PRONUNCIATION_MARK, CONTENT_MARK   \n" +
					" FROM(\t\n" +
					" \tSELECT CLASS_NAME, USER_NAME, HW_RAWID, BOOK_NAME, TITLE, USER_RAWID, SUBJECT_DT,\t\n" +
					" \tSTATUS, ESSAY_TYPE_CD, TO_CHAR(CORRECT) CORRECT, TO_CHAR(CORRECT_COMMENT) CORRECT_COMMENT, CORRECT_YN,\t\n" +
					" \tCORRECTOR, FIRST_ESSAY, SECOND_ESSAY, SCORE,\t\n" +
					" \tCASE\t\n" +
					" \tWHEN FIRST_RECORD_YN = 'Y' THEN SUBSTR (XMLAGG(XMLELEMENT(FIRST_SPEECH, '|' || FIRST_SPEECH) ORDER BY RNUM).EXTRACT ( '//text()').GetStringVal (),2)\t\n" +
					" \tELSE ''\t\n" +
					" \tEND FIRST_SPEECH,\t\n" +
					" \tCASE\t\n" +
					"\t WHEN SECOND_RECORD_YN = 'Y' THEN SUBSTR (XMLAGG(XMLELEMENT(SECOND_SPEECH, '|' || SECOND_SPEECH) ORDER BY RNUM).EXTRACT ( '//text()').GetStringVal (),2)\t\n" +
					" \tELSE ''\t\n" +
					" \tEND SECOND_SPEECH, \t\n" +
					"   TAST_COMPLETION_MARK, LANGUAGE_USE_MARK, DISCOURSE_MARK, FLUENCY_MARK, PRONUNCIATION_MARK, CONTENT_MARK    \n" +
					"\tFROM(\t\n" +
					" \t\tSELECT\t\n" +
					" \t\tCM.CLASS_NAME, UM.NAME USER_NAME, UH.RAWID HW_RAWID, BM.BOOK_NAME, UH.TITLE,\t\n" +
					" \t\tUH.USER_RAWID, UH.CONTENTS_RAWID, UH.SUBJECT_DT, UH.CLASS_RAWID, UE.RAWID ESSAY_RAWID,\t\n" +
					" \t\tUE.STATUS, UE.ESSAY_TYPE_CD, UE.CORRECT, UE.CORRECT_COMMENT, UE.CORRECT_YN, UE.TUTOR_RAWID, UE.TUTOR_TYPE,\t\n" +
					" \t\tUE.FIRST_RECORD_YN, UE.SECOND_RECORD_YN, UE.SCORE, EH.RAWID ESSAY_DETAIL_RAWID, EH.QUIZ_INDEX,\t\n" +
					" \t\tEH.FIRST_ESSAY, EH.SECOND_ESSAY, EH.FIRST_SPEECH, EH.SECOND_SPEECH,\t\n" +
					" \t\tCASE\t\n" +
					" \t\tWHEN UE.TUTOR_TYPE = 'A' THEN AM.NAME\t\n" +
					" \t\tWHEN UE.TUTOR_TYPE IN ('AT','T') THEN TM.NAME\t\n" +
					" \t\tELSE ''\t\n" +
					" \t\tEND CORRECTOR,\t\n" +
					"\t\tES.TAST_COMPLETION_MARK, ES.LANGUAGE_USE_MARK, ES.DISCOURSE_MARK, ES.FLUENCY_MARK, ES.PRONUNCIATION_MARK, ES.CONTENT_MARK, \n" +
					" \t\tROW_NUMBER() OVER (PARTITION BY EH.USER_ESSAY_RAWID ORDER BY QUIZ_INDEX) RNUM\t\n" +
					" \t\tFROM USER_HOMEWORK_TRX UH\t\n" +
					" \t\tINNER JOIN USER_MST UM ON UM.RAWID = UH.USER_RAWID\t\n" +
					" \t\tINNER JOIN CLASS_MST CM ON CM.RAWID = UH.CLASS_RAWID\t\n" +
					" \t\tINNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = UH.CONTENTS_RAWID\t\n" +
					" \t\tINNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL\t\n" +
					" \t\tINNER JOIN USER_ESSAY_TRX UE ON UE.USER_HOMEWORK_RAWID = UH.RAWID\t\n" +
					" \t\tLEFT JOIN USER_ESSAY_HISTORY_TRX EH ON EH.USER_ESSAY_RAWID = UE.RAWID\t\n" +
					"       LEFT JOIN ESSAY_SCORE_TRX ES ON ES.USER_ESSAY_RAWID = UE.RAWID  " +
					"\t\tLEFT JOIN ACADEMY_MST AM ON AM.RAWID = UE.TUTOR_RAWID\t\n" +
					" \t\tLEFT JOIN TUTOR_MST TM ON TM.RAWID = UE.TUTOR_RAWID\t\n" +
					" \t\tWHERE UH.RAWID = ? \t\n" +
					" \t\tAND TO_CHAR(UH.SUBJECT_DT, 'YYYY-MM-DD') = ?\t\n" +
					" \t\tORDER BY EH.QUIZ_INDEX\t\n" +
					"\t)\t\n" +
					" \tGROUP BY\t\n" +
					" \tCLASS_NAME, USER_NAME, HW_RAWID, BOOK_NAME, TITLE, USER_RAWID, SUBJECT_DT,\t\n" +
					" \tSTATUS, ESSAY_TYPE_CD, TO_CHAR(CORRECT), TO_CHAR(CORRECT_COMMENT), CORRECT_YN, \t\n" +
					" \tCORRECTOR, FIRST_ESSAY, SECOND_ESSAY,\t\n" +
					" \tFIRST_RECORD_YN, SECOND_RECORD_YN, SCORE, \n" +
					"   TAST_COMPLETION_MARK, LANGUAGE_USE_MARK, DISCOURSE_MARK, FLUENCY_MARK, PRONUNCIATION_MARK, CONTENT_MARK \n" +
					" )\t\n";
	
			// The order of binding must match the placeholders: the homework id comes first, then
			// the date string.
			dataList.add(uh_rawid);
			dataList.add(subject_dt);
			rowset = das.select(null, sql, dataList);
	
			if(rowset.size() > 0)
			{
				// Only the first row is used. Column values are read below under lowercase keys.
				tempMap = (LinkedHashMap<Object, Object>)rowset.get(0);
				// LEFT JOINs and the ELSE '' branches can yield nulls. Turning every null into ""
				// keeps the toString() and equals("") calls below from throwing. Only values are
				// replaced, not keys, so the iteration over keySet is not disturbed.
				for (Object key : tempMap.keySet()) if (tempMap.get(key) == null) tempMap.put(key, "");
	
				xml.append("<RESULT>\n");
				// '&' is escaped before the other characters so that the ampersands of entities
				// added later are not escaped a second time.
				xml.append("	<CLASS_NAME>"+tempMap.get("class_name").toString().replaceAll("&","&amp;").replaceAll("\n", "<br>").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"","&quot;")+"</CLASS_NAME>\n");
				xml.append("	<USER_NAME>"+tempMap.get("user_name").toString().replaceAll("&","&amp;").replaceAll("\n", "<br>").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"","&quot;")+"</USER_NAME>\n");
				xml.append("	<BOOK_NAME>"+tempMap.get("book_name").toString().replaceAll("&","&amp;").replaceAll("\n", "<br>").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"","&quot;")+"</BOOK_NAME>\n");
				xml.append("	<TITLE>"+tempMap.get("title").toString().replaceAll("&","&amp;").replaceAll("\n", "<br>").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"","&quot;")+"</TITLE>\n");
				// Date, type, status and flag values are written without escaping.
				xml.append("	<SUBJECT_DT>"+tempMap.get("subject_dt")+"</SUBJECT_DT>\n");
				xml.append("	<ESSAY_TYPE_CD>"+tempMap.get("essay_type_cd")+"</ESSAY_TYPE_CD>\n");
				xml.append("	<STATUS>"+tempMap.get("status")+"</STATUS>\n");
				xml.append("	<CORRECT>"+tempMap.get("correct").toString().replaceAll("&","&amp;").replaceAll("\n", "<br>").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"","&quot;")+"</CORRECT>\n");
				xml.append("	<CORRECT_COMMENT>"+tempMap.get("correct_comment").toString().replaceAll("&","&amp;").replaceAll("\n", "<br>").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"","&quot;")+"</CORRECT_COMMENT>\n");
				xml.append("	<CORRECT_YN>"+tempMap.get("correct_yn")+"</CORRECT_YN>\n");
				xml.append("	<CORRECTOR>"+tempMap.get("corrector").toString().replaceAll("&","&amp;").replaceAll("\n", "<br>").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"","&quot;")+"</CORRECTOR>\n");
					// An empty score, including a null turned into "" above, still produces a
					// SCORE element, but with every attribute blank. This keeps the element's
					// attribute set the same for each essay type.
					if(!tempMap.get("score").equals(""))
					{
						// speech essays carry fluency/pronunciation marks, written essays carry a content mark
						if(tempMap.get("essay_type_cd").equals("SPEECH")) {
							xml.append("	<SCORE tast_completion_mark=\""+tempMap.get("tast_completion_mark")+"\" language_use_mark=\""+tempMap.get("language_use_mark")+"\" discourse_mark=\""+tempMap.get("discourse_mark")+"\" fluency_mark=\""+tempMap.get("fluency_mark")+"\" pronunciation_mark=\""+tempMap.get("pronunciation_mark")+"\" score=\""+tempMap.get("score")+"\" ></SCORE>\n");
						}
						else {
							xml.append("	<SCORE tast_completion_mark=\""+tempMap.get("tast_completion_mark")+"\" language_use_mark=\""+tempMap.get("language_use_mark")+"\" discourse_mark=\""+tempMap.get("discourse_mark")+"\" content_mark=\""+tempMap.get("content_mark")+"\" score=\""+tempMap.get("score")+"\" ></SCORE>\n");
						}
					}
					else
					{
						// Any type other than SPEECH gets the content_mark form, matching the
						// scored branch above.
						if(tempMap.get("essay_type_cd").equals("SPEECH"))
							xml.append("	<SCORE tast_completion_mark=\"\" language_use_mark=\"\" discourse_mark=\"\" fluency_mark=\"\" pronunciation_mark=\"\" score=\"\" ></SCORE>\n");
						else
							xml.append("	<SCORE tast_completion_mark=\"\" language_use_mark=\"\" discourse_mark=\"\" content_mark=\"\" score=\"\" ></SCORE>\n");
					}
				xml.append("	<FIRST_ANSWER>"+tempMap.get("first_answer").toString().replaceAll("&","&amp;").replaceAll("\n", "<br>").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"","&quot;")+"</FIRST_ANSWER>\n");
				xml.append("	<SECOND_ANSWER>"+tempMap.get("second_answer").toString().replaceAll("&","&amp;").replaceAll("\n", "<br>").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"","&quot;")+"</SECOND_ANSWER>\n");
				xml.append("	<QUIZ> \n");
					// An empty quizList leaves the QUIZ element with no children.
					if(quizList.size() != 0)
					{
						for(int i=0;i<quizList.size();i++)
						{
							// Element names carry the list index, so three quizzes produce QUIZ_0,
							// QUIZ_1 and QUIZ_2. Only the correct text is escaped; the times and
							// sound URL go into the attributes as they are.
							SMQuiz_neat quiz = (SMQuiz_neat)quizList.get(i);
	
							CorrectEndTime = quiz.CorrectEndTime;
							CorrectStartTime = quiz.CorrectStartTime;
							SoundUrl = quiz.SoundUrl;
							CorrectText = quiz.CorrectText.toString().replaceAll("&","&amp;").replaceAll("\n", "<br>").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"","&quot;");
	
							xml.append("		<QUIZ_"+i+" starttime=\""+CorrectStartTime+"\" endtime=\""+CorrectEndTime+"\" correcttext=\""+CorrectText+"\" soundurl=\""+SoundUrl+"\"></QUIZ_"+i+">\n");
						}
					}
				xml.append("	</QUIZ> \n");
				xml.append("</RESULT>\n");
			}
		}
		catch(Exception e)
		{
			// The partial XML is printed to standard output before the exception is logged, and
			// the method then still returns it.
			System.out.println("-------------------------------------");
			System.out.println(xml);
			logger.error(e);
		}
		return xml;
	}
	
	/**
	 * class_list is a comma-separated list of class ids. period_type is either "day" or a value
	 * whose second '_'-separated part is a week count. order is the ORDER BY text. The result is
	 * empty if order fails the pattern check or if any exception is logged.
	 */
	public LinkedList<Object> getWritingEnquiry(String class_list, String enquiry_dt, String period_type, String order)
	{
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		
		try
		{
			das = new DAS3(AppConfig.getInstance().getDBName());
						
			// Each id gets its own placeholder through inPlaceholders, so ids are bound rather
			// than spliced into the SQL. Surrounding spaces are trimmed when they are bound.
			String[] classIds = class_list.split(",");
			// The first branch of the UNION covers assignments set for a whole class. It counts
			// per assignment how many user rows are written, checked (WRITING_CHECK_CD '2E') and
			// rewritten, then formats each count over the total. For example, 3 written out of 5
			// gives "3/5". Its RAWID values are prefixed 'C:'.
			sql = "/* use:WEB; method-name:"+this.getClass().getName()+" */" 
					+ "SELECT * FROM ( " 
					+ "    SELECT RAWID, CLASS_NAME, SUBJECT_DT, WRITING_TYPE_NAME, SAVE_TYPE, BOOK_NAME, WRITING_TITLE, " 
					+ "    WRITING_CNT||'/'||WRITING_TOTAL_CNT WRITING_RATE, " 
					+ "    WRITING_CHECK_CNT||'/'||WRITING_TOTAL_CNT WRITING_CHECK_RATE, " 
					+ "    REWRITING_CNT||'/'||WRITING_TOTAL_CNT REWRITING_RATE " 
					+ "    FROM ( " 
					+ "        SELECT RAWID, CLASS_NAME, SUBJECT_DT, WRITING_TYPE_NAME, SAVE_TYPE, BOOK_NAME, WRITING_TITLE, " 
					+ "        COUNT(WU_RAWID) WRITING_TOTAL_CNT, SUM(WRITING_YN) WRITING_CNT, " 
					+ "        SUM(WRITING_CHECK_YN) WRITING_CHECK_CNT, SUM(REWRITING_YN) REWRITING_CNT " 
					+ "        FROM ( " 
					+ "            SELECT 'C:'||WC.RAWID RAWID, CM.CLASS_NAME, TO_CHAR(WC.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT, CM2.NAME WRITING_TYPE_NAME, " 
					+ "            '공통' SAVE_TYPE, NVL(BM.BOOK_NAME, '-') BOOK_NAME, WC.WRITING_TITLE, WU.RAWID WU_RAWID " 
					+ "            , DECODE(WU.WRITING_YN, 'Y', 1, 0) WRITING_YN, DECODE(WU.WRITING_CHECK_CD, '2E', 1, 0) WRITING_CHECK_YN, " 
					+ "            DECODE(WU.REWRITING_YN, 'Y', 1, 0) REWRITING_YN " 
					+ "            FROM WRITING_CLASS_TRX WC " 
					+ "            INNER JOIN CLASS_MST CM ON CM.RAWID = WC.CLASS_RAWID " 
					+ "            LEFT JOIN BOOK_MST BM ON BM.RAWID = WC.BOOK_RAWID " 
					+ "            INNER JOIN WRITING_USER_TRX WU ON WU.WRITING_CLASS_TRX_RAWID = WC.RAWID "	
					+ "\t\t\t INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = 'WRITING_TYPE_CD' AND CM2.CODE = WU.WRITING_TYPE_CD " 
					+ "            AND WU.DEL_YN = ? " 
					+ "            WHERE WC.CLASS_RAWID IN (" + inPlaceholders(classIds.length) + ") ";

			// "N" is bound first because the DEL_YN placeholder sits in the join condition, which
			// comes before the IN list in the SQL text.
			dataList.add("N");
			for(String classId : classIds) dataList.add(classId.trim());
			
			// In day mode the subject date must equal enquiry_dt exactly.
			if(period_type.equals("day"))
			{
				sql = sql.concat("AND WC.SUBJECT_DT = ? ");
				dataList.add(enquiry_dt);
			}
			else
			{
				// Otherwise the window excludes enquiry_dt itself and runs up to enquiry_dt plus
				// weeks×7 days. For a period_type like "x_2" that covers the 14 days after the
				// date.
				sql = sql.concat("AND WC.SUBJECT_DT > ? AND WC.SUBJECT_DT <= TO_DATE(?) + (? * 7) ");
				dataList.add(enquiry_dt);
				dataList.add(enquiry_dt);
				// A period_type without '_' throws an exception here. It is caught below, and an
				// empty list is returned.
				dataList.add(period_type.split("_")[1]);
			}

			// The second branch takes individual assignments, meaning user rows with no class
			// assignment. Because each such row stands alone, it emits the fixed strings '1/1' or
			// '0/1', keeping the same column shape as the counted rates above. Its RAWID values
			// are prefixed 'P:'.
			sql = sql.concat( "        ) " 
					+ "        GROUP BY RAWID, CLASS_NAME, SUBJECT_DT, SAVE_TYPE, WRITING_TYPE_NAME, BOOK_NAME, WRITING_TITLE " 
					+ "    ) " 
					+ "    UNION ALL " 
					+ "    SELECT 'P:'||WU.RAWID RAWID, CM.CLASS_NAME, TO_CHAR(WU.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT, CM2.NAME WRITING_TYPE_NAME, " 
					+ "    '개별' SAVE_TYPE, NVL(BM.BOOK_NAME, '-') BOOK_NAME, WU.WRITING_TITLE, " 
					+ "     DECODE(WU.WRITING_YN, 'Y', '1/1', '0/1') WRITING_YN, DECODE(WU.WRITING_CHECK_CD, '2E', '1/1', '0/1') WRITING_CHECK_YN, " 
					+ "    DECODE(WU.REWRITING_YN, 'Y', '1/1', '0/1') REWRITING_YN " 
					+ "    FROM WRITING_USER_TRX WU " 
					+ "\t LEFT JOIN CODE_MST CM2 ON CM2.CATEGORY = 'WRITING_TYPE_CD' AND CM2.CODE = WU.WRITING_TYPE_CD " 
					+ "    INNER JOIN CLASS_MST CM ON CM.RAWID = WU.CLASS_RAWID " 
					+ "    LEFT JOIN BOOK_MST BM ON BM.RAWID = WU.BOOK_RAWID " 
					+ "    WHERE WU.WRITING_CLASS_TRX_RAWID IS NULL AND WU.CLASS_RAWID IN (" + inPlaceholders(classIds.length) + ") AND WU.DEL_YN = ? ");
	
			// Here the IN list precedes the DEL_YN placeholder, so the binding order is reversed
			// compared with the first branch.
			for(String classId : classIds) dataList.add(classId.trim());
			dataList.add("N");
			
			if(period_type.equals("day"))
			{
				sql = sql.concat("AND WU.SUBJECT_DT = ? ");
				dataList.add(enquiry_dt);
			}
			else
			{
				sql = sql.concat("AND WU.SUBJECT_DT > ? AND WU.SUBJECT_DT <= TO_DATE(?) + (? * 7) ");
				dataList.add(enquiry_dt);
				dataList.add(enquiry_dt);
				dataList.add(period_type.split("_")[1]);
			}

			// the sort clause cannot be bound as a parameter, so only plain column lists are accepted
			if(order.matches("[\\w\\s,.]+"))
			{
				// The leading ')' closes the "SELECT * FROM (" opened at the start, so the
				// ordering applies across both UNION branches.
				sql = sql.concat(") ORDER BY "+order);
	
				rowset = das.select(null, sql, dataList);
			}
		}
		catch(Exception e)
		{
			logger.error(e);
		}
		// The list is still empty if order was rejected, because the query is never run in that
		// case.
		return rowset;		
	}

	/**
	 * Builds a comma-separated run of count placeholders, for example "?,?,?" for 3. A count of 0
	 * yields an empty string.
	 */
	private String inPlaceholders(int count)
	{
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < count; i++) sb.append(i == 0 ? "?" : ",?");
		return sb.toString();
	}
}
