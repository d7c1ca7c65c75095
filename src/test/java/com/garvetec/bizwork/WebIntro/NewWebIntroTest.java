/*
 * Exercises the web and mobile NewWebIntro controllers against one fixture of codes, series,
 * books, a class and homework rows, inserted once per class into the main database. Each test logs
 * in as the fixture's student, tutor or academy and calls one method through sme. It then checks
 * the request attributes read with rows and column, the JSON body, the forwarded URL, or rows the
 * call wrote. Tests that set system properties undo them in finally or in settingsBack.
 */
package com.garvetec.bizwork.WebIntro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvetec.core.control.ControllerTestBase;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.LocalDate;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The web intro: course menus, series and book lists, units with the launch parameters of the learning tools, the
 * boards of database MY (MariaDB), and the mobile pages that share its queries.
 */
public class NewWebIntroTest extends ControllerTestBase {

	static final String W = "/WebIntro/NewWebIntro.sme";
	static final String M = "/WebIntro/MobileNewWebIntro.sme";

	/**
	 * Keys run from 18200 to 18274. Academy 18201 owns product group WPG18, whose product links
	 * series WSA18, WSN18 and WSE18. Student 18202 sits in class 18241 of tutor 18203. The class's
	 * links to WBA1 and WBN1 run from nine days ago to 30 days ahead, while those to WBA2 and WBE1
	 * start yesterday and end tomorrow. The student's homework falls 30 and 2 days before today
	 * and 1 and 3 days after it, and the row one day ahead has progress 100.
	 */
	static final String[] ROWS = {
		"INSERT INTO SERVER_MST (RAWID, IP) VALUES (18200, '127.0.0.1')",
		"INSERT INTO ACADEMY_MST (RAWID, USER_ID, PASSWD, NAME, FRANCHISE_CD, ORGANIZATION_TYPE_CD, SERVER_RAWID, IS_USED, DEL_YN, "
				+ "PRODUCT_GROUP_CD, BASE_PRICE) VALUES (18201, 'wi_aca_18', 'pw', '학원', 'N', 'AC', 18200, 'Y', 'N', 'WPG18', 9900)",
		"INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, DEL_YN) VALUES (18202, 18201, 'wi_stu_18', 'pw', '학생', 'N')",
		"INSERT INTO TUTOR_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, DEL_YN) VALUES (18203, 18201, 'wi_tut_18', 'pw', '강사', 'N')",
		"INSERT INTO PRODUCT_MST (RAWID, DEL_YN) VALUES (18204, 'N')",
		"INSERT INTO PRODUCT_GROUP_MST (PRODUCT_GROUP_CD, PRODUCT_RAWID, DEL_YN) VALUES ('WPG18', 18204, 'N')",
		"INSERT INTO PRODUCT_LINK_MST (PRODUCT_RAWID, SERIES_RAWID, SERIES_CD, DEL_YN) VALUES (18204, 18211, 'WSA18', 'N')",
		"INSERT INTO PRODUCT_LINK_MST (PRODUCT_RAWID, SERIES_RAWID, SERIES_CD, DEL_YN) VALUES (18204, 18212, 'WSN18', 'N')",
		"INSERT INTO PARTNER_MST (RAWID, COMPANY_CD, NAME, DEL_YN) VALUES (18205, 'WC18', '출판사', 'N')",
		"INSERT INTO SERIES_MST (RAWID, SERIES_CD, SERIES_NAME, COMPANY_CD, CATEGORY_CD, STUDY_CD, DEL_YN, REG_YN, UPDATE_DT, CREATE_DT) "
				+ "VALUES (18211, 'WSA18', 'Alpha', 'WC18', 'WN18', 'WT18', 'N', 'Y', SYSDATE - 3, SYSDATE - 3)",
		"INSERT INTO SERIES_MST (RAWID, SERIES_CD, SERIES_NAME, COMPANY_CD, CATEGORY_CD, STUDY_CD, DEL_YN, REG_YN, UPDATE_DT, CREATE_DT) "
				+ "VALUES (18212, 'WSN18', 'Web', 'WC18', 'NR', 'WT18', 'N', 'Y', SYSDATE - 90, SYSDATE - 90)",
		"INSERT INTO BOOK_MST (RAWID, BOOK_CD, BOOK_NAME, SERIES_CD, COMPANY_CD, CW_LEVEL_CD, CW_YN, DEL_YN, DISP_ORDER, SM_LEVEL_CD) "
				+ "VALUES (18221, 'WBA1', 'Alpha 1', 'WSA18', 'WC18', 'WL18', 'Y', 'N', 1, '3')",
		"INSERT INTO BOOK_MST (RAWID, BOOK_CD, BOOK_NAME, SERIES_CD, COMPANY_CD, CW_LEVEL_CD, CW_YN, DEL_YN, DISP_ORDER, SM_LEVEL_CD) "
				+ "VALUES (18222, 'WBA2', 'Alpha 2', 'WSA18', 'WC18', 'WL18', 'Y', 'N', 2, '3')",
		"INSERT INTO BOOK_MST (RAWID, BOOK_CD, BOOK_NAME, SERIES_CD, COMPANY_CD, CW_LEVEL_CD, CW_YN, DEL_YN, DISP_ORDER, SM_LEVEL_CD) "
				+ "VALUES (18223, 'WBN1', 'Web 1', 'WSN18', 'WC18', 'WL18', 'Y', 'N', 1, '2')",
		"INSERT INTO BOOK_MST (RAWID, BOOK_CD, BOOK_NAME, SERIES_CD, COMPANY_CD, CW_LEVEL_CD, DEL_YN, SM_LEVEL_CD) "
				+ "VALUES (18224, 'SMSPW18', 'Songs', 'WSP18', 'SM', 'WL18', 'N', '1')",
		"INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME, CODE_ORDER, DEFAULT_VALUE, USE_YN) VALUES (18231, 'GROUP_CD', 'WG18', '그룹', 1, 'Y', 'Y')",
		"INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME, CODE_ORDER, DEFAULT_VALUE) VALUES (18232, 'CATEGORY_CD', 'WN18', '분류', 1, 'N')",
		"INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME, CODE_ORDER, DEFAULT_VALUE) VALUES (18233, 'CATEGORY_CD', 'WE18', '빈분류', 2, 'N')",
		"INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME, SUB_CODE, USE_YN, DEFAULT_VALUE) VALUES (18234, 'CW_LEVEL_CD', 'WL18', 'Level', '1', 'Y', '3')",
		"INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME, USE_YN) VALUES (18235, 'STUDY_CD', 'WT18', '학습', 'Y')",
		"INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME, USE_YN) VALUES (18236, 'COMPANY_CD', 'WC18', '출판사', 'Y')",
		"INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME, DESCRIPTION) VALUES (18237, 'USE_ACTION_CD', 'WU18', '도구', '학습툴사용코드')",
		"INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME, DESCRIPTION) VALUES (18238, 'USE_ACTION_CD', 'WV18', '도구2', '학습툴사용코드')",
		"INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME, DESCRIPTION) VALUES (18239, 'GRADE_CD', 'WGR18', '초', '초등')",
		"INSERT INTO GROUP_PARTITION_MST (GROUP_CD, PARTITION_CD, DISP_ORDER) VALUES ('WG18', 'WP18', 1)",
		"INSERT INTO PARTITION_CATEGORY_MST (PARTITION_CD, CATEGORY_CD, DISP_ORDER, USE_YN) VALUES ('WP18', 'WN18', 1, 'Y')",
		"INSERT INTO PARTITION_CATEGORY_MST (PARTITION_CD, CATEGORY_CD, DISP_ORDER, USE_YN) VALUES ('WP18', 'WE18', 2, 'Y')",
		"INSERT INTO MAIN_BOOK_REVIEW (SERIES_CD, IMG_MAIN_COVER) VALUES ('WSA18', 'alpha.jpg')",
		"INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_NAME, CLASS_KIND_CD, CLASS_TYPE_CD, DEL_YN, TUTOR_RAWID, GRADE_CD) "
				+ "VALUES (18241, 18201, '반', 'NC', 'S', 'N', 18203, 'WGR18')",
		"INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) VALUES (18242, 18241, 18202, 'NC')",
		"INSERT INTO CLASS_BOOK_LINK_MST (RAWID, ACADEMY_RAWID, CLASS_RAWID, BOOK_RAWID, START_DT, END_DT) VALUES (18243, 18201, 18241, 18221, SYSDATE - 9, SYSDATE + 30)",
		"INSERT INTO CLASS_BOOK_LINK_MST (RAWID, ACADEMY_RAWID, CLASS_RAWID, BOOK_RAWID, START_DT, END_DT) VALUES (18244, 18201, 18241, 18223, SYSDATE - 9, SYSDATE + 30)",
		"INSERT INTO USER_BOOK_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID, BOOK_RAWID, START_DT, END_DT) VALUES (18245, 18241, 18202, 18221, SYSDATE - 9, SYSDATE + 30)",
		"INSERT INTO TBL_B2C_USER_BOOK (USER_RAWID, BOOK_CD, START_DT, END_DT, USER_BOOK_STATUS, DEL_YN) VALUES (18202, 'WBA1', 0, 4102444800000, '01', 'N')",
		"INSERT INTO TBL_B2C_USER_BOOK (USER_RAWID, BOOK_CD, START_DT, END_DT, USER_BOOK_STATUS, DEL_YN) VALUES (18202, 'WBA2', 0, 4102444800000, '01', 'N')",
		"INSERT INTO CONTENTS_MST (RAWID, UNIT_LEVEL, CATEGORY_CD, STUDY_TYPE, TITLE, UNIT_ORDER, DEL_YN) VALUES (18251, 'WBA1', 'WC18', 'VC', 'Unit 1', 1, 'N')",
		"INSERT INTO CONTENTS_MST (RAWID, UNIT_LEVEL, CATEGORY_CD, STUDY_TYPE, TITLE, UNIT_ORDER, DEL_YN) VALUES (18252, 'WBA1', 'WC18', 'VC', 'Unit 2', 2, 'N')",
		"INSERT INTO CONTENTS_MST (RAWID, UNIT_LEVEL, CATEGORY_CD, STUDY_TYPE, TITLE, UNIT_ORDER, DEL_YN) VALUES (18253, 'SMSPW18', 'SM', 'SP', 'Song W18', 1, 'N')",
		"INSERT INTO LEVEL_GROUP_MST (CW_LEVEL_CD, LEVEL_GROUP_CD) VALUES ('WL18', 'LGW18')",
		"INSERT INTO ACADEMY_TEST_MST (RAWID, ACADEMY_RAWID, CATEGORY, USE_YN, CREATE_DT) VALUES (18261, 18201, 'NEWLEARNING', 'Y', SYSDATE - 1)",
		"INSERT INTO CLASS_BOOK_LINK_MST (RAWID, ACADEMY_RAWID, CLASS_RAWID, BOOK_RAWID, START_DT, END_DT) VALUES (18246, 18201, 18241, 18222, SYSDATE - 1, SYSDATE + 1)",
		"INSERT INTO SERIES_MST (RAWID, SERIES_CD, SERIES_NAME, COMPANY_CD, CATEGORY_CD, DEL_YN) VALUES (18213, 'WSE18', 'Els', 'WX18', 'ELS', 'N')",
		"INSERT INTO PRODUCT_LINK_MST (PRODUCT_RAWID, SERIES_RAWID, SERIES_CD, DEL_YN) VALUES (18204, 18213, 'WSE18', 'N')",
		"INSERT INTO BOOK_MST (RAWID, BOOK_CD, BOOK_NAME, SERIES_CD, COMPANY_CD, CW_LEVEL_CD, DEL_YN, SM_LEVEL_CD) VALUES (18225, 'WBE1', 'Els 1', 'WSE18', 'WX18', 'WL18', 'N', '2')",
		"INSERT INTO CLASS_BOOK_LINK_MST (RAWID, ACADEMY_RAWID, CLASS_RAWID, BOOK_RAWID, START_DT, END_DT) VALUES (18247, 18201, 18241, 18225, SYSDATE - 1, SYSDATE + 1)",
		"INSERT INTO CONTENTS_MST (RAWID, UNIT_LEVEL, CATEGORY_CD, STUDY_TYPE, TITLE, UNIT_ORDER, DEL_YN) VALUES (18254, 'WBE1', 'WX18', 'VC', 'Els Story', 1, 'N')",
		"INSERT INTO CONTENTS_MST (RAWID, UNIT_LEVEL, CATEGORY_CD, STUDY_TYPE, TITLE, UNIT_ORDER, DEL_YN) VALUES (18255, 'WBE1', 'WX18', 'VC', 'Els Chant', 2, 'N')",
		"INSERT INTO CONTENTS_MST (RAWID, UNIT_LEVEL, CATEGORY_CD, SUB_CATEGORY_CD, STUDY_TYPE, TITLE, DEL_YN) VALUES (18257, 'WBN1', 'WC18', 'WSN18', 'NR', 'Read', 'N')",
		"INSERT INTO USER_HOMEWORK_TRX (RAWID, USER_RAWID, CLASS_RAWID, CONTENTS_RAWID, SUBJECT_DT, PROGRESS, DEL_YN) VALUES (18271, 18202, 18241, 18257, TRUNC(SYSDATE) - 2, 50, 'N')",
		"INSERT INTO USER_HOMEWORK_TRX (RAWID, USER_RAWID, CLASS_RAWID, CONTENTS_RAWID, SUBJECT_DT, PROGRESS, DEL_YN) VALUES (18272, 18202, 18241, 18257, TRUNC(SYSDATE) + 3, NULL, 'N')",
		"INSERT INTO USER_HOMEWORK_TRX (RAWID, USER_RAWID, CLASS_RAWID, CONTENTS_RAWID, SUBJECT_DT, PROGRESS, DEL_YN) VALUES (18273, 18202, 18241, 18257, TRUNC(SYSDATE) + 1, 100, 'N')",
		"INSERT INTO USER_HOMEWORK_TRX (RAWID, USER_RAWID, CLASS_RAWID, CONTENTS_RAWID, SUBJECT_DT, PROGRESS, DEL_YN) VALUES (18274, 18202, 18241, 18257, TRUNC(SYSDATE) - 30, 20, 'N')",
	};

