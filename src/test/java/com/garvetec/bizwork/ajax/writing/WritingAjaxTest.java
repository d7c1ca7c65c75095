/*
 * Builds one shared set of writing rows once per class, then calls each writing ajax command as an
 * academy (type "A") or tutor (type "T") login. Each test checks the XML it returns and, where the
 * command writes, the rows it changed. Setup rows are never removed, so tests that add rows use
 * their own rawids (13735 and up), and assertions that count rows rely on those ids not
 * overlapping. Common writings are addressed as "C:" plus a WRITING_CLASS_TRX rawid. A user row
 * with no class writing is addressed by its own rawid with a "P:" or "E:" prefix.
 */
package com.garvetec.bizwork.ajax.writing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvetec.core.control.ControllerTestBase;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ajax commands of writing correction: enquiry, correction, deadlines and deletion, comments by SMS or memo, coupons.
 */
public class WritingAjaxTest extends ControllerTestBase {

	/**
	 * The seven placeholders are RAWID, WRITING_CLASS_TRX_RAWID, USER_RAWID, SUBJECT_DT,
	 * WRITING_TITLE, WRITING_CHECK_CD and WRITING_SCORE. Class 13720, tutor 13702, book 13704 and
	 * type W13 are fixed. The three dates reappear as submitted (05-01) and corrected (05-03)
	 * dates in outputs, and a null class-writing rawid makes the row an individual writing.
	 */
	static final String WU = "INSERT INTO WRITING_USER_TRX (RAWID, WRITING_CLASS_TRX_RAWID, CLASS_RAWID, USER_RAWID, TUTOR_RAWID, BOOK_RAWID, "
			+ "WRITING_TYPE_CD, SUBJECT_DT, WRITING_TITLE, WRITING_YN, WRITING_CHECK_CD, WRITING_SCORE, REWRITING_YN, DEL_YN, WRITING, "
			+ "WRITING_CHECK, WRITING_CHECK_COMMENT, REWRITING, WITH_HOMEWORK_YN, SCRIPT_PICTURE_YN, WRITING_FIRST_DT, WRITING_DT, CHECK2_DT) "
			+ "VALUES (?, ?, 13720, ?, 13702, 13704, 'W13', ?, ?, 'Y', ?, ?, 'N', 'N', 'It is big.', '<div><font style=\"c\">It is big.</font></div>', "
			+ "'Nice', 'It is very big.', 'N', 'N', DATE '2030-05-01', DATE '2030-05-02', DATE '2030-05-03')";

	@BeforeClass
	public static void rows() throws Exception
	{
		new WritingAjaxTest().insertRows();
	}

