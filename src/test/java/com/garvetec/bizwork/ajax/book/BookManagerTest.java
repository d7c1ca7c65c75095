/*
 * Checks the book-order ajax endpoint three ways: the admin order list grouped by order id, manual
 * payment confirmation that credits bought books to each academy's stock, and a publisher's
 * shipping list, detail and confirmation. The @BeforeClass hook inserts one publisher, three
 * academies, two books, five order rows under four order ids and one stock row, once for the whole
 * class. The paid and shipped flags the tests set therefore stay in the database for the tests
 * that run after them. A login made through sme is what lets the later ajax calls in the same test
 * act as the publisher.
 */
package com.garvetec.bizwork.ajax.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvetec.core.control.ControllerTestBase;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.junit.BeforeClass;
import org.junit.Test;

public class BookManagerTest extends ControllerTestBase {

	/**
	 * One endpoint serves listing, confirming and shipping, chosen by the method parameter.
	 */
	static final String URL = "/ajax/BookManager.ajax";

	@BeforeClass
	public static void rows() throws Exception
	{
		// A static hook cannot call the inherited instance helper sql, so a throwaway instance
		// runs the inserts.
		new BookManagerTest().insertRows();
	}

	void insertRows() throws Exception
	{
		// Company code P17M ties both books to this publisher, and its user id and password are
		// the ones the shipping test logs in with.
		sql("INSERT INTO PARTNER_MST (RAWID, COMPANY_CD, NAME, USER_ID, PASSWD, DEL_YN) VALUES (17401, 'P17M', '출판사17', 'ptn17401_17', 'pw', 'N')");
		// Academies 17401 to 17403 are named 학원17401 to 학원17403 and share one registration number,
		// which the list shows in brackets after each name.
		for (int academy = 17401; academy <= 17403; academy++) {
			sql("INSERT INTO ACADEMY_MST (RAWID, NAME, REG_NUMBER, PRESIDENT, FRANCHISE_CD, ORGANIZATION_TYPE_CD, TEL_NUMBER) VALUES (?, ?, '123-17', '원장17', 'N', 'AC', '02-17')",
					academy, "학원" + academy);
		}
		sql("INSERT INTO ON_SALE_BOOK_MST (BOOK_RAWID, COMPANY_CD, BOOK_NAME, SERIES_NAME, PRICE) VALUES (17401, 'P17M', '교재17A', '시리즈17', 10000)");
		sql("INSERT INTO ON_SALE_BOOK_MST (BOOK_RAWID, COMPANY_CD, BOOK_NAME, SERIES_NAME, PRICE) VALUES (17402, 'P17M', '교재17B', '시리즈17', 12000)");
		// M17_1 has two unpaid rows for academy 17401, which the list merges into one group with
		// rowspan 2; M17_2 is one unpaid row, while M17_3 and M17_4 are already paid rows of
		// academy 17403.
		order(17401, 17401, 17401, 3, 1, 10000, "M17_1", "N", "2031-05-10 10:00:00");
		order(17402, 17401, 17402, 2, 0, 12000, "M17_1", "N", "2031-05-10 10:00:00");
		order(17403, 17402, 17401, 5, 0, 10000, "M17_2", "N", "2031-05-11 10:00:00");
		order(17404, 17403, 17401, 1, 0, 10000, "M17_3", "Y", "2031-05-12 10:00:00");
		order(17405, 17403, 17402, 1, 0, 12000, "M17_4", "Y", "2031-05-12 11:00:00");
		// Existing stock of 4 for academy 17401 and book 17401, so a confirm must add to this row
		// but create the other stock rows.
		sql("INSERT INTO ACADEMY_BOOK_MST (RAWID, ACADEMY_RAWID, BOOK_RAWID, REMAIN_BOOK_COUNT) VALUES (17401, 17401, 17401, 4)");
	}

	/**
	 * Inserts one ACADEMY_BOOK_BUY_TRX row; createDt is parsed with the Oracle date mask, and the
	 * send, manual confirm and monthly flags all start at N.
	 */
	void order(int rawid, int academy, int book, int count, int ratio, int price, String oid, String payYn, String createDt) throws Exception
	{
		sql("INSERT INTO ACADEMY_BOOK_BUY_TRX (RAWID, ACADEMY_RAWID, BOOK_RAWID, BUY_COUNT, RATIO_APPLY_COUNT, PRICE, CREATE_DT, LGD_OID, PAY_YN, PAY_DT, DEL_YN, "
				+ "SEND_YN, MANUAL_CONFIRM_YN, PAY_MONTH_YN) VALUES (?, ?, ?, ?, ?, ?, TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS'), ?, ?, SYSDATE, 'N', 'N', 'N', 'N')",
				rawid, academy, book, count, ratio, price, createDt, oid, payYn);
	}

