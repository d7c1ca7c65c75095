/*
 * Drives the academy's class writing pages and the student's own writing page through their sme
 * endpoints against a shared database fixture. insertRows runs once for the whole class and builds
 * one academy with a tutor, a class of two students, one class-wide assignment dated 2030-05-10
 * and three writing rows. Most tests add their own writing rows through the WU template, using
 * rawids no other test uses. Each test then logs in, calls one method and checks request
 * attributes via row, or the database via text. The rows that tests change are mostly ones they
 * inserted themselves, so the shared rows keep the values other tests expect.
 */
package com.garvetec.bizwork.lms.writing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garvetec.core.control.ControllerTestBase;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The class writing list, correction and deadlines of the academy (WritingInquiryAction) and the student's own writing
 * page (WritingStudentInquiryAction).
 */
public class WritingInquiryActionTest extends ControllerTestBase {

	static final String TEACHER = "/lms/writing/WritingInquiryAction.sme";
	static final String STUDENT = "/lms/writing/WritingStudentInquiryAction.sme";
	/**
	 * Parameters in order are rawid, class assignment rawid (null for a personal writing),
	 * student, writing type code, day offset, title, WRITING_YN and WRITING_CHECK_CD. The subject
	 * date is 2030-05-10 plus the offset in days, so 4 gives 2030-05-14 and 22 gives 2030-06-01.
	 * Every row gets the same writing, correction markup, comment and rewrite, so the texts the
	 * tests expect come from here.
	 */
	static final String WU = "INSERT INTO WRITING_USER_TRX (RAWID, WRITING_CLASS_TRX_RAWID, CLASS_RAWID, USER_RAWID, TUTOR_RAWID, BOOK_RAWID, "
			+ "CONTENTS_RAWID, WRITING_TYPE_CD, SUBJECT_DT, WRITING_TITLE, WRITING_YN, WRITING_CHECK_CD, REWRITING_YN, DEL_YN, WRITING, "
			+ "WRITING_CHECK, WRITING_CHECK_COMMENT, REWRITING, WRITING_CHECK_XML, WRITING_FIRST_DT, WRITING_DT, CHECK2_DT) "
			+ "VALUES (?, ?, 13570, ?, 13552, 13555, 13556, ?, DATE '2030-05-10' + CAST(? AS INT), ?, ?, ?, 'N', 'N', 'It is big.', "
			+ "'<div><font style=\"c\">It is big.</font></div>', 'Nice', 'It is very big.', '<x/>', DATE '2030-05-01', "
			+ "DATE '2030-05-02', DATE '2030-05-03')";

	@BeforeClass
	public static void rows() throws Exception
	{
		// JUnit needs a static @BeforeClass method, but insertRows is an instance method, so a
		// throwaway instance runs it once for the class.
		new WritingInquiryActionTest().insertRows();
	}

