/*
 * Runs the homework and writing wizard at SetHomeworkAction.sme as the tutor tut_12 and checks
 * what it forwards to, writes into the request and response, and saves. rows() runs once and adds
 * to HomeworkRows' shared data two student homeworks of student 12001 with stored options, a class
 * homework and a writing of class 12101 two days ahead, and a student of another academy with a
 * writing. stepTwo() logs in and chooses class 12100 with students 12001 and 12002, which later
 * steps and saves read from the session. Counts are read with HomeworkRows.one and compared as
 * Strings.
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

public class SetHomeworkActionTest extends ControllerTestBase {

	static final String URL = "/homework2/SetHomeworkAction.sme";

	@BeforeClass
	public static void rows() throws Exception
	{
		HomeworkRows.insert();
		HomeworkRows.homework(12550, 12001, 12322, 2, 0);
		// LR and the FLOW template make 12550 a homework of the new tool; nr_check on it reports
		// LR.
		HomeworkRows.exec("UPDATE USER_HOMEWORK_TRX SET OPT_HOMEWORK = ?, LC_STUDY_CD = 'LR' WHERE RAWID = 12550", "<TEMPLETE/>" + HomeworkRows.FLOW);
		HomeworkRows.homework(12551, 12001, 12320, 2, 0);
		// 12551 holds only an RD12 step option, which userhomework_detail_study reads back.
		HomeworkRows.exec("UPDATE USER_HOMEWORK_TRX SET OPT_HOMEWORK = '<RD12_SELECT_STEP>ES</RD12_SELECT_STEP>' WHERE RAWID = 12551");
		HomeworkRows.exec("INSERT INTO CLASS_HOMEWORK_TRX (RAWID, ACADEMY_RAWID, CLASS_RAWID, CONTENTS_RAWID, TITLE, SUBJECT_DT, DEL_YN, CREATE_DT, OPT_HOMEWORK) "
				+ "VALUES (12555, 12000, 12101, 12320, 'Unit 1', TRUNC(SYSDATE) + 2, 'N', SYSDATE, '<RD12_SELECT_STEP>ES</RD12_SELECT_STEP>')");
		HomeworkRows.exec("INSERT INTO WRITING_USER_TRX (RAWID, USER_RAWID, CLASS_RAWID, WRITING_TITLE, SUBJECT_DT, WRITING_YN, DEL_YN) VALUES (12556, 12003, 12101, 'Winter', TRUNC(SYSDATE) + 2, 'N', 'N')");
		// a student of another academy with a writing
		HomeworkRows.exec("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, NAME) VALUES (12561, 12560, 'stu_12561', '다른학생')");
		// Class 12563 and academy 12560 appear nowhere else, so this writing must stay out of
		// tut_12's histories.
		HomeworkRows.exec("INSERT INTO WRITING_USER_TRX (RAWID, USER_RAWID, CLASS_RAWID, WRITING_TITLE, SUBJECT_DT, WRITING_YN, DEL_YN) VALUES (12562, 12561, 12563, 'Elsewhere', TRUNC(SYSDATE), 'N', 'N')");
	}

	void login() throws Exception
	{
		// Logs in as user type T; the CREATER_TYPE 'T' and CREATER_RAWID 12010 expected later come
		// from this user.
		sme("/member/LoginCommand.sme", "method", "login", "user_type", "T", "user_id", "tut_12", "passwd", "pw");
	}

	/**
	 * Puts "method" and its name in front of the name/value pairs; repeated names such as
	 * user_rawid send several values.
	 */
	MockHttpServletResponse go(String method, String... params) throws Exception
	{
		String[] all = new String[params.length + 2];
		all[0] = "method";
		all[1] = method;
		System.arraycopy(params, 0, all, 2, params.length);
		return sme(URL, all);
	}


	void stepTwo() throws Exception
	{
		login();
		// Chooses class 12100 and two students, which the wizard keeps for the later calls.
		go("go_step2", "class_rawid", "12100", "user_rawid", "12001", "user_rawid", "12002", "hw_type", "HW");
	}

	@Test
	public void stepsOneAndTwoRememberTheClassAndStudents() throws Exception
	{
		assertEquals("/common/end_session.jsp", go("go_step1").getForwardedUrl());
		stepTwo();
		assertEquals("학생1[stu1_12]외 1명", lastRequest.getAttribute("user_name"));
		assertEquals("G12 ", column(lastRequest, "get_division", "code"));
		go("go_writing");
		assertEquals("A반", lastRequest.getAttribute("class_name"));
		MockHttpServletResponse res = go("go_step1", "hw_type", "WT");
		assertEquals("/common/template.jsp", res.getForwardedUrl());
		// go_step1 returns the class and both students from the session, the students as one
		// comma-separated value.
		assertEquals("12100 12001,12002 WT", lastRequest.getAttribute("class_rawid") + " " + lastRequest.getAttribute("user_rawid") + " " + lastRequest.getAttribute("hw_type"));
	}

	@Test
	public void stepsThreeToFiveBuildTheSubjectAndTheClassHomeworkIsSaved() throws Exception
	{
		stepTwo();
		go("go_step3", "right_content_rawid", "12320", "right_content_rawid", "12321");
		go("go_step4", "user_setting", "<RD12_SELECT_STEP>ES</RD12_SELECT_STEP>", "nrOpen", "N");
		assertEquals("5", lastRequest.getAttribute("be_remain_cnt"));
		go("get_contentsInfo");
		String info = lastRequest.getAttribute("contentsInfo").toString();
		assertTrue(info, info.contains("<RAWID>12321</RAWID>") && info.contains("<ESSAY_YN>Y</ESSAY_YN>"));
		// One SUBJECT_DT has a time part and one does not; both are saved as plain days, as the
		// counts below check.
		go("go_step5", "nrOpen", "N", "result_xml", "<RESULT><HOMEWORK><BOOK>\n<CONTENTS><RAWID>12320</RAWID><SUBJECT_DT>" + HomeworkRows.day(15)
				+ " 00:00:00</SUBJECT_DT></CONTENTS>\n<CONTENTS><RAWID>12321</RAWID><SUBJECT_DT>" + HomeworkRows.day(16) + "</SUBJECT_DT></CONTENTS>\n</BOOK></HOMEWORK></RESULT>");
		MockHttpServletResponse res = go("homework_save", "common_homework_yn", "Y", "nrOpen", "N");

		assertEquals("/common/resultNaction.jsp", res.getForwardedUrl());
		// Two units for two students give the 4 in the message.
		assertEquals("4건의 과제가 출제되었습니다.", lastRequest.getAttribute("RESULT_MSG"));
		assertEquals("1", HomeworkRows.one("SELECT COUNT(*) FROM CLASS_HOMEWORK_TRX WHERE CLASS_RAWID = 12100 AND CONTENTS_RAWID = 12321 AND SUBJECT_DT = ? "
				+ "AND CREATER_TYPE = 'T' AND CREATER_RAWID = 12010", Date.valueOf(HomeworkRows.day(16))));
		// Both student rows for 12320 sit under a class homework of the same day(15), one per
		// student.
		assertEquals("2", HomeworkRows.one("SELECT COUNT(*) FROM USER_HOMEWORK_TRX UH JOIN CLASS_HOMEWORK_TRX CH ON CH.RAWID = UH.CLASS_HOMEWORK_TRX_RAWID "
				+ "WHERE CH.SUBJECT_DT = ? AND UH.SUBJECT_DT = ? AND UH.CONTENTS_RAWID = 12320", Date.valueOf(HomeworkRows.day(15)), Date.valueOf(HomeworkRows.day(15))));
		// After the save the session's homeworkMap is emptied.
		assertTrue(((java.util.Map<?, ?>) session.getAttribute("homeworkMap")).isEmpty());
	}

	@Test
	public void writingSaveSetsTheTopicsForTheChosenStudents() throws Exception
	{
		stepTwo();
		// obj_cnt 3 with no index 1 checks that a missing index is skipped: topic 0 takes its
		// lengths from len_text, topic 2 from min_text and max_text.
		MockHttpServletResponse res = go("writing_save", "obj_cnt", "3", "topic0", "Set12 Spring", "subject_dt0", HomeworkRows.day(17) + " 00:00:00",
				"proof_type0", "S", "len_text0", "30~150", "topic2", "Set12 Summer", "subject_dt2", HomeworkRows.day(18), "proof_type2", "A", "min_text2", "20",
				"max_text2", "90", "common_homework_yn", "N");

		assertEquals("/common/resultNaction.jsp", res.getForwardedUrl());
		// Two topics for two students give the 4 in the message.
		assertEquals("4건의 첨삭이 출제되었습니다", lastRequest.getAttribute("RESULT_MSG"));
		assertEquals("/homework2/set_homework2/step1.jsp?hw_type=WT", lastRequest.getAttribute("LOCATION"));
		assertEquals("2", HomeworkRows.one("SELECT COUNT(*) FROM WRITING_USER_TRX WHERE WRITING_TITLE = 'Set12 Summer' AND MIN_TEXT_LENGTH = 20 AND SUBJECT_DT = ?",
				Date.valueOf(HomeworkRows.day(18))));
		// The upper bound 150 of len_text "30~150" becomes MAX_TEXT_LENGTH.
		assertEquals("150", HomeworkRows.one("SELECT TO_CHAR(MAX(MAX_TEXT_LENGTH)) FROM WRITING_USER_TRX WHERE WRITING_TITLE = 'Set12 Spring' AND USER_RAWID = 12002"));
	}

	@Test
	public void classAndUserListsAreWrittenAsJson() throws Exception
	{
		login();
		MockHttpServletResponse res = go("get_class_list", "selected_class", "12101");
		// The whole body is compared, so key order and quoting must stay exactly as written.
		assertEquals("{\"classList\":[{\"rawid\":\"12100\",\"class_name\":\"A반\"},{\"rawid\":\"12101\",\"class_name\":\"B반\"}]}", res.getContentAsString());
		res = go("get_user_list", "class_rawid", "12101", "selected_user", "0");
		// selected_user 0 matches no student; class 12101 has only student 12003.
		assertEquals("{\"userList\":[{\"user_name\":\"학생3[stu3_12]\",\"rawid\":\"12003\"}]}", res.getContentAsString());
	}

	@Test
	public void historyAndBookListsFollowTheClass() throws Exception
	{
		stepTwo();
		go("get_class_homework", "history_type", "set", "class_rawid", "12101", "class_limit_cnt", "0");
		// history_type "set" lists 12555, dated two days ahead.
		assertTrue(column(lastRequest, "setHomeworkList", "rawid").contains("12555 "));
		go("get_user_history", "history_type", "user_set", "class_rawid", "12100", "user_rawid", "12001", "user_limit_cnt", "0");
		assertTrue(column(lastRequest, "setHomeworkList", "rawid").contains("12550 "));
		go("class_writing_history", "class_rawid", "12101", "class_writing_limit_cnt", "0");
		assertTrue(column(lastRequest, "setWritingList", "writing_title").contains("Winter"));
		go("user_writing_history", "user_rawid", "12003", "user_writing_limit_cnt", "0");
		assertTrue(column(lastRequest, "setWritingList", "writing_title").contains("Winter"));

		go("get_book_list", "study_cd", "NR", "division_cd", "G12");
		assertEquals("12311 12310 ", column(lastRequest, "booklist", "rawid"));
		go("getStudyList", "div_list", "G12");
		assertEquals("NR ", column(lastRequest, "getStudyList", "code"));
	}

	@Test
	public void userWritingHistoryLeavesOutAnotherAcademysStudent() throws Exception
	{
		login();
		go("user_writing_history", "user_rawid", "12561", "user_writing_limit_cnt", "0");
		assertEquals("", column(lastRequest, "setWritingList", "writing_title"));
	}

	@Test
	public void optionTemplatesOfTheOldAndTheNewTool() throws Exception
	{
		stepTwo();
		go("go_step3", "right_content_rawid", "12320", "right_content_rawid", "12322");
		go("step3_init", "nrOpen", "Y");
		assertEquals("RD12 ", column(lastRequest, "homework_default", "CODE"));
		go("step3_init_view", "class_rawid", "12100", "contents_list", "12320,12321", "nrOpen", "N");
		assertEquals("Book12", list(lastRequest, "homework_default").get(0).get("BOOK_LIST"));
		go("re_step3_init", "setting_type", "BASE", "study_type", "RD12", "grade_cd", "E12");
		assertEquals(1, ((List<?>) list(lastRequest, "homework_default").get(0).get("option_list")).size());
		go("nr_step3_init", "nrOpen", "Y");
		assertEquals("NR ELE", list(lastRequest, "nr_option").get(0).get("CODE") + " " + list(lastRequest, "nr_option").get(0).get("LEVEL_GROUP_CD"));
		go("re_nr_step3_init", "setting_type", "BASE", "study_type", "NR", "level_group_cd", "ELE");
		assertTrue(list(lastRequest, "nr_option").get(0).get("flow").toString().contains("pName=듣기"));
		go("nr_check", "homework_type", "U", "userhomework_rawid", "12550");
		assertEquals("LR", list(lastRequest, "nr_option").get(0).get("LC_STUDY_CD"));
		// 12555 holds no NR template, so nr_check answers "N".
		assertEquals("N", go("nr_check", "homework_type", "C", "classhomework_rawid", "12555").getContentAsString());
		go("classhomework_detail_study", "classhomework_rawid", "12555");
		assertEquals("ES", list(lastRequest, "homework_default").get(0).get("SELECT_STEP"));
		go("userhomework_detail_study", "userhomework_rawid", "12551");
		assertEquals("RD12 E12", list(lastRequest, "homework_default").get(0).get("CODE") + " " + list(lastRequest, "homework_default").get(0).get("GRADE_CD"));
	}

	@Test
	public void returnUrlStaysOutOfWebInf() throws Exception
	{
		login();
		// A returnURL under /WEB-INF falls back to the template page; one outside it is forwarded
		// as given.
		assertEquals("/common/template.jsp", go("user_writing_history", "user_rawid", "12003", "user_writing_limit_cnt", "0", "returnURL", "/WEB-INF/web.xml").getForwardedUrl());
		assertEquals("/new2014/common/template.jsp?viewURL=/new2014/x.jsp", go("user_writing_history", "user_rawid", "12003", "user_writing_limit_cnt", "0", "returnURL", "/new2014/common/template.jsp?viewURL=/new2014/x.jsp").getForwardedUrl());
	}

	@Test
	public void nrOpenSaysWhetherTheAcademyUsesTheNewTool() throws Exception
	{
		login();
		// The answer is the plain body "Y" for this academy.
		assertEquals("Y", go("nrOpen").getContentAsString());
	}
}
