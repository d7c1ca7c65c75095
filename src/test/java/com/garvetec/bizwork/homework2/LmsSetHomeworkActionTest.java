/*
 * Drives the homework and writing wizard at LmsSetHomeworkAction.sme through the test base's sme
 * call, logged in as the academy user aca_12, and checks the forwarded pages, request attributes,
 * response bodies and table rows it leaves. rows() runs once for the class and adds to
 * HomeworkRows' shared data two class homeworks of class 12101 with one student homework each,
 * writing topics, and a student of another academy with a writing, so every test sees these rows.
 * Most tests log in first and then call wizard methods in step order, because later steps read the
 * class, students and units that earlier calls keep in the session. Results are read back with
 * HomeworkRows' list, column and one helpers.
 */
package com.garvetec.bizwork.homework2;

import static com.garvetec.bizwork.homework2.HomeworkRows.column;
import static com.garvetec.bizwork.homework2.HomeworkRows.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvetec.core.control.ControllerTestBase;

import java.sql.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class LmsSetHomeworkActionTest extends ControllerTestBase {

	/**
	 * Every call goes to this one action; the method name picks what it does.
	 */
	static final String URL = "/homework2/LmsSetHomeworkAction.sme";
	/**
	 * The same option flow HomeworkRows defines, reused here so a saved OPT_HOMEWORK can be
	 * compared with what was sent.
	 */
	static final String FLOW = HomeworkRows.FLOW;

	@BeforeClass
	public static void rows() throws Exception
	{
		// Shared base rows come first, since the inserts below point at their academy 12000, class
		// 12101, contents 12320/12321 and student 12003.
		HomeworkRows.insert();
		// April 2025: a class homework of class 12101 with its student's homework
		HomeworkRows.exec("INSERT INTO CLASS_HOMEWORK_TRX (RAWID, ACADEMY_RAWID, CLASS_RAWID, CONTENTS_RAWID, TITLE, SUBJECT_DT, DEL_YN, CLASS_BOOK_LINK_MST_RAWID, OPT_HOMEWORK) "
				+ "VALUES (12510, 12000, 12101, 12320, 'Unit 1', DATE '2025-04-07', 'N', 12331, '<OPT/>')");
		// CLASS_HOMEWORK_TRX_RAWID 12510 ties this student homework to the class homework above,
		// which is what lets a class-level date change reach it.
		HomeworkRows.exec("INSERT INTO USER_HOMEWORK_TRX (RAWID, USER_RAWID, CLASS_RAWID, CONTENTS_RAWID, TITLE, SUBJECT_DT, DEL_YN, PROGRESS, CLASS_HOMEWORK_TRX_RAWID, "
				+ "CLASS_BOOK_LINK_MST_RAWID, CREATE_DT, OPT_HOMEWORK) VALUES (12511, 12003, 12101, 12320, 'Unit 1', DATE '2025-04-07', 'N', 0, 12510, 12331, SYSDATE, '<OPT/>')");
		// tomorrow: another class homework of class 12101 with its student's homework
		HomeworkRows.exec("INSERT INTO CLASS_HOMEWORK_TRX (RAWID, ACADEMY_RAWID, CLASS_RAWID, CONTENTS_RAWID, TITLE, SUBJECT_DT, DEL_YN, CLASS_BOOK_LINK_MST_RAWID, CREATE_DT) "
				+ "VALUES (12512, 12000, 12101, 12321, 'Unit 2', TRUNC(SYSDATE) + 1, 'N', 12331, SYSDATE)");
		// PROGRESS 40 is the only student progress of class homework 12512, so the class history
		// later expects avg_progress "40".
		HomeworkRows.exec("INSERT INTO USER_HOMEWORK_TRX (RAWID, USER_RAWID, CLASS_RAWID, CONTENTS_RAWID, TITLE, SUBJECT_DT, DEL_YN, PROGRESS, CLASS_HOMEWORK_TRX_RAWID, "
				+ "CLASS_BOOK_LINK_MST_RAWID, CREATE_DT) VALUES (12513, 12003, 12101, 12321, 'Unit 2', TRUNC(SYSDATE) + 1, 'N', 40, 12512, 12331, SYSDATE)");
		// a student of another academy with a writing
		HomeworkRows.exec("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, NAME) VALUES (12571, 12570, 'stu_12571', '다른학생')");
		// Class 12573 and academy 12570 appear nowhere else, so this writing must never show in a
		// history read by aca_12.
		HomeworkRows.exec("INSERT INTO WRITING_USER_TRX (RAWID, USER_RAWID, CLASS_RAWID, WRITING_TITLE, SUBJECT_DT, WRITING_YN, DEL_YN) VALUES (12572, 12571, 12573, 'Elsewhere', TRUNC(SYSDATE), 'N', 'N')");
		// Class-level topic 'Spring' on 2025-04-08 is what viewTopic lists for April 2025 in the
		// writing test.
		HomeworkRows.exec("INSERT INTO WRITING_CLASS_TRX (RAWID, CLASS_RAWID, TUTOR_RAWID, WRITING_TITLE, WRITING_TYPE_CD, SUBJECT_DT) VALUES (12520, 12101, 12010, 'Spring', 'A', DATE '2025-04-08')");
		// WRITING_YN 'Y' is later shown as "O" in the user writing history.
		HomeworkRows.exec("INSERT INTO WRITING_USER_TRX (RAWID, USER_RAWID, CLASS_RAWID, WRITING_TITLE, SUBJECT_DT, WRITING_YN, DEL_YN) VALUES (12521, 12003, 12101, 'Autumn', TRUNC(SYSDATE) + 1, 'Y', 'N')");
	}

	/**
	 * Logs in as user type A; every wizard call without it ends on the end-session page.
	 */
	void login() throws Exception
	{
		sme("/member/LoginCommand.sme", "method", "login", "user_type", "A", "user_id", "aca_12", "passwd", "pw");
	}

	/**
	 * Puts "method" and its name in front of the name/value pairs, so params must come in pairs;
	 * tests repeat a name such as user_rawid to send several values.
	 */
	MockHttpServletResponse go(String method, String... params) throws Exception
	{
		String[] all = new String[params.length + 2];
		all[0] = "method";
		all[1] = method;
		System.arraycopy(params, 0, all, 2, params.length);
		return sme(URL, all);
	}


	String count(String sql, Object... binds) throws Exception
	{
		// sql is the text after FROM, so it holds the table and the WHERE clause; the count comes
		// back as a String, hence the "1" and "2" expectations.
		return HomeworkRows.one("SELECT COUNT(*) FROM " + sql, binds);
	}

	@Test
	public void returnUrlStaysOutOfWebInf() throws Exception
	{
		login();
		// A returnURL under /WEB-INF is not forwarded to; the default template page is used
		// instead, while a URL outside it is forwarded as given.
		assertEquals("/common/template.jsp", go("goStep1", "returnURL", "/WEB-INF/web.xml").getForwardedUrl());
		assertEquals("/new2014/common/template.jsp?viewURL=/new2014/x.jsp", go("goStep1", "returnURL", "/new2014/common/template.jsp?viewURL=/new2014/x.jsp").getForwardedUrl());
	}

	@Test
	public void stepOneListsTheClassesAndWithoutLoginEndsTheSession() throws Exception
	{
		// Called before login, so the session holds no user yet.
		assertEquals("/common/end_session.jsp", go("goStep1").getForwardedUrl());
		login();
		MockHttpServletResponse res = go("goStep1", "class_homework_yn", "N", "homework_yn", "Y");
		assertEquals("/common/template.jsp", res.getForwardedUrl());
		// The expected string is each rawid followed by a space, here both classes of the academy
		// in rawid order.
		assertEquals("12100 12101 ", column(lastRequest, "classList", "rawid"));
		assertEquals("초1", list(lastRequest, "classList").get(0).get("grade_name"));
		// No hw_type is sent, yet "HW" is expected, so go_step1 supplies it.
		go("go_step1");
		assertEquals("HW", lastRequest.getAttribute("hw_type"));
	}

	@Test
	public void stepTwoKeepsTheChosenStudentsAlsoWhenTheTeacherComesBack() throws Exception
	{
		login();
		// Two students are chosen here; the second goStep2 below sends only 12002 and replaces
		// them.
		go("goStep2", "class_rawid", "12100", "class_homework_yn", "N", "user_rawid", "12001", "user_rawid", "12002");
		assertEquals("A반", lastRequest.getAttribute("class_name"));
		assertEquals("G12 ", column(lastRequest, "get_division", "code"));
		assertEquals("NR ", column(lastRequest, "getStudyList", "code"));
		go("goStep2", "class_rawid", "12100", "user_rawid", "12002");
		// Neither this call nor goStep1 sends students, so the "12002" expected below must come
		// from the session.
		go("goStep2");
		go("goStep1");
		assertEquals("12002", lastRequest.getAttribute("user_rawid"));

		go("go_step2", "class_rawid", "12100", "user_rawid", "12001", "user_rawid", "12002");
		assertEquals("학생1[stu1_12]외 1명", lastRequest.getAttribute("user_name"));
		// be_remain_cnt is compared as the String "5", unlike contentCnt, which is an Integer.
		assertEquals("5", lastRequest.getAttribute("be_remain_cnt"));
	}

	@Test
	public void bookAndContentsListsFollowTheClassOfTheWizard() throws Exception
	{
		login();
		go("goStep2", "class_rawid", "12100", "class_homework_yn", "N", "user_rawid", "12001");
		go("getBookList", "division_cd", "G12", "study_list", "NR", "select_book", "12310");
		// Index 1 is book 12310, the second in the expected order 12311 12310, and it is marked
		// because select_book names it.
		assertEquals("CHECKED", list(lastRequest, "booklist").get(1).get("obj_event"));
		assertEquals("12311 12310 ", column(lastRequest, "booklist", "rawid"));
		// assertEquals with an int literal compares with an Integer, so the attribute must not be
		// a String.
		assertEquals(5, lastRequest.getAttribute("contentCnt"));
		go("getContentList", "book_rawid", "12310", "not_in_list", "12322");
		// not_in_list 12322 keeps that unit out of the list even though it belongs to book 12310.
		assertEquals("12320 12321 12324 ", column(lastRequest, "contentslist", "rawid"));
		go("getSelectList", "select_contents_list", "12320,12323");
		// Two chosen units, 12320 and 12323, give bookCnt 2.
		assertEquals(2, lastRequest.getAttribute("bookCnt"));
		go("getStudyList", "div_list", "G12");
		assertEquals("NR ", column(lastRequest, "getStudyList", "code"));
	}

	@Test
	public void getSelectListShowsTheUnitsChosenBefore() throws Exception
	{
		login();
		// select_contents_list is stored by goStep2 here, so getSelectList below needs no
		// parameters to find the two units.
		go("goStep2", "class_rawid", "12100", "class_homework_yn", "N", "user_rawid", "12001", "select_contents_list", "12320,12323");
		go("getSelectList");
		assertEquals(2, lastRequest.getAttribute("bookCnt"));
	}

	@Test
	public void stepThreeListsTheChosenUnitsAndTheOptionTemplates() throws Exception
	{
		login();
		go("goStep2", "class_rawid", "12100", "class_homework_yn", "N", "user_rawid", "12001");
		go("go_step3", "right_content_rawid", "12320", "right_content_rawid", "12322");
		go("goStep3", "right_content_rawid", "12320,12322", "nrOpen", "Y");
		// The same call is made twice to check that repeating it does not change the list.
		go("goStep3", "right_content_rawid", "12320,12322", "nrOpen", "Y");
		// One flag per unit in order: 12320 gives N and 12322 gives Y.
		assertEquals("N Y ", column(lastRequest, "list", "newlearning"));

		go("step3_init", "nrOpen", "Y");
		assertEquals("RD12", list(lastRequest, "homework_default").get(0).get("CODE"));
		// The first template carries a list of exactly one option.
		assertEquals(1, ((List<?>) list(lastRequest, "homework_default").get(0).get("option_list")).size());
		go("re_step3_init", "setting_type", "BASE", "study_type", "RD12", "grade_cd", "E12");
		assertEquals("BASE", list(lastRequest, "homework_default").get(0).get("OPT_HOMEWORK_VERSION"));
		// Each of the three NR option methods must build the same flow from the same parameters.
		for (String method : new String[] { "nr_step3_init", "nr_step3_init_view", "re_nr_step3_init" }) {
			go(method, "nrOpen", "Y", "setting_type", "BASE", "study_type", "NR", "level_group_cd", "ELE", "class_rawid", "12100",
					"contents_list", "12320,12322");
			// The flow is checked through its toString, so the expected text follows the map and
			// list form of the values.
			String flow = list(lastRequest, "nr_option").get(0).get("flow").toString();
			assertTrue(method + " " + flow, flow.contains("lName=읽기") && flow.contains("pName=듣기") && flow.contains("id=speed12, study_type_cd=NR, value=2"));
		}
		// 12510 was inserted with OPT_HOMEWORK '<OPT/>', yet its template still reports the RD12
		// code.
		go("classhomework_detail_study", "classhomework_rawid", "12510");
		assertEquals("RD12", list(lastRequest, "homework_default").get(0).get("CODE"));
		go("userhomework_detail_study", "userhomework_rawid", "12511");
		assertEquals("E12", list(lastRequest, "homework_default").get(0).get("GRADE_CD"));
	}

	@Test
	public void theWizardSavesTheHomeworkOfEachStudentAndClearsItself() throws Exception
	{
		login();
		go("goStep2", "class_rawid", "12100", "class_homework_yn", "N", "user_rawid", "12001", "user_rawid", "12002");
		go("goStep3", "right_content_rawid", "12320,12322", "nrOpen", "Y");
		// OLDSET is the option text for units of the old tool; FLOW below is the one for the NR
		// unit.
		go("go_step4", "nrOpen", "Y", "user_setting", "OLDSET");
		assertEquals("5", lastRequest.getAttribute("be_remain_cnt"));
		go("get_contentsInfo");
		assertTrue(lastRequest.getAttribute("contentsInfo").toString().contains("<RAWID>12322</RAWID>"));
		// goStep4 next sends one subject date per contents_rawid, paired by position: 12320 with
		// day(10) and 12322 with day(11).
		go("go_step5", "nrOpen", "Y", "result_xml", "<RESULT/>");
		go("goStep4", "select_contents_list", "12320,12322", "contents_rawid", "12320", "contents_rawid", "12322",
				"subject", HomeworkRows.day(10), "subject", HomeworkRows.day(11), "nrOpen", "Y", "result_xml", "<RESULT/>");
		// nr_study_option "NR_ELE^LR" is where the LR study code checked below for unit 12322
		// comes from.
		String body = go("goSave", "nrOpen", "Y", "user_setting", "OLDSET", "nr_user_setting", FLOW, "nr_study_option", "NR_ELE^LR").getContentAsString();

		assertEquals("1", body);
		// Two rows, one for each chosen student 12001 and 12002.
		assertEquals("2", count("USER_HOMEWORK_TRX WHERE CONTENTS_RAWID = 12320 AND SUBJECT_DT = ? AND OPT_HOMEWORK = 'OLDSET' AND LC_STUDY_CD = 'LQ' AND USER_TYPE = 'A'",
				Date.valueOf(HomeworkRows.day(10))));
		assertEquals("2", count("USER_HOMEWORK_TRX WHERE CONTENTS_RAWID = 12322 AND SUBJECT_DT = ? AND OPT_HOMEWORK = ? AND LC_STUDY_CD = 'LR'", Date.valueOf(HomeworkRows.day(11)), FLOW));
		// After a save the session's homeworkMap is emptied, so a new wizard starts with nothing
		// chosen.
		assertTrue(((java.util.Map<?, ?>) session.getAttribute("homeworkMap")).isEmpty());
	}

	@Test
	public void getUserListAnswersTheClassMembersAsJson() throws Exception
	{
		login();
		String body = go("get_user_list", "class_rawid", "12100", "selected_user", "12002").getContentAsString();
		assertTrue(body, body.contains("{\"user_name\":\"학생1[stu1_12]\",\"rawid\":\"12001\"}") && body.contains("\"rawid\":\"12002\""));
	}

	@Test
	public void historyListsShowPastHomeworkAndWriting() throws Exception
	{
		login();
		// Only 12512 is expected, not 12510 of April 2025; its avg_progress is the 40 of its
		// single student homework 12513.
		go("get_class_homework", "history_type", "check", "class_rawid", "12101", "class_limit_cnt", "0");
		assertEquals("12512 ", column(lastRequest, "setHomeworkList", "rawid"));
		assertEquals("40", list(lastRequest, "setHomeworkList").get(0).get("avg_progress"));
		go("get_user_history", "history_type", "other", "class_rawid", "12101", "user_rawid", "12003", "user_limit_cnt", "0");
		assertTrue(column(lastRequest, "setHomeworkList", "rawid").contains("12513 "));
		go("class_writing_history", "class_rawid", "12101", "class_writing_limit_cnt", "0");
		// startsWith checks that 'Autumn' (tomorrow) comes before 'Spring' (2025-04-08).
		assertTrue(column(lastRequest, "setWritingList", "writing_title").startsWith("Autumn"));
		go("user_writing_history", "user_rawid", "12003", "user_writing_limit_cnt", "0");
		assertTrue(column(lastRequest, "setWritingList", "writing_title").contains("Autumn"));
		// The stored WRITING_YN 'Y' is shown as "O".
		assertTrue(column(lastRequest, "setWritingList", "writing_yn").contains("O"));
	}

	@Test
	public void userWritingHistoryLeavesOutAnotherAcademysStudent() throws Exception
	{
		login();
		go("user_writing_history", "user_rawid", "12571", "user_writing_limit_cnt", "0");
		// An empty string means no row at all is listed for a student of another academy.
		assertEquals("", column(lastRequest, "setWritingList", "writing_title"));
	}

	@Test
	public void userHomeworkHistoryGivesAsManyHomeworkAsTheLimit() throws Exception
	{
		// These two rows exist only for this test; the finally block deletes them so other history
		// tests keep their expected lists.
		HomeworkRows.homework(12550, 12001, 12320, 20, 0);
		HomeworkRows.homework(12551, 12001, 12321, 21, 0);
		try {
			login();
			go("get_user_history", "history_type", "user_set", "class_rawid", "12100", "user_rawid", "12001", "user_limit_cnt", "2");
			// With a limit of 2 exactly the two newest are listed, 12551 first.
			assertEquals("12551 12550 ", column(lastRequest, "setHomeworkList", "rawid"));
		} finally {
			HomeworkRows.exec("DELETE FROM USER_HOMEWORK_TRX WHERE RAWID IN (12550, 12551)");
		}
	}

	@Test
	public void calendarAndListShowTheIssuedHomework() throws Exception
	{
		login();
		go("homeworkDate", "year", "2025", "month", "04", "class_rawid", "12101", "class_homework_yn", "Y");
		// April has 30 days, so month_list holds one entry per day.
		assertEquals(30, list(lastRequest, "month_list").size());
		// Index 6 is April 7, the subject date of class homework 12510, so subject_yn is 1.
		assertEquals("2025-04-07 1 04 07", list(lastRequest, "month_list").get(6).get("tmpdt") + " " + list(lastRequest, "month_list").get(6).get("subject_yn") + " "
				+ list(lastRequest, "month_list").get(6).get("month") + " " + list(lastRequest, "month_list").get(6).get("day"));
		go("homeworkList", "year", "2025", "month", "04", "class_rawid", "12101", "class_homework_yn", "Y", "searchDt", "2025-04-07",
				"sort_key", "UH.SUBJECT_DT", "sort", "ASC");
		assertEquals("12510 ", column(lastRequest, "list", "rawid"));
		// searchDt "x" is not a date; the list is still expected to show 12510 with its date
		// unchanged.
		go("modifySubjectDt", "cmd", "M", "class_homework_yn", "Y", "searchDt", "x", "homework_rawids", "12510");
		assertEquals("2025-04-07", list(lastRequest, "list").get(0).get("subject_dt2"));
	}

	@Test
	public void issuedHomeworkGetsANewDayNewOptionsOrIsDeleted() throws Exception
	{
		HomeworkRows.homework(12530, 12002, 12321, 14, 0);
		login();
		// class_homework_yn Y moves class homework 12512, and its student homework 12513 follows
		// through CLASS_HOMEWORK_TRX_RAWID, as the next two counts check.
		assertEquals("1", go("updateSubjectDt", "class_homework_yn", "Y", "homework_rawids", "12512", "subject_dt", HomeworkRows.day(12) + " 00:00:00")
				.getContentAsString());
		assertEquals("1", count("CLASS_HOMEWORK_TRX WHERE RAWID = 12512 AND SUBJECT_DT = ?", Date.valueOf(HomeworkRows.day(12))));
		assertEquals("1", count("USER_HOMEWORK_TRX WHERE RAWID = 12513 AND SUBJECT_DT = ?", Date.valueOf(HomeworkRows.day(12))));
		// A date 90 days ahead gives this message instead of "1", and the row keeps its date.
		assertEquals("교재 사용기간이 지난 과제가 있습니다.",
				go("updateSubjectDt", "class_homework_yn", "N", "homework_rawids", "12530", "subject_dt", HomeworkRows.day(90)).getContentAsString());

		assertEquals("1", go("updateOptHomework", "class_homework_yn", "N", "cmd", "new", "newRawid", "12530", "nr_user_setting", "NEWSET")
				.getContentAsString());
		assertEquals("1", count("USER_HOMEWORK_TRX WHERE RAWID = 12530 AND OPT_HOMEWORK = 'NEWSET'"));
		// Deletion sets DEL_YN to 'Y' instead of removing the row.
		assertEquals("1", go("homeworkDelete", "class_homework_yn", "N", "homework_rawids", "12530").getContentAsString());
		assertEquals("1", count("USER_HOMEWORK_TRX WHERE RAWID = 12530 AND DEL_YN = 'Y'"));
	}

	@Test
	public void modifyOptHomeworkGroupsTheChosenHomeworkByItsOptions() throws Exception
	{
		// Value 2 in FLOW becomes 3 for 12541, so the flow read back below shows the stored
		// options, not the default template.
		HomeworkRows.exec("INSERT INTO USER_HOMEWORK_TRX (RAWID, USER_RAWID, CLASS_RAWID, CONTENTS_RAWID, TITLE, SUBJECT_DT, DEL_YN, OPT_HOMEWORK, LC_STUDY_CD) "
				+ "VALUES (12540, 12003, 12101, 12321, 'Unit 2', DATE '2025-04-08', 'N', '<OPT/>', NULL), (12541, 12003, 12101, 12322, 'Unit 3', DATE '2025-04-08', 'N', ?, 'LR')",
				"<TEMPLETE>" + FLOW.replace("value=\"2\"", "value=\"3\"") + "</TEMPLETE>");
		login();
		go("modifyOptHomework", "class_homework_yn", "N", "cmd", "old", "oldRawid", "12511,12540");
		// The two chosen homeworks share options, so one group lists both titles, joined with a
		// comma.
		assertEquals("RD12 Unit 1,Unit 2", list(lastRequest, "homework_default").get(0).get("CODE") + " " + list(lastRequest, "homework_default").get(0).get("HW_TITLE"));
		go("modifyOptHomework", "class_homework_yn", "N", "cmd", "new", "newRawid", "12541");
		// A stored flow is reported as version LAST together with its LR study code.
		assertEquals("LR LAST", list(lastRequest, "nr_option").get(0).get("LC_STUDY_CD") + " " + list(lastRequest, "nr_option").get(0).get("opt_homework_version"));
		assertTrue(list(lastRequest, "nr_option").get(0).get("flow").toString().contains("id=speed12, study_type_cd=NR, value=3"));
	}

	@Test
	public void selectDayPicksEveryNthWorkdayOrTheChosenWeekdays() throws Exception
	{
		for (int d = 1; d <= 10; d++) {
			int week = (d + 2) % 7 + 1; // 2031-01-01 is a Wednesday (4)
			// Each day gets WEEKDAY_CD (d + 2) % 7 + 1, and codes 1 and 7 are holidays; e.g. d = 4
			// gives 2031-01-04 code 7 and d = 5 gives 2031-01-05 code 1, so those two are the only
			// holidays. CAST lets the bound offset be added to the date.
			HomeworkRows.exec("INSERT INTO HOLIDAY_MST (COUNTRY_CD, DAY, ISHOLIDAY, WEEKDAY_CD) VALUES ('KR', DATE '2031-01-01' + CAST(? AS INT), ?, ?)", d - 1, week == 1 || week == 7 ? "Y" : "N", "" + week);
		}
		login();
		String body = go("selectDay", "save_type", "P", "period", "2", "holiday_yn", "N", "subject_dt", "2031-01-02", "subject_cnt", "3").getContentAsString();
		// Workdays from 2031-01-02 are 01-02, 01-03, 01-06, 01-07 and 01-08; period 2 takes every
		// second one, 01-02, 01-06 and 01-08, and skips 01-03.
		assertTrue(body, body.matches(".*2031-01-02.*2031-01-06.*2031-01-08.*") && !body.contains("2031-01-03"));
		body = go("selectDay", "save_type", "week", "sel_week", "2, 4", "holiday_yn", "N", "subject_dt", "2031-01-02", "subject_cnt", "2").getContentAsString();
		// Codes 2 and 4 fall on 01-06 and 01-08; 01-02 has code 5 and is left out.
		assertTrue(body, body.matches(".*2031-01-06.*2031-01-08.*") && !body.contains("2031-01-02"));
	}

	@Test
	public void writingWizardSavesTopicsForTheChosenStudentsOnly() throws Exception
	{
		login();
		go("goWritingStep2", "class_rawid", "12100", "class_homework_yn", "N", "homework_yn", "N", "user_rawid", "12001", "user_rawid", "12002");
		assertEquals("학생1외 1명", lastRequest.getAttribute("user_name"));
		// This replaces the two students chosen above with 12002 alone, which the counts below
		// rely on.
		go("goWritingStep2", "class_rawid", "12100", "user_rawid", "12002");
		go("viewTopic", "homework_yn", "N", "year", "2025", "month", "04", "class_rawid", "12101", "class_homework_yn", "Y");
		assertEquals("Spring ", column(lastRequest, "list", "writing_title"));
		// Topics, proof types and length ranges are paired by position; an empty wRawids sends no
		// earlier topic.
		go("goWritingStep3", "topic", "Topic LMS12", "topic", "Topic B12", "proof_type", "S", "proof_type", "A",
				"len_text", "50~200", "len_text", "10~100", "wRawids", "");
		// Each subject date goes with the topic in the same position.
		String body = go("writing_save", "subject", HomeworkRows.day(13), "subject", HomeworkRows.day(14)).getContentAsString();

		assertEquals("1", body);
		// Two topics for the one student kept; 12001 gets none.
		assertEquals("2", count("WRITING_USER_TRX WHERE WRITING_TITLE LIKE 'Topic %12' AND USER_RAWID = 12002 AND DEL_YN = 'N'"));
		assertEquals("0", count("WRITING_USER_TRX WHERE WRITING_TITLE LIKE 'Topic %12' AND USER_RAWID = 12001"));
		assertEquals("W", HomeworkRows.one("SELECT LIMIT_TYPE_CD FROM WRITING_USER_TRX WHERE WRITING_TITLE = 'Topic LMS12'"));
	}
}
