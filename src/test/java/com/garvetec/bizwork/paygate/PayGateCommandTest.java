/*
 * Drives the pay-gate controller through the mock request helper sme and checks its effect on the
 * database through value. The class seeds a server, four logged-in academies, a coupon master and
 * a writing product once, and every test logs in as one of those academies. A test first sends an
 * "order" request, which records rows with PAY_YN 'N', and then a "pay" request. PaidGateway.set
 * decides whether the gateway answers as paid, and the @After hook resets it to false. So a pay
 * before PaidGateway.set(true) leaves the order unpaid, and a pay after it flips PAY_YN to 'Y' and
 * credits cash, coupons, books or writing checks.
 */
package com.garvetec.bizwork.paygate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.garvetec.core.control.ControllerTestBase;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import kr.co.garvetec.das.sql.DAS3;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import pg.PaidGateway;

public class PayGateCommandTest extends ControllerTestBase {

	static final String URL = "/paygate/PayGateCommand.sme";

	/**
	 * Runs once per class and needs a throwaway instance because insertRows is an instance method.
	 * The rows persist for every test, so each test keeps to its own LGD_OID values.
	 */
	@BeforeClass
	public static void rows() throws Exception
	{
		new PayGateCommandTest().insertRows();
	}

	void insertRows() throws Exception
	{
		sql("INSERT INTO SERVER_MST (RAWID, IP, DESCRIPTION) VALUES (17201, '127.0.0.1', 'localhost')");
		// Creates academies 17201 to 17204 with user ids such as "aca17201_17" and password 'pw',
		// which is exactly what login sends.
		for (int academy = 17201; academy <= 17204; academy++) {
			sql("INSERT INTO ACADEMY_MST (RAWID, USER_ID, PASSWD, NAME, FRANCHISE_CD, ORGANIZATION_TYPE_CD, SERVER_RAWID, IS_USED) "
					+ "VALUES (?, ?, 'pw', '학원', 'N', 'AC', 17201, 'Y')", academy, "aca" + academy + "_17");
		}
		// Academy 17203 starts with 5 coupons, so buying 10 in paidCouponOrderCreditsTheCoupons
		// must give 15.
		sql("INSERT INTO ACADEMY_COUPON_MST (RAWID, ACADEMY_RAWID, COUPON_TYPE, REMAIN_COUPON_COUNT) VALUES (17201, 17203, 'YC', 5)");
		// The check count of 10 is what the writing test expects to find credited as
		// SMCALL_REMAIN_CNT.
		sql("INSERT INTO WRITING_PRODUCT_MST (RAWID, WRITING_CHECK_COUNT, WRITING_TYPE_CD) VALUES (17201, 10, 'S')");
	}

	/**
	 * Without this reset, a test that switched the gateway to paid would make later tests' pays
	 * succeed.
	 */
	@After
	public void unpaid()
	{
		PaidGateway.set(false);
	}

	void login(int academy) throws Exception
	{
		// Drops any session kept from an earlier call, so the login starts without one and binds
		// the new academy.
		session = null;
		sme("/member/LoginCommand.sme", "method", "login", "user_type", "A", "user_id", "aca" + academy + "_17", "passwd", "pw");
	}

	/**
	 * The params alternate name and value. They are appended after method=pay and the SC0010 pay
	 * type, so a caller can add to these defaults. The result is the payInfo map the controller
	 * leaves on the request.
	 */
	Map<String, String> pay(String... params) throws Exception
	{
		LinkedList<String> all = new LinkedList<String>(Arrays.asList("method", "pay", "LGD_PAYTYPE", "SC0010"));
		all.addAll(Arrays.asList(params));
		sme(URL, all.toArray(new String[0]));
		return (Map<String, String>) lastRequest.getAttribute("payInfo");
	}

	/**
	 * Returns the first column of the first row as text, or null when no row matches. A SQL NULL
	 * in a matched row comes back as the string "null" through String.valueOf.
	 */
	String value(String sql, Object... binds) throws Exception
	{
		LinkedList rows = new DAS3("SME01").select(null, sql, new LinkedList(Arrays.asList(binds)));
		// LinkedHashMap keeps column order, so the iterator's first value is the first selected
		// column.
		return rows.isEmpty() ? null : String.valueOf(((LinkedHashMap) rows.get(0)).values().iterator().next());
	}

