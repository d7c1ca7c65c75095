/*
 * Lists the users of one class as XML USER elements with their phone numbers and a flag showing
 * whether the user already appears in a current or upcoming payment of the academy. The query
 * result is turned straight into the returned RESULT text, and errors are logged and rethrown as
 * RuntimeException.
 */
package com.garvetec.bizwork.ajax.smcall.sql;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLUserList {

	private Logger logger = Logger.getLogger(this.getClass());
	
	private DAS3 das = null;
	String sql = "";
	
	public StringBuilder getNewUserList(String academy_rawid, String class_rawid) {
		StringBuilder xml = new StringBuilder();
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			sql  = "";
			// IS_USED is 'DISABLED' when the user matched the payment subquery and NULL otherwise,
			// since Oracle treats '' as NULL. Because Oracle puts NULLs first in descending order
			// by default, ORDER BY IS_USED DESC lists the users without a payment first, each
			// group ordered by name.
			sql += "SELECT RAWID, NAME, DECODE(UL.USER_RAWID, NULL, '', 'DISABLED') IS_USED, TELNUM, SHELNUM, PARENTNUM \n";
			sql += "FROM ( \n";
			sql += "	 SELECT UM.RAWID, UM.NAME||'('||UM.USER_ID||')' NAME, TELNUM, SHELNUM, PARENTNUM \n";
			sql += "	 FROM CLASS_USER_LINK_MST CU \n";
			sql += "	 INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID \n";
			sql += "	 WHERE CU.CLASS_RAWID = ? \n";
			sql += ") UM \n";
			sql += "LEFT JOIN ( \n";
			sql += "	 SELECT UPT.USER_RAWID \n";
			sql += "	 FROM SCALL_PAY_TRX CPT \n";
			sql += "	 LEFT JOIN SCALL_USER_PAY_TRX UPT ON UPT.SCALL_PAY_TRX_RAWID = CPT.RAWID \n";
			// A payment counts when it is paid and starts after today, or when today falls between
			// its start and end dates; today is compared as 'YYYY-MM-DD' text.
			sql += "	 WHERE ((TO_CHAR(SYSDATE, 'YYYY-MM-DD') < CPT.START_DT AND CPT.PAY_YN = 'Y') OR (TO_CHAR(SYSDATE, 'YYYY-MM-DD') BETWEEN CPT.START_DT AND CPT.END_DT)) ";
			sql += "    AND CPT.DEL_YN = ? \n";
			sql += "	 AND CPT.ACADEMY_RAWID = ? \n";
			// GROUP BY leaves one row per user, so a user with several matching payments still
			// appears only once in the list.
			sql += "	 GROUP BY UPT.USER_RAWID \n";
			sql += ") UL ON UL.USER_RAWID = UM.RAWID \n";
			sql += "ORDER BY IS_USED DESC, UM.NAME ASC \n";

			// Bind values follow the order of the ? marks: class, then the deleted flag 'N', then
			// academy.
			dataList.add(class_rawid);
			dataList.add("N");
			dataList.add(academy_rawid);
			
			rowset = das.select(null, sql, dataList);
			
			xml.append("<RESULT>\n");
			
			for(int i=0; i<rowset.size(); i++) {
				LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
				
				String rawid = temp.get("rawid").toString();
				String name = temp.get("name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;");
				String is_used = CommonUtil.objectNull(temp.get("is_used"));
				
				// The name and the phone numbers are escaped; missing numbers become empty values.
				xml.append("	<USER rawid=\"" + rawid + "\" name=\"" + name + "\" is_used=\"" + is_used + "\"  tel=\"" + escapeXml(temp.get("telnum")) + "\" shel=\"" + escapeXml(temp.get("shelnum")) + "\" parent=\"" + escapeXml(temp.get("parentnum")) + "\" />\n");
			}
			
			xml.append("</RESULT>\n");
			
		} catch(Exception e) {
			// On failure the error is logged and passed on to the caller.
			logger.error(e);
			throw new RuntimeException(e);
		}
		
		return xml;
	}
	
	private String escapeXml(Object value) {
		return CommonUtil.replaceXMLEscape(CommonUtil.objectNull(value));
	}
	
}
