/*
 * Drives the five ajax steps of the homework-setting wizard, SetHomeworkStep1 to SetHomeworkStep5,
 * and checks the XML each returns. The fixture comes from HomeworkRows plus one class homework,
 * one student homework and one writing row of class 12101. wizard logs in as a tutor and walks the
 * page actions go_step2 and go_step3, which leave the chosen class, student and units in the
 * session. Steps three to five answer result-type 7 without that state, so tests call wizard first
 * and add go_step4 or go_step5 when a later step needs them.
 */
package com.garvetec.bizwork.ajax.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvetec.bizwork.homework2.HomeworkRows;
import com.garvetec.core.control.ControllerTestBase;

import org.junit.BeforeClass;
import org.junit.Test;

public class SetHomeworkStepTest extends ControllerTestBase {

	@BeforeClass
	public static void rows() throws Exception
	{
		HomeworkRows.insert();
		// OPT_HOMEWORK holds the stored step options, ES here and LS in the student row, which the
		// detail test reads back as stored.
		HomeworkRows.exec("INSERT INTO CLASS_HOMEWORK_TRX (RAWID, ACADEMY_RAWID, CLASS_RAWID, CONTENTS_RAWID, TITLE, SUBJECT_DT, DEL_YN, CREATE_DT, OPT_HOMEWORK) "
				+ "VALUES (12600, 12000, 12101, 12321, 'Unit 2', TRUNC(SYSDATE) + 3, 'N', SYSDATE, '<RD12_SELECT_STEP>ES</RD12_SELECT_STEP>')");
		// Progress 70, read back by the student history table.
		HomeworkRows.exec("INSERT INTO USER_HOMEWORK_TRX (RAWID, USER_RAWID, CLASS_RAWID, CONTENTS_RAWID, TITLE, SUBJECT_DT, DEL_YN, PROGRESS, CLASS_HOMEWORK_TRX_RAWID, "
				+ "CREATE_DT, OPT_HOMEWORK) VALUES (12601, 12003, 12101, 12321, 'Unit 2', TRUNC(SYSDATE) + 3, 'N', 70, 12600, SYSDATE, '<RD12_SELECT_STEP>LS</RD12_SELECT_STEP>')");
		// The title Rain is what the class writing history shows.
		HomeworkRows.exec("INSERT INTO WRITING_USER_TRX (RAWID, USER_RAWID, CLASS_RAWID, WRITING_TITLE, SUBJECT_DT, WRITING_YN, DEL_YN) VALUES (12602, 12003, 12101, 'Rain', TRUNC(SYSDATE) + 3, 'N', 'N')");
	}

	/**
	 * n picks the endpoint from 1 to 5, and params pass through as name/value pairs.
	 */
	String step(int n, String... params) throws Exception
	{
		return ajax("/ajax/homework/SetHomeworkStep" + n + ".ajax", params).getContentAsString();
	}

	void wizard() throws Exception
	{
		// Login has to come first; the go_step actions then add wizard state to this session.
		sme("/member/LoginCommand.sme", "method", "login", "user_type", "T", "user_id", "tut_12", "passwd", "pw");
		// Picks class 12100 and student 12001.
		sme("/homework2/SetHomeworkAction.sme", "method", "go_step2", "class_rawid", "12100", "user_rawid", "12001");
		// The repeated name sends two chosen units, 12320 and 12321.
		sme("/homework2/SetHomeworkAction.sme", "method", "go_step3", "right_content_rawid", "12320", "right_content_rawid", "12321");
	}

	@Test
	public void withoutALoginStepsOneAndTwoAskForOne() throws Exception
	{
		// Step 1 replies with a login alert, while step 2 answers result-type 7 with a script that
		// closes the window.
		assertTrue(step(1, "method", "get_class_list").contains("<alert-msg>로그인을 해야 이용할 수 있습니다.</alert-msg>"));
		String xml = step(2, "method", "get_book_list");
		assertTrue(xml, xml.contains("<result-type>7</result-type>") && xml.contains("self.close();"));
	}

	@Test
	public void withoutALoginOrAWizardStepsThreeToFiveAnswerAnError() throws Exception
	{
		// Steps 3, 4 and 5 in turn, each with method init and no session.
		for (int n = 3; n <= 5; n++) {
			String xml = step(n, "method", "init");
			assertTrue(xml, xml.contains("<result-type>7</result-type>") && xml.contains("self.close();"));
		}
		// A login alone still leaves steps 3 and 4 without wizard state, so they answer 7 as well.
		sme("/member/LoginCommand.sme", "method", "login", "user_type", "T", "user_id", "tut_12", "passwd", "pw");
		assertTrue(step(3, "method", "init").contains("<result-type>7</result-type>"));
		assertTrue(step(4, "method", "init").contains("<result-type>7</result-type>"));
	}

