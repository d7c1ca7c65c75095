package com.garvetec.core.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;

/**
 * DASAssistant 와 같은 방법으로 조회결과를 T 빈으로 옮긴다.
 */
public class DASAssistant2<T> {

	private LinkedList rowset;
	private Class<T> c;

	public DASAssistant2(LinkedList rowset, Class<T> c) {
		this.rowset = rowset;
		this.c = c;
	}

	public ArrayList<T> getList() throws Exception {
		ArrayList<T> list = new ArrayList<T>();
		for (int i = 0; i < rowset.size(); i++) {
			list.add(DASAssistant.makeBean(c, (Map) rowset.get(i)));
		}
		return list;
	}

	/**
	 * 첫번째 행의 빈, 행이 없으면 빈 객체
	 */
	public T getBean() throws Exception {
		if (rowset == null || rowset.isEmpty())
			return c.newInstance();
		return DASAssistant.makeBean(c, (Map) rowset.get(0));
	}
}
