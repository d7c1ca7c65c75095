/*
 * Part of the stand-in for the Oracle database, which cannot be had: H2 in Oracle mode runs the program's SQL,
 * and this class lets it accept the Oracle constructs H2 refuses or reads otherwise. DAS3 (and DAS2 through it)
 * passes every statement for an H2 URL through toH2 before preparing it. Each rule is one local rewrite of one
 * Oracle construct into the H2 form with the same meaning; a statement without such a construct passes unchanged.
 * The few functions the rewrites call are Java functions of this class, created in the database by
 * createFunctions.
 */
package kr.co.garvetec.das.sql;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.garvetec.core.config.AppConfig;

public class OracleDialect {
	/** generator rows a CONNECT BY without PRIOR may give at the most */
	static final int MAX_LEVEL = 10000;

	private static Set<String> dateColumns;
	private static Map<String, Set<String>> tables;

	/** the statement in H2's form; params, the binds in order, follow a rule that repeats a part of the statement */
	public static String toH2(String sql, List params) {
		if (sql == null) return null;
		String s = sql;
		s = charArithmetic(s);
		s = toDateWithoutFormat(s);
		s = truncDate(s);
		s = bindArithmetic(s);
		s = textArithmetic(s);
		s = dateMinusDate(s);
		s = integerDivision(s);
		s = xmlAgg(s);
		s = outerJoins(s);
		s = connectByLevel(s);
		s = connectByPrior(s, params);
		s = partition(s);
		s = sysdateInJoins(s);
		s = dateText(s);
		s = concatText(s);
		s = joinScope(s);
		s = sequenceLabel(s);
		s = wmConcat(s);
		s = listAggText(s);
		s = numberFormat(s);
		s = bindAlias(s);
		s = textAsDate(s);
		s = rownumLabel(s);
		s = rownumWithWindow(s);
		s = fillMode(s);
		s = intervalAlias(s);
		s = sumOfText(s);
		s = distinctOrderBy(s);
		s = groupByColumns(s);
		return s;
	}

	/** the functions the rewrites call, once per database */
	public static void createFunctions(Connection c) throws Exception {
		Statement st = c.createStatement();
		try {
			String cls = OracleDialect.class.getName();
			st.execute("CREATE ALIAS IF NOT EXISTS ORACLE_TO_DATE FOR \"" + cls + ".toDate\"");
			st.execute("CREATE ALIAS IF NOT EXISTS ORACLE_TRUNC FOR \"" + cls + ".trunc\"");
			st.execute("CREATE ALIAS IF NOT EXISTS ORACLE_DAYS FOR \"" + cls + ".days\"");
			st.execute("CREATE ALIAS IF NOT EXISTS ORACLE_XML_TEXT FOR \"" + cls + ".xmlText\"");
		} finally {
			st.close();
		}
	}

	// ---------------------------------------------------------------- rules

	/** Oracle makes a character value in arithmetic a number: TO_CHAR(..) beside + - * / or in SUM/AVG */
	static String charArithmetic(String s) {
		return eachCall(s, "TO_CHAR", (t, m, start, open, close) -> {
			char before = prev(m, start);
			boolean arithmetic = isArithmetic(next(m, close + 1)) || isArithmetic(before)
					|| (before == '(' && wordBefore(m, prevIndex(m, start)).matches("(?i)SUM|AVG"));
			return arithmetic ? t.substring(0, start) + "CAST(" + t.substring(start, close + 1) + " AS NUMBER)" + t.substring(close + 1) : null;
		});
	}

	/**
	 * Oracle reads TO_DATE(x) without a format with the session's date format (setting nls.date.format), and reads a
	 * date text leniently: the format's punctuation may be missing ('19800101' for 'YYYY-MM-DD'), so may its last parts
	 */
	static String toDateWithoutFormat(String s) {
		s = rename(s, "TO_DATE", 1, "ORACLE_TO_DATE");
		return rename(s, "TO_DATE", 2, "ORACLE_TO_DATE");
	}

	/** Oracle's TRUNC(date, 'fmt') truncates a date to the unit the format names */
	static String truncDate(String s) {
		return eachCall(s, "TRUNC", (t, m, start, open, close) -> {
			List<int[]> args = args(m, open, close);
			if (args.size() != 2 || !t.substring(args.get(1)[0], args.get(1)[1]).trim().startsWith("'")) return null;
			return t.substring(0, start) + "ORACLE_TRUNC(" + t.substring(open + 1);
		});
	}

	/** Oracle takes a bind beside + - * / as a number (a number of days beside a date) */
	static String bindArithmetic(String s) {
		String m = mask(s);
		StringBuilder sb = new StringBuilder();
		int last = 0;
		for (int i = 0; i < m.length(); i++) {
			if (m.charAt(i) != '?') continue;
			if (!isArithmetic(prev(m, i)) && !isArithmetic(next(m, i + 1))) continue;
			sb.append(s, last, i).append("CAST(? AS NUMBER)");
			last = i + 1;
		}
		return sb.append(s.substring(last)).toString();
	}

	/** Oracle takes a text literal beside + or - as a number: SYSDATE + '120' is 120 days on */
	static String textArithmetic(String s) {
		Matcher mt = Pattern.compile("'\\s*(-?\\d+(\\.\\d+)?)\\s*'").matcher(s);
		String m = mask(s);
		StringBuilder sb = new StringBuilder();
		int last = 0;
		while (mt.find()) {
			if (m.charAt(mt.start()) != '\'' || m.charAt(mt.end() - 1) != '\'') continue;
			char before = prev(m, mt.start());
			char after = next(m, mt.end());
			if (before != '+' && before != '-' && after != '+' && after != '-') continue;
			sb.append(s, last, mt.start()).append(mt.group(1));
			last = mt.end();
		}
		return sb.append(s.substring(last)).toString();
	}

	/** Oracle's date minus date is the number of days between them */
	static String dateMinusDate(String s) {
		int from = 0;
		while (true) {
			String m = mask(s);
			int minus = -1;
			for (int i = from; i < m.length(); i++) {
				if (m.charAt(i) == '-' && (i + 1 >= m.length() || m.charAt(i + 1) != '-') && (i == 0 || m.charAt(i - 1) != '-')) {
					minus = i;
					break;
				}
			}
			if (minus < 0) return s;
			from = minus + 1;
			int leftStart = operandStart(m, minus);
			int rightEnd = operandEnd(m, minus + 1);
			if (leftStart < 0 || rightEnd < 0) continue;
			if (!isDate(m.substring(leftStart, minus)) || !isDate(m.substring(minus + 1, rightEnd))) continue;
			s = s.substring(0, leftStart) + "CAST(ORACLE_DAYS(" + s.substring(leftStart, minus).trim() + ", "
					+ s.substring(minus + 1, rightEnd).trim() + ") AS NUMBER)" + s.substring(rightEnd);
			from = leftStart + "CAST(ORACLE_DAYS(".length();
		}
	}

	/** Oracle divides whole numbers exactly: 1/24 is a part of a day, not 0 */
	static String integerDivision(String s) {
		String m = mask(s);
		Matcher mt = Pattern.compile("(?<![\\w.$#])(\\d+)(\\s*/(?![*]))").matcher(m);
		StringBuilder sb = new StringBuilder();
		int last = 0;
		while (mt.find()) {
			sb.append(s, last, mt.start(1)).append("CAST(").append(mt.group(1)).append(" AS NUMBER)");
			last = mt.end(1);
		}
		return sb.append(s.substring(last)).toString();
	}

