/*
 * Drives a class's ajax commands end to end against rows inserted once before any test, checking
 * the XML or script text each command returns and, where a command writes, the table rows it
 * leaves behind. Each test logs in through the member login command, or deliberately does not,
 * then calls one endpoint with a "method" parameter that picks the command. The fixture is one
 * academy with a tutor, two students, three books of one publisher and two classes, and every test
 * reads and some change the same rows. The tests that write use class 18672 or student 18654,
 * except the homework test.
 */
package com.garvetec.bizwork.ajax.academy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvetec.core.control.ControllerTestBase;

import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ajax commands of a class: its books (two generations of the book popup), study options, students, homework to
 * hand to new students, and the NEAT test lists.
 */
public class ClassAjaxTest extends ControllerTestBase {

	/**
	 * Every command below is reached by passing one of these paths to ajax together with a
	 * "method" name and that command's own parameters.
	 */
	static final String BOOKS = "/ajax/academy/class/BookManage.ajax";
	static final String BOOKS2 = "/ajax/Academy/Class/BookManager.ajax";
	static final String STUDY = "/ajax/Academy/Class/StudymadeManager.ajax";
	static final String USERS = "/ajax/Academy/Class/UserManager.ajax";
	static final String NEAT = "/ajax/academy/NeatTestManage.ajax";