	@Test
	public void orderAndPayLeaveTheOrderUnpaid() throws Exception
	{
		login(17201);
		sme(URL, "method", "order", "result_method", "cash", "LGD_OID", "P17_CASH1", "LGD_AMOUNT", "50000",
				"LGD_PRODUCTINFO", "cash", "LGD_PAYTYPE", "SC0010");

		assertEquals(1, lastRequest.getAttribute("orderResult"));
		assertEquals(32, ((Map<String, String>) lastRequest.getAttribute("order")).get("LGD_HASHDATA").length());
		assertEquals("cash|N", value("SELECT METHOD_NAME || '|' || PAY_YN FROM COMMON_PAY_TRX WHERE LGD_OID = 'P17_CASH1'"));
		assertEquals("50000|N", value("SELECT PAY || '|' || PAY_YN FROM ACADEMY_CASH_TRX WHERE LGD_OID = 'P17_CASH1'"));

		// The gateway is still unpaid here, so the response code is not "0000" and no status row
		// or cash master row is written.
		Map<String, String> payInfo = pay("result_method", "cash", "LGD_OID", "P17_CASH1", "LGD_AMOUNT", "50000");

		assertNotEquals("0000", payInfo.get("LGD_RESPCODE"));
		assertEquals(0, lastRequest.getAttribute("payResult"));
		assertEquals("N", value("SELECT PAY_YN FROM COMMON_PAY_TRX WHERE LGD_OID = 'P17_CASH1'"));
		assertEquals("0", value("SELECT COUNT(*) FROM COMMON_PG_STATUS_TRX WHERE LGD_OID = 'P17_CASH1'"));
		assertNull(value("SELECT REMAIN_CASH FROM ACADEMY_CASH_MST WHERE ACADEMY_RAWID = 17201"));
	}

	@Test
	public void orderWithoutOidIsNotRecorded() throws Exception
	{
		login(17201);
		// LGD_OID is left out on purpose. The controller answers -2 and must not insert a trx row
		// with a null OID.
		sme(URL, "method", "order", "result_method", "cash", "LGD_AMOUNT", "50000");

		assertEquals(-2, lastRequest.getAttribute("orderResult"));
		assertEquals("0", value("SELECT COUNT(*) FROM ACADEMY_CASH_TRX WHERE ACADEMY_RAWID = 17201 AND LGD_OID IS NULL"));
	}

	@Test
	public void withoutLoginTheSessionEnds() throws Exception
	{
		// With no login, the request forwards to the end-session page instead of running the
		// order.
		assertEquals("/common/end_session.jsp", sme(URL, "method", "order", "result_method", "cash").getForwardedUrl());
	}

	@Test
	public void paidCashOrderCreditsTheCash() throws Exception
	{
		login(17202);
		sme(URL, "method", "order", "result_method", "cash", "LGD_OID", "P17_CASH2", "LGD_AMOUNT", "40000", "LGD_PAYTYPE", "SC0010");
		PaidGateway.set(true);
		Map<String, String> payInfo = pay("result_method", "cash", "LGD_OID", "P17_CASH2", "LGD_AMOUNT", "40000");

		assertEquals("0000", payInfo.get("LGD_RESPCODE"));
		assertEquals(1, lastRequest.getAttribute("payResult"));
		assertEquals("40000", value("SELECT REMAIN_CASH FROM ACADEMY_CASH_MST WHERE ACADEMY_RAWID = 17202"));
		assertEquals("Y", value("SELECT PAY_YN FROM COMMON_PAY_TRX WHERE LGD_OID = 'P17_CASH2'"));
		assertEquals("Y", value("SELECT PAY_YN FROM ACADEMY_CASH_TRX WHERE LGD_OID = 'P17_CASH2'"));
		assertEquals("0000", value("SELECT LGD_RESPCODE FROM TEXT_PG_STATUS_TRX WHERE LGD_OID = 'P17_CASH2'"));
	}

