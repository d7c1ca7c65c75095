/*
 * Checks the partner report action, which builds usage, payment and series reports for a logged-in
 * partner or administrator. Class setup seeds two partners, an administrator, two area codes, two
 * academies in those areas and one series with two books. It also seeds three homework rows, a
 * monthly series report row, three monthly book-use rows and three monthly payment rows, all for
 * one month; the area codes are removed again after the class. Tests log in, call a method, then
 * flatten the list or cursor the page would read into one string with list or record, so a single
 * assertEquals covers every row and column.
 */
package com.garvetec.bizwork.partner.action;

import static org.junit.Assert.assertEquals;

import GarveTec.Base.DBAPI.DBHandler.DAS2;

import com.garvetec.core.control.ControllerTestBase;

import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class PartnerReportTest extends ControllerTestBase {

	/**
	 * Single endpoint; the method parameter selects the report.
	 */
	static final String URL = "/partner/action/PartnerReport.sme";

	@BeforeClass
	public static void rows() throws Exception
	{
		new PartnerReportTest().insertRows();
	}

	/** code rows are read by category, so other tests do not get these */
	@AfterClass
	public static void dropCodes() throws Exception
	{
		// Only the code rows are removed; the other seeded rows stay.
		new PartnerReportTest().sql("DELETE FROM CODE_MST WHERE RAWID IN (15521, 15522)");
	}

	void insertRows() throws Exception
	{
		sql("INSERT INTO PARTNER_MST (RAWID, COMPANY_CD, NAME, USER_ID, PASSWD, DEL_YN) VALUES (15501, 'P15T', '출판사15', 'par_15', 'pw', 'N')");
		sql("INSERT INTO PARTNER_MST (RAWID, COMPANY_CD, NAME, USER_ID, PASSWD, DEL_YN) VALUES (15502, 'Q15T', '출판사15Q', 'par2_15', 'pw', 'N')");
		sql("INSERT INTO ADMIN_MST (RAWID, USER_ID, PASSWD, NAME, DEL_YN) VALUES (15503, 'adm_15', 'pw', '관리자15', 'N')");
		sql("INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME, CODE_ORDER, USE_YN) VALUES (15521, 'AREA', 'A15P', '서울15', 1, 'Y')");
		sql("INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME, CODE_ORDER, USE_YN) VALUES (15522, 'AREA', 'B15P', '부산15', 2, 'Y')");
		sql("INSERT INTO ACADEMY_MST (RAWID, NAME, FRANCHISE_CD, ORGANIZATION_TYPE_CD, AREA_CD) VALUES (15511, '학원15', 'N', 'AC', 'A15P')");
		sql("INSERT INTO ACADEMY_MST (RAWID, NAME, FRANCHISE_CD, ORGANIZATION_TYPE_CD, AREA_CD) VALUES (15512, '학원15B', 'N', 'AC', 'B15P')");
		sql("INSERT INTO SERIES_MST (RAWID, SERIES_CD, SERIES_NAME, DEL_YN, REG_YN) VALUES (15531, 'S15P', '시리즈15', 'N', 'Y')");
		sql("INSERT INTO BOOK_MST (RAWID, BOOK_CD, BOOK_NAME, SERIES_CD, COMPANY_CD) VALUES (15532, 'B15PA', '책15A', 'S15P', 'P15T')");
		sql("INSERT INTO BOOK_MST (RAWID, BOOK_CD, BOOK_NAME, SERIES_CD, COMPANY_CD) VALUES (15533, 'B15PB', '책15B', 'S15P', 'P15T')");
		// Users 15541 to 15543 get one homework row each, for partner P15T and series S15P, and
		// each row's rawid doubles as its user rawid.
		for (int user = 15541; user <= 15543; user++) {
			sql("INSERT INTO USER_HOMEWORK_TRX (RAWID, CATEGORY_CD, SUB_CATEGORY_CD, USER_RAWID, CREATE_DT) VALUES (?, 'P15T', 'S15P', ?, SYSDATE)", user, user);
		}
		// The previous-period report for partner 15501 reads this row.
		sql("INSERT INTO PARTNER_USE_RPT (PARTNER_RAWID, SERIES_CD, STUDY_COUNT, USER_COUNT, USE_MONTH) VALUES (15501, 'S15P', 1200, 100, '202403')");
		// Each call adds one academy's use of one book; USER_COUNT is stored as count minus one,
		// so 10 gives 9.
		useCount(15511, "A15P", "B15PA", 10, 1);
		useCount(15511, "A15P", "B15PB", 4, 1);
		useCount(15512, "B15P", "B15PA", 6, 2);
		// Partner P15T is billed 30000 for 12 users at 15511 and 20000 for 7 users at 15512; Q15T
		// is billed only 5000 for 2 users at 15512.
		payCount(15511, "30000", "P15T", 12);
		payCount(15512, "20000", "P15T", 7);
		payCount(15512, "5000", "Q15T", 2);
	}

	void useCount(int academy, String area, String book, int count, int order) throws Exception
	{
		// The company, series and month are fixed, and the last placeholder receives count - 1.
		sql("INSERT INTO MONTHLY_USE_COUNT_TRX (ACADEMY_RAWID, AREA_CD, BOOK_CD, BOOK_CNT, CHK_DT, CODE_ORDER, COMPANY_CD, SERIES_CD, SERIES_CNT, USER_COUNT) "
				+ "VALUES (?, ?, ?, ?, DATE '2024-03-01', ?, 'P15T', 'S15P', 1, ?)", academy, area, book, count, order, count - 1);
	}

	void payCount(int academy, String bill, String partner, int users) throws Exception
	{
		sql("INSERT INTO MONTHLY_PAY_CNT_TRX (ACADEMY_RAWID, BILL, CHECK_MM, PARTNER_CD, USER_COUNT) VALUES (?, ?, '202403', ?, ?)", academy, bill, partner, users);
	}

	void login(String type, String id) throws Exception
	{
		// Every seeded account uses password pw, so only the type and id vary.
		sme("/member/LoginCommand.sme", "method", "login", "user_type", type, "user_id", id, "passwd", "pw");
	}

	/**
	 * Joins the named request attribute, a list of maps, into one string: each row gives the
	 * values of the keys in order, separated by | and ended with ;. An empty list gives "", and a
	 * missing attribute throws NullPointerException in the loop.
	 */
	String list(String name, String... keys)
	{
		StringBuilder sb = new StringBuilder();
		for (Map row : (List<Map>) lastRequest.getAttribute(name)) {
			for (String key : keys) {
				sb.append(row.get(key)).append(key == keys[keys.length - 1] ? ";" : "|");
			}
		}
		return sb.toString();
	}

	/** the rows of the cursor the page reads, in the given columns */
	String record(String... cols) throws Exception
	{
		// The page's cursor is left on the request as record, and record_name names the query to
		// step through.
		DAS2 das = (DAS2) lastRequest.getAttribute("record");
		String name = (String) lastRequest.getAttribute("record_name");
		StringBuilder sb = new StringBuilder();
		// Steps through the rows until next returns false, trimming each value before joining it
		// the same way list does.
		while (das.next(name)) {
			for (String col : cols) {
				sb.append(das.getRecord(name).getValue(col).trim()).append(col == cols[cols.length - 1] ? ";" : "|");
			}
		}
		return sb.toString();
	}

	@Test
	public void currentResultAndPrevResult() throws Exception
	{
		login("P", "par_15");
		assertEquals("/partner/series_result.jsp", sme(URL, "method", "currentResult").getForwardedUrl());
		assertEquals("getResult", lastRequest.getAttribute("record_name"));
		// The three homework rows give CNT 3 for series S15P, with USER_CNT 2.
		assertEquals("S15P|시리즈15|3|2;", record("SUB_CATEGORY_CD", "SERIES_NAME", "CNT", "USER_CNT"));
		assertEquals("/partner/prev_result.jsp", sme(URL, "method", "prev_result", "period", "202403").getForwardedUrl());
		assertEquals("prevResult", lastRequest.getAttribute("record_name"));
		// STUDY_COUNT 1200 comes back formatted as 1,200.
		assertEquals("시리즈15|1,200|70;", record("SERIES_NAME", "STUDY_COUNT", "USER_COUNT"));
		// The requested period is handed back to the page.
		assertEquals("202403", lastRequest.getAttribute("period"));
	}

	@Test
	public void useEnquiry() throws Exception
	{
		login("P", "par_15");
		assertEquals("/partner/use_enquiry.jsp", sme(URL, "method", "use_enquiry").getForwardedUrl());
		assertEquals("2", lastRequest.getAttribute("totalUser").toString().trim());
	}

	@Test
	public void aReturnUrlIntoWebInfForwardsToTheMethodsPage() throws Exception
	{
		login("P", "par_15");
		// A returnURL under /WEB-INF is ignored and the method's own page is used, while an
		// allowed URL is forwarded to as given.
		assertEquals("/partner/use_enquiry.jsp", sme(URL, "method", "use_enquiry", "returnURL", "/WEB-INF/web.xml").getForwardedUrl());
		assertEquals("/common/template.jsp", sme(URL, "method", "use_enquiry", "returnURL", "/common/template.jsp").getForwardedUrl());
	}

	@Test
	public void usePrint() throws Exception
	{
		login("P", "par_15");
		MockHttpServletResponse res = sme(URL, "method", "use_print", "chk_dt", "2024-03-01");

		assertEquals("/partner/use_print.jsp", res.getForwardedUrl());
		// area_cnt matches the number of rows in the academy's area: the two A15P rows each give
		// 2, and the single B15P row gives 1.
		assertEquals("서울15|학원15|책15A|10|2;서울15|학원15|책15B|4|2;부산15|학원15B|책15A|6|1;",
				list("useCount", "area_name", "academy_name", "book_name", "book_cnt", "area_cnt"));
		// area_name carries an area code here, so only the academy in B15P is listed.
		sme(URL, "method", "userUseCnt", "chk_dt", "2024-03-01", "area_name", "B15P", "returnURL", "/partner/use_print.jsp");
		assertEquals("학원15B|책15A;", list("useCount", "academy_name", "book_name"));
	}

	@Test
	public void usecountExcel() throws Exception
	{
		login("M", "adm_15");
		// Every book-use row is seeded for P15T, so for Q15T the list is empty.
		MockHttpServletResponse res = sme(URL, "method", "usecount_Excel", "chk_dt", "2024-03-01", "partner_name", "Q15T");
		assertEquals("/partner/usecount_Excel.jsp", res.getForwardedUrl());
		assertEquals("", list("userUseCnt", "academy_name"));
		sme(URL, "method", "usecount_Excel", "chk_dt", "2024-03-01", "partner_name", "P15T");
		assertEquals("학원15;학원15;학원15B;", list("userUseCnt", "academy_name"));
	}

	@Test
	public void initMonthAndSelMonth() throws Exception
	{
		login("M", "adm_15");
		assertEquals("/partner/monthly_useCount_book.jsp", sme(URL, "method", "init_month").getForwardedUrl());
		assertEquals(true, list("partner_list", "company_cd").contains("P15T;"));
		assertEquals(true, list("month_list", "chk_dt").contains("2024-03-01"));

		MockHttpServletResponse res = sme(URL, "method", "sel_month", "month_list", "2024-03-01", "partner_name", "P15T");
		assertEquals("/partner/monthly_useCount_book_action.jsp", res.getForwardedUrl());
		// use_cnt adds up the book counts per book: B15PA is 10 + 6 = 16 over 2 academies, and
		// B15PB is 4 at 1 academy.
		assertEquals("책15A|16|2;책15B|4|1;", list("sel_month", "book_name", "use_cnt", "aca_cnt"));
		// One row per academy and book, each with its own count.
		assertEquals("부산15|학원15B|6;서울15|학원15|10;서울15|학원15|4;", list("sel_month_a", "area_name", "academy_name", "book_cnt"));
		// The Excel variant lists the same books for the page given by returnURL.
		sme(URL, "method", "usecount_book_Excel", "month_list", "2024-03-01", "returnURL", "/partner/usecount_Excel.jsp");
		assertEquals("책15A;책15B;", list("sel_month", "book_name"));
	}

	@Test
	public void payMonth() throws Exception
	{
		login("P", "par_15");
		MockHttpServletResponse res = sme(URL, "method", "pay_month", "month", "202403");

		assertEquals("/partner/monthly_payCount.jsp", res.getForwardedUrl());
		// For this partner only the P15T rows are shown, with bills 20,000 and 30,000.
		assertEquals("부산15|학원15B|20,000;서울15|학원15|30,000;", list("pay_count", "area", "academy_name", "bill"));
		// user_sum is 12 + 7 = 19 and bill_sum is 30000 + 20000 = 50,000; the Q15T payment is left
		// out.
		assertEquals("19", lastRequest.getAttribute("user_sum"));
		assertEquals("50,000", lastRequest.getAttribute("bill_sum"));
	}

	@Test
	public void payMonthOfTheAdministratorTakesThePartnerAndArea() throws Exception
	{
		login("M", "adm_15");
		// Code all with area B15P keeps only academy 15512, whose rows are P15T with 7 users and
		// Q15T with 2.
		sme(URL, "method", "pay_month", "month", "202403", "code", "all", "area", "B15P");
		assertEquals("P15T|7;Q15T|2;", list("pay_count", "partner_cd", "user_count"));
		// A single partner code limits the rows to that partner and is handed back as partner.
		sme(URL, "method", "pay_month", "month", "202403", "code", "Q15T");
		assertEquals("Q15T", lastRequest.getAttribute("partner"));
		assertEquals("학원15B;", list("pay_count", "academy_name"));
	}

	@Test
	public void onlyPartnersAndAdministratorsSeeReports() throws Exception
	{
		// With no user type in the session, the request ends on the end-session page.
		assertEquals("/common/end_session.jsp", sme(URL, "method", "pay_month").getForwardedUrl());
		session.setAttribute("user_type", "S");
		// A student type reaches the page but gets an error message and no pay_count list.
		assertEquals("/partner/monthly_payCount.jsp", sme(URL, "method", "pay_month").getForwardedUrl());
		assertEquals("올바른 경로가 아닙니다.", lastRequest.getAttribute("ERROR_MSG"));
		assertEquals(null, lastRequest.getAttribute("pay_count"));
	}
}
