/*
 * Stand-in for DAS3 of the database access library the program was written against, which cannot be had.
 * It does the same work with plain JDBC over the URL and account from the settings (jdbc.url.<name> with jdbc.user.<name>
 * and jdbc.password.<name>, else jdbc.url, jdbc.user, jdbc.password); the stand-in database is H2 in Oracle mode, and
 * each statement for an H2 URL passes through OracleDialect first. Database MY (MySQL) is a MariaDB URL: its statements
 * go as written.
 * Rows come back as a LinkedList of LinkedHashMap keyed by the lower-case column label, in SELECT order,
 * with String values (null for SQL NULL). Binds are set in list order.
 */
package kr.co.garvetec.das.sql;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import com.garvetec.core.config.AppConfig;

public class DAS3 {
	/** URLs whose database has been checked for tables in this JVM */
	private static HashSet<String> checked = new HashSet<String>();

	private Logger logger = Logger.getLogger(this.getClass());
	private String url;
	private String user;
	private String password;

	static {
		try {
			Class.forName("org.h2.Driver");
			Class.forName("org.mariadb.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			Logger.getLogger(DAS3.class).error(e);
		}
	}

	public DAS3(String dbName) {
		AppConfig config = AppConfig.getInstance();
		String own = config.getProperty("jdbc.url." + dbName).equals("") ? "" : "." + dbName;
		url = config.getProperty("jdbc.url" + own);
		user = config.getProperty("jdbc.user" + own);
		password = config.getProperty("jdbc.password" + own);
	}

	public LinkedList select(Connection conn, String sql, LinkedList params) throws Exception {
		Connection c = (conn == null) ? open() : conn;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			LinkedList binds = params == null ? new LinkedList() : new LinkedList(params);
			ps = c.prepareStatement(dialect(sql, binds));
			bind(ps, binds);
			rs = ps.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			LinkedList<LinkedHashMap<String, String>> rows = new LinkedList<LinkedHashMap<String, String>>();
			while (rs.next()) {
				LinkedHashMap<String, String> row = new LinkedHashMap<String, String>();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					row.put(md.getColumnLabel(i).toLowerCase(), text(rs, i));
				}
				rows.add(row);
			}
			return rows;
		} finally {
			if (rs != null) rs.close();
			if (ps != null) ps.close();
			if (conn == null) c.close();
		}
	}

	public int execute(Connection conn, String sql, LinkedList params) throws Exception {
		Connection c = (conn == null) ? open() : conn;
		try {
			return update(c, sql, params);
		} finally {
			if (conn == null) c.close();
		}
	}

	public int insert(Connection conn, String table, LinkedHashMap cols) throws Exception {
		LinkedList params = new LinkedList();
		return execute(conn, insertSql(table, cols, params), params);
	}

	public int update(Connection conn, String table, LinkedHashMap cols, String where, LinkedList whereParams) throws Exception {
		LinkedList params = new LinkedList();
		return execute(conn, updateSql(table, cols, where, whereParams, params), params);
	}

	public int delete(Connection conn, String table, String where, LinkedList params) throws Exception {
		return execute(conn, "DELETE FROM " + table + " " + where, params);
	}

	public int[] batchInsert(Connection conn, String table, LinkedList rows) throws Exception {
		LinkedList<String> sqls = new LinkedList<String>();
		LinkedList<List> binds = new LinkedList<List>();
		for (Object row : rows) {
			LinkedList params = new LinkedList();
			sqls.add(insertSql(table, (LinkedHashMap) row, params));
			binds.add(params);
		}
		return batch(conn, sqls, binds);
	}

	public int[] batchUpdate(Connection conn, String table, LinkedList rowMaps, String where, LinkedList paramsPerRow) throws Exception {
		LinkedList<String> sqls = new LinkedList<String>();
		LinkedList<List> binds = new LinkedList<List>();
		for (int i = 0; i < rowMaps.size(); i++) {
			LinkedList params = new LinkedList();
			sqls.add(updateSql(table, (LinkedHashMap) rowMaps.get(i), where, (List) paramsPerRow.get(i), params));
			binds.add(params);
		}
		return batch(conn, sqls, binds);
	}

	public int[] batchDelete(Connection conn, String table, String where, LinkedList paramsPerRow) throws Exception {
		LinkedList<String> sqls = new LinkedList<String>();
		LinkedList<List> binds = new LinkedList<List>();
		for (Object params : paramsPerRow) {
			sqls.add("DELETE FROM " + table + " " + where);
			binds.add((List) params);
		}
		return batch(conn, sqls, binds);
	}

	public Connection beginTrans() throws Exception {
		Connection c = open();
		c.setAutoCommit(false);
		return c;
	}

	public void commit(Connection conn) throws Exception {
		try {
			conn.commit();
		} finally {
			conn.close();
		}
	}

	public void rollback(Connection conn) {
		if (conn == null) return;
		try {
			if (!conn.isClosed()) conn.rollback();
		} catch (Exception e) {
			logger.error(e);
		}
		try {
			conn.close();
		} catch (Exception e) {
			logger.error(e);
		}
	}

	public long getSequence_Nextval(Connection conn, String seq) throws Exception {
		LinkedList rows = select(conn, "SELECT " + seq + ".NEXTVAL FROM DUAL", null);
		Map row = (Map) rows.getFirst();
		return Long.parseLong((String) row.values().iterator().next());
	}

	/** runs one statement per row on one connection */
	private int[] batch(Connection conn, LinkedList<String> sqls, LinkedList<List> binds) throws Exception {
		int[] result = new int[sqls.size()];
		if (result.length == 0) return result;
		Connection c = (conn == null) ? open() : conn;
		try {
			for (int i = 0; i < result.length; i++) {
				result[i] = update(c, sqls.get(i), binds.get(i));
			}
		} finally {
			if (conn == null) c.close();
		}
		return result;
	}

	private int update(Connection c, String sql, List params) throws Exception {
		LinkedList binds = params == null ? new LinkedList() : new LinkedList(params);
		PreparedStatement ps = c.prepareStatement(dialect(sql, binds));
		try {
			bind(ps, binds);
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/** the statement as the database takes it: Oracle's SQL through the stand-in's dialect for H2, binds in step */
	private String dialect(String sql, LinkedList binds) {
		return url.startsWith("jdbc:h2:") ? OracleDialect.toH2(sql, binds) : sql;
	}

	private String insertSql(String table, LinkedHashMap cols, LinkedList params) {
		LinkedList<String> names = new LinkedList<String>();
		LinkedList<String> exprs = new LinkedList<String>();
		columns(cols, names, exprs, params);
		return "INSERT INTO " + table + " (" + join(names) + ") VALUES (" + join(exprs) + ")";
	}

	private String updateSql(String table, LinkedHashMap cols, String where, List whereParams, LinkedList params) {
		LinkedList<String> names = new LinkedList<String>();
		LinkedList<String> exprs = new LinkedList<String>();
		columns(cols, names, exprs, params);
		if (whereParams != null) params.addAll(whereParams);
		LinkedList<String> sets = new LinkedList<String>();
		for (int i = 0; i < names.size(); i++) {
			sets.add(names.get(i) + " = " + exprs.get(i));
		}
		return "UPDATE " + table + " SET " + join(sets) + " " + where;
	}

	/**
	 * key "COL": COL = ? bound to the value; key "COL+EXPR": COL = EXPR, value ignored;
	 * key Function: columnName = sentence, funcList bound
	 */
	private void columns(LinkedHashMap cols, LinkedList<String> names, LinkedList<String> exprs, LinkedList params) {
		Iterator it = cols.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			if (entry.getKey() instanceof Function) {
				Function func = (Function) entry.getKey();
				names.add(func.columnName);
				exprs.add(func.sentence);
				if (func.funcList != null) params.addAll(func.funcList);
				continue;
			}
			String key = entry.getKey().toString();
			int plus = key.indexOf('+');
			if (plus < 0) {
				names.add(key.trim());
				exprs.add("?");
				params.add(entry.getValue());
			} else {
				names.add(key.substring(0, plus).trim());
				exprs.add(key.substring(plus + 1).trim());
			}
		}
	}

	private String join(List<String> list) {
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			if (sb.length() > 0) sb.append(", ");
			sb.append(s);
		}
		return sb.toString();
	}

	private void bind(PreparedStatement ps, List params) throws Exception {
		if (params == null) return;
		for (int i = 0; i < params.size(); i++) {
			Object value = params.get(i);
			if (value instanceof java.util.Date && !(value instanceof java.sql.Date) && !(value instanceof Timestamp)) {
				// a DATE keeps whole seconds: Oracle drops the fraction, H2 would round it
				value = new Timestamp(((java.util.Date) value).getTime() / 1000 * 1000);
			}
			ps.setObject(i + 1, value);
		}
	}

	/** a column as text: numbers in plain decimal form, dates and CLOBs as the driver gives them */
	private String text(ResultSet rs, int i) throws Exception {
		Object value = rs.getObject(i);
		if (value == null) return null;
		if (value instanceof BigDecimal) return ((BigDecimal) value).stripTrailingZeros().toPlainString();
		if (value instanceof Double || value instanceof Float) return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
		if (value instanceof Number) return value.toString();
		return rs.getString(i);
	}

	private Connection open() throws Exception {
		Connection c = DriverManager.getConnection(url, user, password);
		try {
			initSchema(c);
		} catch (Exception e) {
			c.close();
			throw e;
		}
		return c;
	}

	/** once per URL: an empty database gets db/schema.sql from the class path (a MariaDB one db/schema-my.sql) */
	private void initSchema(Connection c) throws Exception {
		synchronized (checked) {
			if (checked.contains(url)) return;
			boolean mariadb = url.startsWith("jdbc:mariadb:");
			String script = mariadb ? "/db/schema-my.sql" : "/db/schema.sql";
			if (DAS3.class.getResource(script) != null) {
				Statement st = c.createStatement();
				try {
					ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = "
							+ (mariadb ? "DATABASE()" : "'PUBLIC'"));
					rs.next();
					int tables = rs.getInt(1);
					rs.close();
					if (tables == 0 && mariadb) {
						logger.info("creating the schema from " + script.substring(1));
						java.io.InputStream in = DAS3.class.getResourceAsStream(script);
						for (String s : new String(in.readAllBytes(), "UTF-8").split(";")) {
							if (!s.trim().equals("")) st.execute(s);
						}
						in.close();
					} else if (tables == 0) {
						logger.info("creating the schema from db/schema.sql");
						st.execute("RUNSCRIPT FROM 'classpath:/db/schema.sql' CHARSET 'UTF-8'");
					}
				} finally {
					st.close();
				}
			}
			if (url.startsWith("jdbc:h2:")) OracleDialect.createFunctions(c);
			checked.add(url);
		}
	}
}