	/**
	 * Fixture: academy 18651 (cb_aca_18) with tutor 18652 and students 18653 and 18654. Books
	 * 18661 to 18663 belong to series BS18 of publisher BC18. Class 18671 holds 18653, a current
	 * link to 18661 and a link to 18662 that ended in 2020. Class 18672 holds 18654 and no books.
	 * Homework 18681 and writing 18683 hang on class 18671, the academy has 5 remaining calls, and
	 * only 18653 has a coupon row for the current month.
	 */
	static final String[] ROWS = {
		"INSERT INTO SERVER_MST (RAWID, IP) VALUES (18650, '127.0.0.1')",
		"INSERT INTO ACADEMY_MST (RAWID, USER_ID, PASSWD, NAME, FRANCHISE_CD, ORGANIZATION_TYPE_CD, SERVER_RAWID, IS_USED, DEL_YN, PRODUCT_GROUP_CD) "
				+ "VALUES (18651, 'cb_aca_18', 'pw', '학원B', 'N', 'AC', 18650, 'Y', 'N', 'BPG18')",
		"INSERT INTO TUTOR_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, DEL_YN) VALUES (18652, 18651, 'cb_tut_18', 'pw', '강사', 'N')",
		"INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, DEL_YN, USER_STATUS_CD) VALUES (18653, 18651, 'cb_stu1_18', 'pw', '학생가', 'N', '01')",
		"INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, DEL_YN, USER_STATUS_CD) VALUES (18654, 18651, 'cb_stu2_18', 'pw', '학생나', 'N', '01')",
		"INSERT INTO PRODUCT_GROUP_MST (PRODUCT_GROUP_CD, PRODUCT_RAWID) VALUES ('BPG18', 18655)",
		"INSERT INTO PRODUCT_LINK_MST (PRODUCT_RAWID, SERIES_RAWID, SERIES_CD, DEL_YN) VALUES (18655, 18656, 'BS18', 'N')",
		"INSERT INTO SERIES_MST (RAWID, SERIES_CD, COMPANY_CD, STUDY_CD, CATEGORY_CD, DIVISION_CD, DEL_YN, REG_YN) VALUES (18656, 'BS18', 'BC18', 'BT18', 'BN18', 'BD18', 'N', 'Y')",
		"INSERT INTO PARTNER_MST (RAWID, COMPANY_CD, NAME, DEL_YN, SELECT_YN) VALUES (18657, 'BC18', '출판B', 'N', 'Y')",
		"INSERT INTO BOOK_MST (RAWID, BOOK_CD, BOOK_NAME, SERIES_CD, COMPANY_CD, CW_LEVEL_CD, CW_YN, DEL_YN, TOTAL_UNIT, UNIT_PER_MIN, BOOK_BUY_ESSENTIAL_CD) "
				+ "VALUES (18661, 'BB1', 'Book One', 'BS18', 'BC18', 'K18B', 'Y', 'N', 20, 30, 'BE18')",
		"INSERT INTO BOOK_MST (RAWID, BOOK_CD, BOOK_NAME, SERIES_CD, COMPANY_CD, CW_LEVEL_CD, CW_YN, DEL_YN, TOTAL_UNIT, UNIT_PER_MIN, BOOK_BUY_ESSENTIAL_CD) "
				+ "VALUES (18662, 'BB2', 'Book Two', 'BS18', 'BC18', 'L10', 'Y', 'N', 20, 30, 'BE18')",
		"INSERT INTO BOOK_MST (RAWID, BOOK_CD, BOOK_NAME, SERIES_CD, COMPANY_CD, CW_LEVEL_CD, CW_YN, DEL_YN, TOTAL_UNIT, UNIT_PER_MIN, BOOK_BUY_ESSENTIAL_CD) "
				+ "VALUES (18663, 'BB3', 'Book Three', 'BS18', 'BC18', 'L10', 'Y', 'N', 10, 50, 'BE18')",
		"INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME, USE_YN) VALUES (18664, 'STUDY_CD', 'BT18', '학습B', 'Y')",
		"INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME) VALUES (18665, 'BOOK_BUY_ESSENTIAL_CD', 'BE18', '필수')",
		"INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME, DESCRIPTION) VALUES (18666, 'GRADE_CD', 'BG18', '초', '초등B')",
		"INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_NAME, CLASS_KIND_CD, DEL_YN, GRADE_CD, TUTOR_RAWID) VALUES (18671, 18651, '반B', 'NC', 'N', 'BG18', 18652)",
		"INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_NAME, CLASS_KIND_CD, DEL_YN, GRADE_CD, TUTOR_RAWID) VALUES (18672, 18651, '반C', 'NC', 'N', 'BG18', 18652)",
		"INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) VALUES (18673, 18671, 18653, 'NC')",
		"INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) VALUES (18674, 18672, 18654, 'NC')",
		"INSERT INTO CLASS_BOOK_LINK_MST (RAWID, ACADEMY_RAWID, CLASS_RAWID, BOOK_RAWID, START_DT, END_DT, WEEKDAYS, STUDYTIME_BY_DAYS, MAIN_YN) "
				+ "VALUES (18675, 18651, 18671, 18661, SYSDATE - 10, SYSDATE + 30, '135', '30', 'Y')",
		"INSERT INTO CLASS_BOOK_LINK_MST (RAWID, ACADEMY_RAWID, CLASS_RAWID, BOOK_RAWID, START_DT, END_DT) VALUES (18676, 18651, 18671, 18662, DATE '2020-01-01', DATE '2020-06-30')",
		"INSERT INTO PI_CONSENT_TRX (MEMBER_RAWID, MEMBER_TYPE_CD, PROVIDER_DIVISION_CD) VALUES (18653, 'S', 'BC18')",
		"INSERT INTO PI_CONSENT_TRX (MEMBER_RAWID, MEMBER_TYPE_CD, PROVIDER_DIVISION_CD) VALUES (18654, 'S', 'BC18')",
		"INSERT INTO CONTENTS_MST (RAWID, UNIT_LEVEL, CATEGORY_CD, SUB_CATEGORY_CD, TITLE, DEL_YN) VALUES (18680, 'BB1', 'BC18', 'BS18', 'Unit', 'N')",
		"INSERT INTO CLASS_HOMEWORK_TRX (RAWID, ACADEMY_RAWID, CLASS_RAWID, CONTENTS_RAWID, TITLE, SUBJECT_DT, DEL_YN, CREATER_TYPE, CREATER_RAWID) "
				+ "VALUES (18681, 18651, 18671, 18680, 'HW One', SYSDATE + 3, 'N', 'T', 18652)",
		"INSERT INTO WRITING_CLASS_TRX (RAWID, CLASS_RAWID, CLASS_HOMEWORK_RAWID, TUTOR_RAWID, TUTOR_TYPE, WRITING_TITLE, WRITING_TYPE_CD, SUBJECT_DT) "
				+ "VALUES (18683, 18671, 18681, 18652, 'T', 'Essay', 'A', SYSDATE + 3)",
		"INSERT INTO WRITING_ACADEMY_MST (RAWID, ACADEMY_RAWID, SMCALL_REMAIN_CNT, DEL_YN) VALUES (18684, 18651, 5, 'N')",
		"INSERT INTO COUPON_MONTHLY_TOTAL_TRX (ACADEMY_RAWID, CHECK_MONTH, COMPANY_CD, USER_RAWID) VALUES (18651, TO_CHAR(SYSDATE, 'YYYYMM'), 'BC18', 18653)",
	};