	@Test
	public void stepOnePickerTablesListClassesAndStudents() throws Exception
	{
		wizard();
		// resultObject names the target element; the selected class comes back in the table with
		// id tbl_class.
		String xml = step(1, "method", "get_class_list", "selected_class", "12101", "resultObject", "div1");
		assertTrue(xml, xml.contains("<table-id>tbl_class</table-id>") && xml.contains(">A반</class_name>") && xml.contains("object_value=\"12101\""));
		// The selected student 12003 is marked CHECKED in tbl_user.
		xml = step(1, "method", "get_user_list", "class_rawid", "12101", "selected_user", "12003", "resultObject", "div2");
		assertTrue(xml, xml.contains("<table-id>tbl_user</table-id>") && xml.contains("object_event=\"CHECKED\"") && xml.contains(">학생3[stu3_12]</user_name>"));
	}

	@Test
	public void stepOneHistoryTablesShowPastHomeworkAndWriting() throws Exception
	{
		wizard();
		// A limit count of 0 still returns class homework 12600 inserted above.
		String xml = step(1, "method", "get_class_homework", "class_history_type", "set", "class_rawid", "12101", "class_homework_limit_cnt", "0");
		assertTrue(xml, xml.contains("<table-id>tbl_class_homework</table-id>") && xml.contains(">12600</rawid>"));
		// The 70 is the progress of student homework 12601.
		xml = step(1, "method", "get_user_history", "user_history_type", "check", "class_rawid", "12101", "user_rawid", "12003", "user_limit_cnt", "0");
		assertTrue(xml, xml.contains(">70</progress>"));
		xml = step(1, "method", "class_writing_history", "class_rawid", "12101", "class_writing_limit_cnt", "0");
		assertTrue(xml, xml.contains("<table-id>tbl_class_writing</table-id>") && xml.contains(">Rain "));
		// Student 12002 may or may not have writing, so either the no-result message or the table
		// passes.
		xml = step(1, "method", "user_writing_history", "user_rawid", "12002", "limit", "0");
		assertTrue(xml, xml.contains("<no-result>최근 선택한 학생에게 출제된 첨삭이 없습니다.</no-result>") || xml.contains("tbl_user_writing"));
	}

	@Test
	public void stepOneDetailXmlGivesTheOptionsOfAPastHomework() throws Exception
	{
		wizard();
		// The stored OPT_HOMEWORK text follows the grade element unchanged, without the newline
		// and tab that the generated lines get.
		assertEquals("<STUDY-TYPE>\n\t<CODE>RD12</CODE>\n\t<GRADE-CD>E12</GRADE-CD>\n<RD12_SELECT_STEP>ES</RD12_SELECT_STEP></STUDY-TYPE>\n",
				step(1, "method", "classhomework_detail_study", "classhomework_rawid", "12600"));
		assertTrue(step(1, "method", "userhomework_detail_study", "userhomework_rawid", "12601").contains("<RD12_SELECT_STEP>LS</RD12_SELECT_STEP>"));
	}

	@Test
	public void stepTwoBookTableOfTheWizardsClass() throws Exception
	{
		wizard();
		// The two books of the class chosen in go_step2.
		String xml = step(2, "method", "get_book_list", "class_homework_rawid", "12600", "user_homework_rawid", "0", "division_cd", "", "study_cd", "");
		assertTrue(xml, xml.contains("<table-id>tbl_book_list</table-id>") && xml.contains(">Book12</step2_book_name>") && xml.contains(">Another12</step2_book_name>"));

		// Dropping the session discards the wizard state, and a fresh login alone makes step 2
		// answer 7.
		session = null;
		sme("/member/LoginCommand.sme", "method", "login", "user_type", "T", "user_id", "tut_12", "passwd", "pw");
		assertTrue(step(2, "method", "get_book_list").contains("<result-type>7</result-type>"));
	}

	@Test
	public void stepTwoContentTablesAndPreview() throws Exception
	{
		wizard();
		// not_in_list excludes content 12324, which is Talk 1, while Unit 1 and Unit 3 of book
		// 12310 remain.
		String xml = step(2, "method", "get_contents_list", "book_rawid", "12310", "not_in_list", "12324");
		assertTrue(xml, xml.contains(">Unit 1</step2_title>") && xml.contains(">Unit 3</step2_title>") && !xml.contains("Talk 1"));
		xml = step(2, "method", "refresh_select_list", "right_list", "12321,12323");
		// The chosen units come back with Another12 before Book12.
		assertTrue(xml, xml.indexOf(">Another12</step2_book_name2>") < xml.indexOf(">Book12</step2_book_name2>"));
		// Preview of one content; its empty Korean text is still sent as an empty TEXT_KR element.
		assertEquals("<RESULT>\n\t<BOOK_NAME>Book12</BOOK_NAME>\n\t<TITLE>Talk 1</TITLE>\n\t<TEXT_EN>Hello</TEXT_EN>\n\t<TEXT_KR></TEXT_KR>\n</RESULT>\n",
				step(2, "method", "preview", "contents_rawid", "12324"));
	}

