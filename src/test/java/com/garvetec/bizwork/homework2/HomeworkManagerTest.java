/*
 * Tests the student homework command after logging in as a seeded student. The shared academy,
 * classes, books and contents come from HomeworkRows. This class adds seven homework rows for
 * students 12001 and 12002, two of them finished, plus an essay, points and study scores, once
 * before any test. Lists are read back through HomeworkRows.column, list and row, and database
 * effects through HomeworkRows.one.
 */
package com.garvetec.bizwork.homework2;

import static com.garvetec.bizwork.homework2.HomeworkRows.column;
import static com.garvetec.bizwork.homework2.HomeworkRows.list;
import static com.garvetec.bizwork.homework2.HomeworkRows.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvetec.core.control.ControllerTestBase;

import java.time.LocalDate;
import java.util.LinkedHashMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class HomeworkManagerTest extends ControllerTestBase {

	/**
	 * The student command path every test calls.
	 */
	static final String URL = "/homework2/HomeworkManager.sme";
	/**
	 * Sent as returnURL and expected back as the forward.
	 */
	static final String VIEW = "/common/template.jsp";

	@BeforeClass
	public static void rows() throws Exception
	{
		// The shared rows are inserted only once, even when other test classes also call insert.
		HomeworkRows.insert();
		// Arguments: rawid, student, contents, days from today and progress. 12406 is set 40 days
		// back so it falls outside today's window and month.
		HomeworkRows.homework(12400, 12001, 12320, 0, 0);
		HomeworkRows.homework(12401, 12001, 12321, 0, 100);
		HomeworkRows.homework(12402, 12002, 12320, 0, 100);
		HomeworkRows.homework(12403, 12002, 12321, 0, 100);
		HomeworkRows.homework(12404, 12001, 12323, 0, 0);
		HomeworkRows.homework(12405, 12002, 12323, 0, 0);
		HomeworkRows.homework(12406, 12001, 12320, -40, 0);
		// 12401 and 12403 are tied to class homework 12420 and given an END_DT, which makes them
		// the finished rows in the F lists.
		HomeworkRows.exec("UPDATE USER_HOMEWORK_TRX SET CLASS_HOMEWORK_TRX_RAWID = 12420, END_DT = SYSDATE WHERE RAWID IN (12401, 12403)");
		// An unwritten essay for student 12001 due today, which the open enquiry lists after the
		// homework.
		HomeworkRows.exec("INSERT INTO WRITING_USER_TRX (RAWID, USER_RAWID, CLASS_RAWID, WRITING_TITLE, SUBJECT_DT, WRITING_YN, REWRITING_YN, DEL_YN) "
				+ "VALUES (12410, 12001, 12100, 'Essay A', TRUNC(SYSDATE), 'N', 'N', 'N')");
		for (int i = 0; i < 2; i++) {
			// With i = 0 this adds homework 12400 for student 12001 with 80 points, and with i = 1
			// homework 12402 for student 12002 with 95. Ranking 12400 therefore puts 12002 first.
			HomeworkRows.exec("INSERT INTO USER_POINT_TRX (ACADEMY_RAWID, CLASS_RAWID, CONTENTS_RAWID, HOMEWORK_RAWID, USER_RAWID, COMPLETE_YN, COMPLETE_DT, "
					+ "TOTAL_POINT, EXCEPTION_RANK_YN, HOMEWORK_SUBJECT_DT) VALUES (12000, 12100, 12320, ?, ?, 'Y', SYSDATE, ?, 'N', TRUNC(SYSDATE))",
					12400 + 2 * i, 12001 + i, 80 + 15 * i);
			// Study rows 12430 and 12431 record the finished homework 12401 and 12403, both on
			// contents 12321.
			HomeworkRows.exec("INSERT INTO USER_STUDY_TRX (RAWID, USER_RAWID, USER_HOMEWORK_RAWID, CONTENTS_RAWID, PROGRESS, START_DT) VALUES (?, ?, ?, 12321, 100, SYSDATE)",
					12430 + i, 12001 + i, 12401 + 2 * i);
			// SM points are 90 for 12430 and 70 for 12431, so under the old tool 12401 ranks 1 and
			// 12403 ranks 2.
			HomeworkRows.exec("INSERT INTO USER_SM_TRX (USER_STUDY_RAWID, USER_RAWID, CONTENTS_RAWID, SM_POINT) VALUES (?, ?, 12321, ?)", 12430 + i, 12001 + i, 90 - 20 * i);
		}
	}

	/**
	 * Logs in as student 12001; each test that needs a student calls this first.
	 */
	void login() throws Exception
	{
		sme("/member/LoginCommand.sme", "method", "login", "user_type", "S", "user_id", "stu1_12", "passwd", "pw");
	}

	@Test
	public void enquiryListsOpenHomeworkAndEssaysThenFinishedOnes() throws Exception
	{
		login();
		// A window from yesterday to tomorrow holds today's rows and leaves out 12406.
		String from = LocalDate.now().minusDays(1).toString(), to = LocalDate.now().plusDays(1).toString();
		MockHttpServletResponse res = sme(URL, "method", "enquiry", "start_dt", from, "end_dt", to, "isEnd", "D", "writin_yn", "N", "returnURL", VIEW);

		assertEquals(VIEW, res.getForwardedUrl());
		// Open homework of student 12001 comes first, then the essay. 12401 is finished, and
		// 12402, 12403 and 12405 belong to the other student.
		assertEquals("12404 12400 12410 ", column(lastRequest, "result", "rawid"));
		assertEquals("EDITING", list(lastRequest, "result").get(2).get("wt_status"));

		// isEnd F with writin_yn Y lists finished rows, and progress is formatted with a space and
		// a percent sign.
		sme(URL, "method", "enquiry", "start_dt", from, "end_dt", to, "isEnd", "F", "writin_yn", "Y", "returnURL", VIEW);
		assertEquals("12401 ", column(lastRequest, "result", "rawid"));
		assertEquals("100 %", list(lastRequest, "result").get(0).get("progress"));
	}

	@Test
	public void enquiryLmsListsTheMonthsOpenOrFinishedHomework() throws Exception
	{
		login();
		// Formats the month as the command expects, for example 2025-03 becomes "2025. 03".
		String month = LocalDate.now().toString().substring(0, 7).replace("-", ". ");
		MockHttpServletResponse res = sme(URL, "method", "enquiryLms", "searchMonth", month, "isEnd", "D", "sortKey", "SUBJECT_DT", "sort", "DESC", "returnURL", VIEW);

		assertEquals(VIEW, res.getForwardedUrl());
		assertEquals("D", lastRequest.getAttribute("isEnd"));
		assertTrue(column(lastRequest, "result", "rawid"), column(lastRequest, "result", "rawid").contains("12404 12400 "));
		// 12404 is content 12323, the lesson of book Another12, still at 0 percent.
		assertEquals("Another12 0 %", row(lastRequest, "result", "rawid", "12404").get("book_name") + " " + row(lastRequest, "result", "rawid", "12404").get("progress"));
		// the month's partition only: 12406 is of an earlier month
		assertTrue(!column(lastRequest, "result", "rawid").contains("12406"));

		sme(URL, "method", "enquiryLms", "searchMonth", month, "isEnd", "F", "sortKey", "SUBJECT_DT", "sort", "DESC", "returnURL", VIEW);
		assertEquals("100 %", row(lastRequest, "result", "rawid", "12401").get("progress"));
		// The finished list leaves out 12400, which is still open.
		assertTrue(!column(lastRequest, "result", "rawid").contains("12400"));
	}

	@Test
	public void getRangkingRanksTheClassByPointsAndOldToolPeersBySmPoints() throws Exception
	{
		login();
		sme(URL, "method", "getRangking", "hw_rawid", "12400", "returnURL", VIEW);
		// Points 95 and 80 order the class as 12002, then 12001, and the top row has rank 1.
		assertEquals("12002 12001 ", column(lastRequest, "result", "user_rawid"));
		assertEquals("1", list(lastRequest, "result").get(0).get("point_number"));

		// The old-tool ranking reads SM points inside the window from the first of this month to a
		// month later.
		String month = LocalDate.now().withDayOfMonth(1).toString();
		sme(URL, "method", "getRangking", "hw_rawid", "12401", "tool", "OLDTOOL", "study_type", "LQ", "start_dt", month,
				"end_dt", LocalDate.now().plusMonths(1).toString(), "returnURL", VIEW);
		assertEquals(2, list(lastRequest, "result").size());
		for (LinkedHashMap<String, Object> row : list(lastRequest, "result")) {
			// Each row's rank depends only on its homework: 90 points for 12401 and 70 for 12403.
			assertEquals(row.get("homework_rawid").equals("12401") ? "1" : "2", row.get("point_number"));
		}
	}

	@Test
	public void getRunInfoBuildsTheLaunchStringForTheOldAndTheNewTool() throws Exception
	{
		login();
		String body = sme(URL, "method", "getRunInfo", "hw_rawid", "12400", "write_rawid", "", "contents_rawid", "12320", "run_server_ip", "10.0.0.5",
				"port", "7000").getContentAsString();
		assertTrue(body, body.contains("\"executeParam1\":\"10.0.0.5 9090 S stu1_12 pw N 127.0.0.1 12320 12400 -1\""));
		assertTrue(body, body.contains("\"isNewLearningTool\":\"N\""));

		// Content 12322 is the NR unit. For it the answer keeps port 7000, appends the essay rawid
		// and subFileName:subFileVer, and flags the new learning tool.
		body = sme(URL, "method", "getRunInfo", "hw_rawid", "12400", "write_rawid", "12410", "contents_rawid", "12322", "run_server_ip", "10.0.0.5",
				"port", "7000", "subFileName", "f", "subFileVer", "2").getContentAsString();
		assertTrue(body, body.contains("10.0.0.5 7000 S stu1_12 pw N 127.0.0.1 12322 12400 12410 f:2"));
		assertTrue(body, body.contains("\"isNewLearningTool\":\"Y\""));
	}

	@Test
	public void updateProcessCompletesTheHomeworkAndRecordsTheStudy() throws Exception
	{
		// 12405 is student 2's homework
		sme("/member/LoginCommand.sme", "method", "login", "user_type", "S", "user_id", "stu2_12", "passwd", "pw");
		// The homework owner is logged in, so the command sets progress to 100 and adds one study
		// row at 100.
		sme(URL, "method", "updateProcess", "homeworkRawid", "12405");

		assertEquals("100", HomeworkRows.one("SELECT TO_CHAR(PROGRESS) FROM USER_HOMEWORK_TRX WHERE RAWID = 12405"));
		assertEquals("1", HomeworkRows.one("SELECT COUNT(*) FROM USER_STUDY_TRX WHERE USER_HOMEWORK_RAWID = 12405 AND USER_RAWID = 12002 AND PROGRESS = 100"));
	}

	@Test
	public void returnUrlStaysOutOfWebInf() throws Exception
	{
		login();
		// The escaped WEB-INF path in returnURL is still refused, and this command answers with
		// the end-session page.
		assertEquals("/common/end_session.jsp", sme(URL, "method", "getRangking", "hw_rawid", "12400", "returnURL", "/%57EB-INF/web.xml").getForwardedUrl());
	}

	@Test
	public void updateProcessLeavesAnotherStudentsHomework() throws Exception
	{
		login();
		// The values are read first instead of assumed, because the test that completes 12405 may
		// run before this one; JUnit does not fix the test order.
		String progress = HomeworkRows.one("SELECT TO_CHAR(PROGRESS) FROM USER_HOMEWORK_TRX WHERE RAWID = 12405");
		String studies = HomeworkRows.one("SELECT COUNT(*) FROM USER_STUDY_TRX WHERE USER_HOMEWORK_RAWID = 12405");
		// Student 12001 asks to complete student 12002's homework, and nothing about 12405 may
		// change.
		sme(URL, "method", "updateProcess", "homeworkRawid", "12405");

		assertEquals(progress, HomeworkRows.one("SELECT TO_CHAR(PROGRESS) FROM USER_HOMEWORK_TRX WHERE RAWID = 12405"));
		assertEquals(studies, HomeworkRows.one("SELECT COUNT(*) FROM USER_STUDY_TRX WHERE USER_HOMEWORK_RAWID = 12405"));
	}

	@Test
	public void withoutLoginTheCommandEndsTheSessionAndWritesNothing() throws Exception
	{
		// No login step runs here, so the command must end the session and leave 12400 at progress
		// 0.
		MockHttpServletResponse res = sme(URL, "method", "updateProcess", "homeworkRawid", "12400", "returnURL", VIEW);

		assertEquals("/common/end_session.jsp", res.getForwardedUrl());
		assertEquals("0", HomeworkRows.one("SELECT TO_CHAR(PROGRESS) FROM USER_HOMEWORK_TRX WHERE RAWID = 12400"));
	}
}
