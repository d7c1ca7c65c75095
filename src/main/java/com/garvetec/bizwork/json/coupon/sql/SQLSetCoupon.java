/*
 * Charges one academy for the publishers its students start using this month, all inside one
 * database transaction. setUsers first builds the billable book list from the passed books and
 * periods, or from the class's current books, and then picks the students. For each student it
 * queues one COUPON_MONTHLY_TOTAL_TRX row per new publisher and counts how many go past three.
 * Only after all reads does it open the transaction, insert the queued rows and subtract coupons
 * or cash; a shortage rolls back the inserts and returns -1. The four public methods differ only
 * in the set_type and approval list they pass.
 */
package com.garvetec.bizwork.json.coupon.sql;

import com.garvetec.bizwork.coupon.dao.AcademyCouponMstDAO;
import com.garvetec.bizwork.coupon.model.AcademyCouponMst;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;
import com.garvetec.core.util.ServerTime;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;
import kr.co.garvetec.das.sql.Function;

import org.apache.log4j.Logger;

/**
 * 쿠폰/캐시 차감. SQLCouponCheck 의 확인 화면과 같은 기준으로, 학생마다 이번 달 처음 쓰는 과금 출판사를
 * COUPON_MONTHLY_TOTAL_TRX 에 남기고 출판사 3개를 넘는 수만큼 학원 쿠폰(또는 추가교재 캐시)을 차감한다.
 * 넘겨받는 값은 (class_rawid, "", 교재, 기간) 교재 변경, ("", 학생, 교재, 기간) 학급 생성, (class_rawid, 학생, "", "") 학생 추가.
 * 반환값 1: 성공(차감할 것이 없을 때 포함), -1: 쿠폰/캐시 부족, 0: 오류
 */
public class SQLSetCoupon {
	/**
	 * Reassigned at the start of every setUsers call, as is sql below, so all queries in one call
	 * go through the same DAS3 instance.
	 */
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(getClass());
	private String sql = "";

	/**
	 * Passes set_type "coupon" and an empty approval list, so every selected student's excess
	 * publishers count toward the coupon deduction.
	 */
	public int setUsersCoupon(String academy_rawid, String user_rawid, String user_type, String class_rawid, String user_list, String book_list, String period_list) {
		return setUsers(academy_rawid, class_rawid, user_list, book_list, period_list, "coupon", "");
	}

	public int setUsersCoupon2013(String academy_rawid, String user_rawid, String user_type, String class_rawid, String user_list, String book_list, String period_list) {
		return setUsers(academy_rawid, class_rawid, user_list, book_list, period_list, "coupon2013", "");
	}

	/**
	 * userAddCompany: 출판사 추가(초과분 캐시 차감)를 승인한 학생 고유번호 쉼표 목록
	 */
	public int setUsersCash(String academy_rawid, String user_rawid, String user_type, String class_rawid, String user_list, String book_list, String period_list, String userAddCompany) {
		// With a cash set_type, only students listed in userAddCompany add to the charged total,
		// but monthly rows are still written for every selected student.
		return setUsers(academy_rawid, class_rawid, user_list, book_list, period_list, "cash", userAddCompany);
	}

	public int setUsersCash2013(String academy_rawid, String user_rawid, String user_type, String class_rawid, String user_list, String book_list, String period_list, String userAddCompany) {
		return setUsers(academy_rawid, class_rawid, user_list, book_list, period_list, "cash2013", userAddCompany);
	}