	/**
	 * Oracle's XMLAGG(XMLELEMENT(e, x) ORDER BY o).EXTRACT('//text()')[.GETSTRINGVAL()] joins the values x, in the
	 * order o, as XML text: with & < > " ' escaped
	 */
	static String xmlAgg(String s) {
		Pattern p = Pattern.compile("(?i)(?<![\\w.$#])XMLAGG\\s*\\(\\s*XMLELEMENT\\s*\\(");
		Pattern tail = Pattern.compile("(?i)^\\s*\\.\\s*EXTRACT\\s*\\(\\s*'//text\\(\\)'\\s*\\)(\\s*\\.\\s*GETSTRINGVAL\\s*\\(\\s*\\))?");
		Pattern xml = Pattern.compile("(?i)^\\s*\\.\\s*GET(CLOB|STRING)VAL\\s*\\(\\s*\\)");
		while (true) {
			String m = mask(s);
			Matcher mt = p.matcher(m);
			if (!mt.find()) return s;
			int aggOpen = m.indexOf('(', mt.start());
			int aggClose = close(m, aggOpen);
			int elemOpen = mt.end() - 1;
			int elemClose = close(m, elemOpen);
			if (aggClose < 0 || elemClose < 0) return s;
			List<int[]> elem = args(m, elemOpen, elemClose);
			if (elem.size() < 2) return s;
			String value = s.substring(elem.get(1)[0], elem.get(elem.size() - 1)[1]).trim();
			String order = s.substring(elemClose + 1, aggClose).trim();
			Matcher tm = tail.matcher(s.substring(aggClose + 1));
			Matcher xm = xml.matcher(s.substring(aggClose + 1));
			String text = "ORACLE_XML_TEXT(TO_CHAR(" + value + "))";
			int end = aggClose + 1;
			if (tm.find()) {
				end += tm.end();
			} else if (xm.find()) {
				// the elements themselves: <e>value</e>, the name as written when quoted, else in capitals
				String name = s.substring(elem.get(0)[0], elem.get(0)[1]).trim();
				name = name.startsWith("\"") ? name.substring(1, name.length() - 1) : name.toUpperCase();
				text = "'<" + name + ">' || " + text + " || '</" + name + ">'";
				end += xm.end();
			}
			String agg = "LISTAGG(" + text + ", '')" + (order.length() > 0 ? " WITHIN GROUP (" + order + ")" : "");
			s = s.substring(0, mt.start()) + agg + s.substring(end);
		}
	}

	/**
	 * Oracle's outer join mark: in FROM a, b WHERE a.x = b.x(+), b is joined LEFT to the tables before it, its (+)
	 * conditions become the ON of that join
	 */
	static String outerJoins(String s) {
		while (true) {
			String m = mask(s);
			int mark = m.indexOf("(+)");
			if (mark < 0) return s;
			String out = outerJoin(s, m, mark);
			if (out == null) return s;
			s = out;
		}
	}

	private static String outerJoin(String s, String m, int mark) {
		int blockStart = blockStart(m, mark);
		int blockEnd = blockEnd(m, mark);
		int where = lastKeyword(m, "WHERE", blockStart, mark);
		int fromKw = lastKeyword(m, "FROM", blockStart, where);
		if (where < 0 || fromKw < 0) return null;
		int whereEnd = clauseEnd(m, where + 5, blockEnd);
		// the FROM items
		List<int[]> items = split(m, fromKw + 4, where, ",");
		LinkedHashMap<String, String> itemByAlias = new LinkedHashMap<String, String>();
		for (int[] it : items) {
			String text = s.substring(it[0], it[1]).trim();
			itemByAlias.put(alias(mask(text)), text);
		}
		// the WHERE conditions
		List<int[]> conds = splitAnd(m, where + 5, whereEnd);
		LinkedHashMap<String, List<String>> onByAlias = new LinkedHashMap<String, List<String>>();
		List<String> rest = new LinkedList<String>();
		Pattern marked = Pattern.compile("([\\w$#]+)\\s*\\.\\s*[\\w$#]+\\s*\\(\\+\\)");
		for (int[] c : conds) {
			String text = s.substring(c[0], c[1]).trim();
			Matcher mm = marked.matcher(mask(text));
			if (!mm.find()) {
				rest.add(text);
				continue;
			}
			String a = mm.group(1).toUpperCase();
			if (!onByAlias.containsKey(a)) onByAlias.put(a, new LinkedList<String>());
			onByAlias.get(a).add(text.replaceAll("\\s*\\(\\+\\)", ""));
		}
		if (!bindsKeepOrder(itemByAlias, onByAlias, rest)) return null;
		StringBuilder from = new StringBuilder();
		for (Map.Entry<String, String> e : itemByAlias.entrySet()) {
			if (onByAlias.containsKey(e.getKey())) continue;
			from.append(from.length() == 0 ? " " : " CROSS JOIN ").append(e.getValue());
		}
		for (Map.Entry<String, List<String>> e : onByAlias.entrySet()) {
			String item = itemByAlias.get(e.getKey());
			if (item == null) return null;
			from.append(" LEFT JOIN ").append(item).append(" ON ").append(join(e.getValue(), " AND "));
		}
		String whereText = rest.isEmpty() ? " " : " WHERE " + join(rest, " AND ") + " ";
		return s.substring(0, fromKw + 4) + from + whereText + s.substring(whereEnd);
	}

	/** whether the binds stay in their order when the marked tables and their conditions move into the joins */
	private static boolean bindsKeepOrder(LinkedHashMap<String, String> items, LinkedHashMap<String, List<String>> on, List<String> rest) {
		boolean movedBind = false;
		for (Map.Entry<String, String> e : items.entrySet()) {
			boolean bind = mask(e.getValue()).indexOf('?') >= 0;
			if (on.containsKey(e.getKey())) movedBind |= bind || mask(join(on.get(e.getKey()), " ")).indexOf('?') >= 0;
			else if (bind && movedBind) return false;
		}
		return !movedBind || mask(join(rest, " ")).indexOf('?') < 0;
	}

	/**
	 * Oracle's row generator FROM src [WHERE w] CONNECT BY c (no PRIOR): the rows of src at LEVEL 1, and at each
	 * next LEVEL while c holds. Here the levels come from a range joined to src, c filtering them.
	 */
	static String connectByLevel(String s) {
		while (true) {
			String m = mask(s);
			Matcher mt = Pattern.compile("(?i)\\bCONNECT\\s+BY\\b").matcher(m);
			int at = -1;
			while (at < 0 && mt.find()) {
				String cond = m.substring(mt.end(), clauseEnd(m, mt.end(), blockEnd(m, mt.end())));
				if (!Pattern.compile("(?i)\\bPRIOR\\b").matcher(cond).find()) at = mt.start();
			}
			if (at < 0) return s;
			int blockStart = blockStart(m, at);
			int blockEnd = blockEnd(m, at);
			int condStart = mt.end();
			int condEnd = clauseEnd(m, condStart, blockEnd);
			int fromKw = lastKeyword(m, "FROM", blockStart, at);
			if (fromKw < 0) return s;
			int where = lastKeyword(m, "WHERE", fromKw, at);
			int srcEnd = where >= 0 ? where : at;
			String levels = "(SELECT CAST(X AS INT) \"LEVEL\" FROM SYSTEM_RANGE(1, " + MAX_LEVEL + ")) ORACLE_LEVELS";
			String cond = "(\"LEVEL\" = 1 OR " + s.substring(condStart, condEnd).trim() + ")";
			String src = s.substring(fromKw + 4, srcEnd).trim();
			String out = s.substring(0, fromKw + 4) + " " + src + ", " + levels + " WHERE ";
			if (where >= 0) out += "(" + s.substring(where + 5, at).trim() + ") AND ";
			s = out + cond + " " + s.substring(condEnd);
		}
	}

