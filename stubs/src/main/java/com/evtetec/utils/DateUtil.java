/* Stand-in for the platform's date helper com.evtetec.utils.DateUtil (the platform is not here). */
package com.evtetec.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/** Now as yyyy-MM-dd HH:mm:ss. */
	public static String getNow() {
		return formatDateTime(getNowDate(), "yyyy-MM-dd HH:mm:ss");
	}

	public static String getYear() {
		return formatDateTime(getNowDate(), "yyyy");
	}

	public static String getYearMonthDay() {
		return formatDateTime(getNowDate(), "yyyy-MM-dd");
	}

	public static Date getNowDate() {
		return new Date();
	}

	public static String formatDateTime(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
