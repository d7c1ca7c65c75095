/*
 * Integration tests drive the book-purchase controller, which answers most methods with XML and
 * one by forwarding to a page. A one-time setup creates academy 17301 with two classes, two books
 * with different purchase-essential codes, three students, six purchase rows and one per-book
 * allowance row. Purchase and creation dates are set so May 2031 holds a known mix of confirmed
 * and pending rows. The class's code rows are deleted afterwards. Each test logs in, then calls
 * sme with a method parameter and checks the XML text, request attributes or database values read
 * afterwards.
 */
package com.garvetec.bizwork.buybook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvetec.core.control.ControllerTestBase;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kr.co.garvetec.das.sql.DAS3;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class BuyBookActionTest extends ControllerTestBase {

	static final String URL = "/buybook/BuyBookAction.sme";

	@BeforeClass
	public static void rows() throws Exception
	{
		// The static hook needs an instance because insertRows and sql are instance methods; the
		// rows are inserted once for all tests.
		new BuyBookActionTest().insertRows();
	}

	/** code rows are read by category, so other tests do not get these */
	@AfterClass
	public static void dropCodes() throws Exception
	{
		// The range covers the four code RAWIDs 17301 to 17304 inserted below.
		new BuyBookActionTest().sql("DELETE FROM CODE_MST WHERE RAWID BETWEEN 17301 AND 17399");
	}

	void insertRows() throws Exception
	{
		sql("INSERT INTO SERVER_MST (RAWID, IP, DESCRIPTION) VALUES (17301, '127.0.0.1', 'localhost')");
		sql("INSERT INTO ACADEMY_MST (RAWID, USER_ID, PASSWD, NAME, FRANCHISE_CD, ORGANIZATION_TYPE_CD, SERVER_RAWID, IS_USED) "
				+ "VALUES (17301, 'aca17301_17', 'pw', '학원17', 'N', 'AC', 17301, 'Y')");
		sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_NAME, CLASS_KIND_CD, CLASS_TYPE_CD, DEL_YN) VALUES (17301, 17301, '반17A', 'NC', 'NC', 'N')");
		sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_NAME, CLASS_KIND_CD, CLASS_TYPE_CD, DEL_YN) VALUES (17302, 17301, '반17B', 'NC', 'NC', 'N')");
		sql("INSERT INTO PARTNER_MST (RAWID, COMPANY_CD, NAME) VALUES (17301, 'P17B', '출판사17')");
		sql("INSERT INTO SERIES_MST (RAWID, SERIES_CD, SERIES_NAME) VALUES (17301, 'S17B', '시리즈17')");
		// Book 17301 carries code ES2 (선택) and book 17302 carries ES1 (필수); the confirm limit in
		// the tests applies to the ES2 book.
		sql("INSERT INTO BOOK_MST (RAWID, BOOK_NAME, COMPANY_CD, SERIES_CD, BOOK_BUY_ESSENTIAL_CD) VALUES (17301, '교재17A', 'P17B', 'S17B', 'ES2')");
		sql("INSERT INTO BOOK_MST (RAWID, BOOK_NAME, COMPANY_CD, SERIES_CD, BOOK_BUY_ESSENTIAL_CD) VALUES (17302, '교재17B', 'P17B', 'S17B', 'ES1')");
		sql("INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME) VALUES (17301, 'BOOK_BUY_ESSENTIAL_CD', 'ES1', '필수')");
		sql("INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME) VALUES (17302, 'BOOK_BUY_ESSENTIAL_CD', 'ES2', '선택')");
		sql("INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME) VALUES (17303, 'BUY_CD', 'DB', '직접구매')");
		sql("INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME) VALUES (17304, 'BUY_CD', 'AA', '학원구매')");
		// Both books run in class 17301 from 2020 to 2099, so that class counts as 진행중 at any
		// current date in that span.
		for (int book = 17301; book <= 17302; book++) {
			sql("INSERT INTO CLASS_BOOK_LINK_MST (RAWID, ACADEMY_RAWID, CLASS_RAWID, BOOK_RAWID, START_DT, END_DT) "
					+ "VALUES (?, 17301, 17301, ?, DATE '2020-01-01', DATE '2099-12-31')", book, book);
		}
		// student 17313's book 17302 also waits in class 17302
		sql("INSERT INTO CLASS_BOOK_LINK_MST (RAWID, ACADEMY_RAWID, CLASS_RAWID, BOOK_RAWID, START_DT, END_DT) VALUES (17303, 17301, 17302, 17302, DATE '2098-01-01', DATE '2099-12-31')");
		sql("INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) VALUES (17314, 17302, 17313, 'NC')");
		// Each student's class link RAWID equals the student RAWID, so it cannot clash with link
		// 17314 above.
		for (int user = 17311; user <= 17313; user++) {
			sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, DEL_YN) VALUES (?, 17301, ?, 'pw', ?, 'N')", user, "stu" + user + "_17", "학생" + user);
			sql("INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) VALUES (?, 17301, ?, 'NC')", user, user);
		}
		// Rows 17311–17314 are pending (N). Rows 17315 (AA) and 17316 (DB) are confirmed with
		// purchase dates in May 2031.
		buy(17311, 17301, 17311, "N", null, null);
		buy(17312, 17302, 17311, "N", null, null);
		buy(17313, 17301, 17312, "N", null, null);
		buy(17314, 17301, 17313, "N", null, null);
		buy(17315, 17302, 17313, "Y", "AA", "TIMESTAMP '2031-05-03 10:00:00'");
		buy(17316, 17301, 17312, "Y", "DB", "TIMESTAMP '2031-05-04 10:00:00'");
		// Moves three pending rows to June, leaving 17312 (pending), 17315 (AA) and 17316 (DB)
		// created in May, one per buy code.
		sql("UPDATE WS_BUYBOOK_MST SET CREATE_DT = TIMESTAMP '2031-06-01 10:00:00' WHERE RAWID IN (17311, 17313, 17314)");
		// Allowance for book 17301: BUY_CNT 7 with 1 already applied.
		sql("INSERT INTO WS_BOOKCNT_MST (RAWID, ACADEMY_RAWID, BOOK_RAWID, BUY_CNT, APPLY_CNT) VALUES (17301, 17301, 17301, 7, 1)");
	}

	void buy(int rawid, int book, int user, String buyYn, String buyCd, String buyDt) throws Exception
	{
		// buyDt is spliced in as SQL text; a null argument concatenates to the word null, which
		// the database reads as NULL.
		sql("INSERT INTO WS_BUYBOOK_MST (RAWID, ACADEMY_RAWID, BOOK_RAWID, MEMBER_RAWID, BUY_YN, BUY_CD, BUY_DT, CREATE_DT) VALUES (?, 17301, ?, ?, ?, ?, "
				+ buyDt + ", TIMESTAMP '2031-05-01 10:00:00')", rawid, book, user, buyYn, buyCd);
	}

	void login() throws Exception
	{
		// Always the academy account; student tests use the three-argument login instead.
		sme("/member/LoginCommand.sme", "method", "login", "user_type", "A", "user_id", "aca17301_17", "passwd", "pw");
	}

	@Test
	public void getPurchaseListListsTheStudentsBooksPerClass() throws Exception
	{
		// Student 17313 belongs to both classes and has a confirmed purchase of book 17302 (row
		// 17315).
		login("S", "stu17313_17", "pw");
		String xml = sme(URL, "method", "get_purchase_list", "purchase_type", "Y", "class_running_type", "", "search_book_name", "17B").getContentAsString();
		// split gives one more piece than there are <ROW> tags, so this counts the rows: book
		// 17302 in class 17301 and in class 17302.
		assertEquals(2, xml.split("<ROW>").length - 1);
		assertTrue(xml, xml.contains("<CLASS_NAME>반17A</CLASS_NAME>\n\t\t<BOOK_SERIES>교재17B / <br />시리즈17</BOOK_SERIES>\n\t\t<PARTNER>출판사17</PARTNER>\n"
				+ "\t\t<START_DT>2020-01-01</START_DT>\n\t\t<RUN_STATE>진행중</RUN_STATE>\n\t\t<BUY_DT>2031-05-03</BUY_DT>"));

		// Running type W keeps only the waiting link, class 17302, which starts in 2098.
		xml = sme(URL, "method", "get_purchase_list", "purchase_type", "Y", "class_running_type", "W", "search_book_name", "").getContentAsString();
		assertEquals(1, xml.split("<ROW>").length - 1);
		assertTrue(xml, xml.contains("<CLASS_NAME>반17B</CLASS_NAME>") && xml.contains("<START_DT>2098-01-01</START_DT>\n\t\t<RUN_STATE>대기중</RUN_STATE>"));
	}

	@Test
	public void getClassListListsTheAcademysClasses() throws Exception
	{
		login();
		String xml = sme(URL, "method", "get_class_list").getContentAsString();

		assertTrue(xml, xml.contains("<RAWID>17301</RAWID>\n\t\t<CLASS_NAME>반17A</CLASS_NAME>"));
		assertTrue(xml, xml.contains("<CLASS_NAME>반17B</CLASS_NAME>"));
	}

	@Test
	public void getDataListsTheChecklistAndSearchesByStudentAndBook() throws Exception
	{
		login();
		String xml = sme(URL, "method", "get_data", "select_class_rawid", "17301", "view_type", "view_by_book", "buy_yn", "").getContentAsString();
		// All six purchase rows belong to members of class 17301, and blank buy_yn applies no
		// confirmed filter.
		assertEquals(6, xml.split("<ROW>").length - 1);
		assertTrue(xml, xml.contains("<BOOK_MERGE_COUNT>"));

		// Searching by member name 학생17311 and book text 17B leaves only row 17312.
		xml = sme(URL, "method", "get_data", "select_class_rawid", "17301", "view_type", "view_by_user", "buy_yn", "",
				"student_search_option", "M", "user_search_word", "학생17311", "txt_search_book_name", "17B").getContentAsString();
		assertEquals(1, xml.split("<ROW>").length - 1);
		assertTrue(xml, xml.contains("<RAWID>17312</RAWID>"));
		assertTrue(xml, xml.contains("<USER_MERGE_COUNT>1</USER_MERGE_COUNT>"));
	}

	@Test
	public void bookConfirmConfirmsWithinTheAllowanceAndBookCancelUndoes() throws Exception
	{
		login();
		// Rows 17311 and 17313 both buy book 17301, so confirming them raises its APPLY_CNT from 1
		// to 3.
		assertEquals("1", sme(URL, "method", "book_confirm", "select_data", "17311,17313", "buy_cd", "DB").getContentAsString());
		assertEquals("Y|DB", value("SELECT BUY_YN || '|' || BUY_CD FROM WS_BUYBOOK_MST WHERE RAWID = 17313"));
		assertEquals("3", value("SELECT APPLY_CNT FROM WS_BOOKCNT_MST WHERE RAWID = 17301"));
		// ES2 books: no more than BUY_CNT * 3 / 7 - APPLY_CNT = 0 may still be confirmed
		assertEquals("-1", sme(URL, "method", "book_confirm", "select_data", "17314", "buy_cd", "DB").getContentAsString());
		assertEquals("N", value("SELECT BUY_YN FROM WS_BUYBOOK_MST WHERE RAWID = 17314"));

		// Cancelling 17313 sets it back to N and lowers APPLY_CNT from 3 to 2.
		assertEquals("1", sme(URL, "method", "book_cancel", "select_data", "17313").getContentAsString());
		assertEquals("N", value("SELECT BUY_YN FROM WS_BUYBOOK_MST WHERE RAWID = 17313"));
		assertEquals("2", value("SELECT APPLY_CNT FROM WS_BOOKCNT_MST WHERE RAWID = 17301"));
	}

	@Test
	public void bookCancelTakesBackOnlyConfirmedRows() throws Exception
	{
		login();
		// One confirmed and one pending row for book 17302, with an allowance whose APPLY_CNT is
		// 1.
		sql("INSERT INTO WS_BUYBOOK_MST (RAWID, ACADEMY_RAWID, BOOK_RAWID, MEMBER_RAWID, BUY_YN, BUY_CD, BUY_DT, CREATE_DT) VALUES "
				+ "(17317, 17301, 17302, 17399, 'Y', 'DB', DATE '2032-01-02', DATE '2032-01-01'), (17318, 17301, 17302, 17399, 'N', NULL, NULL, DATE '2032-01-01')");
		sql("INSERT INTO WS_BOOKCNT_MST (RAWID, ACADEMY_RAWID, BOOK_RAWID, BUY_CNT, APPLY_CNT) VALUES (17302, 17301, 17302, 0, 1)");

		// Both rows are cancelled, but APPLY_CNT drops only by one, from 1 to 0, because only
		// 17317 was confirmed.
		assertEquals("1", sme(URL, "method", "book_cancel", "select_data", "17317,17318").getContentAsString());
		assertEquals("0", value("SELECT APPLY_CNT FROM WS_BOOKCNT_MST WHERE RAWID = 17302"));
	}

	@Test
	public void purchaseHistoryCountsTheMonthsPurchases() throws Exception
	{
		login();
		// May 2031 holds two dated purchases, 17315 (AA, book 17302) and 17316 (DB, book 17301).
		String xml = sme(URL, "method", "purchase_history", "search_date", "2031-05").getContentAsString();

		assertTrue(xml, xml.contains("<BUY_COUNT>1</BUY_COUNT>\n\t<TOTAL_COUNT>2</TOTAL_COUNT>\n\t<AA_COUNT>1</AA_COUNT>"));
		assertTrue(xml, xml.contains("<BOOK_NAME>교재17B</BOOK_NAME>\n\t\t<COMPANY_NAME>출판사17</COMPANY_NAME>\n\t\t<ESSENTIAL_NAME>필수</ESSENTIAL_NAME>\n"
				+ "\t\t<MANUAL_BUY_COUNT>1</MANUAL_BUY_COUNT>\n\t\t<USER_BUY_COUNT>0</USER_BUY_COUNT>"));
	}

	@Test
	public void approveMainCountsEachBuyCode() throws Exception
	{
		login();
		// searchDate is year and month without a separator, and it is passed on in the forward
		// URL.
		MockHttpServletResponse res = sme(URL, "method", "approve_main", "searchDate", "203105");

		assertEquals("/buy_book/academy/approve_1.jsp?searchDate=203105", res.getForwardedUrl());
		String rows = "";
		for (Map row : (List<Map>) lastRequest.getAttribute("list")) {
			rows += row.get("buy_cd") + ":" + row.get("cnt") + ";";
		}
		// After the June move, May has one row each for no code, AA and DB, so each count is 1.
		assertTrue(rows, rows.contains("null:1;") && rows.contains("AA:1;") && rows.contains("DB:1;"));
	}
}
