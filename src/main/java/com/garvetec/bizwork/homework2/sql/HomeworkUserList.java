/*
 * Looks up the students tied to homework records: the distinct students of one class homework, and
 * the name behind a single homework row. Each method opens a DAS3 on the configured database and
 * logs failures instead of throwing.
 */
package com.garvetec.bizwork.homework2.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class HomeworkUserList {

	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());

	public LinkedList getCommomHomeworkUserList(String cHomeworkRawid) {

		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();

		String sql = "";
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */";
			sql = sql.concat("SELECT DISTINCT UM.NAME, UM.USER_ID ");
			sql = sql.concat("FROM USER_HOMEWORK_TRX UH ");
			sql = sql.concat("INNER JOIN USER_MST UM ON UM.RAWID = UH.USER_RAWID ");
			sql = sql.concat("WHERE UH.CLASS_HOMEWORK_TRX_RAWID = ? ");
			// The subquery keeps only rows of the class that owns this class homework, so the same
			// id is bound twice, once for each mark.
			sql = sql.concat("  AND UH.CLASS_RAWID = (SELECT CLASS_RAWID FROM CLASS_HOMEWORK_TRX WHERE RAWID = ?)");
			sql = sql.concat("ORDER BY UM.NAME ");
			dataList.add(cHomeworkRawid);
			dataList.add(cHomeworkRawid);
			rowset = das.select(null, sql, dataList);
		}
		catch (Exception e) {
			logger.error(e);
		}

		return rowset;
	}

	public String getEachHomeworkUser(String homeworkRawid) {
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		String sql = "";
		String sResult = "";

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */";
			sql = sql.concat("SELECT UM.NAME ");
			sql = sql.concat("FROM USER_HOMEWORK_TRX UH ");
			sql = sql.concat("INNER JOIN USER_MST UM ON UM.RAWID = UH.USER_RAWID ");
			sql = sql.concat("WHERE UH.RAWID = ? ");
			dataList.add(homeworkRawid);

			rowset = das.select(null, sql, dataList);
			// Reads the "name" key of the first row map. With no rows, get(0) throws, the error is
			// logged, and the empty string is returned.
			sResult = (String)((LinkedHashMap) rowset.get(0)).get("name");
		}
		catch (Exception e) {
			logger.error(e);
		}

		return sResult;
	}

}