	/**
	 * insertRows is an instance method, so a fresh instance runs it once before all tests of the
	 * class.
	 */
	@BeforeClass
	public static void rows() throws Exception
	{
		new NewWebIntroTest().insertRows();
	}

	void insertRows() throws Exception
	{
		for (String row : ROWS) {
			sql(row);
		}
	}

	/**
	 * Runs after every test, so the development switch set in getPatitionCd cannot change the
	 * queries of later tests.
	 */
	@After
	public void settingsBack()
	{
		System.clearProperty("develop.yn");
	}

	/**
	 * Every fixture user has password pw. The tests pair S with the student, T with the tutor and
	 * A with the academy.
	 */
	void login(String type, String id) throws Exception
	{
		sme("/member/LoginCommand.sme", "method", "login", "user_type", type, "user_id", id, "passwd", "pw");
	}

	/**
	 * The element type is not checked at run time, so a list of other rows fails only when a row
	 * is read as a map.
	 */
	LinkedList<LinkedHashMap<String, String>> rows(String name)
	{
		return (LinkedList<LinkedHashMap<String, String>>) lastRequest.getAttribute(name);
	}

	/**
	 * Joins one field of every row with commas, in list order. An empty list gives "" and a
	 * missing field gives "null".
	 */
	String column(String name, String column)
	{
		StringBuilder sb = new StringBuilder();
		for (LinkedHashMap<String, String> row : rows(name)) {
			sb.append(sb.length() > 0 ? "," : "").append(row.get(column));
		}
		return sb.toString();
	}

