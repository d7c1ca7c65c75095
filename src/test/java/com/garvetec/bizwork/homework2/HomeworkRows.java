/*
 * Inserts, once per class loader, the academy, people, classes, codes, books, contents and
 * new-tool template that the homework tests build on, and offers static helpers around them.
 * insert guards the one-time setup with a flag; homework and exec add rows through a fresh
 * instance's inherited sql. one reads a single value over its own JDBC connection, and list,
 * column and row read the lists that a command left on the request. Test classes call insert from
 * their BeforeClass methods before adding rows of their own.
 */
package com.garvetec.bizwork.homework2;

import com.garvetec.core.control.ControllerTestBase;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * The rows the homework, history and study diary tests share: academy 12000 with tutor 12010, class 12100 (students
 * 12001, 12002) and class 12101 (student 12003), books 12310/12311 with contents 12320-12324 linked to the classes.
 */
public class HomeworkRows extends ControllerTestBase {

	/**
	 * The flow XML with one logical step M12, one physical step S12 and the option speed12. The
	 * template row wraps it in a RESULT element, and the MENU_CD, STEP_CD and NR_OPTION_MST rows
	 * give those codes meaning.
	 */
	public static final String FLOW = "<FLOW TYPE=\"NR\" LEVEL=\"ELE\"><LOGICALSTEP MENUCD=\"M12\" USE_YN=\"Y\"><PHYSICALSTEP STEPCD=\"S12\" MENUCD=\"M12\" USE_YN=\"Y\">"
			+ "<OPTION id=\"speed12\" value=\"2\"/></PHYSICALSTEP></LOGICALSTEP></FLOW>";

	/**
	 * Static, so it is shared by every test class in the JVM. It is set only after rows returns,
	 * so if rows throws, a later call runs the inserts again.
	 */
	private static boolean done;

	/**
	 * Synchronized so that two classes starting together cannot both see the flag false and insert
	 * the same keys twice.
	 */
	public static synchronized void insert() throws Exception
	{
		if (!done) {
			new HomeworkRows().rows();
			done = true;
		}
	}