	/**
	 * Runs once for the whole class, so every test sees the same rows and whatever earlier tests
	 * have written into them.
	 */
	@BeforeClass
	public static void rows() throws Exception
	{
		// A static method cannot call the instance helper, so a throwaway instance does the
		// inserts.
		new ClassAjaxTest().insertRows();
	}

	/**
	 * Inserts the rows in array order, one statement per sql call.
	 */
	void insertRows() throws Exception
	{
		for (String row : ROWS) {
			sql(row);
		}
	}

	/**
	 * The password matches the PASSWD of every fixture account, and type and id are sent as the
	 * login command's user_type and user_id.
	 */
	void login(String type, String id) throws Exception
	{
		sme("/member/LoginCommand.sme", "method", "login", "user_type", type, "user_id", id, "passwd", "pw");
	}

	/**
	 * Returns the response body of an ajax call as a string, so asserts can compare or search the
	 * XML directly.
	 */
	String ajaxText(String url, String... params) throws Exception
	{
		return ajax(url, params).getContentAsString();
	}

	/**
	 * Reads the database straight through DAS3 with null for the other arguments. The asserts show
	 * each row printing as a map keyed by the lower-case column name, e.g. [{book_rawid=18661}].
	 */
	LinkedList query(String sql) throws Exception
	{
		return new DAS3("SME01").select(null, sql, null);
	}

	@Test
	public void classBookManageInfoAndConditions() throws Exception
	{
		login("A", "cb_aca_18");
		// grade_name here is the NAME of code BG18 ("초"), while the newer popup below returns its
		// DESCRIPTION ("초등B").
		assertEquals("<RESULT>\n\t<INFO class_name=\"반B\" grade_name=\"초\" grade_code=\"BG18\" />\n</RESULT>\n",
				ajaxText(BOOKS, "method", "get_class_info", "class_rawid", "18671"));
		// Only the publisher filter is set, and the answer echoes it as the SELECTED condition
		// next to the publisher list.
		String xml = ajaxText(BOOKS, "method", "update_condition", "company_cd", "BC18", "level_cd", "", "div_cd", "", "study_type_cd", "");
		assertTrue(xml, xml.contains("<SELECTED company_cd=\"BC18\"") && xml.contains("<COMPANY code=\"BC18\" name=\"출판B\" />"));
		assertEquals("<RESULT>\n\t<COMPANY company_cd=\"BC18\" company_name=\"출판B\" />\n</RESULT>\n", ajaxText(BOOKS, "method", "get_company_list"));
		// Division BD18 is the division of series BS18, whose study code BT18 resolves through
		// CODE_MST to 학습B.
		assertTrue(ajaxText(BOOKS, "method", "get_study_type", "div_cd", "BD18").contains("<STUDY_TYPE code=\"BT18\" name=\"학습B\" />"));
	}

	@Test
	public void classBookManageBookLists() throws Exception
	{
		login("A", "cb_aca_18");
		// Every filter but the publisher is empty, so the answer contains all three BC18 books,
		// including 18661, which class 18671 already uses.
		String xml = ajaxText(BOOKS, "method", "get_left_book_list", "mode", "", "level_order", "", "company_cd", "BC18", "level_cd", "", "div_cd", "",
				"study_type", "");
		assertTrue(xml, xml.contains("rawid=\"18661\"") && xml.contains("rawid=\"18662\"") && xml.contains("rawid=\"18663\""));
		// Book 18662's link ended in 2020, so only the current link to 18661 is listed for the
		// class.
		xml = ajaxText(BOOKS, "method", "get_right_book_list", "class_rawid", "18671");
		assertTrue(xml, xml.contains("<BOOK rawid=\"18661\"") && !xml.contains("18662"));
		// The added row comes back with BOOK_BUY_ESSENTIAL_CD BE18 already resolved to its
		// CODE_MST name.
		xml = ajaxText(BOOKS, "method", "add_book", "book_rawid", "18663", "class_rawid", "18671");
		assertTrue(xml, xml.contains("<BOOK rawid=\"18663\"") && xml.contains("buy_essential=\"필수\""));
	}