	@Test
	public void getPatitionCd() throws Exception
	{
		// Both categories of partition WP18 come back in display order, WN18 then WE18. Only WN18
		// is enabled, for the student and the tutor alike.
		login("S", "wi_stu_18");
		sme(W, "method", "getPatitionCd", "groupCD", "WG18");
		assertEquals("WN18,WE18", column("list", "category_cd"));
		assertEquals("Y,N", column("list", "enable_yn"));

		login("T", "wi_tut_18");
		sme(W, "method", "getPatitionCd", "groupCD", "WG18");
		assertEquals("Y,N", column("list", "enable_yn"));

		// on a development server the academy menu takes the query that joined its partitions twice under one alias
		System.setProperty("develop.yn", "Y");
		sme(W, "method", "getPatitionCd", "groupCD", "WG18");
		assertEquals("WN18,WE18", column("list", "category_cd"));
	}

	@Test
	public void getElPatitionCd() throws Exception
	{
		// The property is named after the academy's BASE_PRICE, 9900, which login puts into the
		// session as price. Its value names partition WP18 among others, and finally removes the
		// property so no other test sees it.
		System.setProperty("9900", "'WP18,XP'");
		try {
			login("A", "wi_aca_18");
			assertEquals("WPG18", session.getAttribute("product_group_cd"));
			assertEquals("9900", session.getAttribute("price"));
			sme(W, "method", "getElPatitionCd", "groupCD", "WG18");
			// With that property both categories are enabled, where the student's menu enabled
			// only WN18.
			assertEquals("Y,Y", column("list", "enable_yn"));
		} finally {
			System.clearProperty("9900");
		}
	}

