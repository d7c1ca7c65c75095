/*
 * Fetches user contact rows (name, id and the SHELNUM and PARENTNUM columns) for a set of keys.
 * The keys are either user rawids, matched directly, or homework rawids, joined to their users.
 * Both methods build one bind mark per key, sort by name, and return an empty list when the query
 * fails.
 */
package com.garvetec.bizwork.homework2.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class HomeworkUserHP {
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());

	/**
	 * The keys are matched against USER_MST.RAWID.
	 */
	public LinkedList getHPNumber2(String[] hw_key) {
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		String hw_rawids = "";
		String sql = "";

		// one bind placeholder per key
		for (int i = 0; i < hw_key.length; i++) {
			hw_rawids = hw_rawids.concat(",?");
			dataList.add(hw_key[i]);
		}
		// Drops the leading comma. An empty array makes substring(1) throw here, before the try,
		// so the exception reaches the caller; getHPNumber behaves the same way.
		hw_rawids = hw_rawids.substring(1);

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */";
			sql = sql.concat("SELECT RAWID, NAME, USER_ID, SHELNUM, PARENTNUM ");
			sql = sql.concat("FROM USER_MST ");
			sql = sql.concat("WHERE RAWID IN ("+ hw_rawids +") ");
			sql = sql.concat("ORDER BY NAME ");
			rowset = das.select(null, sql, dataList);
		}
		catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}

	/**
	 * The keys are matched against USER_HOMEWORK_TRX.RAWID, and each row also carries that
	 * homework's USER_RAWID.
	 */
	public LinkedList getHPNumber(String[] hw_key) {
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		String hw_rawids = "";
		String sql = "";

		// one bind placeholder per key
		for (int i = 0; i < hw_key.length; i++) {
			hw_rawids = hw_rawids.concat(",?");
			dataList.add(hw_key[i]);
		}
		hw_rawids = hw_rawids.substring(1);

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */";
			sql = sql.concat("SELECT UH.RAWID, UM.NAME, UM.USER_ID, UM.SHELNUM, UM.PARENTNUM, UH.USER_RAWID ");
			sql = sql.concat("FROM USER_HOMEWORK_TRX UH ");
			sql = sql.concat("INNER JOIN USER_MST UM ON UM.RAWID = UH.USER_RAWID ");
			sql = sql.concat("WHERE UH.RAWID IN ("+ hw_rawids +") ");
			sql = sql.concat("ORDER BY UM.NAME ");
			rowset = das.select(null, sql, dataList);
		}
		catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}
}