	/**
	 * Oracle's hierarchical query FROM (src) START WITH s CONNECT BY c, with PRIOR in c: the rows of src that meet s at
	 * LEVEL 1, under each row the rows that meet c where PRIOR names the row above, and SYS_CONNECT_BY_PATH(x, sep) the
	 * values x from the top row down, each after sep. Here a recursive query over src gives those rows.
	 */
	static String connectByPrior(String s, List params) {
		String m = mask(s);
		Matcher mt = Pattern.compile("(?i)\\bCONNECT\\s+BY\\b").matcher(m);
		if (!mt.find()) return s;
		int blockStart = blockStart(m, mt.start());
		int blockEnd = blockEnd(m, mt.start());
		int condEnd = clauseEnd(m, mt.end(), blockEnd);
		int start = lastKeyword(m, "START\\s+WITH", blockStart, blockEnd);
		if (start < 0) return s;
		int startCond = m.toUpperCase().indexOf("WITH", start) + 4;
		int startEnd = clauseEnd(m, startCond, blockEnd);
		int first = Math.min(start, mt.start());
		int fromKw = lastKeyword(m, "FROM", blockStart, first);
		int where = lastKeyword(m, "WHERE", fromKw, first);
		int srcEnd = where >= 0 ? where : first;
		int open = m.indexOf('(', fromKw);
		if (fromKw < 0 || open < 0 || open > srcEnd || m.substring(fromKw + 4, open).trim().length() > 0) return s;
		int close = close(m, open);
		int innerFrom = firstKeyword(m, "FROM", open + 1, close);
		Matcher select = Pattern.compile("(?i)^\\s*SELECT\\s+(DISTINCT\\s+)?").matcher(m.substring(open + 1));
		if (close < 0 || innerFrom < 0 || !select.find()) return s;
		// the columns of src
		List<String> cols = new LinkedList<String>();
		for (int[] item : split(m, open + 1 + select.end(), innerFrom, ",")) {
			String a = alias(m.substring(item[0], item[1]));
			if (a.length() == 0 || m.substring(item[0], item[1]).trim().endsWith("*")) return s;
			cols.add(a);
		}
		// the paths asked for, in the select list
		List<String> paths = new LinkedList<String>();
		Rebuild r = new Rebuild(s, params);
		Matcher path = Pattern.compile("(?i)(?<![\\w.$#])SYS_CONNECT_BY_PATH\\s*\\(").matcher(m);
		path.region(blockStart, fromKw);
		int last = blockStart;
		while (path.find()) {
			int pathClose = close(m, path.end() - 1);
			List<int[]> a = args(m, path.end() - 1, pathClose);
			if (a.size() != 2 || m.substring(path.start(), pathClose).indexOf('?') >= 0) return s;
			paths.add(s.substring(a.get(0)[0], a.get(0)[1]).trim());
			paths.add(s.substring(a.get(1)[0], a.get(1)[1]).trim());
			r.copy(last, path.start());
			r.text("ORACLE_PATH" + paths.size() / 2);
			last = pathClose + 1;
		}
		r.copy(last, fromKw + 4);
		StringBuilder head = new StringBuilder(" (WITH RECURSIVE ORACLE_TREE(" + join(cols, ", ") + ", \"LEVEL\"");
		StringBuilder anchor = new StringBuilder("SELECT ORACLE_ROW.*, 1");
		StringBuilder step = new StringBuilder("SELECT ORACLE_ROW.*, ORACLE_PRIOR.\"LEVEL\" + 1");
		for (int i = 0; i < paths.size(); i += 2) {
			String n = "ORACLE_PATH" + (i / 2 + 1);
			String x = qualify(paths.get(i), cols, "ORACLE_ROW");
			head.append(", ").append(n);
			anchor.append(", CAST(").append(paths.get(i + 1)).append(" || ").append(x).append(" AS VARCHAR)");
			step.append(", ORACLE_PRIOR.").append(n).append(" || ").append(paths.get(i + 1)).append(" || ").append(x);
		}
		r.text(head + ") AS (" + anchor + " FROM (");
		r.copy(open + 1, close);
		r.text(") ORACLE_ROW WHERE ");
		r.copy(startCond, startEnd);
		r.text(" UNION ALL " + step + " FROM ORACLE_TREE ORACLE_PRIOR, (");
		r.copy(open + 1, close);
		r.text(") ORACLE_ROW WHERE ");
		String cond = s.substring(mt.end(), condEnd);
		Matcher prior = Pattern.compile("(?i)\\bPRIOR\\s+([\\w$#]+)").matcher(cond);
		cond = prior.replaceAll("ORACLE_PRIOR.$1");
		r.piece(qualify(cond, cols, "ORACLE_ROW"), mt.end(), condEnd);
		r.text(") SELECT * FROM ORACLE_TREE)");
		r.copy(close + 1, first);
		r.copy(Math.max(condEnd, startEnd), blockEnd);
		return r.into(blockStart, blockEnd);
	}

	/** the unqualified names of cols in an expression, qualified with the alias */
	private static String qualify(String e, List<String> cols, String alias) {
		String m = mask(e);
		Matcher mt = Pattern.compile("(?<![\\w.$#\"])([A-Za-z_][\\w$#]*)(?![\\w$#]*\\s*[.(])").matcher(m);
		StringBuilder sb = new StringBuilder();
		int last = 0;
		while (mt.find()) {
			boolean col = false;
			for (String c : cols) col |= c.equalsIgnoreCase(mt.group(1));
			if (!col) continue;
			sb.append(e, last, mt.start()).append(alias).append('.');
			last = mt.start();
		}
		return sb.append(e.substring(last)).toString();
	}

	/** a new text for a part of a statement, built from pieces of the old one; the binds go along with their pieces */
	private static class Rebuild {
		private String s;
		private String m;
		private List params;
		private List<Object> binds = new LinkedList<Object>();
		private StringBuilder sql = new StringBuilder();

		Rebuild(String s, List params) {
			this.s = s;
			this.m = mask(s);
			this.params = params;
		}

		void text(String t) {
			sql.append(t);
		}

		void copy(int from, int to) {
			piece(s.substring(from, to), from, to);
		}

		/** a rewritten piece, with the same binds as [from, to) of the old text */
		void piece(String t, int from, int to) {
			sql.append(t);
			int first = count(0, from);
			int n = count(from, to);
			for (int i = first; i < first + n && params != null && i < params.size(); i++) binds.add(params.get(i));
		}

		private int count(int from, int to) {
			int n = 0;
			for (int i = from; i < to; i++) {
				if (m.charAt(i) == '?') n++;
			}
			return n;
		}

		/** the statement with [from, to) replaced by the new text; params take the binds in their new order */
		String into(int from, int to) {
			if (params != null && params.size() >= count(0, m.length())) {
				List<Object> all = new LinkedList<Object>(params.subList(0, count(0, from)));
				all.addAll(binds);
				all.addAll(params.subList(count(0, to), params.size()));
				params.clear();
				params.addAll(all);
			}
			return s.substring(0, from) + sql + s.substring(to);
		}
	}

	/**
	 * a table's PARTITION(P<yyyymm>) holds that month's rows of the table's partition key (setting
	 * partition.key.<table>; the first partition, setting partition.first.<table>, also the months before). The
	 * stand-in keeps each table whole, so the month's rows are selected; a table without a key setting is read whole.
	 */
	static String partition(String s) {
		String m = mask(s);
		Matcher mt = Pattern.compile("(?i)(?<![\\w$#.])([\\w$#]+)\\s+PARTITION\\s*\\(\\s*([\\w$#]+)\\s*\\)").matcher(m);
		StringBuilder sb = new StringBuilder();
		int last = 0;
		while (mt.find()) {
			String table = mt.group(1).toUpperCase();
			String name = mt.group(2).toUpperCase();
			String key = AppConfig.getInstance().getProperty("partition.key." + table);
			sb.append(s, last, mt.start());
			if (key.equals("") || !name.matches("P\\d{6}")) {
				sb.append(mt.group(1)).append(' ');
			} else {
				String month = "DATE '" + name.substring(1, 5) + "-" + name.substring(5, 7) + "-01'";
				boolean first = name.equals(AppConfig.getInstance().getProperty("partition.first." + table).toUpperCase());
				sb.append("(SELECT * FROM ").append(mt.group(1)).append(" WHERE ");
				if (!first) sb.append(key).append(" >= ").append(month).append(" AND ");
				sb.append(key).append(" < ADD_MONTHS(").append(month).append(", 1)) ");
			}
			last = mt.end();
		}
		return sb.append(s.substring(last)).toString();
	}

	/** Oracle's fill mode: TO_CHAR(date, 'FMDD') writes the day without a leading zero */
	static String fillMode(String s) {
		Matcher mt = Pattern.compile("(?i)'FM(DD|MM|HH24|HH|MI|SS)'").matcher(s);
		String m = mask(s);
		Pattern call = Pattern.compile("(?i)(?<![\\w.$#])TO_CHAR\\s*\\($");
		TreeMap<Integer, String[]> edits = new TreeMap<Integer, String[]>();
		while (mt.find()) {
			if (m.charAt(mt.start()) != '\'' || next(m, mt.end()) != ')') continue;
			int close = m.indexOf(')', mt.end());
			int open = open(m, close);
			if (open < 0 || !call.matcher(m.substring(0, open + 1)).find()) continue;
			int start = prevIndex(m, open) + 1 - wordBefore(m, open).length();
			edits.put(start, new String[] { String.valueOf(close), mt.group(1) });
		}
		StringBuilder sb = new StringBuilder(s);
		for (Integer start : edits.descendingKeySet()) {
			int close = Integer.parseInt(edits.get(start)[0]);
			sb.replace(close, close + 1, "), '0')");
			String call2 = sb.substring(start, close);
			sb.replace(start, close, "LTRIM(" + call2.replaceAll("(?i)'FM(DD|MM|HH24|HH|MI|SS)'", "'$1'"));
		}
		return sb.toString();
	}