	@Test
	public void getSeriesTitle() throws Exception
	{
		login("S", "wi_stu_18");
		// Only WSA18 comes back for category WN18, and its cover is the IMG_MAIN_COVER of its
		// MAIN_BOOK_REVIEW row.
		sme(W, "method", "getSeriesTitle", "categoryCD", "WN18", "companyCD", "WC18");
		assertEquals("WSA18", column("bookList", "series_cd"));
		assertEquals("alpha.jpg", column("bookList", "img_cover"));
		assertEquals("WC18", column("companyList", "company_cd"));

		login("A", "wi_aca_18");
		// For the academy, with groupCD given and ordering by name, the series counts its two
		// books, WBA1 and WBA2.
		sme(W, "method", "getSeriesTitle", "categoryCD", "WN18", "companyCD", "WC18", "groupCD", "WG18", "order", "isName");
		assertEquals("WSA18", column("bookList", "series_cd"));
		assertEquals("2", column("bookList", "book_cnt"));
	}

	@Test
	public void getCompanyListAndGetBookList() throws Exception
	{
		login("T", "wi_tut_18");
		sme(W, "method", "getCompanyList", "categoryCD", "WN18");
		assertEquals("WC18", column("companyList", "company_cd"));
		// course_name is the name of code WG18, the group whose partition holds category WN18.
		assertEquals("그룹", column("companyList", "course_name"));

		// A single row comes back, since its grade holds no comma. Its book_code packs every book
		// with a category code after an underscore: NR for WBN1 and WN18 for the Alpha books.
		sme(W, "method", "getBookList", "company_cd", "WC18", "grade", "1");
		String codes = column("bookList", "book_code");
		assertTrue(codes, codes.contains("WBA1_WN18_N") && codes.contains("WBA2_WN18_N") && codes.contains("WBN1_NR_N"));
		assertEquals("3", column("bookList", "grade"));
	}

