package com.garvetec.bizwork.smcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class SMCallApplicationTest extends SMCallTestBase {

	static final String URL = "/smcall/SMCallApplication.sme";

	@Before
	public void login() throws Exception
	{
		loginAcademy();
	}

	/** A group of one student at the given tutor^timeid, saved through saveGroupBooking; its rawid. */
	private String group(String save, String tutorTimeids, String timeids) throws Exception
	{
		return sme(URL, "method", "saveGroupBooking", "step3_timeids", tutorTimeids, "call_type", "C", "call_com_cd", "SM",
				"class_minute", "20", "step3_save", save, "step3_timeid", "text;" + timeids, "menu", "C").getContentAsString();
	}

	@Test
	public void verify_time() throws Exception
	{
		String xml = sme(URL, "method", "verify_time", "call_type", "P", "select_time_list", "011400^031400", "period", "", "class_cnt", "1").getContentAsString();

		assertTrue(xml, xml.contains("<SAME_TUTOR>Y</SAME_TUTOR>"));
		assertTrue(xml, xml.contains("<CLASS_INFO timeid=\"031400\" tutor_rawid=\"1403"));
	}

	@Test
	public void update_period_info() throws Exception
	{
		String xml = sme(URL, "method", "update_period_info", "select_time_list", "011400^031400", "end_dt", MONDAY.plusDays(9).toString(),
				"menu", "C", "req_date", MONDAY.minusDays(1).toString()).getContentAsString();

		assertTrue(xml, xml.contains("<START_DT>" + MONDAY + "</START_DT>"));
		assertTrue(xml, xml.contains("<END_DT>" + MONDAY.plusDays(9) + "</END_DT>"));
		assertTrue(xml, xml.contains("<CLASS_CNT>4</CLASS_CNT>"));
	}

	@Test
	public void class_list() throws Exception
	{
		String xml = sme(URL, "method", "class_list", "search_text", "초등").getContentAsString();

		assertTrue(xml, xml.contains("<CLASS rawid=\"14020\" class_name=\"초등A\" />\n\t<CLASS rawid=\"14021\" class_name=\"초등B\" />"));
	}

	@Test
	public void saveGroupBooking() throws Exception
	{
		String rawid = group("14020_14011/a", "14030^051520", "051520");

		assertEquals("14020_14011/a", value("SELECT GROUP_INFO FROM SCALL_GROUP_MST WHERE RAWID = ? AND ACADEMY_RAWID = 14000", rawid));
		assertEquals("1", value("SELECT COUNT(*) FROM SCALL_PAY_TRX WHERE SCALL_GROUP_RAWID = ? AND PAY_YN = 'N'", rawid));
		assertEquals("-2", group("14020_14011/a", "14031^011420", "011420"));
	}

	@Test
	public void save_call_pay() throws Exception
	{
		String rawid = group("14021_14012/b", "14030^051500", "051500");
		String period = MONDAY.plusDays(4) + " ~ " + MONDAY.plusDays(18);

		assertEquals("1", sme(URL, "method", "save_call_pay", "period", period, "step3_group_rawid", rawid, "class_minute", "20").getContentAsString());
		assertEquals("3", value("SELECT COUNT(*) FROM SCALL_BOOKING_TIME_TRX BT JOIN SCALL_PAY_TRX SP ON SP.RAWID = BT.SCALL_PAY_TRX_RAWID "
				+ "WHERE SP.SCALL_GROUP_RAWID = ? AND BT.START_YN = 'Y'", rawid));
		assertEquals(MONDAY.plusDays(4).toString(), value("SELECT TO_CHAR(START_DT, 'YYYY-MM-DD') FROM SCALL_GROUP_MST WHERE RAWID = ?", rawid));
	}

	@Test
	public void updateContent() throws Exception
	{
		String rawid = group("14020_14011/a", "14031^021440", "021440");
		sme(URL, "method", "save_call_pay", "period", MONDAY.plusDays(1) + " ~ " + MONDAY.plusDays(8), "step3_group_rawid", rawid, "class_minute", "20");

		assertEquals("Book One", sme(URL, "method", "updateContent", "group_rawid", rawid, "group_content", "14071^14072").getContentAsString());
		assertEquals("14072", value("SELECT CAST(CONTENTS_RAWID AS INT) FROM SCALL_BOOKING_TIME_TRX BT JOIN SCALL_PAY_TRX SP "
				+ "ON SP.RAWID = BT.SCALL_PAY_TRX_RAWID WHERE SP.SCALL_GROUP_RAWID = ? AND BT.CALL_DT = ?", rawid, MONDAY.plusDays(8) + " 14:50:00"));
	}

	@Test
	public void delete_all_booking_afterTheLastGroupIsDeleted() throws Exception
	{
		String first = group("14021_14012/b", "14030^031400", "031400");
		String second = group("14021_14012/b", "14030^031420", "031420");
		assertEquals("선택한 예약 정보가 삭제되었습니다.",
				sme(URL, "method", "delete_group", "del_group_rawid", second, "menu", "C", "step3_group_rawid", "").getContentAsString());

		assertEquals("1", sme(URL, "method", "delete_all_booking", "menu", "C", "step", "3", "delete_group_rawids", first).getContentAsString());
		assertEquals("Y", value("SELECT DEL_YN FROM SCALL_GROUP_MST WHERE RAWID = ?", first));
		assertEquals("0", value("SELECT COUNT(*) FROM SCALL_PAY_TRX WHERE SCALL_GROUP_RAWID IN (?, ?)", first, second));
	}

	@Test
	public void application_complete() throws Exception
	{
		sql("INSERT INTO SCALL_PAY_TRX (RAWID, ACADEMY_RAWID, SCALL_PRODUCT_RAWID, CALL_TYPE_CD, DEL_YN, PAY_YN, BOOKING_YN, TOT_PRICE, CALL_CLASS_CD) "
				+ "VALUES (14600, 14000, 14040, 'C', 'N', 'N', 'Y', 2000, 'AC')");
		for (int i = 0; i < 2; i++) {
			sql("INSERT INTO SCALL_BOOKING_TIME_TRX (RAWID, SCALL_PAY_TRX_RAWID, SCALL_TIME_TIMEID, CALL_DT, SCALL_TUTOR_RAWID, CALL_CLASS_CD, "
					+ "CALL_YN, DEL_YN, START_YN, CONTENTS_RAWID) VALUES (?, 14600, '031540', ?, 14031, 'AC', 'N', 'N', 'Y', 14070)",
					14601 + i, MONDAY.plusDays(2 + 7 * i) + " 15:40:00");
		}
		int cash = Integer.parseInt(value("SELECT CAST(REMAIN_CASH AS INT) FROM ACADEMY_CASH_MST WHERE RAWID = 14090"));

		String xml = sme(URL, "method", "application_complete", "scall_pay_trx_rawid", "14600", "total_price", "2000", "sample_class", "N").getContentAsString();

		assertTrue(xml, xml.contains("<RESULT_CODE>1</RESULT_CODE>"));
		assertEquals("2", value("SELECT COUNT(*) FROM SCALL_TIME_TRX WHERE SCALL_PAY_TRX_RAWID = 14600"));
		assertEquals("0", value("SELECT COUNT(*) FROM SCALL_BOOKING_TIME_TRX WHERE SCALL_PAY_TRX_RAWID = 14600"));
		assertEquals("YN", value("SELECT PAY_YN || BOOKING_YN FROM SCALL_PAY_TRX WHERE RAWID = 14600"));
		assertEquals(Integer.toString(cash - 2000), value("SELECT CAST(REMAIN_CASH AS INT) FROM ACADEMY_CASH_MST WHERE RAWID = 14090"));
	}

	@Test
	public void groupClassList() throws Exception
	{
		sql("INSERT INTO SCALL_PAY_TRX (RAWID, ACADEMY_RAWID, SCALL_PRODUCT_RAWID, SCALL_GROUP_RAWID, AC_PRICE, CALL_COUNT, TOT_PRICE) "
				+ "VALUES (14620, 14000, 14041, 14621, 2000, 4, 8000)");
		sql("INSERT INTO SCALL_USER_PAY_TRX (RAWID, SCALL_PAY_TRX_RAWID, CLASS_RAWID, USER_RAWID) VALUES (14622, 14620, 14020, 14011), (14623, 14620, 14021, 14012)");

		MockHttpServletResponse res = sme(URL, "method", "groupClassList", "group_rawid", "14621");

		assertEquals("/common/template.jsp", res.getForwardedUrl());
		List<?> list = (List<?>) lastRequest.getAttribute("list");
		assertEquals(2, list.size());
		assertTrue(list.toString(), list.toString().contains("user_name=[초등B]학생이(stu2_14), user_cnt=2"));
	}

	@Test
	public void continue_verify_timeStartsAfterTheLastClass() throws Exception
	{
		sql("INSERT INTO SCALL_GROUP_MST (RAWID, ACADEMY_RAWID, SCALL_TUTOR_RAWID) VALUES (14641, 14000, '14030')");
		sql("INSERT INTO SCALL_PAY_TRX (RAWID, ACADEMY_RAWID, SCALL_PRODUCT_RAWID, CALL_TYPE_CD, CALL_COUNT, SCALL_GROUP_RAWID, DEL_YN, PAY_YN) "
				+ "VALUES (14640, 14000, 14042, 'P', 2, 14641, 'N', 'Y')");
		for (int week = 0; week < 2; week++) {
			sql("INSERT INTO SCALL_TIME_TRX (RAWID, SCALL_PAY_TRX_RAWID, SCALL_TIME_TIMEID, CALL_DT, SCALL_TUTOR_RAWID, START_YN, CHANGE_YN) "
					+ "VALUES (?, 14640, '041530', ?, 14030, 'Y', 'N')", 14642 + week, MONDAY.plusDays(3 + 7 * week) + " 15:30:00");
		}

		String xml = sme(URL, "method", "continue_verify_time", "menu", "UA", "select_class", "14640", "select_time_list", "041530",
				"class_cnt", "1").getContentAsString();

		assertTrue(xml, xml.contains("<CONTINUE_START_DT>" + MONDAY.plusDays(17) + "</CONTINUE_START_DT>"));
	}
}
