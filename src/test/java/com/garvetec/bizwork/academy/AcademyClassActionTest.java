/*
 * Exercises the class, homework and consultation jobs of /class/ClassAction.sme while signed in as
 * academy 10000, selecting each job with the "method" parameter. Each test sends a job name and
 * its parameters, then checks the result through the forwarded page, request attributes, the
 * session, the response body or SQL run straight against the tables. Read-only tests use the
 * seeded classes 10100 (가반) and 10101 (나반) and their students and tutors. Tests that change data
 * first insert their own classes, links and homework under fresh rawids, so their checks do not
 * depend on what other tests write. The last test drops the login and then signs in as a student
 * to check that the command refuses.
 */
package com.garvetec.bizwork.academy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import GarveTec.Base.DBAPI.DBHandler.DAS2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/** The jobs of /class/ClassAction.sme (AcademyClassAction), logged in as academy 10000. */
public class AcademyClassActionTest extends ClassTestBase {

	/**
	 * Every job in this file is sent to this path; only the student login step in the last test
	 * uses another.
	 */
	static final String URL = "/class/ClassAction.sme";
	/**
	 * Today's date as yyyy-MM-dd, fixed once when the class loads; the calendar and enquiry tests
	 * compare it with the day keys the command returns, and substring(0, 7) gives the yyyy-MM
	 * month prefix.
	 */
	static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	/** The given column of every row of a DAS2 cursor the command put into the request. */
	List<String> record(String col) throws Exception
	{
		// The cursor and the name it is read under both come from request attributes left by the
		// last job, so this must be called after a job that sets "record" and "record_name".
		DAS2 das = (DAS2) attr("record");
		List<String> values = new ArrayList<String>();
		// The loop walks the cursor to its end, so it is spent afterwards; reading another column
		// needs the job to run again, and a cursor with no rows gives an empty list.
		while (das.next((String) attr("record_name"))) {
			values.add(das.getRecord((String) attr("record_name")).getValue(col));
		}
		// Values come back in cursor order, so tests can compare the list's toString with a fixed
		// bracketed string.
		return values;
	}

	@Test
	public void chkClassInfo() throws Exception
	{
		// With user_position L and an empty class_rawid the job reports a single class and a
		// single publisher for student 10011.
		sme(URL, "method", "chkClassInfo", "chk_rawid", "10011", "user_position", "L", "class_rawid", "");
		assertEquals("가반", attr("classList"));
		assertEquals("출판가", attr("companyList"));

		// With a class, multiClass Y and series 10071, student 10013 is reported with two classes
		// and two publishers.
		sme(URL, "method", "chkClassInfo", "chk_rawid", "10013", "user_position", "T", "class_rawid", "10100", "multiClass", "Y",
				"series_rawid", "10071");
		// Both orders are accepted because nothing in the request fixes the order in which the
		// names are joined.
		assertTrue(attr("classList").toString().matches("가반,나반|나반,가반"));
		assertTrue(attr("companyList").toString().matches("출판가,출판나|출판나,출판가"));
	}

	@Test
	public void initOpensTheClassFormWithTutorsGradesAndTheClass() throws Exception
	{
		// init forwards to the class form with a cursor of the two tutor rawids, 10001 and 10002.
		MockHttpServletResponse res = sme(URL, "method", "init", "class_rawid", "10100");
		assertEquals("/class/class_i.jsp", res.getForwardedUrl());
		assertEquals("[10001, 10002]", record("RAWID").toString());

		// init2012 in update mode fills studyInfo with the class row and tutor_list with both
		// tutors' names.
		sme(URL, "method", "init2012", "class_rawid", "10100", "cmd", "U");
		assertEquals("[가반]", pick(attr("studyInfo"), "class_name").toString());
		assertEquals("[강사가, 강사나]", pick(attr("tutor_list"), "name").toString());

		// init2013 goes through the common template; class 10101 carries a homework display period
		// of 14 and the grade list includes G10B.
		res = sme(URL, "method", "init2013", "class_rawid", "10101", "cmd", "U");
		assertEquals("/common/template.jsp", res.getForwardedUrl());
		assertEquals("[14]", pick(attr("studyInfo"), "homework_display_period").toString());
		assertTrue(pick(attr("gradeList"), "code").contains("G10B"));
	}

	@Test
	public void anErrorInAJobShowsTheErrorPage() throws Exception
	{
		// A class_rawid that is not a number makes init2013 fail, and the command sends the
		// generic error message to class_w.jsp instead of the template.
		MockHttpServletResponse res = sme(URL, "method", "init2013", "class_rawid", "abc", "cmd", "U");
		assertEquals("/class/class_w.jsp", res.getForwardedUrl());
		assertEquals("처리중 오류가 발생하였습니다.", attr("ERROR_MSG"));
	}

