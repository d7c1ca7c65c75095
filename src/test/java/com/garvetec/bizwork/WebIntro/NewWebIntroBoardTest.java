/*
 * Drives the board actions of the NewWebIntro controller end to end. Once per class it writes a
 * server, an academy and a student into the main database and board rows into MY, and before each
 * test it logs in as that student. Each test then calls one action and reads back the list
 * attributes it set, with column joining one field of each row by commas.
 */
package com.garvetec.bizwork.WebIntro;

import static org.junit.Assert.assertEquals;

import com.garvetec.core.control.ControllerTestBase;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The boards of the web intro, in database MY (MySQL SQL, on MariaDB): the tests' database unless jdbc.url.MY is given.
 */
public class NewWebIntroBoardTest extends ControllerTestBase {

	static final String W = "/WebIntro/NewWebIntro.sme";

	@BeforeClass
	public static void rows() throws Exception
	{
		// Only a missing property gets the local default, so a URL given on the command line wins.
		if (System.getProperty("jdbc.url.MY") == null) {
			System.setProperty("jdbc.url.MY", "jdbc:mariadb://localhost:3306/bizwork_my_test");
		}
		new NewWebIntroBoardTest().insertRows();
	}

	void insertRows() throws Exception
	{
		sql("INSERT INTO SERVER_MST (RAWID, IP) VALUES (18400, '127.0.0.1')");
		sql("INSERT INTO ACADEMY_MST (RAWID, USER_ID, PASSWD, NAME, FRANCHISE_CD, ORGANIZATION_TYPE_CD, SERVER_RAWID, IS_USED) "
				+ "VALUES (18401, 'wb_aca_18', 'pw', '학원', 'N', 'AC', 18400, 'Y')");
		sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, DEL_YN) VALUES (18402, 18401, 'wb_stu_18', 'pw', '학생', 'N')");

		DAS3 my = new DAS3("MY");
		// Rows left by an earlier run in this class's key ranges are removed first, permission
		// rows before their boards, so the inserts below can run again.
		my.execute(null, "DELETE FROM sns_board_aut_mst WHERE sns_board_rawid BETWEEN 18400 AND 18499 OR sns_board_rawid IN (1056, 1057)", null);
		my.execute(null, "DELETE FROM sns_board_mst WHERE rawid BETWEEN 18400 AND 18499 OR rawid IN (1056, 1057)", null);
		my.execute(null, "DELETE FROM sns_board_trx WHERE rawid BETWEEN 18400 AND 18499", null);
		// The fourth values of 18412, 18411 and 1056 are 1, 2 and 4, the same order
		// getWisebeeBoard is expected to return them in.
		my.execute(null, "INSERT INTO sns_board_mst VALUES (18411, -1, '공지', 2, 'WB'), (18412, -1, '자료', 1, 'WB'), (18413, -1, '강사방', 3, 'WB'), "
				+ "(1056, -1, '영상', 4, 'WB'), (1057, -1, '영상2', 5, 'RE')", null);
		// Board 18413 gets '0' for S and '1' for T. It is the only WB board left out of the
		// student's expected list.
		my.execute(null, "INSERT INTO sns_board_aut_mst VALUES (18411, 'S', '1'), (18412, 'S', '2'), (18413, 'S', '0'), (18413, 'T', '1'), "
				+ "(1056, 'S', '1'), (1057, 'S', '1')", null);
		// Posts 18421 to 18425 go to board 18411. Their dates, 2030-05-01 to 2030-05-05, run in
		// the same order as their keys.
		for (int i = 1; i <= 5; i++) {
			my.execute(null, "INSERT INTO sns_board_trx (rawid, sns_board_rawid, user_id, user_name, title, content, file_name, create_dt) "
					+ "VALUES (" + (18420 + i) + ", 18411, 'wb_tut_18', '강사', '글 " + i + "', '내용', 'm" + i + ".mp4', '2030-05-0" + i + " 10:00:00')", null);
		}
	}

	@Before
	public void login() throws Exception
	{
		sme("/member/LoginCommand.sme", "method", "login", "user_type", "S", "user_id", "wb_stu_18", "passwd", "pw");
	}

	String column(String name, String column)
	{
		StringBuilder sb = new StringBuilder();
		for (Object row : (LinkedList) lastRequest.getAttribute(name)) {
			sb.append(sb.length() > 0 ? "," : "").append(((LinkedHashMap) row).get(column));
		}
		return sb.toString();
	}

	@Test
	public void getWisebeeBoard() throws Exception
	{
		sme(W, "method", "getWisebeeBoard", "board_rawid", "18411", "board_select", "1");
		// the boards the student may read, in board order
		assertEquals("18412,18411,1056", column("boardList", "rawid"));
		assertEquals("18411", lastRequest.getAttribute("board_rawid"));
	}

	@Test
	public void getREBoard() throws Exception
	{
		sme(W, "method", "getREBoard", "board_rawid", "1056");
		assertEquals("1056", column("boardList", "rawid"));
	}

	@Test
	public void getList() throws Exception
	{
		sme(W, "method", "getList", "board_rawid", "18411");
		// cnt numbers the rows 1 to 5. The first row is the oldest post, with create_dt cut to the
		// day.
		assertEquals("1,2,3,4,5", column("list", "cnt"));
		assertEquals("2030-05-01", ((LinkedHashMap) ((LinkedList) lastRequest.getAttribute("list")).getFirst()).get("create_dt"));
		assertEquals("5", lastRequest.getAttribute("totalCount"));

		// a page holds rowCount posts
		sme(W, "method", "getList", "board_rawid", "18411", "currentPage", "2", "rowCount", "2");
		// With two posts a page, page 1 holds 18421 and 18422, so page 2 holds 18423 and 18424.
		assertEquals("18423,18424", column("list", "rawid"));
		assertEquals("2", lastRequest.getAttribute("currentPage"));
	}

	@Test
	public void viewMovie() throws Exception
	{
		sme(W, "method", "viewMovie", "board_rawid", "18411", "rawid", "18422");
		assertEquals("m2.mp4", column("list", "file_name"));
		assertEquals("2030-05-02", column("list", "create_dt"));

		sme(W, "method", "viewMovie", "board_rawid", "18412", "rawid", "18422");
		// Post 18422 belongs to board 18411, so asking for it under 18412 gives an empty list,
		// which column turns into "".
		assertEquals("", column("list", "rawid"));
	}
}
