/*
 * Looks up postal address rows in the ZIP_CODE table. The lookups go step by step: a keyword
 * search on DONG, then the distinct SI_DO values, then the GU_GUN values within one SI_DO, then
 * the DONG values within one SI_DO and GU_GUN pair. Each method opens its own DAS3 and binds its
 * inputs as parameters. It maps rows to ZipCode objects and logs any exception, returning an empty
 * list instead.
 */
package com.garvetec.bizwork.common.dao;

import com.garvetec.bizwork.common.model.ZipCode;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.DASAssistant;
import com.garvetec.core.util.DASAssistant2;

import java.util.ArrayList;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class ZipCodeDAO {
	
	private Logger log = Logger.getLogger(this.getClass());
	
	/**
	 * The search is a substring match, so "abc" matches any DONG containing it, and results are
	 * ordered by CODE.
	 */
	public ArrayList<ZipCode> selectZipCode(String dong) {
		ArrayList<ZipCode> zipcodeList = new ArrayList<>();
		LinkedList dataList = new LinkedList();
		String sql = "SELECT RAWID, CODE, SI_DO, GU_GUN, DONG, LI, DO_SEO, BUN_JI, APT_BD, ADDRESS FROM ZIP_CODE WHERE DONG LIKE ? ORDER BY CODE";
		// The wildcards are added here, not in the SQL. Any % or _ inside dong still acts as a
		// wildcard.
		dataList.add("%" + dong + "%");
		DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
		try {
			LinkedList rowset = das.select(null, sql, dataList);
			DASAssistant da = new DASAssistant(rowset);
			zipcodeList = da.getList(ZipCode.class);
		} catch (Exception e) {
			log.error(e);
		}
		return zipcodeList;
	}
	
	/**
	 * Returns one ZipCode per distinct SI_DO. Only that field is filled by the query.
	 */
	public ArrayList<ZipCode> selectZipCodeSido() {
		ArrayList<ZipCode> resultList = new ArrayList<>();
		String sql = "SELECT DISTINCT SI_DO FROM ZIP_CODE ORDER BY SI_DO ASC ";
		DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
		try {
			LinkedList rowset = das.select(null, sql, null);
			// DASAssistant2 takes the target class at construction, unlike DASAssistant, which
			// takes it in getList.
			DASAssistant2<ZipCode> da = new DASAssistant2<ZipCode>(rowset, ZipCode.class);
			resultList = da.getList();
		} catch (Exception e) {
			log.error(e);
		}
		return resultList;
	}
	
	/**
	 * Only SI_DO and GU_GUN are selected, so the other ZipCode fields are left unset.
	 */
	public ArrayList<ZipCode> selectZipCodeGugun(String siDo) {
		ArrayList<ZipCode> resultList = new ArrayList<>();
		LinkedList dataList = new LinkedList();
		String sql = "SELECT DISTINCT SI_DO, GU_GUN FROM ZIP_CODE WHERE SI_DO = ? ORDER BY SI_DO ASC, GU_GUN ASC ";
		dataList.add(siDo);
		DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
		try {
			LinkedList rowset = das.select(null, sql, dataList);
			DASAssistant2<ZipCode> da = new DASAssistant2<ZipCode>(rowset, ZipCode.class);
			resultList = da.getList();
		} catch (Exception e) {
			log.error(e);
		}
		return resultList;
	}
	
	public ArrayList<ZipCode> selectZipCodeDong(String siDo, String guGun) {
		ArrayList<ZipCode> resultList = new ArrayList<>();
		LinkedList dataList = new LinkedList();
		// TRIM(DONG) IS NOT NULL leaves out rows whose DONG is blank or only spaces, so empty
		// entries never reach the list.
		String sql = "SELECT DISTINCT SI_DO, GU_GUN, DONG FROM ZIP_CODE WHERE SI_DO = ? AND GU_GUN = ? AND TRIM(DONG) IS NOT NULL ORDER BY SI_DO ASC, GU_GUN ASC, DONG ASC ";
		dataList.add(siDo);
		dataList.add(guGun);
		DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
		try {
			LinkedList rowset = das.select(null, sql, dataList);
			DASAssistant2<ZipCode> da = new DASAssistant2<ZipCode>(rowset, ZipCode.class);
			resultList = da.getList();
		} catch (Exception e) {
			log.error(e);
		}
		return resultList;
	}	
}