	@Test
	public void paidCouponOrderCreditsTheCoupons() throws Exception
	{
		login(17203);
		// The coupon buy records the coupon trx under P17_COIN first, so the later order and pay
		// can find it by that OID.
		assertEquals("true", sme("/coupon/CouponCommand.sme", "method", "buyCoupon", "couponCount", "10", "pay", "30000",
				"lgd_oid", "P17_COIN").getContentAsString());
		sme(URL, "method", "order", "result_method", "coin_buy", "LGD_OID", "P17_COIN", "LGD_AMOUNT", "30000", "LGD_PAYTYPE", "SC0010");
		PaidGateway.set(true);
		pay("result_method", "coin_buy", "LGD_OID", "P17_COIN", "LGD_AMOUNT", "30000");

		assertEquals(1, lastRequest.getAttribute("payResult"));
		assertEquals("15", value("SELECT REMAIN_COUPON_COUNT FROM ACADEMY_COUPON_MST WHERE ACADEMY_RAWID = 17203"));
		assertEquals("Y", value("SELECT PAY_YN FROM ACADEMY_COUPON_TRX WHERE LGD_OID = 'P17_COIN'"));
		// The coupon purchase still creates a cash master row, but with 0 remaining cash.
		assertEquals("0", value("SELECT REMAIN_CASH FROM ACADEMY_CASH_MST WHERE ACADEMY_RAWID = 17203"));
		assertEquals("Y", value("SELECT PAY_YN FROM COMMON_PAY_TRX WHERE LGD_OID = 'P17_COIN'"));
	}

	@Test
	public void paidBookOrderAddsTheBooksToTheStock() throws Exception
	{
		login(17201);
		// Stock 4 plus the unpaid buy of 3 gives the 7 expected after payment.
		sql("INSERT INTO ACADEMY_BOOK_MST (RAWID, ACADEMY_RAWID, BOOK_RAWID, REMAIN_BOOK_COUNT) VALUES (17201, 17201, 17201, 4)");
		sql("INSERT INTO ACADEMY_BOOK_BUY_TRX (RAWID, ACADEMY_RAWID, BOOK_RAWID, BUY_COUNT, RATIO_APPLY_COUNT, PAY_YN, DEL_YN, LGD_OID) "
				+ "VALUES (17201, 17201, 17201, 3, 0, 'N', 'N', 'P17_BOOK')");
		sme(URL, "method", "order", "result_method", "buy_book", "LGD_OID", "P17_BOOK", "LGD_AMOUNT", "30000", "LGD_PAYTYPE", "SC0010");
		PaidGateway.set(true);
		pay("result_method", "buy_book", "LGD_OID", "P17_BOOK", "LGD_AMOUNT", "30000");

		assertEquals(1, lastRequest.getAttribute("payResult"));
		assertEquals("7", value("SELECT REMAIN_BOOK_COUNT FROM ACADEMY_BOOK_MST WHERE ACADEMY_RAWID = 17201 AND BOOK_RAWID = 17201"));
	}

	@Test
	public void writingOrderGoesThroughItsManagerAndPaidCreditsTheCount() throws Exception
	{
		login(17204);
		// No LGD_OID is sent here. The controller returns the parameters to forward as
		// queryString, which the test replays into pay.
		sme(URL, "method", "order", "productType", "WRT", "product_rawid", "17201", "check_count", "10");
		String queryString = (String) lastRequest.getAttribute("queryString");
		LinkedList<String> params = new LinkedList<String>();
		// split("=", 2) keeps any '=' inside a value. A pair without '=' would add a single
		// element and shift the name/value alternation.
		for (String pair : queryString.split("&")) {
			params.addAll(Arrays.asList(pair.split("=", 2)));
		}
		params.addAll(Arrays.asList("LGD_AMOUNT", "20000", "LGD_OID", "P17_WRT1"));
		pay(params.toArray(new String[0]));

		assertEquals("17204|17204|A|N", value("SELECT ACADEMY_RAWID || '|' || REQ_RAWID || '|' || USER_TYPE || '|' || PAY_YN "
				+ "FROM WRITING_PAY_TRX WHERE LGD_OID = 'P17_WRT1'"));
		// The first pay is unpaid, so the trx exists with PAY_YN 'N' but no academy count row yet.
		assertNull(value("SELECT SMCALL_REMAIN_CNT FROM WRITING_ACADEMY_MST WHERE ACADEMY_RAWID = 17204"));

		PaidGateway.set(true);
		// The OID value was appended last, so replacing the final element gives the second pay a
		// fresh OID.
		params.set(params.size() - 1, "P17_WRT2");
		pay(params.toArray(new String[0]));

		assertEquals(1, lastRequest.getAttribute("payResult"));
		assertEquals("10", value("SELECT SMCALL_REMAIN_CNT FROM WRITING_ACADEMY_MST WHERE ACADEMY_RAWID = 17204"));
		assertEquals("Y", value("SELECT PAY_YN FROM WRITING_PAY_TRX WHERE LGD_OID = 'P17_WRT2'"));
	}
}
