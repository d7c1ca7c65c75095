/*
 * current is never modified after construction, so every getCurrent call reports the same instant.
 * change is a separate clone, so moving it leaves current untouched. Each format call builds a new
 * SimpleDateFormat.
 */
package com.garvetec.core.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 서버 현재시각(current)과 변경시각(change). 변경시각은 현재시각에서 시작해서
 * setCustomDate / addDate 로 옮겨진다.
 */
public class ServerTime {

	private Calendar current = Calendar.getInstance();
	private Calendar change = (Calendar) current.clone();

	public int getCurrentYear() {
		return current.get(Calendar.YEAR);
	}

	public int getCurrentMonth() {
		// Calendar.MONTH counts from 0, so January is reported as 1.
		return current.get(Calendar.MONTH) + 1;
	}

	public int getCurrentDate() {
		return current.get(Calendar.DATE);
	}

	public String getCurrentMonthByString() {
		return getCurrentPatternDate("MM");
	}

	public String getCurrentPatternDate(String pattern) {
		return new SimpleDateFormat(pattern).format(current.getTime());
	}

	public Date getCurrentDateByDate() {
		return current.getTime();
	}

	/**
	 * @param month 1 ~ 12
	 */
	public void setCustomDate(int year, int month, int date) {
		// clear() wipes the time of day first, so the changed date sits at midnight. Calendar is
		// lenient by default, so month 13 rolls into January of the next year.
		change.clear();
		change.set(year, month - 1, date);
	}

	public void setCustomDate(Date date) {
		// Unlike the three-number form, this keeps the time of day of the given Date.
		change.setTime(date);
	}

	public void addDate(int days) {
		change.add(Calendar.DATE, days);
	}

	public String getChangeYear() {
		return getChangePatternDate("yyyy");
	}

	public String getChangeMonth() {
		return getChangePatternDate("MM");
	}

	public String getChangeDate() {
		return getChangePatternDate("dd");
	}

	/**
	 * Gives the number of days in the month of change, e.g. 29 after setCustomDate(2024, 2, 1).
	 */
	public int getChangeLastDate() {
		return change.getActualMaximum(Calendar.DATE);
	}

	public String getChangePatternDate(String pattern) {
		return new SimpleDateFormat(pattern).format(change.getTime());
	}
}
