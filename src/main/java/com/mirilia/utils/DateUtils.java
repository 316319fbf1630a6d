/*
 * Formats and parses dates for display and for JSON that carries epoch milliseconds under "time"
 * plus separate hours, minutes and seconds fields. Each format or parse first assigns a fresh
 * SimpleDateFormat to the shared static sf, using the default time zone and locale. Parse failures
 * fall back to the current time, and JSON failures return null or 0 instead of throwing.
 */
package com.mirilia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DateUtils {

	private static SimpleDateFormat sf = null;

	/** 获取当前日期和时间 现在日期 **/
	public static String getCurrentDate() {
		Date d = new Date();
		sf = new SimpleDateFormat("yyyy年MM月dd日");
		return sf.format(d);
	}
	
	public static String getCurrentDate2() {
		Date d = new Date();
		sf = new SimpleDateFormat("yyyy-MM-dd");
		return sf.format(d);
	}
	
	public static String getYear() {
		Date d = new Date();
		sf = new SimpleDateFormat("yyyy");
		return sf.format(d);
	}

	public static String getYearTime() {
		Date d = new Date();
		sf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		return sf.format(d);
	}

	public static String getDateToString(long time) {
		Date d = new Date(time);
		sf = new SimpleDateFormat("yyyy年MM月dd日");
		return sf.format(d);
	}

	public static String getDate2(long time) {
		Date d = new Date(time);
		sf = new SimpleDateFormat("yyyy-MM-dd");
		return sf.format(d);
	}

	public static String getDateToString2(long time) {
		Date d = new Date(time);
		sf = new SimpleDateFormat("yyyy/MM/dd");
		return sf.format(d);
	}

	/**
	 * Only the date part is parsed, so the result is midnight of that day. Text that cannot be
	 * parsed returns the current time instead.
	 */
	public static long getStringToDate(String time) {
		sf = new SimpleDateFormat("yyyy年MM月dd日");
		Date date = new Date();
		try {
			date = sf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}

	/**
	 * Joins the day from "time" with the separate hours and minutes fields, each padded to two
	 * digits. For example, hours 9 and minutes 5 give "... 09:05". A missing or non-numeric field
	 * returns null.
	 */
	public static String getDateTime(JSONObject jObject) {
		try {
			long time = jObject.getLong("time");
			String day = getDateToString(time);
			int minutes = jObject.getInt("minutes");
			int seconds = jObject.getInt("seconds");
			int hours = jObject.getInt("hours");
			String m = minutes < 10 ? "0" + minutes : minutes + "";
			String h = hours < 10 ? "0" + hours : hours + "";
			return day + " " + h + ":" + m;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String getDateTime3(JSONObject jObject) {
		try {
			long time = jObject.getLong("time");
			Date d = new Date(time);
			sf = new SimpleDateFormat("yyyy-MM-dd");
			return sf.format(d);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same as getDateTime, but with a dash-separated date and padded seconds appended, giving
	 * yyyy-MM-dd HH:mm:ss.
	 */
	public static String getDateTime2(JSONObject jObject) {
		try {
			long time = jObject.getLong("time");
			String day = getDate2(time);
			int minutes = jObject.getInt("minutes");
			int seconds = jObject.getInt("seconds");
			int hours = jObject.getInt("hours");
			String m = minutes < 10 ? "0" + minutes : minutes + "";
			String h = hours < 10 ? "0" + hours : hours + "";
			String s = seconds < 10 ? "0" + seconds : seconds + "";
			return day + " " + h + ":" + m + ":" + s;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Keeps only the calendar day of "time" and replaces the time of day with the hours, minutes
	 * and seconds fields. The result is returned as epoch milliseconds.
	 */
	public static long getSecond(JSONObject jObject) {
		long time;
		try {
			time = jObject.getLong("time");
			String day = getDateToString(time);
			long minutes = jObject.getInt("minutes");
			long seconds = jObject.getInt("seconds");
			long hours = jObject.getInt("hours");
			// The parts are not padded. SimpleDateFormat ignores the letter count when parsing
			// numeric fields separated by colons, so values such as 9:5:7 still parse.
			String dateTime = day + " " + hours + ":" + minutes + ":" + seconds;
			sf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
			Date date = new Date();
			try {
				date = sf.parse(dateTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return date.getTime();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return 0;
	}

	/** 判断时间是否大于当天的时间 **/
	public static boolean isBigOfCurrentTime(String time) {
		// The parsed date is midnight, so today's date returns false and only a later day returns
		// true.
		long currentTime = System.currentTimeMillis();
		long atime = getStringToDate(time);
		return currentTime < atime;
	}
}
