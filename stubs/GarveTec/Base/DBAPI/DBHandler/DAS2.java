/*
 * Stand-in for DAS2 of the older database access library the program was written against, which cannot be
 * had. It runs the statements with plain JDBC through DAS3 over the URL from the settings (the stand-in
 * database is H2 in Oracle mode, whose statements DAS3 passes through OracleDialect). A select keeps its rows under the cursor name; :name binds take their
 * values from the IHashMap; between beginTrans and commit/rollback one connection is held.
 */
package GarveTec.Base.DBAPI.DBHandler;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import GarveTec.Base.DBAPI.Util.IHashMap;
import kr.co.garvetec.das.sql.DAS3;

public class DAS2 {
	private DAS3 das;
	private Connection conn = null;
	private HashMap<String, LinkedList> cursors = new HashMap<String, LinkedList>();
	private HashMap<String, DBRecord> records = new HashMap<String, DBRecord>();

	public DAS2(String dbName) {
		das = new DAS3(dbName);
	}

	public void select(String cursorName, String sql, IHashMap binds) throws Exception {
		LinkedList<Object> params = new LinkedList<Object>();
		String positional = toPositional(sql, binds, params);
		records.remove(cursorName);
		cursors.put(cursorName, das.select(conn, positional, params));
	}

	public boolean next(String cursorName) throws Exception {
		LinkedList rows = cursors.get(cursorName);
		if (rows.isEmpty()) {
			records.remove(cursorName);
			return false;
		}
		records.put(cursorName, new DBRecord((LinkedHashMap) rows.removeFirst()));
		return true;
	}

	public DBRecord getRecord(String cursorName) throws Exception {
		return records.get(cursorName);
	}

	public int execute(String name, String sql, ArrayList<String> params) throws Exception {
		return das.execute(conn, sql, new LinkedList<String>(params));
	}

	public void beginTrans() throws Exception {
		conn = das.beginTrans();
	}

	public void commit() throws Exception {
		Connection c = conn;
		conn = null;
		das.commit(c);
	}

	public void rollback() {
		das.rollback(conn);
		conn = null;
	}

	/** releases the connection (a transaction still open is rolled back); fetched rows stay readable */
	public void close() {
		rollback();
	}

	/**
	 * Turns each :name outside string literals, quoted names and comments into ? and adds binds.get(name)
	 * to params. "::" is left as it is.
	 */
	private String toPositional(String sql, IHashMap binds, LinkedList<Object> params) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < sql.length()) {
			char ch = sql.charAt(i);
			int end = i + 1;
			if (ch == '\'' || ch == '"') {
				end = skipTo(sql, String.valueOf(ch), i + 1);
			} else if (sql.startsWith("/*", i)) {
				end = skipTo(sql, "*/", i + 2);
			} else if (sql.startsWith("--", i)) {
				end = skipTo(sql, "\n", i + 2);
			} else if (sql.startsWith("::", i)) {
				end = i + 2;
			} else if (ch == ':' && i + 1 < sql.length() && isNameChar(sql.charAt(i + 1))) {
				end = i + 1;
				while (end < sql.length() && isNameChar(sql.charAt(end))) end++;
				params.add(binds.get(sql.substring(i + 1, end)));
				sb.append('?');
				i = end;
				continue;
			}
			sb.append(sql, i, end);
			i = end;
		}
		return sb.toString();
	}

	/** the index just after the next text at or after from, or the end of sql */
	private int skipTo(String sql, String text, int from) {
		int at = sql.indexOf(text, from);
		return at < 0 ? sql.length() : at + text.length();
	}

	private boolean isNameChar(char ch) {
		return Character.isLetterOrDigit(ch) || ch == '_';
	}
}