	void insertRows() throws Exception
	{
		sql("INSERT INTO SERVER_MST (RAWID, IP) VALUES (13700, '127.0.0.1')");
		// With i = 1 and 2, the academy rawid 13700 + i * 7 - 6 gives 13701 and 13708. Both
		// students, 13711 and 13712, belong to academy 13701 and are linked to class 13720.
		// Academy 13708 gets no writing or SMS account, which remainCouponXml relies on for its
		// zero counts.
		for (int i = 1; i <= 2; i++) {
			sql("INSERT INTO ACADEMY_MST (RAWID, USER_ID, PASSWD, NAME, FRANCHISE_CD, ORGANIZATION_TYPE_CD, SERVER_RAWID, IS_USED, TEL_NUMBER) "
					+ "VALUES (?, ?, 'pw', '학원', 'N', 'AC', 13700, 'Y', '0213')", 13700 + i * 7 - 6, i == 1 ? "aw_aca_13" : "aw_aca2_13");
			// SHELNUM and PARENTNUM become 01013000001 and 01013999991 for i = 1, the numbers the
			// phone and SMS tests expect.
			sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, NAME, SHELNUM, PARENTNUM) VALUES (?, 13701, ?, ?, ?, ?)", 13710 + i,
					"aw_stu" + i + "_13", "학생" + i, "0101300000" + i, "0101399999" + i);
			sql("INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID) VALUES (?, 13720, ?)", 13720 + i, 13710 + i);
		}
		sql("INSERT INTO TUTOR_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, DEL_YN) VALUES (13702, 13701, 'aw_tut_13', 'pw', '강사', 'N')");
		// Inserting through NOT EXISTS leaves an existing W13 code row alone instead of adding a
		// duplicate.
		sql("INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME) SELECT 13703, 'WRITING_TYPE_CD', 'W13', '학원13' FROM DUAL "
				+ "WHERE NOT EXISTS (SELECT 1 FROM CODE_MST WHERE CATEGORY = 'WRITING_TYPE_CD' AND CODE = 'W13')");
		sql("INSERT INTO BOOK_MST (RAWID, BOOK_CD, BOOK_NAME) VALUES (13704, 'B13A', 'Book')");
		sql("INSERT INTO CONTENTS_MST (RAWID, UNIT_LEVEL, TITLE, TEXT_EN) VALUES (13705, 'B13A', 'Unit', 'Hello')");
		// These two counts are reported as BEYOND 5 and SMCALL 7 by remain_coupon_xml.
		sql("INSERT INTO WRITING_ACADEMY_MST (RAWID, ACADEMY_RAWID, BE_REMAIN_CNT, SMCALL_REMAIN_CNT) VALUES (13706, 13701, 5, 7)");
		// Only two SMS are available, enough for the two-recipient send and too few for the
		// three-recipient one.
		sql("INSERT INTO SMS_ACADEMY_MST (RAWID, ACADEMY_RAWID, REMAIN_COUNT) VALUES (13709, 13701, 2)");
		sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_NAME) VALUES (13720, 13701, '반')");
		sql("INSERT INTO WRITING_CLASS_TRX (RAWID, CLASS_RAWID, BOOK_RAWID, SUBJECT_DT, WRITING_TITLE, WRITING_TYPE_CD) "
				+ "VALUES (13730, 13720, 13704, DATE '2030-05-10', 'My Family', 'W13')");
		// Student 1's copy of common writing 13730 is checked "2E" with score 90 and is shown as
		// O(90). Student 2's copy below is "2M" with score 80 and is shown as △(80).
		sql(WU, 13732, 13730, 13711, "2030-05-10", "My Family", "2E", 90);
		sql(WU, 13733, 13730, 13712, "2030-05-10", "My Family", "2M", 80);
		// No class writing, so 13734 is an individual writing due 2030-05-12 that is listed as
		// P:13734 or E:13734.
		sql(WU, 13734, null, 13712, "2030-05-12", "My Dream", "2E", 100);
	}

	@Test
	public void enquiryList() throws Exception
	{
		login("A", "aw_aca_13");
		// From 2030-05-08 with period x_1, both 13730 (due 05-10) and 13734 (due 05-12) appear.
		// The rates show both copies submitted (2/2) but only the "2E" copy counted as checked
		// (1/2).
		String xml = ajax("/ajax/writing/EnquiryWriting.ajax", "method", "enquiry_list", "class_list", "13720", "enquiry_dt", "2030-05-08",
				"period_type", "x_1", "order", "SUBJECT_DT", "resultObjectName", "res").getContentAsString();

		assertTrue(xml, xml.contains("<table-id>tbl_writing_result</table-id>"));
		assertTrue(xml, xml.matches("(?s).*>C:13730</rawid>.*>2/2</writing_rate>.*>1/2</writing_check_rate>.*>P:13734</rawid>.*"));

		// The "day" period on 2030-05-12 keeps only the writing due that day, so common writing
		// 13730 drops out.
		xml = ajax("/ajax/writing/EnquiryWriting.ajax", "method", "enquiry_list", "class_list", "13720", "enquiry_dt", "2030-05-12",
				"period_type", "day", "order", "SUBJECT_DT", "resultObjectName", "res").getContentAsString();
		assertTrue(xml, xml.contains(">P:13734</rawid>") && !xml.contains("C:13730"));
	}

	@Test
	public void detailView() throws Exception
	{
		login("A", "aw_aca_13");
		String xml = ajax("/ajax/writing/EnquiryWriting.ajax", "method", "detail_view", "writing_rawid", "C:13730").getContentAsString();

		assertTrue(xml, xml.startsWith("<RESULT>\n\t<TOPIC title=\"My Family\" />"));
		// submitted takes WRITING_FIRST_DT and corrected takes CHECK2_DT. The mark is O for check
		// code 2E and △ for 2M.
		assertTrue(xml, xml.contains("user_name=\"학생1[aw_stu1_13]\" submitted=\"O(2030-05-01) \" corrected=\"O(2030-05-03)\""));
		assertTrue(xml, xml.contains("user_name=\"학생2[aw_stu2_13]\" submitted=\"O(2030-05-01) \" corrected=\"△(2030-05-03)\""));

		// With nothing written and check code 'N', every status column is expected as a bare X
		// with no date.
		sql("INSERT INTO WRITING_USER_TRX (RAWID, CLASS_RAWID, USER_RAWID, WRITING_TITLE, WRITING_YN, WRITING_CHECK_CD, DEL_YN) "
				+ "VALUES (13738, 13720, 13711, 'Todo', 'N', 'N', 'N')");
		assertEquals("<RESULT>\n\t<TOPIC title=\"Todo\" />\n\t<USER>\n\t\t<LIST rawid=\"13738\" class_name=\"반\" user_name=\"학생1[aw_stu1_13]\" "
				+ "submitted=\"X\" corrected=\"X\" final_editing=\"X\" writing_yn=\"N\" />\n\t</USER>\n</RESULT>\n",
				ajax("/ajax/writing/EnquiryWriting.ajax", "method", "detail_view", "writing_rawid", "P:13738").getContentAsString());
	}

	@Test
	public void getCommomUserList() throws Exception
	{
		login("A", "aw_aca_13");

		// Type C with 13730 lists the two students holding that common writing. A P id with no
		// rows yields the single NOLIST element.
		assertEquals("<RESULT>\n\t<LIST user_name=\"학생1[aw_stu1_13]\" />\n\t<LIST user_name=\"학생2[aw_stu2_13]\" />\n</RESULT>\n",
				ajax("/ajax/writing/EnquiryWriting.ajax", "method", "get_commom_user_list", "writing_type", "C", "writing_rawid", "13730")
						.getContentAsString());
		assertEquals("<RESULT>\n\t<NOLIST user_name=\"검색 결과가 없습니다.\"/>\n</RESULT>\n",
				ajax("/ajax/writing/EnquiryWriting.ajax", "method", "get_commom_user_list", "writing_type", "P", "writing_rawid", "13799")
						.getContentAsString());
	}

	@Test
	public void getDraftNcomment() throws Exception
	{
		sql("INSERT INTO CONTENTS_MST (RAWID, TEXT_EN, TEXT_KR) VALUES (13792, 'Hello', '안녕')");
		sql("INSERT INTO USER_HOMEWORK_TRX (RAWID, CONTENTS_RAWID) VALUES (13737, 13792)");
		// The draft row starts as a copy of the template. The update clears the correction fields
		// and links homework 13737, whose contents supply TEXT_EN and TEXT_KR.
		sql(WU, 13736, null, 13711, "2030-06-01", "Draft", "N", null);
		sql("UPDATE WRITING_USER_TRX SET WRITING_CHECK = NULL, WRITING_CHECK_COMMENT = NULL, WITH_HOMEWORK_YN = 'Y', USER_HOMEWORK_RAWID = 13737 WHERE RAWID = 13736");
		login("T", "aw_tut_13");

		// With WRITING_CHECK null, the student's own text "It is big." is returned; three words
		// give WORD_CNT 3, a null score prints 0 and a null comment prints empty.
		assertEquals("<RESULT>\n\t<WRITING_CHECK>It is big.</WRITING_CHECK>\n\t<WRITING_TITLE>Draft</WRITING_TITLE>\n\t<WORD_CNT>3</WORD_CNT>\n"
				+ "\t<WRITING_CHECK_COMMENT></WRITING_CHECK_COMMENT>\n\t<WRITING_SCORE>0</WRITING_SCORE>\n\t<TEXT_EN>Hello</TEXT_EN>\n"
				+ "\t<TEXT_KR>안녕</TEXT_KR>\n</RESULT>\n",
				ajax("/ajax/writing/WriteTeaching.ajax", "method", "get_draftNcomment", "writing_rawid", "13736").getContentAsString());
	}

	@Test
	public void getNeatDraftNcomment() throws Exception
	{
		// TEXT_EN is split on CRLF into an intro, an '@==' question block and a '#==' answer
		// block. The answer "New answer" becomes correcttext, and the fifth TEXT_TIME line "2,5"
		// becomes starttime 2 and endtime 5 of QUIZ_0.
		sql("INSERT INTO CONTENTS_MST (RAWID, TEXT_EN, TEXT_TIME, STREAM_URL) VALUES (13791, 'Intro' || CHR(13) || CHR(10) || '@==' || CHR(13) || CHR(10) "
				+ "|| 'Q?' || CHR(13) || CHR(10) || '#==' || CHR(13) || CHR(10) || 'New answer', 'x' || CHR(13) || CHR(10) || 'x' || CHR(13) || CHR(10) "
				+ "|| 'x' || CHR(13) || CHR(10) || 'x' || CHR(13) || CHR(10) || '2,5', 's.mp3')");
		sql("INSERT INTO USER_HOMEWORK_TRX (RAWID, CONTENTS_RAWID) VALUES (13793, 13791)");
		sql("INSERT INTO USER_ESSAY_TRX (RAWID, USER_HOMEWORK_RAWID, ESSAY_TYPE_CD, CORRECT_COMMENT, TUTOR_TYPE, TUTOR_RAWID, SCORE) "
				+ "VALUES (13794, 13793, 'ESSAY', 'ok', 'AT', 13702, 40)");
		sql("INSERT INTO ESSAY_SCORE_TRX (RAWID, USER_ESSAY_RAWID, TAST_COMPLETION_MARK, LANGUAGE_USE_MARK, DISCOURSE_MARK, CONTENT_MARK, SCORE) "
				+ "VALUES (13795, 13794, 1, 2, 3, 4, 40)");
		sql("INSERT INTO USER_ESSAY_HISTORY_TRX (RAWID, USER_ESSAY_RAWID, QUIZ_INDEX, FIRST_ESSAY, FIRST_SPEECH) VALUES (13796, 13794, '1', 'My essay text', 's1')");
		// These neat-writing commands are called as the tutor, who is named in TUTOR_NAME through
		// the essay's TUTOR_RAWID 13702.
		login("T", "aw_tut_13");

		// WRITING_CHECK and FIRST_ESSAY both carry the history row's "My essay text", whose three
		// words give WORD_CNT 3. The marks come from the ESSAY_SCORE_TRX row.
		assertEquals("<RESULT>\n\t<WRITING_CHECK>My essay text</WRITING_CHECK>\n\t<ESSAY_TYPE>ESSAY</ESSAY_TYPE>\n\t<ESSAY_RAWID>13794</ESSAY_RAWID>\n"
				+ "\t<WORD_CNT>3</WORD_CNT>\n\t<CORRECT_COMMENT>ok</CORRECT_COMMENT>\n\t<FIRST_ESSAY>My essay text</FIRST_ESSAY>\n"
				+ "\t<FIRST_SPEECH>s1</FIRST_SPEECH>\n\t<TUTOR_NAME>강사</TUTOR_NAME>\n\t<SCORE tast_completion_mark=\"1\" language_use_mark=\"2\" "
				+ "discourse_mark=\"3\" content_mark=\"4\" score=\"40\" ></SCORE>\n\t<QUIZ> \n\t\t<QUIZ_0 starttime=\"2\" endtime=\"5\" "
				+ "correcttext=\"New answer\" soundurl=\"s.mp3\"></QUIZ_0>\n\t</QUIZ> \n</RESULT>\n",
				ajax("/ajax/writing/WriteTeaching_neat.ajax", "method", "get_draftNcomment", "contents_rawid", "13791", "homework_rawid", "13793")
						.getContentAsString());

		// two speeches of one homework: the hierarchy links each quiz to the next one of the same homework, either essay's
		sql("INSERT INTO USER_HOMEWORK_TRX (RAWID, CONTENTS_RAWID) VALUES (13780, 13791)");
		// Each entry is "essay rawid:quiz index:speech", split on ':' into one history row, with
		// rawids 13786 to 13790.
		String[] speech = {"13783:1:a1", "13783:2:a2", "13783:3:a3", "13785:1:b1", "13785:2:b2"};
		sql("INSERT INTO USER_ESSAY_TRX (RAWID, USER_HOMEWORK_RAWID, ESSAY_TYPE_CD, CORRECT_COMMENT) VALUES (13783, 13780, 'SPEECH', 'ok'), (13785, 13780, 'SPEECH', 'ok')");
		for (int i = 0; i < speech.length; i++) {
			String[] f = speech[i].split(":");
			sql("INSERT INTO USER_ESSAY_HISTORY_TRX (RAWID, USER_ESSAY_RAWID, QUIZ_INDEX, FIRST_SPEECH) VALUES (?, ?, ?, ?)", 13786 + i, f[0], f[1], f[2]);
		}
		String xml = ajax("/ajax/writing/WriteTeaching_neat.ajax", "method", "get_draftNcomment", "contents_rawid", "13791", "homework_rawid", "13780")
				.getContentAsString();
		assertTrue(xml, xml.startsWith("<RESULT>\n\t<WRITING_CHECK></WRITING_CHECK>\n\t<ESSAY_TYPE>SPEECH</ESSAY_TYPE>"));
		// Either essay may be reported, so the pattern accepts both. For 13783, quizzes 1 and 2
		// come from 13785 (b1, b2) and quiz 3 from its own a3; for 13785 only b1|b2.
		assertTrue(xml, xml.matches("(?s).*>13783</ESSAY_RAWID>.*<FIRST_ESSAY></FIRST_ESSAY>\n\t<FIRST_SPEECH>b1\\|b2\\|a3</FIRST_SPEECH>.*"
				+ "|.*>13785</ESSAY_RAWID>.*<FIRST_ESSAY></FIRST_ESSAY>\n\t<FIRST_SPEECH>b1\\|b2</FIRST_SPEECH>.*"));
		// These speeches have no ESSAY_SCORE_TRX row, so the speech marks and the score print as
		// empty strings.
		assertTrue(xml, xml.contains("fluency_mark=\"\" pronunciation_mark=\"\" score=\"\" ></SCORE>"));
	}

	@Test
	public void saveWriting() throws Exception
	{
		sql(WU, 13735, null, 13711, "2030-06-01", "Correct", "N", null);
		login("T", "aw_tut_13");

		// "@percent;" and "@amp;" in the draft are stored as % and &. save_type 1 keeps the window
		// open, with no check_close, and sets code 2M.
		String xml = ajax("/ajax/writing/WriteTeaching.ajax", "method", "save_writing", "writing_rawid", "13735", "draft", "<div>50@percent; @amp;</div>",
				"comment", "ok", "save_type", "1", "score", "90").getContentAsString();
		assertTrue(xml, xml.contains("첨삭 저장이 완료되었습니다.") && !xml.contains("check_close"));
		assertEquals("<div>50% &</div> ok 90 2M", value("SELECT WRITING_CHECK||' '||WRITING_CHECK_COMMENT||' '||WRITING_SCORE||' '||WRITING_CHECK_CD "
				+ "FROM WRITING_USER_TRX WHERE RAWID = 13735"));

		// save_type 0 closes the window with check_close() and moves the code to 2E.
		xml = ajax("/ajax/writing/WriteTeaching.ajax", "method", "save_writing", "writing_rawid", "13735", "draft", "d", "comment", "c",
				"save_type", "0", "score", "78").getContentAsString();
		assertTrue(xml, xml.contains("check_close();"));
		assertEquals("2E", value("SELECT WRITING_CHECK_CD FROM WRITING_USER_TRX WHERE RAWID = 13735"));

		// With no draft, comment or score, the save reports an error, and the stored draft stays
		// "d" from the previous call.
		xml = ajax("/ajax/writing/WriteTeaching.ajax", "method", "save_writing", "writing_rawid", "13735", "save_type", "1").getContentAsString();
		assertTrue(xml, xml.contains("첨삭 저장 중 오류가 발생하였습니다."));
		assertEquals("d", value("SELECT WRITING_CHECK FROM WRITING_USER_TRX WHERE RAWID = 13735"));
	}

	@Test
	public void saveNeatCorrection() throws Exception
	{
		sql("INSERT INTO USER_ESSAY_TRX (RAWID, ESSAY_TYPE_CD, CORRECT_YN, STATUS) VALUES (13761, 'ESSAY', 'N', 'SUBMITTED')");
		sql("INSERT INTO USER_ESSAY_TRX (RAWID, ESSAY_TYPE_CD, CORRECT_YN, STATUS) VALUES (13762, 'SPEECH', 'N', 'SUBMITTED')");
		login("T", "aw_tut_13");

		// Here save_type 0 keeps the window open and leaves the essay unfinished: CORRECT_YN stays
		// N and STATUS stays SUBMITTED.
		String xml = ajax("/ajax/writing/WriteTeaching_neat.ajax", "method", "save", "essay_rawid", "13761", "draft", "fixed@amp;", "comment", "ok",
				"save_type", "0", "essay_type", "ESSAY").getContentAsString();
		assertTrue(xml, xml.contains("첨삭 저장이 완료되었습니다.") && !xml.contains("check_close"));
		xml = ajax("/ajax/writing/WriteTeaching_neat.ajax", "method", "save", "essay_rawid", "13762", "draft", "x", "comment", "good",
				"save_type", "1", "essay_type", "SPEECH").getContentAsString();
		assertTrue(xml, xml.contains("check_close();"));

		assertEquals("fixed& ok N SUBMITTED", value("SELECT CORRECT||' '||CORRECT_COMMENT||' '||CORRECT_YN||' '||STATUS FROM USER_ESSAY_TRX WHERE RAWID = 13761"));
		// The leading space shows CORRECT stays null for the SPEECH, although draft "x" was sent.
		// save_type 1 sets CORRECT_YN 'Y' and STATUS FINALEDITING.
		assertEquals(" good Y FINALEDITING", value("SELECT CORRECT||' '||CORRECT_COMMENT||' '||CORRECT_YN||' '||STATUS FROM USER_ESSAY_TRX WHERE RAWID = 13762"));
	}

	@Test
	public void userListAndPhoneNumbers() throws Exception
	{
		login("A", "aw_aca_13");
		// A common and an individual id can be mixed in one comma list, giving the students of
		// 13730 plus the owner of 13734.
		String xml = ajax("/ajax/writing/WritingCommentManage.ajax", "method", "user_list", "selected_rawid", "C:13730,P:13734", "resultObject", "res")
				.getContentAsString();

		assertTrue(xml, xml.contains("<table-id>tbl_user_list</table-id>"));
		assertTrue(xml, xml.matches("(?s).*>학생1\\[aw_stu1_13\\]</user_name>.*>O\\(90\\)</corrected>.*>학생2\\[aw_stu2_13\\]</user_name>.*"));
		assertTrue(xml, xml.contains(">△(80)</corrected>") && xml.contains(">O(100)</corrected>"));

		// Phones come from SHELNUM and PARENTNUM for the listed user rawids, one ROW per user.
		assertEquals("<RESULT>\n\t<ROW user_name=\"학생1[aw_stu1_13]\" student_phone=\"01013000001\" parent_phone=\"01013999991\" />\n"
				+ "\t<ROW user_name=\"학생2[aw_stu2_13]\" student_phone=\"01013000002\" parent_phone=\"01013999992\" />\n</RESULT>\n",
				ajax("/ajax/writing/WritingCommentManage.ajax", "method", "get_phone_number", "select_list", "13711,13712").getContentAsString());
	}

	@Test
	public void sendCommentBySmsOrMemo() throws Exception
	{
		login("A", "aw_aca_13");
		// sms_send_type "P" sends to the parent phones. Each EM_TRAN row is expected to carry the
		// parent phone, student name, the academy's TEL_NUMBER as callback and the message, tagged
		// with the academy's login id in TRAN_ETC2.
		String xml = ajax("/ajax/writing/WritingCommentManage.ajax", "method", "send_comment", "send_by", "S", "sms_send_type", "P",
				"user_list", "13711,13712", "user_phone_list", "01013000001,01013000002", "parent_phone_list", "01013999991,01013999992",
				"subject", "첨삭", "msg", "첨삭이 끝났습니다").getContentAsString();
		assertTrue(xml, xml.contains("메세지가 전송되었습니다."));
		assertEquals("01013999991 학생1 0213 첨삭이 끝났습니다,01013999992 학생2 0213 첨삭이 끝났습니다",
				value("SELECT LISTAGG(TRAN_PHONE||' '||TRAN_ETC1||' '||TRAN_CALLBACK||' '||TRAN_MSG, ',') WITHIN GROUP (ORDER BY TRAN_PHONE) "
						+ "FROM EM_TRAN WHERE TRAN_ETC2 = 'aw_aca_13'"));

		// Three recipients exceed the two SMS granted in setup, so the send is refused and no
		// "again" row is written.
		xml = ajax("/ajax/writing/WritingCommentManage.ajax", "method", "send_comment", "send_by", "S", "sms_send_type", "S",
				"user_list", "13711,13712,13711", "user_phone_list", "01013000001,01013000002,01013000001", "subject", "s", "msg", "again")
				.getContentAsString();
		assertTrue(xml, xml.contains("잔여 SMS가 부족합니다."));
		assertEquals("0", value("SELECT COUNT(*) FROM EM_TRAN WHERE TRAN_MSG = 'again'"));

		// send_by "M" writes one MAIL_BOX_TRX memo per student, sent by academy 13701 with sender
		// type A.
		ajax("/ajax/writing/WritingCommentManage.ajax", "method", "send_comment", "send_by", "M", "user_list", "13711,13712", "subject", "메모",
				"msg", "잘 했어요");
		assertEquals("13711 13701 A 메모 잘 했어요,13712 13701 A 메모 잘 했어요",
				value("SELECT LISTAGG(RECEIVER_RAWID||' '||SENDER_RAWID||' '||SENDER_TYPE_CD||' '||TITLE||' '||NOTE, ',') WITHIN GROUP (ORDER BY RECEIVER_RAWID) "
						+ "FROM MAIL_BOX_TRX WHERE SENDER_RAWID = 13701"));
	}

	@Test
	public void withoutALoginEachCommandAsksForOne() throws Exception
	{
		// Each command is called with no parameters and no session, and must answer with
		// result-type 7 and the login message.
		String[] urls = { "/ajax/writing/WriteTeaching.ajax", "/ajax/writing/WriteTeaching_neat.ajax", "/ajax/writing/WritingCommentManage.ajax",
				"/ajax/writing/WritingManage_neat.ajax" };
		for (String url : urls) {
			String xml = ajax(url).getContentAsString();
			assertTrue(xml, xml.contains("<result-type>7</result-type>") && xml.contains("로그인을 해야 이용할 수 있습니다."));
		}
		// The coupon command answers a missing login with its own message text instead of
		// result-type 7.
		String xml = ajax("/ajax/writing/WritingCoupon.ajax", "method", "remain_coupon_xml").getContentAsString();
		assertTrue(xml, xml.contains("로그인이 끊어졌습니다. 다시 로그인해 주세요."));
	}

	@Test
	public void remainCouponXml() throws Exception
	{
		login("T", "aw_tut_13");
		assertEquals("<WRITING_REMAIN_COUNT>\n\t<BEYOND>5</BEYOND>\n\t<SMCALL>7</SMCALL>\n</WRITING_REMAIN_COUNT>\n",
				ajax("/ajax/writing/WritingCoupon.ajax", "method", "remain_coupon_xml").getContentAsString());

		// Clearing the session drops the tutor login, so the next login starts a new session for
		// the second academy.
		session = null;
		login("A", "aw_aca2_13");
		// Academy 13708 has no WRITING_ACADEMY_MST row, so both counts are expected as 0.
		assertEquals("<WRITING_REMAIN_COUNT>\n\t<BEYOND>0</BEYOND>\n\t<SMCALL>0</SMCALL>\n</WRITING_REMAIN_COUNT>\n",
				ajax("/ajax/writing/WritingCoupon.ajax", "method", "remain_coupon_xml").getContentAsString());
	}

	@Test
	public void deleteInit() throws Exception
	{
		login("A", "aw_aca_13");
		// C:13730 expands to its two user rows, 13732 and 13733, and E:13734 adds itself. Three
		// rows split on "<row>" give four pieces.
		String xml = ajax("/ajax/writing/WritingManage.ajax", "method", "delete_init", "selected_rawid", "C:13730,E:13734", "resultObject", "res")
				.getContentAsString();

		assertEquals(xml, 4, xml.split("<row>").length);
		assertTrue(xml, xml.matches("(?s).*<table-id>tbl_writing_delete_list</table-id>.*>13732</rawid>.*>학생1\\[aw_stu1_13\\]</user_name>"
				+ ".*>13733</rawid>.*>13734</rawid>.*>My Dream</writing_title>.*"));
	}

	@Test
	public void delete() throws Exception
	{
		sql(WU, 13741, null, 13711, "2030-06-01", "Del", "N", null);
		sql(WU, 13742, null, 13712, "2030-06-01", "Del", "N", null);
		login("A", "aw_aca_13");

		// Plain rawids name the user rows directly; deletion is expected to set DEL_YN to 'Y', not
		// to remove rows.
		String xml = ajax("/ajax/writing/WritingManage.ajax", "method", "delete", "selected_rawid", "13741,13742").getContentAsString();
		assertTrue(xml, xml.contains("선택한 첨삭이 정상적으로 삭제되었습니다."));
		assertEquals("2", value("SELECT COUNT(*) FROM WRITING_USER_TRX WHERE RAWID IN (13741, 13742) AND DEL_YN = 'Y'"));
	}

	@Test
	public void deadlineExtensionListAndUpdateSubjectDt() throws Exception
	{
		sql("INSERT INTO WRITING_CLASS_TRX (RAWID, CLASS_RAWID, BOOK_RAWID, SUBJECT_DT, WRITING_TITLE, WRITING_TYPE_CD) "
				+ "VALUES (13751, 13720, 13704, DATE '2030-06-01', 'Late', 'W13')");
		sql(WU, 13752, 13751, 13711, "2030-06-01", "Late", "N", null);
		sql(WU, 13753, null, 13712, "2030-06-01", "Late too", "N", null);
		login("A", "aw_aca_13");

		// The individual row E:13753 is listed before the common C:13751, and writing_div tells
		// the two kinds apart.
		assertEquals("<RESULT>\n\t<ROW rawid=\"E:13753\" class_name=\"반\" book_name=\"Book\" writing_type_name=\"학원13\" writing_title=\"Late too\" "
				+ "subject_dt=\"2030-06-01\" writing_div=\"개별\" />\n\t<ROW rawid=\"C:13751\" class_name=\"반\" book_name=\"Book\" "
				+ "writing_type_name=\"학원13\" writing_title=\"Late\" subject_dt=\"2030-06-01\" writing_div=\"공통\" />\n</RESULT>\n",
				ajax("/ajax/writing/WritingManage.ajax", "method", "deadline_extension_list", "select_list", "C:13751,E:13753").getContentAsString());

		// Dates pair with ids by position. Updating C:13751 is expected to move both the class
		// writing and its user row 13752 to 2030-07-01, while E:13753 gets 2030-07-02.
		String xml = ajax("/ajax/writing/WritingManage.ajax", "method", "update_subject_dt", "rawid_list", "C:13751,E:13753",
				"value_list", "2030-07-01,2030-07-02").getContentAsString();
		assertTrue(xml, xml.contains("마감일 수정이 완료되었습니다."));
		assertEquals("2030-07-01 2030-07-01 2030-07-02", value("SELECT (SELECT TO_CHAR(SUBJECT_DT, 'YYYY-MM-DD') FROM WRITING_CLASS_TRX WHERE RAWID = 13751) "
				+ "||' '||LISTAGG(TO_CHAR(SUBJECT_DT, 'YYYY-MM-DD'), ' ') WITHIN GROUP (ORDER BY RAWID) FROM WRITING_USER_TRX WHERE RAWID IN (13752, 13753)"));
	}

	@Test
	public void detailList() throws Exception
	{
		login("A", "aw_aca_13");
		String xml = ajax("/ajax/writing/WritingManage.ajax", "method", "detail_list", "select_list", "P:13734", "order", "USER_NAME")
				.getContentAsString();

		assertEquals("<RESULT>\n\t<TOPIC title=\"My Dream\" />\n\t<USER>\n\t\t<LIST rawid=\"13734\" class_name=\"반\" user_name=\"학생2[aw_stu2_13]\" "
				+ "submitted=\"O(2030-05-01) \" corrected=\"O(2030-05-03)\" final_editing=\"X\" writing_yn=\"N\" />\n\t</USER>\n</RESULT>\n", xml);
	}

	@Test
	public void detailListOfNoWriting() throws Exception
	{
		login("A", "aw_aca_13");
		// An id with no rows gives an empty RESULT element rather than an error.
		assertEquals("<RESULT>\n</RESULT>\n",
				ajax("/ajax/writing/WritingManage.ajax", "method", "detail_list", "select_list", "P:13799", "order", "USER_NAME").getContentAsString());
	}

	/**
	 * detail_list accepts a single selected writing, and two ids are expected to fail with a
	 * RuntimeException.
	 */
	@Test(expected = RuntimeException.class)
	public void detailListOfTwoSelectedWritings() throws Exception
	{
		login("A", "aw_aca_13");
		ajax("/ajax/writing/WritingManage.ajax", "method", "detail_list", "select_list", "C:13730,P:13734", "order", "USER_NAME");
	}

	@Test
	public void viewCorrect() throws Exception
	{
		login("A", "aw_aca_13");
		String xml = ajax("/ajax/writing/WritingManage.ajax", "method", "view_correct", "select_rawid", "13732").getContentAsString();

		// The print view drops the outer div of WRITING_CHECK, XML-escapes the inner font markup
		// and leaves a trailing space.
		assertTrue(xml, xml.contains("<WRITING_CHECK_PRINT>&lt;font style=&quot;c&quot;&gt;It is big.&lt;/font&gt; </WRITING_CHECK_PRINT>"));
		assertTrue(xml, xml.contains("<SCORE>90</SCORE>") && xml.contains("<TUTOR_NAME>강사</TUTOR_NAME>") && xml.contains("<CHECK_DT>2030-05-03</CHECK_DT>"));
	}

	@Test
	public void viewCorrectOfAWritingNotYetRewritten() throws Exception
	{
		sql(WU, 13739, null, 13712, "2030-06-02", "Once", "2M", 80);
		// With REWRITING null, an empty REWRITING element is still written, directly before SCORE.
		sql("UPDATE WRITING_USER_TRX SET REWRITING = NULL WHERE RAWID = 13739");
		login("A", "aw_aca_13");
		String xml = ajax("/ajax/writing/WritingManage.ajax", "method", "view_correct", "select_rawid", "13739").getContentAsString();

		assertTrue(xml, xml.contains("<REWRITING></REWRITING>\n\t<SCORE>80</SCORE>") && xml.endsWith("<CHECK_DT>2030-05-03</CHECK_DT>\n</RESULT>\n"));
	}

	@Test
	public void viewCorrectOfAWritingWithoutATutor() throws Exception
	{
		sql(WU, 13740, null, 13711, "2030-06-03", "Alone", "N", null);
		// With no tutor, the view is still expected to run from WRITING_TITLE through CHECK_DT.
		sql("UPDATE WRITING_USER_TRX SET TUTOR_RAWID = NULL WHERE RAWID = 13740");
		login("A", "aw_aca_13");
		String xml = ajax("/ajax/writing/WritingManage.ajax", "method", "view_correct", "select_rawid", "13740").getContentAsString();

		assertTrue(xml, xml.startsWith("<RESULT>\n\t<WRITING_TITLE>Alone</WRITING_TITLE>") && xml.endsWith("</CHECK_DT>\n</RESULT>\n"));
	}

	@Test
	public void viewNeatCorrection() throws Exception
	{
		// TEXT_TIME is the single line 'x', so no times are found and both times print as -1. The
		// sound URL is built from company, book, chapter and script rawid, as
		// CO/CO_BK_CH_13781.mp3.
		sql("INSERT INTO CT_SCRIPT_MST (RAWID, COMPANY_CD, BOOK_CD, CHAPTER_CD, TEXT_EN, TEXT_KR, DISP_EN, TEXT_TIME) VALUES (13781, 'CO', 'BK', 'CH', "
				+ "'Intro' || CHR(13) || CHR(10) || '@==' || CHR(13) || CHR(10) || 'Why?' || CHR(13) || CHR(10) || '#==' || CHR(13) || CHR(10) || 'Because', "
				+ "'소개' || CHR(13) || CHR(10) || '@==' || CHR(13) || CHR(10) || '왜?' || CHR(13) || CHR(10) || '#==' || CHR(13) || CHR(10) || '때문에', 'Intro', 'x')");
		sql("INSERT INTO CT_SCRIPT_LINK_MST (CONTENTS_RAWID, CT_SCRIPT_RAWID) VALUES (13705, 13781)");
		sql("INSERT INTO CT_QUIZ_MST (CT_SCRIPT_RAWID) VALUES (13781)");
		// With i = 0 and 1, this creates homework 13771 and 13775, essays 13772 (ESSAY) and 13776
		// (SPEECH), and score rows 13773 and 13777.
		for (int i = 0; i < 2; i++) {
			sql("INSERT INTO USER_HOMEWORK_TRX (RAWID, USER_RAWID, CLASS_RAWID, CONTENTS_RAWID, SUBJECT_DT, TITLE) VALUES (?, 13711, 13720, 13705, DATE '2030-05-10', 'NEAT')",
					13771 + i * 4);
			sql("INSERT INTO USER_ESSAY_TRX (RAWID, USER_HOMEWORK_RAWID, ESSAY_TYPE_CD, STATUS, CORRECT_YN, CORRECT, CORRECT_COMMENT, TUTOR_TYPE, TUTOR_RAWID, "
					+ "FIRST_RECORD_YN, SECOND_RECORD_YN, SCORE) VALUES (?, ?, ?, 'FINALEDITING', 'Y', 'fixed', 'ok', 'T', 13702, 'Y', 'Y', 70)",
					13772 + i * 4, 13771 + i * 4, i == 0 ? "ESSAY" : "SPEECH");
			sql("INSERT INTO ESSAY_SCORE_TRX (RAWID, USER_ESSAY_RAWID, TAST_COMPLETION_MARK, LANGUAGE_USE_MARK, DISCOURSE_MARK, FLUENCY_MARK, "
					+ "PRONUNCIATION_MARK, CONTENT_MARK, SCORE) VALUES (?, ?, 3, 4, 5, 1, 2, 6, 70)", 13773 + i * 4, 13772 + i * 4);
		}
		sql("INSERT INTO USER_ESSAY_HISTORY_TRX (RAWID, USER_ESSAY_RAWID, QUIZ_INDEX, FIRST_ESSAY, SECOND_ESSAY) VALUES (13774, 13772, '1', 'My essay', 'Again')");
		// Clearing CORRECT on the speech is what makes the second view expect an empty CORRECT
		// element.
		sql("UPDATE USER_ESSAY_TRX SET CORRECT = NULL WHERE RAWID = 13776");
		// The speech history rows carry quiz indexes 2 and 1, and their answers are expected
		// joined with '|' as a1.mp3|a2.mp3 and b1|b2.
		sql("INSERT INTO USER_ESSAY_HISTORY_TRX (RAWID, USER_ESSAY_RAWID, QUIZ_INDEX, FIRST_SPEECH, SECOND_SPEECH) VALUES (13779, 13776, '2', 'a2.mp3', 'b2')");
		sql("INSERT INTO USER_ESSAY_HISTORY_TRX (RAWID, USER_ESSAY_RAWID, QUIZ_INDEX, FIRST_SPEECH, SECOND_SPEECH) VALUES (13778, 13776, '1', 'a1.mp3', 'b1')");
		login("T", "aw_tut_13");

		String xml = ajax("/ajax/writing/WritingManage_neat.ajax", "method", "view_correct", "contents_rawid", "13705", "uh_rawid", "13771",
				"subject_dt", "2030-05-10").getContentAsString();
		assertTrue(xml, xml.contains("<CORRECT>fixed</CORRECT>") && xml.contains("<CORRECTOR>강사</CORRECTOR>"));
		assertTrue(xml, xml.contains("<SCORE tast_completion_mark=\"3\" language_use_mark=\"4\" discourse_mark=\"5\" content_mark=\"6\" score=\"70\" ></SCORE>"));
		assertTrue(xml, xml.contains("<FIRST_ANSWER>My essay</FIRST_ANSWER>\n\t<SECOND_ANSWER>Again</SECOND_ANSWER>"));
		assertTrue(xml, xml.contains("<QUIZ_0 starttime=\"-1\" endtime=\"-1\" correcttext=\"Because\" soundurl=\"CO/CO_BK_CH_13781.mp3\"></QUIZ_0>"));

		xml = ajax("/ajax/writing/WritingManage_neat.ajax", "method", "view_correct", "contents_rawid", "13705", "uh_rawid", "13775",
				"subject_dt", "2030-05-10").getContentAsString();
		assertTrue(xml, xml.contains("<CORRECT></CORRECT>") && xml.contains("<FIRST_ANSWER>a1.mp3|a2.mp3</FIRST_ANSWER>\n\t<SECOND_ANSWER>b1|b2</SECOND_ANSWER>"));
		assertTrue(xml, xml.contains("fluency_mark=\"1\" pronunciation_mark=\"2\" score=\"70\""));
	}

	/**
	 * Every account created in this class uses the password "pw", so only the user type and id
	 * vary.
	 */
	void login(String type, String id) throws Exception
	{
		sme("/member/LoginCommand.sme", "method", "login", "user_type", type, "user_id", id, "passwd", "pw");
	}
}
