/*
 * Reads and records academy coupon data for administrators, opening a new DAS2 handle on "EN" in
 * each method and closing it in finally. getCouponAppList lists one month's coupon transactions
 * joined with academy, area-code and active coupon-plan rows, optionally for a single area.
 * getCouponAcademyList lists one area's academies with their remaining coupon balance.
 * insertAcademyCoupon records a coupon purchase and adds its count to the academy's balance inside
 * one transaction. All three methods overwrite the instance's sql, row and das fields, so calls on
 * one instance must not overlap.
 */
package com.garvetec.bizwork.admin.coupon.sql;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class AdminCoupon
{
	private	String		sql			= "";
	private	String		fileName	= getClass().getName();
	/**
	 * Holds the record most recently read by a list method and stays set after that method
	 * returns.
	 */
	private	DBRecord		row			= null;
	private	DAS2		das			= null;

	/**
	 * month must be in yyyymm form because it is compared with TO_CHAR(CREATE_DT, 'yyyymm'). Each
	 * row becomes a map with lower-case keys, and rows keep the order of the query result.
	 */
	public Vector<HashMap<String, String>> getCouponAppList(String month, String area_cd)
	{
		Vector<HashMap<String, String>>	vResult		= new Vector<HashMap<String, String>>();
		IHashMap					columnMap	= new IHashMap();
		String where_condition = "";

		// area_cd must not be null because equals is called on it. An empty value adds no area
		// filter, so every area of the month is listed.
		if(area_cd.equals(""))
			where_condition = "";
		else
		{
			// The area filter is a named bind added to the same map as month, so where it is
			// appended in the WHERE clause does not matter.
			where_condition = " AND AM.AREA_CD = :area_cd";
			columnMap.put("area_cd", area_cd);
		}

		try
		{
			das	= new DAS2("EN");

			// Only academies with FRANCHISE_CD 'N' and organization type 'AC' are listed.
			// TOTAL_PAY comes from the COUPON_TABLE_MST price whose coupon-plus-bonus count equals
			// the purchased count when the plan code is 'T'. Otherwise it is the plan's unit price
			// times the count, for example 15000 × 100 = 1500000, which is formatted with group
			// separators as text such as 1,500,000.
			sql =
			  "SELECT ACT.ACADEMY_RAWID, AM.NAME, CM.NAME AREA, "
			+ " ACT.PAY_COUPON_COUNT, ACT.PAY_YN, AM.PRESIDENT, "
			+ "   TO_CHAR (ACT.CREATE_DT, 'yyyy-mm-dd') CREATE_DT, AM.TEL_NUMBER, AM.CELL_NUMBER, ACT.PAY, "
			+ "   CASE "
			+ "     WHEN CP.COUPON_PLAN_CD = 'T' THEN TO_CHAR((SELECT CT.PRICE FROM COUPON_TABLE_MST CT WHERE CT.COUPON_COUNT + CT.BONUS_COUNT = ACT.PAY_COUPON_COUNT), '999,999,999') "
			+ "     ELSE TO_CHAR((CP.PRICE * ACT.PAY_COUPON_COUNT), '999,999,999') "
			+ "   END TOTAL_PAY "
			+ " FROM ACADEMY_COUPON_TRX ACT "
			+ " INNER JOIN ACADEMY_MST AM ON AM.RAWID = ACT.ACADEMY_RAWID AND AM.FRANCHISE_CD = 'N' AND AM.ORGANIZATION_TYPE_CD = 'AC' "
			+ " INNER JOIN CODE_MST CM ON CM.CODE = AM.AREA_CD AND CM.CATEGORY = 'AREA' "
			+ " INNER JOIN COUPON_PLAN_MST CP ON AM.FRANCHISE_CD = CP.FRANCHISE_CD AND AM.CHARGE_TYPE_CD = CP.CHARGE_TYPE_CD AND CP.USE_YN = 'Y' "
			+ " WHERE TO_CHAR (ACT.CREATE_DT, 'yyyymm') = :month " + where_condition;
			
			columnMap.put("month", month);
			das.select("getCouponAppList", sql, columnMap);

			while (das.next("getCouponAppList"))
			{
				row	= das.getRecord("getCouponAppList");

				HashMap<String, String>	temp	= new HashMap<String, String>();

				// Numeric columns are read with getInt and stored as decimal text, so every value
				// in the map is a String.
				temp.put("academy_rawid", Integer.toString(row.getInt("ACADEMY_RAWID")));
				temp.put("name", row.getValue("NAME"));
				temp.put("area", row.getValue("AREA"));
				temp.put("pay_coupon_count", Integer.toString(row.getInt("PAY_COUPON_COUNT")));
				temp.put("pay", Integer.toString(row.getInt("PAY")));
				temp.put("president", row.getValue("PRESIDENT"));
				// total_pay keeps the formatted text from TO_CHAR, while pay is the plain integer
				// text.
				temp.put("total_pay", row.getValue("TOTAL_PAY"));
				temp.put("create_dt", row.getValue("CREATE_DT"));
				temp.put("tel_number", row.getValue("TEL_NUMBER"));
				temp.put("cell_number", row.getValue("CELL_NUMBER"));
				temp.put("pay_yn", row.getValue("PAY_YN"));
				
				vResult.add(temp);
			}
		}
		catch (Exception ex)
		{
			// Any failure is rethrown unchecked, and the finally block still closes das.
			throw new RuntimeException(ex);
		}
		finally
		{
			das.close();
		}

		return vResult;

	}

	/**
	 * Returns true only after both the transaction insert and the balance change are committed. On
	 * an exception it prints the error, attempts a rollback and returns false.
	 */
	public boolean insertAcademyCoupon(String academy_rawid, String user_type, String user_rawid, String pay_coupon_count)
	{
		boolean bResult = false;
		ArrayList<String> columnMap = new ArrayList<String>();
		
		try
		{
			int flag = 0;
			// The transaction is begun on the fresh handle before any statement, so the purchase
			// row and the balance change commit together.
			das = new DAS2("EN");
			
			// 거래
			das.beginTrans();
			
			// PAY is the active plan's unit price, chosen by the academy's charge type and
			// franchise code through the two subqueries. LGD_OID is inserted empty, and PAY_YN is
			// set to 'Y' at once.
			sql = "INSERT INTO ACADEMY_COUPON_TRX (RAWID, ACADEMY_RAWID, CREATE_TYPE_CD, CREATE_BY, PAY_COUPON_COUNT, PAY, CREATE_DT, LGD_OID, PAY_YN) "
				+ "VALUES(SEQ_ACADEMY_COUPON_TRX.NEXTVAL, ?, ?, ?, ?, " 
				+ "(SELECT PRICE FROM COUPON_PLAN_MST WHERE USE_YN = 'Y' AND CHARGE_TYPE_CD = (" 
				+ "	SELECT CHARGE_TYPE_CD FROM ACADEMY_MST WHERE RAWID = ?)" 
				+ "	AND FRANCHISE_CD = (SELECT FRANCHISE_CD FROM ACADEMY_MST WHERE RAWID = ? )), SYSDATE, '', 'Y')";

			// Positional values must follow the order of the ? markers: academy, CREATE_TYPE_CD,
			// CREATE_BY, count, then academy twice for the two subqueries.
			columnMap.add(academy_rawid);
			columnMap.add(user_type);
			columnMap.add(user_rawid);
			columnMap.add(pay_coupon_count);
			columnMap.add(academy_rawid);
			columnMap.add(academy_rawid);
			
			flag = das.execute("insertAcademyCouponTrx", sql, columnMap);
			
			// When the insert affects no row, the method returns false before touching the balance
			// and without committing.
			if (flag < 1) return false;
			
			// The list is reused for the next statement, so the six earlier values must be removed
			// first.
			columnMap.clear();
			
			sql = "SELECT RAWID FROM ACADEMY_COUPON_MST WHERE ACADEMY_RAWID = :academy_rawid";
			
			IHashMap selectMap = new IHashMap();
			selectMap.put("academy_rawid", academy_rawid);
			das.select("selectAcademyCouponMst", sql, selectMap);
			
			
			// If a balance row exists, the count is added to it, so a balance of 20 plus a
			// purchase of 30 gives 50. Otherwise a new row starts the balance at the purchased
			// count.
			if(das.next("selectAcademyCouponMst"))
			{
				sql = "UPDATE ACADEMY_COUPON_MST SET REMAIN_COUPON_COUNT = REMAIN_COUPON_COUNT + ? WHERE ACADEMY_RAWID = ?";
				
				// The UPDATE binds count and then academy, while the INSERT below binds them in
				// the reverse order to match its own ? markers.
				columnMap.add(pay_coupon_count);
				columnMap.add(academy_rawid);
				
				das.execute("updateAcademyCouponMst", sql, columnMap);
			}
			else
			{
				sql = "INSERT INTO ACADEMY_COUPON_MST (RAWID, ACADEMY_RAWID, REMAIN_COUPON_COUNT, CREATE_DT) VALUES (SEQ_ACADEMY_COUPON_MST.NEXTVAL, ?, ?, SYSDATE)";
				
				columnMap.add(academy_rawid);
				columnMap.add(pay_coupon_count);
				
				das.execute("insertAcademyCouponMst", sql, columnMap);
			}
			
			// The affected-row count of the balance statement is not checked before the commit.
			das.commit();
			
			bResult = true;
		}
		catch (Exception ex)
		{
			System.out.println(ex);
			
			try
			{
				// A failing rollback is only printed, and the method still returns false.
				das.rollback();
			}
			catch (Exception ex1)
			{
				System.out.println("DAS Rollback Error !!");
			}
		}
		finally
		{
			das.close();
		}

		return bResult;
	}
	
	/**
	 * All three filters are required equality matches. REMAIN_COUPON_COUNT comes from a scalar
	 * subquery and is null for an academy without a balance row. Rows are ordered by academy name
	 * inside the wrapping SELECT.
	 */
	public Vector<HashMap<String, String>> getCouponAcademyList(String franchise_cd, String organization_cd, String area_cd)
	{
		Vector<HashMap<String, String>>	vResult		= new Vector<HashMap<String, String>>();
		IHashMap					columnMap	= new IHashMap();

		try
		{
			das	= new DAS2("EN");
			
			sql = 
			"SELECT * FROM (" + 
				"SELECT AM.RAWID, AM.NAME, AM.USER_ID, AM.PRESIDENT, AM.TEL_NUMBER, AM.CELL_NUMBER," +
				"(SELECT REMAIN_COUPON_COUNT FROM ACADEMY_COUPON_MST WHERE ACADEMY_RAWID = AM.RAWID ) REMAIN_COUPON_COUNT " +
				"FROM ACADEMY_MST AM " +
				"WHERE FRANCHISE_CD = :franchise_cd " +
				"AND ORGANIZATION_TYPE_CD = :organization_cd " +
				"AND AM.AREA_CD = :area_cd " +
				"ORDER BY AM.NAME" +
			")";

			columnMap.put("franchise_cd", franchise_cd);
			columnMap.put("organization_cd", organization_cd);
			columnMap.put("area_cd", area_cd);
			das.select("getCouponAcademyList", sql, columnMap);

			while (das.next("getCouponAcademyList"))
			{
				row	= das.getRecord("getCouponAcademyList");

				HashMap<String, String>	temp	= new HashMap<String, String>();

				temp.put("rawid", Integer.toString(row.getInt("RAWID")));
				temp.put("name", row.getValue("NAME"));
				temp.put("user_id", row.getValue("USER_ID"));
				temp.put("president", row.getValue("PRESIDENT"));
				temp.put("tel_number", row.getValue("TEL_NUMBER"));
				temp.put("cell_number", row.getValue("CELL_NUMBER"));
				temp.put("remain_coupon_count", Integer.toString(row.getInt("REMAIN_COUPON_COUNT")));
				
				vResult.add(temp);
			}
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
		finally
		{
			das.close();
		}

		return vResult;
	}

}