	/** Oracle labels a selected ROWNUM ROWNUM; H2 labels it ROWNUM() */
	static String rownumLabel(String s) {
		String m = mask(s);
		Matcher mt = Pattern.compile("(?i)(?<![\\w.$#\"])ROWNUM(?=\\s*(,|\\bFROM\\b))").matcher(m);
		TreeMap<Integer, String> labels = new TreeMap<Integer, String>();
		while (mt.find()) {
			if (!inSelectList(m, mt.start())) continue;
			char before = prev(m, mt.start());
			if (before != ',' && !wordBefore(m, mt.start()).matches("(?i)SELECT|DISTINCT")) continue;
			labels.put(mt.end(), " \"ROWNUM\"");
		}
		return insert(s, labels);
	}

	/** Oracle's SYSDATE, the time of the statement to the second, in a join's ON (where H2 may take it for a column) */
	static String sysdateInJoins(String s) {
		String m = mask(s);
		Matcher on = Pattern.compile("(?i)\\bON\\b").matcher(m);
		Pattern end = Pattern.compile("(?i)\\b(JOIN|INNER|LEFT|RIGHT|FULL|CROSS|WHERE|GROUP|ORDER|HAVING|UNION|MINUS|CONNECT|START)\\b");
		boolean[] inOn = new boolean[m.length()];
		while (on.find()) {
			int stop = blockEnd(m, on.end());
			Matcher e = end.matcher(m);
			e.region(on.end(), stop);
			while (e.find()) {
				if (depth(m, on.end(), e.start()) == 0) {
					stop = e.start();
					break;
				}
			}
			for (int i = on.end(); i < stop; i++) inOn[i] = true;
		}
		Matcher sysdate = Pattern.compile("(?i)(?<![\\w.$#])SYSDATE(?![\\w$#(])").matcher(m);
		StringBuilder sb = new StringBuilder();
		int last = 0;
		while (sysdate.find()) {
			if (!inOn[sysdate.start()]) continue;
			sb.append(s, last, sysdate.start()).append("DATE_TRUNC('SECOND', LOCALTIMESTAMP)");
			last = sysdate.end();
		}
		return sb.append(s.substring(last)).toString();
	}

	/** Oracle's TO_CHAR(date) without a format writes the date with the session's date format */
	static String dateText(String s) {
		return eachCall(s, "TO_CHAR", (t, m, start, open, close) -> {
			if (args(m, open, close).size() != 1 || !isDate(m.substring(open + 1, close))) return null;
			return t.substring(0, close) + ", '" + dateFormat() + "'" + t.substring(close);
		});
	}

	/** Oracle's || writes a number or a date as TO_CHAR does: 13100 as 13100, not 1.31E+4 */
	static String concatText(String s) {
		String m = mask(s);
		TreeMap<Integer, Integer> operands = new TreeMap<Integer, Integer>();
		for (int at = m.indexOf("||"); at >= 0; at = m.indexOf("||", at + 2)) {
			int leftEnd = prevIndex(m, at) + 1;
			int leftStart = primaryStart(m, leftEnd);
			if (leftStart >= 0) operands.put(leftStart, leftEnd);
			int rightEnd = operandEnd(m, at + 2);
			if (rightEnd >= 0) {
				int rightStart = at + 2;
				while (Character.isWhitespace(m.charAt(rightStart))) rightStart++;
				operands.put(rightStart, rightEnd);
			}
		}
		// the insertions, from the last place back, so that nested operands keep their places
		TreeMap<Integer, String> inserts = new TreeMap<Integer, String>();
		for (Integer start : operands.keySet()) {
			int end = operands.get(start);
			String e = m.substring(start, end);
			if (e.matches("(?is)(SELECT|DISTINCT|THEN|ELSE|END|WHEN|AND|OR|NOT|IN|IS|NULL|CASE|AS|BY|FROM|WHERE|ON|LIKE|BETWEEN|EXISTS|ALL|ANY|SOME|PRIOR|TO_CHAR\\s*\\(.*|\\d+)")) continue;
			inserts.merge(end, isDate(e) ? ", '" + dateFormat() + "')" : ")", (a, b) -> a + b);
			inserts.merge(start, "TO_CHAR(", (a, b) -> a + b);
		}
		return insert(s, inserts);
	}

	/** the start of the primary expression that ends at end (a name, a call or a parenthesis), or -1 */
	private static int primaryStart(String m, int end) {
		int i = end - 1;
		if (i < 0) return -1;
		if (isWordChar(m.charAt(i))) {
			int start = i;
			while (start > 0 && isWordChar(m.charAt(start - 1))) start--;
			return start;
		}
		if (m.charAt(i) != ')') return -1;
		int open = open(m, i);
		if (open < 0) return -1;
		String word = wordBefore(m, open);
		int wordStart = prevIndex(m, open) + 1 - word.length();
		// an aggregate's WITHIN GROUP (..), KEEP (..) or OVER (..) belongs to the call before it
		if (word.equalsIgnoreCase("OVER") || word.equalsIgnoreCase("KEEP")) return primaryStart(m, prevIndex(m, wordStart) + 1);
		if (word.equalsIgnoreCase("GROUP") && wordBefore(m, wordStart).equalsIgnoreCase("WITHIN")) {
			return primaryStart(m, prevIndex(m, prevIndex(m, wordStart) + 1 - "WITHIN".length()) + 1);
		}
		if (word.length() == 0 || word.matches("(?i)IN|AND|OR|NOT|EXISTS|THEN|ELSE|WHEN|AS|SELECT|FROM|WHERE|ON|BY|IS")) return open;
		return wordStart;
	}

	/**
	 * Oracle resolves a name in a join's ON among the tables joined so far; H2 also looks at the tables joined after,
	 * and finds the name ambiguous. Such a name gets the alias of the one table so far that has it.
	 */
	static String joinScope(String s) {
		String m = mask(s);
		Matcher on = Pattern.compile("(?i)\\bON\\b").matcher(m);
		Pattern joint = Pattern.compile("(?i)(,|\\b((INNER|LEFT|RIGHT|FULL|CROSS)\\s+)?(OUTER\\s+)?JOIN\\b)");
		TreeMap<Integer, String> qualify = new TreeMap<Integer, String>();
		while (on.find()) {
			int blockStart = blockStart(m, on.start());
			int blockEnd = blockEnd(m, on.start());
			int fromKw = lastKeyword(m, "FROM", blockStart, on.start());
			if (fromKw < 0) continue;
			int fromEnd = blockEnd;
			Matcher end = Pattern.compile("(?i)\\b(WHERE|GROUP\\s+BY|ORDER\\s+BY|HAVING|UNION|MINUS|INTERSECT|CONNECT\\s+BY|START\\s+WITH)\\b").matcher(m);
			end.region(on.end(), blockEnd);
			while (end.find()) {
				if (depth(m, on.end(), end.start()) == 0) {
					fromEnd = end.start();
					break;
				}
			}
			// the FROM items in order, each with its alias and columns, and the ON clause of the one at hand
			List<String> aliases = new LinkedList<String>();
			List<Set<String>> columns = new LinkedList<Set<String>>();
			int here = -1;
			int condStart = on.end();
			int condEnd = fromEnd;
			int itemStart = fromKw + 4;
			Matcher j = joint.matcher(m);
			j.region(fromKw + 4, fromEnd);
			boolean more = true;
			while (more) {
				more = j.find();
				while (more && depth(m, fromKw + 4, j.start()) != 0) more = j.find();
				int itemEnd = more ? j.start() : fromEnd;
				String item = m.substring(itemStart, itemEnd);
				Matcher itemOn = Pattern.compile("(?i)\\bON\\b").matcher(item);
				int onAt = -1;
				while (onAt < 0 && itemOn.find()) {
					if (depth(item, 0, itemOn.start()) == 0) onAt = itemOn.start();
				}
				String source = onAt < 0 ? item : item.substring(0, onAt);
				aliases.add(alias(source));
				columns.add(columnsOf(source));
				if (itemStart + onAt == on.start()) {
					here = aliases.size() - 1;
					condEnd = itemEnd;
				}
				if (more) itemStart = j.end();
			}
			if (here < 0) continue;
			Matcher name = Pattern.compile("(?<![\\w.$#\"])([A-Za-z_][\\w$#]*)(?![\\w$#]*\\s*[.(])").matcher(m);
			name.region(condStart, condEnd);
			while (name.find()) {
				String n = name.group(1).toUpperCase();
				String owner = null;
				int owners = 0;
				boolean later = false;
				for (int i = 0; i < aliases.size(); i++) {
					Set<String> cols = columns.get(i);
					if (cols == null || !cols.contains(n)) continue;
					if (i <= here) {
						owners++;
						owner = aliases.get(i);
					} else {
						later = true;
					}
				}
				if (owners == 1 && later) qualify.put(name.start(), owner + ".");
			}
		}
		return insert(s, qualify);
	}

