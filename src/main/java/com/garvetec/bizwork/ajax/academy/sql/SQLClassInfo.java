/*
 * Looks up one class's name together with its grade's name and code (the CODE_MST row in category
 * GRADE_CD) and returns them as a single INFO element inside RESULT.
 */
package com.garvetec.bizwork.ajax.academy.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLClassInfo {
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(getClass());
	private String sql = "";

	public StringBuilder getClassInfoToXML(String class_rawid) {
		StringBuilder xml = new StringBuilder();

		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();

		try {
			das = new DAS3 (AppConfig.getInstance().getDBName());

			sql  = "SELECT CM.CLASS_NAME, CM2.NAME GRADE_NAME, CM2.CODE GRADE_CODE \n";
			sql += "FROM CLASS_MST CM \n";
			sql += "INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = ? AND CM2.CODE = CM.GRADE_CD \n";
			sql += "WHERE CM.RAWID = ? \n";

			dataList.add("GRADE_CD");
			dataList.add(class_rawid);

			rowset = das.select(null, sql, dataList);

			// When no class matches, get(0) throws, the catch logs it, and the builder comes back
			// empty.
			LinkedHashMap temp = (LinkedHashMap) rowset.get(0);

			xml.append("<RESULT>\n");

			// "&" is replaced first so the entities added by the later replacements are not
			// escaped a second time.
			xml.append("	<INFO class_name=\"" + temp.get("class_name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") + "\" grade_name=\"" + temp.get("grade_name") + "\" grade_code=\"" + temp.get("grade_code") + "\" />\n");

			xml.append("</RESULT>\n");
		}
		catch (Exception e) {
			logger.error(e);
		}

		return xml;
	}

}
