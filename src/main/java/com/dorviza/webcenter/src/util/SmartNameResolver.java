package com.dorviza.webcenter.src.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves the smart names of auto naming patterns, such as "[Project Name]-[ID:5]": each name in
 * square brackets is replaced by the property of its lower case text ("project name"). The
 * counter "[ID]" or "[ID:n]" takes the property "id", padded to n digits. A date smart name
 * "[key:format]", whose key holds a date as epoch milliseconds ("attributedate:due") or is "date"
 * for the present time, is formatted first by processDatesInName.
 */
public class SmartNameResolver {

	private static final Pattern SMART_NAME = Pattern.compile("\\[([^\\[\\]]*)\\]");
	private static final Pattern ID = Pattern.compile("(?i)id(?::(\\d*))?");
	private static final String NOW = "date";

	private SmartNameResolver() {
	}

	/** Resolves every smart name but the counter, which stays for a later step. */
	public static String ResolveSmartName(String name, Properties props) {
		return ResolveSmartName(name, props, false);
	}

	/**
	 * Resolves the smart names of name; with resolveID the counter too. A smart name without a
	 * property resolves to "".
	 */
	public static String ResolveSmartName(String name, Properties props, boolean resolveID) {
		if (null == name)
			return null;
		Matcher m = SMART_NAME.matcher(name);
		StringBuilder out = new StringBuilder();
		while (m.find()) {
			String text = m.group(1);
			Matcher id = ID.matcher(text.trim());
			String value;
			if (id.matches()) {
				value = resolveID ? pad(props.getProperty("id", ""), id.group(1)) : m.group();
			} else {
				value = props.getProperty(text.trim().toLowerCase(Locale.ROOT), "");
			}
			m.appendReplacement(out, Matcher.quoteReplacement(value));
		}
		m.appendTail(out);
		return out.toString();
	}

	private static String pad(String id, String digits) {
		if (id.isEmpty())
			return id;
		int length = null == digits || digits.isEmpty() ? 0 : Integer.parseInt(digits);
		StringBuilder padded = new StringBuilder(id);
		while (padded.length() < length)
			padded.insert(0, '0');
		return padded.toString();
	}

	/**
	 * The push through name of a document: the rename pattern resolved with the folder, project,
	 * customer (short name and legal name), document name, version and, when not negative, the
	 * counter; an empty pattern keeps the document name.
	 */
	public static String ResolveSmartName(String folderName, String projectName, String companyName,
			String companyLegalName, String documentName, int versionCounter, long id, String pattern) {
		if (null == pattern || pattern.trim().isEmpty())
			return documentName;
		Properties props = new Properties();
		put(props, "folder name", folderName);
		put(props, "project name", projectName);
		put(props, "customer shortname", companyName);
		put(props, "customer name", companyLegalName);
		put(props, "document name", documentName);
		put(props, "version", Integer.toString(versionCounter));
		if (id >= 0)
			put(props, "id", Long.toString(id));
		return ResolveSmartName(pattern, props, id >= 0);
	}

	private static void put(Properties props, String key, String value) {
		props.put(key, null == value ? "" : value);
	}

	/** The digits of the counter of name: n of "[ID:n]"; 0 for "[ID]" or no counter. */
	public static int getIDCounterLength(String name) {
		if (null == name)
			return 0;
		Matcher m = SMART_NAME.matcher(name);
		while (m.find()) {
			Matcher id = ID.matcher(m.group(1).trim());
			if (id.matches())
				return null == id.group(1) || id.group(1).isEmpty() ? 0 : Integer.parseInt(id.group(1));
		}
		return 0;
	}

	/** name without its counter. */
	public static String resolveWithoutID(String name) {
		Properties props = new Properties();
		props.put("id", "");
		return ResolveSmartName(name, props, true);
	}

	/**
	 * Adds to props the formatted value of each date smart name "[key:format]" of name whose key
	 * is a date property in epoch milliseconds, or "date" for the present time; with
	 * withTimezoneOffset the present time is moved by the property "timezoneoffset" as the stored
	 * dates are. The dates are formatted in UTC, since their values carry the user's offset.
	 */
	public static void processDatesInName(String name, Properties props, boolean withTimezoneOffset) {
		if (null == name)
			return;
		Matcher m = SMART_NAME.matcher(name);
		while (m.find()) {
			String text = m.group(1).trim();
			int colon = text.lastIndexOf(':');
			if (colon <= 0 || ID.matcher(text).matches())
				continue;
			String key = text.substring(0, colon).toLowerCase(Locale.ROOT);
			String format = text.substring(colon + 1);
			Long millis = dateOf(key, props, withTimezoneOffset);
			if (null == millis || format.isEmpty())
				continue;
			try {
				SimpleDateFormat formatter = new SimpleDateFormat(format);
				formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
				props.put(text.toLowerCase(Locale.ROOT), formatter.format(new Date(millis)));
			} catch (IllegalArgumentException e) {
				// no date format: the smart name is no date
			}
		}
	}

	private static Long dateOf(String key, Properties props, boolean withTimezoneOffset) {
		if (NOW.equals(key)) {
			long now = System.currentTimeMillis();
			Object offset = props.get("timezoneoffset");
			if (withTimezoneOffset && null != offset) {
				try {
					now += Long.parseLong(offset.toString());
				} catch (NumberFormatException e) {
					// no offset
				}
			}
			return now;
		}
		String value = props.getProperty(key);
		if (null == value)
			return null;
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