	@Test
	public void listClasses() throws Exception
	{
		sme(URL, "method", "list_2", "open_ClassRawid", "10101");
		// Only the first two names are checked because the academy's list can also hold classes
		// that other tests insert.
		assertEquals("[가반, 나반]", pick(attr("classList"), "class_name").subList(0, 2).toString());
		// db_class_rawid is the first class of the list, while open_ClassRawid only echoes the
		// request.
		assertEquals("10100", attr("db_class_rawid"));
		assertEquals("10101", attr("open_ClassRawid"));

		sme(URL, "method", "list", "homework_chk", "10100");
		// The name field of a class joins its students numbered from 1, with <br> between them.
		assertEquals("1. 학생이<br>2. 학생일", find(attr("classInfo"), "rawid", "10100").get("name"));
		assertEquals("강사나", find(attr("classInfo"), "rawid", "10101").get("tutor_name"));

		// classList2013 sorted by s_name still reports 10100 as the first class and gives each
		// class its grade name.
		sme(URL, "method", "classList2013", "class_order", "s_name");
		assertEquals("10100", attr("db_class_rawid"));
		assertEquals("초2", find(attr("classList"), "rawid", "10101").get("grade_name"));
	}

	@Test
	public void showOneClass() throws Exception
	{
		// Two values of one parameter pick two classes; user counts follow the request order (2
		// students, then 1), and db_class_rawid joins the rawids with a comma.
		sme(URL, "method", "classInfo", "check_class_rawid", "10100", "check_class_rawid", "10101");
		assertEquals("[2, 1]", pick(attr("classInfo"), "user_count").toString());
		assertEquals("10100,10101", attr("db_class_rawid"));

		sme(URL, "method", "classInfo2013", "class_rawid", "10100");
		assertEquals("[2]", pick(attr("classInfo"), "user_count").toString());
		assertEquals("[2]", pick(attr("classBookInfo"), "tot_book_cnt").toString());

		// viewResult puts both students of class 10100 into one row, joined by " / ".
		sme(URL, "method", "viewResult", "class_rawid", "10100", "cmd", "V");
		assertEquals("[학생이 / 학생일]", pick(attr("result"), "user_name").toString());
	}

	@Test
	public void getInfoWritesTheStudySettingsAsJson() throws Exception
	{
		// get_info answers with a JSON body instead of a forward; its Study_Info array holds every
		// value as a string, such as "14".
		String body = sme(URL, "method", "get_info", "class_rawid", "10101").getContentAsString();
		assertTrue(body, body.startsWith("{\"Study_Info\":[{"));
		assertTrue(body, body.contains("\"homework_display_period\":\"14\"") && body.contains("\"grade_cd\":\"G10B\""));
	}

	@Test
	public void aReturnUrlIntoWebInfForwardsToTheTemplate() throws Exception
	{
		// A returnURL under /WEB-INF is not forwarded to; the common template is used, whereas a
		// /new2014 template URL is forwarded unchanged with its query.
		assertEquals("/common/template.jsp", sme(URL, "method", "studentSelect", "class_rawid", "10100", "returnURL", "/WEB-INF/web.xml").getForwardedUrl());
		assertEquals("/new2014/common/template.jsp?viewURL=/new2014/x.jsp",
				sme(URL, "method", "studentSelect", "class_rawid", "10100", "returnURL", "/new2014/common/template.jsp?viewURL=/new2014/x.jsp").getForwardedUrl());
	}

	@Test
	public void studentPickerCountsClassesAndPublishers() throws Exception
	{
		// For class 10100 multiClass is N, members are marked CHECKED and non-members get an empty
		// string; company_cnt counts each student's publishers.
		sme(URL, "method", "studentSelect", "class_rawid", "10100");
		assertEquals("N", attr("multiClass"));
		assertEquals("CHECKED", find(attr("user_info"), "rawid", "10011").get("checked"));
		assertEquals("", find(attr("user_info"), "rawid", "10013").get("checked"));
		assertEquals("1", find(attr("user_info"), "rawid", "10012").get("company_cnt"));

		// series_rawid and user_rawid are comma lists; with multiClass Y student 10011 is counted
		// in two classes and 10013 under two publishers.
		sme(URL, "method", "chk_userCompany", "series_rawid", "10070,10071", "user_rawid", "10011,10013", "multiClass", "Y",
				"class_rawid", "10101");
		assertEquals("2", find(attr("chk_user"), "rawid", "10011").get("class_cnt"));
		assertEquals("2", find(attr("chk_user"), "rawid", "10013").get("company_cnt"));

		// With selectCount 1, company_list gives the publishers joined by commas.
		sme(URL, "method", "userSeriesCompany", "series_rawid", "10071", "user_rawid", "10012", "multiClass", "Y",
				"class_rawid", "10101", "selectCount", "1");
		assertEquals("출판가,출판나", find(attr("chk_user"), "rawid", "10012").get("company_list"));
	}

