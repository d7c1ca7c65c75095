package com.garvetec.bizwork.smcall;

import com.garvetec.core.control.ControllerTestBase;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

import org.junit.Before;

/**
 * The rows the phone and video call jobs share: academy 14000 with two students in two classes, two call tutors,
 * the weekly time slots, products, books, points, and paid bookings whose classes lie ahead of (or behind) today.
 * They go in once per test run; each test that writes uses rows of its own.
 */
public abstract class SMCallTestBase extends ControllerTestBase {

	/** The Monday of the week after next: every future class date of the rows lies after it. */
	protected static final LocalDate MONDAY = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY)).plusWeeks(1);
	private static boolean inserted;

	@Before
	public void sharedRows() throws Exception
	{
		if (inserted) {
			return;
		}
		inserted = true;
		sql("INSERT INTO SERVER_MST (RAWID, IP, DESCRIPTION) VALUES (14000, '127.0.0.1', 'localhost')");
		sql("INSERT INTO ACADEMY_MST (RAWID, USER_ID, PASSWD, NAME, FRANCHISE_CD, ORGANIZATION_TYPE_CD, SERVER_RAWID, IS_USED) "
				+ "VALUES (14000, 'aca_14', 'pw', '학원14', 'N', 'AC', 14000, 'Y')");
		sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, DEL_YN, USER_STATUS_CD, PARENTNUM) "
				+ "VALUES (14011, 14000, 'stu1_14', 'pw', '학생일', 'N', '01', '010-9'), (14012, 14000, 'stu2_14', 'pw', '학생이', 'N', '01', '010-8')");
		for (String day : new String[] { "01", "02", "03", "04", "05" }) {
			for (String hour : new String[] { "14", "15" }) {
				for (int minute = 0; minute < 60; minute += 10) {
					String mi = minute == 0 ? "00" : Integer.toString(minute);
					sql("INSERT INTO SCALL_TIME_MST (DAY_CD, HOUR_CD, MINUTE_CD, TIMEID) VALUES (?, ?, ?, ?)", day, hour, mi, day + hour + mi);
				}
			}
		}
		sql("INSERT INTO SCALL_TUTOR_MST (RAWID, NAME, DEL_YN, AC_TEACH_YN, TEST_YN, WRITE_YN, CALL_YN, VIDEO_YN, TEACH_ORDER) "
				+ "VALUES (14030, 'Tom', 'N', 'Y', 'N', 'N', 'Y', 'Y', 1), (14031, 'Ann', 'N', 'Y', 'N', 'N', 'Y', 'Y', 2)");
		sql("INSERT INTO SCALL_PRODUCT_MST (RAWID, CALL_PROD_TYPE_CD, CALL_TYPE_CD, USER_COUNT, CALL_TIME, PRICE, CP_PRICE, PRODUCT_NAME) VALUES "
				+ "(14040, 'SC', 'C', 1, 20, 1000, 800, 'C 1:1'), (14041, 'SC', 'C', 2, 20, 2000, 1600, 'C 1:2'), "
				+ "(14042, 'SC', 'P', 1, 10, 500, 400, 'P 1:1')");
		sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_NAME, TUTOR_RAWID, DEL_YN, CLASS_KIND_CD) "
				+ "VALUES (14020, 14000, '초등A', 14002, 'N', 'NC'), (14021, 14000, '초등B', 14002, 'N', 'NC')");
		sql("INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) "
				+ "VALUES (14050, 14020, 14011, 'NC'), (14051, 14020, 14012, 'NC'), (14052, 14021, 14012, 'NC')");
		sql("INSERT INTO BOOK_MST (RAWID, BOOK_CD, BOOK_NAME, CALL_STUDY_YN, DEL_YN, SM_LEVEL_CD) "
				+ "VALUES (14060, 'B14A', 'Book One', 'Y', 'N', '3'), (14061, 'B14B', 'Book Two', 'Y', 'N', '4')");
		for (int i = 0; i < 6; i++) {
			sql("INSERT INTO CONTENTS_MST (RAWID, UNIT_LEVEL, TITLE, TEXT_EN, STUDY_TYPE, DEL_YN, CALL_STUDY_YN, UNIT_ORDER) "
					+ "VALUES (?, ?, ?, 'text', 'RD', 'N', 'Y', ?)", 14070 + i, i < 4 ? "B14A" : "B14B", "Unit " + i, i);
		}
		sql("INSERT INTO CLASS_BOOK_LINK_MST (RAWID, ACADEMY_RAWID, CLASS_RAWID, BOOK_RAWID, START_DT, END_DT) VALUES "
				+ "(14080, 14000, 14020, 14060, DATE '2020-01-01', DATE '2099-12-31'), (14081, 14000, 14021, 14060, DATE '2020-01-01', DATE '2099-12-31')");
		sql("INSERT INTO ACADEMY_CASH_MST (RAWID, ACADEMY_RAWID, BUSINESS_TYPE, REMAIN_CASH, REMAIN_SAMPLE_CLASS_COUNT) VALUES (14090, 14000, 'AC', 100000, 2)");
		paid(14200, 14020, 14011, 14030, "011420", MONDAY);
		paid(14220, 14021, 14012, 14031, "021520", MONDAY.plusDays(1));
		paid(14240, 14020, 14011, 14030, "031500", MONDAY.minusWeeks(6).plusDays(2));
		paid(14260, 14021, 14012, 14031, "041400", MONDAY.plusDays(3));
		paid(14280, 14020, 14011, 14031, "051440", MONDAY.plusDays(4));
		paid(14300, 14021, 14012, 14030, "011500", MONDAY);
	}

	/**
	 * A paid booking (SCALL_PAY_TRX pay, one student) of four weekly 20-minute classes from the first date, each as a
	 * start row and its second ten minutes in SCALL_TIME_TRX (rawids pay+10 on), with the contents 14070-14073.
	 */
	private void paid(int pay, int classRawid, int user, int tutor, String timeid, LocalDate first) throws Exception
	{
		sql("INSERT INTO SCALL_PAY_TRX (RAWID, ACADEMY_RAWID, SCALL_PRODUCT_RAWID, CALL_TYPE_CD, START_DT, END_DT, CALL_COUNT, DEL_YN, PAY_YN, "
				+ "BOOKING_YN, CONTINUE_YN, CALL_COM_CD, AC_PRICE, TOT_PRICE, DISPLAY_YN, CALL_CLASS_CD, SUPPLEMENTRY_COUNT, SCALL_TUTOR_RAWID, CREATE_DT, PAY_DT) "
				+ "VALUES (?, 14000, 14040, 'C', ?, ?, 4, 'N', 'Y', 'N', 'N', 'SM', 1000, 4000, 'Y', 'AC', 1, -1, SYSDATE, SYSDATE)",
				pay, first.toString(), first.plusWeeks(3).toString());
		sql("INSERT INTO SCALL_USER_PAY_TRX (RAWID, SCALL_PAY_TRX_RAWID, CLASS_RAWID, USER_RAWID, DEL_YN) VALUES (?, ?, ?, ?, 'N')", pay + 1, pay, classRawid, user);
		for (int week = 0; week < 4; week++) {
			for (int part = 0; part < 2; part++) {
				String id = timeid.substring(0, 4) + String.format("%02d", Integer.parseInt(timeid.substring(4)) + part * 10);
				sql("INSERT INTO SCALL_TIME_TRX (RAWID, SCALL_PAY_TRX_RAWID, SCALL_TIME_TIMEID, CALL_DT, SCALL_TUTOR_RAWID, CALL_CLASS_CD, CALL_YN, "
						+ "CHANGE_YN, CONTENTS_RAWID, DEL_YN, START_YN, CREATE_DT) VALUES (?, ?, ?, ?, ?, 'AC', 'N', 'N', ?, 'N', ?, SYSDATE)",
						pay + 10 + week * 2 + part, pay, id, first.plusWeeks(week) + " " + id.substring(2, 4) + ":" + id.substring(4) + ":00",
						tutor, 14070 + week, part == 0 ? "Y" : "N");
			}
		}
	}

	/**
	 * A paid group (SCALL_GROUP_MST group, pay group+1) of student 14011 with tutor 14030 at the timeid (minute 00, 20 or 40),
	 * whose one 20-minute class (SCALL_TIME_TRX group+3 and group+4) is its last, on the timeid's weekday in the coming week; that date.
	 */
	protected LocalDate paidGroup(int group, String timeid) throws Exception
	{
		LocalDate day = LocalDate.now().plusDays(1);
		while (day.getDayOfWeek().getValue() != Integer.parseInt(timeid.substring(0, 2))) {
			day = day.plusDays(1);
		}
		sql("INSERT INTO SCALL_GROUP_MST (RAWID, ACADEMY_RAWID, SCALL_TUTOR_RAWID, CALL_CNT, SCALL_TIME_TIMEID, DEL_YN, GROUP_INFO, CALL_TYPE_CD, CALL_TIME, "
				+ "PRODUCT_TIME, START_DT, END_DT) VALUES (?, 14000, '14030', 1, ?, 'N', '14020_14011/a', 'C', ?, '20', ?, ?)",
				group, timeid, "x;" + timeid, day.toString(), day.toString());
		sql("INSERT INTO SCALL_PAY_TRX (RAWID, ACADEMY_RAWID, SCALL_PRODUCT_RAWID, CALL_TYPE_CD, SCALL_GROUP_RAWID, DEL_YN, PAY_YN, CALL_CLASS_CD, AC_PRICE, "
				+ "TOT_PRICE, CALL_COM_CD, CLASS_TUTOR_RAWID, START_DT, END_DT) VALUES (?, 14000, 14040, 'C', ?, 'N', 'Y', 'AC', 1000, 1000, 'SM', '14030', ?, ?)",
				group + 1, group, day.toString(), day.toString());
		sql("INSERT INTO SCALL_USER_PAY_TRX (RAWID, SCALL_PAY_TRX_RAWID, CLASS_RAWID, USER_RAWID, DEL_YN) VALUES (?, ?, 14020, 14011, 'N')", group + 2, group + 1);
		for (int part = 0; part < 2; part++) {
			String id = timeid.substring(0, 4) + String.format("%02d", Integer.parseInt(timeid.substring(4)) + part * 10);
			sql("INSERT INTO SCALL_TIME_TRX (RAWID, SCALL_PAY_TRX_RAWID, SCALL_TIME_TIMEID, CALL_DT, SCALL_TUTOR_RAWID, CALL_CLASS_CD, CALL_YN, CHANGE_YN, "
					+ "CONTENTS_RAWID, DEL_YN, START_YN) VALUES (?, ?, ?, ?, 14030, 'AC', 'N', 'N', 14070, 'N', ?)",
					group + 3 + part, group + 1, id, day + " " + id.substring(2, 4) + ":" + id.substring(4) + ":00", part == 0 ? "Y" : "N");
		}
		return day;
	}

	protected void loginAcademy() throws Exception
	{
		sme("/member/LoginCommand.sme", "method", "login", "user_type", "A", "user_id", "aca_14", "passwd", "pw");
	}

	protected void loginStudent() throws Exception
	{
		sme("/member/LoginCommand.sme", "method", "login", "user_type", "S", "user_id", "stu1_14", "passwd", "pw");
	}

	/** The first column of the first row the query gives, as text (null without a row). */
	protected String value(String query, Object... binds) throws Exception
	{
		Connection conn = DriverManager.getConnection(System.getProperty("jdbc.url"), "sa", "");
		try {
			PreparedStatement ps = conn.prepareStatement(query);
			for (int i = 0; i < binds.length; i++) {
				ps.setObject(i + 1, binds[i]);
			}
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			conn.close();
		}
	}
}