	@Test
	public void classBookManageCompanyCounts() throws Exception
	{
		login("A", "cb_aca_18");
		// A single publisher in company_list gives a count of 1.
		assertEquals("<RESULT>\n\t<BILL_COUNT>1</BILL_COUNT>\n</RESULT>\n", ajaxText(BOOKS, "method", "check_company_count", "company_list", "BC18"));
		String xml = ajaxText(BOOKS, "method", "check_company_cnt", "class_rawid", "18671", "user_list", "18653", "company_list", "BC18");
		assertTrue(xml, xml.contains("user_name=\"학생가[cb_stu1_18]\""));
		// Student 18653 is linked to class 18671 only, hence class_count 1. The student's
		// publisher list shows the BC18 name from the current month's coupon row.
		xml = ajaxText(BOOKS, "method", "check_company_cnt2", "class_rawid", "18671", "user_list", "18653", "company_list", "BC18");
		assertTrue(xml, xml.contains("<USER user_info=\"학생가[cb_stu1_18]\" company_list=\"출판B\" class_count=\"1\" />"));
		// five publishers or fewer: nothing to warn about
		assertEquals("", ajaxText(BOOKS, "method", "check_save_yn", "class_rawid", "18671", "user_list", "18653", "multi_class", "N", "company_list", "BC18"));
	}

	@Test
	public void classBookManageCompanyCountsListANewStudent() throws Exception
	{
		// 반C's only student has no publisher this month yet
		login("A", "cb_aca_18");
		assertEquals("<RESULT>\n\t<USER user_info=\"학생나[cb_stu2_18]\" company_list=\"\" class_count=\"1\" />\n</RESULT>\n",
				ajaxText(BOOKS, "method", "check_company_cnt2", "class_rawid", "18672", "user_list", "18654", "company_list", "BC18"));
	}

	@Test
	public void classBookManageSavesTheClassBooks() throws Exception
	{
		login("A", "cb_aca_18");
		// book_list and period_list are parallel comma lists with one "start~end" period per book.
		// Both periods lie in 2030, so the links are still open.
		String xml = ajaxText(BOOKS, "method", "save_class_book", "class_rawid", "18672", "book_list", "18661,18663",
				"period_list", "2030-01-01~2030-06-30,2030-02-01~2030-07-31");
		assertTrue(xml, xml.contains("사용도서 수정이 완료되었습니다."));
		// Saving the class books also links them to each student of the class, here 18654 of class
		// 18672.
		assertEquals("[{book_rawid=18661}, {book_rawid=18663}]",
				query("SELECT BOOK_RAWID FROM USER_BOOK_LINK_MST WHERE USER_RAWID = 18654 ORDER BY BOOK_RAWID").toString());

		// saved again: the links saved above have no schedule columns
		xml = ajaxText(BOOKS, "method", "save_class_book2", "class_rawid", "18672", "book_list", "18661", "period_list", "2030-01-01~2030-06-30");
		assertTrue(xml, xml.contains("사용도서 수정이 완료되었습니다."));
		// After the second save, only 18661 still has an END_DT after SYSDATE. Book 18663, saved
		// in the first call, no longer counts as current.
		assertEquals("[{book_rawid=18661}]",
				query("SELECT BOOK_RAWID FROM CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = 18672 AND END_DT > SYSDATE ORDER BY BOOK_RAWID").toString());
	}

