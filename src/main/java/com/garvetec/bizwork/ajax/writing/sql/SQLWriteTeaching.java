/*
 * Stores and loads a teacher's correction of one student writing in WRITING_USER_TRX. saveTeaching
 * writes the corrected text, comment, score and a status code in one transaction and returns 1, or
 * 0 after a caught failure. getDraftComment reads one writing joined to its linked homework
 * content and returns it as a RESULT XML fragment. Each method puts a new DAS3 for the configured
 * database name into the shared das field. Caught errors are logged: saveTeaching rolls back, and
 * getDraftComment returns whatever XML it had built.
 */
package com.garvetec.bizwork.ajax.writing.sql;

import com.garvetec.core.config.AppConfig;
import com.sun.org.apache.xml.internal.security.exceptions.Base64DecodingException;
import com.sun.org.apache.xml.internal.security.utils.Base64;

import java.io.StringReader;
import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SQLWriteTeaching {
	private Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Replaced at the start of every call, so it only holds the accessor of the latest call.
	 */
	private DAS3 das = null;
	private String sql = "";

	// 선생님이 첨삭 하였을때, DB에 첨삭 글과 코멘트 저장
	public int saveTeaching(String writing_rawid, String draft, String comment, String save_type, String score) {

		int iResult = 0;
		LinkedHashMap<String, String> insertMap = new LinkedHashMap();
		LinkedList<String> dataList = new LinkedList();
		Connection conn = null;
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			// The client sends % and & as the tokens @percent; and @amp;, which are restored here;
			// "50@percent; @amp; up" is stored as "50% & up".
			insertMap.put("WRITING_CHECK", draft.replaceAll("@percent;", "%").replaceAll("@amp;", "&"));
			insertMap.put("WRITING_CHECK_COMMENT", comment.replaceAll("@percent;", "%").replaceAll("@amp;", "&"));
			insertMap.put("WRITING_SCORE", score);
			// save_type "1" stores 2M and any other value stores 2E; getUserList in
			// SQLWritingComment shows 2E as O and codes other than N as △.
			if(save_type.equals("1"))
				insertMap.put("WRITING_CHECK_CD", "2M");
			else
				insertMap.put("WRITING_CHECK_CD", "2E");
			insertMap.put("CHECK1_DT+SYSDATE", "");
			insertMap.put("CHECK2_DT+SYSDATE", "");
			
			dataList.add(writing_rawid);
			
			das.update(conn,"WRITING_USER_TRX", insertMap, "WHERE RAWID = ?" , dataList);
			
			// Commit runs only after the update returns; any exception skips it, the catch rolls
			// back and the result stays 0.
			das.commit(conn);
			
			iResult = 1;
			
		}catch(Exception e){
			das.rollback(conn);
			logger.error("com.garvetec.bizwork.ajax.writing.sql.saveTeaching"+e);
			iResult = 0;
		}
		return iResult;
	}

	public StringBuilder getDraftComment(String writing_rawid){
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList();

		StringBuilder xml = new StringBuilder();

		try{
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			// Left joins keep the writing row even without linked homework or content; then
			// IMG_SRC is null, because the DECODE yields '' and Oracle treats '' as NULL.
			sql = "/* use:WEB; method-name:"+this.getClass().getName()+" */\n" +
					" SELECT NVL(DBMS_LOB.GETLENGTH(WU.WRITING_CHECK), 0) W_CHK_LEN, WU.WRITING, WU.WRITING_TITLE, \n " +
					"WU.WRITING_CHECK, WU.WRITING_CHECK_COMMENT, NVL(WU.WRITING_SCORE, 0) WRITING_SCORE, \n" +
					" WU.WITH_HOMEWORK_YN, WU.SCRIPT_PICTURE_YN, CM.TEXT_EN, CM.TEXT_KR, \n " +      
					"DECODE(WU.USER_HOMEWORK_RAWID,NULL,'', CM.CATEGORY_CD||'/'||CM.CATEGORY_CD||'_'||CM.SUB_CATEGORY_CD||'_'||CM.UNIT_LEVEL||'_'||CM.UNIT_ORDER||'.JPG') AS IMG_SRC \n "+
					"FROM WRITING_USER_TRX WU \n "+
					"LEFT JOIN USER_HOMEWORK_TRX UH ON UH.RAWID = WU.USER_HOMEWORK_RAWID \n " +
					"LEFT JOIN CONTENTS_MST CM ON CM.RAWID = UH.CONTENTS_RAWID "+
					"WHERE WU.RAWID = ? ";

			dataList.add(writing_rawid);

			rowset = das.select(null, sql, dataList);
			// Only the first row is used; with no match get(0) throws, the catch logs it, and an
			// empty builder is returned, since nothing has been appended yet.
			LinkedHashMap temp = (LinkedHashMap) rowset.get(0);
			// Null columns become "" so the toString and equals calls below work on every column;
			// columns are read by lower-case alias.
			for (Object key : temp.keySet()) if (temp.get(key) == null) temp.put(key, "");

			xml.append("<RESULT>\n");
			// W_CHK_LEN is the CLOB length of WRITING_CHECK, or 0 when it is null, so an
			// uncorrected writing shows the student's original text as the draft.
			if (Integer.parseInt(temp.get("w_chk_len").toString()) == 0) {
				xml.append("	<WRITING_CHECK>"+
						temp.get("writing").toString().replaceAll("&", "&amp;").replaceAll("\n", "<br>").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\'", "&apos;").replaceAll("\"", "&quot;") +
						"</WRITING_CHECK>\n");
			}
			else {
				xml.append("	<WRITING_CHECK>"+
						temp.get("writing_check").toString().replaceAll("&", "&amp;").replaceAll("\n", "<br>").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\'", "&apos;").replaceAll("\"", "&quot;") +
						"</WRITING_CHECK>\n");
			}
			
			xml.append("	<WRITING_TITLE>"+temp.get("writing_title").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\'", "&apos;").replaceAll("\"", "&quot;")+"</WRITING_TITLE>\n");
			xml.append("	<WORD_CNT>"+(temp.get("writing").toString().trim().isEmpty() ? 0 : temp.get("writing").toString().trim().split("\\s+").length)+"</WORD_CNT>\n");
			xml.append("	<WRITING_CHECK_COMMENT>"+temp.get("writing_check_comment").toString().replaceAll("&", "&amp;").replaceAll("\n", "<br>").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\'", "&apos;").replaceAll("\"", "&quot;") +"</WRITING_CHECK_COMMENT>\n");
			xml.append("	<WRITING_SCORE>"+temp.get("writing_score")+"</WRITING_SCORE>\n");
			
			if(temp.get("with_homework_yn").equals("Y") && temp.get("script_picture_yn").equals("N")){
				// 숙제 연계이고 스크립트 사진이 아닌 경우 ==> 텍스트를 불러옴
				// 그 외의 경우 ==> 사진 경로를 불러옴
				String text_en = temp.get("text_en").toString();
				// Trimmed, so Korean text made only of whitespace counts as absent and sends the
				// English text down the Base64 path.
				String text_kr = temp.get("text_kr").toString().trim();
				String temp_en = "";
				String temp_kr = "";
				
				// text_kr 값존재 ==> text_en 도 그대로 사용
				if(!text_kr.equals("")) {
					temp_en = text_en.replaceAll("\r\n", "<br>").replaceAll("&","&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\'", "&apos;").replaceAll("\"", "&quot;");
					temp_kr = text_kr.replaceAll("\r\n", "<br>").replaceAll("&","&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\'", "&apos;").replaceAll("\"", "&quot;");
					xml.append("	<TEXT_EN>"+temp_en+"</TEXT_EN>\n");
					xml.append("	<TEXT_KR>"+temp_kr+"</TEXT_KR>\n");
				}else{
					// text_kr값 존재 x ==> Base64 로 인코딩된 text_en 을 xml parsing
					DocumentBuilder docBuilder = null;
					Document doc_text_en 	   = null;					
					
					// With this feature set, the parser rejects any input that contains a DOCTYPE
					// declaration.
					DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
					dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					docBuilder = dbFactory.newDocumentBuilder();					
					
					try {
						// Text that is not valid Base64 leaves doc_text_en null and falls through
						// to the plain-text branch.
						String decode_text_en = new String(Base64.decode(text_en), "UTF-8");
						doc_text_en           = docBuilder.parse(new InputSource(new StringReader(decode_text_en)));
					} catch (Base64DecodingException bde) {
						// Base64 가 아니면 단순 text값으로 처리
					}					
										
					// 단순 text값일경우
					if ( doc_text_en == null ) {
						
						text_en = text_en.replaceAll("\n", "").replaceAll("\r","<br>").replaceAll("&","&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\'", "&apos;").replaceAll("\"", "&quot;");
						
						xml.append("	<TEXT_EN>"+text_en+"</TEXT_EN>\n");
						xml.append("	<TEXT_KR>"+text_kr+"</TEXT_KR>\n");
					} else {												
						// English and Korean lines are paired by position: item i of each list is
						// appended with a <br> after it, and the English list sets how many items
						// are read.
						NodeList list_textEn = doc_text_en.getElementsByTagName("TEXT_ENGLISH");
						NodeList list_textKr = doc_text_en.getElementsByTagName("TEXT_KOREAN");
						
						for(int i=0; i<list_textEn.getLength(); i++) {
							temp_en = temp_en.concat(list_textEn.item(i).getTextContent() + "<br>");
							temp_kr = temp_kr.concat(list_textKr.item(i).getTextContent() + "<br>");
						}
						
						temp_en = temp_en.replaceAll("&","&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\'", "&apos;").replaceAll("\"", "&quot;");
						temp_kr = temp_kr.replaceAll("&","&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\'", "&apos;").replaceAll("\"", "&quot;");
						
						xml.append("	<TEXT_EN>"+temp_en+"</TEXT_EN>\n");
						xml.append("	<TEXT_KR>"+temp_kr+"</TEXT_KR>\n");
					}
				}
			}
			else
				xml.append("	<IMG_PATH>"+temp.get("img_src")+"</IMG_PATH>\n");


			xml.append("</RESULT>\n");

		} catch (Exception e) {
			logger.error(e);
		}

		return xml;
	}
}
