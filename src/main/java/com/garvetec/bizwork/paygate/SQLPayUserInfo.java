/*
 * Looks up a payer's name, email and cell number by RAWID, from ACADEMY_MST for business members
 * or from USER_MST for individual members. Each method runs one parameterised select and returns
 * the first row as a map. It returns null when no row matches or when the query throws; errors are
 * only logged.
 */
package com.garvetec.bizwork.paygate;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLPayUserInfo
{
	private Logger logger = Logger.getLogger(getClass());

	public SQLPayUserInfo()
	{

	}

	/****************************************************************************
	 * 설명 : ACADEMY_MST 테이블에서 기업회원 정보 가져 오기 위함.
	 ****************************************************************************/
	public LinkedHashMap<Object, Object> getAcademyPayUserInfo(String academy_rawid)
	{
		String sql = "";

		LinkedList<Object> rowset = null;
		LinkedList<String> dataList = new LinkedList<String>();
		DAS3 das = null;

		LinkedHashMap<Object, Object> info = null;
		try
		{
			das = new DAS3(AppConfig.getInstance().getDBName());

			sql = "SELECT NAME, EMAIL, CELL_NUMBER FROM ACADEMY_MST WHERE RAWID = ? ";
			dataList.add(academy_rawid);
			rowset = das.select(null, sql, dataList);

			// When several rows match, only the first one is returned.
			if (rowset.size() > 0)
			{
				info = (LinkedHashMap<Object, Object>) rowset.get(0);
			}
		}
		catch (Exception e)
		{
			logger.error(e);
		}

		return info;
	}

	/****************************************************************************
	 * 설명 : USER_MST 테이블에서 일반회원정보 가져 오기 위함.
	 ****************************************************************************/
	public LinkedHashMap<Object, Object> getPayUserInfo(String user_rawid)
	{
		String sql = "";

		LinkedList<Object> rowset = null;
		LinkedList<String> dataList = new LinkedList<String>();
		DAS3 das = null;

		LinkedHashMap<Object, Object> info = null;
		try
		{
			das = new DAS3(AppConfig.getInstance().getDBName());

			// SHELNUM is aliased to CELL_NUMBER, so both methods return maps with the same column
			// names.
			sql = "SELECT NAME, EMAIL, SHELNUM AS CELL_NUMBER FROM USER_MST WHERE RAWID = ? ";
			dataList.add(user_rawid);
			rowset = das.select(null, sql, dataList);

			if (rowset.size() > 0)
			{
				info = (LinkedHashMap<Object, Object>) rowset.get(0);
			}
		}
		catch (Exception e)
		{
			logger.error(e);
		}

		return info;
	}
}