	@Test
	public void stepThreeGivesTheStudyOptionsOfTheChosenUnits() throws Exception
	{
		wizard();
		// With nrOpen N the options list study code RD12 with its books and the LQ listening code.
		String xml = step(3, "method", "init", "nrOpen", "N");
		assertTrue(xml, xml.startsWith("<RESULT>") && xml.contains("<CODE>RD12</CODE>") && xml.contains("<BOOK-LIST>Book12</BOOK-LIST>")
				&& xml.contains("<LC_STUDY_CD>LQ</LC_STUDY_CD>"));
	}

	@Test
	public void stepThreeOfTheCurriculumZoneListsTheChosenBooksOfEachStudyType() throws Exception
	{
		wizard();
		// The curriculum-zone action replaces the chosen books; BOOK-LIST then numbers them, and
		// the <BR> between them is escaped twice, as &amp;lt;BR&amp;gt;.
		sme("/academy/NewClassAction.sme", "method", "go_step3", "del_book_rawid", "12310", "del_book_rawid", "12311", "study_zone_cd", "AN");
		String xml = step(3, "method", "init", "nrOpen", "N");
		assertTrue(xml, xml.contains("<CODE>RD12</CODE>\n\t\t<GRADE-CD>E12</GRADE-CD>\n\t\t<BOOK-LIST>1. Another12&amp;lt;BR&amp;gt;2. Book12</BOOK-LIST>"));
	}

	@Test
	public void stepFourGivesTheSubjectOfTheChosenUnitsOrTheStoredOne() throws Exception
	{
		wizard();
		// go_step4 stores the student setting that step 4 reads.
		sme("/homework2/SetHomeworkAction.sme", "method", "go_step4", "user_setting", "<RD12_SELECT_STEP>ES</RD12_SELECT_STEP>");
		String xml = step(4, "method", "init");
		// With no subject stored yet, step 4 builds one from the units chosen in go_step3,
		// including 12321 and its essay flag.
		assertTrue(xml, xml.contains("<BOOK code=\"B12\" book_name=\"Book12\">") && xml.contains("<RAWID>12321</RAWID>") && xml.contains("<ESSAY_YN>Y</ESSAY_YN>"));

		// Once go_step5 stores a subject, step 4 returns that one: 12320 only, and not 12321 from
		// go_step3.
		sme("/homework2/SetHomeworkAction.sme", "method", "go_step5", "result_xml", "<HOMEWORK>\n<BOOK code=\"B12\">\n<CONTENTS>\n<RAWID>12320</RAWID>\n</CONTENTS>\n</BOOK>\n</HOMEWORK>");
		xml = step(4, "method", "init");
		assertTrue(xml, xml.startsWith("<RESULT>\n<HOMEWORK>") && xml.contains("<RAWID>12320</RAWID>") && !xml.contains("12321"));
	}

	@Test
	public void stepFourKeepsTheNestingOfAStoredSubjectWithoutLineBreaks() throws Exception
	{
		wizard();
		sme("/homework2/SetHomeworkAction.sme", "method", "go_step4", "user_setting", "<RD12_SELECT_STEP>ES</RD12_SELECT_STEP>");
		// A stored subject on one line, with a raw & in a title.
		sme("/homework2/SetHomeworkAction.sme", "method", "go_step5", "result_xml", "<HOMEWORK><BOOK code=\"B12\"><CONTENTS><TITLE>Tom & Jerry</TITLE></CONTENTS></BOOK></HOMEWORK>");
		String xml = step(4, "method", "init");
		// Step 4 re-indents the nesting with tabs and escapes the & as &amp;.
		assertTrue(xml, xml.contains("<BOOK code=\"B12\">\n\t\t<CONTENTS>\n\t\t\t<TITLE>Tom &amp; Jerry</TITLE>\n\t\t</CONTENTS>"));
	}

	@Test
	public void stepFiveSumsUpTheWizard() throws Exception
	{
		wizard();
		// Stores an empty HOMEWORK subject for the summary.
		sme("/homework2/SetHomeworkAction.sme", "method", "go_step5", "nrOpen", "N", "result_xml", "<HOMEWORK/>");
		String xml = step(5, "method", "final_info");
		// The summary holds the class and student names, the stored subject as given and the book
		// list per study code.
		assertTrue(xml, xml.contains("<CLASS_NAME>A반</CLASS_NAME>") && xml.contains("<USER_NAME>학생1[stu1_12]</USER_NAME>") && xml.contains("<HOMEWORK/>")
				&& xml.contains("<RD12_BOOK-LIST>Book12</RD12_BOOK-LIST>"));
	}
}