	@Test
	public void classBookManagerListsAndCounts() throws Exception
	{
		// This popup is used here under the tutor login rather than the academy one.
		login("T", "cb_tut_18");
		assertEquals("<RESULT>\n\t<CLASS_NAME>반B</CLASS_NAME>\n\t<GRADE_NAME>초등B</GRADE_NAME>\n</RESULT>\n",
				ajaxText(BOOKS2, "method", "get_class_info", "class_rawid", "18671", "class_name", "", "grade_cd", ""));
		// Unlike the older list, this one leaves out 18661, which class 18671 currently uses, but
		// keeps 18662, whose link has ended.
		String xml = ajaxText(BOOKS2, "method", "get_left_book_list", "class_rawid", "18671", "exemption_list", "", "company_cd", "", "company_search", "");
		assertTrue(xml, !xml.contains("<RAWID>18661</RAWID>") && xml.contains("<RAWID>18662</RAWID>") && xml.contains("<USE_COUNT>11</USE_COUNT>"));

		// the past link in the window comes with its own book only, next to the current one
		xml = ajaxText(BOOKS2, "method", "get_right_book_list", "class_rawid", "18671", "selected_book_list", "", "selected_book_period", "",
				"end_search_from_dt", "2020-01-01", "end_search_to_dt", "2020-12-31");
		assertTrue(xml, xml.contains("<RAWID EDITING_YN=\"N\">18662</RAWID>") && xml.contains("<END_DT>2020-06-30</END_DT>"));
		// The current link to 18661 is editable. Splitting on "<ROWS>" gives three pieces, so
		// there are exactly two rows, one per link.
		assertTrue(xml, xml.contains("<RAWID EDITING_YN=\"Y\">18661</RAWID>") && xml.split("<ROWS>").length == 3);
		// Both rows carry buy code BE18, so neither may print a null essential name.
		assertTrue(xml, xml.contains("<BUY_ESSENTIAL>필수</BUY_ESSENTIAL>") && !xml.contains("<BUY_ESSENTIAL>null"));

		// right_list entries are "rawid;text" pairs separated by commas. The answer is a script,
		// escaped inside XML, that writes the count into the element named by resultObjectName.
		// Both books are from BC18, so the count is 1.
		xml = ajaxText(BOOKS2, "method", "check_company_cnt", "right_list", "18661;a,18663;b", "resultObjectName", "cnt");
		assertTrue(xml, xml.contains("document.getElementById(&apos;cnt&apos;).innerText=&quot;1&quot;;"));
		xml = ajaxText(BOOKS2, "method", "user_use_list", "use_list", "18653", "right_list", "18661;a", "class_rawid", "18671", "multiClass", "N");
		assertTrue(xml, xml.contains(">학생가[cb_stu1_18]</user_name>"));
		// The class is left empty, and the answer is an escaped script that fills the chosen book
		// ids into the opener and closes the popup.
		xml = ajaxText(BOOKS2, "method", "set_session_period", "class_rawid", "", "right_list", "18661", "user_list", "18653", "multiClass", "N",
				"disp_company_list", "출판B", "disp_book_list", "Book One");
		assertTrue(xml, xml.contains("value=&quot;18661&quot;; self.close();"));
		assertTrue(ajaxText(BOOKS2, "method", "save_class_book_link", "class_rawid", "18671", "right_list", "18661", "multiClass", "N")
				.contains("<result-type>7</result-type>"));
	}

	@Test
	public void classBookManageAndClassUserManagerAskForALogin() throws Exception
	{
		// The older endpoints report the lost session as a SCRIPT message, while the user manager
		// answers with an alert-msg element.
		assertTrue(ajaxText(BOOKS, "method", "get_class_info").contains("<SCRIPT msg=\"로그인이 끊어졌습니다.\""));
		assertTrue(ajaxText(USERS, "method", "academy_user_list").contains("<alert-msg>로그인해야 사용할 수 있습니다.</alert-msg>"));
	}

