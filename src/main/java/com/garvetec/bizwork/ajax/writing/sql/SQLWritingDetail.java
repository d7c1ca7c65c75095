/*
 * Builds an XML view of the student rows behind one selected writing entry, with their submission,
 * correction and rewrite states and dates. getWritingInfo runs a UNION of two queries on
 * WRITING_USER_TRX. The first keeps undeleted rows whose user is still linked to the class; the
 * second adds undeleted submitted rows whether or not that link exists. The rows then become one
 * TOPIC element, taken from the first row, and one LIST element per row inside USER.
 */
package com.garvetec.bizwork.ajax.writing.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLWritingDetail {
	private Logger logger = Logger.getLogger(this.getClass());
	
	private DAS3 das = null;
	private String sql = "";
	
	/**
	 * A "C:" id matches every user row of that class entry through WRITING_CLASS_TRX_RAWID. Any
	 * other id matches one row by RAWID after "C:", "E:" and "P:" are removed. base_order is
	 * appended verbatim after ORDER BY and sorts the combined result. Errors are logged and
	 * rethrown as a RuntimeException.
	 */
	public StringBuilder getWritingInfo(String select_rawid, String base_order, String user_type, String user_rawid) {
		StringBuilder xml = new StringBuilder();
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		LinkedHashMap temp;
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			sql = " SELECT WU.RAWID   \n " +
				" , CM.CLASS_NAME   \n " +
				" , UM.NAME||'['||UM.USER_ID||']' USER_NAME   \n " +
				" , WU.WRITING_TITLE   \n " +
				" , DECODE(WU.WRITING_YN, 'Y', '1', '0') SUBMITTED   \n " +
				" , DECODE(WU.WRITING_CHECK_CD, 'N', '0', '2E', '1', '2') CORRECTED   \n " +
				" , DECODE(WU.REWRITING_YN, 'Y', '1', '0') FINAL_EDITING   \n " +
				" , TO_CHAR(WU.WRITING_FIRST_DT,'YYYY-MM-DD') WRITING_FIRST_DT" +
				",TO_CHAR(WU.WRITING_DT,'YYYY-MM-DD') WRITING_DT" +
				", TO_CHAR(WU.CHECK2_DT,'YYYY-MM-DD') CHECK2_DT  \n " +
				" , WU.TUTOR_RAWID   \n " +
				" , WU.WRITING_CHECK_CD  \n " +
				" ,CASE\t \n " +
				" \tWHEN WU.WRITING_TYPE_CD = 'A' AND WU.WRITING_YN = 'Y' AND WU.WRITING_CHECK_CD <> '2E' THEN 'Y'  \n " +
				" \tELSE 'N'\t \n " +
				" END WRITING_YN\t \n " +
				" FROM WRITING_USER_TRX WU";
			sql = sql + "   \n  INNER JOIN USER_MST UM ON UM.RAWID = WU.USER_RAWID   \n ";
			sql = sql + " INNER JOIN CLASS_MST CM ON CM.RAWID = WU.CLASS_RAWID  \n ";
			sql = sql + " LEFT JOIN TUTOR_MST TM ON TM.RAWID = ?  \n";
			sql = sql + " INNER JOIN CLASS_USER_LINK_MST CLM ON CLM.USER_RAWID = UM.RAWID AND WU.CLASS_RAWID = CLM.CLASS_RAWID ";
			// Binds are added in the order their placeholders appear in the statement: user_rawid,
			// entry id, then the same pair again for the second branch.
			dataList.add(user_rawid);
			if(select_rawid.indexOf("C:") != -1) {
				//공통글
				sql = sql + "  \n   WHERE WU.WRITING_CLASS_TRX_RAWID = ? " ;
			}else{
				//개별,로컬
				sql = sql + "  \n  WHERE WU.RAWID = ? " ;
			}
			dataList.add(select_rawid.replace("C:", "").replace("E:", "").replace("P:", ""));
			sql = sql + "  AND  WU.DEL_YN = 'N'  ";
			
			//제출완료
			sql = sql + " \n UNION " +
				" \n SELECT WU.RAWID   \n " +
				", CM.CLASS_NAME   \n " +
				", UM.NAME||'['||UM.USER_ID||']' USER_NAME   \n " +
				", WU.WRITING_TITLE   \n " +
				", DECODE(WU.WRITING_YN, 'Y', '1', '0') SUBMITTED   \n " +
				", DECODE(WU.WRITING_CHECK_CD, 'N', '0', '2E', '1', '2') CORRECTED   \n " +
				", DECODE(WU.REWRITING_YN, 'Y', '1', '0') FINAL_EDITING   \n " +
				", TO_CHAR(WU.WRITING_FIRST_DT,'YYYY-MM-DD') WRITING_FIRST_DT" +
				",TO_CHAR(WU.WRITING_DT,'YYYY-MM-DD') WRITING_DT" +
				", TO_CHAR(WU.CHECK2_DT,'YYYY-MM-DD') CHECK2_DT  \n " +
				", WU.TUTOR_RAWID   \n " +
				", WU.WRITING_CHECK_CD  \n " +
				",CASE\t \n " +
				"\tWHEN WU.WRITING_TYPE_CD = 'A' AND WU.WRITING_YN = 'Y' AND WU.WRITING_CHECK_CD <> '2E' THEN 'Y'  \n " +
				"\tELSE 'N'\t \n " +
				"END WRITING_YN\t \n " +
				"FROM WRITING_USER_TRX WU   \n " +
				"INNER JOIN USER_MST UM ON UM.RAWID = WU.USER_RAWID   \n " +
				"INNER JOIN CLASS_MST CM ON CM.RAWID = WU.CLASS_RAWID   \n " +
				"LEFT JOIN TUTOR_MST TM ON TM.RAWID = ? "
				;
			dataList.add(user_rawid);
			if(select_rawid.indexOf("C:") != -1) {
				//공통글
				sql = sql + "  \n   WHERE WU.WRITING_CLASS_TRX_RAWID = ? ";
			}else{
				//개별,로컬
				sql = sql + "  \n  WHERE WU.RAWID = ? " ;
			}
			dataList.add(select_rawid.replace("C:", "").replace("E:", "").replace("P:", ""));
			sql = sql + "  \n  AND WRITING_YN = 'Y'  " + 
					" \n AND WU.DEL_YN = 'N'  \n "+
					"ORDER BY " + base_order;
			rowset = das.select(null, sql, dataList);

			xml.append("<RESULT>\n");
			for(int i=0; i < rowset.size(); i++) {
				temp = (LinkedHashMap) rowset.get(i);
				// Nulls become empty strings so that the toString and equals("") calls below never
				// meet null.
				for (Object key : temp.keySet()) if (temp.get(key) == null) temp.put(key, "");
				if(i == 0) {
					// The title comes from the first row only. & is replaced first so that the
					// entities added by the later replacements are not escaped a second time.
					xml.append("\t<TOPIC title=\""+temp.get("writing_title").toString()
						.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;")
						+"\" />\n");
					xml.append("\t<USER>\n");
				}

				// Flags map 0 to X and 1 to O, and a present date is appended in parentheses.
				// Example: a submitted row with a first date gives submitted="O(YYYY-MM-DD) " with
				// a trailing space.
				xml.append("\t\t<LIST " +
					"rawid=\""+temp.get("rawid")+"\" " +
					"class_name=\""+temp.get("class_name").toString()
						.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;")+"\" " +
					"user_name=\""+temp.get("user_name").toString()
						.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;")+"\" " +
					"submitted=\""+temp.get("submitted").toString().replace("0", "X").replace("1", "O"));
				if(!temp.get("writing_first_dt").equals("")) {
					xml.append("("+temp.get("writing_first_dt") + ") ");
				}
				xml.append("\" " +
					"corrected=\""+temp.get("corrected").toString().replace("0", "X").replace("1", "O").replace("2", "△"));
				if(!temp.get("check2_dt").equals("")) {
					xml.append("("+temp.get("check2_dt") + ")");
				}
				xml.append("\" " +
					"final_editing=\""+temp.get("final_editing").toString().replace("0", "X").replace("1", "O"));
				// The rewrite date appears only when FINAL_EDITING is 1, even if WRITING_DT has a
				// value.
				if(temp.get("final_editing").toString().equals("1") && !temp.get("writing_dt").equals("")) {
					xml.append("("+temp.get("writing_dt") + ")");
				}
				xml.append("\" ");
				xml.append("writing_yn=\""
						+temp.get("writing_yn") +	"\"");
				
				xml.append(" />\n");
			}
			// USER opens on the first row, so it is closed only when rows exist; with no rows the
			// output is an empty RESULT element.
			if(rowset.size() > 0) {
				xml.append("\t</USER>\n");
			}
			xml.append("</RESULT>\n");
		} catch (Exception e) {
			logger.error(e);
			throw new RuntimeException(e);
		}
		return xml;
	}
}
