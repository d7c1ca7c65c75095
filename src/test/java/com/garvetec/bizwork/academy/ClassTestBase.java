/*
 * Base for the class command tests. Before each test it inserts the shared rows, at most once per
 * JVM, and then logs in as academy user aca_10. Its helpers read results back either from the list
 * attributes a command left on lastRequest or straight from the database over a JDBC connection of
 * their own. The one-time insert is tied to whichever test of any subclass runs first, so every
 * later test starts from those same rows.
 */
package com.garvetec.bizwork.academy;

import com.garvetec.core.control.ControllerTestBase;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.Before;

/**
 * The class tests run logged in as academy 10000 ("aca_10") on rows they share, inserted once: tutors 10001-10002,
 * students 10011-10039 (10011-10013 in classes 10100 가반 and 10101 나반, the others for tests that move students),
 * books, series and homework. A test that changes rows makes its own. Readers of rows and of the request's lists.
 */
public abstract class ClassTestBase extends ControllerTestBase {

	/**
	 * Static, so every subclass shares it. It is set before insertRows runs, so if an insert
	 * throws, later tests do not try the inserts again.
	 */
	private static boolean inserted = false;

	@Before
	public void insertRowsAndLogIn() throws Exception
	{
		if (!inserted) {
			inserted = true;
			insertRows();
		}
		// The login runs before every test and after the inserts, because it uses the academy row
		// they create; user_type A here contrasts with the S used for a student login.
		sme("/member/LoginCommand.sme", "method", "login", "user_type", "A", "user_id", "aca_10", "passwd", "pw");
	}

	protected Object attr(String name)
	{
		return lastRequest.getAttribute(name);
	}

