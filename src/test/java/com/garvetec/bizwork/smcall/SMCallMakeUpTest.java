/*
 * Tests the make-up and change controller. It covers the calendar and schedule XML, moving a class
 * to another date, time or tutor, changing a booking's students, and the class and change lists.
 * Every test runs logged in as the academy through the @Before method. Most writes go to the
 * shared bookings 14220, 14260 and 14300, to groups made by paidGroup, or to rows inserted inline.
 * The results are read back from the tables with value.
 */
package com.garvetec.bizwork.smcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;

public class SMCallMakeUpTest extends SMCallTestBase {

	static final String URL = "/smcall/SMCallMakeUp.sme";

	@Before
	public void login() throws Exception
	{
		loginAcademy();
	}

	@Test
	public void get_makeup_calendar() throws Exception
	{
		// The group runs from MONDAY to MONDAY+11, the Friday of the following week.
		sql("INSERT INTO SCALL_GROUP_MST (RAWID, ACADEMY_RAWID, START_DT, END_DT) VALUES (14700, 14000, ?, ?)", MONDAY.toString(), MONDAY.plusDays(11).toString());

		String xml = sme(URL, "method", "get_makeup_calendar", "req_date", MONDAY.minusDays(3).toString(), "group_rawid", "14700").getContentAsString();

		// The requested date lies three days before the group starts, yet the calendar opens on
		// the group's first day.
		assertTrue(xml, xml.startsWith("<RESULT>\n\t<DAY days=\"" + MONDAY + "\" off_yn=\"N\""));
		assertTrue(xml, xml.contains("<DAY days=\"" + MONDAY.plusDays(11) + "\""));
		// MONDAY+5 is a Saturday, which is left out, and MONDAY+12 lies past END_DT.
		assertFalse(xml, xml.contains(MONDAY.plusDays(5).toString()));
		assertFalse(xml, xml.contains(MONDAY.plusDays(12).toString()));
	}

	@Test
	public void save_makeup_classToATimeOnTheHour() throws Exception
	{
		// This moves week 1 of booking 14300 (Mondays at 15:00, tutor 14030) to Wednesday MONDAY+9
		// with tutor 14031 at 031500. Its rows are 14300+10+1×2+part, so 14312 and 14313.
		String xml = sme(URL, "method", "save_makeup_class", "scall_time", MONDAY.plusWeeks(1).toString(), "select_date", MONDAY.plusDays(9).toString(),
				"change_time", "14031^031500", "select_class", "14300").getContentAsString();

		assertTrue(xml, xml.contains("<RESULT_CODE>1</RESULT_CODE>"));
		// The start row takes the new timeid, and the second row takes the next ten minutes,
		// 031510.
		assertEquals("031500 " + MONDAY.plusDays(9) + " 15:00:00 Y", value("SELECT SCALL_TIME_TIMEID || ' ' || TO_CHAR(CALL_DT, 'YYYY-MM-DD HH24:MI:SS') || ' ' || CHANGE_YN "
				+ "FROM SCALL_TIME_TRX WHERE RAWID = 14312"));
		assertEquals("031510 " + MONDAY.plusDays(9) + " 15:10:00", value("SELECT SCALL_TIME_TIMEID || ' ' || TO_CHAR(CALL_DT, 'YYYY-MM-DD HH24:MI:SS') FROM SCALL_TIME_TRX WHERE RAWID = 14313"));
		// Both old rows are copied to the delete-time table under menu 'U1'.
		assertEquals("2", value("SELECT COUNT(*) FROM SCALL_DEL_TIME_TRX WHERE SCALL_TIME_TRX_RAWID IN (14312, 14313) AND MENU = 'U1'"));
		// paid() sets SUPPLEMENTRY_COUNT to 1, and this make-up uses it up.
		assertEquals("0", value("SELECT CAST(SUPPLEMENTRY_COUNT AS INT) FROM SCALL_PAY_TRX WHERE RAWID = 14300"));
	}