	@Test
	public void getSeriesTitleLmsAndLmsB2C() throws Exception
	{
		login("S", "wi_stu_18");
		sme(W, "method", "getSeriesTitleLms", "category_cd", "WN18", "sort", "DESC");
		assertEquals("WSA18", column("SeriesList", "series_cd"));
		assertEquals("WN18", column("partitionList", "category_cd"));

		// The descending sort and the B2C variant both list WSA18 with partition category WN18.
		sme(W, "method", "getSeriesTitleLmsB2C", "category_cd", "WN18");
		assertEquals("WSA18", column("SeriesList", "series_cd"));
		assertEquals("WN18", column("partitionList", "category_cd"));
	}

	@Test
	public void getSelectBookList() throws Exception
	{
		login("T", "wi_tut_18");
		String json = sme(W, "method", "getSelectBookList", "companyCD", "WC18", "seriesCD", "WSA18").getContentAsString();
		assertTrue(json, json.contains("\"book_cd\":\"WBA1\"") && json.contains("\"study_type\":\"VC\""));
		// the cover comes from the setting book.img.url, not from a fixed address
		assertTrue(json, json.contains("\"book_img\":\"\\/data\\/img\\/WC18_WSA18_WBA1.jpg\""));

		// a student gets the books of his classes, the link that ends tomorrow included
		login("S", "wi_stu_18");
		json = sme(W, "method", "getSelectBookList", "companyCD", "WC18", "seriesCD", "WSA18").getContentAsString();
		// The several books of one row are joined with the separator @^@, WBA1 before WBA2.
		assertTrue(json, json.contains("\"book_cd\":\"WBA1@^@WBA2\""));

		json = sme(W, "method", "getSelectBookListB2C", "companyCD", "WC18", "seriesCD", "WSA18").getContentAsString();
		assertTrue(json, json.contains("\"book_cd\":\"WBA1@^@WBA2\"") && json.contains("\"level_cd\":\"L18@^@L18\""));
		// The B2C calls also record in the session which list was shown: select here, total for
		// the _total variant.
		assertEquals("select", session.getAttribute("divide"));

		json = sme(W, "method", "getSelectBookListB2C_total", "companyCD", "WC18", "seriesCD", "WSA18").getContentAsString();
		assertTrue(json, json.contains("\"book_name\":\"Alpha 1\""));
		assertEquals("total", session.getAttribute("divide"));
	}