	/** the columns of a FROM item: a table's from the schema, a subquery's from its select list; null when unknown */
	private static Set<String> columnsOf(String item) {
		String t = item.trim();
		if (t.startsWith("(")) {
			int close = close(t, 0);
			Matcher select = Pattern.compile("(?i)^\\s*SELECT\\s+(DISTINCT\\s+)?").matcher(t.substring(1));
			int from = firstKeyword(t, "FROM", 1, close);
			if (close < 0 || from < 0 || !select.find()) return null;
			Set<String> cols = new HashSet<String>();
			for (int[] c : split(t, 1 + select.end(), from, ",")) {
				if (t.substring(c[0], c[1]).trim().endsWith("*")) return null;
				cols.add(alias(t.substring(c[0], c[1])));
			}
			return cols;
		}
		Matcher name = Pattern.compile("^([\\w$#]+\\.)?([\\w$#]+)").matcher(t);
		return name.find() ? schema().get(name.group(2).toUpperCase()) : null;
	}

	/** Oracle names a selected seq.NEXTVAL (or CURRVAL) column NEXTVAL; H2 names it otherwise */
	static String sequenceLabel(String s) {
		String m = mask(s);
		Matcher mt = Pattern.compile("(?i)(?<![\\w$#])[\\w$#]+\\s*\\.\\s*(NEXTVAL|CURRVAL)\\b(?=\\s*(,|\\bFROM\\b))").matcher(m);
		TreeMap<Integer, String> labels = new TreeMap<Integer, String>();
		while (mt.find()) {
			if (inSelectList(m, mt.start())) labels.put(mt.end(), " " + mt.group(1).toUpperCase());
		}
		return insert(s, labels);
	}

	/** Oracle's WMSYS.WM_CONCAT(x) joins the values with commas, as LISTAGG(x, ',') does */
	static String wmConcat(String s) {
		return eachCall(s, "WMSYS\\s*\\.\\s*WM_CONCAT", (t, m, start, open, close) ->
				t.substring(0, start) + "LISTAGG(" + t.substring(open + 1, close) + ", ','" + t.substring(close));
	}

	/** Oracle's LISTAGG writes numbers and dates as TO_CHAR does */
	static String listAggText(String s) {
		Pattern head = Pattern.compile("(?i)^\\s*(DISTINCT\\s+)?");
		return eachCall(s, "LISTAGG", (t, m, start, open, close) -> {
			Matcher h = head.matcher(m.substring(open + 1, close));
			h.find();
			int from = open + 1 + h.end();
			int[] first = args(m, open, close).get(0);
			String arg = m.substring(from, first[1]).trim();
			if (arg.startsWith("'") || arg.matches("(?is)(TO_CHAR|ORACLE_XML_TEXT)\\s*\\(.*")) return null;
			return t.substring(0, from) + "TO_CHAR(" + t.substring(from, first[1]) + ")" + t.substring(first[1]);
		});
	}

	/** Oracle's TO_CHAR(x, '999') reads x as a number first, also when it is a text */
	static String numberFormat(String s) {
		return eachCall(s, "TO_CHAR", (t, m, start, open, close) -> {
			List<int[]> a = args(m, open, close);
			if (a.size() != 2 || !t.substring(a.get(1)[0], a.get(1)[1]).trim().matches("(?i)'(FM)?[90,.$]*[90][90,.$]*'")) return null;
			String x = t.substring(a.get(0)[0], a.get(0)[1]);
			if (Pattern.compile("(?i)^\\s*CAST\\s*\\(.*AS\\s+NUMBER\\s*\\)\\s*$", Pattern.DOTALL).matcher(x).find()) return null;
			return t.substring(0, a.get(0)[0]) + "CAST(" + x + " AS NUMBER)" + t.substring(a.get(0)[1]);
		});
	}

	/**
	 * Oracle takes the name after a bind in a select list as its column alias, and a bind there as text (H2 asks for
	 * its type in a derived table)
	 */
	static String bindAlias(String s) {
		String m = mask(s);
		Matcher mt = Pattern.compile("\\?(\\s*)([A-Za-z_][\\w$#]*|,)").matcher(m);
		TreeMap<Integer, String> texts = new TreeMap<Integer, String>();
		while (mt.find()) {
			if (mt.group(2).matches("(?i)FROM|AS|THEN|ELSE|END|WHEN|AND|OR|IS|IN|NOT|LIKE|BETWEEN|ESCAPE")) continue;
			char before = prev(m, mt.start());
			if (before != ',' && !wordBefore(m, mt.start()).matches("(?i)SELECT|DISTINCT")) continue;
			if (!inSelectList(m, mt.start())) continue;
			texts.put(mt.start(), "CAST(");
			texts.put(mt.start() + 1, " AS VARCHAR)");
			if (!mt.group(2).equals(",")) texts.merge(mt.start(2), "AS ", (a, b) -> a + b);
		}
		return insert(s, texts);
	}

	/** Oracle compares a text with a date as a date, reading the text with the session's date format */
	static String textAsDate(String s) {
		Pattern compare = Pattern.compile("^\\s*(<>|!=|<=|>=|=|<|>)");
		return eachCall(s, "TO_CHAR", (t, m, start, open, close) -> {
			boolean date = false;
			Matcher after = compare.matcher(m.substring(close + 1));
			if (after.find()) {
				int end = operandEnd(m, close + 1 + after.end());
				date = end > 0 && isDate(m.substring(close + 1 + after.end(), end));
			}
			Matcher before = Pattern.compile("(<>|!=|<=|>=|=|<|>)\\s*$").matcher(m.substring(0, start));
			if (!date && before.find()) {
				int end = prevIndex(m, before.start()) + 1;
				int operand = primaryStart(m, end);
				date = operand >= 0 && isDate(m.substring(operand, end));
			}
			return date ? t.substring(0, start) + "ORACLE_TO_DATE(" + t.substring(start, close + 1) + ")" + t.substring(close + 1) : null;
		});
	}

	/** Oracle numbers the rows of a select list with ROWNUM as they come, also beside a window function */
	static String rownumWithWindow(String s) {
		String m = mask(s);
		Matcher mt = Pattern.compile("(?i)(?<![\\w.$#\"])ROWNUM(?![\\w$#\"])").matcher(m);
		StringBuilder sb = new StringBuilder(s);
		List<int[]> at = new LinkedList<int[]>();
		while (mt.find()) {
			int blockStart = blockStart(m, mt.start());
			int select = firstKeyword(m, "SELECT", blockStart, mt.start());
			if (select < 0) continue;
			int from = firstKeyword(m, "FROM", select, blockEnd(m, mt.start()));
			if (from < 0 || from < mt.start() || lastKeyword(m, "OVER", select, from) < 0) continue;
			at.add(0, new int[] { mt.start(), mt.end() });
		}
		for (int[] r : at) sb.replace(r[0], r[1], "ROW_NUMBER() OVER ()");
		return sb.toString();
	}

