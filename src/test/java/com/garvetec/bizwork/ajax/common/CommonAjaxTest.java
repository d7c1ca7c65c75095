/*
 * Calls the common ajax endpoints as no user, an academy, a tutor or a student, and checks their
 * exact replies and the rows or session attributes they change. The @BeforeClass hook inserts,
 * once for the whole class, one academy, two tutors, a product group chain reaching two
 * publishers, and one student in one class with homework, feedback and online test rows. login
 * posts to the login command, and the session it sets carries into the ajax calls that follow in
 * the same test. The learning-tool tests write and cancel ACADEMY_TEST_MST rows of academy 18601,
 * and two of them check that the cancels leave none behind.
 */
package com.garvetec.bizwork.ajax.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvetec.core.control.ControllerTestBase;
import com.garvetec.core.util.ServerTime;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The common ajax commands: the publisher combo, server date, login checks, intro counters, the new learning tools,
 * the partner options and the tutor list.
 */
public class CommonAjaxTest extends ControllerTestBase {

	@BeforeClass
	public static void rows() throws Exception
	{
		// A static hook cannot reach the instance helper sql, so a new instance runs the inserts.
		new CommonAjaxTest().insertRows();
	}

	void insertRows() throws Exception
	{
		// The academy below refers to this server row through SERVER_RAWID.
		sql("INSERT INTO SERVER_MST (RAWID, IP) VALUES (18600, '127.0.0.1')");
		// PRODUCT_GROUP_CD CPG18 starts the chain that leads to the publishers in the combo test.
		sql("INSERT INTO ACADEMY_MST (RAWID, USER_ID, PASSWD, NAME, FRANCHISE_CD, ORGANIZATION_TYPE_CD, SERVER_RAWID, IS_USED, PRODUCT_GROUP_CD) "
				+ "VALUES (18601, 'ca_aca_18', 'pw', '학원', 'N', 'AC', 18600, 'Y', 'CPG18')");
		// Two tutors whose names differ only in the last syllable, so a tutor search for 나 matches
		// just the second.
		sql("INSERT INTO TUTOR_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, DEL_YN) VALUES (18602, 18601, 'ca_tut1_18', 'pw', '강사가', 'N')");
		sql("INSERT INTO TUTOR_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, DEL_YN) VALUES (18603, 18601, 'ca_tut2_18', 'pw', '강사나', 'N')");
		sql("INSERT INTO PRODUCT_GROUP_MST (PRODUCT_GROUP_CD, PRODUCT_RAWID) VALUES ('CPG18', 18604)");
		// For i = 1 and 2 this links product 18604 to series 18611 and 18612, puts books 18621 and
		// 18622 in series CS1_18 and CS2_18 under companies CP1_18 and CP2_18, and names partners
		// 18631 and 18632 출판1 and 출판2.
		for (int i = 1; i <= 2; i++) {
			sql("INSERT INTO PRODUCT_LINK_MST (PRODUCT_RAWID, SERIES_RAWID, DEL_YN) VALUES (18604, ?, 'N')", 18610 + i);
			sql("INSERT INTO SERIES_MST (RAWID, SERIES_CD, DEL_YN, REG_YN) VALUES (?, ?, 'N', 'Y')", 18610 + i, "CS" + i + "_18");
			sql("INSERT INTO BOOK_MST (RAWID, SERIES_CD, COMPANY_CD, CW_YN, DEL_YN) VALUES (?, ?, ?, 'Y', 'N')", 18620 + i, "CS" + i + "_18", "CP" + i + "_18");
			sql("INSERT INTO PARTNER_MST (RAWID, COMPANY_CD, NAME, DEL_YN) VALUES (?, ?, ?, 'N')", 18630 + i, "CP" + i + "_18", "출판" + i);
		}
		// The student and class that every counter row below points to.
		sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, DEL_YN) VALUES (18640, 18601, 'ca_stu_18', 'pw', '학생', 'N')");
		sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_KIND_CD, DEL_YN) VALUES (18641, 18601, 'NC', 'N')");
		// homework: one late, one due, one finished
		sql("INSERT INTO USER_HOMEWORK_TRX (RAWID, USER_RAWID, CLASS_RAWID, SUBJECT_DT, PROGRESS, DEL_YN) VALUES (18642, 18640, 18641, TRUNC(SYSDATE) - 2, 50, 'N')");
		// Subject dates are offsets from TRUNC(SYSDATE), so which row is late and which is due
		// holds on any day the tests run.
		sql("INSERT INTO USER_HOMEWORK_TRX (RAWID, USER_RAWID, CLASS_RAWID, SUBJECT_DT, PROGRESS, DEL_YN) VALUES (18643, 18640, 18641, TRUNC(SYSDATE) + 2, 0, 'N')");
		sql("INSERT INTO USER_HOMEWORK_TRX (RAWID, USER_RAWID, CLASS_RAWID, SUBJECT_DT, PROGRESS, DEL_YN) VALUES (18644, 18640, 18641, TRUNC(SYSDATE) + 1, 100, 'N')");
		// feedback: a writing in its final edit and a confirmed essay
		sql("INSERT INTO WRITING_USER_TRX (RAWID, USER_RAWID, CREATE_DT, WRITING_YN, WRITING_CHECK_CD, REWRITING_YN, DEL_YN) VALUES (18645, 18640, SYSDATE - 1, 'Y', '2E', 'N', 'N')");
		// Together with the writing row above, this gives the two feedback rows that introCnt
		// counts.
		sql("INSERT INTO USER_ESSAY_TRX (RAWID, USER_RAWID, STATUS, CREATE_DT, DEL_YN) VALUES (18646, 18640, 'CONFIRM', SYSDATE - 1, 'N')");
		sql("INSERT INTO TESTWIZARD_QUIZ_MST (RAWID, ONLINE_YN, TEXT_BOOK_YN) VALUES (18647, 'Y', 'N')");
		// An online test the student has not taken yet (TEST_YN N); it is the final 1 in the
		// student's counter.
		sql("INSERT INTO TESTWIZARD_QUIZ_TRX (RAWID, TESTWIZARD_QUIZ_RAWID, USER_RAWID, CLASS_RAWID, TEST_YN) VALUES (18648, 18647, 18640, 18641, 'N')");
		// Links the student to the class.
		sql("INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID) VALUES (18649, 18641, 18640)");
	}

	/**
	 * Every seeded user has password pw; type is the user type code the login command takes, A, T
	 * or S here.
	 */
	void login(String type, String id) throws Exception
	{
		sme("/member/LoginCommand.sme", "method", "login", "user_type", type, "user_id", id, "passwd", "pw");
	}

	@Test
	public void publisherCombo() throws Exception
	{
		login("A", "ca_aca_18");
		// Target class_company lists the publishers reachable through the academy's product group,
		// CP1_18 then CP2_18, and echoes obj_id as result-object.
		String xml = ajax("/ajax/commpn/ComboBoxManager.ajax", "target", "class_company", "obj_id", "sel").getContentAsString();
		assertTrue(xml, xml.matches("(?s)<result>\\s*<result-object>sel</result-object>\\s*<result-type>2</result-type>.*"
				+ "<company_cd>CP1_18</company_cd>\\s*<name>출판1</name>.*<company_cd>CP2_18</company_cd>.*"));

		// Without a target the combo answers with an alert message in place of a list.
		xml = ajax("/ajax/commpn/ComboBoxManager.ajax", "obj_id", "sel").getContentAsString();
		assertTrue(xml, xml.contains("<alert-msg>사용할 수 없는 메뉴입니다.</alert-msg>"));
	}

	@Test
	public void serverDate() throws Exception
	{
		ServerTime st = new ServerTime();
		// current_month is the first day of the current month, built here from ServerTime in the
		// same form.
		assertEquals(st.getCurrentYear() + "-" + st.getCurrentMonth() + "-01", ajax("/ajax/Common.ajax", "method", "current_month").getContentAsString());
		// Only the year prefix of current_date is compared.
		assertTrue(ajax("/ajax/Common.ajax", "method", "current_date").getContentAsString().startsWith(st.getCurrentYear() + "-"));
	}

	@Test
	public void loginChecks() throws Exception
	{
		// The script these endpoints return when the needed login is missing.
		String redirect = "alert('로그인이 필요합니다');location.href='/';";
		assertEquals(redirect, ajax("/ajax/Common.ajax", "method", "check_login").getContentAsString());
		// without a login the counters answer the same, where they used to stop on the missing session object
		assertEquals(redirect, ajax("/ajax/Common.ajax", "method", "introCnt").getContentAsString());

		login("A", "ca_aca_18");
		// With an academy logged in, check_login answers an empty body.
		assertEquals("", ajax("/ajax/Common.ajax", "method", "check_login").getContentAsString());
		// An academy login is not a partner login, so check_partner_login still redirects.
		assertEquals(redirect, ajax("/ajax/Common.ajax", "method", "check_partner_login").getContentAsString());
	}

	@Test
	public void introCnt() throws Exception
	{
		login("T", "ca_tut1_18");
		// A tutor gets zero homework with empty late and due fields, zero feedback and zero tests.
		assertEquals("0^^;0;0", ajax("/ajax/Common.ajax", "method", "introCnt").getContentAsString());

		// homework count^late^due; the feedback counts, summed as text; online tests
		login("S", "ca_stu_18");
		// Only two of the three homework rows count, one late and one due; writing 18645 and essay
		// 18646 give the 2, and quiz 18648 gives the final 1.
		assertEquals("2^1^1;2;1", ajax("/ajax/Common.ajax", "method", "introCnt").getContentAsString());
	}

	@Test
	public void setLearningAndSetLearningYs() throws Exception
	{
		login("A", "ca_aca_18");
		// Starting NEWLISTENING answers 1 and keeps the start date in the session as nl_start_dt.
		assertEquals("1", ajax("/ajax/Common.ajax", "method", "setLearning", "cmd", "start", "index", "NEWLISTENING", "start_dt", "2030-03-02").getContentAsString());
		assertEquals("2030-03-02", session.getAttribute("nl_start_dt"));
		assertEquals("1", ajax("/ajax/Common.ajax", "method", "setLearning_YS", "cmd", "start", "start_dt", "2030-04-01").getContentAsString());
		// Reads the rows straight from the database to see what the two starts wrote.
		DAS3 das = new DAS3("SME01");
		LinkedList<LinkedHashMap<String, String>> rows = das.select(null,
				"SELECT CATEGORY FROM ACADEMY_TEST_MST WHERE ACADEMY_RAWID = 18601 AND USE_YN = 'Y' ORDER BY CATEGORY", null);
		// The keys come back in lower case; the two starts together leave four categories in use,
		// NEWLISTENING with its MID row plus NL and NR.
		assertEquals("[{category=NEWLISTENING}, {category=NEWLISTENINGMID}, {category=NL}, {category=NR}]", rows.toString());
		// Starting also sets the academy's MOBILE_YN to Y.
		assertEquals("Y", ((LinkedHashMap) das.select(null, "SELECT MOBILE_YN FROM ACADEMY_MST WHERE RAWID = 18601", null).getFirst()).get("mobile_yn"));

		assertEquals("1", ajax("/ajax/Common.ajax", "method", "setLearning", "cmd", "cancel", "index", "NEWLISTENING").getContentAsString());
		// Cancel marks the tool as unused in the session.
		assertEquals("N", session.getAttribute("nl_use"));
		assertEquals("1", ajax("/ajax/Common.ajax", "method", "setLearning_YS", "cmd", "cancel").getContentAsString());
		// After both cancels no row is left for the academy, whatever its USE_YN.
		assertEquals(0, das.select(null, "SELECT 1 FROM ACADEMY_TEST_MST WHERE ACADEMY_RAWID = 18601", null).size());
		// nothing left to cancel
		assertEquals("0", ajax("/ajax/Common.ajax", "method", "setLearning", "cmd", "cancel", "index", "NEWLISTENING").getContentAsString());
	}

	@Test
	public void setLearningStartedTwiceEndsWithOneCancel() throws Exception
	{
		login("A", "ca_aca_18");
		// The second identical start must not leave a row that the single cancel below misses; the
		// count of 0 proves that.
		ajax("/ajax/Common.ajax", "method", "setLearning", "cmd", "start", "index", "NEWLEARNING", "start_dt", "2030-03-02");
		ajax("/ajax/Common.ajax", "method", "setLearning", "cmd", "start", "index", "NEWLEARNING", "start_dt", "2030-03-02");
		ajax("/ajax/Common.ajax", "method", "setLearning", "cmd", "cancel", "index", "NEWLEARNING");
		assertEquals("0", value("SELECT COUNT(*) FROM ACADEMY_TEST_MST WHERE ACADEMY_RAWID = 18601"));
	}

	@Test
	public void setLearningCancelOfCategoryWithoutMid() throws Exception
	{
		// Inserted directly, so there is no NEWLEARNINGMID partner row; the cancel still answers 1
		// and sets nr_use to N.
		sql("INSERT INTO ACADEMY_TEST_MST (RAWID, ACADEMY_RAWID, CATEGORY, USE_YN, CREATE_DT) VALUES (18650, 18601, 'NEWLEARNING', 'Y', SYSDATE)");
		login("A", "ca_aca_18");
		assertEquals("1", ajax("/ajax/Common.ajax", "method", "setLearning", "cmd", "cancel", "index", "NEWLEARNING").getContentAsString());
		assertEquals("N", session.getAttribute("nr_use"));
	}

	@Test
	public void partnerOptions() throws Exception
	{
		// No login is made here; the options begin with an empty-valued first option.
		String html = ajax("/ajax/CommonList.ajax", "method", "partner_list", "by", "select").getContentAsString();
		assertTrue(html, html.startsWith("<option value=''>전체</option>"));
		assertTrue(html, html.contains("<option value='CP1_18'>출판1</option>") && html.contains("<option value='CP2_18'>출판2</option>"));
	}

	@Test
	public void tutorList() throws Exception
	{
		login("A", "ca_aca_18");
		// The academy sees both its tutors, 18602 then 18603.
		assertEquals("<RESULT>\n\t<TUTOR rawid=\"18602\" name=\"강사가\" />\n\t<TUTOR rawid=\"18603\" name=\"강사나\" />\n</RESULT>\n",
				ajax("/ajax/common/TutorManage.ajax", "method", "get_tutor_list", "search_text", "").getContentAsString());
		// The search text filters by name, and 나 appears only in 강사나.
		assertEquals("<RESULT>\n\t<TUTOR rawid=\"18603\" name=\"강사나\" />\n</RESULT>\n",
				ajax("/ajax/common/TutorManage.ajax", "method", "get_tutor_list", "search_text", "나").getContentAsString());

		// a tutor sees only himself
		login("T", "ca_tut1_18");
		assertEquals("<RESULT>\n\t<TUTOR rawid=\"18602\" name=\"강사가\" />\n</RESULT>\n",
				ajax("/ajax/common/TutorManage.ajax", "method", "get_tutor_list", "search_text", "").getContentAsString());
	}
}