	/**
	 * set_type chooses both the period test for passed books and the student query; any value
	 * starting with "cash" takes the cash path.
	 */
	private int setUsers(String academy_rawid, String class_rawid, String user_list, String book_list, String period_list, String set_type, String userAddCompany) {
		int iResult = 0;
		Connection conn = null;
		SQLCouponCheck couponChk = new SQLCouponCheck();
		boolean cash = set_type.startsWith("cash");

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			LinkedList<String> dataList = new LinkedList<String>();
			LinkedList<Object> rowset = null;
			String tempBookList = "";

			// 과금 대상 교재: 넘어온 교재는 확인 화면(checkModifyBookCoupon/Cash, 2013)과 같은 기간 조건, 없으면 클래스가 오늘 쓰는 교재
			if(!CommonUtil.voidNull(book_list).equals("")) {
				String now_dt = new ServerTime().getCurrentPatternDate("yyyy-MM-dd");
				String[] arrBookList = book_list.split(",");
				String[] arrPeriodList = period_list.split(",");

				for(int i = 0; i < arrBookList.length; i++) {
					// Each period has the form "start~end" and belongs to the book at the same
					// index, e.g. "2013-03-01~2013-03-31".
					String start_dt = arrPeriodList[i].split("~")[0];
					String end_dt = arrPeriodList[i].split("~")[1];
					boolean charge = false;

					// coupon2013 charges when compareDate(now, start) is zero or more and
					// compareDate(now, end) is below zero. cash2013 charges when the first result
					// is zero or less. coupon and cash charge only when now_dt compares equal to
					// start_dt.
					if(set_type.equals("coupon2013")) {
						charge = CommonUtil.compareDate(now_dt, start_dt) >= 0 && CommonUtil.compareDate(now_dt, end_dt) < 0;
					} else if(set_type.equals("cash2013")) {
						charge = CommonUtil.compareDate(now_dt, start_dt) <= 0 && CommonUtil.compareDate(now_dt, end_dt) < 0;
					} else {
						charge = CommonUtil.compareDate(now_dt, start_dt) == 0;
					}

					if(charge) {
						// Builds a list such as ",12,15"; the leading comma is cut off after the
						// loop.
						tempBookList = tempBookList + "," + arrBookList[i];
					}
				}
			} else {
				// With no books passed, bills every class book whose START_DT..END_DT range
				// includes today, with both ends inclusive.
				sql = "SELECT BOOK_RAWID FROM CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = ? " +
						"AND TO_CHAR(START_DT, 'YYYY-MM-DD') <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND TO_CHAR(END_DT, 'YYYY-MM-DD') >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') ";
				dataList.add(class_rawid);
				rowset = das.select(null, sql, dataList);

				for(int i = 0; i < rowset.size(); i++) {
					tempBookList = tempBookList + "," + ((LinkedHashMap<Object, Object>) rowset.get(i)).get("book_rawid");
				}
			}

			// Nothing is billable: returns success before any transaction is opened, so no rows
			// are written.
			if(tempBookList.equals("")) {
				return 1;
			}
			tempBookList = tempBookList.substring(1);

			// 대상 학생: 쿠폰 적용 학생 또는 월정액 사용 중인 학생
			dataList.clear();
			if(!CommonUtil.voidNull(user_list).equals("")) {
				if(cash) {
					// The CASE tests run in order, so '01' is reached only when APPLY_DT is set,
					// STOP_DT is not on or before today and APPLY_DT is not after SYSDATE.
					// placeholders runs while the string is built, so the user ids go into
					// dataList before "01", which matches the parameter order.
					sql = "SELECT USER_RAWID FROM (SELECT CASE WHEN UT.APPLY_DT IS NULL THEN '03' WHEN UT.STOP_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD')  THEN '06' WHEN UT.APPLY_DT > SYSDATE  THEN '02'  WHEN UT.APPLY_DT <= SYSDATE   THEN '01' END AS USE_STATUS, UM.USER_RAWID FROM USER_MONTH_MST UM INNER JOIN USER_MONTH_TRX UT ON UT.RAWID = UM.USER_MONTH_TRX_RAWID WHERE UM.USER_RAWID IN (" + placeholders(user_list, dataList) + ") ) WHERE USE_STATUS = ? ";
					dataList.add("01");
				} else {
					// Here the three fixed values go in first because their placeholders come
					// before the IN list.
					dataList.add("Y");
					dataList.add(academy_rawid);
					dataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));
					sql = "SELECT USER_RAWID FROM USER_COUPON_MST WHERE CP_APPLY_YN = ? AND ACADEMY_RAWID = ? AND COUPON_TYPE = ? AND USER_RAWID IN (" + placeholders(user_list, dataList) + ") ";
				}
			} else if(set_type.equals("cash2013")) {
				sql = couponChk.getCashUseUser2013();
				dataList.add(academy_rawid);
				dataList.add(academy_rawid);
				dataList.add(academy_rawid);
				dataList.add(academy_rawid);
				dataList.add(class_rawid);
			} else if(cash) {
				sql = couponChk.getCashUseUser();
				dataList.add(academy_rawid);
				dataList.add(academy_rawid);
				dataList.add("01");
				dataList.add(class_rawid);
			} else {
				// Without a user list, the coupon case takes every student of the class whose
				// CP_APPLY_YN is 'Y', with no academy filter.
				sql = "SELECT USER_RAWID FROM USER_COUPON_MST WHERE CP_APPLY_YN = ? AND USER_RAWID IN ( " + 
						"\t SELECT USER_RAWID FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = ? " + 
						") ";
				dataList.add("Y");
				dataList.add(class_rawid);
			}
			rowset = das.select(null, sql, dataList);

			// Wrapping in commas makes the lookup match whole ids: ",12," is found in ",5,12," but
			// not in ",112,".
			String addCompany = "," + CommonUtil.voidNull(userAddCompany).replaceAll(" ", "") + ",";
			LinkedList<LinkedHashMap<String, String>> monthlyList = new LinkedList<LinkedHashMap<String, String>>();
			int overTotal = 0;

			for(int i = 0; i < rowset.size(); i++) {
				String userRawid = ((LinkedHashMap<Object, Object>) rowset.get(i)).get("user_rawid").toString();

				dataList.clear();
				dataList.add(userRawid);
				sql = "SELECT COUNT(COMPANY_CD) USED_COUNT FROM COUPON_MONTHLY_TOTAL_TRX WHERE USER_RAWID = ? AND CHECK_MONTH = TO_CHAR(SYSDATE, 'YYYYMM') ";
				// Number of publishers already recorded for this student this month.
				int usedCount = Integer.parseInt(((LinkedHashMap<Object, Object>) das.select(null, sql, dataList).get(0)).get("used_count").toString());

				// 이번 달에 아직 사용하지 않은 과금 출판사 목록
				dataList.clear();
				dataList.add(academy_rawid);
				dataList.add(userRawid);
				LinkedList<Object> rowset2 = das.select(null, couponChk.getCompanyInfo(tempBookList), dataList);
				int startCount = rowset2.size();

				for(int j = 0; j < startCount; j++) {
					LinkedHashMap<String, String> monthlyMap = new LinkedHashMap<String, String>();
					monthlyMap.put("ACADEMY_RAWID", academy_rawid);
					monthlyMap.put("USER_RAWID", userRawid);
					monthlyMap.put("COMPANY_CD", ((LinkedHashMap<Object, Object>) rowset2.get(j)).get("company_cd").toString());
					// The value is null; the key holds the column and an SQL expression joined by
					// "+", the same form as CREATE_DT+SYSDATE further down.
					monthlyMap.put("CHECK_MONTH+TO_CHAR(SYSDATE, 'YYYYMM')", null);
					monthlyList.add(monthlyMap);
				}

				// 출판사 3개를 넘는 개수를 초과 개수로 본다.
				int overCount = 0;
				// Examples: 2 used and 3 new gives 5 - 3 = 2 over; 4 used is already past the
				// limit, so all new ones are over; 1 used and 2 new gives 0.
				if(usedCount > 3) {
					overCount = startCount;
				} else if(usedCount + startCount > 3) {
					overCount = (usedCount + startCount) - 3;
				}

				if(!cash || addCompany.indexOf("," + userRawid + ",") != -1) {
					overTotal += overCount;
				}
			}

			// The insert and the deduction share this connection, so either rollback below also
			// removes the monthly rows.
			conn = das.beginTrans();

			das.batchInsert(conn, "COUPON_MONTHLY_TOTAL_TRX", monthlyList);

			if(overTotal > 0 && !cash) {
				if(couponChk.getRemainCouponCount(academy_rawid) < overTotal) {
					das.rollback(conn);
					return -1;
				}

				AcademyCouponMst bean = new AcademyCouponMst();
				bean.setAcademyRawid(Integer.parseInt(academy_rawid));
				// Passes the negated total, e.g. -2 when two publishers go over.
				bean.setRemainCouponCount(-overTotal);
				new AcademyCouponMstDAO(das, conn).updateAcademyCouponMst(bean);
			} else if(overTotal > 0) {
				// 추가 출판사 한 곳은 월정액(TOT_PRICE)의 1/10
				rowset = couponChk.getRemainCashCountAndTopprice(academy_rawid);
				LinkedHashMap<Object, Object> cashMap = (LinkedHashMap<Object, Object>) rowset.get(0);
				// Uses integer division: a TOT_PRICE of 30000 makes 3000 per publisher, so two
				// publishers cost 6000; a TOT_PRICE of 12345 would give 1234 each.
				int usePrice = overTotal * (Integer.parseInt(cashMap.get("tot_price").toString()) / 10);

				if(Integer.parseInt(cashMap.get("remain_cash").toString()) < usePrice) {
					das.rollback(conn);
					return -1;
				}

				LinkedHashMap<Object, Object> cashMst = new LinkedHashMap<Object, Object>();
				Function func = new Function();
				func.columnName = "REMAIN_CASH";
				// Built as an expression, so the database subtracts usePrice, bound through
				// funcList, from its current REMAIN_CASH value.
				func.sentence = "REMAIN_CASH - ?";
				func.funcList = new LinkedList<Object>();
				func.funcList.add(usePrice);
				cashMst.put(func, null);
				cashMst.put("CREATE_DT+SYSDATE", null);

				dataList.clear();
				dataList.add(academy_rawid);
				dataList.add(AppConfig.getInstance().getProperty("cash.business_type"));
				das.update(conn, "ACADEMY_CASH_MST", cashMst, "WHERE ACADEMY_RAWID = ? AND BUSINESS_TYPE = ?", dataList);
			}

			das.commit(conn);
			iResult = 1;
		} catch (Exception e) {
			// Any exception, such as a period without "~" or a failed number parse, returns 0.
			das.rollback(conn);
			iResult = 0;
			logger.error(e);
		}

		return iResult;
	}

	/**
	 * 쉼표 목록을 "?,?" 로 바꾸고 값은 dataList 에 차례로 넣는다
	 */
	private String placeholders(String values, LinkedList<String> dataList) {
		// e.g. "3, 7,9" returns "?,?,?" and appends "3", "7" and "9"; callers must make the call
		// where those values belong in the parameter order.
		StringBuilder marks = new StringBuilder();
		for(String value : values.split(",")) {
			if(marks.length() > 0) {
				marks.append(",");
			}
			marks.append("?");
			dataList.add(value.trim());
		}
		return marks.toString();
	}
}
