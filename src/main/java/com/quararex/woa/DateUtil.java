/*
 * Formats a date as yyyyMMddHHmmss digits in the default time zone.
 */
package com.quararex.woa;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtil {

	public static String format(Date date) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(date);
	}
}
