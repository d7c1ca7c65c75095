/*
 * Integration tests drive the attendance and counseling controller with request parameters and
 * check forwarded pages, request attributes and the database rows left behind. A one-time setup
 * inserts one academy with two tutors, two classes, three students, attendance codes, March 2024
 * attendance, SMS balances, June 2024 counseling records, a level test and a class book, all with
 * RAWIDs from 15001 to 15094. The code rows are removed after the class. Each test logs in before
 * its requests, then calls sme with a method parameter and reads results through rowset or the
 * direct-query rows helper.
 */
package com.garvetec.bizwork.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvetec.core.control.ControllerTestBase;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kr.co.garvetec.das.sql.DAS3;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class AttendanceActionTest extends ControllerTestBase {

	static final String URL = "/attendance/AttendanceAction.sme";

	@BeforeClass
	public static void rows() throws Exception
	{
		// The hook is static but insertRows and sql are instance methods, so a throwaway instance
		// does the inserts once before any test runs.
		new AttendanceActionTest().insertRows();
	}

	/** code rows are read by category, so other tests do not get these */
	@AfterClass
	public static void dropCodes() throws Exception
	{
		// The range covers exactly the six RAWIDs 15041 + i given in insertRows. A code that
		// already existed was not inserted, so its row keeps its own RAWID and is left alone.
		new AttendanceActionTest().sql("DELETE FROM CODE_MST WHERE RAWID BETWEEN 15041 AND 15046");
	}

	void insertRows() throws Exception
	{
		sql("INSERT INTO SERVER_MST (RAWID, IP, DESCRIPTION) VALUES (15001, '127.0.0.1', 'localhost')");
		// User id att_15 with password pw is the academy account that login("A", "att_15") uses.
		sql("INSERT INTO ACADEMY_MST (RAWID, USER_ID, PASSWD, NAME, FRANCHISE_CD, ORGANIZATION_TYPE_CD, SERVER_RAWID, IS_USED) "
				+ "VALUES (15001, 'att_15', 'pw', '학원15', 'N', 'AC', 15001, 'Y')");
		// Tutor 15002 owns class A반 and tutor 15003 owns B반, so the two tutor logins see different
		// class lists.
		sql("INSERT INTO TUTOR_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, DEL_YN) VALUES (15002, 15001, 'atttut_15', 'pw', '강사15', 'N')");
		sql("INSERT INTO TUTOR_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, DEL_YN) VALUES (15003, 15001, 'atttut2_15', 'pw', '강사15B', 'N')");
		// Every other student column is derived from the RAWID: for 15011 the user id is
		// att15011_15, SHELNUM is 010-15011 and PARENTNUM is 011-15011, values later asserted by
		// smsList and SyncDetail.
		String[][] users = { { "15011", "가학생" }, { "15012", "나학생" }, { "15013", "다학생" } };
		for (String[] u : users) {
			sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, DEL_YN, SHELNUM, PARENTNUM, GRADE_CD) "
					+ "VALUES (?, 15001, ?, 'pw', ?, 'N', ?, ?, 'E3')", u[0], "att" + u[0] + "_15", u[1], "010-" + u[0], "011-" + u[0]);
		}
		sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, TUTOR_RAWID, CLASS_NAME, CLASS_KIND_CD, DEL_YN) VALUES (15021, 15001, 15002, 'A반', 'NC', 'N')");
		sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, TUTOR_RAWID, CLASS_NAME, CLASS_KIND_CD, DEL_YN) VALUES (15022, 15001, 15003, 'B반', 'NC', 'N')");
		// Students 15011 and 15012 belong to A반 (15021) and 15013 to B반 (15022).
		sql("INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) VALUES (15031, 15021, 15011, 'NC')");
		sql("INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) VALUES (15032, 15021, 15012, 'NC')");
		sql("INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) VALUES (15033, 15022, 15013, 'NC')");
		String[][] codes = { { "ATTENDANCE_CD", "AT", "출석" }, { "ATTENDANCE_CD", "LT", "지각" }, { "GRADE_CD", "E3", "초3" },
				{ "COUNSELING_KIND_CD", "CE", "상담" }, { "COUNSELING_KIND_CD", "LT", "레벨테스트" }, { "COUNSELING_TYPE_CD", "TE", "전화" } };
		for (int i = 0; i < codes.length; i++) {
			// The NOT EXISTS guard skips a category/code pair that is already present, so a shared
			// code is not duplicated; CODE_ORDER is the array index, 0 to 5.
			sql("INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME, CODE_ORDER, USE_YN) SELECT ?, ?, ?, ?, ?, 'Y' FROM DUAL "
					+ "WHERE NOT EXISTS (SELECT 1 FROM CODE_MST WHERE CATEGORY = ? AND CODE = ?)",
					15041 + i, codes[i][0], codes[i][1], codes[i][2], i, codes[i][0], codes[i][1]);
		}
		// 2024-03: 15011 and 15012 present on the 15th, 15013 late on the 14th
		attendance(15051, 15011, 15021, "AT", "2024-03-15");
		attendance(15052, 15012, 15021, "AT", "2024-03-15");
		attendance(15053, 15013, 15022, "LT", "2024-03-14");
		// Two SMS balance rows of 40 and 2 for one academy; smsList expects their sum, 42.
		sql("INSERT INTO SMS_ACADEMY_MST (RAWID, ACADEMY_RAWID, DEL_YN, REMAIN_COUNT) VALUES (15061, 15001, 'N', 40)");
		sql("INSERT INTO SMS_ACADEMY_MST (RAWID, ACADEMY_RAWID, DEL_YN, REMAIN_COUNT) VALUES (15062, 15001, 'N', 2)");
		// counseling: one record of an enrolled student, one of a new student, both in 2024-06
		sql("INSERT INTO COUNSELING_TRX (RAWID, ACADEMY_RAWID, USER_RAWID, USER_NAME, CLASS_RAWID, CLASS_NAME, TUTOR_NAME, NEW_YN, "
				+ "COUSELING_KIND_CD, COUSELING_TYPE_CD, CONSULTANT_RAWID, CONSULTANT_TYPE_CD, CREATE_DT, SUMMARY) "
				+ "VALUES (15071, 15001, 15011, '가학생', 15021, 'A반', '강사15', 'N', 'LT', 'TE', 15001, 'A', DATE '2024-06-10', 'old')");
		// The new student has no USER_RAWID, class or tutor, which is why counselingStudentList
		// shows this row with null parentnum and tutor_name and a 신규 status.
		sql("INSERT INTO COUNSELING_TRX (RAWID, ACADEMY_RAWID, USER_NAME, GRADE_CD, STUDENT_PHONE, NEW_YN, COUSELING_KIND_CD, "
				+ "CONSULTANT_RAWID, CONSULTANT_TYPE_CD, CREATE_DT, SUMMARY) "
				+ "VALUES (15072, 15001, '신입15', 'E3', '010-15072', 'Y', 'CE', 15001, 'A', DATE '2024-06-10', 'new')");
		sql("INSERT INTO LT_TEST_TRX (RAWID, ACADEMY_RAWID, CREATE_DT, SMLEVEL_TYPE_CD, TUTOR_RAWID, USER_RAWID) VALUES (15081, 15001, DATE '2024-02-10', 'SLT', 15002, 15011)");
		// Two marks for one test, 80 and 65, so counselingTab1 expects their average, 72.5, for
		// month 2024-02.
		sql("INSERT INTO LT_TEST_OBJECT_TRX (RAWID, LT_TEST_TRX_RAWID, TOTAL_MARK) VALUES (15082, 15081, 80)");
		sql("INSERT INTO LT_TEST_OBJECT_TRX (RAWID, LT_TEST_TRX_RAWID, TOTAL_MARK) VALUES (15083, 15081, 65)");
		sql("INSERT INTO SERIES_MST (RAWID, SERIES_CD, SERIES_NAME, DEL_YN) VALUES (15091, 'S15ATT', '시리즈15', 'N')");
		sql("INSERT INTO BOOK_MST (RAWID, BOOK_CD, BOOK_NAME, SERIES_CD, DEL_YN) VALUES (15092, 'B15ATT', '책15', 'S15ATT', 'N')");
		sql("INSERT INTO CONTENTS_MST (RAWID, UNIT_LEVEL, DEL_YN, TITLE) VALUES (15093, 'B15ATT', 'N', 'Unit 1')");
		// The book is linked only to class 15021, so a book search for class 15022 returns no
		// rows.
		sql("INSERT INTO CLASS_BOOK_LINK_MST (RAWID, ACADEMY_RAWID, BOOK_RAWID, CLASS_RAWID, START_DT) VALUES (15094, 15001, 15092, 15021, DATE '2024-03-01')");
	}

	void attendance(int rawid, int user, int cls, String code, String day) throws Exception
	{
		// The date is spliced into a DATE literal while the other values are bound parameters, so
		// day must be in yyyy-MM-dd form.
		sql("INSERT INTO ATTENDANCE_TRX (RAWID, ACADEMY_RAWID, USER_RAWID, CLASS_RAWID, ATTENDANCE_CD, CHECK_DT) VALUES (?, 15001, ?, ?, ?, DATE '" + day + "')",
				rawid, user, cls, code);
	}

	void login(String type, String id) throws Exception
	{
		// Every fixture account uses the password pw; type is A for academy or T for tutor in
		// these tests.
		sme("/member/LoginCommand.sme", "method", "login", "user_type", type, "user_id", id, "passwd", "pw");
	}

	List<Map> rowset(String name)
	{
		// Reads an attribute the controller set on the most recent request; the cast is unchecked,
		// so a missing attribute yields null.
		return (List<Map>) lastRequest.getAttribute(name);
	}

	static LinkedList rows(String sql, Object... binds) throws Exception
	{
		// Queries the database directly, not through the controller, so tests can check what was
		// actually written. The returned maps print with lowercase column keys.
		return new DAS3("SME01").select(null, sql, new LinkedList(Arrays.asList(binds)));
	}

	@Test
	public void withoutALoginTheSessionEndPage() throws Exception
	{
		// No login has been made, so the request has no session and is forwarded to the
		// session-end page.
		assertEquals("/common/end_session.jsp", sme(URL, "method", "attendList").getForwardedUrl());
	}

	@Test
	public void classList() throws Exception
	{
		login("A", "att_15");
		// The academy account sees both of its classes, ordered by RAWID.
		assertEquals("{\"classList\":[{\"rawid\":\"15021\",\"class_name\":\"A반\"},{\"rawid\":\"15022\",\"class_name\":\"B반\"}]}",
				sme(URL, "method", "classList").getContentAsString());
	}

	@Test
	public void classListOfATutorHoldsOnlyTheTutorsClasses() throws Exception
	{
		login("T", "atttut2_15");
		assertEquals("{\"classList\":[{\"rawid\":\"15022\",\"class_name\":\"B반\"}]}", sme(URL, "method", "classList").getContentAsString());
	}

	@Test
	public void attendList() throws Exception
	{
		login("A", "att_15");
		// The class list is comma-separated, and excel N selects the HTML page rather than the
		// spreadsheet one.
		MockHttpServletResponse res = sme(URL, "method", "attendList", "year", "2024", "month", "03", "select_class_list", "15021,15022", "excel", "N");

		assertEquals("/attendance/attendanceList.jsp", res.getForwardedUrl());
		List<Map> grid = rowset("rowset");
		// One row per student per day of March: 3 students × 31 days = 93 rows, grouped by
		// student.
		assertEquals(3 * 31, grid.size());
		// Index 14 is the 15th day of the first student, 15011, who is marked 출석 that day.
		Map day15 = grid.get(14);
		assertEquals("15011", day15.get("user_rawid"));
		assertEquals("출석", day15.get("code_nm"));
		assertEquals("1", day15.get("at"));
		// 2 * 31 + 13 is the third student (15013) on the 14th, his one late day.
		assertEquals("지각", grid.get(2 * 31 + 13).get("code_nm"));
		assertEquals("/attendance/attendanceListExcel.jsp",
				sme(URL, "method", "attendList", "year", "2024", "month", "03", "select_class_list", "15021", "excel", "Y").getForwardedUrl());
	}

	@Test
	public void attendView() throws Exception
	{
		login("A", "att_15");
		// excel Y makes the single-student view forward to its spreadsheet page.
		MockHttpServletResponse res = sme(URL, "method", "attendView", "year", "2024", "month", "03", "select_user_rawid", "15013",
				"select_class_list", "15022", "excel", "Y");

		assertEquals("/attendance/attendanceViewExcel.jsp", res.getForwardedUrl());
		Map count = rowset("attendCnt").get(0);
		assertEquals("다학생", count.get("user_name"));
		assertEquals("지각", count.get("attendance_nm"));
		assertEquals("1", count.get("cnt"));
		List<Map> days = rowset("attendView");
		// One row per day of March; index 13 is the 14th, the only day 15013 has a mark, and index
		// 14 (the 15th) has none.
		assertEquals(31, days.size());
		assertEquals("지각", days.get(13).get("attendance_nm"));
		assertEquals(null, days.get(14).get("attendance_nm"));
	}

	@Test
	public void studentListAndAttendCheckList() throws Exception
	{
		login("A", "att_15");
		// On 2024-03-15 students 15011 and 15012 already have attendance, so only 15013 is
		// expected in the list.
		sme(URL, "method", "studentList", "select_class_list", "15021,15022", "year", "2024", "month", "03", "day", "15");
		assertEquals(1, rowset("studentList").size());
		assertEquals("15013", rowset("studentList").get(0).get("user_rawid"));

		// The check list holds the two attendance rows of the 15th, both 출석.
		MockHttpServletResponse res = sme(URL, "method", "attendCheckList", "select_class_list", "15021,15022", "year", "2024", "month", "03", "day", "15");
		assertEquals("/attendance/attendCheckList.jsp", res.getForwardedUrl());
		assertEquals(2, rowset("attendCheckList").size());
		assertEquals("출석", rowset("attendCheckList").get(0).get("code_nm"));
	}

	@Test
	public void attendInsert() throws Exception
	{
		login("T", "atttut_15");
		// Each ck_user_list entry is user RAWID and class RAWID joined by an underscore, here both
		// students of A반.
		MockHttpServletResponse res = sme(URL, "method", "attendInsert", "ck_user_list", "15011_15021,15012_15021", "attendance_cd", "LT",
				"year", "2024", "month", "04", "day", "02");

		assertEquals("저장되었습니다", res.getContentAsString());
		LinkedList saved = rows("SELECT USER_RAWID, ATTENDANCE_CD, USER_TYPE_CD, CREATE_BY FROM ATTENDANCE_TRX "
				+ "WHERE ACADEMY_RAWID = 15001 AND CHECK_DT = DATE '2024-04-02' ORDER BY USER_RAWID");
		// The rows record the logged-in tutor: user type T and creator 15002, the RAWID of
		// atttut_15.
		assertEquals("[{user_rawid=15011, attendance_cd=LT, user_type_cd=T, create_by=15002}, "
				+ "{user_rawid=15012, attendance_cd=LT, user_type_cd=T, create_by=15002}]", saved.toString());
	}

	@Test
	public void attendUpdateChangesOrDeletes() throws Exception
	{
		// Fresh rows on 2024-05-02, so the changes do not touch the March fixture.
		attendance(15054, 15011, 15021, "AT", "2024-05-02");
		attendance(15055, 15012, 15021, "AT", "2024-05-02");
		login("A", "att_15");
		// Changes row 15054 to 지각 and moves it to the date given by year, month and day.
		assertEquals("저장되었습니다", sme(URL, "method", "attendUpdate", "ck_rawid_list", "15054", "update_attendance_cd", "LT",
				"year", "2024", "month", "05", "day", "03").getContentAsString());
		// The code D deletes row 15055 instead of updating it.
		sme(URL, "method", "attendUpdate", "ck_rawid_list", "15055", "update_attendance_cd", "D");

		// Only 15054 remains, now LT on 2024-05-03.
		assertEquals("[{attendance_cd=LT, check_dt=2024-05-03 00:00:00}]",
				rows("SELECT ATTENDANCE_CD, CHECK_DT FROM ATTENDANCE_TRX WHERE RAWID IN (15054, 15055)").toString());
	}

	@Test
	public void smsList() throws Exception
	{
		login("A", "att_15");
		// Of the two picked students, only 15011 was 출석 on 2024-03-15 (15013 was late on the
		// 14th), so one SMS target is expected.
		MockHttpServletResponse res = sme(URL, "method", "smsList", "ck_user_list", "15011_15021,15013_15022", "attendance_cd", "AT",
				"year", "2024", "month", "03", "day", "15");

		assertEquals("/attendance/smsList.jsp", res.getForwardedUrl());
		assertEquals(1, rowset("smsList").size());
		assertEquals("011-15011", rowset("smsList").get(0).get("parentnum"));
		assertEquals("42", rowset("remainSms").get(0).get("remain_count"));
	}

	@Test
	public void counselingStudentListListAndView() throws Exception
	{
		login("A", "att_15");
		sme(URL, "method", "counselingStudentList", "select_class_list", "15021");
		List<Map> students = rowset("studentList");
		// The class's enrolled students come first, ordered by RAWID.
		assertEquals("[15011, 15012]", Arrays.asList(students.get(0).get("user_rawid"), students.get(1).get("user_rawid")).toString());
		// The list also holds the new student from counseling row 15072, taking the phone number
		// from the counseling record.
		assertTrue(students.toString().contains("user_name=신입15, grade_nm=초3, shelnum=010-15072, parentnum=null, tutor_name=null, user_status_nm=신규, new_yn=Y"));

		// For an enrolled student the record is found by user, class and a date range, here June
		// 2024.
		sme(URL, "method", "counselingList", "ck_user_list", "15011", "ck_new_yn", "N", "class_rawid2", "15021",
				"search_dt1", "2024-06-01", "search_dt2", "2024-06-30");
		assertEquals("15071", rowset("counselingList").get(0).get("rawid"));
		assertEquals("레벨테스트", rowset("counselingList").get(0).get("couseling_kind_nm"));
		// The consultant was recorded as the academy itself (CONSULTANT_RAWID 15001, type A), so
		// its name is the academy name.
		assertEquals("학원15", rowset("counselingList").get(0).get("consultant_nm"));

		MockHttpServletResponse res = sme(URL, "method", "counselingView", "ck_new_yn", "N", "ck_user_list", "15011", "class_rawid", "15021");
		assertEquals("/counseling/counselingView.jsp", res.getForwardedUrl());
		assertEquals("강사15", rowset("counselingView").get(0).get("tutor_name"));

		// ck_new_yn picks the page: Y opens the insert form with the new-student record, N opens
		// the update form.
		res = sme(URL, "method", "view", "ck_new_yn", "Y", "ck_rawid_list", "15072");
		assertEquals("/counseling/counselingInsert.jsp", res.getForwardedUrl());
		assertEquals("new", rowset("view").get(0).get("summary"));
		// The kind code list comes from CODE_MST rows of category COUNSELING_KIND_CD; at least the
		// two fixture codes must be there.
		assertTrue(rowset("couseling_kind_cd").size() >= 2);
		assertEquals("/counseling/counselingUpdate.jsp", sme(URL, "method", "view", "ck_new_yn", "N", "ck_rawid_list", "15071").getForwardedUrl());
		assertEquals("old", rowset("view").get(0).get("summary"));
	}

	@Test
	public void counselingInsertAndUpdate() throws Exception
	{
		login("A", "att_15");
		MockHttpServletResponse res = sme(URL, "method", "counselingInsert", "user_name", "신입15B", "grade_cd", "E3", "couseling_kind_cd", "CE",
				"summary", "first", "new_yn", "Y", "reserve_ti", "10");
		assertEquals("저장되었습니다", res.getContentAsString());
		// The controller reports one affected row through an attribute, despite its name.
		assertEquals(1, lastRequest.getAttribute("attendInsert"));
		Map saved = (Map) rows("SELECT RAWID, SUMMARY, CONSULTANT_TYPE_CD, NEW_YN FROM COUNSELING_TRX WHERE ACADEMY_RAWID = 15001 AND USER_NAME = '신입15B'").get(0);
		assertEquals("first", saved.get("summary"));
		assertEquals("A", saved.get("consultant_type_cd"));

		// The update is keyed by the RAWID read back after the insert, so it changes the same
		// record.
		res = sme(URL, "method", "counselingUpdate", "rawid", (String) saved.get("rawid"), "user_name", "신입15B", "summary", "second", "reserve_ti", "11");
		assertEquals("저장되었습니다", res.getContentAsString());
		assertEquals(1, lastRequest.getAttribute("attendInsert"));
		assertEquals("[{summary=second, reserve_ti=11}]",
				rows("SELECT SUMMARY, RESERVE_TI FROM COUNSELING_TRX WHERE RAWID = ?", saved.get("rawid")).toString());
	}

	@Test
	public void counselingMonthAndDayCalendars() throws Exception
	{
		login("A", "att_15");
		MockHttpServletResponse res = sme(URL, "method", "counselingMonth", "year", "2024", "month", "06");
		assertEquals("/counseling/counselingMonth.jsp", res.getForwardedUrl());
		List<Map> month = rowset("rowset");
		// One row per day of June; index 9 is the 10th, where both June counseling records fall.
		assertEquals(30, month.size());
		// Each counseling kind gets its own icon with a count, joined by commas.
		assertEquals("<img src=\"/images/sub/counseling/btn_talk.gif\"/> 1,<img src=\"/images/sub/counseling/btn_test.gif\"/> 1",
				month.get(9).get("list_txt"));

		// search3 filters by counseling kind; with LT only the level-test icon remains on the
		// 10th.
		assertEquals("/counseling/popupcounselingMonth.jsp", sme(URL, "method", "popupcounselingDay", "year", "2024", "month", "06", "search3", "LT").getForwardedUrl());
		assertEquals("<img src=\"/images/sub/counseling/btn_test.gif\"/> 1", rowset("rowset").get(9).get("list_txt"));

		assertEquals("/counseling/counselingDay.jsp", sme(URL, "method", "counselingDay", "year", "2024", "month", "06").getForwardedUrl());
		// Without a day the list holds both June records.
		assertEquals(2, rowset("rowset").size());
		assertEquals("/counseling/printcounselingDay.jsp",
				sme(URL, "method", "printcounselingDay", "year", "2024", "month", "06", "day", "10", "search3", "CE").getForwardedUrl());
		assertEquals("신입15", rowset("rowset").get(0).get("user_name"));
	}

	@Test
	public void counselingTabs() throws Exception
	{
		login("A", "att_15");
		sme(URL, "method", "counselingTab1", "user_rawid", "15011");
		// The level-test marks are averaged by month: (80 + 65) / 2 = 72.5 for 2024-02.
		assertEquals("[{total_mark=72.5, create_dt=2024-02}]", rowset("rowset").toString());

		MockHttpServletResponse res = sme(URL, "method", "counselingTab2", "user_rawid", "15011");
		assertEquals("/counseling/counselingTab2.jsp", res.getForwardedUrl());
		assertEquals("A반", rowset("classList").get(0).get("class_name"));
		assertEquals("책15", rowset("rowset").get(0).get("book_name"));
		assertEquals("/counseling/counselingTab2_1.jsp", sme(URL, "method", "counselingTab2_class", "user_rawid", "15011").getForwardedUrl());
		assertEquals("15021", rowset("classList").get(0).get("rawid"));
		// class_gb 1 searches all the student's class books and 2 searches one class named by
		// tab_class_rawid.
		sme(URL, "method", "counselingTab2_all", "user_rawid", "15011", "class_gb", "1");
		assertEquals("Unit 1", rowset("rowset").get(0).get("title"));
		sme(URL, "method", "counselingTab2_searchbook", "user_rawid", "15011", "class_gb", "2", "tab_class_rawid", "15021");
		assertEquals("2024-03-01", rowset("rowset").get(0).get("start_dt"));
		sme(URL, "method", "counselingTab2_searchbook", "user_rawid", "15011", "class_gb", "2", "tab_class_rawid", "15022");
		// No book is linked to class 15022, so the search is empty.
		assertEquals(0, rowset("rowset").size());
	}

	@Test
	public void counselingSyncAndCancel() throws Exception
	{
		// A new-student record with no user, dated July 2024 so it stays out of the June
		// assertions.
		sql("INSERT INTO COUNSELING_TRX (RAWID, ACADEMY_RAWID, USER_NAME, NEW_YN, CREATE_DT) VALUES (15073, 15001, '다학생', 'Y', DATE '2024-07-01')");
		login("A", "att_15");
		// The name search uses a partial name; 다 matches 다학생 (15013).
		sme(URL, "method", "StudentList_sync", "user_name", "다");
		assertEquals("15013", rowset("studentList").get(0).get("user_rawid"));

		// Sync links the counseling record to student 15013 with his class and tutor.
		assertEquals("동기화되었습니다", sme(URL, "method", "counselingSync", "counseling_rawid", "15073", "class_rawid", "15022",
				"class_name", "B반", "tutor_rawid", "15003", "tutor_name", "강사15B", "user_rawid", "15013").getContentAsString());
		sme(URL, "method", "SyncList", "search_dt1", "2024-07-01", "search_dt2", "2024-07-31");
		assertEquals("15013", rowset("synclist").get(0).get("user_rawid"));
		sme(URL, "method", "SyncDetail", "counseling_rawid", "15073");
		assertEquals("att15013_15", rowset("SyncDetail").get(0).get("user_id"));

		assertEquals("동기화가 취소되었습니다", sme(URL, "method", "cancelSync", "counseling_rawid", "15073").getContentAsString());
		// Cancel clears the user link and leaves the record marked as a new student.
		assertEquals("[{user_rawid=null, new_yn=Y}]", rows("SELECT USER_RAWID, NEW_YN FROM COUNSELING_TRX WHERE RAWID = 15073").toString());
	}
}
