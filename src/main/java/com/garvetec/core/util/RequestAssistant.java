/*
 * Wraps one servlet request and reads its parameters with defaults instead of nulls or exceptions,
 * and builds URL query strings from a map. getInteger and isNull both go through getValue, so a
 * missing parameter and an empty one behave alike.
 */
package com.garvetec.core.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class RequestAssistant {

	private Logger logger = Logger.getLogger(this.getClass());
	private HttpServletRequest req;

	public RequestAssistant(HttpServletRequest req) {
		this.req = req;
	}

	/**
	 * 파라미터 값, 없으면 ""
	 */
	public String getValue(String name) {
		return CommonUtil.voidNull(req.getParameter(name));
	}

	/**
	 * 파라미터의 정수값, 없거나 숫자가 아니면 0
	 */
	public int getInteger(String name) {
		// Surrounding blanks are trimmed, so " 12 " gives 12. An empty, non-numeric or
		// out-of-range value such as "3000000000" throws NumberFormatException and ends as 0.
		try {
			return Integer.parseInt(getValue(name).trim());
		} catch (NumberFormatException e) {
			logger.debug(name + " is not a number : " + getValue(name));
			return 0;
		}
	}

	/**
	 * 파라미터가 없거나 빈 값이면 true
	 */
	public boolean isNull(String name) {
		return getValue(name).equals("");
	}

	/**
	 * key=value&key=value
	 */
	public String generateQueryString(HashMap<String, Object> paramMap) {
		StringBuffer sb = new StringBuffer();
		Iterator<String> it = paramMap.keySet().iterator();
		// Pairs follow HashMap iteration order, which is not tied to insertion order. Only the
		// values are URL-encoded; the keys go in as given.
		while (it.hasNext()) {
			String key = it.next();
			if (sb.length() > 0)
				sb.append("&");
			sb.append(key).append("=").append(encodeValue(CommonUtil.objectNull(paramMap.get(key))));
		}
		return sb.toString();
	}

	private String encodeValue(Object value) {
		// Every Java platform must support UTF-8, so the checked exception is only rewrapped. A
		// space comes out as "+".
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
