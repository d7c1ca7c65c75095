/*
 * Tests the study diary calendar views for a logged-in student. rows() runs once for the class and
 * adds one homework, one essay and one online test, all dated 2025-08-12 for user 12003 in class
 * 12101, to the base rows from HomeworkRows. JUnit makes a new instance for each test, so the
 * session field starts empty each time and every test must call login() before asking for the
 * diary. Each call forwards to returnURL, and the checks read the lists the action leaves as
 * request attributes.
 */
package com.garvetec.bizwork.studyDiary;

import static com.garvetec.bizwork.homework2.HomeworkRows.column;
import static com.garvetec.bizwork.homework2.HomeworkRows.list;
import static org.junit.Assert.assertEquals;

import com.garvetec.bizwork.homework2.HomeworkRows;
import com.garvetec.core.control.ControllerTestBase;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class StudyDiaryActionTest extends ControllerTestBase {

	static final String URL = "/studyDiary/StudyDiaryAction.sme";
	static final String VIEW = "/common/template.jsp";

	@BeforeClass
	public static void rows() throws Exception
	{
		// Runs before the inserts below, which refer to class 12101, contents 12320 and book link
		// 12331 without creating them.
		HomeworkRows.insert();
		HomeworkRows.exec("INSERT INTO USER_HOMEWORK_TRX (RAWID, USER_RAWID, CLASS_RAWID, CONTENTS_RAWID, TITLE, SUBJECT_DT, PROGRESS, DEL_YN, CLASS_BOOK_LINK_MST_RAWID) "
				+ "VALUES (12750, 12003, 12101, 12320, 'Unit 1', DATE '2025-08-12', 100, 'N', 12331)");
		HomeworkRows.exec("INSERT INTO WRITING_USER_TRX (RAWID, USER_RAWID, CLASS_RAWID, WRITING_TITLE, SUBJECT_DT, CREATE_DT, WRITING_YN, REWRITING_YN, DEL_YN) "
				+ "VALUES (12760, 12003, 12101, 'Diary', DATE '2025-08-12', DATE '2025-08-10', 'N', 'N', 'N')");
		HomeworkRows.exec("INSERT INTO TESTWIZARD_QUIZ_MST (RAWID, ACADEMY_RAWID, TEST_DT, CREATE_DT, ONLINE_YN, TEXT_BOOK_YN, TEST_SCOPE) "
				+ "VALUES (12770, 12000, DATE '2025-08-12', DATE '2025-08-11', 'Y', 'N', 'Unit 1')");
		HomeworkRows.exec("INSERT INTO TESTWIZARD_QUIZ_TRX (RAWID, TESTWIZARD_QUIZ_RAWID, USER_RAWID, CLASS_RAWID, TEST_YN, TOTAL_MARK, CREATE_DT) "
				+ "VALUES (12771, 12770, 12003, 12101, 'Y', 90, DATE '2025-08-12')");
	}

	void login() throws Exception
	{
		sme("/member/LoginCommand.sme", "method", "login", "user_type", "S", "user_id", "stu3_12", "passwd", "pw");
	}

	@Test
	public void getMyStudyDiaryShowsTheMonthAsWeeksAndTheDaysOfEachKind() throws Exception
	{
		login();
		// The month is sent unpadded here ("8"); the checks below read it back as "08".
		assertEquals(VIEW, sme(URL, "method", "getMyStudyDiary", "year", "2025", "month", "8", "returnURL", VIEW).getForwardedUrl());
		// August 2025 spans six Sunday-first weeks, one CalendarSet row per week.
		assertEquals(6, list(lastRequest, "CalendarSet").size());
		// 2025-08-01 is a Friday, so the first week's Thursday is empty and its Friday is 1. The
		// third week starts on Sunday the 10th.
		assertEquals("null 1 10", list(lastRequest, "CalendarSet").get(0).get("thu") + " " + list(lastRequest, "CalendarSet").get(0).get("fri") + " "
				+ list(lastRequest, "CalendarSet").get(2).get("sun"));
		// The sixth week holds only Sunday the 31st.
		assertEquals("31", list(lastRequest, "CalendarSet").get(5).get("sun"));
		assertEquals("2025 08", lastRequest.getAttribute("year_value") + " " + lastRequest.getAttribute("month_value"));
		String days = "";
		for (String name : new String[] { "GetOnlyEssay", "GetFreeStudy", "GetOnlineTest", "GetHomework", "GetEssayWithHomework" }) {
			days += name + ":" + ((Map<?, ?>) lastRequest.getAttribute(name)).get("writing_day") + " ";
		}
		// The essay list gives "12," with a trailing comma, while the online test and homework
		// lists give "12". There are no free-study rows and no essays tied to a homework, so those
		// two are empty.
		assertEquals("GetOnlyEssay:12, GetFreeStudy: GetOnlineTest:12, GetHomework:12, GetEssayWithHomework: ", days);
	}

	@Test
	public void getHomeworkListAnswersTheDaysItems() throws Exception
	{
		login();
		// Asks for the items of one day, 2025-08-12. parent_rawid is the rawid of the essay row
		// and of the quiz TRX row (12771), not the quiz MST row (12770).
		assertEquals(VIEW, sme(URL, "method", "getHomeworkList", "year", "2025", "month", "08", "writing_day", "12", "returnURL", VIEW).getForwardedUrl());
		assertEquals("12750", list(lastRequest, "GetHomework").get(0).get("hw_rawid"));
		assertEquals("12760", list(lastRequest, "GetOnlyEssay").get(0).get("parent_rawid"));
		assertEquals("12771", list(lastRequest, "GetOnlineTest").get(0).get("parent_rawid"));
		assertEquals(0, list(lastRequest, "GetFreeStudy").size());
	}

	@Test
	public void getDiaryMngCountsTheItemsOfEachDayOfTheCalendar() throws Exception
	{
		login();
		sme(URL, "method", "getDiaryMng", "year", "2025", "month", "08", "returnURL", VIEW);
		// 42 cells make six full weeks, from Sunday 2025-07-27 to Saturday 2025-09-06, as the next
		// check shows.
		assertEquals(42, list(lastRequest, "CalendarSet").size());
		assertEquals("2025-07-27 2025-09-06", lastRequest.getAttribute("SET_START") + " " + lastRequest.getAttribute("SET_END"));
		// The day's single homework gives 1 for both po and daily_total.
		assertEquals("2025-08-12 1 1", list(lastRequest, "GetHomework").get(0).get("subject_dt") + " " + list(lastRequest, "GetHomework").get(0).get("po") + " "
				+ list(lastRequest, "GetHomework").get(0).get("daily_total"));
		assertEquals("2025-08-12", list(lastRequest, "GetOnlyEssay").get(0).get("subject_dt"));
	}

	@Test
	public void getDiaryMngCountsTheTestOnTheCalendarsLastDay() throws Exception
	{
		// The test is placed on 2025-09-06, the calendar's last cell. It is not taken (TEST_YN
		// 'N') and its TRX row has no CREATE_DT.
		HomeworkRows.exec("INSERT INTO TESTWIZARD_QUIZ_MST (RAWID, ACADEMY_RAWID, TEST_DT, CREATE_DT, ONLINE_YN, TEXT_BOOK_YN, TEST_SCOPE) "
				+ "VALUES (12790, 12000, DATE '2025-09-06', DATE '2025-09-01', 'Y', 'N', 'Unit 2')");
		HomeworkRows.exec("INSERT INTO TESTWIZARD_QUIZ_TRX (RAWID, TESTWIZARD_QUIZ_RAWID, USER_RAWID, CLASS_RAWID, TEST_YN, TOTAL_MARK) VALUES (12791, 12790, 12003, 12101, 'N', 0)");
		login();
		sme(URL, "method", "getDiaryMng", "year", "2025", "month", "08", "returnURL", VIEW);
		// column joins each row's subject_dt with a trailing space. The second date shows that the
		// range end is counted and that a test not yet taken still appears.
		assertEquals("2025-08-12 2025-09-06 ", column(lastRequest, "GetOnlineTest", "subject_dt"));
	}

	@Test
	public void getDiaryListGivesOneDaysItemsOfTheAskedKind() throws Exception
	{
		login();
		sme(URL, "method", "getDiaryList", "searchDt", "2025-08-12", "returnURL", VIEW);
		// The homework, essay and test of that day make 3.
		assertEquals(3, lastRequest.getAttribute("totalCount"));
		assertEquals("12750", list(lastRequest, "GetHomework").get(0).get("hw_rawid"));
		assertEquals("12760", list(lastRequest, "GetOnlyEssay").get(0).get("parent_rawid"));
		assertEquals("12771", list(lastRequest, "GetOnlineTest").get(0).get("parent_rawid"));

		sme(URL, "method", "getDiaryList", "searchDt", "2025-08-12", "searchKey", "test", "returnURL", VIEW);
		// With searchKey "test", only the online test is counted. The homework list is left unset
		// rather than set to an empty list.
		assertEquals(1, lastRequest.getAttribute("totalCount"));
		assertEquals(null, lastRequest.getAttribute("GetHomework"));
	}

	@Test
	public void getDiaryListGivesTheEssayWrittenForAHomework() throws Exception
	{
		// The essay row points at this homework through USER_HOMEWORK_RAWID.
		HomeworkRows.exec("INSERT INTO USER_HOMEWORK_TRX (RAWID, USER_RAWID, CLASS_RAWID, CONTENTS_RAWID, TITLE, SUBJECT_DT, PROGRESS, DEL_YN, CLASS_BOOK_LINK_MST_RAWID) "
				+ "VALUES (12780, 12003, 12101, 12320, 'Unit 1', DATE '2025-09-16', 0, 'N', 12331)");
		HomeworkRows.exec("INSERT INTO WRITING_USER_TRX (RAWID, USER_RAWID, CLASS_RAWID, USER_HOMEWORK_RAWID, WRITING_TITLE, SUBJECT_DT, CREATE_DT, WRITING_YN, REWRITING_YN, DEL_YN) "
				+ "VALUES (12781, 12003, 12101, 12780, 'Essay', DATE '2025-09-16', DATE '2025-09-15', 'N', 'N', 'N')");
		login();
		sme(URL, "method", "getDiaryList", "searchDt", "2025-09-16", "searchKey", "homework", "returnURL", VIEW);
		// write_rawid in the homework list carries the rawid of the essay written for that
		// homework.
		assertEquals("12781", list(lastRequest, "GetHomework").get(0).get("write_rawid"));
	}

	@Test
	public void returnURLInsideWebInfFallsBackToTheTemplate() throws Exception
	{
		login();
		// A returnURL inside /WEB-INF is not forwarded to; the template is used instead.
		assertEquals(VIEW, sme(URL, "method", "getMyStudyDiary", "year", "2025", "month", "8", "returnURL", "/WEB-INF/web.xml").getForwardedUrl());
	}

	@Test
	public void withoutLoginTheDiaryEndsTheSession() throws Exception
	{
		// No login has run on this fresh session, so the diary forwards to the end-of-session
		// page.
		MockHttpServletResponse res = sme(URL, "method", "getMyStudyDiary", "returnURL", VIEW);
		assertEquals("/common/end_session.jsp", res.getForwardedUrl());
	}
}
