/*
 * Drives the class-book command at /academy/ClassBookManage.sme through its methods and checks
 * what each one gives back: JSON text in the response body, lists left as request attributes,
 * forwarded pages, or rows written to the tables. Each test picks the command method with a
 * "method" parameter and passes the rest as name-value pairs. Calls share the logged-in session
 * and lastRequest, so a test reads lastRequest right after the call it is checking, and setting
 * session to null drops the login. Tests that write build their own class with newClass. They read
 * the tables back with column(), which joins a column's values with commas and gives an empty
 * string when no row matches.
 */
package com.garvetec.bizwork.academy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class ClassBookManageTest extends ClassBookTestBase {

	static final String URL = "/academy/ClassBookManage.sme";
	/**
	 * Today's date in the form the server's date columns print, taken once when the class loads;
	 * the expected start_dt values are built from it.
	 */
	static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	/**
	 * Runs one command call and returns only the response body, for the methods that answer with
	 * JSON text.
	 */
	String body(String... params) throws Exception
	{
		return sme(URL, params).getContentAsString();
	}

	@Test
	public void withoutLoginItAsksToLogInAgain() throws Exception
	{
		// With the session dropped the request carries no login, so the command forwards to the
		// result page with the re-login message instead of running update_condition.
		session = null;
		MockHttpServletResponse res = sme(URL, "method", "update_condition");
		assertEquals("/common/resultNaction.jsp", res.getForwardedUrl());
		assertEquals("로그인이 끊어졌습니다. 다시 로그인해 주세요.", lastRequest.getAttribute("RESULT_MSG"));
	}

	@Test
	public void updateCondition() throws Exception
	{
		// Empty filter codes select every publisher. The asserted fragments fix both the order of
		// the company list and the key order inside each JSON object, so a change to either fails
		// this test.
		String json = body("method", "update_condition", "company_cd", "", "level_cd", "", "div_cd", "", "study_type_cd", "", "nr_use", "Y");
		assertTrue(json, json.contains("\"company_list\":[{\"name\":\"출판사A\",\"company_cd\":\"C11A\"},{\"name\":\"출판사B\",\"company_cd\":\"C11B\"}]"));
		assertTrue(json, json.contains("{\"code\":\"L30\",\"name\":\"레벨B\"}"));
		assertTrue(json, json.contains("\"division_list\":[{\"code\":\"G11\",\"name\":\"그룹11\"}]"));
	}

	@Test
	public void updateCondition2013() throws Exception
	{
		String json = body("method", "update_condition2013", "company_cd", "C11B", "level_cd", "", "study_type_cd", "", "firstLevel", "N");
		assertTrue(json, json.contains("\"studytype_list\":[{\"code\":\"PT11\",\"name\":\"파티션11\"}]"));
		// Levels come back grouped: codes L29 and L30 share one entry whose code joins them with a
		// comma and whose name shows the range.
		assertTrue(json, json.contains("\"level_list\":[{\"code\":\"L29,L30\",\"name\":\"고급 (L29-L30)\"}]"));
		assertTrue(json, json.contains("\"sel_company_cd\":\"C11B\""));
	}

	@Test
	public void getLeftBookList() throws Exception
	{
		String json = body("method", "get_left_book_list", "company_cd", "C11A", "level_cd", "", "div_cd", "", "study_type", "", "order_type", "book");
		// The body starts with a brace, so indexOf > 0 just means present. The second check
		// requires 교재A1 before 교재A2 when ordering by book, and the body must end with the view_yn
		// flag N.
		assertTrue(json, json.indexOf("교재A1") > 0 && json.indexOf("교재A2") > json.indexOf("교재A1"));
		assertTrue(json, !json.contains("교재B1") && json.endsWith("\"view_yn\":\"N\"}"));
	}

	@Test
	public void getLeftBookList2013() throws Exception
	{
		// This command leaves its list in the left_booklist request attribute instead of writing
		// JSON; filtering on level L30 alone yields book 11032 with group level G20.
		sme(URL, "method", "get_left_book_list2013", "company_cd", "", "level_cd", "L30", "study_type", "", "order_type", "name");
		List<?> books = (List<?>) lastRequest.getAttribute("left_booklist");
		assertEquals(1, books.size());
		assertEquals("11032", ((Map<?, ?>) books.get(0)).get("rawid"));
		assertEquals("G20", ((Map<?, ?>) books.get(0)).get("glevel_cd"));

		// page 2 of two rows: the third book by name, numbered 3 of 3
		sme(URL, "method", "get_left_book_list2013", "company_cd", "", "level_cd", "", "study_type", "", "order_type", "name", "currentPage", "2", "rowCount", "2");
		books = (List<?>) lastRequest.getAttribute("left_booklist");
		assertEquals(1, books.size());
		// rn and total are compared as one string. currentPage 2 with rowCount 2 covers rows 3 and
		// 4, and with 3 rows in all only row 3 is left, so the page holds one book.
		assertEquals("11032:3:3", ((Map<?, ?>) books.get(0)).get("rawid") + ":" + ((Map<?, ?>) books.get(0)).get("rn") + ":" + ((Map<?, ?>) books.get(0)).get("total"));
	}

	@Test
	public void getRightBookList() throws Exception
	{
		String json = body("method", "get_right_book_list", "class_rawid", "11100");
		// Class 11100 is linked to books 11030 and 11032 but not 11031, and the right-hand list
		// shows exactly those links.
		assertTrue(json, json.contains("\"rawid\":\"11030\"") && json.contains("\"rawid\":\"11032\"") && !json.contains("11031"));
	}

	@Test
	public void getRightBookList2013() throws Exception
	{
		String json = body("method", "get_right_book_list2013", "class_rawid", "11100");
		assertTrue(json, json.contains("\"image_name\":\"C11A_S11A_BK111.jpg\"") && json.contains("\"glevel_name\":\"고급\""));
		// Links the class already has come back with tag R and today's start date, as opposed to
		// the tag S that add_book2013 gives a newly picked book.
		assertTrue(json, json.contains("\"start_dt\":\"" + TODAY + "\"") && json.contains("\"tag\":\"R\""));
	}

	@Test
	public void getRightBookList2013OfTheB2cAcademyListsTheStudentsBooks() throws Exception
	{
		// Builds academy 5185 with one student, 11004, who holds book 11031 through a
		// USER_BOOK_LINK_MST row of their own and no class link. Logging in as that student with
		// user_type S replaces the academy login for the calls below.
		sql("INSERT INTO ACADEMY_MST (RAWID, USER_ID, PASSWD, NAME, FRANCHISE_CD, ORGANIZATION_TYPE_CD, SERVER_RAWID, IS_USED) VALUES (5185, 'b2c_11', 'pw', 'B2C', 'N', 'AC', 11000, 'Y')");
		sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, DEL_YN) VALUES (11004, 5185, 'b2cs_11', 'pw', 'B2C학생', 'N')");
		sql("INSERT INTO USER_BOOK_LINK_MST (RAWID, ACADEMY_RAWID, USER_RAWID, BOOK_RAWID, START_DT, END_DT) VALUES (11130, 5185, 11004, 11031, TRUNC(SYSDATE), TRUNC(SYSDATE) + 30)");
		session = null;
		sme("/member/LoginCommand.sme", "method", "login", "user_type", "S", "user_id", "b2cs_11", "passwd", "pw");

		String json = body("method", "get_right_book_list2013", "class_rawid", "11100");
		// Logged in as this student, the same class_rawid 11100 yields the student's own book
		// 11031 and none of the class's books, such as 11030.
		assertTrue(json, json.startsWith("{\"right_booklist\":[{") && json.contains("\"rawid\":\"11031\"") && !json.contains("11030"));

		sme(URL, "method", "get_b2c_getBookList");
		assertEquals("교재A2", ((Map<?, ?>) ((List<?>) lastRequest.getAttribute("select_booklist")).get(0)).get("book_name"));

		// startMonth is the yyyy-MM prefix of TODAY, so the first month counts the one publisher
		// of the student's book.
		sme(URL, "method", "b2c_companyInfo", "startMonth", TODAY.substring(0, 7));
		Map<?, ?> month = (Map<?, ?>) ((List<?>) lastRequest.getAttribute("companyInfo")).get(0);
		assertEquals("1", month.get("company_count"));
		assertEquals("출판사A", month.get("company_list"));
	}

	@Test
	public void addBook() throws Exception
	{
		// book_rawid takes several rawids joined by commas, and each one comes back with today's
		// start date.
		String json = body("method", "add_book", "book_rawid", "11030,11031", "class_rawid", "11100");
		assertTrue(json, json.contains("\"rawid\":\"11030\"") && json.contains("\"rawid\":\"11031\"") && json.contains("\"start_dt\":\"" + TODAY + "\""));
	}

	@Test
	public void addBook2013() throws Exception
	{
		String json = body("method", "add_book2013", "book_rawid", "11032", "class_rawid", "11100");
		assertTrue(json, json.contains("\"rawid\":\"11032\"") && json.contains("\"glevel_cd\":\"G20\"") && json.contains("\"tag\":\"S\""));
	}

	@Test
	public void addSmAllBook() throws Exception
	{
		// rightBookList names books already on the right side. Adding all of publisher C11A's
		// books therefore returns 11031 but not 11030, and 11032 does not appear.
		String json = body("method", "add_smAllBook", "company_cd", "C11A", "level_cd", "", "study_type_cd", "", "rightBookList", "11030");
		assertTrue(json, json.contains("\"rawid\":\"11031\"") && !json.contains("\"rawid\":\"11030\"") && !json.contains("11032"));
	}

	@Test
	public void checkCompanyCount() throws Exception
	{
		// The whole body is fixed here: a bill count of 2 for the two comma-separated publisher
		// codes, with their names in the order given.
		assertEquals("{\"companyInfo\":[{\"bill_count\":\"2\",\"company_info\":[\"출판사A\",\"출판사B\"]}]}",
				body("method", "check_company_count", "company_list", "C11A,C11B"));
	}

	@Test
	public void noOpChecksForwardToTheTemplate() throws Exception
	{
		// With no returnURL, each of these methods only forwards to the common template page; none
		// writes a body that is checked.
		for (String method : new String[] {"check_company_cnt", "check_company_cnt2", "check_save_yn"}) {
			assertEquals("/common/template.jsp", sme(URL, "method", method, "class_rawid", "11100", "company_list", "").getForwardedUrl());
		}
	}

	@Test
	public void aReturnUrlIntoWebInfForwardsToTheTemplate() throws Exception
	{
		// A returnURL inside /WEB-INF is not followed and the command falls back to the template.
		// One under /new2014 is forwarded to as given, query string included.
		assertEquals("/common/template.jsp", sme(URL, "method", "check_save_yn", "class_rawid", "11100", "company_list", "", "returnURL", "/WEB-INF/web.xml").getForwardedUrl());
		assertEquals("/new2014/common/template.jsp?viewURL=/new2014/x.jsp",
				sme(URL, "method", "check_save_yn", "class_rawid", "11100", "company_list", "", "returnURL", "/new2014/common/template.jsp?viewURL=/new2014/x.jsp").getForwardedUrl());
	}

	@Test
	public void saveClassBookAddsRemovesAndSavesAgain() throws Exception
	{
		// Class 11101 starts with one link, to book 11032, so the save below has to drop it and
		// add two others.
		newClass(11101);
		sql("INSERT INTO CLASS_BOOK_LINK_MST (RAWID, ACADEMY_RAWID, BOOK_RAWID, CLASS_RAWID, START_DT, END_DT, WEEKDAYS, STUDYTIME_BY_DAYS, MAIN_YN) "
				+ "VALUES (11122, 11000, 11032, 11101, TRUNC(SYSDATE), TRUNC(SYSDATE) + 30, '1', '30', 'Y')");
		String saved = "{\"mgs\":\"사용도서 수정이 완료되었습니다.\"}";

		// period_list holds one start~end pair per book, comma-separated and in the order of
		// book_list. The save replaces the class's links with 11030 and 11031, writes a D history
		// row for the removed 11032, and writes four student-book links.
		assertEquals(saved, body("method", "save_class_book", "class_rawid", "11101", "book_list", "11030,11031",
				"period_list", TODAY + "~2099-01-31," + TODAY + "~2099-02-28"));
		assertEquals("11030,11031", column("SELECT BOOK_RAWID FROM CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = 11101 ORDER BY 1"));
		assertEquals("11032:D", column("SELECT TO_CHAR(BOOK_RAWID) || ':' || ACTION_CD FROM CLASS_BOOK_LINK_HST WHERE CLASS_RAWID = 11101 AND ACTION_CD = 'D'"));
		assertEquals("4", column("SELECT COUNT(*) FROM USER_BOOK_LINK_MST WHERE CLASS_RAWID = 11101"));

		// the links it wrote keep no weekdays (NULL); a second save still changes the period
		assertEquals(saved, body("method", "save_class_book", "class_rawid", "11101", "book_list", "11030,11031",
				"period_list", TODAY + "~2099-01-31," + TODAY + "~2099-03-31"));
		// Only the second period changed, from 2099-02-28 to 2099-03-31, and that change shows on
		// book 11031.
		assertEquals("2099-03-31", column("SELECT TO_CHAR(END_DT, 'YYYY-MM-DD') FROM CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = 11101 AND BOOK_RAWID = 11031"));
	}

	@Test
	public void saveClassBook2ChargesCouponsOnlyWhenEnoughAreLeft() throws Exception
	{
		sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, DEL_YN) VALUES (11005, 11000, 'stu5_11', 'pw', '학생5', 'N')");
		// Class 11102 is made with student 11005, who already has monthly totals for three
		// companies, X1 to X3, this month and holds a YC coupon.
		newClass(11102, 11005);
		sql("INSERT INTO USER_COUPON_MST (RAWID, ACADEMY_RAWID, COUPON_TYPE, CP_APPLY_YN, USER_RAWID) VALUES (11300, 11000, 'YC', 'Y', 11005)");
		for (String company : new String[] {"X1", "X2", "X3"}) {
			sql("INSERT INTO COUPON_MONTHLY_TOTAL_TRX (ACADEMY_RAWID, CHECK_MONTH, COMPANY_CD, USER_RAWID) VALUES (11000, TO_CHAR(SYSDATE, 'YYYYMM'), ?, 11005)", company);
		}
		sql("INSERT INTO ACADEMY_COUPON_MST (RAWID, ACADEMY_RAWID, COUPON_TYPE, REMAIN_COUPON_COUNT) VALUES (11301, 11000, 'YC', 1)");
		String[] params = {"method", "save_class_book2", "class_rawid", "11102", "book_list", "11031,11032", "period_list", TODAY + "~2099-01-31," + TODAY + "~2099-01-31"};

		// With one coupon left the save fails with the general error message and writes no class
		// links at all.
		assertEquals("{\"mgs\":\"처리 중 오류가 발생하였습니다.\"}", body(params));
		assertEquals("", column("SELECT BOOK_RAWID FROM CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = 11102"));

		// With five coupons left the same request succeeds and the count drops from 5 to 3, so
		// this save of two books uses two coupons.
		sql("UPDATE ACADEMY_COUPON_MST SET REMAIN_COUPON_COUNT = 5 WHERE RAWID = 11301");
		assertEquals("{\"mgs\":\"사용도서 수정이 완료되었습니다.\"}", body(params));
		assertEquals("11031,11032", column("SELECT BOOK_RAWID FROM CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = 11102 ORDER BY 1"));
		assertEquals("3", column("SELECT REMAIN_COUPON_COUNT FROM ACADEMY_COUPON_MST WHERE RAWID = 11301"));
	}

	@Test
	public void saveClassBook2013AndCashVariants() throws Exception
	{
		newClass(11103);
		String[] methods = {"save_class_book2013", "save_class_book_cashVr2013"};
		// Both 2013 variants answer through the retVal request attribute as {val:'Y'}, not through
		// the body; the second call runs on the same class after the first.
		for (int i = 0; i < methods.length; i++) {
			sme(URL, "method", methods[i], "class_rawid", "11103", "book_list", i == 0 ? "11030" : "11030,11032",
					"period_list", TODAY + "~2099-01-31," + TODAY + "~2099-01-31");
			assertEquals("{val:'Y'}", lastRequest.getAttribute("retVal"));
		}
		// The older cash variant answers with JSON. Afterwards the class holds only 11032, so it
		// replaces the links the loop wrote rather than adding to them.
		assertEquals("{\"mgs\":\"사용도서 수정이 완료되었습니다.\"}", body("method", "save_class_book_cashVr", "class_rawid", "11103",
				"book_list", "11032", "period_list", TODAY + "~2099-01-31"));
		assertEquals("11032", column("SELECT BOOK_RAWID FROM CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = 11103"));
	}

	@Test
	public void getPeriodBooklist() throws Exception
	{
		// Both comma-separated books come back in the select_booklist attribute.
		sme(URL, "method", "get_period_booklist", "book_rawid", "11030,11031", "class_rawid", "11100", "order_type", "book");
		assertEquals(2, ((List<?>) lastRequest.getAttribute("select_booklist")).size());
	}

	@Test
	public void getPeriodBooklist2013() throws Exception
	{
		sme(URL, "method", "get_period_booklist2013", "class_rawid", "11100", "tempYn", "N");
		assertEquals(2, ((List<?>) lastRequest.getAttribute("select_booklist")).size());
	}

	@Test
	public void getMonth() throws Exception
	{
		// From base month 2027-12 the months run into the next year as far as 2028-11 and stop
		// before 2028-12.
		String json = body("method", "getMonth", "base_month", "2027-12");
		assertTrue(json, json.contains("{\"months\":\"2027-12\"}") && json.contains("{\"months\":\"2028-11\"}") && !json.contains("2028-12"));
		assertTrue(json, json.contains("{\"dates\":\"2027120\"}") && json.contains("{\"dates\":\"2027123\"}"));
	}

	@Test
	public void tempBookListForPeriodOrdering() throws Exception
	{
		// Repeated names carry parallel lists: the nth chk_right_rawid goes with the nth startDt,
		// endDt and tag, so 11030 gets R and 11032 gets S.
		sme(URL, "method", "insertTemp", "class_rawid", "11104", "select_book_list", "", "chk_right_rawid", "11030", "chk_right_rawid", "11032",
				"startDt", "2099-01-01", "startDt", "2099-02-01", "endDt", "2099-03-31", "endDt", "2099-02-28", "tag", "R", "tag", "S");
		assertEquals("11030:R,11032:S", column("SELECT TO_CHAR(BOOK_RAWID) || ':' || TAG FROM TEMP_CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = 11104 ORDER BY 1"));

		// orderPeriod with book 11031 checked and tag C leaves one selected book, and its end date
		// is the one sent.
		sme(URL, "method", "orderPeriod", "class_rawid", "11104", "select_book_list", "11031", "bookCheck", "Y",
				"startDt", "2099-01-15", "endDt", "2099-04-30", "tag", "C");
		List<?> books = (List<?>) lastRequest.getAttribute("select_booklist");
		assertEquals(1, books.size());
		assertEquals("2099-04-30", ((Map<?, ?>) books.get(0)).get("end_dt"));

		// Deleting the temp row for 11031 answers {val:'1'} and leaves class 11104 with no temp
		// rows at all.
		sme(URL, "method", "deleteTemp_book", "class_rawid", "11104", "tempYn", "Y", "checkbox_rawid", "11031");
		assertEquals("{val:'1'}", lastRequest.getAttribute("retVal"));
		assertEquals("", column("SELECT BOOK_RAWID FROM TEMP_CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = 11104"));

		// insertTemp_2014 forwards to the result page and passes the returnURL on as LOCATION
		// instead of forwarding to it.
		MockHttpServletResponse res = sme(URL, "method", "insertTemp_2014", "class_rawid", "11104", "select_book_list", "11032", "bookCheck", "Y",
				"startDt", "2099-01-01", "endDt", "2099-01-31", "tag", "S", "returnURL", "/academy/next.jsp");
		assertEquals("/common/resultNaction.jsp", res.getForwardedUrl());
		assertEquals("/academy/next.jsp", lastRequest.getAttribute("LOCATION"));
		assertEquals("11032", column("SELECT BOOK_RAWID FROM TEMP_CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = 11104"));
	}

	@Test
	public void bookSteps() throws Exception
	{
		// All three step pages put the same class summary into classInfo. Only the later two also
		// set bookCount, which is 2 for class 11100.
		for (String method : new String[] {"book_step1", "book_step2", "book_step2_2014"}) {
			sme(URL, "method", method, "class_rawid", "11100");
			Map<?, ?> info = (Map<?, ?>) ((List<?>) lastRequest.getAttribute("classInfo")).get(0);
			assertEquals("반11", info.get("class_name"));
			assertEquals("초등1학년", info.get("grade_name"));
			assertEquals("2", info.get("user_count"));
			assertEquals(method.equals("book_step1") ? null : "2", lastRequest.getAttribute("bookCount"));
		}
	}

	@Test
	public void getCompanyInfo() throws Exception
	{
		// Starting from this month, twelve monthly entries come back: the first lists both
		// publishers of the class's books and the twelfth counts none.
		sme(URL, "method", "get_companyInfo", "class_rawid", "11100", "startMonth", TODAY.substring(0, 7));
		List<?> months = (List<?>) lastRequest.getAttribute("companyInfo");
		assertEquals(12, months.size());
		assertEquals("출판사A,출판사B", ((Map<?, ?>) months.get(0)).get("company_list"));
		assertEquals("0", ((Map<?, ?>) months.get(11)).get("company_count"));
	}

	@Test
	public void addCurriAndSaveCurri() throws Exception
	{
		// Class 11105 already has a temp row for 11032 before the curriculum is added.
		sql("INSERT INTO TEMP_CLASS_BOOK_LINK_MST (RAWID, BOOK_RAWID, CLASS_RAWID, START_DT, END_DT, TAG) VALUES (11190, 11032, 11105, DATE '2099-01-01', DATE '2099-01-31', 'S')");
		MockHttpServletResponse res = sme(URL, "method", "addCurri", "class_rawid", "11105", "curri_rawid", "11200", "start_dt", "2099-01-01");
		assertEquals("/common/resultNaction.jsp", res.getForwardedUrl());
		// Curriculum 11200 lays its books out back to back from start_dt: 11031 runs from
		// 2099-01-01 to 02-28, then 11032 from the next day, 03-01, to 03-31. The earlier S row
		// for 11032 is replaced by a C row.
		assertEquals("11031:C:2099-01-01:2099-02-28,11032:C:2099-03-01:2099-03-31", column("SELECT TO_CHAR(BOOK_RAWID) || ':' || TAG || ':' || "
				+ "TO_CHAR(START_DT, 'YYYY-MM-DD') || ':' || TO_CHAR(END_DT, 'YYYY-MM-DD') FROM TEMP_CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = 11105 ORDER BY 1"));

		sme(URL, "method", "saveCurri", "class_rawid", "11100", "curri_rawid", "11200", "start_dt", "2099-01-01");
		// Class 11100 already has 11030 and 11032, so saveCurri keeps those as R rows and adds
		// only 11031 as C.
		assertEquals("11030:R,11031:C,11032:R", column("SELECT TO_CHAR(BOOK_RAWID) || ':' || TAG FROM TEMP_CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = 11100 ORDER BY 1"));
	}
}
