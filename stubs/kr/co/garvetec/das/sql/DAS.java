/*
 * Stand-in for DAS (the older API) of the database access library the program was written against, which
 * cannot be had. It runs the query with plain JDBC through DAS3 over the URL from the settings (the stand-in
 * database is H2 in Oracle mode).
 */
package kr.co.garvetec.das.sql;

import java.util.LinkedHashMap;
import java.util.LinkedList;

public class DAS {
	private DAS3 das;

	public DAS(String dbName) {
		das = new DAS3(dbName);
	}

	/** the map's values are bound to the ? in insertion order; the keys are not used */
	public RecordSet select(String sql, LinkedHashMap<String, Object> binds) throws Exception {
		LinkedList<Object> params = new LinkedList<Object>(binds.values());
		return new RecordSet(das.select(null, sql, params));
	}

	/** each select closes its own connection, so nothing is held here */
	public void close() throws Exception {
	}
}