	@Test
	public void publisherAndSeriesChoice() throws Exception
	{
		// company_list echoes the chosen company_cd and lists both publisher codes.
		sme(URL, "method", "company_list", "company_cd", "C10A", "class_rawid", "10100");
		assertEquals("[C10A, C10B]", pick(attr("companyList"), "code").toString());
		assertEquals("C10A", attr("company_cd"));

		sme(URL, "method", "getSeriesList", "class_rawid", "10100");
		// Series the class already uses are marked CHECKED; the others get an empty string.
		assertEquals("CHECKED", find(attr("seriesList"), "rawid", "10070").get("checked"));
		assertEquals("", find(attr("seriesList"), "rawid", "10071").get("checked"));

		// right_rawid is sent twice, and selectCount comes back as "2".
		sme(URL, "method", "chkSeriesCompanyCount", "class_rawid", "10100", "right_rawid", "10070", "right_rawid", "10071");
		assertEquals("2", attr("selectCount"));
	}

	@Test
	public void writeCreatesAClassWithItsStudentsAndSeries() throws Exception
	{
		// write takes students and series as comma lists; class_name is new to the academy, so the
		// class is created.
		MockHttpServletResponse res = sme(URL, "method", "write", "add_rawid", "10014,10015", "series_rawid", "10070,10071",
				"tutor_rawid", "10002", "class_name", "하반쓰기", "description", "d", "lc_study_cd", "L10", "gradeList", "G10A",
				"multiClass", "N", "returnURL", "/list?a=1");
		// The new class's rawid is assigned by the command, so it is looked up by academy and
		// name.
		String id = rows("SELECT RAWID FROM CLASS_MST WHERE ACADEMY_RAWID = 10000 AND CLASS_NAME = '하반쓰기'").get(0);
		assertEquals("/common/result.jsp", res.getForwardedUrl());
		assertEquals("학급이 생성되었습니다.", attr("RESULT_MSG"));
		// Because returnURL already has a query, homework_chk=<new rawid> is added with an
		// ampersand; the same happens for user_modify below.
		assertEquals("/list?a=1&homework_chk=" + id, attr("LOCATION"));
		assertEquals("[10014, 10015]", rows("SELECT USER_RAWID FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = " + id + " ORDER BY 1").toString());
		assertEquals("[10070, 10071]", rows("SELECT SERIES_RAWID FROM CLASS_SERIES_MST WHERE CLASS_RAWID = " + id + " ORDER BY 1").toString());

		// Writing a second class under the same name is refused, and both the specific error and
		// the general failure message are set.
		sme(URL, "method", "write", "add_rawid", "10014", "series_rawid", "10070", "tutor_rawid", "10002", "class_name", "하반쓰기",
				"description", "", "lc_study_cd", "L10", "gradeList", "G10A", "multiClass", "N", "returnURL", "/list");
		assertEquals("이미 등록된 학급 이름이 있습니다.", attr("ERROR_MSG"));
		assertEquals("학급 생성 중 오류가 발생하였습니다.", attr("RESULT_MSG"));
	}