	/** The given columns of the first row of a list the command put into the request, joined by "|". */
	protected String first(String name, String... keys)
	{
		// Throws if the attribute is missing or its list is empty; a key the row lacks appends the
		// text null.
		Map<?, ?> row = (Map<?, ?>) ((List<?>) attr(name)).get(0);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			// The separator depends on the text built so far. If the first value prints as empty,
			// the second gets no leading bar: values "" and "7" give "7", not "|7".
			sb.append(sb.length() > 0 ? "|" : "").append(row.get(key));
		}
		return sb.toString();
	}

	private void insertRows() throws Exception
	{
		// Inserts in dependency order: server, academy, tutors and students, codes, then
		// publishers, series, products and books, and last the classes with the links, homework
		// and quizzes that refer to them.
		sql("INSERT INTO SERVER_MST (RAWID, IP, DESCRIPTION) VALUES (10000, '127.0.0.1', 'localhost')");
		sql("INSERT INTO ACADEMY_MST (RAWID, USER_ID, PASSWD, NAME, FRANCHISE_CD, ORGANIZATION_TYPE_CD, SERVER_RAWID, IS_USED, PRODUCT_GROUP_CD) "
				+ "VALUES (10000, 'aca_10', 'pw', '학원10', 'N', 'AC', 10000, 'Y', 'PG10')");
		sql("INSERT INTO TUTOR_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, DEL_YN, TUTOR_STATUS_CD) VALUES "
				+ "(10001, 10000, 'tut1_10', 'pw', '강사가', 'N', '01'), (10002, 10000, 'tut2_10', 'pw', '강사나', 'N', '01')");
		// i from 11 to 39 gives 29 students with rawids 10011 to 10039 and ids like stu11_10; the
		// phone columns are built in SQL from i, e.g. TELNUM '02-11'.
		for (int i = 11; i <= 39; i++) {
			sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, DEL_YN, USER_STATUS_CD, TELNUM, SHELNUM, PARENTNUM) "
					+ "VALUES (?, 10000, ?, 'pw', ?, 'N', '01', '02-' || ?, '010-' || ?, '011-' || ?)", 10000 + i, "stu" + i + "_10",
					i == 11 ? "학생일" : i == 12 ? "학생이" : i == 13 ? "학생삼" : "학생" + i, i, i, i);
		}
		sql("INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, CODE_ORDER, DESCRIPTION, NAME, USE_YN) VALUES "
				+ "(10050, 'GRADE_CD', 'G10A', 1001, '초1', '초1', 'Y'), (10051, 'GRADE_CD', 'G10B', 1002, '초2', '초2', 'Y'), "
				+ "(10052, 'LC_STUDY_CD', 'L10', 1001, '연습', '연습하기', 'Y'), (10053, 'COMPANY_CD', 'C10A', 1001, '출판가', '출판가', 'Y'), "
				+ "(10054, 'COMPANY_CD', 'C10B', 1002, '출판나', '출판나', 'Y'), (10055, 'STUDY_CD', 'R10', 1001, '읽기', '읽기', 'Y'), "
				+ "(10056, 'STUDY_TYPE', 'T10A', 1001, '타입가', '타입가', 'Y'), (10057, 'STUDY_TYPE', 'T10B', 1002, '타입나', '타입나', 'Y'), "
				+ "(10058, 'STUDY_STEP_CD', 'P10A', 1001, '단계가', '단계가', 'Y'), (10059, 'STUDY_STEP_CD', 'P10B', 1002, '단계나', '단계나', 'Y')");
		sql("INSERT INTO STUDY_MADE_MST (STUDY_TYPE, STUDY_STEP_CD, DEFAULT_YN, DISPLAY_YN, STUDY_ORDER) VALUES "
				+ "('T10A', 'P10A', 'Y', 'Y', 1), ('T10A', 'P10B', 'N', 'Y', 2), ('T10B', 'P10A', 'Y', 'Y', 1)");
		sql("INSERT INTO PARTNER_MST (RAWID, COMPANY_CD, NAME, DEL_YN, SELECT_YN, PARTNER_TYPE_CD) VALUES "
				+ "(10060, 'C10A', '출판가', 'N', 'Y', 'SM'), (10061, 'C10B', '출판나', 'N', 'Y', 'SM')");
		sql("INSERT INTO SERIES_MST (RAWID, COMPANY_CD, SERIES_CD, SERIES_NAME, STUDY_CD, DEL_YN, REG_YN) VALUES "
				+ "(10070, 'C10A', 'S10A', '시리즈가', 'R10', 'N', 'Y'), (10071, 'C10B', 'S10B', '시리즈나', 'R10', 'N', 'Y')");
		sql("INSERT INTO PRODUCT_GROUP_MST (PRODUCT_GROUP_CD, PRODUCT_RAWID, DEL_YN) VALUES ('PG10', 10075, 'N')");
		sql("INSERT INTO PRODUCT_LINK_MST (PRODUCT_RAWID, COMPANY_CD, SERIES_RAWID, SERIES_CD, DEL_YN) VALUES "
				+ "(10075, 'C10A', 10070, 'S10A', 'N'), (10075, 'C10B', 10071, 'S10B', 'N')");
		sql("INSERT INTO BOOK_MST (RAWID, BOOK_CD, BOOK_NAME, COMPANY_CD, SERIES_CD, DEL_YN, CW_YN, BOOK_BUY_ESSENTIAL_CD) VALUES "
				+ "(10080, 'B10A', '책가', 'C10A', 'S10A', 'N', 'Y', 'ES'), (10081, 'B10B', '책나', 'C10B', 'S10B', 'N', 'Y', NULL)");
		sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_KIND_CD, CLASS_NAME, CREATE_DT, DEL_YN, DESCRIPTION, GRADE_CD, "
				+ "HOMEWORK_DISPLAY_PERIOD, LC_STUDY_CD, TUTOR_RAWID) VALUES "
				+ "(10100, 10000, 'NC', '가반', SYSDATE - 10, 'N', '메모가', 'G10A', 7, 'L10', 10001), "
				+ "(10101, 10000, 'NC', '나반', SYSDATE - 1, 'N', '메모나', 'G10B', 14, 'L10', 10002)");
		sql("INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID, CREATE_DT, CLASS_KIND_CD) VALUES "
				+ "(10090, 10100, 10011, SYSDATE, 'NC'), (10091, 10100, 10012, SYSDATE, 'NC'), (10092, 10101, 10013, SYSDATE, 'NC')");
		// Class 10100 holds both books, each started 5 days ago: 10080 ends in 30 days and 10081
		// in 3.
		sql("INSERT INTO CLASS_BOOK_LINK_MST (RAWID, ACADEMY_RAWID, BOOK_RAWID, CLASS_RAWID, START_DT, END_DT) VALUES "
				+ "(10093, 10000, 10080, 10100, TRUNC(SYSDATE) - 5, TRUNC(SYSDATE) + 30), (10094, 10000, 10081, 10100, TRUNC(SYSDATE) - 5, TRUNC(SYSDATE) + 3)");
		sql("INSERT INTO CLASS_SERIES_MST (RAWID, ACADEMY_RAWID, CLASS_RAWID, SERIES_RAWID, CREATE_DT) VALUES (10095, 10000, 10100, 10070, SYSDATE)");
		sql("INSERT INTO CONTENTS_MST (RAWID, UNIT_LEVEL, TITLE) VALUES (10096, 'B10A', '단원1')");
		sql("INSERT INTO USER_HOMEWORK_TRX (RAWID, CLASS_RAWID, USER_RAWID, CONTENTS_RAWID, TITLE, SUBJECT_DT, START_DT, END_DT, CREATE_DT, "
				+ "DEL_YN, PROGRESS, CLASS_HOMEWORK_TRX_RAWID, SUB_CATEGORY_CD) VALUES "
				+ "(10097, 10100, 10011, 10096, '숙제1', TRUNC(SYSDATE), TRUNC(SYSDATE), TRUNC(SYSDATE) + 7, SYSDATE, 'N', 0, 1, 'S10A'), "
				+ "(10098, 10100, 10012, 10096, '숙제2', TRUNC(SYSDATE), TRUNC(SYSDATE), TRUNC(SYSDATE) + 7, SYSDATE, 'N', 0, 1, 'S10A'), "
				+ "(10099, 10101, 10011, 10096, '숙제3', TRUNC(SYSDATE), TRUNC(SYSDATE), TRUNC(SYSDATE) + 7, SYSDATE, 'N', 0, 2, 'S10A')");
		sql("INSERT INTO TESTWIZARD_QUIZ_MST (RAWID, ACADEMY_RAWID, TEST_DT, TEST_SCOPE, ONLINE_YN, TEXT_BOOK_YN) "
				+ "VALUES (10085, 10000, TRUNC(SYSDATE), '1-3과', 'Y', 'N')");
		// Quiz row 10087 has a NULL CREATE_DT, unlike 10086.
		sql("INSERT INTO TESTWIZARD_QUIZ_TRX (RAWID, TESTWIZARD_QUIZ_RAWID, CLASS_RAWID, USER_RAWID, CREATE_DT) VALUES "
				+ "(10086, 10085, 10100, 10011, SYSDATE), (10087, 10085, 10100, 10012, NULL)");
	}

	/** The rows a query gives, each as its columns joined by "|" (numbers in plain form). */
	public static List<String> rows(String sql) throws Exception
	{
		List<String> rows = new ArrayList<String>();
		// Each call opens its own connection from the jdbc.url system property and closes it in
		// finally. Being a separate connection, it sees what other connections have committed.
		Connection conn = DriverManager.getConnection(System.getProperty("jdbc.url"), "sa", "");
		try {
			ResultSet rs = conn.createStatement().executeQuery(sql);
			while (rs.next()) {
				StringBuilder row = new StringBuilder();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					Object value = rs.getObject(i);
					// BigDecimal values, the usual JDBC type for numeric columns, print with
					// toPlainString, so 1E+1 reads 10. Other values use their toString, and SQL
					// NULL appears as null.
					row.append(i > 1 ? "|" : "").append(value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value);
				}
				rows.add(row.toString());
			}
		} finally {
			conn.close();
		}
		return rows;
	}

	/** The values of one key in a list of rows (maps), in order. */
	public static List<Object> pick(Object rows, String key)
	{
		List<Object> values = new ArrayList<Object>();
		// rows must be a Collection of Maps or the casts throw ClassCastException; a key absent
		// from a row adds null.
		for (Object row : (Collection<?>) rows) {
			values.add(((Map<?, ?>) row).get(key));
		}
		return values;
	}

	/** The first row (map) of a list whose key has the value. */
	public static Map<?, ?> find(Object rows, String key, Object value)
	{
		for (Object row : (Collection<?>) rows) {
			// Both sides go through String.valueOf, so the Integer 10100 matches the string
			// "10100", and a null value matches a row whose key is missing or null.
			if (String.valueOf(value).equals(String.valueOf(((Map<?, ?>) row).get(key)))) {
				return (Map<?, ?>) row;
			}
		}
		return null;
	}
}
