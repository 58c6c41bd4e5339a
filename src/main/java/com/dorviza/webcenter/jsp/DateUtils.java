package com.dorviza.webcenter.jsp;

import com.dorviza.webcenter.src.util.Xml;

import jakarta.servlet.http.HttpSession;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Dates as the web pages show them: in the user's language and at the user's time zone offset (in
 * milliseconds, as a decimal string), and as the XML the page templates read.
 */
public class DateUtils {

	private DateUtils() {
	}

	private static TimeZone zone(String timezoneOffsetMillis) {
		int offset = timezoneOffsetMillis == null || timezoneOffsetMillis.isBlank() ? 0 : Integer.parseInt(timezoneOffsetMillis.trim());
		return new SimpleTimeZone(offset, "GMT");
	}

	private static Locale locale(String userLang) {
		return userLang == null || userLang.isEmpty() ? Locale.ENGLISH : Locale.forLanguageTag(userLang.replace('_', '-'));
	}

	private static String format(DateFormat format, long millis, String timezoneOffsetMillis) {
		format.setTimeZone(zone(timezoneOffsetMillis));
		return format.format(new Date(millis));
	}

	public static String HumanReadableDate(long millis, String timezoneOffsetMillis, String userLang) {
		return format(DateFormat.getDateInstance(DateFormat.MEDIUM, locale(userLang)), millis, timezoneOffsetMillis);
	}

	public static String HumanReadableDate(String millis, String timezoneOffsetMillis, String userLang) {
		return HumanReadableDate(Long.parseLong(millis), timezoneOffsetMillis, userLang);
	}

	public static String HumanReadableDateAndTime(long millis, String timezoneOffsetMillis, String userLang) {
		return format(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale(userLang)), millis, timezoneOffsetMillis);
	}

	public static String HumanReadableDateAndTime(String millis, String timezoneOffsetMillis, String userLang) {
		return HumanReadableDateAndTime(Long.parseLong(millis), timezoneOffsetMillis, userLang);
	}

	/**
	 * The date and time followed by the offset it is shown at, e.g. "Mar 1, 2024, 2:05 PM GMT+01:00".
	 */
	public static String getHumanReadableDateAndTimeWithTimeZone(String millis, String timezoneOffsetMillis, String userLang) {
		int offsetMinutes = zone(timezoneOffsetMillis).getRawOffset() / 60000;
		return HumanReadableDateAndTime(millis, timezoneOffsetMillis, userLang)
				+ String.format(" GMT%s%02d:%02d", offsetMinutes < 0 ? "-" : "+", Math.abs(offsetMinutes) / 60, Math.abs(offsetMinutes) % 60);
	}

	/**
	 * The date as page XML: its milliseconds and its text in the language and at the offset of the
	 * session's user.
	 */
	public static String getDateXml(HttpSession session, Timestamp ts) {
		LoginMgr loginMgr = LoginMgr.getLoginMgr(session);
		return Xml.getFieldXml("millis", ts.getTime()) + Xml.getFieldXml("human_readable",
				HumanReadableDateAndTime(ts.getTime(), Integer.toString(loginMgr.getTimezoneOffsetMillis()), loginMgr.getLangKey(session)));
	}
}