	/** a column alias named like a time unit (MONTH, DAY, ..) after an expression, which H2 reads as an interval */
	static String intervalAlias(String s) {
		String m = mask(s);
		Matcher mt = Pattern.compile("(?i)(?<=[\\w)'\"])(\\s+)(YEAR|MONTH|DAY|HOUR|MINUTE|SECOND)(?=\\s*(,|\\bFROM\\b|\\)|$))").matcher(m);
		TreeMap<Integer, String> as = new TreeMap<Integer, String>();
		while (mt.find()) {
			String before = wordBefore(m, mt.start() + 1);
			if (!before.matches("(?i)SELECT|DISTINCT|BY|AND|OR|THEN|ELSE|WHEN|ON|WHERE|NOT|IS|AS|IN|,")) as.put(mt.start(2), "AS ");
		}
		return insert(s, as);
	}

	/** Oracle's SUM and AVG make a text value a number */
	static String sumOfText(String s) {
		Pattern head = Pattern.compile("(?i)^\\s*(DISTINCT\\s+|ALL\\s+)?");
		return eachCall(s, "SUM|AVG", (t, m, start, open, close) -> {
			Matcher h = head.matcher(m.substring(open + 1, close));
			h.find();
			int from = open + 1 + h.end();
			if (m.substring(from, close).trim().matches("(?is)CAST\\s*\\(.*AS\\s+NUMBER\\s*\\)")) return null;
			return t.substring(0, from) + "CAST(" + t.substring(from, close) + " AS NUMBER)" + t.substring(close);
		});
	}

	/**
	 * Oracle lets SELECT DISTINCT be ordered by an expression of the selected columns; H2 only by the columns: the
	 * distinct rows are ordered in a query around them
	 */
	static String distinctOrderBy(String s) {
		String m = mask(s);
		Matcher mt = Pattern.compile("(?i)\\bORDER\\s+BY\\b").matcher(m);
		while (mt.find()) {
			int blockStart = blockStart(m, mt.start());
			int blockEnd = blockEnd(m, mt.start());
			int select = firstKeyword(m, "SELECT", blockStart, mt.start());
			if (select < 0 || depth(m, blockStart, mt.start()) != 0 || m.substring(blockStart, select).trim().length() > 0) continue;
			if (!Pattern.compile("(?i)^SELECT\\s+DISTINCT\\b").matcher(m.substring(select)).find()) continue;
			int from = firstKeyword(m, "FROM", select, mt.start());
			if (from < 0 || lastKeyword(m, "UNION|MINUS|INTERSECT", select, blockEnd) >= 0) continue;
			// only an expression H2 does not find in the select list as it stands, of names the query around can see
			Set<String> selected = new HashSet<String>();
			for (int[] item : split(m, select + "SELECT DISTINCT".length(), from, ",")) {
				String e = m.substring(item[0], item[1]).trim();
				String a = alias(e);
				if (e.length() > a.length() && e.toUpperCase().endsWith(a)) e = e.substring(0, e.length() - a.length()).trim();
				selected.add(e.replaceAll("(?i)\\s+AS$", "").replaceAll("\\s+", "").toUpperCase());
			}
			boolean wrap = false;
			for (int[] item : split(m, mt.end(), blockEnd, ",")) {
				String e = m.substring(item[0], item[1]).replaceAll("(?i)\\s+(ASC|DESC|NULLS\\s+(FIRST|LAST))\\b", "").trim();
				if (e.indexOf('(') < 0 || selected.contains(e.replaceAll("\\s+", "").toUpperCase())) continue;
				if (Pattern.compile("[\\w$#]\\s*\\.\\s*[A-Za-z_]").matcher(e).find()) {
					wrap = false;
					break;
				}
				wrap = true;
			}
			if (!wrap) continue;
			return s.substring(0, select) + "SELECT * FROM (" + s.substring(select, mt.start()) + ") " + s.substring(mt.start());
		}
		return s;
	}

	/**
	 * Oracle's GROUP BY name is a column of the FROM tables; H2 takes a select-list alias of that name first. Such a
	 * name gets the alias of its table (a derived table without one gets ORACLE_FROM).
	 */
	static String groupByColumns(String s) {
		int from = 0;
		while (true) {
			String m = mask(s);
			Matcher mt = Pattern.compile("(?i)\\bGROUP\\s+BY\\b").matcher(m);
			if (!mt.find(from)) return s;
			from = mt.end();
			int blockStart = blockStart(m, mt.start());
			int select = firstKeyword(m, "SELECT", blockStart, mt.start());
			int fromKw = select < 0 ? -1 : firstKeyword(m, "FROM", select, mt.start());
			if (fromKw < 0) continue;
			Map<String, String> aliased = new HashMap<String, String>();
			Matcher head = Pattern.compile("(?i)^SELECT\\s+(DISTINCT\\s+)?").matcher(m.substring(select));
			head.find();
			for (int[] item : split(m, select + head.end(), fromKw, ",")) {
				String e = m.substring(item[0], item[1]).trim();
				String a = alias(e);
				String expr = e.substring(0, e.length() - a.length()).trim().replaceAll("(?i)\\s+AS$", "");
				if (expr.length() > 0 && !expr.toUpperCase().matches("(.*\\.)?\"?" + Pattern.quote(a) + "\"?")) aliased.put(a, expr);
			}
			int groupEnd = clauseEnd(m, mt.end(), blockEnd(m, mt.start()));
			int where = lastKeyword(m, "WHERE", fromKw, mt.start());
			int sourceEnd = where >= 0 ? where : mt.start();
			List<int[]> sources = split(m, fromKw + 4, sourceEnd, ",");
			if (sources.size() != 1 || firstKeyword(m, "JOIN", fromKw + 4, sourceEnd) >= 0) continue;
			String source = m.substring(sources.get(0)[0], sources.get(0)[1]).trim();
			String table = source.endsWith(")") ? "" : alias(source);
			TreeMap<Integer, String> names = new TreeMap<Integer, String>();
			for (int[] item : split(m, mt.end(), groupEnd, ",")) {
				String g = m.substring(item[0], item[1]).trim();
				if (g.matches("[A-Za-z_][\\w$#]*") && aliased.containsKey(g.toUpperCase())) names.put(m.indexOf(g, item[0]), g);
			}
			if (names.isEmpty()) continue;
			StringBuilder sb = new StringBuilder(s);
			String qualifier = table.length() > 0 ? table : "ORACLE_FROM";
			for (Integer at : names.descendingKeySet()) sb.insert(at.intValue(), qualifier + ".");
			if (table.length() == 0) sb.insert(prevIndex(m, sourceEnd) + 1, " ORACLE_FROM ");
			s = sb.toString();
		}
	}

	/** the session's date format (setting nls.date.format) */
	static String dateFormat() {
		String format = AppConfig.getInstance().getProperty("nls.date.format");
		return format.equals("") ? "YYYY-MM-DD" : format;
	}

	// ---------------------------------------------------------------- functions the rewrites call

	/** TO_DATE(value) with the session's date format, read leniently as Oracle does */
	public static Timestamp toDate(String value) {
		return toDate(value, dateFormat());
	}

	/** TO_DATE(value, format), read leniently as Oracle does; what the value leaves out is the first of this month */
	public static Timestamp toDate(String value, String format) {
		if (value == null || value.trim().length() == 0 || format == null) return null;
		LocalDateTime now = LocalDateTime.now();
		int[] f = { now.getYear(), now.getMonthValue(), 1, 0, 0, 0 };
		Matcher fields = Pattern.compile("(?i)YYYY|RRRR|YYY|YY|RR|Y|MM|DD|HH24|HH12|HH|MI|SS|D").matcher(format);
		int pos = 0;
		while (fields.find()) {
			while (pos < value.length() && !Character.isDigit(value.charAt(pos))) pos++;
			if (pos >= value.length()) break;
			String field = fields.group().toUpperCase();
			// a year takes up to four digits whatever its field's width, as Oracle reads it
			int width = field.startsWith("Y") || field.startsWith("R") ? 4 : field.equals("D") ? 1 : 2;
			int end = pos;
			while (end < value.length() && end - pos < width && Character.isDigit(value.charAt(end))) end++;
			int n = Integer.parseInt(value.substring(pos, end));
			if (field.equals("YYYY")) f[0] = n;
			else if (field.startsWith("Y") || field.startsWith("R")) f[0] = end - pos < 4 ? 2000 + n : n;
			else if (field.equals("MM")) f[1] = n;
			else if (field.equals("DD")) f[2] = n;
			else if (field.startsWith("HH")) f[3] = n;
			else if (field.equals("MI")) f[4] = n;
			else if (field.equals("SS")) f[5] = n;
			pos = end;
		}
		return Timestamp.valueOf(LocalDateTime.of(f[0], f[1], f[2], f[3], f[4], f[5]));
	}

