package com.garvetec.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashSet;
import java.util.LinkedList;

public class CommonUtil {

	/**
	 * null 또는 빈 문자열이면 리터럴 "" 를 돌려준다. (호출부에서 == "" 로 비교하는 곳이 있다)
	 */
	public static String voidNull(String value) {
		if (value == null || value.length() == 0)
			return "";
		return value;
	}

	/**
	 * null 이면 "", 아니면 toString()
	 */
	public static String objectNull(Object value) {
		if (value == null)
			return "";
		return voidNull(value.toString());
	}

	/**
	 * IN 절용 따옴표 목록 : 'a','b'
	 */
	public static String getCommaList(String[] values) {
		if (values == null)
			return "";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			if (i > 0)
				sb.append(",");
			sb.append("'").append(voidNull(values[i]).replace("'", "''")).append("'");
		}
		return sb.toString();
	}

	/**
	 * IN 절용 숫자 목록 : 1,2,3
	 */
	public static String getCommaListInt(String[] values) {
		if (values == null)
			return "";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			if (i > 0)
				sb.append(",");
			sb.append(voidNull(values[i]).trim());
		}
		return sb.toString();
	}

	/**
	 * DECODE(col, 목록, col) DESC 용 : 'a',3,'b',2,'c',1 (넘어온 순서대로 정렬된다)
	 */
	public static String getCommaOrderList(String[] values) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			if (i > 0)
				sb.append(",");
			sb.append("'").append(voidNull(values[i]).replace("'", "''")).append("',").append(values.length - i);
		}
		return sb.toString();
	}

	/**
	 * 구분자를 정규식이 아닌 문자 그대로 사용해서 자른다. 빈 값도 그대로 남긴다.
	 */
	public static String[] split(String value, String delim) {
		LinkedList<String> list = new LinkedList<String>();
		if (value == null)
			return new String[0];
		int start = 0;
		int pos;
		while ((pos = value.indexOf(delim, start)) != -1) {
			list.add(value.substring(start, pos));
			start = pos + delim.length();
		}
		list.add(value.substring(start));
		return list.toArray(new String[list.size()]);
	}

	/**
	 * 구분자로 이어진 목록에서 중복값을 뺀다. (처음 나온 순서 유지)
	 */
	public static String[] overLapValue(String value, String delim) {
		LinkedHashSet<String> set = new LinkedHashSet<String>();
		String[] arr = split(value, delim);
		for (int i = 0; i < arr.length; i++) {
			set.add(arr[i]);
		}
		return set.toArray(new String[set.size()]);
	}

	/**
	 * 콤마 목록에서 해당 값을 뺀다.
	 */
	public static String removeValue(String commaList, String value) {
		String[] arr = split(commaList, ",");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < arr.length; i++) {
			if (arr[i].equals(value))
				continue;
			if (sb.length() > 0)
				sb.append(",");
			sb.append(arr[i]);
		}
		return sb.toString();
	}

	/**
	 * XML 요소에 넣을 문자열의 특수문자 치환
	 */
	public static String replaceXMLEscape(String value) {
		if (value == null)
			return "";
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * yyyy-MM-dd 날짜 비교 : a 가 이전이면 음수, 같으면 0, 이후면 양수
	 */
	public static int compareDate(String a, String b) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.parse(a).compareTo(format.parse(b));
	}

	/**
	 * 로그용 : SQL 의 ? 를 바인드 값으로 채운다.
	 */
	public static String mappingKey(String sql, LinkedList params) {
		if (sql == null || params == null)
			return sql;
		StringBuffer sb = new StringBuffer();
		int idx = 0;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '?' && idx < params.size()) {
				Object value = params.get(idx++);
				sb.append(value == null ? "NULL" : "'" + value + "'");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
