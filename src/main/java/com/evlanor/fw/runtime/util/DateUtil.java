/*
 * Adds n units of a Calendar field to a date in the default time zone; a negative n moves it back.
 */
package com.evlanor.fw.runtime.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	/** field(Calendar.DATE 등)에 n을 더한 날짜 */
	public static Date addDate(Date date, int field, int n) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(field, n);
		return c.getTime();
	}
}