	void insertRows() throws Exception
	{
		sql("INSERT INTO SERVER_MST (RAWID, IP) VALUES (13550, '127.0.0.1')");
		sql("INSERT INTO ACADEMY_MST (RAWID, USER_ID, PASSWD, NAME, FRANCHISE_CD, ORGANIZATION_TYPE_CD, SERVER_RAWID, IS_USED) "
				+ "VALUES (13551, 'lw_aca_13', 'pw', '학원', 'N', 'AC', 13550, 'Y')");
		sql("INSERT INTO TUTOR_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, DEL_YN) VALUES (13552, 13551, 'lw_tut_13', 'pw', '강사', 'N')");
		sql("INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME, DESCRIPTION) VALUES (13553, 'GRADE_CD', 'G13', '초1', '초등1')");
		// Inserts the W13 writing type only when no such code exists yet, so a row already present
		// is not duplicated.
		sql("INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME) SELECT 13554, 'WRITING_TYPE_CD', 'W13', '학원13' FROM DUAL "
				+ "WHERE NOT EXISTS (SELECT 1 FROM CODE_MST WHERE CATEGORY = 'WRITING_TYPE_CD' AND CODE = 'W13')");
		sql("INSERT INTO BOOK_MST (RAWID, BOOK_CD, BOOK_NAME) VALUES (13555, 'B13L', 'Book')");
		sql("INSERT INTO CONTENTS_MST (RAWID, UNIT_LEVEL, TITLE, TEXT_EN, DEL_YN) VALUES (13556, 'B13L', 'Unit1', 'Hello', 'N')");
		// The academy's correction counters; the delete test expects writing_delete to raise
		// SMCALL_REMAIN_CNT from this 10.
		sql("INSERT INTO WRITING_ACADEMY_MST (RAWID, ACADEMY_RAWID, BE_REMAIN_CNT, SMCALL_REMAIN_CNT) VALUES (13557, 13551, 5, 10)");
		// Students 13561 and 13562 (logins lw_stu1_13 and lw_stu2_13) are linked to class 13570
		// through rows 13571 and 13572.
		for (int i = 1; i <= 2; i++) {
			sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, USER_STATUS_CD, DEL_YN) VALUES (?, 13551, ?, 'pw', ?, '01', 'N')",
					13560 + i, "lw_stu" + i + "_13", "학생" + i);
			sql("INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) VALUES (?, 13570, ?, 'NC')", 13570 + i, 13560 + i);
		}
		sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_NAME, CLASS_KIND_CD, DEL_YN, TUTOR_RAWID, GRADE_CD, DESCRIPTION) "
				+ "VALUES (13570, 13551, '반', 'NC', 'N', 13552, 'G13', '설명')");
		// The class-wide assignment 13581; student rows point at it through
		// WRITING_CLASS_TRX_RAWID.
		sql("INSERT INTO WRITING_CLASS_TRX (RAWID, CLASS_RAWID, BOOK_RAWID, CONTENTS_RAWID, SUBJECT_DT, WRITING_TITLE, WRITING_TYPE_CD) "
				+ "VALUES (13581, 13570, 13555, 13556, DATE '2030-05-10', 'My Family', 'W13')");
		// Student 1 has submitted the class assignment and has check code 2E, while student 2 has
		// not submitted it. Row 13584 is a personal writing of student 2 with no class assignment,
		// dated 2030-05-14, submitted and at check code 2M.
		sql(WU, 13582, 13581, 13561, "W13", 0, "My Family", "Y", "2E");
		sql(WU, 13583, 13581, 13562, "W13", 0, "My Family", "N", "N");
		sql(WU, 13584, null, 13562, "W13", 4, "My Dream", "Y", "2M");
	}

	@Test
	public void writingInquiry() throws Exception
	{
		login("A", "lw_aca_13");
		MockHttpServletResponse res = sme(TEACHER, "method", "writing_inquiry", "class_rawid", "13570", "base_month", "2030-05");

		assertEquals("/common/template.jsp", res.getForwardedUrl());
		assertEquals("학생1 / 학생2", row("classInfo", 0).get("user_name"));
		Map<?, ?> row = row("writing_day_list", 0);
		assertEquals("13581", row.get("rawid"));
		// One of the two class rows is submitted and one has check code 2E, so both rates are 1/2.
		assertEquals("1/2", row.get("writing_rate"));
		assertEquals("1/2", row.get("writing_check_rate"));
		assertEquals("Book / Unit1", row.get("title2"));
		assertEquals("05/10(금)", row.get("s_date"));

		// search_type P switches to personal writings. 13584 is listed, and its 2M code counts as
		// not yet checked, giving 0/1.
		sme(TEACHER, "method", "writing_inquiry", "class_rawid", "13570", "base_month", "2030-05", "search_type", "P");
		row = row("writing_day_list", 0);
		assertEquals("13584", row.get("rawid"));
		assertEquals("0/1", row.get("writing_check_rate"));
	}

	@Test
	public void writingInquiryForwardsToAReturnUrlOutsideWebInfOnly() throws Exception
	{
		login("A", "lw_aca_13");
		assertEquals("/common/template.jsp", sme(TEACHER, "method", "writing_inquiry", "class_rawid", "13570", "base_month", "2030-05", "returnURL", "/WEB-INF/web.xml").getForwardedUrl());
		assertEquals("/new2014/common/template.jsp?viewURL=/new2014/x.jsp", sme(TEACHER, "method", "writing_inquiry", "class_rawid", "13570", "base_month", "2030-05", "returnURL", "/new2014/common/template.jsp?viewURL=/new2014/x.jsp").getForwardedUrl());
	}

	@Test
	public void writingInquiryList() throws Exception
	{
		login("T", "lw_tut_13");
		// save_type C lists the students of class assignment 13581: 13582 counts as submitted and
		// corrected, and 13583 as neither.
		sme(TEACHER, "method", "writing_inquiry_list", "wu_rawid", "13581", "save_type", "C", "class_rawid", "13570");

		List<?> list = (List<?>) lastRequest.getAttribute("writing_inquiry_list");
		assertEquals(2, list.size());
		for (Object o : list) {
			Map<?, ?> row = (Map<?, ?>) o;
			assertEquals(row.get("rawid").equals("13582") ? "1 1" : "0 0", row.get("submitted") + " " + row.get("corrected"));
		}

		// For the personal writing 13584, with check code 2M, corrected reads 2 rather than 1.
		sme(TEACHER, "method", "writing_inquiry_list", "wu_rawid", "13584", "save_type", "P", "class_rawid", "13570");
		assertEquals("2", row("writing_inquiry_list", 0).get("corrected"));
	}

	@Test
	public void writingPeriodModify() throws Exception
	{
		// Class assignment 13591 and its student row 13592 both start on 2030-06-01 (offset 22),
		// as does personal row 13593.
		sql("INSERT INTO WRITING_CLASS_TRX (RAWID, CLASS_RAWID, SUBJECT_DT) VALUES (13591, 13570, DATE '2030-06-01')");
		sql(WU, 13592, 13591, 13561, "W13", 22, "Moved", "N", "N");
		sql(WU, 13593, null, 13562, "W13", 22, "Moved", "N", "N");
		login("A", "lw_aca_13");

		// Search type C moves the class assignment and its linked student row to the new date,
		// while P moves the personal row named in rawid_list. retVal {val:'1'} is the success
		// reply.
		sme(TEACHER, "method", "writing_period_modify", "class_rawid", "13570", "rawid_list", "13591", "end_dt", "2030-06-05", "search_type", "C");
		assertEquals("{val:'1'}", lastRequest.getAttribute("retVal"));
		sme(TEACHER, "method", "writing_period_modify", "class_rawid", "13570", "rawid_list", "13593", "end_dt", "2030-06-07", "search_type", "P");

		assertEquals("2030-06-05", text("SELECT TO_CHAR(SUBJECT_DT, 'YYYY-MM-DD') FROM WRITING_CLASS_TRX WHERE RAWID = 13591"));
		assertEquals("2030-06-05", text("SELECT TO_CHAR(SUBJECT_DT, 'YYYY-MM-DD') FROM WRITING_USER_TRX WHERE RAWID = 13592"));
		assertEquals("2030-06-07", text("SELECT TO_CHAR(SUBJECT_DT, 'YYYY-MM-DD') FROM WRITING_USER_TRX WHERE RAWID = 13593"));
	}

	@Test
	public void writingDeleteRefundsTheCorrectionCoupon() throws Exception
	{
		sql(WU, 13594, null, 13561, "S", 30, "Tutor", "N", "N");
		sql(WU, 13595, null, 13562, "W13", 30, "Academy", "N", "N");
		login("A", "lw_aca_13");

		// Both rows are deleted by setting DEL_YN = 'Y', yet the academy count rises by only one,
		// from 10 to 11. A WRITING_COUNT_TRX row records one refund, the new remainder 11 and no
		// use.
		sme(TEACHER, "method", "writing_delete", "class_rawid", "13570", "rawid_list", "13594,13595");

		assertEquals("{val:'1'}", lastRequest.getAttribute("retVal"));
		assertEquals("2", text("SELECT COUNT(*) FROM WRITING_USER_TRX WHERE RAWID IN (13594, 13595) AND DEL_YN = 'Y'"));
		assertEquals("11", text("SELECT SMCALL_REMAIN_CNT FROM WRITING_ACADEMY_MST WHERE ACADEMY_RAWID = 13551"));
		assertEquals("1 11 0", text("SELECT REFUND_COUNT||' '||SMCALL_REMAIN_CNT||' '||USE_COUNT FROM WRITING_COUNT_TRX WHERE ACADEMY_RAWID = 13551"));
	}

	@Test
	public void mainViewCorrect() throws Exception
	{
		login("A", "lw_aca_13");
		sme(TEACHER, "method", "main_view_correct", "class_rawid", "13570", "user_rawid", "13562");

		assertEquals("학생2", row("userInfo", 0).get("user_name"));
	}

	@Test
	public void viewCorrect() throws Exception
	{
		login("A", "lw_aca_13");
		// writing_print is WRITING_CHECK with the outer div removed and a trailing space added.
		// The comment comes from the writing row, and text_en from its contents row 13556.
		sme(TEACHER, "method", "view_correct", "class_rawid", "13570", "user_rawid", "13561", "select_rawid", "13582");

		assertEquals("<font style=\"c\">It is big.</font> ", lastRequest.getAttribute("writing_print"));
		assertEquals("Nice", lastRequest.getAttribute("writing_check_comment"));
		assertEquals("Hello", lastRequest.getAttribute("text_en"));
		assertEquals("학생1", row("userInfo", 0).get("user_name"));
		assertEquals("It is big.", row("writingView", 0).get("writing"));
	}

	@Test
	public void viewCorrectOfAWritingCorrectedOnce() throws Exception
	{
		sql(WU, 13586, null, 13561, "W13", 30, "Free", "Y", "2M");
		// With the rewrite, correction XML and contents link cleared, the page still renders: xml
		// becomes an empty string, and writing_print still comes from WRITING_CHECK.
		sql("UPDATE WRITING_USER_TRX SET REWRITING = NULL, WRITING_CHECK_XML = NULL, CONTENTS_RAWID = NULL WHERE RAWID = 13586");
		login("A", "lw_aca_13");
		sme(TEACHER, "method", "view_correct", "class_rawid", "13570", "user_rawid", "13561", "select_rawid", "13586");

		assertEquals("<font style=\"c\">It is big.</font> ", lastRequest.getAttribute("writing_print"));
		assertEquals("", lastRequest.getAttribute("xml"));
		assertEquals("Free", row("writingView", 0).get("writing_title"));
	}

	@Test
	public void viewCorrectShowsTheCommentsLineBreaks() throws Exception
	{
		sql(WU, 13588, null, 13561, "W13", 30, "Lines", "Y", "2E");
		// A newline in the stored comment must come out as <br> on the page.
		sql("UPDATE WRITING_USER_TRX SET WRITING_CHECK_COMMENT = 'Nice' || CHR(10) || 'Good' WHERE RAWID = 13588");
		login("A", "lw_aca_13");
		sme(TEACHER, "method", "view_correct", "class_rawid", "13570", "user_rawid", "13561", "select_rawid", "13588");

		assertEquals("Nice<br>Good", lastRequest.getAttribute("writing_check_comment"));
	}

	@Test
	public void writingPrint() throws Exception
	{
		login("A", "lw_aca_13");
		// Printing ALL for class assignment 13581 returns one row, student 1's; student 2's row
		// 13583 is the unsubmitted one.
		sme(TEACHER, "method", "writingPrint", "print_type", "ALL", "save_type", "C", "wu_rawid", "13581");

		assertEquals(1, ((List<?>) lastRequest.getAttribute("printView")).size());
		assertEquals("학생1", row("printView", 0).get("user_name"));

		// print_type one prints a single writing chosen by select_rawid, here the personal row
		// 13584.
		sme(TEACHER, "method", "writingPrint", "print_type", "one", "select_rawid", "13584");
		assertEquals("My Dream", row("printView", 0).get("writing_title"));
		assertEquals("<font style=\"c\">It is big.</font> ", row("printView", 0).get("writing_print"));
	}

	@Test
	public void writingPrintOfAnUncorrectedWriting() throws Exception
	{
		sql(WU, 13587, null, 13562, "W13", 30, "Submitted", "Y", "N");
		// With WRITING_CHECK and the other correction fields cleared, writing_print falls back to
		// the student's own WRITING text. print_type is given in capitals here and still selects
		// the one row.
		sql("UPDATE WRITING_USER_TRX SET WRITING = 'As written.', WRITING_CHECK = NULL, WRITING_CHECK_COMMENT = NULL, REWRITING = NULL, "
				+ "WRITING_CHECK_XML = NULL, CHECK2_DT = NULL WHERE RAWID = 13587");
		login("A", "lw_aca_13");
		sme(TEACHER, "method", "writingPrint", "print_type", "ONE", "select_rawid", "13587");

		assertEquals(1, ((List<?>) lastRequest.getAttribute("printView")).size());
		assertEquals("As written.", row("printView", 0).get("writing_print"));
	}

	@Test
	public void saveWritingCheckAndComment() throws Exception
	{
		sql(WU, 13596, null, 13561, "W13", 25, "Check", "Y", "N");
		login("T", "lw_tut_13");

		// edit_save_type 1 stores the markup and sets check code 2M, while 2 sets 2E. save_comment
		// then writes WRITING_CHECK_COMMENT and leaves the saved check and XML in place.
		sme(TEACHER, "method", "save_writing_check", "select_rawid", "13596", "writing_check", "<div>a</div>", "writing_check_xml", "<a/>",
				"edit_save_type", "1");
		assertEquals("{val:'1'}", lastRequest.getAttribute("retVal"));
		assertEquals("<div>a</div> 2M", text("SELECT WRITING_CHECK||' '||WRITING_CHECK_CD FROM WRITING_USER_TRX WHERE RAWID = 13596"));

		sme(TEACHER, "method", "save_writing_check", "select_rawid", "13596", "writing_check", "<div>b</div>", "writing_check_xml", "<b/>",
				"edit_save_type", "2");
		sme(TEACHER, "method", "save_comment", "select_rawid", "13596", "comment", "잘했어요");
		assertEquals("<div>b</div> <b/> 2E 잘했어요",
				text("SELECT WRITING_CHECK||' '||WRITING_CHECK_XML||' '||WRITING_CHECK_CD||' '||WRITING_CHECK_COMMENT FROM WRITING_USER_TRX WHERE RAWID = 13596"));
	}

	@Test
	public void onlyTheAcademyAndItsTutorsMayUseTheTeacherPages() throws Exception
	{
		// Without a login, the error page is shown with the login-required message in RESULT_MSG.
		MockHttpServletResponse res = sme(TEACHER, "method", "writing_inquiry");
		assertEquals("/common/error.jsp", res.getForwardedUrl());
		assertEquals("로그인을 해야 사용할 수 있습니다.", lastRequest.getAttribute("RESULT_MSG"));

		login("S", "lw_stu1_13");
		// A student is refused the teacher list, with the account-type message in ERROR_MSG, and
		// no list is set.
		sme(TEACHER, "method", "writing_inquiry", "class_rawid", "13570");
		assertEquals("현재 계정으로 사용할 수 없는 메뉴입니다.", lastRequest.getAttribute("ERROR_MSG"));
		assertNull(lastRequest.getAttribute("writing_day_list"));

		// writingPrint still answers a student, but only with their own writing. 13584 belongs to
		// student 2, so student 1 gets an empty list and student 2 gets the row.
		sme(TEACHER, "method", "writingPrint", "print_type", "one", "select_rawid", "13584");
		assertEquals(0, ((List<?>) lastRequest.getAttribute("printView")).size());

		login("S", "lw_stu2_13");
		sme(TEACHER, "method", "writingPrint", "print_type", "one", "select_rawid", "13584");
		assertEquals("My Dream", row("printView", 0).get("writing_title"));
	}

	@Test
	public void writingPrintLeavesOutAnotherAcademysWriting() throws Exception
	{
		// A second academy, 13651, with its own tutor on the same server. Neither its academy
		// login nor its tutor may print the first academy's writings, while the first academy's
		// tutor can.
		sql("INSERT INTO ACADEMY_MST (RAWID, USER_ID, PASSWD, NAME, FRANCHISE_CD, ORGANIZATION_TYPE_CD, SERVER_RAWID, IS_USED) "
				+ "VALUES (13651, 'lw_aca2_13', 'pw', '학원2', 'N', 'AC', 13550, 'Y')");
		sql("INSERT INTO TUTOR_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, DEL_YN) VALUES (13652, 13651, 'lw_tut2_13', 'pw', '강사2', 'N')");
		login("A", "lw_aca2_13");
		sme(TEACHER, "method", "writingPrint", "print_type", "ALL", "save_type", "C", "wu_rawid", "13581");
		assertEquals(0, ((List<?>) lastRequest.getAttribute("printView")).size());

		login("T", "lw_tut2_13");
		sme(TEACHER, "method", "writingPrint", "print_type", "one", "select_rawid", "13584");
		assertEquals(0, ((List<?>) lastRequest.getAttribute("printView")).size());

		login("T", "lw_tut_13");
		sme(TEACHER, "method", "writingPrint", "print_type", "one", "select_rawid", "13584");
		assertEquals("My Dream", row("printView", 0).get("writing_title"));
	}

	@Test
	public void writingStudentInquiry() throws Exception
	{
		login("S", "lw_stu1_13");
		// year and month combine into base_month 2030-05. With result_yn Y, student 1's submitted
		// row 13582 is listed with status FINALEDITING, and words_cnt is 3, the word count of It
		// is big.
		MockHttpServletResponse res = sme(STUDENT, "method", "writing_student_inquiry", "year", "2030", "month", "05", "result_yn", "Y");

		assertEquals("/common/template.jsp", res.getForwardedUrl());
		assertEquals("2030-05", lastRequest.getAttribute("base_month"));
		Map<?, ?> row = row("writingView", 0);
		assertEquals("13582", row.get("writing_rawid"));
		assertEquals("FINALEDITING", row.get("wt_status"));
		assertEquals("Y", row.get("due_day"));
		assertEquals(3, lastRequest.getAttribute("words_cnt"));
		assertEquals("<font style=\"c\">It is big.</font> ", lastRequest.getAttribute("writing_check"));
		assertEquals("Hello", lastRequest.getAttribute("text_en"));

		sql("INSERT INTO WRITING_USER_TRX (RAWID, CLASS_RAWID, USER_RAWID, SUBJECT_DT, WRITING_TITLE, WRITING_YN, DEL_YN) "
				+ "VALUES (13585, 13570, 13562, DATE '2030-05-20', 'Todo', 'N', 'N')");
		// Drops student 1's session so that the next login is not made inside it.
		session = null;
		login("S", "lw_stu2_13");
		// With result_yn N, student 2's unsubmitted class row 13583 of 2030-05-10 comes first, and
		// the second row has status EDITING.
		sme(STUDENT, "method", "writing_student_inquiry", "year", "2030", "month", "05", "result_yn", "N");
		assertEquals("13583", row("writingView", 0).get("writing_rawid"));
		assertEquals("EDITING", row("writingView", 1).get("wt_status"));
	}

	@Test
	public void writingStudentInquiryForwardsToAReturnUrlOutsideWebInfOnly() throws Exception
	{
		login("S", "lw_stu1_13");
		assertEquals("/common/template.jsp", sme(STUDENT, "method", "writing_student_inquiry", "year", "2030", "month", "05", "returnURL", "/WEB-INF/web.xml").getForwardedUrl());
		assertEquals("/new2014/common/template.jsp?viewURL=/new2014/x.jsp", sme(STUDENT, "method", "writing_student_inquiry", "year", "2030", "month", "05", "returnURL", "/new2014/common/template.jsp?viewURL=/new2014/x.jsp").getForwardedUrl());
	}

	@Test
	public void saveWriting() throws Exception
	{
		sql(WU, 13597, null, 13561, "W13", 25, "Draft", "N", "N");
		sql(WU, 13598, null, 13561, "W13", 25, "Submit", "N", "N");
		sql(WU, 13599, null, 13561, "W13", 25, "Rewrite", "Y", "2E");
		login("S", "lw_stu1_13");

		// edit_save_type 1 saves a draft and leaves WRITING_YN at N. Type 2 submits, setting
		// WRITING_YN to Y and filling WRITING_DT.
		sme(STUDENT, "method", "save_writing", "wu_rawid", "13597", "writing", "draft text", "edit_save_type", "1");
		assertEquals("{val:'1'}", lastRequest.getAttribute("retVal"));
		sme(STUDENT, "method", "save_writing", "wu_rawid", "13598", "writing", "final text", "edit_save_type", "2");
		// writing_check_yn 1 saves the text as REWRITING and sets REWRITING_YN, leaving the first
		// WRITING as it was.
		sme(STUDENT, "method", "save_writing", "wu_rawid", "13599", "writing_check_yn", "1", "rewriting", "It is huge.", "edit_save_type", "2");
		// 13584 belongs to student 2, so this save by student 1 leaves its WRITING unchanged.
		sme(STUDENT, "method", "save_writing", "wu_rawid", "13584", "writing", "not mine", "edit_save_type", "2");

		assertEquals("draft text N", text("SELECT WRITING||' '||WRITING_YN FROM WRITING_USER_TRX WHERE RAWID = 13597"));
		assertEquals("final text Y 1", text("SELECT WRITING||' '||WRITING_YN||' '||NVL2(WRITING_DT, 1, 0) FROM WRITING_USER_TRX WHERE RAWID = 13598"));
		assertEquals("It is big. It is huge. Y", text("SELECT WRITING||' '||REWRITING||' '||REWRITING_YN FROM WRITING_USER_TRX WHERE RAWID = 13599"));
		assertEquals("It is big.", text("SELECT WRITING FROM WRITING_USER_TRX WHERE RAWID = 13584"));
	}

	@Test
	public void dictionary() throws Exception
	{
		// One English word with two meanings under the noun part of speech: 13604 carries a
		// bracketed suffix and 13605 a bracketed prefix.
		sql("INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME, CODE_ORDER) VALUES (13601, 'PART_SPEECH_CD', 'N13', '명사', 1)");
		sql("INSERT INTO DIC_EK_WORD_MST (RAWID, EN_WORD, DEL_YN, CONFIRM_YN) VALUES (13602, 'apple13', 'N', 'Y')");
		sql("INSERT INTO DIC_EK_PART_MST (RAWID, DIC_EK_WORD_RAWID, PART_SPEECH_CD) VALUES (13603, 13602, 'N13')");
		sql("INSERT INTO DIC_EK_MEAN_MST (RAWID, DIC_EK_PART_RAWID, MAIN_MEAN, DEL_YN, DISP_ORDER) VALUES (13604, 13603, '사과열셋(과일)', 'N', 1)");
		sql("INSERT INTO DIC_EK_MEAN_MST (RAWID, DIC_EK_PART_RAWID, MAIN_MEAN, DEL_YN, DISP_ORDER) VALUES (13605, 13603, '(비유) 눈동자', 'N', 2)");
		login("S", "lw_stu1_13");

		// Searching by the Korean meaning returns meaning 13604 with its bracketed suffix dropped
		// and an empty vUrl.
		assertEquals("{\"data_list\":[{\"mm_rawid\":\"13604\",\"en_word\":\"apple13\",\"main_mean\":\"사과열셋\",\"vUrl\":\"\"}]}",
				sme(STUDENT, "method", "getKEDictionary", "search_word", "사과열셋").getContentAsString());
		// The detail call still finds apple13 when the word arrives with a trailing space. The
		// chosen meaning 13604 comes back in bList with an empty main_mean, and the other meaning,
		// 13605, in aList with its bracketed prefix dropped.
		assertEquals("{\"aList\":[{\"part_speech_name\":\"명사\",\"mm_rawid\":\"13605\",\"en_word\":\"apple13\",\"main_mean\":\"눈동자\"}],"
				+ "\"bList\":[{\"part_speech_name\":\"명사\",\"mm_rawid\":\"13604\",\"en_word\":\"apple13\",\"main_mean\":\"\"}],\"vUrl\":\"\"}",
				sme(STUDENT, "method", "getDetailWord", "en_word", "apple13 ", "mm_rawid", "13604").getContentAsString());
	}

	void login(String type, String id) throws Exception
	{
		// Every fixture account uses the password pw.
		sme("/member/LoginCommand.sme", "method", "login", "user_type", type, "user_id", id, "passwd", "pw");
	}

	Map<?, ?> row(String attribute, int i)
	{
		// Returns row i of a list attribute of the last request; an absent attribute or a shorter
		// list makes the call fail.
		return (Map<?, ?>) ((List<?>) lastRequest.getAttribute(attribute)).get(i);
	}

	String text(String query) throws Exception
	{
		// Reads straight from the database named by the jdbc.url system property, on a connection
		// of its own that is closed even when the query fails.
		Connection conn = DriverManager.getConnection(System.getProperty("jdbc.url"), "sa", "");
		try {
			ResultSet rs = conn.createStatement().executeQuery(query);
			// Moves to the first row; only its first column is returned, and each query used here
			// selects a single row or aggregate.
			rs.next();
			return rs.getString(1);
		} finally {
			conn.close();
		}
	}
}