	/** TRUNC(date, format): the start of the year, month, week (first day Sunday), ISO week, day, hour or minute */
	public static Timestamp trunc(Timestamp date, String format) {
		if (date == null || format == null) return null;
		LocalDateTime t = date.toLocalDateTime();
		LocalDateTime day = t.toLocalDate().atStartOfDay();
		String f = format.trim().toUpperCase();
		if (f.matches("S?YYYY|S?YEAR|YYY|YY|Y")) t = day.withDayOfYear(1);
		else if (f.matches("MM|MON|MONTH|RM")) t = day.withDayOfMonth(1);
		else if (f.equals("Q")) t = day.withDayOfMonth(1).withMonth((t.getMonthValue() - 1) / 3 * 3 + 1);
		else if (f.matches("D|DY|DAY")) t = day.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
		else if (f.equals("IW")) t = day.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
		else if (f.matches("HH|HH12|HH24")) t = t.withMinute(0).withSecond(0).withNano(0);
		else if (f.equals("MI")) t = t.withSecond(0).withNano(0);
		else t = day;
		return Timestamp.valueOf(t);
	}

	/** date minus date: the days between them, parts of a day as a fraction */
	public static BigDecimal days(Timestamp a, Timestamp b) {
		if (a == null || b == null) return null;
		BigDecimal ms = BigDecimal.valueOf(a.getTime() - b.getTime());
		return ms.divide(BigDecimal.valueOf(86400000L), 20, RoundingMode.HALF_UP).stripTrailingZeros();
	}