	@Test
	public void get_makeup_enquiry() throws Exception
	{
		// This moves week 2 of booking 14220 (MONDAY+15) to Thursday MONDAY+17 with tutor Tom. Its
		// start row is 14220+10+2×2 = 14234, the rawid checked below.
		sme(URL, "method", "save_makeup_class", "scall_time", MONDAY.plusDays(15).toString(), "select_date", MONDAY.plusDays(17).toString(),
				"change_time", "14030^041520", "select_class", "14220");
		// The enquiry is searched by today's year and month, cut from a "yyyy-MM-dd" date, not by
		// the class dates.
		String month = java.time.LocalDate.now().toString();

		sme(URL, "method", "get_makeup_enquiry", "search_class", "", "search_user", "14012", "year", month.substring(0, 4),
				"month", month.substring(5, 7), "menu", "U1");

		String list = lastRequest.getAttribute("list").toString();
		assertTrue(list, list.contains(", scall_time_trx_rawid=14234, ori_call_tutor=Ann, change_call_tutor=Tom}"));
	}

	@Test
	public void aReturnURLIntoWebInfGoesToTheTemplate() throws Exception
	{
		assertEquals("/common/template.jsp", sme(URL, "method", "completeList", "group_list", "0", "returnURL", "/WEB-INF/web.xml").getForwardedUrl());
		assertEquals("/new2014/common/template.jsp?viewURL=/new2014/x.jsp", sme(URL, "method", "completeList", "group_list", "0",
				"returnURL", "/new2014/common/template.jsp?viewURL=/new2014/x.jsp").getForwardedUrl());
	}

	@Test
	public void get_class_list() throws Exception
	{
		// The class is reached only through a deleted time row stamped today, so a search over
		// today's range lists it.
		sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_NAME, DEL_YN, CLASS_KIND_CD) VALUES (14730, 14000, 'Reading & Writing', 'N', 'NC')");
		sql("INSERT INTO SCALL_USER_PAY_TRX (RAWID, SCALL_PAY_TRX_RAWID, CLASS_RAWID, USER_RAWID, DEL_YN) VALUES (14731, 14732, 14730, 14011, 'N')");
		sql("INSERT INTO SCALL_TIME_TRX (RAWID, SCALL_PAY_TRX_RAWID, CALL_CLASS_CD) VALUES (14733, 14732, 'AC')");
		sql("INSERT INTO SCALL_DEL_TIME_TRX (RAWID, SCALL_TIME_TRX_RAWID, DELETED_DT) VALUES (14734, 14733, SYSDATE)");
		String today = LocalDate.now().toString();

		String xml = sme(URL, "method", "get_class_list", "from_dt", today, "to_dt", today).getContentAsString();

