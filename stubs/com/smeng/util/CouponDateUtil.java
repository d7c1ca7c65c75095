/*
 * Stand-in for CouponDateUtil of the outside coupon library the program was written against, which
 * cannot be had. Only the member the program calls.
 */
package com.smeng.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CouponDateUtil {

	/**
	 * The first ("first") or last ("last") day of the month of date, both as "yyyy-MM-dd"; for
	 * example "2014-02-10" gives "2014-02-01" and "2014-02-28".
	 */
	public String get_month_period(String date, String which) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setLenient(false);
		Calendar cal = Calendar.getInstance();
		cal.setTime(format.parse(date));
		if (which.equals("first")) {
			cal.set(Calendar.DAY_OF_MONTH, 1);
		} else if (which.equals("last")) {
			cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		}
		return format.format(cal.getTime());
	}
}