	@Test
	public void getBookUnitListGivesTheLaunchParameters() throws Exception
	{
		login("S", "wi_stu_18");
		// serverIp and activexPort are taken from this request.
		sme(W, "method", "getBookUnitList", "companyCD", "WC18", "bookCD", "WBA1", "categoryCD", "WN18", "serverIp", "tools.host",
				"activexPort", "7000", "levelCd", "3");
		LinkedList<LinkedHashMap<String, String>> units = rows("unitList");
		assertEquals(2, units.size());
		assertEquals("tools.host 7000 S wi_stu_18 pw N 127.0.0.1 18251 -1 -1",
				new String(Base64.getDecoder().decode(units.get(0).get("executeParam")), "UTF-8"));
		assertEquals("N", units.get(0).get("new_tool"));

		// the parameters go to the caller alone: nothing is printed to standard output
		PrintStream out = System.out;
		// System.out is swapped for a buffer during the call and restored in finally, so a failing
		// call cannot leave output captured.
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		String json;
		try {
			json = sme(W, "method", "getBase64ParamString", "contentsRawid", "18251").getContentAsString();
		} finally {
			System.setOut(out);
		}
		assertEquals("", printed.toString());
		// The regex pulls _runParam out of the JSON. Each \/ is turned back into /, because JSON
		// escaped the slashes the Base64 text may contain.
		String param = new String(Base64.getDecoder().decode(json.replaceAll(".*\"_runParam\":\"([^\"]*)\".*", "$1").replace("\\/", "/")), "UTF-8");
		// Only the tail is compared. Without activexPort in the request the port is 9090, and the
		// host in front is not set by the test.
		assertTrue(param, param.endsWith(" 9090 S wi_stu_18 pw N 127.0.0.1 18251 -1 -1"));
	}

	@Test
	public void getPopupSongLists() throws Exception
	{
		login("S", "wi_stu_18");
		String json = sme(W, "method", "getPopupSongList").getContentAsString();
		// Song W18 is the title of unit 18253 of book SMSPW18.
		assertTrue(json, json.contains("Song W18"));

		sme(W, "method", "getPopupSongList_2", "categoryCD", "PP", "searchWord", "w18", "serverIp", "tools.host", "activexPort", "7000");
		// The lower-case w18 finds the unit titled Song W18.
		assertEquals("18253", column("popSongList", "rawid"));

		// the ELS search looks among the units of the student's class books of category ELS
		sme(W, "method", "getPopupSongList_2", "elsSearch", "Y", "searchWord", "STORY", "serverIp", "tools.host", "activexPort", "7000");
		// STORY finds Els Story (18254) but not Els Chant (18255), both units of book WBE1 in
		// class 18241. The category attribute becomes ELS although none was sent.
		assertEquals("18254", column("popSongList", "rawid"));
		assertEquals("ELS", lastRequest.getAttribute("categoryCD"));
	}