	@Test
	public void classBookManagerRefusesWithoutALoginOrToAStudent() throws Exception
	{
		// without a login the popup hears so and closes, where it used to stop on the missing session object
		String xml = ajaxText(BOOKS2, "method", "get_class_info");
		assertTrue(xml, xml.contains("<alert-msg>로그인해야 사용할 수 있습니다.</alert-msg>") && xml.contains("self.close();"));
		xml = ajaxText(STUDY, "method", "init");
		assertTrue(xml, xml.contains("<alert-msg>로그인해야 사용할 수 있습니다.</alert-msg>"));
		// A logged-in student is refused with a different message than a missing login.
		login("S", "cb_stu1_18");
		xml = ajaxText(BOOKS2, "method", "get_class_info");
		assertTrue(xml, xml.contains("<alert-msg>사용할 수 없는 메뉴입니다.</alert-msg>"));
	}

	@Test
	public void studyOptionsSaveAndLoad() throws Exception
	{
		login("T", "cb_tut_18");
		// The study option XML is stored as sent, and viewstudy is the display period in days.
		String xml = ajaxText(STUDY, "method", "save", "class_rawid", "18672", "studytype", "NR", "viewstudy", "7", "study_made_xml", "<S1/>");
		assertTrue(xml, xml.contains("맞춤학습이 저장되었습니다."));
		// Newlines and tabs are stripped from both sides, so only the stored option XML inside
		// RESULT is compared.
		assertEquals("<RESULT>\n<S1/>\n</RESULT>\n".replace("\n", ""), ajaxText(STUDY, "method", "init", "class_rawid", "18672").replace("\n", "").replace("\t", ""));

		// save2012 also writes the default study choice and the display period, here 14, to
		// CLASS_MST.
		ajaxText(STUDY, "method", "save2012", "class_rawid", "18672", "studytype", "NL", "viewstudy", "14", "default_study_made", "D",
				"detail_study_made", "X", "study_made_xml", "<S2/>");
		assertEquals("[{lc_study_cd=NL, homework_display_period=14, default_study_made=D, study_option=<S2/>}]",
				query("SELECT LC_STUDY_CD, HOMEWORK_DISPLAY_PERIOD, DEFAULT_STUDY_MADE, STUDY_OPTION FROM CLASS_MST WHERE RAWID = 18672").toString());
		// The option stored by the first save, <S1/>, is kept as the previous option in
		// CLASS_MADE_TRX.
		assertEquals("[{prev_study_option=<S1/>}]", query("SELECT PREV_STUDY_OPTION FROM CLASS_MADE_TRX WHERE CLASS_RAWID = 18672").toString());

		// a display period that is no number leaves the class as it was, and the page hears so
		xml = ajaxText(STUDY, "method", "save", "class_rawid", "18672", "studytype", "NR", "viewstudy", "x", "study_made_xml", "<S3/>");
		assertTrue(xml, xml.contains("맞춤학습 저장 중 오류가 발생하였습니다."));
	}

	@Test
	public void classStudents() throws Exception
	{
		login("A", "cb_aca_18");
		// an empty search lists every student of the academy
		String xml = ajaxText(USERS, "method", "academy_user_list", "search_type", "U", "search_text", "", "selected_user_list", "",
				"class_rawid", "18671", "right_user_list", "", "resultObjectName", "left");
		assertTrue(xml, xml.contains(">학생가[cb_stu1_18]</user_name>") && xml.contains(">학생나[cb_stu2_18]</user_name>"));
		// The search text matches the name 학생나 only, so 학생가 drops out of the list.
		xml = ajaxText(USERS, "method", "academy_user_list", "search_type", "U", "search_text", "나", "selected_user_list", "",
				"class_rawid", "18671", "right_user_list", "", "resultObjectName", "left");
		assertTrue(xml, !xml.contains("학생가") && xml.contains("학생나"));

		// Each id in user_list comes back as a row, including 18654, who belongs to class 18672
		// rather than 18671.
		xml = ajaxText(USERS, "method", "right_list", "user_list", "18653,18654", "class_rawid", "18671", "select_book_rawid", "18661",
				"multi_yn", "N", "resultObjectName", "right");
		assertTrue(xml, xml.contains("object_value=\"18653\"") && xml.contains("object_value=\"18654\""));
	}

