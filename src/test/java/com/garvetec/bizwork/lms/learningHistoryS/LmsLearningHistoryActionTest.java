/*
 * Tests the student learning-history action on the shared HomeworkRows fixture. Two homework rows
 * (progress 100 and 20) and one self-study row are added for student 12001 in class 12100. column
 * reads one field from every row of a list attribute and joins the values, each followed by a
 * space, so order and count are checked in one string. The tests cover the month's homework list,
 * the returnURL guard, the month's self-study list, and refusal without a login or for a tutor.
 */
package com.garvetec.bizwork.lms.learningHistoryS;

import static com.garvetec.bizwork.homework2.HomeworkRows.column;
import static org.junit.Assert.assertEquals;

import com.garvetec.bizwork.homework2.HomeworkRows;
import com.garvetec.core.control.ControllerTestBase;

import org.junit.BeforeClass;
import org.junit.Test;

public class LmsLearningHistoryActionTest extends ControllerTestBase {

	static final String URL = "/lms/learningHistoryS/LmsLearningHistoryAction.sme";

	@BeforeClass
	public static void rows() throws Exception
	{
		// The three extra rows assume student 12001, class 12100 and contents 12320-12323 from
		// HomeworkRows.insert, so insert must run first.
		HomeworkRows.insert();
		HomeworkRows.exec("INSERT INTO USER_HOMEWORK_TRX (RAWID, USER_RAWID, CLASS_RAWID, CONTENTS_RAWID, TITLE, SUBJECT_DT, PROGRESS, DEL_YN) "
				+ "VALUES (12650, 12001, 12100, 12320, 'Unit 1', DATE '2025-05-06', 100, 'N')");
		HomeworkRows.exec("INSERT INTO USER_HOMEWORK_TRX (RAWID, USER_RAWID, CLASS_RAWID, CONTENTS_RAWID, TITLE, SUBJECT_DT, PROGRESS, DEL_YN) "
				+ "VALUES (12651, 12001, 12100, 12321, 'Unit 2', DATE '2025-05-07', 20, 'N')");
		HomeworkRows.exec("INSERT INTO USER_STUDY_TRX (RAWID, USER_RAWID, CLASS_RAWID, CONTENTS_RAWID, TITLE, PROGRESS, START_DT, QUIZ_MARK) "
				+ "VALUES (12655, 12001, 12100, 12323, 'Lesson A', 100, TIMESTAMP '2025-05-08 09:00:00', 85)");
	}

	/**
	 * The password is always "pw", so only fixture accounts using it can log in here.
	 */
	void login(String type, String id) throws Exception
	{
		sme("/member/LoginCommand.sme", "method", "login", "user_type", type, "user_id", id, "passwd", "pw");
	}

	@Test
	public void getUserhomeworkSListsTheStudentsHomeworkOfTheMonth() throws Exception
	{
		login("S", "stu1_12");
		assertEquals("/common/template.jsp", sme(URL, "method", "getUserhomeworkS", "base_month", "2025-05-01", "class_rawid", "12100").getForwardedUrl());
		// The later subject date comes first, and the result label follows progress: the row at 20
		// gets 미완료 and the row at 100 gets 완료.
		assertEquals("12651 12650 ", column(lastRequest, "userHomeworkList", "rawid"));
		assertEquals("미완료 완료 ", column(lastRequest, "userHomeworkList", "result"));
		assertEquals("2025-05-01", lastRequest.getAttribute("base_month"));
	}

	@Test
	public void getUserhomeworkSForwardsToAReturnUrlOutsideWebInfOnly() throws Exception
	{
		login("S", "stu1_12");
		assertEquals("/common/template.jsp", sme(URL, "method", "getUserhomeworkS", "returnURL", "/WEB-INF/web.xml").getForwardedUrl());
		assertEquals("/new2014/common/template.jsp?viewURL=/new2014/x.jsp", sme(URL, "method", "getUserhomeworkS", "returnURL", "/new2014/common/template.jsp?viewURL=/new2014/x.jsp").getForwardedUrl());
	}

	@Test
	public void getUserStudyListsTheStudentsSelfStudyOfTheMonth() throws Exception
	{
		login("S", "stu1_12");
		sme(URL, "method", "getUserStudy", "base_month", "2025-05-01", "class_rawid", "12100");
		assertEquals("12655 ", column(lastRequest, "userHomeworkList", "rawid"));
		// The single self-study row with QUIZ_MARK 85 is expected to show quiz_eval 1.
		assertEquals("1 ", column(lastRequest, "userHomeworkList", "quiz_eval"));
	}

	@Test
	public void onlyStudentsMayUseItAndOnlyWithALogin() throws Exception
	{
		// The first request has no login and yields RESULT_MSG; after a tutor (type T) login the
		// menu is refused with ERROR_MSG instead.
		assertEquals("/common/error.jsp", sme(URL, "method", "getUserStudy").getForwardedUrl());
		assertEquals("로그인을 해야 사용할 수 있습니다.", lastRequest.getAttribute("RESULT_MSG"));
		login("T", "tut_12");
		assertEquals("/common/error.jsp", sme(URL, "method", "getUserStudy").getForwardedUrl());
		assertEquals("현재 계정으로 사용할 수 없는 메뉴입니다.", lastRequest.getAttribute("ERROR_MSG"));
	}
}