	@Test
	public void actionUseDataCheckRecordsEachToolCodeOnce() throws Exception
	{
		login("S", "wi_stu_18");
		sme(W, "method", "action_use_data_check", "contents_rawid", "18251");
		// The same unit is reported twice, yet afterwards exactly two rows exist, the first in
		// code order being WU18, one of the two USE_ACTION_CD codes.
		sme(W, "method", "action_use_data_check", "contents_rawid", "18251");

		DAS3 das = new DAS3("SME01");
		LinkedList<LinkedHashMap<String, String>> used = das.select(null,
				"SELECT RAWID, USE_ACTION_CD FROM USE_ACTION_TRX WHERE USE_RAWID = 18202 ORDER BY USE_ACTION_CD", null);
		assertEquals(2, used.size());
		assertEquals("WU18", used.get(0).get("use_action_cd"));
		// the key comes from the sequence alone, not added to the code's own key
		assertTrue(Long.parseLong(used.get(0).get("rawid")) < 18237);
	}

	@Test
	public void userCheckBookAndB2cBookStatus() throws Exception
	{
		login("S", "wi_stu_18");
		// The body must match this JSON exactly, field order included.
		assertEquals("{\"movieYn\":\"N\",\"onlineYn\":\"N\",\"trainingYn\":\"N\"}",
				sme(W, "method", "userCheckBook", "company_cd", "WC18").getContentAsString());

		String json = sme(W, "method", "b2c_book_status").getContentAsString();
		// image_name joins company, series and book code: WC18_WSA18_WBA1.jpg.
		assertTrue(json, json.contains("\"book_name\":\"Alpha 1\"") && json.contains("\"image_name\":\"WC18_WSA18_WBA1.jpg\""));
	}

	@Test
	public void aMissingLoginEndsTheSession() throws Exception
	{
		// Without a login, each controller forwards to its own end-of-session page.
		assertEquals("/common/end_session.jsp", sme(W, "method", "getPatitionCd").getForwardedUrl());
		assertEquals("/common/mobile_end_session.jsp", sme(M, "method", "getPatitionCd").getForwardedUrl());
	}

	@Test
	public void aReturnUrlIntoWebInfForwardsToTheTemplate() throws Exception
	{
		login("S", "wi_stu_18");
		// A returnURL under /WEB-INF is replaced by the common template, while any other URL is
		// forwarded to as given, query string included.
		assertEquals("/common/template.jsp", sme(W, "method", "getPatitionCd", "groupCD", "WG18", "returnURL", "/WEB-INF/web.xml").getForwardedUrl());
		assertEquals("/new2014/common/template.jsp?viewURL=/new2014/x.jsp",
				sme(W, "method", "getPatitionCd", "groupCD", "WG18", "returnURL", "/new2014/common/template.jsp?viewURL=/new2014/x.jsp").getForwardedUrl());
	}

	@Test
	public void aMobileReturnUrlIntoWebInfForwardsToTheTemplate() throws Exception
	{
		login("S", "wi_stu_18");
		assertEquals("/common/template.jsp", sme(M, "method", "getPatitionCd", "groupCD", "WG18", "returnURL", "/WEB-INF/web.xml").getForwardedUrl());
		// The mobile controller treats returnURL the same way, and /m.jsp passes through.
		assertEquals("/m.jsp", sme(M, "method", "getPatitionCd", "groupCD", "WG18", "returnURL", "/m.jsp").getForwardedUrl());
	}

	@Test
	public void mobileMenusAndBookLists() throws Exception
	{
		login("S", "wi_stu_18");
		sme(M, "method", "mobileSeriesTitle", "categoryCD", "WN18", "companyCD", "WC18", "returnURL", "/m.jsp");
		assertEquals("WSA18", column("seriesList", "series_cd"));
		// The mobile controller sets loginLink to MB.
		assertEquals("MB", lastRequest.getAttribute("loginLink"));

		// the student's books of the new reading tool (category NR, level 1), which the academy has turned on
		sme(M, "method", "mobileBookList", "returnURL", "/m.jsp");
		assertEquals("WBN1", column("bookList", "book_cd"));
		sme(M, "method", "mobileBookListPreview", "companyCD", "WC18", "seriesCD", "WSA18", "returnURL", "/m.jsp");
		// The preview lists both books of series WSA18, where mobileBookList gave only WBN1.
		assertEquals("WBA1,WBA2", column("bookList", "book_cd"));

		login("A", "wi_aca_18");
		sme(M, "method", "mobileClassBook", "class_rawid", "18241", "returnURL", "/m.jsp");
		// For the academy, class 18241 yields only WBN1, with its company WC18, although the class
		// links four books.
		assertEquals("WBN1", column("bookList", "book_cd"));
		assertEquals("WC18", column("bookList", "company_cd"));
	}

