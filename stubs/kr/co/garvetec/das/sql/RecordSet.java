/*
 * Stand-in for RecordSet of the database access library the program was written against, which cannot be had.
 * A cursor over the rows DAS read with plain JDBC (the stand-in database is H2 in Oracle mode).
 */
package kr.co.garvetec.das.sql;

import java.util.LinkedHashMap;
import java.util.LinkedList;

public class RecordSet {
	private LinkedList rows;
	private LinkedHashMap row = null;

	RecordSet(LinkedList rows) {
		this.rows = rows;
	}

	public boolean next() throws Exception {
		if (rows.isEmpty()) return false;
		row = (LinkedHashMap) rows.removeFirst();
		return true;
	}

	/** the column's text, looked up without regard to case; null for NULL */
	public String getString(String col) throws Exception {
		return (String) row.get(col.toLowerCase());
	}

	public void close() throws Exception {
		rows.clear();
		row = null;
	}
}
