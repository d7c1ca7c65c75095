/*
 * Tests the academy and tutor homework inquiry command over fixed March 2025 rows and class
 * homework due in six days. The shared rows come from HomeworkRows; this class adds three user
 * homework rows, one self-study row, three class homework rows and one class writing, once before
 * any test. Tests log in as academy, tutor or student, then read request attributes or database
 * rows. Tests that add rows of their own delete them in a finally block so the other tests see the
 * same data.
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

public class LmsInquiryHomeworkActionTest extends ControllerTestBase {

	/**
	 * The command path every test calls.
	 */
	static final String URL = "/homework2/LmsInquiryHomeworkAction.sme";

	@BeforeClass
	public static void rows() throws Exception
	{
		HomeworkRows.insert();
		// March 2025: students 12001 (done) and 12002 (half) on the 20th, a self-study of 12001 on the 10th
		String[] hw = { "12450, 12001, 12320, 100", "12451, 12002, 12320, 50", "12452, 12001, 12321, 0" };
		for (String h : hw) {
			// Each string supplies RAWID, USER_RAWID, CONTENTS_RAWID and PROGRESS, and the rest of
			// VALUES adds class 12100, book link 12330, the title and the 2025-03-20 date.
			HomeworkRows.exec("INSERT INTO USER_HOMEWORK_TRX (RAWID, USER_RAWID, CONTENTS_RAWID, PROGRESS, CLASS_RAWID, CLASS_BOOK_LINK_MST_RAWID, TITLE, SUBJECT_DT, DEL_YN) "
					+ "VALUES (" + h + ", 12100, 12330, 'Unit', DATE '2025-03-20', 'N')");
		}
		// Self-study 12455 of student 12001 on 2025-03-10, with progress 40 and quiz mark 95.
		HomeworkRows.exec("INSERT INTO USER_STUDY_TRX (RAWID, USER_RAWID, CLASS_RAWID, CONTENTS_RAWID, TITLE, PROGRESS, START_DT, QUIZ_MARK) "
				+ "VALUES (12455, 12001, 12100, 12321, 'Unit 2', 40, TIMESTAMP '2025-03-10 10:00:00', 95)");
		for (int i = 0; i < 3; i++) {
			// Class homework 12460 to 12462, all due in six days, which the save tests copy to
			// student 12003.
			HomeworkRows.exec("INSERT INTO CLASS_HOMEWORK_TRX (RAWID, ACADEMY_RAWID, CLASS_RAWID, CONTENTS_RAWID, TITLE, SUBJECT_DT, DEL_YN, CREATER_TYPE, CREATER_RAWID, "
					+ "CLASS_BOOK_LINK_MST_RAWID) VALUES (?, 12000, 12100, 12320, 'Unit 1', TRUNC(SYSDATE) + 6, 'N', 'T', 12010, 12330)", 12460 + i);
		}
		// Class writing 12465, which the class homework list marks with O.
		HomeworkRows.exec("INSERT INTO WRITING_CLASS_TRX (RAWID, CLASS_RAWID, TUTOR_RAWID, TUTOR_TYPE, WRITING_TITLE, WRITING_TYPE_CD, SUBJECT_DT, LIMIT_TYPE_CD) "
				+ "VALUES (12465, 12100, 12010, 'T', 'My day', 'A', TRUNC(SYSDATE) + 6, 'W')");
	}

	/**
	 * The type is A for academy, T for tutor or S for student; every seeded password is pw.
	 */
	void login(String type, String id) throws Exception
	{
		sme("/member/LoginCommand.sme", "method", "login", "user_type", type, "user_id", id, "passwd", "pw");
	}


	@Test
	public void returnUrlStaysOutOfWebInf() throws Exception
	{
		login("T", "tut_12");
		// Unlike the student command, this one falls back to the default template when returnURL
		// points under /WEB-INF.
		assertEquals("/common/template.jsp", sme(URL, "method", "getClassList", "returnURL", "/WEB-INF/web.xml").getForwardedUrl());
		assertEquals("/new2014/common/template.jsp?viewURL=/new2014/x.jsp", sme(URL, "method", "getClassList", "returnURL", "/new2014/common/template.jsp?viewURL=/new2014/x.jsp").getForwardedUrl());
	}

	@Test
	public void getClassListShowsTheAcademysClassesAndOnlyAcademyAndTutorsMayUseIt() throws Exception
	{
		login("T", "tut_12");
		MockHttpServletResponse res = sme(URL, "method", "getClassList", "base_month", "2025-03-01", "class_rawid", "12100");
		assertEquals("/common/template.jsp", res.getForwardedUrl());
		// The academy has both seeded classes, listed in rawid order.
		assertEquals("12100 12101 ", column(lastRequest, "classList", "rawid"));
		assertEquals("2025-03-01", lastRequest.getAttribute("base_month"));

		// Clearing the session drops the tutor login. A student then gets the wrong-account error,
		// and a caller with no login gets the login-required message under RESULT_MSG.
		session = null;
		login("S", "stu1_12");
		assertEquals("/common/error.jsp", sme(URL, "method", "getClassList").getForwardedUrl());
		assertEquals("현재 계정으로 사용할 수 없는 메뉴입니다.", lastRequest.getAttribute("ERROR_MSG"));
		session = null;
		assertEquals("/common/error.jsp", sme(URL, "method", "getClassList").getForwardedUrl());
		assertEquals("로그인을 해야 사용할 수 있습니다.", lastRequest.getAttribute("RESULT_MSG"));
	}

	@Test
	public void monthListsGiveEachMembersDaysAndTheClassRates() throws Exception
	{
		login("A", "aca_12");
		sme(URL, "method", "getMonthHomeworkList", "base_month", "2025-03-01", "class_rawid", "12100");
		// Class 12100 has two members, students 12001 and 12002.
		assertEquals("2", row(lastRequest, "classInfo", "rawid", "12100").get("user_count"));
		// On 2025-03-20 the seeded progress figures are 100 and 0 for 12001 and 50 for 12002; the
		// class total is expected to be 50.
		assertEquals("50", row(lastRequest, "classTotRate", "class_rawid", "12100").get("total_progress"));
		assertEquals("50", list(lastRequest, "monthTotHomeworkList").get(0).get("total_progress"));
		String first = null;
		for (LinkedHashMap<String, Object> r : list(lastRequest, "monthHomeworkList")) {
			// Collects the 20th's rows in list order as user:figure pairs, so student 12001 must
			// come first.
			if (r.get("dates").equals("2025-03-20")) first = (first == null ? "" : first) + r.get("user_id") + ":" + r.get("day_figure") + " ";
		}
		assertEquals("stu1_12:50 stu2_12:0 ", first);

		sme(URL, "method", "getMonthStudyList", "base_month", "2025-03-01", "class_rawid", "12100");
		for (LinkedHashMap<String, Object> r : list(lastRequest, "monthHomeworkList")) {
			// The same variable is reused to hold the day count and progress of 12001's study day.
			if (r.get("dates").equals("2025-03-10") && r.get("user_rawid").equals("12001")) first = r.get("day_cnt") + " " + r.get("day_progress");
		}
		assertEquals("1 40", first);
	}

	@Test
	public void classRatesLeaveOutDeletedClasses() throws Exception
	{
		// A deleted class 12102 of the same academy must not appear among the class rates; the
		// finally block removes it even when the assert fails.
		HomeworkRows.exec("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_KIND_CD, CLASS_NAME, DEL_YN) VALUES (12102, 12000, 'NC', 'C반', 'Y')");
		try {
			login("A", "aca_12");
			sme(URL, "method", "getMonthHomeworkList", "base_month", "2025-03-01", "class_rawid", "12100");
			assertEquals("12100 12101 ", column(lastRequest, "classTotRate", "class_rawid"));
		} finally {
			HomeworkRows.exec("DELETE FROM CLASS_MST WHERE RAWID = 12102");
		}
	}

	@Test
	public void userListsGiveOneMembersHomeworkAndSelfStudy() throws Exception
	{
		login("A", "aca_12");
		// Ordering by progress descending puts 12450 (100) before 12452 (0).
		sme(URL, "method", "getUserhomework", "base_month", "2025-03-01", "class_rawid", "12100", "user_rawid", "12001", "orderType", "progress", "orderBy", "DESC");
		assertEquals("12450 12452 ", column(lastRequest, "userHomeworkList", "rawid"));
		assertEquals("완료", list(lastRequest, "userHomeworkList").get(0).get("result"));
		// classUserList holds the other members of the class, which leaves only 12002.
		assertEquals("12002 ", column(lastRequest, "classUserList", "rawid"));
		// The month is echoed without its day, so 2025-03-01 becomes 2025-03.
		assertEquals("2025-03", lastRequest.getAttribute("base_month"));

		sme(URL, "method", "getUserStudy", "base_month", "2025-03-01", "class_rawid", "12100", "member_rawid", "12001");
		assertEquals("12455 ", column(lastRequest, "userHomeworkList", "rawid"));
		assertEquals("0", list(lastRequest, "userHomeworkList").get(0).get("quiz_eval"));
	}

	@Test
	public void allHomeworkListLeavesOutDeletedHomeworkOfTheOtherClasses() throws Exception
	{
		// One open and one deleted homework in the other class 12101. With all_select Y only the
		// open one, 12456, is listed.
		HomeworkRows.exec("INSERT INTO USER_HOMEWORK_TRX (RAWID, USER_RAWID, CONTENTS_RAWID, PROGRESS, CLASS_RAWID, TITLE, SUBJECT_DT, DEL_YN) "
				+ "VALUES (12456, 12001, 12320, 0, 12101, 'Unit', DATE '2025-03-21', 'N'), (12457, 12001, 12320, 0, 12101, 'Unit', DATE '2025-03-22', 'Y')");
		try {
			login("A", "aca_12");
			sme(URL, "method", "getUserhomework", "base_month", "2025-03-01", "class_rawid", "12100", "user_rawid", "12001", "all_select", "Y");
			assertEquals("12456 ", column(lastRequest, "allHomeworkList", "rawid"));
		} finally {
			HomeworkRows.exec("DELETE FROM USER_HOMEWORK_TRX WHERE RAWID IN (12456, 12457)");
		}
	}

	@Test
	public void getUserhomeworkResetListsTheChosenHomework() throws Exception
	{
		login("A", "aca_12");
		// The chosen homework rawids are passed as one comma-separated value.
		sme(URL, "method", "getUserhomeworkReset", "user_homework_rawid", "12450,12451", "base_month", "2025-03-01");
		assertEquals(2, list(lastRequest, "userHomeworkList").size());
		// Content 12320 and link 12330 both lead to book 12310, Book12.
		assertEquals("Book12", list(lastRequest, "userHomeworkList").get(0).get("book_name"));
	}

	@Test
	public void classHomeworkListsOfferOnlyStudentsNotYetInTheClass() throws Exception
	{
		login("A", "aca_12");
		// Of the users offered, 12001 is already in class 12100, so only 12003 remains.
		sme(URL, "method", "getClasshomework_mgr", "class_rawid", "12100", "user_list", "12001,12003");
		assertEquals("Book12", row(lastRequest, "homeworkList", "rawid", "12461").get("book_name"));
		assertEquals("12003 ", column(lastRequest, "userList", "rawid"));

		sme(URL, "method", "getClasshomework", "class_rawid", "12100", "user_list", "12001,12003");
		// The class writing is marked O and the plain class homework X.
		assertEquals("O", row(lastRequest, "homeworkList", "rawid", "12465").get("class_writing_yn"));
		assertEquals("X", row(lastRequest, "homeworkList", "rawid", "12460").get("class_writing_yn"));
		assertEquals("12003 ", column(lastRequest, "userList", "rawid"));
	}

	@Test
	public void savingClassHomeworkCopiesItToTheNewMembersAndTakesTheCalls() throws Exception
	{
		login("A", "aca_12");
		// Copies class homework 12460 to student 12003 as a new user homework at progress 0.
		sme(URL, "method", "save_class_homework", "user_list", "12003", "homework_list", "12460");
		assertEquals("{val:'Y'}", lastRequest.getAttribute("retVal"));
		assertEquals("1", HomeworkRows.one("SELECT COUNT(*) FROM USER_HOMEWORK_TRX WHERE CLASS_HOMEWORK_TRX_RAWID = 12460 AND USER_RAWID = 12003 AND PROGRESS = 0"));

		// The remaining SM call count is read first, because other runs or tests may have spent
		// some already.
		String before = HomeworkRows.one("SELECT TO_CHAR(SMCALL_REMAIN_CNT) FROM WRITING_ACADEMY_MST WHERE RAWID = 12392");
		// One requested call takes one from the academy's remaining count, and the essay copy
		// records the tutor's name.
		sme(URL, "method", "saveClassHomework", "user_list", "12003", "homework_list", "12461", "writing_edit_list", "12465", "smcall_count", "1");
		assertEquals("{val:'Y'}", lastRequest.getAttribute("retVal"));
		assertEquals("1", HomeworkRows.one("SELECT COUNT(*) FROM USER_HOMEWORK_TRX WHERE CLASS_HOMEWORK_TRX_RAWID = 12461 AND USER_RAWID = 12003"));
		assertEquals("강사12", HomeworkRows.one("SELECT WRITING_TUTOR1_NAME FROM WRITING_USER_TRX WHERE WRITING_CLASS_TRX_RAWID = 12465 AND USER_RAWID = 12003"));
		assertEquals(Integer.parseInt(before) - 1, Integer.parseInt(HomeworkRows.one("SELECT TO_CHAR(SMCALL_REMAIN_CNT) FROM WRITING_ACADEMY_MST WHERE RAWID = 12392")));

		// A request for more calls than remain is refused with N, and homework 12462 is not copied
		// to anyone.
		sme(URL, "method", "saveClassHomework", "user_list", "12003", "homework_list", "12462", "writing_edit_list", "", "smcall_count", "100000");
		assertEquals("{val:'N'}", lastRequest.getAttribute("retVal"));
		assertEquals("0", HomeworkRows.one("SELECT COUNT(*) FROM USER_HOMEWORK_TRX WHERE CLASS_HOMEWORK_TRX_RAWID = 12462"));
	}

	@Test
	public void deleteHwMarksTheHomeworkAndItsEssayDeleted() throws Exception
	{
		// A homework due in nine days with an essay linked to it, both open.
		HomeworkRows.homework(12470, 12002, 12320, 9, 0);
		HomeworkRows.exec("INSERT INTO USER_ESSAY_TRX (RAWID, USER_HOMEWORK_RAWID, USER_RAWID, DEL_YN) VALUES (12471, 12470, 12002, 'N')");
		login("A", "aca_12");
		sme(URL, "method", "delete_hw", "rawid_list", "12470");

		assertEquals("{val:'Y'}", lastRequest.getAttribute("retVal"));
		// The academy login is recorded as deleter type A with rawid 12000, and the essay is
		// marked deleted too.
		assertEquals("Y A 12000", HomeworkRows.one("SELECT DEL_YN || ' ' || DEL_USER_TYPE || ' ' || TO_CHAR(DEL_USER_RAWID) FROM USER_HOMEWORK_TRX WHERE RAWID = 12470"));
		assertEquals("Y", HomeworkRows.one("SELECT DEL_YN FROM USER_ESSAY_TRX WHERE RAWID = 12471"));
	}

	@Test
	public void resetHomeworkIssuesItAgainUnlessTheBookHasRunOutOrTheHomeworkIsUnknown() throws Exception
	{
		// The source homework is three days overdue at 30 percent, on content 12321.
		HomeworkRows.homework(12475, 12002, 12321, -3, 30);
		login("T", "tut_12");
		String day = LocalDate.now().plusDays(8).toString();
		// Reissuing it eight days ahead answers 1 and adds a fresh unchecked row by tutor 12010
		// for that day.
		assertEquals("1", sme(URL, "method", "reset_homework", "reset_hw_rawid", "12475", "reset_subject", day).getContentAsString());
		assertEquals("1", HomeworkRows.one("SELECT COUNT(*) FROM USER_HOMEWORK_TRX WHERE USER_RAWID = 12002 AND CONTENTS_RAWID = 12321 AND SUBJECT_DT = ? "
				+ "AND USER_TYPE = 'T' AND TUTOR_RAWID = 12010 AND CHECK_YN = 'N'", java.sql.Date.valueOf(day)));

		// Sixty days ahead lies past the END_DT of book link 12330, which is 30 days after the
		// seed, and the answer is -1.
		String late = LocalDate.now().plusDays(60).toString();
		assertEquals("-1", sme(URL, "method", "reset_homework", "reset_hw_rawid", "12475", "reset_subject", late).getContentAsString());
		// An unknown homework rawid answers 0.
		assertEquals("0", sme(URL, "method", "reset_homework", "reset_hw_rawid", "12999", "reset_subject", day).getContentAsString());
	}
}
