/*
 * Formats today and a month-shifted date as zero-padded strings. Until addMonth is called, change
 * equals current.
 */
package com.garvetec.core.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 문자열 날짜값 (월, 일은 두자리). addMonth(n) 은 현재 기준 n 개월 후로 변경날짜를 정한다.
 */
public class SimpleCalendar {

	private Calendar current = Calendar.getInstance();
	private Calendar change = (Calendar) current.clone();

	public String getCurrentYear() {
		return format(current, "yyyy");
	}

	public String getCurrentMonth() {
		return format(current, "MM");
	}

	public String getCurrentDate() {
		return format(current, "dd");
	}

	public void addMonth(int month) {
		change = (Calendar) current.clone();
		// Every call starts again from current, so calls do not add up: calling addMonth(1) twice
		// still gives one month ahead. Calendar.add clamps the day, so 31 January plus one month
		// ends on the last day of February.
		change.add(Calendar.MONTH, month);
	}

	public String getChangeYear() {
		return format(change, "yyyy");
	}

	public String getChangeMonth() {
		return format(change, "MM");
	}

	private String format(Calendar cal, String pattern) {
		return new SimpleDateFormat(pattern).format(cal.getTime());
	}
}
