/*
 * Copies DAS3 result rows, each a map keyed by column name, into beans by reflection. For each
 * non-null column it looks for a one-argument setter whose name matches the camel-cased column, or
 * failing that "set" plus the raw column name, compared case-insensitively. The column's text is
 * then converted to String, int, long, double or Date. getBean and getString read the first row
 * only; DASAssistant2 reuses makeBean for the same mapping.
 */
package com.garvetec.core.util;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * DAS3 조회결과(소문자 컬럼명 키의 LinkedHashMap 목록)를 빈으로 옮긴다.
 * 컬럼 academy_rawid 는 setAcademyRawid, 없으면 setAcademy_rawid 로 넣는다.
 * 값이 NULL 인 컬럼과 빈에 없는 컬럼은 건너뛴다.
 */
public class DASAssistant {

	private static Logger logger = Logger.getLogger(DASAssistant.class);

	private LinkedList rowset;

	public DASAssistant(LinkedList rowset) {
		this.rowset = rowset;
	}

	/**
	 * Wraps a single row so it can use the same bean and value methods.
	 */
	public DASAssistant(LinkedHashMap row) {
		this.rowset = new LinkedList();
		this.rowset.add(row);
	}

	public <T> ArrayList<T> getList(Class<T> c) throws Exception {
		ArrayList<T> list = new ArrayList<T>();
		for (int i = 0; i < rowset.size(); i++) {
			list.add(makeBean(c, (Map) rowset.get(i)));
		}
		return list;
	}

	/**
	 * 첫번째 행의 빈, 행이 없으면 빈 객체
	 */
	public <T> T getBean(Class<T> c) throws Exception {
		// No rows gives a default-constructed bean rather than null, so callers cannot tell "no
		// row" from an empty row.
		if (rowset == null || rowset.isEmpty())
			return c.newInstance();
		return makeBean(c, (Map) rowset.get(0));
	}

	/**
	 * Reads the first row only; on an empty rowset get(0) throws IndexOutOfBoundsException.
	 */
	public String getString(String key) {
		Object value = getRow().get(key);
		return value == null ? null : value.toString();
	}

	public int getInteger(String key) {
		String value = getString(key);
		// Parsed through BigDecimal so decimal text works, truncated toward zero: "12.7" gives 12,
		// "-3.9" gives -3; NULL gives 0 and non-numeric text throws.
		return value == null ? 0 : new BigDecimal(value.trim()).intValue();
	}

	public Date getDate(String key) {
		return toDate(getString(key));
	}

	private Map getRow() {
		return (Map) rowset.get(0);
	}

	static <T> T makeBean(Class<T> c, Map row) throws Exception {
		T bean = c.newInstance();
		Method[] methods = c.getMethods();
		Iterator it = row.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			// NULL columns are skipped, so the bean field keeps its default.
			if (entry.getValue() == null)
				continue;
			String key = entry.getKey().toString();
			// Column academy_rawid is tried first as setAcademyRawid; only if that is absent does
			// it try setacademy_rawid, which matches setAcademy_rawid because names are compared
			// ignoring case.
			Method setter = findSetter(methods, "set" + toCamel(key));
			if (setter == null)
				setter = findSetter(methods, "set" + key);
			if (setter == null)
				continue;
			Object value = convert(entry.getValue().toString(), setter.getParameterTypes()[0]);
			// A null from convert (blank number or bad date text) skips the setter instead of
			// passing null to a primitive.
			if (value != null)
				setter.invoke(bean, value);
		}
		return bean;
	}

	private static Method findSetter(Method[] methods, String name) {
		for (int i = 0; i < methods.length; i++) {
			// The first method found in getMethods order wins, so with overloads of the same name
			// the chosen one is not defined by this code.
			if (methods[i].getName().equalsIgnoreCase(name) && methods[i].getParameterTypes().length == 1
					&& convertible(methods[i].getParameterTypes()[0]))
				return methods[i];
		}
		return null;
	}

	private static boolean convertible(Class type) {
		return type == String.class || type == int.class || type == long.class || type == double.class
				|| type == Date.class;
	}

	private static Object convert(String value, Class type) {
		if (type == String.class)
			return value;
		if (type == Date.class)
			return toDate(value);
		// Blank text for a number type gives null and no set; a non-blank non-number makes the
		// BigDecimal constructor throw, which ends the whole makeBean call.
		if (value.trim().equals(""))
			return null;
		BigDecimal number = new BigDecimal(value.trim());
		if (type == int.class)
			return number.intValue();
		if (type == long.class)
			return number.longValue();
		// Any remaining type is double, since convertible admits no others.
		return number.doubleValue();
	}

	/**
	 * academy_rawid -> AcademyRawid
	 */
	private static String toCamel(String key) {
		StringBuffer sb = new StringBuffer();
		// Empty pieces are skipped, so "_a__b_" and "a_b" both give "AB".
		String[] words = CommonUtil.split(key.toLowerCase(), "_");
		for (int i = 0; i < words.length; i++) {
			if (words[i].length() == 0)
				continue;
			sb.append(Character.toUpperCase(words[i].charAt(0))).append(words[i].substring(1));
		}
		return sb.toString();
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss[.S]" 또는 "yyyy-MM-dd", 그 외에는 null
	 */
	static Date toDate(String value) {
		if (value == null)
			return null;
		try {
			// parse reads only a leading match, so "yyyy-MM-dd HH:mm:ss.S" text is accepted here
			// with its fraction ignored; a bare date fails this pattern and falls to the next.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value);
		} catch (ParseException e) {
		}
		try {
			// Also accepts text that merely starts with a date; anything else is logged and gives
			// null.
			return new SimpleDateFormat("yyyy-MM-dd").parse(value);
		} catch (ParseException e) {
			logger.debug("date format : " + value);
			return null;
		}
	}
}
