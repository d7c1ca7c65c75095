/*
 * Gathers recipients for correction messages. getUserList lists students from chosen class
 * writings or single writings, with submission and correction marks. getPhoneNumber returns the
 * names and phone numbers of chosen users as XML. Comma-separated id lists become bind
 * placeholders through toBindMarks, which appends their values to the same list later passed to
 * DAS3.select.
 */
package com.garvetec.bizwork.ajax.writing.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLWritingComment {
	private Logger logger = Logger.getLogger(this.getClass());
	private DAS3 das = null;
	private String sql = "";

	// 첨삭문자 보내기 (목록 분리만 하고 실제 발송은 하지 않음)
	public void sendComment(String send_type, String sms_type, String user_list, String title, String content, String user_phone_list, String parent_phone_list){		
	
		try{
			das = new DAS3(AppConfig.getInstance().getDBName());

			String[] u_list = user_list.split(",");
			String[] up_list = user_phone_list.split(",");
			String[] pp_list = parent_phone_list.split(",");

		}catch(Exception e){
			logger.error(e);
		}

	}

	// 문자 보낼 번호 가져오기
	public StringBuilder getPhoneNumber(String select_user_list) {
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuilder xml = new StringBuilder();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			// A null id list becomes IN (NULL), which matches no row, so the result is an empty
			// RESULT element.
			sql = "SELECT NAME||'['||USER_ID||']' USER_NAME, SHELNUM USER_PHONE, PARENTNUM PARENT_PHONE " +
					"FROM USER_MST WHERE RAWID IN ("+toBindMarks(select_user_list, dataList)+") ORDER BY USER_NAME ";

			rowset = das.select(null, sql, dataList);

			xml.append("<RESULT>\n");

			for (int i = 0; i < rowset.size(); i++) {
				LinkedHashMap temp = (LinkedHashMap) rowset.get(i);

				// Each user becomes one self-closing ROW element with escaped attribute values.
				xml.append("	<ROW" +
						" user_name=\"" + escapeXml(temp.get("user_name")) + "\"" +
						" student_phone=\"" + escapeXml(temp.get("user_phone")) + "\"" +
						" parent_phone=\""+ escapeXml(temp.get("parent_phone")) + "\"" +
						" />\n");
			}

			xml.append("</RESULT>\n");

		} catch (Exception e) {
			logger.error(e);
		}

		return xml;
	}

	// 기존 보내기 가능한 사람 명단 쿼리
	public LinkedList getUserList(String select_key_list) {
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		// Keys containing C: go to the list matched against WRITING_CLASS_TRX, and the rest, with
		// P: removed, to the list matched against WRITING_USER_TRX; both start with 0 so each IN
		// has a value, and "C:12,P:34" gives "0,12" and "0,34".
		String[] list = select_key_list.split(",");
		String common_list = "0";
		String each_list = "0";

		for(int i=0; i<list.length; i++){
			if(list[i].indexOf("C:") != -1){
				common_list = common_list.concat(","+list[i].replace("C:", ""));
			}
			else{
				each_list = each_list.concat(","+list[i].replace("P:", ""));
			}
		}

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			// Java evaluates the two toBindMarks calls left to right, so dataList holds the class
			// ids before the writing ids, matching the placeholder order; GROUP BY merges rows
			// that both branches return.
			sql = "/* use:WEB; method-name:"+this.getClass().getName()+" */"+
			"SELECT RAWID, CLASS_NAME, USER_NAME, SUBMITTED, CORRECTED "+ 
			"FROM (     SELECT UM.RAWID, CM.CLASS_NAME, UM.NAME||'['||UM.USER_ID||']' USER_NAME     , DECODE(WU.WRITING_YN, 'Y', 'O', 'X') SUBMITTED     , DECODE(WU.WRITING_CHECK_CD, '2E', 'O', 'N', 'X', '△')||'('||WU.WRITING_SCORE||')' CORRECTED     FROM WRITING_CLASS_TRX WC     INNER JOIN WRITING_USER_TRX WU ON WU.WRITING_CLASS_TRX_RAWID = WC.RAWID     INNER JOIN USER_MST UM ON UM.RAWID = WU.USER_RAWID     INNER JOIN CLASS_MST CM ON CM.RAWID = WU.CLASS_RAWID     WHERE WC.RAWID IN ("+toBindMarks(common_list, dataList)+")     "+
			"UNION ALL     SELECT UM.RAWID, CM.CLASS_NAME, UM.NAME||'['||UM.USER_ID||']' USER_NAME     , DECODE(WU.WRITING_YN, 'Y', 'O', 'X') SUBMITTED     , DECODE(WU.WRITING_CHECK_CD, '2E', 'O', 'N', 'X', '△')||'('||WU.WRITING_SCORE||')' CORRECTED     FROM WRITING_USER_TRX WU     INNER JOIN USER_MST UM ON UM.RAWID = WU.USER_RAWID     INNER JOIN CLASS_MST CM ON CM.RAWID = WU.CLASS_RAWID     WHERE WU.RAWID IN ("+toBindMarks(each_list, dataList)+") ) "+ 
			"GROUP BY RAWID, CLASS_NAME, USER_NAME, SUBMITTED, CORRECTED "+ 
			"ORDER BY CLASS_NAME, USER_NAME ";

			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			// On failure, the empty list created above is returned.
			logger.error(e);
		}

		return rowset;
	}

	private String escapeXml(Object value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	// 쉼표로 구분된 값들을 바인드 변수(?)로 바꾸고 값은 dataList 에 추가
	private String toBindMarks(String csv, LinkedList<String> dataList) {
		// 값이 없으면 NULL 로 비교
		if (csv == null)
			return "NULL";
		// Values are trimmed and bound in order: "1, 2,3" yields "?,?,?" and adds 1, 2 and 3 to
		// dataList.
		String[] values = csv.split(",");
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0)
				marks.append(",");
			marks.append("?");
			dataList.add(values[i].trim());
		}
		return marks.toString();
	}
}
