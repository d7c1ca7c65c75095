/*
 * Exercises the coupon command's jobs for academies: granting, moving and stopping students'
 * coupon days, student lists, the coupon and cash shops, purchases and their cancellation, payment
 * details, paying with cash, and the usage reports with their Excel exports. Setup inserts one
 * shared fixture for the whole class: five academies with 50000 cash each, students in one class,
 * a coupon plan, code names, a consultant, and coupon usage and purchases in May 2031. Each test
 * logs in as one academy with login, calls the job through sme, and checks either request
 * attributes via attr or database rows via value, which reads the first column of the first row.
 * Tests share and change these rows, so balance checks are made relative to a value read first.
 */
package com.garvetec.bizwork.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvetec.bizwork.coupon.model.AcademyCouponMst;
import com.garvetec.bizwork.coupon.model.AcademyCouponTrx;
import com.garvetec.bizwork.coupon.model.CouponHst;
import com.garvetec.bizwork.coupon.model.CouponPlanMst;
import com.garvetec.bizwork.coupon.model.UseCouponCount;
import com.garvetec.bizwork.coupon.model.UserCouponTrx;
import com.garvetec.bizwork.member.model.UserCouponInfo;
import com.garvetec.bizwork.paygate.model.TextPgStatusTrx;
import com.garvetec.core.control.ControllerTestBase;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class CouponCommandTest extends ControllerTestBase {

	/**
	 * Every test sends its job name as the method parameter to this URL.
	 */
	static final String URL = "/coupon/CouponCommand.sme";

	@BeforeClass
	public static void rows() throws Exception
	{
		// @BeforeClass is static, so the fixture is built through a throwaway instance that can
		// call the instance helpers.
		new CouponCommandTest().insertRows();
	}

	/** code rows are read by category, so other tests do not get these */
	@AfterClass
	public static void dropCodes() throws Exception
	{
		new CouponCommandTest().sql("DELETE FROM CODE_MST WHERE RAWID BETWEEN 17101 AND 17199");
	}

	void insertRows() throws Exception
	{
		// The one server row every academy points at through SERVER_RAWID 17101.
		sql("INSERT INTO SERVER_MST (RAWID, IP, DESCRIPTION) VALUES (17101, '127.0.0.1', 'localhost')");
		// Academies 17101 to 17105 get user ids like "aca17101_17", which login(int) rebuilds,
		// password pw, area A17C, consultant 17101 and 50000 cash each.
		for (int academy = 17101; academy <= 17105; academy++) {
			sql("INSERT INTO ACADEMY_MST (RAWID, USER_ID, PASSWD, NAME, FRANCHISE_CD, ORGANIZATION_TYPE_CD, SERVER_RAWID, IS_USED, AREA_CD, CONSULTANT_RAWID) "
					+ "VALUES (?, ?, 'pw', ?, 'N', 'AC', 17101, 'Y', 'A17C', 17101)", academy, "aca" + academy + "_17", "학원" + academy);
			sql("INSERT INTO ACADEMY_CASH_MST (RAWID, ACADEMY_RAWID, BUSINESS_TYPE, REMAIN_CASH) VALUES (?, ?, 'AC', 50000)", academy, academy);
		}
		// Only 17101 (100 coupons) and 17104 (20) start with a coupon balance; 17102 gets one from
		// pay_cash, and 17103 never does.
		sql("INSERT INTO ACADEMY_COUPON_MST (RAWID, ACADEMY_RAWID, COUPON_TYPE, REMAIN_COUPON_COUNT) VALUES (17101, 17101, 'YC', 100)");
		sql("INSERT INTO ACADEMY_COUPON_MST (RAWID, ACADEMY_RAWID, COUPON_TYPE, REMAIN_COUPON_COUNT) VALUES (17104, 17104, 'YC', 20)");
		// Cash product 17101 is the product_rawid the writing_cash tests send.
		sql("INSERT INTO ACADEMY_CASH_PRODUCT_MST (RAWID, ACADEMY_RAWID, AC_PRICE, CASH_TYPE_CD, TOT_PRICE) VALUES (17101, 17104, 5000, 'MC', 20000)");
		sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_NAME, CLASS_KIND_CD, DEL_YN) VALUES (17101, 17101, '반17', 'NC', 'N')");
		// Students 17111 to 17116 all join class 17101 with link rawids equal to their own; only
		// 17113 gets status 02, which setCoupon refuses.
		for (int user = 17111; user <= 17116; user++) {
			sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, DEL_YN, USER_STATUS_CD, CP_APPLY_YN) VALUES (?, 17101, ?, 'pw', ?, 'N', ?, 'N')",
					user, "stu" + user + "_17", "학생" + user, user == 17113 ? "02" : "01");
			sql("INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) VALUES (?, 17101, ?, 'NC')", user, user);
		}
		// Student 17117 belongs to academy 17105 and to no class; the usage rows below are his.
		sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, DEL_YN, USER_STATUS_CD) VALUES (17117, 17105, 'stu17117_17', 'pw', '학생17117', 'N', '01')");
		// 17111's coupon starts on 2031-05-10, while 17116's started two days before today and has
		// a refund row of 3 below.
		sql("INSERT INTO USER_COUPON_MST (RAWID, ACADEMY_RAWID, USER_RAWID, COUPON_TYPE, CP_APPLY_YN, CP_APPLY_DT) VALUES (17111, 17101, 17111, 'YC', 'Y', DATE '2031-05-10')");
		sql("INSERT INTO USER_COUPON_MST (RAWID, ACADEMY_RAWID, USER_RAWID, COUPON_TYPE, CP_APPLY_YN, CP_APPLY_DT) VALUES (17116, 17101, 17116, 'YC', 'Y', TRUNC(SYSDATE) - 2)");
		sql("INSERT INTO LEAVE_REFUND_COUPON_TRX (ACADEMY_RAWID, USER_RAWID, CREATE_DT, REFUND_COUNT) VALUES (17101, 17116, SYSDATE, 3)");
		// One plan for 17104 with two price tables, 10 coupons for 30000 and 30 for 80000, so
		// couponShop shows two entries.
		sql("INSERT INTO COUPON_PLAN_MST (RAWID, ACADEMY_RAWID, CHARGE_TYPE_CD, COUPON_PLAN_CD, COUPON_TYPE, FRANCHISE_CD, PRICE, USE_YN) VALUES (17101, 17104, 'C', 'M', 'YC', 'N', 3000, 'Y')");
		sql("INSERT INTO COUPON_TABLE_MST (RAWID, COUPON_PLAN_RAWID, PRICE, COUPON_COUNT, PACKAGE_COUNT) VALUES (17101, 17101, 30000, 10, 1)");
		sql("INSERT INTO COUPON_TABLE_MST (RAWID, COUPON_PLAN_RAWID, PRICE, COUPON_COUNT, PACKAGE_COUNT) VALUES (17102, 17101, 80000, 30, 3)");
		// Code names shown by the jobs: use and cash-use types, the area A17C and the two pay
		// types SC0010 and SC0040.
		code(17101, "USE_TYPE_CD", "I", "구매");
		code(17102, "USE_TYPE_CD", "D", "지급");
		code(17103, "CASH_USE_TYPE_CD", "CI", "수강권 구매");
		code(17104, "CASH_USE_TYPE_CD", "WI", "첨삭 구매");
		code(17105, "AREA", "A17C", "서울17");
		code(17106, "APPROVAL_TYPE_CD", "SC0010", "신용카드");
		code(17107, "APPROVAL_TYPE_CD", "SC0040", "가상계좌");
		// The consultant all academies point at; its name and area appear in the coupon_app
		// report.
		sql("INSERT INTO CONSULTANT_MST (RAWID, NAME, AREA_CD, FRANCHISE_CD, ORGANIZATION_TYPE_CD) VALUES (17101, '본부장17', 'A17C', 'N', 'AC')");
		// coupons used by two academies in May 2031, for the reports
		for (int day = 1; day <= 3; day++) {
			// Days 1 to 3 give rawids 17101 to 17103 and APPLY_DAY 20310501 to 20310503.
			sql("INSERT INTO USER_COUPON_TRX (RAWID, ACADEMY_RAWID, USER_RAWID, APPLY_TYPE_CD, COUPON_TYPE, APPLY_DAY) VALUES (?, 17105, 17117, 'W', 'YC', ?)",
					17100 + day, "2031050" + day);
		}
		// A second academy's use on 20310502, so that day counts 2 in the day report.
		sql("INSERT INTO USER_COUPON_TRX (RAWID, ACADEMY_RAWID, USER_RAWID, APPLY_TYPE_CD, COUPON_TYPE, APPLY_DAY) VALUES (17104, 17104, 17115, 'W', 'YC', '20310502')");
		// The one history row of 17105 in May 2031, of type D, which couponHst lists.
		sql("INSERT INTO COUPON_HST (RAWID, ACADEMY_RAWID, APPLY_DT, USE_TYPE_CD, CREATE_TYPE_CD, APPLY_USER_CNT, APPLY_COUPON_CNT, COUPON_TYPE) "
				+ "VALUES (17101, 17105, TIMESTAMP '2031-05-01 09:00:00', 'D', 'W', 1, 5, 'YC')");
		// 17104 has one unpaid purchase of 10 and one paid purchase of 30 in May 2031.
		coupon(17101, 17104, "C17_1", 10, 30000, "N", "TIMESTAMP '2031-05-03 10:00:00'");
		coupon(17102, 17104, "C17_2", 30, 80000, "Y", "TIMESTAMP '2031-05-04 10:00:00'");
	}

	void code(int rawid, String category, String code, String name) throws Exception
	{
		sql("INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME) VALUES (?, ?, ?, ?)", rawid, category, code, name);
	}

	/**
	 * createDt is pasted into the SQL as an expression, a TIMESTAMP literal or SYSDATE, while the
	 * other values are bound; CREATE_BY is the academy's own rawid.
	 */
	void coupon(int rawid, int academy, String oid, int count, int pay, String payYn, String createDt) throws Exception
	{
		sql("INSERT INTO ACADEMY_COUPON_TRX (RAWID, ACADEMY_RAWID, CREATE_TYPE_CD, CREATE_BY, PAY_COUPON_COUNT, PAY, LGD_OID, PAY_YN, COUPON_TYPE, PAY_TYPE, CREATE_DT) "
				+ "VALUES (?, ?, 'A', ?, ?, ?, ?, ?, 'YC', 'N', " + createDt + ")", rawid, academy, academy, count, pay, oid, payYn);
	}

	void login(int academy) throws Exception
	{
		// Drops the session kept from earlier requests before logging in as the given academy.
		session = null;
		sme("/member/LoginCommand.sme", "method", "login", "user_type", "A", "user_id", "aca" + academy + "_17", "passwd", "pw");
	}

	Object attr(String name)
	{
		return lastRequest.getAttribute(name);
	}

	String value(String sql, Object... binds) throws Exception
	{
		// Runs the query with the binds through DAS3 on SME01 and returns the first column of the
		// first row as a String, or null when no row comes back.
		LinkedList rows = new DAS3("SME01").select(null, sql, new LinkedList(Arrays.asList(binds)));
		return rows.isEmpty() ? null : String.valueOf(((LinkedHashMap) rows.get(0)).values().iterator().next());
	}

	List<List<String>> excel(MockHttpServletResponse res) throws Exception
	{
		// Reads the response bytes as a workbook and walks only its first sheet.
		HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(res.getContentAsByteArray())).getSheetAt(0);
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int r = 0; r <= sheet.getLastRowNum(); r++) {
			List<String> row = new ArrayList<String>();
			// getLastCellNum is one past the last cell index, so this reads each cell of the row;
			// every row and cell up to those bounds must exist, and numeric cells print like
			// "10.0".
			for (int c = 0; c < sheet.getRow(r).getLastCellNum(); c++) {
				row.add(sheet.getRow(r).getCell(c).toString());
			}
			rows.add(row);
		}
		return rows;
	}

	@Test
	public void setCouponGrantsFiveDaysToEachStudentAndHstDetailListsThem() throws Exception
	{
		login(17101);
		// Read first because other tests also spend this academy's coupons.
		int before = Integer.parseInt(value("SELECT REMAIN_COUPON_COUNT FROM ACADEMY_COUPON_MST WHERE ACADEMY_RAWID = 17101"));
		// user_rawid is repeated to grant to two students at once from 2031-05-10.
		MockHttpServletResponse res = sme(URL, "method", "setCoupon", "user_rawid", "17111", "user_rawid", "17112", "start_dt", "2031-05-10");

		assertEquals("/common/resultNaction.jsp", res.getForwardedUrl());
		assertEquals("수강신청이 정상적으로 처리되었습니다.", attr("RESULT_MSG"));
		assertEquals("Y", value("SELECT CP_APPLY_YN FROM USER_MST WHERE RAWID = 17112"));
		// Five days from 20310510 to 20310514 per student.
		assertEquals("20310510,20310514", value("SELECT MIN(APPLY_DAY) || ',' || MAX(APPLY_DAY) FROM USER_COUPON_TRX WHERE USER_RAWID = 17112"));
		assertEquals("2", value("SELECT COUNT(*) FROM USER_COUPON_HST WHERE USER_RAWID IN (17111, 17112)"));
		// Two students times five days takes 10 coupons from the academy.
		assertEquals(String.valueOf(before - 10), value("SELECT REMAIN_COUPON_COUNT FROM ACADEMY_COUPON_MST WHERE ACADEMY_RAWID = 17101"));

		// Opens the latest type-D history row of academy 17101, the grant just made.
		sme(URL, "method", "hstDetail", "hstRawid", value("SELECT MAX(RAWID) FROM COUPON_HST WHERE ACADEMY_RAWID = 17101 AND USE_TYPE_CD = 'D'"));
		List<UserCouponTrx> hst = (List<UserCouponTrx>) attr("hstDetail");
		// grants of other tests in the same second share the time and follow by name
		assertEquals("학생17111|20310510", hst.get(0).getUserName() + "|" + hst.get(0).getApplyDay());
		// The tenth row, index 9, is the last of the 2 × 5 granted days.
		assertEquals("학생17112|20310514", hst.get(9).getUserName() + "|" + hst.get(9).getApplyDay());
	}

	@Test
	public void setCouponRefusesAStoppedStudentAndAMissingStartDate() throws Exception
	{
		login(17101);
		// Student 17113 has status 02, so the grant fails with the error message.
		assertEquals("/common/resultNaction.jsp", sme(URL, "method", "setCoupon", "user_rawid", "17113", "start_dt", "2031-05-10").getForwardedUrl());
		assertEquals("수강신청 중 오류가 발생하였습니다.", attr("RESULT_MSG"));
		// An empty start date fails the same way.
		assertEquals("/common/resultNaction.jsp", sme(URL, "method", "setCoupon", "user_rawid", "17113", "start_dt", "").getForwardedUrl());
		assertEquals("수강신청 중 오류가 발생하였습니다.", attr("RESULT_MSG"));
		// Neither refused call wrote a day for 17113.
		assertEquals("0", value("SELECT COUNT(*) FROM USER_COUPON_TRX WHERE USER_RAWID = 17113"));
	}

	@Test
	public void changeCouponMovesTheDays() throws Exception
	{
		login(17101);
		sme(URL, "method", "setCoupon", "user_rawid", "17114", "start_dt", "2031-05-10");
		// Moves the five days granted just before to start on 2031-06-01.
		sme(URL, "method", "changeCoupon", "user_rawid", "17114", "start_dt", "2031-06-01");

		assertEquals("날짜변경이 정상적으로 처리되었습니다.", attr("RESULT_MSG"));
		// Still five days, now 20310601 to 20310605, and the move is logged as a type-C history
		// row.
		assertEquals("20310601,20310605,5", value("SELECT MIN(APPLY_DAY) || ',' || MAX(APPLY_DAY) || ',' || COUNT(*) FROM USER_COUPON_TRX WHERE USER_RAWID = 17114"));
		assertEquals("C", value("SELECT USE_TYPE_CD FROM COUPON_HST WHERE ACADEMY_RAWID = 17101 AND USE_TYPE_CD = 'C'"));
	}

	@Test
	public void stopCouponReturnsTheCoupons() throws Exception
	{
		login(17101);
		sme(URL, "method", "setCoupon", "user_rawid", "17115", "start_dt", "2031-05-10");
		// Read after the grant so the check below isolates what stopCoupon returns.
		int before = Integer.parseInt(value("SELECT REMAIN_COUPON_COUNT FROM ACADEMY_COUPON_MST WHERE ACADEMY_RAWID = 17101"));
		sme(URL, "method", "stopCoupon", "user_rawid", "17115");

		assertEquals("사용중지가 정상적으로 처리되었습니다.", attr("RESULT_MSG"));
		assertEquals("N", value("SELECT CP_APPLY_YN FROM USER_MST WHERE RAWID = 17115"));
		assertEquals("0", value("SELECT COUNT(*) FROM USER_COUPON_TRX WHERE USER_RAWID = 17115 AND ACADEMY_RAWID = 17101"));
		// The five unused days come back to the academy's balance.
		assertEquals(String.valueOf(before + 5), value("SELECT REMAIN_COUPON_COUNT FROM ACADEMY_COUPON_MST WHERE ACADEMY_RAWID = 17101"));
	}

	@Test
	public void userListShowsEachStudentsStatus() throws Exception
	{
		login(17101);
		// Filter 03 on class 17101 returns only 17111, and the class list holds only that class.
		sme(URL, "method", "userList", "class_rawid", "17101", "use_status_cd", "03");

		ArrayList<UserCouponInfo> list = (ArrayList<UserCouponInfo>) attr("userList");
		assertEquals(1, list.size());
		assertEquals("학생17111|반17", list.get(0).getName() + "|" + list.get(0).getClassName());
		assertEquals(1, ((List) attr("classList")).size());
	}

	@Test
	public void returnURLInsideWebInfFallsBackToTheTemplate() throws Exception
	{
		login(17101);
		assertEquals("/common/template.jsp", sme(URL, "method", "userList", "returnURL", "/WEB-INF/web.xml").getForwardedUrl());
		assertEquals("/new2014/common/template.jsp?viewURL=/new2014/x.jsp",
				sme(URL, "method", "userList", "returnURL", "/new2014/common/template.jsp?viewURL=/new2014/x.jsp").getForwardedUrl());
	}

	@Test
	public void lmsUserListSortsByName() throws Exception
	{
		login(17101);
		// Name descending puts 학생17116 first, and the last row has status 03.
		sme(URL, "method", "lmsUserList", "sortKey", "NAME", "sortOrder", "desc", "search_user_name", "");

		List<Map> list = (List<Map>) attr("userList");
		assertEquals("학생17116", list.get(0).get("name"));
		assertEquals("03", list.get(list.size() - 1).get("use_status"));
	}

	@Test
	public void lmsUserStatusListShowsStatusRefundAndDaysLeft() throws Exception
	{
		login(17101);
		// The name search narrows the list to 17116, whose row shows status 01, refund coin 4 and
		// the refund count 3 from the fixture.
		sme(URL, "method", "lmsUserStatusList", "search_user_name", "학생17116");

		List<Map> list = (List<Map>) attr("userList");
		assertEquals(1, list.size());
		Map row = list.get(0);
		assertEquals("반17|01|4|3", row.get("class_name") + "|" + row.get("use_status") + "|" + row.get("refund_coin") + "|" + row.get("refund_count"));
	}

	@Test
	public void userDetailListsTheMonthsDays() throws Exception
	{
		// Academy 17105 looks up its own student 17117 for May 2031, which has three days.
		login(17105);
		sme(URL, "method", "userDetail", "select_user_rawid", "17117", "applyMonth", "203105");
		assertEquals(3, ((List) attr("userDetail")).size());
	}

	@Test
	public void couponShopShowsThePlanAndWhatIsLeft() throws Exception
	{
		login(17104);
		sme(URL, "method", "couponShop");

		assertEquals(2, ((CouponPlanMst) attr("couponProduct")).getCouponTable().size());
		assertEquals(20, ((AcademyCouponMst) attr("remainCouponCount")).getRemainCouponCount());
		// couponShop stores remainCash as the String "50000", while cashShop below stores the
		// Integer 50000.
		assertEquals("50000", attr("remainCash"));
	}

	@Test
	public void cashShopShowsTheCash() throws Exception
	{
		login(17104);
		sme(URL, "method", "cashShop");

		assertEquals(50000, attr("remainCash"));
	}

	@Test
	public void buyListAndCouponHstListTheMonth() throws Exception
	{
		login(17104);
		// Both May purchases of 17104, with the unpaid C17_1 listed first.
		sme(URL, "method", "buyList", "year", "2031", "month", "5", "period", "1");
		ArrayList<AcademyCouponTrx> buyList = (ArrayList<AcademyCouponTrx>) attr("buyList");
		assertEquals(2, buyList.size());
		assertEquals("C17_1|N", buyList.get(0).getLgdOid() + "|" + buyList.get(0).getPayYn());

		login(17105);
		sme(URL, "method", "couponHst", "year", "2031", "month", "5");
		ArrayList<CouponHst> hst = (ArrayList<CouponHst>) attr("couponHst");
		// The type code D is shown by its USE_TYPE_CD name.
		assertEquals("지급", hst.get(0).getUseTypeName());
	}

	@Test
	public void buyCouponRecordsAnUnpaidOrderAndBuyCancelDeletesIt() throws Exception
	{
		login(17103);
		// A receivable with no order id yet; buyCoupon writes its lgd_oid into it.
		sql("INSERT INTO ACADEMY_RECEVABLE_MST (RAWID, ACADEMY_RAWID, BILL, DEL_YN, PAY_YN) VALUES (17101, 17103, 5000, 'N', 'N')");
		assertEquals("true", sme(URL, "method", "buyCoupon", "couponCount", "10", "pay", "30000", "lgd_oid", "C17_3").getContentAsString());
		assertEquals("10|30000|N", value("SELECT PAY_COUPON_COUNT || '|' || PAY || '|' || PAY_YN FROM ACADEMY_COUPON_TRX WHERE LGD_OID = 'C17_3'"));
		assertEquals("C17_3", value("SELECT LGD_OID FROM ACADEMY_RECEVABLE_MST WHERE RAWID = 17101"));

		// buy_cancel deletes the unpaid purchase again.
		assertEquals("true", sme(URL, "method", "buy_cancel", "lgd_oid", "C17_3").getContentAsString());
		assertEquals("0", value("SELECT COUNT(*) FROM ACADEMY_COUPON_TRX WHERE LGD_OID = 'C17_3'"));
	}

	@Test
	public void cashCancelDeletesTheCashOrderOnly() throws Exception
	{
		login(17103);
		// The same order id exists as a cash order and as a coupon purchase, so cash_cancel must
		// delete only the cash row.
		sql("INSERT INTO ACADEMY_CASH_TRX (RAWID, ACADEMY_RAWID, COUPON_TYPE, LGD_OID, PAY, PAY_YN) VALUES (17101, 17103, 'CASH', 'C17_4', '20000', 'N')");
		coupon(17103, 17103, "C17_4", 10, 30000, "N", "SYSDATE");

		assertEquals("true", sme(URL, "method", "cash_cancel", "lgd_oid", "C17_4").getContentAsString());
		assertEquals("0", value("SELECT COUNT(*) FROM ACADEMY_CASH_TRX WHERE LGD_OID = 'C17_4'"));
		assertEquals("1", value("SELECT COUNT(*) FROM ACADEMY_COUPON_TRX WHERE LGD_OID = 'C17_4'"));
	}

	@Test
	public void payInfoShowsTheGatewaysResult() throws Exception
	{
		login(17104);
		// The pay type SC0010 comes back with its APPROVAL_TYPE_CD name.
		sql("INSERT INTO TEXT_PG_STATUS_TRX (RAWID, LGD_OID, LGD_RESPCODE, LGD_RESPMSG, LGD_AMOUNT, LGD_PAYTYPE, LGD_PAYDATE, LGD_CARDINSTALLMONTH, LGD_CARDNOINTYN) "
				+ "VALUES (17101, 'C17_2', '0000', '결제 성공', 80000, 'SC0010', '2031-05-04 10:00:00', '00', '0')");
		sme(URL, "method", "payInfo", "lgd_oid", "C17_2");

		TextPgStatusTrx payInfo = (TextPgStatusTrx) attr("payInfo");
		assertEquals("0000|80000|신용카드", payInfo.getLgdRespcode() + "|" + payInfo.getLgdAmount() + "|" + payInfo.getLgdPaytypeName());
	}

	@Test
	public void cashUserListsShowTheStudents() throws Exception
	{
		login(17101);
		sme(URL, "method", "getCashUserList", "class_rawid", "17101");
		// A lower bound only, since the class holds six students but not all of them need to be
		// listed.
		assertTrue(((List) attr("userList")).size() >= 5);

		sme(URL, "method", "lmsCashUserList", "sortKey", "NAME", "sortOrder", "asc");
		assertEquals("학생17111", ((List<Map>) attr("userList")).get(0).get("name"));
	}

	@Test
	public void payCashBuysCouponsWithTheCashAndWritingCashBuysWriting() throws Exception
	{
		login(17102);
		// 30000 of 17102's 50000 cash buys 10 coupons, leaving 20000 and creating its coupon
		// balance.
		sme(URL, "method", "pay_cash", "total_pay_coin", "10", "total_pay_price", "30000");

		assertEquals("20000", value("SELECT REMAIN_CASH FROM ACADEMY_CASH_MST WHERE ACADEMY_RAWID = 17102"));
		assertEquals("10", value("SELECT REMAIN_COUPON_COUNT FROM ACADEMY_COUPON_MST WHERE ACADEMY_RAWID = 17102"));
		assertEquals("CI", value("SELECT CASH_USE_TYPE_CD FROM ACADEMY_CASH_HST WHERE ACADEMY_RAWID = 17102"));

		// The job answers "1" and takes 10000 more, leaving 10000 and 5 checks.
		assertEquals("1", sme(URL, "method", "writing_cash", "writing_check_count", "5", "product_rawid", "17101", "writing_pay", "10000").getContentAsString());
		assertEquals("10000", value("SELECT REMAIN_CASH FROM ACADEMY_CASH_MST WHERE ACADEMY_RAWID = 17102"));
		assertEquals("5", value("SELECT SMCALL_REMAIN_CNT FROM WRITING_ACADEMY_MST WHERE ACADEMY_RAWID = 17102"));

		sme(URL, "method", "getCashUseHistory", "txt_to_dt", "2000-01-01", "txt_from_dt", "2099-12-31", "listIndex", "1", "use_type", "", "backBlockIndex", "1");
		List<Map> history = (List<Map>) attr("list");
		assertEquals(2, history.size());
		String rows = "";
		for (Map row : history) {
			rows += row.get("cash_use_type_cd") + ":" + row.get("use_cash") + ";";
		}
		// Both spendings, with amounts padded to a fixed width and grouped with commas.
		assertEquals("CI:          30,000;WI:          10,000;", rows);
	}

	@Test
	public void getCashUseHistoryBuyListsThePayments() throws Exception
	{
		login(17105);
		// One paid card payment and one unpaid account payment, each with its gateway status row.
		sql("INSERT INTO ACADEMY_CASH_TRX (RAWID, ACADEMY_RAWID, BUSINESS_TYPE, CREATE_BY, DEL_YN, LGD_OID, PAY, PAY_TYPE, PAY_YN) VALUES (17105, 17105, 'AC', 'A', 'N', 'C17_5', '30000', 'SC0010', 'Y')");
		sql("INSERT INTO ACADEMY_CASH_TRX (RAWID, ACADEMY_RAWID, BUSINESS_TYPE, CREATE_BY, DEL_YN, LGD_OID, PAY, PAY_TYPE, PAY_YN) VALUES (17106, 17105, 'AC', 'A', 'N', 'C17_6', '20000', 'SC0040', 'N')");
		sql("INSERT INTO COMMON_PG_STATUS_TRX (RAWID, LGD_OID, LGD_PAYTYPE, LGD_PAYDATE, LGD_FINANCENAME, LGD_CARDNUM) VALUES (17105, 'C17_5', 'SC0010', '20310504100000', '신한', '1234')");
		sql("INSERT INTO COMMON_PG_STATUS_TRX (RAWID, LGD_OID, LGD_PAYTYPE, LGD_PAYDATE, LGD_FINANCENAME, LGD_ACCOUNTNUM) VALUES (17106, 'C17_6', 'SC0040', '20310506090000', '국민', '555')");
		sme(URL, "method", "getCashUseHistory", "view_option", "buy", "listIndex", "1", "use_type", "", "backBlockIndex", "1");

		String rows = "";
		for (Map row : (List<Map>) attr("list")) {
			rows += row.get("rn") + "|" + row.get("pay_date") + "|" + row.get("pay_type") + "|" + row.get("pay_status") + "|" + row.get("pay_info") + ";";
		}
		// Newest pay date first, numbers padded as " 001", unpaid accounts shown as waiting, and
		// pay_info joins the finance name with the card or account number.
		assertEquals(" 001|2031-05-06 09:00:00|가상계좌|입금대기|국민,555; 002|2031-05-04 10:00:00|신용카드|결제완료|신한,1234;", rows);
		assertEquals(1, attr("pageLength"));
	}

	@Test
	public void payCashAndWritingCashRefuseWhatTheyCannotCharge() throws Exception
	{
		login(17103);
		// 900000 exceeds 17103's 50000 cash, so no cash is spent and no coupon balance row is
		// created.
		sme(URL, "method", "pay_cash", "total_pay_coin", "100", "total_pay_price", "900000");
		assertEquals("50000", value("SELECT REMAIN_CASH FROM ACADEMY_CASH_MST WHERE ACADEMY_RAWID = 17103"));
		assertEquals(null, value("SELECT REMAIN_COUPON_COUNT FROM ACADEMY_COUPON_MST WHERE ACADEMY_RAWID = 17103"));

		// The job answers "0" and leaves the cash untouched.
		assertEquals("0", sme(URL, "method", "writing_cash", "writing_check_count", "5", "product_rawid", "17101", "writing_pay", "10000",
				"LGD_OID", "C17_NONE").getContentAsString());
		assertEquals("50000", value("SELECT REMAIN_CASH FROM ACADEMY_CASH_MST WHERE ACADEMY_RAWID = 17103"));
	}

	@Test
	public void cashSmsYnUpdateSetsTheAcademysChoice() throws Exception
	{
		login(17103);
		sme(URL, "method", "cash_smsyn_update", "smsYn", "Y");

		assertEquals("Y", value("SELECT CASH_SMS_YN FROM ACADEMY_MST WHERE RAWID = 17103"));
	}

	@Test
	public void couponAppListsThePurchasesAndItsExcelReadsBack() throws Exception
	{
		login(17104);
		// payYn Y keeps only the paid purchase of 80000, shown with the consultant's name and area
		// name.
		sme(URL, "method", "coupon_app", "year", "2031", "month", "5", "consultantRawid", "17101", "payYn", "Y");
		ArrayList<AcademyCouponTrx> buyList = (ArrayList<AcademyCouponTrx>) attr("buyList");
		assertEquals(1, buyList.size());
		assertEquals("본부장17|서울17|80000", buyList.get(0).getConsultantName() + "|" + buyList.get(0).getConsultantArea() + "|" + buyList.get(0).getPay());

		// An empty payYn exports both purchases, so the sheet has a header and two rows, the first
		// being C17_1 with 10 coupons unpaid.
		List<List<String>> rows = excel(sme(URL, "method", "coupon_app_excel", "year", "2031", "month", "5", "consultantRawid", "17101", "payYn", ""));
		assertEquals(Arrays.asList("본부장 지역", "본부장 이름", "학원명", "Tel.", "H.P", "신청일", "수강권 수", "금액", "결제일", "결제여부"), rows.get(0));
		assertEquals(3, rows.size());
		assertEquals("학원17104|10.0|N", rows.get(1).get(2) + "|" + rows.get(1).get(6) + "|" + rows.get(1).get(9));
	}

	@Test
	public void academyUseCouponCountsPerAcademyAndItsExcelReadsBack() throws Exception
	{
		login(17104);
		// From 05-01 to 05-03 in area A17C two academies used coupons; 17105 used three.
		sme(URL, "method", "academy_use_coupon", "from_dt", "2031-05-01", "to_dt", "2031-05-03", "area_cd", "A17C");
		List<UseCouponCount> counts = (List<UseCouponCount>) attr("countList");
		assertEquals(2, counts.size());
		assertEquals("학원17105|3", counts.get(1).getAcademyName() + "|" + counts.get(1).getCouponCount());

		// On 05-02 alone each of the two academies used one, giving a header and two rows.
		List<List<String>> rows = excel(sme(URL, "method", "academy_use_excel", "from_dt", "2031-05-02", "to_dt", "2031-05-02", "area_cd", "A17C"));
		assertEquals(Arrays.asList("본부장 지역", "본부장 이름", "지역", "학원명", "사용 수강권 수"), rows.get(0));
		assertEquals(3, rows.size());
		assertEquals("서울17|본부장17|서울17|1.0", rows.get(1).get(0) + "|" + rows.get(1).get(1) + "|" + rows.get(1).get(2) + "|" + rows.get(1).get(4));
	}

	@Test
	public void couponDayAndUseDetailCountTheDays() throws Exception
	{
		login(17104);
		// The day counts join both academies' rows: 05-02 has one of 17104 and one of 17105.
		sme(URL, "method", "coupon_day", "year", "2031", "month", "5");
		List<UseCouponCount> days = (List<UseCouponCount>) attr("useList");
		assertEquals("20310501:1,20310502:2,20310503:1", days.get(0).getApplyDay() + ":" + days.get(0).getCouponCount() + ","
				+ days.get(1).getApplyDay() + ":" + days.get(1).getCouponCount() + "," + days.get(2).getApplyDay() + ":" + days.get(2).getCouponCount());

		// Two rows for 20310502, one per academy.
		sme(URL, "method", "use_detail", "date", "20310502");
		assertEquals(2, ((List) attr("countList")).size());
	}
}