	@Test
	public void editClassNameTutorAndGrade() throws Exception
	{
		// Class 10110 is inserted here so the edits below change no class that other tests read.
		sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_KIND_CD, CLASS_NAME, DEL_YN, TUTOR_RAWID, GRADE_CD) "
				+ "VALUES (10110, 10000, 'NC', '하반수정', 'N', 10001, 'G10A')");
		// class_modify reads each field under its name with the class rawid appended, such as
		// class_name10110 and tutor10110.
		sme(URL, "method", "class_modify", "class_rawid", "10110", "class_name10110", "하반수정2", "tutor10110", "10002",
				"grade10110", "G10B", "description10110", "m", "returnURL", "/r");
		assertEquals("학급 정보가 수정되었습니다.", attr("RESULT_MSG"));
		assertEquals("[하반수정2|10002|G10B|m]", rows("SELECT CLASS_NAME, TUTOR_RAWID, GRADE_CD, DESCRIPTION FROM CLASS_MST WHERE RAWID = 10110").toString());

		// Renaming to 가반, the name of class 10100, is refused as a duplicate.
		sme(URL, "method", "class_modify", "class_rawid", "10110", "class_name10110", "가반", "tutor10110", "10002",
				"grade10110", "G10B", "description10110", "m", "returnURL", "/r");
		assertEquals("이미 등록된 학급 이름이 있습니다.", attr("ERROR_MSG"));

		// class_modify2012 uses plain field names; viewStudy is stored as HOMEWORK_DISPLAY_PERIOD,
		// here 5.
		MockHttpServletResponse res = sme(URL, "method", "class_modify2012", "class_rawid", "10110", "class_name", "하반수정3",
				"tutor_rawid", "10001", "gradeList", "G10A", "description", "m3", "viewStudy", "5", "returnURL", "/r");
		assertEquals("/common/resultNaction.jsp", res.getForwardedUrl());
		assertEquals("[하반수정3|5]", rows("SELECT CLASS_NAME, HOMEWORK_DISPLAY_PERIOD FROM CLASS_MST WHERE RAWID = 10110").toString());

		// class_modify2014 answers through retVal: Y when the update succeeds.
		sme(URL, "method", "class_modify2014", "class_rawid", "10110", "class_name", "하반수정4", "tutor_rawid", "10001",
				"gradeList", "G10A", "description", "m4", "viewStudy", "9");
		assertEquals("{val:'Y'}", attr("retVal"));
		// An empty tutor_rawid gives N, and the row keeps the values from the successful call
		// above, not the name x.
		sme(URL, "method", "class_modify2014", "class_rawid", "10110", "class_name", "x", "tutor_rawid", "",
				"gradeList", "G10A", "description", "m4", "viewStudy", "9");
		assertEquals("{val:'N'}", attr("retVal"));
		assertEquals("[하반수정4|9]", rows("SELECT CLASS_NAME, HOMEWORK_DISPLAY_PERIOD FROM CLASS_MST WHERE RAWID = 10110").toString());
	}

	@Test
	public void replaceAClassesSeriesAndStudents() throws Exception
	{
		// Class 10111 starts with one series, 10070, so the replacement below can be seen.
		sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_KIND_CD, CLASS_NAME, DEL_YN, TUTOR_RAWID) VALUES (10111, 10000, 'NC', '하반교체', 'N', 10001)");
		sql("INSERT INTO CLASS_SERIES_MST (RAWID, ACADEMY_RAWID, CLASS_RAWID, SERIES_RAWID) VALUES (10200, 10000, 10111, 10070)");
		// series_modify replaces the class's series, leaving 10071 as its only row.
		sme(URL, "method", "series_modify", "class_rawid", "10111", "series_rawid", "10071", "returnURL", "/s");
		assertEquals("출판사 정보가 수정되었습니다.", attr("RESULT_MSG"));
		assertEquals("[10071]", rows("SELECT SERIES_RAWID FROM CLASS_SERIES_MST WHERE CLASS_RAWID = 10111").toString());

		// user_modify replaces the student links with the comma list 10016,10017.
		sme(URL, "method", "user_modify", "class_rawid", "10111", "add_rawid", "10016,10017", "multiClass", "Y", "returnURL", "/u?x=1");
		assertEquals("학생 정보가 수정되었습니다.", attr("RESULT_MSG"));
		assertEquals("/u?x=1&homework_chk=10111", attr("LOCATION"));
		assertEquals("[10016, 10017]", rows("SELECT USER_RAWID FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = 10111 ORDER BY 1").toString());
	}

	@Test
	public void delClassRemovesTheClassAndRecordsOnlyItsStudentsLeaving() throws Exception
	{
		// The class to delete has one student, 10018, with a link row, a book, a book assignment
		// and one open homework.
		sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_KIND_CD, CLASS_NAME, DEL_YN, TUTOR_RAWID) VALUES (10112, 10000, 'NC', '하반삭제', 'N', 10001)");
		sql("INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) VALUES (10201, 10112, 10018, 'NC')");
		// Student 10018 also has a history row in class 10113, which must not get a leaving row
		// when 10112 is deleted.
		sql("INSERT INTO CLASS_USER_LINK_TRX (RAWID, CLASS_RAWID, USER_RAWID, WORK_TYPE_CD) VALUES (10202, 10112, 10018, 'C'), (10203, 10113, 10018, 'C')");
		sql("INSERT INTO CLASS_BOOK_LINK_MST (RAWID, ACADEMY_RAWID, BOOK_RAWID, CLASS_RAWID, START_DT, END_DT) VALUES (10204, 10000, 10080, 10112, SYSDATE, SYSDATE + 5)");
		sql("INSERT INTO USER_BOOK_LINK_MST (RAWID, ACADEMY_RAWID, CLASS_RAWID, USER_RAWID, BOOK_RAWID) VALUES (10205, 10000, 10112, 10018, 10080)");
		sql("INSERT INTO USER_HOMEWORK_TRX (RAWID, CLASS_RAWID, USER_RAWID, SUBJECT_DT, DEL_YN, PROGRESS) VALUES (10206, 10112, 10018, SYSDATE, 'N', 10)");

		MockHttpServletResponse res = sme(URL, "method", "del_class", "class_rawid", "10112", "returnURL", "/d");
		assertEquals("/common/result.jsp", res.getForwardedUrl());
		assertEquals("학급이 삭제 되었습니다.", attr("RESULT_MSG"));
		assertEquals("[]", rows("SELECT RAWID FROM CLASS_MST WHERE RAWID = 10112").toString());
		// The deleted class's rawid is kept in CLASS_DEL_TRX after its CLASS_MST row is removed.
		assertEquals("[10112]", rows("SELECT RAWID FROM CLASS_DEL_TRX WHERE RAWID = 10112").toString());
		// Exactly one D row appears, for class 10112, so only the deleted class's membership is
		// recorded as ended.
		assertEquals("[10112|D]", rows("SELECT CLASS_RAWID, WORK_TYPE_CD FROM CLASS_USER_LINK_TRX WHERE USER_RAWID = 10018 AND WORK_TYPE_CD = 'D'").toString());
		assertEquals("[]", rows("SELECT RAWID FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = 10112").toString());
		assertEquals("[]", rows("SELECT RAWID FROM CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = 10112").toString());
		// Removing the book assignment writes a history row with modify type D for the student.
		assertEquals("[10018|D]", rows("SELECT USER_RAWID, MODIFY_TYPE FROM USER_BOOK_LINK_HST WHERE CLASS_RAWID = 10112").toString());
		// Homework is kept and only flagged DEL_YN = Y.
		assertEquals("[Y]", rows("SELECT DEL_YN FROM USER_HOMEWORK_TRX WHERE RAWID = 10206").toString());
	}

	@Test
	public void lcSetAllSetsTheStudyModeOfEveryClass() throws Exception
	{
		sme(URL, "method", "lc_setAll", "lc_study_cd", "X10");
		assertEquals("상세학습 방식이 일괄 적용되었습니다.", attr("RESULT_MSG"));
		// An empty result means every undeleted class of the academy now has study mode X10.
		assertEquals("[]", rows("SELECT RAWID FROM CLASS_MST WHERE ACADEMY_RAWID = 10000 AND DEL_YN = 'N' AND LC_STUDY_CD <> 'X10'").toString());
	}

	@Test
	public void customStudyStepsAreReadFilteredByTypeAndSaved() throws Exception
	{
		// Class 10114 starts with one custom step, P10A, under study type T10A.
		sql("INSERT INTO CLASS_MADE_MST (RAWID, CLASS_RAWID, STUDY_TYPE, STUDY_STEP_CD) VALUES (10207, 10114, 'T10A', 'P10A')");
		sme(URL, "method", "getStudyList");
		assertTrue(record("STUDY_TYPE").containsAll(Arrays.asList("T10A", "T10B")));

		// modifyStudyStep loads the class's saved steps into the session as a map from study type
		// to its step codes.
		sme(URL, "method", "modifyStudyStep", "class_rawid", "10114");
		assertEquals("{T10A=[P10A]}", session.getAttribute("studyMadeLog").toString());

		// The job runs twice because the first record() call walks the cursor to its end; the
		// second run gives a fresh cursor for the STUDYSTEP column.
		sme(URL, "method", "getStudyStep", "class_rawid", "10114", "studyList", "T10A");
		assertEquals("[P10A, P10B]", record("STUDY_STEP_CD").toString());
		sme(URL, "method", "getStudyStep", "class_rawid", "10114", "studyList", "T10A");
		// STUDYSTEP is Y for the saved step P10A and N for P10B.
		assertEquals("[Y, N]", record("STUDYSTEP").toString());

		// Saving P10B under prevStudyCD T10A replaces the class's T10A steps with P10B alone.
		sme(URL, "method", "saveStudyMade", "class_rawid", "10114", "prevStudyCD", "T10A", "chk_stusyStep", "P10B");
		assertEquals("[T10A|P10B]", rows("SELECT STUDY_TYPE, STUDY_STEP_CD FROM CLASS_MADE_MST WHERE CLASS_RAWID = 10114").toString());
		// The save also writes a history entry whose items link back to it through
		// CLASS_MADE_TRX_RAWID.
		assertEquals("[T10A|P10B]", rows("SELECT I.STUDY_TYPE, I.STUDY_STEP_CD FROM CLASS_MADE_ITEM_TRX I "
				+ "JOIN CLASS_MADE_TRX T ON T.RAWID = I.CLASS_MADE_TRX_RAWID WHERE T.CLASS_RAWID = 10114").toString());
	}

	@Test
	public void homeworkOfTheStudentsInOtherClasses() throws Exception
	{
		sme(URL, "method", "homeworkMgrUserList", "class_rawid", "10100");
		// Each name carries the student's login id in brackets.
		assertEquals("[학생이[stu12_10], 학생일[stu11_10]]", pick(attr("userList"), "name").toString());

		sme(URL, "method", "getHomeworkList", "user_rawid", "10011");
		// Student 10011 is listed with homework 10099, set in class 나반.
		assertEquals("[10099]", pick(attr("homeworkList"), "rawid").toString());
		assertEquals("[나반]", pick(attr("homeworkList"), "class_name").toString());
	}

	@Test
	public void delHomeworkOfTwoItemsReportsSuccess() throws Exception
	{
		// Two open homework rows for one student, both deleted in one request.
		sql("INSERT INTO USER_HOMEWORK_TRX (RAWID, CLASS_RAWID, USER_RAWID, DEL_YN) VALUES (10208, 10115, 10019, 'N'), (10209, 10115, 10019, 'N')");
		MockHttpServletResponse res = sme(URL, "method", "delHomework", "homework_rawid", "10208", "homework_rawid", "10209", "returnURL", "/h");
		assertEquals("/common/result.jsp", res.getForwardedUrl());
		assertEquals("선택된 숙제가 삭제되었습니다.", attr("RESULT_MSG"));
		assertEquals("[Y, Y]", rows("SELECT DEL_YN FROM USER_HOMEWORK_TRX WHERE RAWID IN (10208, 10209)").toString());

		// Deleting a homework rawid that has no row reports the processing error.
		sme(URL, "method", "delHomework", "homework_rawid", "10299", "returnURL", "/h");
		assertEquals("처리 중 오류가 발생하였습니다.", attr("RESULT_MSG"));
	}

	@Test
	public void getCalendarMarksTodaysHomework() throws Exception
	{
		// start_dt is the yyyy-MM month prefix of today, and it is echoed back unchanged.
		sme(URL, "method", "getCalendar", "class_rawid", "10100", "start_dt", TODAY.substring(0, 7));
		assertEquals(TODAY.substring(0, 7), attr("start_dt"));
		// Today's calendar entry has a title containing 1, and the first entry is day 01, so the
		// calendar starts at the first of the month.
		assertTrue(find(attr("classCalendarInfo"), "to_days", TODAY).get("title").toString().contains("1"));
		assertEquals("01", first("classCalendarInfo", "dd"));
	}

	@Test
	public void enquiryListsOneDaysHomeworkTestsAndBooks() throws Exception
	{
		// enquiryType chooses what the day lists; homework gives both titles of the day in order.
		sme(URL, "method", "enquiry", "enquiryType", "homework", "class_rawid", "10100", "subject_dt", TODAY);
		assertEquals("[숙제1, 숙제2]", pick(attr("rowset"), "title").toString());
		assertEquals("homework", attr("enquiryType"));

		sme(URL, "method", "enquiry", "enquiryType", "test", "class_rawid", "10100", "subject_dt", TODAY);
		// For tests the first row gives the test rawid, then 1 pass out of 2 in total.
		assertEquals("10085|1|2", first("rowset", "rawid", "pass_cnt", "total_cnt"));

		// The book's end date is read from its row, so the enquiry matches that day whenever the
		// test runs.
		String bookEnd = rows("SELECT TO_CHAR(END_DT, 'YYYY-MM-DD') FROM CLASS_BOOK_LINK_MST WHERE RAWID = 10094").get(0);
		sme(URL, "method", "enquiry", "enquiryType", "book", "class_rawid", "10100", "subject_dt", bookEnd);
		assertEquals("[책나]", pick(attr("rowset"), "book_name").toString());
	}

	@Test
	public void consultationCalendarAndOneDaysClasses() throws Exception
	{
		// Two consultations on one day in class 10100, one by a student and one by a parent, each
		// about a different student.
		sql("INSERT INTO ACADEMY_CONSULT_TRX (RAWID, ACADEMY_RAWID, CONSULTANT_TYPE_CD, CONSULTANT_RAWID, CONSULT_TYPE_CD, TUTOR_RAWID, "
				+ "CLASS_RAWID, USER_RAWID, NAME, CONSULT_NOTE, CREATE_DT, CONSULTER_TYPE) VALUES "
				+ "(10210, 10000, 'A', 10000, 'T', 10001, 10100, 10011, '학생일', '상담1', TIMESTAMP '2026-03-05 10:00:00', 'S'), "
				+ "(10211, 10000, 'A', 10000, 'T', 10001, 10100, 10012, '학생이', '상담2', TIMESTAMP '2026-03-05 11:00:00', 'P')");
		sme(URL, "method", "consult_l_new", "year", "2026", "month", "03");
		Map<?, ?> day = find(attr("cal"), "set_date", "2026-03-05");
		// The day's row holds c_cnt 1, s_cnt 2 and check_dt 5, the day of the month without its
		// leading zero.
		assertEquals("1|2|5", day.get("c_cnt") + "|" + day.get("s_cnt") + "|" + day.get("check_dt"));
		assertEquals("가반|5", first("class_name", "class_name", "check_dt"));
		assertEquals("03", attr("month"));

		// class_l_new for that day lists both students, each row carrying the class's count of 2.
		sme(URL, "method", "class_l_new", "year", "2026", "month", "03", "day", "05");
		assertEquals("[학생이, 학생일]", pick(attr("data"), "user_name").toString());
		assertEquals("[2, 2]", pick(attr("data"), "user_cnt").toString());
	}

	@Test
	public void pickAClassAndStudentForConsultation() throws Exception
	{
		sme(URL, "method", "c_class_list", "aca_rawid", "10000", "user_type", "A");
		// Class 10100 is listed with 2 students, and c_student gives the students' names.
		assertEquals("2", find(attr("class_list"), "c_rawid", "10100").get("cnt"));
		assertEquals("학생일", find(attr("c_student"), "u_rawid", "10011").get("name"));

		// Sent with rawid 10002, c_init lists 나반 but not 가반; ck_radio is echoed.
		sme(URL, "method", "c_init", "aca_rawid", "10000", "rawid", "10002", "ck_radio", "mk_cl");
		assertTrue(pick(attr("class_list"), "class_name").contains("나반") && !pick(attr("class_list"), "class_name").contains("가반"));
		assertEquals("mk_cl", attr("ck_radio"));

		// The name search 학생 finds both students of class 10100.
		sme(URL, "method", "ch_s", "aca_rawid", "10000", "s_name", "학생", "class_rawid", "10100");
		assertEquals("[학생이, 학생일]", pick(attr("name_list"), "u_name").toString());
		assertEquals("가반", find(attr("class_list"), "rawid", "10100").get("class_name"));
	}

	@Test
	public void oneStudentsConsultationHistory() throws Exception
	{
		// Two consultations of student 10013 in different months, one written by the academy and
		// one by tutor 10002.
		sql("INSERT INTO ACADEMY_CONSULT_TRX (RAWID, ACADEMY_RAWID, CONSULTANT_TYPE_CD, CONSULTANT_RAWID, CONSULT_TYPE_CD, CLASS_RAWID, "
				+ "USER_RAWID, CONSULT_NOTE, CREATE_DT, CONSULTER_TYPE) VALUES "
				+ "(10212, 10000, 'A', 10000, 'G', 10101, 10013, '성적상담', TIMESTAMP '2026-04-02 10:00:00', 'S'), "
				+ "(10213, 10000, 'T', 10002, 'T', 10101, 10013, '정기상담', TIMESTAMP '2026-05-02 10:00:00', 'P')");
		// The date range covers only the first month, so the list holds a single entry of type 성적,
		// while the summary row gives cnt 2.
		sme(URL, "method", "consult_detail_v", "c_rawid", "10101", "user_rawid", "10013", "academy_rawid", "10000",
				"start_dt", "2026-04-01", "end_dt", "2026-04-30", "consulter_type1", "");
		assertEquals("학생삼|2|나반", first("detail_v", "s_name", "cnt", "class_name"));
		assertEquals("[성적]", pick(attr("detail_v_list"), "type_cd").toString());

		// With mode all and consulter_type1 P only the parent's consultation is listed, under the
		// tutor's name.
		sme(URL, "method", "day_sh", "c_rawid", "10101", "user_rawid", "10013", "academy_rawid", "10000", "mode", "all", "consulter_type1", "P");
		assertEquals("[정기상담]", pick(attr("detail_v_list"), "consult_note").toString());
		assertEquals("[강사나]", pick(attr("detail_v_list"), "c_name").toString());
	}

	@Test
	public void writeEditAndDeleteAConsultation() throws Exception
	{
		// The parameters are kept in one array and passed as the varargs of the request.
		String[] fields = { "method", "consult_w", "academy_rawid", "10000", "consultant_type_cd", "A", "consultant_rawid", "10000",
				"consult_type_cd", "T", "tutor_rawid", "10002", "u_rawid", "10013", "class_rawid", "10101", "s_name", "학생삼",
				"sex_cd", "F", "address1", "a1", "address2", "a2", "telnum", "02", "shelnum", "010", "parentnum", "011",
				"consult_note", "새상담10", "consulter_type", "S", "returnURL", "/c" };
		MockHttpServletResponse res = sme(URL, fields);
		assertEquals("/common/result.jsp", res.getForwardedUrl());
		assertEquals("등록 되었습니다", attr("RESULT_MSG"));
		// The command assigns the rawid, so it is looked up by the unique note.
		String id = rows("SELECT RAWID FROM ACADEMY_CONSULT_TRX WHERE ACADEMY_RAWID = 10000 AND CONSULT_NOTE = '새상담10'").get(0);

		res = sme(URL, "method", "consult_modify", "consult_rawid", id, "consult_type_cd", "G", "consult_note", "고친상담10",
				"consulter_type", "P", "returnURL", "/c");
		assertEquals("/common/resultNaction.jsp", res.getForwardedUrl());
		// The edit answers with a script sending the parent window to returnURL.
		assertEquals("parent.location.href='/c';", attr("ACTION"));
		assertEquals("[G|고친상담10|P]", rows("SELECT CONSULT_TYPE_CD, CONSULT_NOTE, CONSULTER_TYPE FROM ACADEMY_CONSULT_TRX WHERE RAWID = " + id).toString());

		sme(URL, "method", "consult_delete", "consult_rawid", id, "returnURL", "/c");
		assertEquals("삭제 되었습니다", attr("RESULT_MSG"));
		assertEquals("[]", rows("SELECT RAWID FROM ACADEMY_CONSULT_TRX WHERE RAWID = " + id).toString());
		// Deleting the same rawid again finds no row and reports the error message.
		sme(URL, "method", "consult_delete", "consult_rawid", id, "returnURL", "/c");
		assertEquals("오류가 발생하였습니다.", attr("RESULT_MSG"));
	}

	@Test
	public void consultWithoutAFieldShowsTheErrorPage() throws Exception
	{
		// consult_w without the other required fields forwards to the error page and writes no
		// row.
		MockHttpServletResponse res = sme(URL, "method", "consult_w", "academy_rawid", "10000", "consult_note", "빠진칸10");
		assertEquals("/class/class_w.jsp", res.getForwardedUrl());
		assertEquals("[]", rows("SELECT RAWID FROM ACADEMY_CONSULT_TRX WHERE CONSULT_NOTE = '빠진칸10'").toString());
	}

	@Test
	public void entranceConsultationCalendarListDetailAndEdit() throws Exception
	{
		// An entrance consultation, type E, has a name and phone numbers but no class or student.
		sql("INSERT INTO ACADEMY_CONSULT_TRX (RAWID, ACADEMY_RAWID, CONSULTANT_TYPE_CD, CONSULTANT_RAWID, CONSULT_TYPE_CD, NAME, TELNUM, "
				+ "PARENTNUM, CONSULT_NOTE, CREATE_DT, CONSULTER_TYPE) VALUES "
				+ "(10214, 10000, 'A', 10000, 'E', '신입10', '02-9', '011-9', '입학상담', TIMESTAMP '2026-06-07 10:00:00', 'P')");
		sme(URL, "method", "enter_cal", "year", "2026", "month", "06");
		assertEquals("1", find(attr("enter_cal"), "cal_date", "2026-06-07").get("consult_cnt"));
		// Days without consultations are still listed, with a count of 0.
		assertEquals("0", find(attr("enter_cal"), "cal_date", "2026-06-08").get("consult_cnt"));
		// The name is shown followed by the consulter's label, and check_dt is the day without its
		// leading zero.
		assertEquals("신입10 학부모|7", first("enter_name", "name", "check_dt"));

		sme(URL, "method", "list_E", "year", "2026", "month", "06", "day", "07");
		assertEquals("신입10|학부모|학원10", first("list_E", "name", "consult_target", "consultant_name"));
		sme(URL, "method", "list_e_consulter", "year", "2026", "month", "06", "day", "07", "consulter_type1", "S");
		// Filtering the day by consulter type S leaves nothing, as the only entry is by a parent.
		assertEquals("[]", attr("list_E").toString());

		sme(URL, "method", "detail_v_e", "aca_rawid", "10000", "consult_rawid", "10214");
		assertEquals("[입학상담]", pick(attr("detail_v_e"), "consult_note").toString());

		// modify_e reads the name from s_name1, not s_name.
		sme(URL, "method", "modify_e", "consult_rawid", "10214", "s_name1", "신입10b", "sex_cd", "M", "address1", "b1", "address2", "b2",
				"telnum", "02-8", "shelnum", "010-8", "parentnum", "011-8", "consult_note", "고친입학", "consulter_type", "S");
		assertEquals("[신입10b|02-8|고친입학|S]", rows("SELECT NAME, TELNUM, CONSULT_NOTE, CONSULTER_TYPE FROM ACADEMY_CONSULT_TRX WHERE RAWID = 10214").toString());
	}

	@Test
	public void withoutALoginTheSessionHasEndedAndAStudentIsRefused() throws Exception
	{
		// With no session the command forwards to the session-end page instead of running the job.
		session = null;
		assertEquals("/common/end_session.jsp", sme(URL, "method", "list_2").getForwardedUrl());

		session = null;
		// The login command creates a new session for student stu11_10.
		sme("/member/LoginCommand.sme", "method", "login", "user_type", "S", "user_id", "stu11_10", "passwd", "pw");
		assertEquals("/class/access_denied.jsp", sme(URL, "method", "list_2").getForwardedUrl());
		assertEquals("사용할 수 없는 기능입니다.", attr("ERROR_MSG"));
		// A student gets the access-denied page with its message, and no class list is built.
		assertNull(attr("classList"));
	}
}