	@Test
	public void mobileCountsAndClassInfo() throws Exception
	{
		login("S", "wi_stu_18");
		sme(M, "method", "getStudentUseBookCount", "returnURL", "/m.jsp");
		// countVal is a map whose StudenUseBookCount holds the Integer 1, not a string.
		assertEquals(1, ((java.util.Map) lastRequest.getAttribute("countVal")).get("StudenUseBookCount"));

		login("T", "wi_tut_18");
		sme(M, "method", "mobileClass", "returnURL", "/m.jsp");
		assertEquals("반", column("class_list", "class_name"));
		sme(M, "method", "mobile_book_step1", "class_rawid", "18241", "returnURL", "/m.jsp");
		// classInfo pairs the class's tutor with its one student.
		assertEquals("강사", column("classInfo", "tutor_name"));
		assertEquals("학생", column("classInfo", "user_name"));
	}

	@Test
	public void mobileHomeworkAndHomeworkList() throws Exception
	{
		login("S", "wi_stu_18");
		// open homework of two weeks either side of today: the finished one and the one a month old are not counted
		sme(M, "method", "homework", "returnURL", "/m.jsp");
		// The two counted rows are 18271, two days ago, and 18272, three days ahead.
		assertEquals(2, lastRequest.getAttribute("count"));

		sme(M, "method", "homeworkList", "returnURL", "/m.jsp");
		// Without dates the list starts at the oldest subject date, 18274, and leaves out 18273 at
		// 100. Progress gets " %" appended, and a NULL becomes "0 %".
		assertEquals("18274,18271,18272", column("result", "rawid"));
		assertEquals("20 %,50 %,0 %", column("result", "progress"));
		sme(M, "method", "homeworkList", "start_dt", LocalDate.now().minusDays(3).toString(), "end_dt", LocalDate.now().plusDays(5).toString(),
				"returnURL", "/m.jsp");
		// From three days ago to five days ahead, only 18271 and 18272 remain.
		assertEquals("18271,18272", column("result", "rawid"));
	}

	@Test
	public void mobileCalendarAndTemporaryBookPlan() throws Exception
	{
		login("A", "wi_aca_18");
		String json = sme(M, "method", "mobile_getMonth", "base_month", "2030-01").getContentAsString();
		// The month list starts at base_month and continues with the next month.
		assertTrue(json, json.startsWith("{\"month_list\":[{\"months\":\"2030-01\"},{\"months\":\"2030-02\"}"));

		// select_book_list is empty and chk_right_rawid names book 18221. The dates come from
		// startDt and endDt.
		MockHttpServletResponse res = sme(M, "method", "mobile_insertTemp_2014", "class_rawid", "18241", "select_book_list", "",
				"chk_right_rawid", "18221", "startDt", "2030-01-01", "endDt", "2030-06-30", "tag", "A", "returnURL", "/next.jsp");
		// The call forwards to a result page and passes returnURL along as LOCATION.
		assertEquals("/common/resultNaction.jsp", res.getForwardedUrl());
		assertEquals("/next.jsp", lastRequest.getAttribute("LOCATION"));
		LinkedList<LinkedHashMap<String, String>> temp = new DAS3("SME01").select(null,
				"SELECT BOOK_RAWID, TO_CHAR(END_DT, 'YYYY-MM-DD') END_DT FROM TEMP_CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = 18241", null);
		assertEquals(1, temp.size());
		// Exactly one temporary link is written for the class, and it ends on endDt.
		assertEquals("2030-06-30", temp.get(0).get("end_dt"));
	}

	@Test
	public void mobileB2cBookDetail() throws Exception
	{
		login("S", "wi_stu_18");
		sme(M, "method", "mobile_get_b2c_getBookList", "returnURL", "/m.jsp");
		// 18221 is the book row of WBA1.
		assertEquals("18221", column("select_booklist", "rawid"));
	}
}