		// The ampersand in the class name must come back escaped as &amp; inside the XML
		// attribute.
		assertTrue(xml, xml.contains("<CLASS rawid=\"14730\" class_name=\"Reading &amp; Writing\" />"));
	}

	@Test
	public void saveCallDtChangeRefusesATimeAStudentHasBooked() throws Exception
	{
		// An unpaid booking 14720 of student 14012 holds Friday MONDAY+4 at 14:00. Moving booking
		// 14260, also of student 14012, onto 051400 must therefore be refused with "-2".
		sql("INSERT INTO SCALL_PAY_TRX (RAWID, ACADEMY_RAWID, DEL_YN, PAY_YN) VALUES (14720, 14000, 'N', 'N')");
		sql("INSERT INTO SCALL_USER_PAY_TRX (RAWID, SCALL_PAY_TRX_RAWID, CLASS_RAWID, USER_RAWID) VALUES (14721, 14720, 14021, 14012)");
		sql("INSERT INTO SCALL_BOOKING_TIME_TRX (RAWID, SCALL_PAY_TRX_RAWID, SCALL_TIME_TIMEID, CALL_DT, DEL_YN) VALUES (14722, 14720, '051400', ?, 'N')",
				MONDAY.plusDays(4) + " 14:00:00");

		assertEquals("-2", sme(URL, "method", "saveCallDtChange", "step3_timeids", "14030^051400", "step3_pay_rawid", "14260",
				"step3_timeid", "x", "continue_start_dt", "", "group_change_yn", "N", "step3_group_rawid", "").getContentAsString());
	}

	@Test
	public void saveUserChange() throws Exception
	{
		// The value holds two class_user entries joined by '^'. Booking 14220 goes from one
		// student to 14011 and 14012, so its product becomes the 1:2 product 14041.
		assertEquals("1", sme(URL, "method", "saveUserChange", "step3_save", "14020_14011/a^14021_14012/b", "step3_pay_rawid", "14220").getContentAsString());

		assertEquals("14011,14012", value("SELECT LISTAGG(CAST(USER_RAWID AS INT), ',') WITHIN GROUP (ORDER BY USER_RAWID) FROM SCALL_USER_PAY_TRX "
				+ "WHERE SCALL_PAY_TRX_RAWID = 14220"));
		assertEquals("14041 Y", value("SELECT CAST(SCALL_PRODUCT_RAWID AS INT) || ' ' || CHANGE_YN FROM SCALL_PAY_TRX WHERE RAWID = 14220"));
		assertEquals("2", value("SELECT COUNT(*) FROM SCALL_USER_CHANGE_TRX WHERE CASH_USE_TYPE_CD = 'UU' AND BACKUP_RAWID = "
				+ "(SELECT MAX(RAWID) FROM SCALL_USER_BACKUP_TRX WHERE SCALL_PAY_TRX_RAWID = 14220)"));
		// An unknown booking rawid answers "-3".
		assertEquals("-3", sme(URL, "method", "saveUserChange", "step3_save", "14020_14011/a", "step3_pay_rawid", "14999").getContentAsString());
	}

	@Test
	public void get_schedule() throws Exception
	{
		// This group's Thursday class lies outside the Monday that is asked about below.
		paidGroup(14590, "041500");

		String xml = sme(URL, "method", "get_schedule", "select_day", MONDAY.plusWeeks(2).toString(), "scall_group_rawid", "14590", "select_class", "14591")
				.getContentAsString();

		// Each slot names one tutor: Tom (TEACH_ORDER 1) where he is free. Ann is named at 14:20,
		// where Tom's booking 14200 holds that week, and at 15:00, where his booking 14300 does.
		// No 14:10 slot is listed.
		assertTrue(xml, xml.startsWith("<RESULT>\n\t<SCHEDULE tutor_list=\"14030^011400\" time=\"14:00\" timeid=\"011400\" />\n"
				+ "\t<SCHEDULE tutor_list=\"14031^011420\" time=\"14:20\" timeid=\"011420\" />\n"));
		assertTrue(xml, xml.contains("<SCHEDULE tutor_list=\"14031^011500\" time=\"15:00\" timeid=\"011500\" />"));
	}

	@Test
	public void saveCallDtChange() throws Exception
	{
		// The group's coming Monday class at 14:40 has pay 14596 and time rows 14598 and 14599.
		paidGroup(14595, "011440");
		// This is the first Friday after today, the day the Friday timeid 051420 moves the class
		// to.
		LocalDate friday = LocalDate.now().plusDays(1);
		while (friday.getDayOfWeek() != java.time.DayOfWeek.FRIDAY) {
			friday = friday.plusDays(1);
		}

		assertEquals("1", sme(URL, "method", "saveCallDtChange", "step3_timeids", "14031^051420", "step3_pay_rawid", "14596", "step3_timeid", "x",
				"continue_start_dt", "", "group_change_yn", "Y", "step3_group_rawid", "14595").getContentAsString());
		// The second row becomes 14:30, ten minutes after the new start, with tutor Ann and
		// CHANGE_YN 'Y'.
		assertEquals("051430 " + friday + " 14:30:00 14031 Y", value("SELECT SCALL_TIME_TIMEID || ' ' || TO_CHAR(CALL_DT, 'YYYY-MM-DD HH24:MI:SS') || ' ' "
				+ "|| CAST(SCALL_TUTOR_RAWID AS INT) || ' ' || CHANGE_YN FROM SCALL_TIME_TRX WHERE RAWID = 14599"));
		assertEquals("011440", value("SELECT SCALL_TIME_TIMEID FROM SCALL_TIME_DEL_TRX WHERE SCALL_TIME_TRX_RAWID = 14598 AND MENU = 'UA'"));
		// With group_change_yn 'Y', the group's own timeid follows the move.
		assertEquals("051420", value("SELECT SCALL_TIME_TIMEID FROM SCALL_GROUP_MST WHERE RAWID = 14595"));
	}
}
