/*
 * Stand-in for DBRecord of the older database access library the program was written against, which cannot
 * be had. One row read by DAS2 with plain JDBC (the stand-in database is H2 in Oracle mode); columns are
 * looked up by label without regard to case.
 */
package GarveTec.Base.DBAPI.DBHandler;

import java.math.BigDecimal;
import java.util.LinkedHashMap;

public class DBRecord {
	private LinkedHashMap row;

	DBRecord(LinkedHashMap row) {
		this.row = row;
	}

	/** the column's text, "" for NULL */
	public String getValue(String col) throws Exception {
		String value = (String) row.get(col.toLowerCase());
		return value == null ? "" : value;
	}

	/** the column as a number, 0 for NULL */
	public int getInt(String col) throws Exception {
		String value = getValue(col);
		return value.equals("") ? 0 : new BigDecimal(value).intValue();
	}

	/** the day of a DATE column, null for NULL */
	public java.sql.Date getDate(String col) throws Exception {
		String value = getValue(col);
		return value.equals("") ? null : java.sql.Date.valueOf(value.substring(0, 10));
	}
}
