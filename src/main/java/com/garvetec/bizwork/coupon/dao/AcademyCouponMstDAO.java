/*
 * Reads and changes each academy's coupon and cash balances through parameterized SQL run by the
 * inherited execute and select helpers. Coupon rows are keyed by academy id plus a coupon type
 * from the AppConfig key coupon.coupontypecd. Cash rows are keyed by a business type from
 * scall.callclasstype. Inserts, lookups and updates therefore only meet the same rows while those
 * properties keep their values. The single-row lookups map rows into an AcademyCouponMst through
 * DASAssistant and return null when nothing matches, while the other queries return the raw row
 * list.
 */
package com.garvetec.bizwork.coupon.dao;

import com.garvetec.bizwork.coupon.model.AcademyCouponMst;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.dao.ObjectDAO;
import com.garvetec.core.util.DASAssistant;

import java.sql.Connection;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

public class AcademyCouponMstDAO extends ObjectDAO {
	
	public AcademyCouponMstDAO(DAS3 das, Connection conn) {
		super(das, conn);
	}
	
	public AcademyCouponMstDAO() {
		
	}
	
	/**
	 * Returns true unless execute returns a negative value; RAWID comes from the sequence and
	 * CREATE_DT from the database clock.
	 */
	public boolean insertAcademyCouponMst(AcademyCouponMst bean) throws Exception {
		LinkedList dataList = new LinkedList();
		String sql = "INSERT INTO ACADEMY_COUPON_MST (RAWID, ACADEMY_RAWID, REMAIN_COUPON_COUNT, CREATE_DT, COUPON_TYPE ) " +
				"VALUES (SEQ_ACADEMY_COUPON_MST.NEXTVAL, ?, ?, SYSDATE, ? )";
		dataList.add(bean.getAcademyRawid());
		dataList.add(bean.getRemainCouponCount());
		dataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));
		int iResult = execute(sql, dataList);
		return iResult > -1;
	}
	
	public AcademyCouponMst selectAcademyCouponMst(int academyRawid) throws Exception {
		LinkedList dataList = new LinkedList();
		String sql = "SELECT RAWID, ACADEMY_RAWID, REMAIN_COUPON_COUNT, CREATE_DT FROM ACADEMY_COUPON_MST WHERE ACADEMY_RAWID = ? AND COUPON_TYPE = ?";
		dataList.add(academyRawid);
		dataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));
		LinkedList rowset = select(sql, dataList);
		DASAssistant da = new DASAssistant(rowset);
		// The empty check comes first, so no matching row yields null without asking DASAssistant
		// to map anything.
		AcademyCouponMst bean = rowset.isEmpty() ? null : (AcademyCouponMst)da.getBean(AcademyCouponMst.class);
		return bean;
	}
	
	public AcademyCouponMst selectAcademyCashMst(int academyRawid) throws Exception {
		LinkedList dataList = new LinkedList();
		// The MC cash product row drives this query, and the left join keeps it when no cash row
		// exists for the business type, leaving those columns null. MILEAGE_CASH is FREE_CASH only
		// while FREE_DT plus three months is still after now, else 0, and FREE_DT comes back
		// already shifted by three months. ADD_BOOK_PRICE is TOT_PRICE / 10, so 5000 gives 500.
		String sql =
				" SELECT ACM.RAWID, ACM.ACADEMY_RAWID, ACM.REMAIN_CASH,  \n" +
				" ACM.CREATE_DT ,ACPM.AC_PRICE, ACPM.TOT_PRICE , ACPM.TOT_PRICE /10 ADD_BOOK_PRICE, \n" + 
				"  TO_CHAR(SYSDATE,'MM') MONTH,AM.CASH_SMS_YN ,ACM.REFUND_CASH , \n" + 
				"  CASE WHEN ADD_MONTHS(ACM.FREE_DT,3) > SYSDATE THEN ACM.FREE_CASH ELSE 0 END MILEAGE_CASH,   \n" + 
				"  ADD_MONTHS(ACM.FREE_DT,3) FREE_DT \n" +
				" FROM ACADEMY_CASH_PRODUCT_MST ACPM  \n" +
				" JOIN ACADEMY_MST AM ON AM.RAWID = ACPM.ACADEMY_RAWID \n" +
				"  LEFT JOIN ACADEMY_CASH_MST ACM ON ACPM.ACADEMY_RAWID = ACM.ACADEMY_RAWID AND ACM.BUSINESS_TYPE = ? \n" +
				" WHERE ACPM.ACADEMY_RAWID = ? AND   ACPM.CASH_TYPE_CD = ?  \n";
		
		// Binds follow placeholder order: business type in the join, then academy id, then cash
		// type.
		dataList.add(AppConfig.getInstance().getProperty("scall.callclasstype"));
		dataList.add(Integer.toString(academyRawid));
		dataList.add("MC");
		LinkedList rowset = select(sql, dataList);
		DASAssistant da = new DASAssistant(rowset);
		
		AcademyCouponMst bean = rowset.isEmpty() ? null : (AcademyCouponMst)da.getBean(AcademyCouponMst.class);
		return bean;
	}
	
	
	public LinkedList getAcademyForecastCash(int academyRawid) throws Exception {
		LinkedList dataList = new LinkedList();
		// Counts this month's user records with status '01' and multiplies by the MC total price,
		// so 4 users at 10000 gives 40000. Before day 25 no row passes the filter, and with the
		// GROUP BY the result list is then empty.
		String sql = " select NVL(count(um.user_rawid) * ac.tot_price,0)  forecast_cash  \n"
				+" from user_month_mst um, user_month_trx ut, academy_cash_product_mst ac \n"
				+"  where um.academy_rawid = ? and to_char(um.create_dt,'yyyy-mm') = to_char(sysdate,'YYYY-MM') and to_char(sysdate,'DD') >= 25 \n"
				+"  and um.user_month_trx_rawid=ut.rawid   \n"
				+"  and to_use_status_cd = '01' \n"
				+" and ac.academy_rawid = um.academy_rawid and ac.cash_type_cd='MC' \n"
				+" group by ac.tot_price  \n"
		;
		dataList.add(Integer.toString(academyRawid));
		LinkedList rowset = select(sql, dataList);
		return rowset;
	}
	
	public boolean updateAcademyCouponMst(AcademyCouponMst bean) throws Exception {
		LinkedList dataList = new LinkedList();
		// Adds the given count to the stored balance instead of replacing it, so a negative count
		// deducts; CREATE_DT is reset to now.
		String sql = "UPDATE ACADEMY_COUPON_MST SET REMAIN_COUPON_COUNT = REMAIN_COUPON_COUNT + ? , CREATE_DT = SYSDATE WHERE ACADEMY_RAWID = ? AND COUPON_TYPE = ? ";
		dataList.add(bean.getRemainCouponCount());
		dataList.add(bean.getAcademyRawid());
		dataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));
		int iResult = execute(sql, dataList);
		return iResult > -1;
	}

	/**
	 * Returns the raw rows without bean mapping, so every row matching the academy and business
	 * type comes back.
	 */
	public LinkedList selectAcademyCashMst2013(int academyRawid) throws Exception {
		LinkedList dataList = new LinkedList();
		String sql = 
		"SELECT RAWID, ACADEMY_RAWID, REMAIN_CASH, CREATE_DT " +
		"FROM ACADEMY_CASH_MST " +
		"WHERE ACADEMY_RAWID = ? AND BUSINESS_TYPE = ?";
		
		dataList.add(academyRawid);
		dataList.add(AppConfig.getInstance().getProperty("scall.callclasstype"));
		LinkedList rowset = select(sql, dataList);
		return rowset;
	}

}
