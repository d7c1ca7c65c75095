/*
 * Tests the membership-manage action for academy 16300, set up once. The setup has a tutor, a
 * regular class 16330 with students 16301 and 16302, a TC class 16331, and student 16303 in no
 * class. Student 16301 also has two homework and two self-study rows dated today, plus partner
 * usage reports. Excel upload tests build an .xls in memory with POI; the request override then
 * wraps it as a multipart POST body. upload.path points at a temporary folder so the test can
 * inspect what the action saves, and it is cleared after the class. JUnit 4 creates a new instance
 * per test, so upload and uploadName start fresh in each test.
 */
package com.garvetec.bizwork.lms.membershipManage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvetec.core.control.ControllerTestBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;

public class LmsMembershipManageActionTest extends ControllerTestBase {

	static final String L = "/lms/membershipManage/LmsMembershipManageAction.sme";

	@ClassRule
	public static TemporaryFolder uploads = new TemporaryFolder();

	/** the .xls the next request uploads as a multipart body, under the file name uploadName */
	byte[] upload;
	String uploadName = "students.xls";

	@BeforeClass
	public static void rows() throws Exception
	{
		// The excel_upload folder must exist and upload.path must end with "/" before any request,
		// because the saved file path is built under it.
		uploads.newFolder("uploadFile", "excel_upload");
		System.setProperty("upload.path", uploads.getRoot().getPath() + "/");
		// A throwaway instance reaches the instance helper sql from this static method.
		LmsMembershipManageActionTest t = new LmsMembershipManageActionTest();
		t.sql("INSERT INTO SERVER_MST (RAWID, IP) VALUES (16300, '127.0.0.1')");
		t.sql("INSERT INTO ACADEMY_MST (RAWID, USER_ID, PASSWD, NAME, FRANCHISE_CD, ORGANIZATION_TYPE_CD, SERVER_RAWID, IS_USED, DEL_YN) "
				+ "VALUES (16300, 'l_aca_16', 'apw', '관리학원', 'N', 'AC', 16300, 'Y', 'N')");
		t.sql("INSERT INTO TUTOR_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, TUTOR_STATUS_CD, DEL_YN) VALUES (16310, 16300, 'l_tut_16', 'tpw', '박관리', '01', 'N')");
		t.sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_NAME, CLASS_KIND_CD, DEL_YN, TUTOR_RAWID) VALUES (16330, 16300, '엘반', 'NC', 'N', 16310)");
		t.sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_NAME, CLASS_KIND_CD, DEL_YN, TUTOR_RAWID) VALUES (16331, 16300, '특강', 'TC', 'N', 16310)");
		// i from 1 to 3 gives students 16301-16303 with ids l_stu1_16 to l_stu3_16; only the first
		// two are linked to class 16330 below.
		for (int i = 1; i <= 3; i++) {
			t.sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, USER_TYPE_CD, USER_STATUS_CD, DEL_YN) "
					+ "VALUES (?, 16300, ?, 'spw', ?, 'S', '01', 'N')", 16300 + i, "l_stu" + i + "_16", "관리학생" + i);
		}
		t.sql("INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) VALUES (16330, 16330, 16301, 'NC')");
		t.sql("INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) VALUES (16331, 16330, 16302, 'NC')");
		t.sql("INSERT INTO BOOK_MST (RAWID, BOOK_CD, BOOK_NAME, DEL_YN) VALUES (16340, 'BK16L', '관리책', 'N')");
		t.sql("INSERT INTO CONTENTS_MST (RAWID, UNIT_LEVEL, STUDY_TYPE) VALUES (16340, 'BK16L', 'RD')");
		// i of 0 and 1 gives homework rows 16350-16351 and self-study rows 16360-16361, all for
		// student 16301 in class 16330.
		for (int i = 0; i < 2; i++) {
			t.sql("INSERT INTO USER_HOMEWORK_TRX (RAWID, USER_RAWID, CLASS_RAWID, CONTENTS_RAWID, SUBJECT_DT, TITLE, PROGRESS, DEL_YN) "
					+ "VALUES (?, 16301, 16330, 16340, TRUNC(SYSDATE), ?, 100, 'N')", 16350 + i, "Unit " + i);
			t.sql("INSERT INTO USER_STUDY_TRX (RAWID, USER_RAWID, CLASS_RAWID, CONTENTS_RAWID, START_DT, TITLE, PROGRESS) "
					+ "VALUES (?, 16301, 16330, 16340, SYSDATE, ?, 50)", 16360 + i, "Self " + i);
		}
		t.sql("INSERT INTO PARTNER_MST (RAWID, USER_ID, NAME, COMPANY_CD) VALUES (16320, 'l_par1_16', '리딩', 'LRD16')");
		t.sql("INSERT INTO PARTNER_MST (RAWID, USER_ID, NAME, COMPANY_CD) VALUES (16321, 'l_par2_16', '단어', 'LWD16')");
		// Two companies on one day and one company on another day let student_company group the
		// reports into two daily rows.
		t.sql("INSERT INTO USER_DAILY_PARTNER_REPORT (CHECK_DT, COMPANY_CD, USER_RAWID) VALUES (DATE '2024-05-03', 'LRD16', 16301)");
		t.sql("INSERT INTO USER_DAILY_PARTNER_REPORT (CHECK_DT, COMPANY_CD, USER_RAWID) VALUES (DATE '2024-05-03', 'LWD16', 16301)");
		t.sql("INSERT INTO USER_DAILY_PARTNER_REPORT (CHECK_DT, COMPANY_CD, USER_RAWID) VALUES (DATE '2024-05-09', 'LRD16', 16301)");
	}

	@AfterClass
	public static void clearUploadPath()
	{
		System.clearProperty("upload.path");
	}

	@Override
	protected MockHttpServletRequest request(String path, String... params)
	{
		MockHttpServletRequest req = super.request(path, params);
		// Without an upload the request is left as the base class built it.
		if (upload != null) {
			// The boundary B16 must match the one declared in the Content-Type below;
			// head.length() equals the encoded byte count only while uploadName stays ASCII, as
			// both names used here are.
			String head = "--B16\r\nContent-Disposition: form-data; name=\"uploadFile\"; filename=\"" + uploadName + "\"\r\n"
					+ "Content-Type: application/vnd.ms-excel\r\n\r\n";
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			body.write(head.getBytes(), 0, head.length());
			body.write(upload, 0, upload.length);
			// 11 is the byte length of CRLF, "--B16--", CRLF (2 + 7 + 2), which closes the
			// multipart body.
			body.write("\r\n--B16--\r\n".getBytes(), 0, 11);
			req.setMethod("POST");
			req.setContentType("multipart/form-data; charset=utf-8; boundary=B16");
			req.setContent(body.toByteArray());
		}
		return req;
	}

	/** a sheet as the upload form has it: a title row, a header row, then No, name, id, password, grade, English name, mail */
	static byte[] xls(String[]... rows) throws Exception
	{
		// Data rows start at sheet row 2 and their cells start at column 1, leaving column 0 (the
		// No column) empty; a null entry still advances r, so its sheet row is never created and
		// reads as blank.
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet();
		sheet.createRow(0).createCell(0).setCellValue("학생 등록");
		sheet.createRow(1).createCell(1).setCellValue("이름");
		for (int r = 0; r < rows.length; r++) {
			if (rows[r] == null)
				continue;
			HSSFRow row = sheet.createRow(r + 2);
			for (int c = 0; c < rows[r].length; c++) {
				row.createCell(c + 1).setCellValue(rows[r][c]);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		return out.toByteArray();
	}

	List<?> list(String name)
	{
		return (List<?>) lastRequest.getAttribute(name);
	}

	Object field(String list, int row, String key)
	{
		// Each row is cast to LinkedHashMap, so a list holding another map type fails here with
		// ClassCastException.
		return ((LinkedHashMap<?, ?>) list(list).get(row)).get(key);
	}

	@Test
	public void onlyAnAcademyOrTutorLogin() throws Exception
	{
		assertEquals("/common/error.jsp", sme(L, "method", "studentList").getForwardedUrl());
		assertEquals("로그인을 해야 사용할 수 있습니다.", lastRequest.getAttribute("RESULT_MSG"));
		login("S", "l_stu1_16", "spw");
		assertEquals("/common/error.jsp", sme(L, "method", "studentList").getForwardedUrl());
		assertEquals("현재 계정으로 사용할 수 없는 메뉴입니다.", lastRequest.getAttribute("ERROR_MSG"));
	}

	@Test
	public void studentList() throws Exception
	{
		login("A", "l_aca_16", "apw");
		sme(L, "method", "studentList");
		// Row 0 is the no-class group (class_rawid -1) holding student 16303, and row 1 is class
		// 16330 with its two students.
		assertEquals("-1|미편성|1", field("classStudentList", 0, "class_rawid") + "|" + field("classStudentList", 0, "class_name") + "|" + field("classStudentList", 0, "class_cnt"));
		assertEquals("16330|엘반|2", field("classStudentList", 1, "class_rawid") + "|" + field("classStudentList", 1, "class_name") + "|" + field("classStudentList", 1, "class_cnt"));
	}

	@Test
	public void studentListForwardsToAReturnUrlOutsideWebInfOnly() throws Exception
	{
		login("A", "l_aca_16", "apw");
		assertEquals("/common/template.jsp", sme(L, "method", "studentList", "returnURL", "/WEB-INF/web.xml").getForwardedUrl());
		assertEquals("/new2014/common/template.jsp?viewURL=/new2014/x.jsp", sme(L, "method", "studentList", "returnURL", "/new2014/common/template.jsp?viewURL=/new2014/x.jsp").getForwardedUrl());
	}

	@Test
	public void registMembershipAndStudentList() throws Exception
	{
		login("T", "l_tut_16", "tpw");
		sme(L, "method", "registMembership");
		// Both jobs are expected to put a 35-entry year list on the request.
		assertEquals(35, list("year").size());
		sme(L, "method", "student_list");
		assertEquals(35, list("year").size());
	}

	@Test
	public void regExcelStudentRegistersOnlyWhenEveryRowPasses() throws Exception
	{
		login("A", "l_aca_16", "apw");
		// The first row's grade 초9 makes the whole upload refuse with gradeChk N and listCount 2,
		// and no user is created even though the second row is valid.
		upload = xls(new String[] {"엑셀셋", "lxlsc16", "cde345", "초9", "Carl", "xc@example.com"},
				new String[] {"엑셀넷", "lxlsd16", "def456", "초1", "Dan", "xd@example.com"});
		String refused = sme(L, "method", "regExcelStudent").getContentAsString();
		assertTrue(refused, refused.contains("\"gradeChk\":\"N\"") && refused.contains("\"listCount\":\"2\""));
		assertEquals("0", value("SELECT COUNT(*) FROM USER_MST WHERE USER_ID LIKE 'lxls%'"));

		upload = xls(new String[] {"엑셀학생", "lxlsa16", "abc123", "초3", "Alice", "xa@example.com"},
				new String[] {"엑셀둘", "lxlsb16", "bcd234", "중1", "Bob", "xb@example.com"});
		assertEquals("{\"excel_list\":[{\"resultYn\":\"Y\"}],\"listCount\":\"2\"}", sme(L, "method", "regExcelStudent").getContentAsString());
		// The second upload stores the password as given, grade 초3 as E3 and 중1 as M1, status 01,
		// and one USER_STATUS_TRX row per student.
		assertEquals("abc123|E3|Alice|01", value("SELECT PASSWD || '|' || GRADE_CD || '|' || ENNAME || '|' || USER_STATUS_CD FROM USER_MST WHERE ACADEMY_RAWID = 16300 AND USER_ID = 'lxlsa16'"));
		assertEquals("M1", value("SELECT GRADE_CD FROM USER_MST WHERE USER_ID = 'lxlsb16'"));
		assertEquals("2", value("SELECT COUNT(*) FROM USER_STATUS_TRX WHERE USER_RAWID IN (SELECT RAWID FROM USER_MST WHERE USER_ID LIKE 'lxls%')"));
	}

	@Test
	public void regExcelStudentSkipsABlankRow() throws Exception
	{
		login("A", "l_aca_16", "apw");
		upload = xls(new String[] {"빈줄앞", "lblka16", "efg567", "초2", "Eve", "xe@example.com"}, null,
				new String[] {"빈줄뒤", "lblkb16", "fgh678", "초4", "Fay", "xf@example.com"});
		// The blank middle row is not counted in listCount and does not stop the rows after it
		// from being registered.
		assertEquals("{\"excel_list\":[{\"resultYn\":\"Y\"}],\"listCount\":\"2\"}", sme(L, "method", "regExcelStudent").getContentAsString());
		assertEquals("2", value("SELECT COUNT(*) FROM USER_MST WHERE USER_ID IN ('lblka16', 'lblkb16')"));
	}

	@Test
	public void regExcelStudentKeepsNoServerScript() throws Exception
	{
		login("A", "l_aca_16", "apw");
		// A .jsp name with script content is uploaded; afterwards no file in the upload folder may
		// end in .jsp.
		uploadName = "students.jsp";
		upload = "<% out.print(1); %>".getBytes();
		sme(L, "method", "regExcelStudent");
		for (String name : new File(uploads.getRoot(), "uploadFile/excel_upload").list()) {
			assertTrue(name, !name.endsWith(".jsp"));
		}
	}

	@Test
	public void searchList() throws Exception
	{
		login("A", "l_aca_16", "apw");
		// Type S searches student names and type T searches tutor names.
		String students = sme(L, "method", "search_list", "user_type", "S", "search_name_val", "관리학생").getContentAsString();
		assertTrue(students, students.contains("l_stu1_16") && students.contains("l_stu3_16"));
		assertTrue(sme(L, "method", "search_list", "user_type", "T", "search_name_val", "박관리").getContentAsString().contains("\"rawid\":\"16310\""));
	}

	@Test
	public void memberDetail() throws Exception
	{
		login("A", "l_aca_16", "apw");
		sme(L, "method", "member_detail", "user_type", "T", "member_rawid", "16310");
		assertEquals("l_tut_16", field("memberDetail", 0, "user_id"));
		sme(L, "method", "member_detail", "user_type", "S", "member_rawid", "16301", "class_rawid", "16330");
		// Student 16301 has no month record in this academy and is expected to show status 04.
		assertEquals("관리학생1|04|미수강", field("memberDetail", 0, "user_name") + "|" + field("memberDetail", 0, "use_status_cd") + "|" + field("memberDetail", 0, "use_status"));
	}

	@Test
	public void memberDetailOfAMonthlyAcademyReadsTheMonthStatus() throws Exception
	{
		// PAY_CD M makes the academy monthly; each of its two students gets a USER_MONTH_MST row
		// pointing at the USER_MONTH_TRX with the same id.
		sql("INSERT INTO ACADEMY_MST (RAWID, USER_ID, PASSWD, NAME, FRANCHISE_CD, ORGANIZATION_TYPE_CD, SERVER_RAWID, IS_USED, DEL_YN, PAY_CD) "
				+ "VALUES (16370, 'l_mon_16', 'apw', '월정학원', 'N', 'AC', 16300, 'Y', 'N', 'M')");
		for (int i = 1; i <= 2; i++) {
			sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, NAME, DEL_YN) VALUES (?, 16370, ?, ?, 'N')", 16370 + i, "l_mon" + i + "_16", "월정학생" + i);
			sql("INSERT INTO USER_MONTH_MST (RAWID, ACADEMY_RAWID, USER_RAWID, USER_MONTH_TRX_RAWID, CREATE_DT) VALUES (?, 16370, ?, ?, SYSDATE)", 16370 + i, 16370 + i, 16370 + i);
		}
		// A month record with no STOP_DT reads as status 01, and one whose STOP_DT is the last day
		// of the month reads as 09.
		sql("INSERT INTO USER_MONTH_TRX (RAWID, ACADEMY_RAWID, USER_RAWID, APPLY_DT, CREATE_DT, WORKED_BY) VALUES (16371, 16370, 16371, SYSDATE - 1, SYSDATE, 'S')");
		sql("INSERT INTO USER_MONTH_TRX (RAWID, ACADEMY_RAWID, USER_RAWID, APPLY_DT, CREATE_DT, STOP_DT, WORKED_BY) VALUES (16372, 16370, 16372, SYSDATE - 1, SYSDATE, LAST_DAY(SYSDATE), 'W')");

		login("A", "l_mon_16", "apw");
		sme(L, "method", "member_detail", "user_type", "S", "member_rawid", "16371");
		assertEquals("01|수강", field("memberDetail", 0, "use_status_cd") + "|" + field("memberDetail", 0, "use_status"));
		sme(L, "method", "member_detail", "user_type", "S", "member_rawid", "16372");
		assertEquals("09|수강중지예정", field("memberDetail", 0, "use_status_cd") + "|" + field("memberDetail", 0, "use_status"));
	}

	@Test
	public void studentCompanyGroupsTheUsageByDay() throws Exception
	{
		login("A", "l_aca_16", "apw");
		sme(L, "method", "student_company", "member_rawid", "16301", "base_month", "2024-05");
		assertEquals(2, list("studentCompanyList").size());
		// The first day's row lists both companies, each prefixed by " / " in the order 단어 then
		// 리딩, with a use count of 2.
		assertEquals("2024-05-03|/ 단어 / 리딩|2", field("studentCompanyList", 0, "check_dt") + "|" + field("studentCompanyList", 0, "company_list") + "|" + field("studentCompanyList", 0, "use_cnt"));
	}

	@Test
	public void viewStudentList() throws Exception
	{
		login("A", "l_aca_16", "apw");
		// Only the two students linked to class 16330 appear, in rawid order; 16303 is left out.
		assertEquals("{\"data_list\":[{\"code\":\"16301\",\"user_id\":\"l_stu1_16\",\"name\":\"관리학생1\"},{\"code\":\"16302\",\"user_id\":\"l_stu2_16\",\"name\":\"관리학생2\"}]}",
				sme(L, "method", "view_student_list", "class_rawid", "16330").getContentAsString());
	}

	@Test
	public void getUserhomeworkHistoryAndGetUserStudy() throws Exception
	{
		login("T", "l_tut_16", "tpw");
		// As the tutor, both history jobs list student 16301's two rows in class 16330.
		sme(L, "method", "getUserhomeworkHistory", "member_rawid", "16301", "class_rawid", "16330");
		assertEquals(2, list("userHomeworkList").size());
		assertEquals("엘반", field("userClassList", 0, "class_name"));
		sme(L, "method", "getUserStudy", "member_rawid", "16301", "class_rawid", "16330");
		assertEquals(2, list("userHomeworkList").size());
	}

	@Test
	public void checkPossibilityYn() throws Exception
	{
		login("A", "l_aca_16", "apw");
		// The tutor's rawid answers M, and a rawid with no member answers N.
		sme(L, "method", "checkPossibilityYn", "member_rawid", "16310");
		assertEquals("{val:'M'}", lastRequest.getAttribute("retVal"));
		sme(L, "method", "checkPossibilityYn", "member_rawid", "16399");
		assertEquals("{val:'N'}", lastRequest.getAttribute("retVal"));
	}
}
