/*
 * Returns DateUtils.getCurrentDate2() unchanged, giving callers a single name for today's date.
 */
package com.mirilia.utils;

/**
 * Date helpers for the once-a-day checks.
 */
public class TimeUtils {

	/** Today as yyyy-MM-dd. */
	public static String getYMD() {
		return DateUtils.getCurrentDate2();
	}
}