	@Test
	public void getBuyBookListGroupsTheBooksOfAnOrder() throws Exception
	{
		String html = ajax(URL, "method", "get_buy_book_list", "period", "2031-05", "status", "", "company_cd", "P17M").getContentAsString();

		assertTrue(html, html.contains("value='M17_1' "));
		assertTrue(html, html.contains("<td width='130' rowspan='2'>학원17401<br />[123-17]</td>"));
		// The group total is BUY_COUNT times PRICE summed over the order: 3 × 10,000 + 2 × 12,000
		// = 54,000, and the ratio count of 1 adds nothing.
		assertTrue(html, html.contains("<td width='60' rowspan='2'>54,000</td>"));
		assertTrue(html, html.contains("<td width='120'>[시리즈17] 교재17B</td>"));
		assertTrue(html, html.contains("rowspan='1'>학원17402<br />[123-17]</td>"));
		// M17_3 is paid, so its checkbox is rendered disabled.
		assertTrue(html, html.contains("value='M17_3' disabled />"));
		assertTrue(html, html.contains("PG 정상결제"));
	}

	@Test
	public void manualConfirmMarksEveryListedOrderPaidAndCreditsTheBooks() throws Exception
	{
		// Both order ids travel in one value, joined by ',' with quotes between them.
		assertEquals("alert('요청이 정상적으로 처리되었습니다.');get_list();",
				ajax(URL, "method", "manual_confirm", "lgd_oid_list", "M17_1','M17_2").getContentAsString());

		// Three rows: the two of M17_1 and the one of M17_2.
		assertEquals("3", value("SELECT COUNT(*) FROM ACADEMY_BOOK_BUY_TRX WHERE LGD_OID IN ('M17_1', 'M17_2') AND PAY_YN = 'Y' AND MANUAL_CONFIRM_YN = 'Y'"));
		// 4 existing + BUY_COUNT 3 + RATIO_APPLY_COUNT 1 = 8.
		assertEquals("8", value("SELECT REMAIN_BOOK_COUNT FROM ACADEMY_BOOK_MST WHERE ACADEMY_RAWID = 17401 AND BOOK_RAWID = 17401"));
		// No stock row existed for this pair, so the confirm creates one holding just the bought
		// 2.
		assertEquals("2", value("SELECT REMAIN_BOOK_COUNT FROM ACADEMY_BOOK_MST WHERE ACADEMY_RAWID = 17401 AND BOOK_RAWID = 17402"));
		assertEquals("5", value("SELECT REMAIN_BOOK_COUNT FROM ACADEMY_BOOK_MST WHERE ACADEMY_RAWID = 17402 AND BOOK_RAWID = 17401"));
	}

	@Test
	public void manualConfirmOfAnOrderPaidAlreadyCreditsNoBooks() throws Exception
	{
		ajax(URL, "method", "manual_confirm", "lgd_oid_list", "M17_4");
		// Academy 17403 still has no stock row, so confirming the already paid M17_4 credited
		// nothing.
		assertEquals("0", value("SELECT COUNT(*) FROM ACADEMY_BOOK_MST WHERE ACADEMY_RAWID = 17403"));
	}

	@Test
	public void publisherListsDetailsAndConfirmsShipping() throws Exception
	{
		// Logs in as the publisher inserted above; the session this sets is the one the following
		// ajax calls use.
		sme("/member/LoginCommand.sme", "method", "login", "user_type", "P", "user_id", "ptn17401_17", "passwd", "pw");
		// Unshipped orders from 2031-05-01; M17_3 has an empty slot where disabled would go, hence
		// the two spaces.
		String html = ajax(URL, "method", "get_send_list", "period", "2031-05-01", "send_status", "N").getContentAsString();
		assertTrue(html, html.contains("value='M17_3'  /></td>"));
		assertTrue(html, html.contains(">학원17403</td>"));

		html = ajax(URL, "method", "get_detail", "lgd_oid", "M17_3").getContentAsString();
		// Book name, count 1 and the day part of CREATE_DT of the single row of M17_3.
		assertTrue(html, html.contains("<td>교재17A</td><td>1</td><td>2031-05-12</td>"));

		assertEquals("alert('요청 처리가 완료 되었습니다.');get_list();",
				ajax(URL, "method", "send_confirm", "lgd_oid_list", "M17_3','M17_4").getContentAsString());
		// MIN over 'N' and 'Y' gives 'Y' only when every row of both orders is marked shipped.
		assertEquals("Y", value("SELECT MIN(SEND_YN) FROM ACADEMY_BOOK_BUY_TRX WHERE LGD_OID IN ('M17_3', 'M17_4')"));
		html = ajax(URL, "method", "get_send_list", "period", "2031-05-01", "send_status", "Y").getContentAsString();
		// Once shipped, the order's checkbox is disabled in the shipped list.
		assertTrue(html, html.contains("value='M17_3' disabled /></td>"));
	}
}