	@Test
	public void classHomeworkForNewStudents() throws Exception
	{
		login("A", "cb_aca_18");
		// Student 18654 is offered the homework of class 18671, which is not the class he is in.
		String xml = ajaxText(USERS, "method", "classhomework_mgr", "class_rawid", "18671", "user_list", "18654");
		assertTrue(xml, xml.contains("<USER rawid=\"18654\" name=\"학생나[cb_stu2_18]\"></USER>"));
		// The writing row 18683 points at homework 18681, and the homework is listed with
		// class_writing_yn O.
		assertTrue(xml, xml.contains("<HOMEWORK rawid=\"18681\" title=\"HW One\"") && xml.contains("class_writing_yn=\"O\""));

		// Handing over the homework copies its title to the student's homework and its writing
		// with the tutor's name. The two calls are subtracted from the academy's remaining calls.
		assertTrue(ajaxText(USERS, "method", "save_class_homework", "user_list", "18654", "homework_list", "18681", "writing_edit_list", "",
				"smcall_count", "2").contains("<RESULT_CODE>1</RESULT_CODE>"));
		assertEquals("[{title=HW One}]", query("SELECT TITLE FROM USER_HOMEWORK_TRX WHERE USER_RAWID = 18654").toString());
		assertEquals("[{writing_title=Essay, writing_tutor1_name=강사}]",
				query("SELECT WRITING_TITLE, WRITING_TUTOR1_NAME FROM WRITING_USER_TRX WHERE USER_RAWID = 18654").toString());
		// Five remaining calls minus the two used gives 3.
		assertEquals("[{smcall_remain_cnt=3}]", query("SELECT SMCALL_REMAIN_CNT FROM WRITING_ACADEMY_MST WHERE ACADEMY_RAWID = 18651").toString());

		// more calls than remain: nothing is saved
		assertTrue(ajaxText(USERS, "method", "save_class_homework", "user_list", "18653", "homework_list", "18681", "writing_edit_list", "",
				"smcall_count", "9").contains("<RESULT_CODE>-1</RESULT_CODE>"));
		assertEquals(0, query("SELECT 1 FROM USER_HOMEWORK_TRX WHERE USER_RAWID = 18653").size());
	}

	@Test
	public void neatTestLists() throws Exception
	{
		// No login has happened yet in this test, so the command answers with the lost-session
		// script.
		assertTrue(ajaxText(NEAT, "method", "get_class").contains("<SCRIPT msg=\"로그인이 끊어졌습니다.\""));

		login("A", "cb_aca_18");
		// The academy line comes first, then both of its classes in rawid order.
		assertEquals("<RESULT>\n\t<ACADEMY academy_rawid=\"18651\" academy_name=\"학원B\" academy_id=\"cb_aca_18\"/>\n"
				+ "\t<CLASS rawid=\"18671\" class_name=\"반B\"/>\n\t<CLASS rawid=\"18672\" class_name=\"반C\"/>\n</RESULT>\n", ajaxText(NEAT, "method", "get_class"));
		// With both right-hand lists empty, class 18671's only student, 18653, is listed on the
		// left and nothing on the right.
		String xml = ajaxText(NEAT, "method", "get_users", "class_rawid", "18671", "right_user_rawids", "", "right_class_rawids", "", "company_cd", "BC18");
		assertTrue(xml, xml.contains("<LEFT_USER rawid=\"18653\"") && !xml.contains("RIGHT_USER"));
		// Moving 18653 to the right empties the left list of class 18671.
		xml = ajaxText(NEAT, "method", "add_user", "sel_class", "18671", "left_sel_class", "18671", "left_sel_user", "18653", "right_user", "",
				"right_class", "", "company_cd", "BC18");
		assertTrue(xml, xml.contains("<RIGHT_USER rawid=\"18653\"") && !xml.contains("LEFT_USER"));
		// With 18654 from class 18672 sent as the right-hand list, the answer keeps 18654 on the
		// right and lists 18653 of class 18671 on the left.
		xml = ajaxText(NEAT, "method", "remove_user", "sel_class", "18671", "right_user", "18654", "right_class", "18672", "company_cd", "BC18");
		assertTrue(xml, xml.contains("<RIGHT_USER rawid=\"18654\"") && xml.contains("<LEFT_USER rawid=\"18653\""));
	}
}
