/*
 * Blank checks that accept null; trim removes every character up to U+0020, so tabs and newlines
 * count as blank too.
 */
package com.selsatix.utils;

/**
 * Blank checks: null, "" and whitespace-only text are blank.
 */
public class StringUtils {

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}
}