	/**
	 * Rawids follow blocks: 120xx for people, 121xx classes, 122xx class links, 123xx books,
	 * contents and book links, and 125xx codes.
	 */
	void rows() throws Exception
	{
		sql("INSERT INTO SERVER_MST (RAWID, IP) VALUES (12000, '127.0.0.1')");
		sql("INSERT INTO ACADEMY_MST (RAWID, USER_ID, PASSWD, NAME, FRANCHISE_CD, ORGANIZATION_TYPE_CD, SERVER_RAWID, IS_USED, PRODUCT_GROUP_CD) "
				+ "VALUES (12000, 'aca_12', 'pw', '학원12', 'N', 'AC', 12000, 'Y', 'PG12')");
		sql("INSERT INTO TUTOR_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, DEL_YN, TUTOR_AUTH_CD) VALUES (12010, 12000, 'tut_12', 'pw', '강사12', 'N', '00')");
		// i runs from 1 to 3, giving students 12001 to 12003 with ids stu1_12 to stu3_12 and class
		// links 12201 to 12203. The first two join class 12100 and the third joins 12101.
		for (int i = 1; i <= 3; i++) {
			sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, DEL_YN, USER_STATUS_CD) VALUES (?, 12000, ?, 'pw', ?, 'N', '01')",
					12000 + i, "stu" + i + "_12", "학생" + i);
			sql("INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_KIND_CD, CLASS_RAWID, USER_RAWID) VALUES (?, 'NC', ?, ?)", 12200 + i, i < 3 ? 12100 : 12101, 12000 + i);
		}
		for (int i = 0; i < 2; i++) {
			// Classes 12100 and 12101 share tutor 12010, grade E12 and study code LQ.
			sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_KIND_CD, CLASS_TYPE_CD, CLASS_NAME, DEL_YN, TUTOR_RAWID, GRADE_CD, LC_STUDY_CD) "
					+ "VALUES (?, 12000, 'NC', 'S', ?, 'N', 12010, 'E12', 'LQ')", 12100 + i, i == 0 ? "A반" : "B반");
		}
		String[][] codes = { { "STUDY_CD", "RD12", "리딩" }, { "GRADE_CD", "E12", "초1" }, { "STUDY_TYPE", "RD12", "Reading" }, { "STUDY_TYPE", "NR", "New Reading" },
				{ "CATEGORY_CD", "NR", "New Reading" }, { "GROUP_CD", "G12", "그룹12" }, { "CW_LEVEL_CD", "L12", "Level 12" } };
		// The seven code rows take rawids 12500 to 12506, which is why the menu and step codes
		// added later use 12507 and 12508.
		for (int i = 0; i < codes.length; i++) {
			sql("INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME, DESCRIPTION, SUB_CODE, CODE_ORDER, USE_YN) VALUES (?, ?, ?, ?, ?, '1', 1, 'Y')",
					12500 + i, codes[i][0], codes[i][1], codes[i][2], codes[i][2]);
		}
		sql("INSERT INTO SERIES_MST (RAWID, CATEGORY_CD, COMPANY_CD, SERIES_CD, SERIES_NAME, STUDY_CD, DEL_YN) VALUES (12300, 'NR', 'C12', 'S12', '시리즈12', 'RD12', 'N')");
		sql("INSERT INTO PRODUCT_GROUP_MST (PRODUCT_GROUP_CD, PRODUCT_RAWID) VALUES ('PG12', 12390)");
		sql("INSERT INTO PRODUCT_LINK_MST (PRODUCT_RAWID, SERIES_CD, SERIES_RAWID) VALUES (12390, 'S12', 12300)");
		sql("INSERT INTO PARTNER_MST (RAWID, COMPANY_CD, NAME) VALUES (12391, 'C12', '출판사12')");
		sql("INSERT INTO LEVEL_GROUP_MST VALUES ('L12', 'ELE')");
		sql("INSERT INTO PARTITION_CATEGORY_MST (CATEGORY_CD, PARTITION_CD) VALUES ('NR', 'P12')");
		sql("INSERT INTO GROUP_PARTITION_MST (GROUP_CD, PARTITION_CD) VALUES ('G12', 'P12')");
		sql("INSERT INTO WRITING_ACADEMY_MST (RAWID, ACADEMY_RAWID, SMCALL_REMAIN_CNT, BE_REMAIN_CNT, DEL_YN) VALUES (12392, 12000, 10, 5, 'N')");
		for (int i = 0; i < 2; i++) {
			// Book 12310 (B12, Book12) and book 12311 (B12b, Another12) both belong to series S12
			// at level L12.
			sql("INSERT INTO BOOK_MST (RAWID, BOOK_CD, BOOK_NAME, COMPANY_CD, SERIES_CD, DEL_YN, CW_LEVEL_CD) VALUES (?, ?, ?, 'C12', 'S12', 'N', 'L12')",
					12310 + i, i == 0 ? "B12" : "B12b", i == 0 ? "Book12" : "Another12");
		}
		String[][] contents = { { "B12", "Unit 1", "RD12" }, { "B12", "Unit 2", "RD12" }, { "B12", "Unit 3", "NR" }, { "B12b", "Lesson A", "RD12" }, { "B12", "Talk 1", "TR" } };
		for (int i = 0; i < contents.length; i++) {
			// UNIT_LEVEL holds the book code, which ties each content to its book. The contents
			// get rawids 12320 to 12324 and UNIT_ORDER 1 to 5. 12322 is the only NR unit.
			sql("INSERT INTO CONTENTS_MST (RAWID, CATEGORY_CD, SUB_CATEGORY_CD, UNIT_LEVEL, TITLE, STUDY_TYPE, DEL_YN, UNIT_ORDER, TEXT_EN) VALUES (?, 'C12', 'S12', ?, ?, ?, 'N', ?, 'Hello')",
					12320 + i, contents[i][0], contents[i][1], contents[i][2], i + 1);
		}
		// the new learning tool: its option template with one step and one option
		sql("INSERT INTO ACADEMY_TEST_MST (RAWID, ACADEMY_RAWID, CATEGORY, CREATE_DT, USE_YN) VALUES (12393, 12000, 'NEWLEARNING', SYSDATE - 1, 'Y')");
		// The template is dated nine days back, before the academy's new-tool row, which is one
		// day back.
		sql("INSERT INTO TEMPLETE_MST (STUDY_TYPE_CD, LEVEL_GROUP_CD, VERSION, DEL_YN, CREATE_DT, TEMPLETE_XML) VALUES ('NR', 'ELE', '1', 'N', SYSDATE - 9, ?)",
				"<RESULT>" + FLOW + "</RESULT>");
		sql("INSERT INTO NR_OPTION_MST (ID, STUDY_TYPE_CD) VALUES ('speed12', 'NR')");
		sql("INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME, USE_YN) VALUES (12507, 'MENU_CD', 'M12', '읽기', 'Y')");
		sql("INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME, USE_YN) VALUES (12508, 'STEP_CD', 'S12', '듣기', 'Y')");
		sql("INSERT INTO HOMEWORK_OPTION_MST (STUDY_LIST, LEVEL_LIST, TITLE, USE_TYPE, DISP_ORDER) VALUES ('RD12', 'E12', '단어', 'R', 1)");
		// Each triple is link rawid, book and class. Book 12310 is linked to both classes and book
		// 12311 only to class 12100, each from 30 days before now to 30 days after.
		int[][] links = { { 12330, 12310, 12100 }, { 12331, 12310, 12101 }, { 12332, 12311, 12100 } };
		for (int[] link : links) {
			sql("INSERT INTO CLASS_BOOK_LINK_MST (RAWID, ACADEMY_RAWID, BOOK_RAWID, CLASS_RAWID, START_DT, END_DT) VALUES (?, 12000, ?, ?, SYSDATE - 30, SYSDATE + 30)",
					link[0], link[1], link[2]);
		}
	}

	/** A user homework of the given student in class 12100 on today plus days. */
	public static void homework(int rawid, int user, int contents, int days, int progress) throws Exception
	{
		// INSERT ... SELECT copies the content's title and inserts nothing when the contents rawid
		// does not exist. The class is always 12100 and the book link is always 12330, whatever
		// book the contents belong to.
		new HomeworkRows().sql("INSERT INTO USER_HOMEWORK_TRX (RAWID, USER_RAWID, CLASS_RAWID, CONTENTS_RAWID, CATEGORY_CD, SUB_CATEGORY_CD, TITLE, SUBJECT_DT, "
				+ "PROGRESS, DEL_YN, CREATE_DT, START_DT, CLASS_BOOK_LINK_MST_RAWID, OPT_HOMEWORK) "
				+ "SELECT ?, ?, 12100, RAWID, 'C12', 'S12', TITLE, TRUNC(SYSDATE) + CAST(? AS INT), ?, 'N', SYSDATE, SYSDATE, 12330, '<OPT/>' FROM CONTENTS_MST WHERE RAWID = ?",
				rawid, user, days, progress, contents);
	}

	/** Runs one statement, for a test outside this package. */
	public static int exec(String sql, Object... binds) throws Exception
	{
		// sql is an instance method of the base, so a fresh instance runs it; the result is the
		// statement's update count.
		return new HomeworkRows().sql(sql, binds);
	}

	/** The first column of the first row a query gives, as text; null when there is no row. */
	public static String one(String sql, Object... binds) throws Exception
	{
		// Opens its own connection from the jdbc.url system property for each call and closes it
		// in the finally block, even when the query fails.
		Connection conn = DriverManager.getConnection(System.getProperty("jdbc.url"), "sa", "");
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			for (int i = 0; i < binds.length; i++) {
				// JDBC parameters are numbered from 1, so bind i goes to position i + 1.
				ps.setObject(i + 1, binds[i]);
			}
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			conn.close();
		}
	}

	/** Today plus days, as yyyy-MM-dd. */
	public static String day(int days)
	{
		// For example, day(-3) gives the date three days before today.
		return java.time.LocalDate.now().plusDays(days).toString();
	}

	/** The rows a command put into the request under name. */
	@SuppressWarnings("unchecked")
	public static List<LinkedHashMap<String, Object>> list(HttpServletRequest req, String name)
	{
		// The cast is unchecked; a missing attribute comes back as null, and column and row then
		// fail on it.
		return (List<LinkedHashMap<String, Object>>) req.getAttribute(name);
	}

	/** One column of those rows, each value followed by a space. */
	public static String column(HttpServletRequest req, String name, String key)
	{
		StringBuilder sb = new StringBuilder();
		for (LinkedHashMap<String, Object> row : list(req, name)) {
			// Each value, including null, is written with its toString followed by a space, for
			// example "12404 12400 12410 ".
			sb.append(row.get(key)).append(' ');
		}
		return sb.toString();
	}

	/** The row whose key has the value. */
	public static LinkedHashMap<String, Object> row(HttpServletRequest req, String name, String key, String value)
	{
		for (LinkedHashMap<String, Object> row : list(req, name)) {
			// value.equals compares against the stored object, so only a String value can match; a
			// numeric value never does.
			if (value.equals(row.get(key))) return row;
		}
		// The message prints the whole list so a failing test shows what was there.
		throw new AssertionError(name + " has no " + key + " " + value + ": " + list(req, name));
	}
}