	/** a value as the text of an XML element */
	public static String xmlText(String s) {
		if (s == null) return null;
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	// ---------------------------------------------------------------- reading the SQL text

	/** the text with the insides of string literals and the comments blanked, so that searches see only SQL */
	static String mask(String s) {
		char[] c = s.toCharArray();
		int i = 0;
		while (i < c.length) {
			if (c[i] == '\'') {
				int j = i + 1;
				while (j < c.length && !(c[j] == '\'' && (j + 1 >= c.length || c[j + 1] != '\''))) {
					if (c[j] == '\'') c[j++] = ' ';
					c[j++] = ' ';
				}
				i = j + 1;
			} else if (c[i] == '"') {
				int j = s.indexOf('"', i + 1);
				i = j < 0 ? c.length : j + 1;
			} else if (s.startsWith("--", i) || s.startsWith("/*", i)) {
				int j = s.startsWith("--", i) ? s.indexOf('\n', i) : s.indexOf("*/", i + 2);
				j = j < 0 ? c.length : (s.startsWith("--", i) ? j : j + 2);
				for (int k = i; k < j; k++) c[k] = ' ';
				i = j;
			} else {
				i++;
			}
		}
		return new String(c);
	}

	/** the index of the parenthesis that closes the one at open, or -1 */
	static int close(String m, int open) {
		int depth = 0;
		for (int i = open; i < m.length(); i++) {
			if (m.charAt(i) == '(') depth++;
			else if (m.charAt(i) == ')' && --depth == 0) return i;
		}
		return -1;
	}

	/** the index of the parenthesis that opens the one at close, or -1 */
	static int open(String m, int close) {
		int depth = 0;
		for (int i = close; i >= 0; i--) {
			if (m.charAt(i) == ')') depth++;
			else if (m.charAt(i) == '(' && --depth == 0) return i;
		}
		return -1;
	}

	/** the top-level arguments between the parentheses at open and close, as [start, end) */
	static List<int[]> args(String m, int open, int close) {
		return split(m, open + 1, close, ",");
	}

	/** [from, to) split at the top-level separator */
	static List<int[]> split(String m, int from, int to, String separator) {
		List<int[]> out = new LinkedList<int[]>();
		int depth = 0;
		int start = from;
		for (int i = from; i < to; i++) {
			char ch = m.charAt(i);
			if (ch == '(') depth++;
			else if (ch == ')') depth--;
			else if (depth == 0 && m.startsWith(separator, i)) {
				out.add(new int[] { start, i });
				start = i + separator.length();
			}
		}
		out.add(new int[] { start, to });
		return out;
	}

	/** [from, to) split at the top-level ANDs that are not the AND of a BETWEEN */
	static List<int[]> splitAnd(String m, int from, int to) {
		List<int[]> out = new LinkedList<int[]>();
		Matcher mt = Pattern.compile("(?i)\\b(AND|BETWEEN)\\b").matcher(m);
		mt.region(from, to);
		int start = from;
		boolean between = false;
		while (mt.find()) {
			if (depth(m, from, mt.start()) != 0) continue;
			if (mt.group(1).equalsIgnoreCase("BETWEEN")) {
				between = true;
			} else if (between) {
				between = false;
			} else {
				out.add(new int[] { start, mt.start() });
				start = mt.end();
			}
		}
		out.add(new int[] { start, to });
		return out;
	}

	private static int depth(String m, int from, int to) {
		int depth = 0;
		for (int i = from; i < to; i++) {
			if (m.charAt(i) == '(') depth++;
			else if (m.charAt(i) == ')') depth--;
		}
		return depth;
	}

	/** a rewrite of one call: the text, its mask, where the call starts, its parentheses; null leaves the call as it is */
	interface CallRewrite {
		String apply(String s, String m, int start, int open, int close);
	}

	/** rewrites the calls of a function (a name pattern), from left to right, each once */
	static String eachCall(String s, String name, CallRewrite rewrite) {
		Pattern p = Pattern.compile("(?i)(?<![\\w.$#])(" + name + ")\\s*\\(");
		int from = 0;
		while (true) {
			String m = mask(s);
			Matcher mt = p.matcher(m);
			if (!mt.find(from)) return s;
			int close = close(m, mt.end() - 1);
			if (close < 0) return s;
			String out = rewrite.apply(s, m, mt.start(), mt.end() - 1, close);
			// past this call's name, which a rewrite moves right by what it put before it
			from = mt.end();
			if (out == null) continue;
			from += Math.max(0, mask(out).indexOf('(', mt.start()) - (mt.end() - 1));
			s = out;
		}
	}

	/** the text with each of the given texts inserted at its index (of the text as it was) */
	static String insert(String s, TreeMap<Integer, String> texts) {
		StringBuilder sb = new StringBuilder(s);
		for (Integer at : texts.descendingKeySet()) sb.insert(at.intValue(), texts.get(at));
		return sb.toString();
	}

	/** whether index at lies in the select list of its query block */
	static boolean inSelectList(String m, int at) {
		int select = firstKeyword(m, "SELECT", blockStart(m, at), at);
		return select >= 0 && lastKeyword(m, "FROM", select, at) < 0;
	}

	/** the start of the query block (inside its parentheses) that holds index at */
	static int blockStart(String m, int at) {
		int depth = 0;
		for (int i = at - 1; i >= 0; i--) {
			if (m.charAt(i) == ')') depth++;
			else if (m.charAt(i) == '(' && depth-- == 0) return i + 1;
		}
		return 0;
	}

	/** the end of the query block that holds index at */
	static int blockEnd(String m, int at) {
		int depth = 0;
		for (int i = at; i < m.length(); i++) {
			if (m.charAt(i) == '(') depth++;
			else if (m.charAt(i) == ')' && depth-- == 0) return i;
		}
		return m.length();
	}

	/** the last top-level keyword of the block in [from, to), or -1 */
	static int lastKeyword(String m, String keyword, int from, int to) {
		if (from < 0 || to < 0) return -1;
		Matcher mt = Pattern.compile("(?i)\\b" + keyword + "\\b").matcher(m);
		mt.region(from, to);
		int found = -1;
		while (mt.find()) {
			if (depth(m, from, mt.start()) == 0) found = mt.start();
		}
		return found;
	}

	/** the first top-level keyword of the block in [from, to), or -1 */
	static int firstKeyword(String m, String keyword, int from, int to) {
		if (from < 0 || to < 0) return -1;
		Matcher mt = Pattern.compile("(?i)\\b" + keyword + "\\b").matcher(m);
		mt.region(from, to);
		while (mt.find()) {
			if (depth(m, from, mt.start()) == 0) return mt.start();
		}
		return -1;
	}

	/** where the clause that starts at from ends: the next top-level clause keyword of the block, or its end */
	static int clauseEnd(String m, int from, int blockEnd) {
		Matcher mt = Pattern.compile("(?i)\\b(GROUP\\s+BY|ORDER\\s+BY|HAVING|UNION|MINUS|INTERSECT|START\\s+WITH|CONNECT\\s+BY)\\b").matcher(m);
		mt.region(from, blockEnd);
		while (mt.find()) {
			if (depth(m, from, mt.start()) == 0) return mt.start();
		}
		return blockEnd;
	}

	/** the alias of a FROM item: its last word */
	static String alias(String item) {
		Matcher mt = Pattern.compile("([\\w$#]+)\\s*$").matcher(item.trim());
		return mt.find() ? mt.group(1).toUpperCase() : "";
	}

	/** renames calls of a function with the given number of arguments */
	static String rename(String s, String name, int argCount, String to) {
		return eachCall(s, name, (t, m, start, open, close) ->
				args(m, open, close).size() == argCount ? t.substring(0, start) + to + "(" + t.substring(open + 1) : null);
	}

	private static boolean isArithmetic(char ch) {
		return ch == '+' || ch == '-' || ch == '*' || ch == '/';
	}

	private static int prevIndex(String m, int at) {
		int i = at - 1;
		while (i >= 0 && Character.isWhitespace(m.charAt(i))) i--;
		return i;
	}

	private static char prev(String m, int at) {
		int i = prevIndex(m, at);
		return i < 0 ? ' ' : m.charAt(i);
	}

	private static char next(String m, int at) {
		int i = at;
		while (i < m.length() && Character.isWhitespace(m.charAt(i))) i++;
		if (i >= m.length()) return ' ';
		// || is concatenation
		return m.charAt(i);
	}

	private static String wordBefore(String m, int at) {
		int i = prevIndex(m, at);
		int end = i + 1;
		while (i >= 0 && isWordChar(m.charAt(i))) i--;
		return m.substring(i + 1, end);
	}

	private static boolean isWordChar(char ch) {
		return Character.isLetterOrDigit(ch) || ch == '_' || ch == '$' || ch == '#' || ch == '.' || ch == '"';
	}

	/** the start of the left operand of the operator at op: the additive chain before it, or -1 */
	static int operandStart(String m, int op) {
		int i = prevIndex(m, op);
		while (true) {
			if (i < 0) return -1;
			int start;
			if (m.charAt(i) == ')') {
				start = open(m, i);
				if (start < 0) return -1;
				start = prevIndex(m, start) + 1;
				while (start > 0 && isWordChar(m.charAt(start - 1))) start--;
			} else if (isWordChar(m.charAt(i))) {
				start = i;
				while (start > 0 && isWordChar(m.charAt(start - 1))) start--;
			} else {
				return -1;
			}
			char before = prev(m, start);
			if (before == '*' || before == '/') return -1;
			if (before != '+' && before != '-') return start;
			i = prevIndex(m, prevIndex(m, start) );
		}
	}

	/** the end of the right operand of the operator before at, or -1 */
	static int operandEnd(String m, int at) {
		int i = at;
		while (i < m.length() && Character.isWhitespace(m.charAt(i))) i++;
		if (i >= m.length()) return -1;
		int end = i;
		while (end < m.length() && isWordChar(m.charAt(end))) end++;
		int j = end;
		while (j < m.length() && Character.isWhitespace(m.charAt(j))) j++;
		if (j < m.length() && m.charAt(j) == '(') {
			end = close(m, j);
			if (end < 0) return -1;
			end++;
			// an aggregate's WITHIN GROUP (..), KEEP (..) or OVER (..) belongs to it
			Matcher more = Pattern.compile("(?i)^\\s*(WITHIN\\s+GROUP|KEEP|OVER)\\s*\\(").matcher(m.substring(end));
			while (more.find()) {
				end = close(m, end + more.end() - 1);
				if (end < 0) return -1;
				more = Pattern.compile("(?i)^\\s*(WITHIN\\s+GROUP|KEEP|OVER)\\s*\\(").matcher(m.substring(++end));
			}
		}
		if (end == i) return -1;
		char after = next(m, end);
		if (after == '*' || after == '/') return -1;
		return end;
	}

	/** whether an expression is a date: SYSDATE, a date function, a DATE column, or such a date plus or minus days */
	static boolean isDate(String e) {
		e = e.trim();
		while (e.startsWith("(") && close(e, 0) == e.length() - 1) e = e.substring(1, e.length() - 1).trim();
		List<int[]> terms = splitTerms(e);
		String first = e.substring(terms.get(0)[0], terms.get(0)[1]).trim();
		if (terms.size() > 1) return isDate(first);
		if (first.startsWith("(")) return false;
		Matcher call = Pattern.compile("(?i)^([\\w$#.]+)\\s*\\((.*)\\)$", Pattern.DOTALL).matcher(first);
		if (call.find()) {
			String f = call.group(1).toUpperCase();
			if (f.matches("ORACLE_TO_DATE|TO_DATE|LAST_DAY|ADD_MONTHS|NEXT_DAY|ORACLE_TRUNC|SYSDATE|SYSTIMESTAMP")) return true;
			if (f.matches("TRUNC|NVL|ROUND|GREATEST|LEAST|MAX|MIN")) {
				String inner = call.group(2);
				List<int[]> a = split(inner, 0, inner.length(), ",");
				return isDate(inner.substring(a.get(0)[0], a.get(0)[1]));
			}
			return false;
		}
		String word = first.toUpperCase();
		if (word.equals("SYSDATE") || word.equals("SYSTIMESTAMP")) return true;
		int dot = word.lastIndexOf('.');
		return dateColumns().contains(word.substring(dot + 1));
	}

	/** the top-level + and - terms of an expression */
	private static List<int[]> splitTerms(String e) {
		List<int[]> out = new LinkedList<int[]>();
		int depth = 0;
		int start = 0;
		for (int i = 0; i < e.length(); i++) {
			char ch = e.charAt(i);
			if (ch == '(') depth++;
			else if (ch == ')') depth--;
			else if (depth == 0 && (ch == '+' || ch == '-') && i > start && e.substring(start, i).trim().length() > 0) {
				out.add(new int[] { start, i });
				start = i + 1;
			}
		}
		out.add(new int[] { start, e.length() });
		return out;
	}

	/** the DATE columns of db/schema.sql */
	static Set<String> dateColumns() {
		schema();
		return dateColumns;
	}

	/** the tables of db/schema.sql with their columns, read once */
	static synchronized Map<String, Set<String>> schema() {
		if (tables != null) return tables;
		tables = new HashMap<String, Set<String>>();
		dateColumns = new HashSet<String>();
		InputStream in = OracleDialect.class.getResourceAsStream("/db/schema.sql");
		if (in == null) return tables;
		Scanner sc = new Scanner(in, "UTF-8");
		Pattern table = Pattern.compile("^CREATE TABLE (\\w+)");
		Pattern col = Pattern.compile("^\\s+(\\w+)\\s+(\\w+)");
		Set<String> cols = null;
		while (sc.hasNextLine()) {
			String line = sc.nextLine();
			Matcher t = table.matcher(line);
			Matcher c = col.matcher(line);
			if (t.find()) {
				cols = new HashSet<String>();
				tables.put(t.group(1).toUpperCase(), cols);
			} else if (line.startsWith(")")) {
				cols = null;
			} else if (cols != null && c.find()) {
				cols.add(c.group(1).toUpperCase());
				if (c.group(2).equalsIgnoreCase("DATE")) dateColumns.add(c.group(1).toUpperCase());
			}
		}
		sc.close();
		return tables;
	}

	private static String join(List<String> list, String separator) {
		StringBuilder sb = new StringBuilder();
		for (String x : list) {
			if (sb.length() > 0) sb.append(separator);
			sb.append(x);
		}
		return sb.toString();
	}
}
