/*
 * Reads writing submissions and their correction markup from the database, and returns them either
 * as one XML string or as a list of per-row maps for display. getWritingEnquiry lists class-wide
 * assignments (ids prefixed "C:") and individual ones (ids prefixed "P:") with completion ratios,
 * and wringAllPrint accepts those prefixed ids to fetch printable rows. getCorrectViewList builds
 * a single RESULT document for one writing row id. Correction markup stored as div/font fragments
 * is flattened by getWriting, which calls getComment to find each segment's nested correction.
 * Each query method creates a fresh DAS3 and overwrites the shared sql field before calling
 * select, and bindList expands a comma list into bind placeholders.
 */
package com.garvetec.bizwork.ajax.writing.sql;

import com.garvetec.core.config.AppConfig;
import com.sun.org.apache.xml.internal.security.exceptions.Base64DecodingException;
import com.sun.org.apache.xml.internal.security.utils.Base64;

import java.io.StringReader;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SQLWritingEnquiry {
	
	/**
	 * Replaced at the start of each query method, so it holds the connection object of the most
	 * recent call.
	 */
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(getClass());
	/**
	 * Holds the last SQL text built by any method; each method reassigns it from scratch rather
	 * than appending to an earlier value.
	 */
	private String sql = "";
	
	// 작문 첨삭 결과를 XML로 조회 (select_rawid : writing_user_trx rawid)
	public StringBuilder getCorrectViewList(String select_rawid) {
		StringBuilder xml = new StringBuilder();
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		LinkedHashMap tempMap = new LinkedHashMap<>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			// Bind order must match dataList: the first "?" is WRITING_YN ("Y") and the second is
			// the row id, so only written rows are returned.
			sql = "/* use:WEB; method-name:"+this.getClass().getName()+" */SELECT WU.WRITING, WU.WRITING_TITLE, WU.REWRITING, WU.WRITING_CHECK, WU.WRITING_CHECK_COMMENT, NVL(WU.WRITING_SCORE, 0) WRITING_SCORE, WU.WITH_HOMEWORK_YN, WU.SCRIPT_PICTURE_YN, CM.TEXT_EN, CM.TEXT_KR, CM.CATEGORY_CD||'/'||CM.CATEGORY_CD||'_'||CM.SUB_CATEGORY_CD||'_'||CM.UNIT_LEVEL||'_'||CM.UNIT_ORDER||'.jpg' IMG_SRC, TO_CHAR(WU.WRITING_DT, 'YYYY-MM-DD') WRITING_DT, TO_CHAR(WU.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT, TO_CHAR(NVL(WU.CHECK2_DT, WU.CHECK1_DT), 'YYYY-MM-DD') CHECK_DT FROM WRITING_USER_TRX WU LEFT JOIN USER_HOMEWORK_TRX UH ON UH.RAWID = WU.USER_HOMEWORK_RAWID LEFT JOIN CONTENTS_MST CM ON CM.RAWID = UH.CONTENTS_RAWID WHERE WU.WRITING_YN = ? AND WU.RAWID = ? ";
			
			dataList.add("Y");
			dataList.add(select_rawid);
			
			// Runs as a separate query with inner joins, so a row missing its class, tutor,
			// academy or user yields no names here while the main query can still succeed.
			String sql2 = "/* use:WEB; method-name:"+this.getClass().getName()+" */SELECT AM.NAME ACADEMY_NAME, CM.CLASS_NAME, UM.NAME USER_NAME, TM.NAME TUTOR_NAME FROM WRITING_USER_TRX WU INNER JOIN USER_MST UM ON UM.RAWID = WU.USER_RAWID INNER JOIN CLASS_MST CM ON CM.RAWID = WU.CLASS_RAWID INNER JOIN TUTOR_MST TM ON TM.RAWID = WU.TUTOR_RAWID INNER JOIN ACADEMY_MST AM ON AM.RAWID = CM.ACADEMY_RAWID WHERE WU.RAWID = ? ";
			LinkedList<String> dataList2 = new LinkedList<String>();
			dataList2.add(select_rawid);
			
			LinkedList<Object> rowset2 = das.select(null,sql2,dataList2);
			rowset = das.select(null,sql,dataList);
			
			if (rowset.size() > 0) {
				tempMap = (LinkedHashMap) rowset.get(0);
				// Nulls become empty strings so the toString and equals calls below cannot fail on
				// a missing column value.
				for (Object key : tempMap.keySet()) if (tempMap.get(key) == null) tempMap.put(key, "");
				// When the name query finds nothing, an empty map is used and the four name keys
				// are filled with "", so the name elements are still emitted, just empty.
				LinkedHashMap tempMap2 = rowset2.size() > 0 ? (LinkedHashMap) rowset2.get(0) : new LinkedHashMap();
				for (String key : new String[] {"academy_name", "class_name", "tutor_name", "user_name"}) if (tempMap2.get(key) == null) tempMap2.put(key, "");
				
				// The raw correction markup is both escaped into WRITING_CHECK and flattened by
				// getWriting into WRITING_CHECK_PRINT; an empty value becomes "<root></root>"
				// there and yields "".
				String tempXml = tempMap.get("writing_check").toString();
				String writing = this.getWriting(tempXml);
				
				xml.append("<RESULT>\n");
				// Newlines become "<br>" before the entity escaping runs, so the tag is itself
				// escaped and an XML consumer reads the literal text "<br>". "&" is escaped first
				// so the entities added afterwards are not escaped twice.
				xml.append("\t<WRITING_TITLE>"+tempMap.get("writing_title").toString().replaceAll("\n","<br>").replaceAll("&","&amp;").replaceAll("<","&lt;").replaceAll(">","&gt;").replaceAll("'","&apos;").replaceAll("\"","&quot;")+"</WRITING_TITLE>\n");
				xml.append("\t<WRITING>"+tempMap.get("writing").toString().replaceAll("\n","<br>").replaceAll("&","&amp;").replaceAll("<","&lt;").replaceAll(">","&gt;").replaceAll("'","&apos;").replaceAll("\"","&quot;")+"</WRITING>\n");
				xml.append("\t<WRITING_CHECK>"+tempMap.get("writing_check").toString().replaceAll("\n","<br>").replaceAll("&","&amp;").replaceAll("<","&lt;").replaceAll(">","&gt;").replaceAll("'","&apos;").replaceAll("\"","&quot;")+"</WRITING_CHECK>\n");
				xml.append("\t<WRITING_CHECK_PRINT>"+writing.replaceAll("\n","<br>").replaceAll("&","&amp;").replaceAll("<","&lt;").replaceAll(">","&gt;").replaceAll("'","&apos;").replaceAll("\"","&quot;")+"</WRITING_CHECK_PRINT>\n");
				xml.append("\t<WRITING_CHECK_COMMENT>"+tempMap.get("writing_check_comment").toString().replaceAll("\n","<br>").replaceAll("&","&amp;").replaceAll("<","&lt;").replaceAll(">","&gt;").replaceAll("'","&apos;").replaceAll("\"","&quot;")+"</WRITING_CHECK_COMMENT>\n");
				xml.append("\t<REWRITING>"+tempMap.get("rewriting").toString().replaceAll("\n","<br>").replaceAll("&","&amp;").replaceAll("<","&lt;").replaceAll(">","&gt;").replaceAll("'","&apos;").replaceAll("\"","&quot;")+"</REWRITING>\n");
				xml.append("\t<SCORE>"+tempMap.get("writing_score")+"</SCORE>\n");
				// The source text is added only when both flags are "Y"; otherwise TEXT_EN and
				// TEXT_KR are left out entirely.
				if(tempMap.get("with_homework_yn").equals("Y") && tempMap.get("script_picture_yn").equals("Y")) {
					
					String text_en = tempMap.get("text_en").toString();
					String text_kr = tempMap.get("text_kr").toString().trim();
					
					String temp_en = "";
					String temp_kr = "";
					
					// A non-empty Korean text means both columns already hold plain text; only
					// Windows line breaks ("\r\n") are turned into "<br>" here.
					if(!text_kr.equals("")) // 이미 변환되어있으면 그대로 xml화시킨다.
					{
						temp_en = text_en.replaceAll("\r\n", "<br>").replaceAll("&","&amp;").replaceAll("<","&lt;").replaceAll(">","&gt;").replaceAll("'","&apos;").replaceAll("\"","&quot;");
						temp_kr = text_kr.replaceAll("\r\n", "<br>").replaceAll("&","&amp;").replaceAll("<","&lt;").replaceAll(">","&gt;").replaceAll("'","&apos;").replaceAll("\"","&quot;");;
						
						xml.append("\t<TEXT_EN>"+temp_en+"</TEXT_EN>\n");
						xml.append("\t<TEXT_KR>"+temp_kr+"</TEXT_KR>\n");
					}
					else // xml로 되어있는 text_en --> xml변환시킨다.
					{
						DocumentBuilder docBuilder = null;
						Document doc_text_en = null;
						// 외부 엔티티는 해석하지 않는다.
						DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
						// Both external-entity features and entity expansion are switched off, so
						// entity references in the decoded text are not resolved while parsing.
						docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						docFactory.setExpandEntityReferences(false);
						docBuilder = docFactory.newDocumentBuilder();
						
						try {
							// Only a Base64 failure is caught; if the text decodes but is not
							// well-formed XML, parse throws and the outer catch turns it into a
							// RuntimeException.
							String decode_text_en = new String(Base64.decode(text_en));
							doc_text_en = docBuilder.parse(new InputSource(new StringReader(decode_text_en)));
						} catch (Base64DecodingException e){
							// Base64가 아니면 일반 텍스트로 처리한다.
						}
						
						// A null document means the Base64 decode failed, so the text is used as
						// plain text: "\n" is removed and "\r" becomes "<br>". text_kr is empty on
						// this path, so TEXT_KR is empty.
						if(doc_text_en == null){
							
							text_en = text_en.replaceAll("\n","").replaceAll("\r","<br>").replaceAll("&","&amp;").replaceAll("<","&lt;").replaceAll(">","&gt;").replaceAll("'","&apos;").replaceAll("\"","&quot;");
							
							xml.append("\t<TEXT_EN>"+text_en+"</TEXT_EN>\n");
							xml.append("\t<TEXT_KR>"+text_kr+"</TEXT_KR>\n");
						}else{
							NodeList list_textEn = doc_text_en.getElementsByTagName("TEXT_ENGLISH");
							NodeList list_textKr = doc_text_en.getElementsByTagName("TEXT_KOREAN");
						
							// English and Korean lines are paired by index, so the document must
							// hold at least as many TEXT_KOREAN elements as TEXT_ENGLISH. Two
							// pairs give "line1<br>line2<br>" in each element.
							for(int i=0; i<list_textEn.getLength();i++){
								temp_en = temp_en.concat(list_textEn.item(i).getTextContent()+"<br>");
								temp_kr = temp_kr.concat(list_textKr.item(i).getTextContent()+"<br>");
							}

							temp_en = temp_en.replaceAll("&","&amp;").replaceAll("<","&lt;").replaceAll(">","&gt;").replaceAll("'","&apos;").replaceAll("\"","&quot;");
							temp_kr = temp_kr.replaceAll("&","&amp;").replaceAll("<","&lt;").replaceAll(">","&gt;").replaceAll("'","&apos;").replaceAll("\"","&quot;");
						
							xml.append("\t<TEXT_EN>"+temp_en+"</TEXT_EN>\n");
							xml.append("\t<TEXT_KR>"+temp_kr+"</TEXT_KR>\n");
						}
					}
					
				}
				
				xml.append("\t<ACADEMY_NAME>"+tempMap2.get("academy_name").toString().replaceAll("&","&amp;").replaceAll("<","&lt;").replaceAll(">","&gt;").replaceAll("'","&apos;").replaceAll("\"","&quot;")+"</ACADEMY_NAME>\n");
				xml.append("\t<CLASS_NAME>"+tempMap2.get("class_name").toString().replaceAll("\n","<br>").replaceAll("&","&amp;").replaceAll("<","&lt;").replaceAll(">","&gt;").replaceAll("'","&apos;").replaceAll("\"","&quot;")+"</CLASS_NAME>\n");
				xml.append("\t<TUTOR_NAME>"+tempMap2.get("tutor_name").toString().replaceAll("&","&amp;").replaceAll("<","&lt;").replaceAll(">","&gt;").replaceAll("'","&apos;").replaceAll("\"","&quot;")+"</TUTOR_NAME>\n");
				xml.append("\t<USER_NAME>"+tempMap2.get("user_name").toString().replaceAll("&","&amp;").replaceAll("<","&lt;").replaceAll(">","&gt;").replaceAll("'","&apos;").replaceAll("\"","&quot;")+"</USER_NAME>\n");
				xml.append("\t<WRITING_DT>"+tempMap.get("writing_dt")+"</WRITING_DT>\n");
				xml.append("\t<SUBJECT_DT>"+tempMap.get("subject_dt")+"</SUBJECT_DT>\n");
				xml.append("\t<CHECK_DT>"+tempMap.get("check_dt")+"</CHECK_DT>\n");
			}else{
				// With no matching writing row, the result is just an empty
				// "<RESULT>\n</RESULT>\n".
				xml.append("<RESULT>\n");
			}
			
			xml.append("</RESULT>\n");
			
		} catch (Exception e) {
			logger.error(e);
			// Failures are logged and rethrown unchecked, so callers get an exception here instead
			// of a partial XML string.
			throw new RuntimeException(e);
		}
		return xml;
	}
	
	/**
	 * Returns one map per matching row, keyed by lowercase column names. On any failure it logs
	 * and returns the rows built so far, which may be none.
	 */
	public LinkedList wringAllPrint(String select_rawid, String user_type, String user_rawid) {
		StringBuilder xml = new StringBuilder();
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		LinkedList resultRowset = new LinkedList();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			// The inner IN subquery is left open; the WHERE clause and the closing parenthesis are
			// appended below according to the id prefix and user type.
			sql = "/* use:WEB; method-name:"+this.getClass().getName()+" */  SELECT AM.NAME ACADEMY_NAME, CLM.CLASS_NAME, UM.NAME USER_NAME, TM.NAME TUTOR_NAME, \n"
					+ "       WU.WRITING, WU.WRITING_TITLE, WU.REWRITING, WU.WRITING_CHECK, WU.WRITING_CHECK_COMMENT, \n"
					+ "       NVL(WU.WRITING_SCORE, 0) WRITING_SCORE, WU.WITH_HOMEWORK_YN, WU.SCRIPT_PICTURE_YN, CM.TEXT_EN, CM.TEXT_KR, \n"
					+ "       CM.CATEGORY_CD||'/'||CM.CATEGORY_CD||'_'||CM.SUB_CATEGORY_CD||'_'||CM.UNIT_LEVEL||'_'||CM.UNIT_ORDER||'.jpg' IMG_SRC, \n"
					+ "       TO_CHAR(WU.WRITING_DT, 'YYYY-MM-DD') WRITING_DT, TO_CHAR(WU.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT, \n"
					+ "       TO_CHAR(NVL(WU.CHECK2_DT, WU.CHECK1_DT), 'YYYY-MM-DD') CHECK_DT \n"
					+ " FROM WRITING_USER_TRX WU \n"
					+ " INNER JOIN USER_MST UM   ON UM.RAWID = WU.USER_RAWID \n"
					+ "  LEFT JOIN CLASS_MST CLM     ON CLM.RAWID = WU.CLASS_RAWID \n"
					+ "  LEFT JOIN TUTOR_MST TM      ON TM.RAWID = WU.TUTOR_RAWID \n"
					+ " INNER JOIN ACADEMY_MST AM     ON AM.RAWID = CLM.ACADEMY_RAWID \n"
					+ " LEFT JOIN USER_HOMEWORK_TRX UH ON UH.RAWID = WU.USER_HOMEWORK_RAWID \n"
					+ " LEFT JOIN CONTENTS_MST CM ON CM.RAWID = UH.CONTENTS_RAWID \n"
					+ " WHERE WU.WRITING_YN = ?   \n"
					+ "		AND WU.RAWID IN (SELECT WU.RAWID FROM WRITING_USER_TRX WU   \n"
					+ "		  INNER JOIN USER_MST UM ON UM.RAWID = WU.USER_RAWID  \n"
					+ "		  INNER JOIN CLASS_MST CM ON CM.RAWID = WU.CLASS_RAWID  \n"
					+ "		  LEFT JOIN TUTOR_MST TM ON TM.RAWID = ?   ";
			
			// Binds in order: "Y" for WRITING_YN, then user_rawid for the tutor join TM.RAWID,
			// then the stripped id, then possibly user_rawid again.
			dataList.add("Y");
			dataList.add(user_rawid);
			
			// An id containing "C:" selects every writing under that class assignment; any other
			// id is matched as a single writing row. For example "C:123" binds "123" to
			// WRITING_CLASS_TRX_RAWID, while "P:45" binds "45" to WU.RAWID.
			if (select_rawid.indexOf("C:") != -1){
				sql = sql.concat("  \n   WHERE WU.WRITING_CLASS_TRX_RAWID = ? AND  WU.DEL_YN = 'N' ");
			}else{
				sql = sql.concat("  \n  WHERE WU.RAWID = ? AND  WU.DEL_YN = 'N' ");
			}
			dataList.add(select_rawid.replace("C:", "").replace("E:", "").replace("P:", ""));
			// 원장은 자기 학원의, 학생은 본인의, 강사는 소속 학원의 글만 조회한다.
			if (user_type.equals("A")){
				sql = sql.concat("AND CM.ACADEMY_RAWID = ? )");
				dataList.add(user_rawid);
			}else if (user_type.equals("S")){
				sql = sql.concat("AND WU.USER_RAWID = ? )");
				dataList.add(user_rawid);
			}else{
				sql = sql.concat("AND CM.ACADEMY_RAWID = TM.ACADEMY_RAWID )");
			}
			
			rowset = das.select(null,sql,dataList);
						
			
			for(int i=0; i<rowset.size(); i++) {
				
				LinkedHashMap<String, String> resultMap = new LinkedHashMap<String, String>();
				LinkedHashMap tempMap = (LinkedHashMap)rowset.get(i);
				// Nulls become empty strings so every toString call below has a value to work on.
				for (Object key : tempMap.keySet()) if (tempMap.get(key) == null) tempMap.put(key, "");
				
				String tempXml = tempMap.get("writing_check").toString();
				String writing = this.getWriting(tempXml);
				
				resultMap.put("writing_title", tempMap.get("writing_title").toString().replaceAll("&","&amp;").replaceAll("<","&lt;").replaceAll(">","&gt;").replaceAll("'","&apos;").replaceAll("\"","&quot;").replaceAll("\n","<br>"));
				// Markers stored as "##lt;##" and "##gt;##" contain no characters that the
				// preceding escapes touch, so they survive and are then turned into entities.
				resultMap.put("writing", tempMap.get("writing").toString().replaceAll("&","&amp;").replaceAll("<","&lt;").replaceAll(">","&gt;").replaceAll("##lt;##","&lt;").replaceAll("##gt;##","&gt;").replaceAll("\n","<br>")); // ##lt;##, ##gt;## 를 &lt;, &gt; 로 변환
				// The flattened correction keeps its font markup unescaped so it can render as
				// HTML.
				resultMap.put("writing_check_print", writing.replaceAll("\n","<br>"));
				// Unlike the other text fields, the comment is not escaped; its stored markers are
				// turned back into raw "<", ">" and "&".
				resultMap.put("writing_check_comment", tempMap.get("writing_check_comment").toString().replaceAll("\n","<br>").replaceAll("##lt;##","<").replaceAll("##gt;##",">").replaceAll("##amp;##","&"));  // ##lt;##, ##gt;##, ##amp;## 를 <, >, & 로 복원
				resultMap.put("rewriting", tempMap.get("rewriting").toString().replaceAll("&","&amp;").replaceAll("<","&lt;").replaceAll(">","&gt;").replaceAll("'","&apos;").replaceAll("\"","&quot;").replaceAll("\n","<br>"));
				// Academy, tutor and user names and the three dates are copied without any
				// escaping.
				resultMap.put("academy_name", tempMap.get("academy_name").toString());
				resultMap.put("class_name", tempMap.get("class_name").toString().replaceAll("&","&amp;").replaceAll("<","&lt;").replaceAll(">","&gt;").replaceAll("'","&apos;").replaceAll("\"","&quot;").replaceAll("\n","<br>"));
				resultMap.put("tutor_name", tempMap.get("tutor_name").toString());
				resultMap.put("user_name", tempMap.get("user_name").toString());
				resultMap.put("writing_dt", tempMap.get("writing_dt").toString());
				resultMap.put("subject_dt", tempMap.get("subject_dt").toString());
				resultMap.put("check_dt", tempMap.get("check_dt").toString());
				
				resultRowset.add(resultMap);
			}
			
		} catch (Exception e) {
			logger.error(e);
		}
		return resultRowset;
	}
	
	/**
	 * Lists class-wide and individual writing assignments for the given classes and period. On any
	 * failure it logs and returns an empty list.
	 */
	public LinkedList getWritingEnquiry(String class_list, String enquiry_dt, String period_type, String order){

		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			LinkedList<String> classParams = new LinkedList<String>();
			// The same placeholder string is used in both halves of the UNION, so classParams is
			// bound twice, once for each half.
			String classMarks = bindList(class_list, classParams);
			
			// The class-wide half groups each class assignment's student rows and builds ratios
			// such as "3/5": five student rows, three of which are written. Ids are prefixed "C:"
			// for wringAllPrint.
			sql = "/* use:WEB; method-name:"+this.getClass().getName()+" */ \n"+
					"SELECT * FROM (  \n"+
					"    SELECT RAWID, CLASS_NAME, SUBJECT_DT, WRITING_TYPE_NAME, SAVE_TYPE, BOOK_NAME, WRITING_TITLE,  \n"+
					"    WRITING_CNT||'/'||WRITING_TOTAL_CNT WRITING_RATE,  \n"+
					"    WRITING_CHECK_CNT||'/'||WRITING_TOTAL_CNT WRITING_CHECK_RATE,  \n"+
					"    REWRITING_CNT||'/'||WRITING_TOTAL_CNT REWRITING_RATE  \n"+
					"    FROM (  \n"+
					"        SELECT RAWID, CLASS_NAME, SUBJECT_DT, WRITING_TYPE_NAME, SAVE_TYPE, BOOK_NAME, WRITING_TITLE,  \n"+
					"       COUNT(WU_RAWID) WRITING_TOTAL_CNT, SUM(WRITING_YN) WRITING_CNT,  \n"+
					"        SUM(WRITING_CHECK_YN) WRITING_CHECK_CNT, SUM(REWRITING_YN) REWRITING_CNT  \n"+
					"        FROM (  \n"+
					"            SELECT 'C:'||WC.RAWID RAWID, CM.CLASS_NAME, TO_CHAR(WC.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT, CM2.NAME WRITING_TYPE_NAME,  \n"+
					"            '공통' SAVE_TYPE, NVL(BM.BOOK_NAME, '-') BOOK_NAME, WC.WRITING_TITLE, WU.RAWID WU_RAWID  \n"+
					"            , DECODE(WU.WRITING_YN, 'Y', 1, 0) WRITING_YN, DECODE(WU.WRITING_CHECK_CD, '2E', 1, 0) WRITING_CHECK_YN,  \n"+
					"            DECODE(WU.REWRITING_YN, 'Y', 1, 0) REWRITING_YN  \n"+
					"            FROM WRITING_CLASS_TRX WC  \n"+
					"            INNER JOIN CLASS_MST CM ON CM.RAWID = WC.CLASS_RAWID  \n"+
					"            LEFT JOIN BOOK_MST BM ON BM.RAWID = WC.BOOK_RAWID  \n"+
					"            INNER JOIN WRITING_USER_TRX WU ON WU.WRITING_CLASS_TRX_RAWID = WC.RAWID AND WU.DEL_YN = ?  \n"+
					"			 INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = 'WRITING_TYPE_CD' AND CM2.CODE = WU.WRITING_TYPE_CD  \n"+
					"			 LEFT JOIN CLASS_USER_LINK_MST CLM ON CLM.USER_RAWID = WU.USER_RAWID AND WU.CLASS_RAWID = CLM.CLASS_RAWID  \n"+
					"               \n"+
					"           WHERE WC.CLASS_RAWID IN ("+classMarks+") ";
			
			// This half places DEL_YN before the class IN list, so "N" must be bound before the
			// class ids.
			dataList.add("N");
			dataList.addAll(classParams);
			
			
			// "day" matches one exact date. Any other value must carry a week count after "_". For
			// example "week_2" binds "2", covering enquiry_dt through enquiry_dt plus 14 days.
			if(period_type.equals("day")){
				sql = sql.concat(" \n AND WC.SUBJECT_DT = ? ");
				dataList.add(enquiry_dt);
			}else{
				sql = sql.concat(" \n AND WC.SUBJECT_DT >= ? AND WC.SUBJECT_DT <= TO_DATE(?) + (? * 7) ");
				dataList.add(enquiry_dt);
				dataList.add(enquiry_dt);
				dataList.add(period_type.split("_")[1]);
			}
			// AND binds tighter than OR, so a student row counts if the student is still linked to
			// the class, or if the student is unlinked but did write.
			sql = sql.concat(" AND (WU.WRITING_YN = 'Y'AND CLM.CLASS_RAWID IS NULL OR CLM.CLASS_RAWID IS NOT NULL)  \n"+
					"      )  \n"+
					"        GROUP BY RAWID, CLASS_NAME, SUBJECT_DT, SAVE_TYPE, WRITING_TYPE_NAME, BOOK_NAME, WRITING_TITLE  \n"+
					"    )  \n"+
					"    UNION ALL  \n"+
					"    SELECT 'P:'||WU.RAWID RAWID, CM.CLASS_NAME, TO_CHAR(WU.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT, CM2.NAME WRITING_TYPE_NAME,  \n"+
					"    '개별' SAVE_TYPE, NVL(BM.BOOK_NAME, '-') BOOK_NAME, WU.WRITING_TITLE,   \n"+
					"    DECODE(WU.WRITING_YN, 'Y', '1/1', '0/1') WRITING_YN, DECODE(WU.WRITING_CHECK_CD, '2E', '1/1', '0/1') WRITING_CHECK_YN,  \n"+
					"    DECODE(WU.REWRITING_YN, 'Y', '1/1', '0/1') REWRITING_YN  \n"+
					"    FROM WRITING_USER_TRX WU  \n"+
					"	 LEFT JOIN CODE_MST CM2 ON CM2.CATEGORY = 'WRITING_TYPE_CD' AND CM2.CODE = WU.WRITING_TYPE_CD  \n"+
					"    INNER JOIN CLASS_MST CM ON CM.RAWID = WU.CLASS_RAWID  \n"+
					"    LEFT JOIN BOOK_MST BM ON BM.RAWID = WU.BOOK_RAWID  \n"+
					"    LEFT JOIN CLASS_USER_LINK_MST CLM ON CLM.USER_RAWID = WU.USER_RAWID AND WU.CLASS_RAWID = CLM.CLASS_RAWID  \n"+
					"    WHERE WU.WRITING_CLASS_TRX_RAWID IS NULL AND WU.CLASS_RAWID IN ("+classMarks+") AND WU.DEL_YN = ? ");

			// Here the class IN list comes before DEL_YN, so the bind order is reversed from the
			// first half.
			dataList.addAll(classParams);
			dataList.add("N");
			
			
			if(period_type.equals("day")){
				sql = sql.concat(" \n AND WU.SUBJECT_DT = ? ");
				dataList.add(enquiry_dt);
			}else{
				sql = sql.concat(" \n AND WU.SUBJECT_DT >= TO_DATE(?, 'yyyy-mm-dd') AND WU.SUBJECT_DT <= TO_DATE(?, 'yyyy-mm-dd') + (? * 7) ");
				dataList.add(enquiry_dt);
				dataList.add(enquiry_dt);
				dataList.add(period_type.split("_")[1]);
			}

			// The trailing ")" closes the outer SELECT * FROM ( opened at the start of the query.
			sql = sql.concat(" \n AND (WU.WRITING_YN = 'Y' AND CLM.CLASS_RAWID IS NULL OR CLM.CLASS_RAWID IS NOT NULL) ")+")";
			// 정렬 조건은 컬럼명, 공백, 쉼표, 점만 허용한다.
			if(order != null && order.matches("[\\w\\s,.]+")){
				sql = sql + " ORDER BY "+order;
			}

			rowset = das.select(null,sql,dataList);
									
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}
	
	/**
	 * Appends one "?" per comma-separated item and adds the trimmed item to params. For example
	 * "10, 20,30" gives "?,?,?" and ["10","20","30"]; an empty list string still gives one "?"
	 * bound to "".
	 */
	private String bindList(String list, List<String> params) {
		StringBuilder marks = new StringBuilder();
		for (String item : list.split(",")) {
			if (marks.length() > 0) {
				marks.append(",");
			}
			marks.append("?");
			params.add(item.trim());
		}
		return marks.toString();
	}
	
	public String getWriting(String strXML) throws Exception {
		StringBuffer sbWriting = new StringBuffer();
		
		/*
		 XML 예제
			<div>
				<font style="color:rgb(255, 0, 0);" align="center">The Great Smog</font>
				<div class="corr_view">
					<font style="color:rgb(0, 136, 0);" align="center">A WELL B WILLUB</font>
				</div>
			</div>
			<div>
				<font style="color:rgb(255, 0, 0);" align="center">of 1952</font>
				<div class="corr_view">
					<font style="color:rgb(0, 136, 0);" align="center">+AB V1</font>
				</div>
			</div>
			.
			.
		 */
		
		strXML = "<root>" + strXML.replace(".png\">", "png\"/>").replaceAll("&nbsp;","").replaceAll("&","&amp;") + "</root>";
		org.jdom.Document doc = new SAXBuilder().build (new java.io.StringReader (strXML));
		Element root = doc.getRootElement();
		List lDiv = root.getChildren("div");
		// Each top-level div must have a font child that carries a style attribute; otherwise the
		// calls below throw and the exception reaches the caller.
		for (Iterator iter = lDiv.iterator(); iter.hasNext();) {
			Element eDiv = (Element)iter.next();
			Element eFont = eDiv.getChild("font");
			Attribute attrStyle = eFont.getAttribute("style");
			String style = attrStyle.getValue();
			String text = eFont.getText().trim();
			String comment = this.getComment(eDiv);

			// Taking the first div of the sample: the text is "The Great Smog" and the comment is
			// the green font. With no "^", the output is the red font followed by "(" plus the
			// green font plus ") ".
			if (!comment.equals("")) 
			{
				//comment 처리
				
				if (comment.indexOf("^") > -1) {
					//만약 comment에 ^(SPACE) 기호가 있다면 앞에 붙인다.
					sbWriting.append("(" + comment);
					sbWriting.append(") <font style=\""+style+"\">"+text+"</font> ");
				} else {
					sbWriting.append("<font style=\""+style+"\">"+text+"</font>(");
					sbWriting.append(comment + ") ");
				}
				
				// Any segment text containing "." ends a paragraph, so two line breaks follow it;
				// this happens only for segments that have a comment.
				if (text.indexOf(".")>-1) {
					sbWriting.append("<br><br>");
				}
				
			} 
			else 
			{
				//comment 없으면..
				sbWriting.append("<font style=\""+style+"\">"+text+"</font> ");
			}
		}
		
		return sbWriting.toString();
	}
	
	/**
	 * Returns the first nested div that has a font child, rebuilt with its style and trimmed text
	 * only; other attributes such as align are dropped. Returns "" when there is none.
	 */
	public String getComment(Element parent) {
		List lDiv = parent.getChildren("div");
		for (Iterator iter = lDiv.iterator(); iter.hasNext();) {
			Element eDiv = (Element)iter.next();
			Element eFont = eDiv.getChild("font");
			if (eFont != null) 
			{
				Attribute attrStyle = eFont.getAttribute("style");	
				String style = attrStyle.getValue();
				String text = eFont.getText().trim();
				return "<font style=\""+style+"\">"+text+"</font>";
			}
		}
		return "";
	}
}
