package com.dorviza.webcenter.src.util.i18n;

import java.util.ArrayList;
import java.util.List;

/**
 * The string form of a label, as stored (attribute language tags, dashboard and section names) and
 * sent to the pages: "i18n!" followed by one group per entry, for example
 * "i18n!{T:SharedLabels:DSH_LIST_LAYOUT}".
 * <ul>
 * <li>{T:bundle:key:param...} a translated key with its message parameters</li>
 * <li>{O:bundle:key:fallback} a key shown as fallback when it has no translation</li>
 * <li>{S:text} a fixed text</li>
 * </ul>
 * A backslash escapes "\", "{", "}" and ":" inside a field. A string without the prefix is a
 * plain text and reads as one fixed entry.
 */
public class LabelEntryEncodingUtil {

	public static final String PREFIX = "i18n!";

	private static final char TRANSLATED = 'T';
	private static final char OPTIONAL = 'O';
	private static final char STATIC = 'S';

	private LabelEntryEncodingUtil() {
	}

	public static String convertLabelEntriesToString(LabelEntry... labelEntries) {
		StringBuilder sb = new StringBuilder(PREFIX);
		if (labelEntries == null) {
			return sb.toString();
		}
		for (LabelEntry entry : labelEntries) {
			if (entry == null) {
				continue;
			}
			sb.append('{');
			if (entry.getKey() == null) {
				sb.append(STATIC);
				appendField(sb, entry.getFallback());
			} else if (entry.getFallback() == null || entry.getFallback().equals(entry.getKey())) {
				sb.append(TRANSLATED);
				appendField(sb, entry.getBundle());
				appendField(sb, entry.getKey());
				for (String param : entry.getParams()) {
					appendField(sb, param);
				}
			} else {
				sb.append(OPTIONAL);
				appendField(sb, entry.getBundle());
				appendField(sb, entry.getKey());
				appendField(sb, entry.getFallback());
			}
			sb.append('}');
		}
		return sb.toString();
	}

	/**
	 * Reads a label back; null or "" gives no entries, a string without the prefix one fixed
	 * entry. A group that cannot be read is kept as fixed text.
	 */
	public static LabelEntry[] convertStringToLabelEntries(String encoded) {
		if (encoded == null || encoded.isEmpty()) {
			return new LabelEntry[0];
		}
		if (!encoded.startsWith(PREFIX)) {
			return new LabelEntry[] { LabelEntry.makeStaticStringLabelEntry(encoded) };
		}
		List<LabelEntry> entries = new ArrayList<>();
		int pos = PREFIX.length();
		while (pos < encoded.length()) {
			if (encoded.charAt(pos) != '{') {
				// text between groups
				int next = encoded.indexOf('{', pos);
				int end = next < 0 ? encoded.length() : next;
				entries.add(LabelEntry.makeStaticStringLabelEntry(encoded.substring(pos, end)));
				pos = end;
				continue;
			}
			List<String> fields = new ArrayList<>();
			StringBuilder field = new StringBuilder();
			int i = pos + 1;
			boolean closed = false;
			for (; i < encoded.length(); i++) {
				char c = encoded.charAt(i);
				if (c == '\\' && i + 1 < encoded.length()) {
					field.append(encoded.charAt(++i));
				} else if (c == ':') {
					fields.add(field.toString());
					field.setLength(0);
				} else if (c == '}') {
					fields.add(field.toString());
					closed = true;
					break;
				} else {
					field.append(c);
				}
			}
			LabelEntry entry = closed ? toEntry(fields) : null;
			int end = closed ? i + 1 : encoded.length();
			entries.add(entry != null ? entry : LabelEntry.makeStaticStringLabelEntry(encoded.substring(pos, end)));
			pos = end;
		}
		return entries.toArray(new LabelEntry[0]);
	}

	private static LabelEntry toEntry(List<String> fields) {
		String type = fields.get(0);
		if (type.length() != 1) {
			return null;
		}
		switch (type.charAt(0)) {
		case STATIC:
			return fields.size() == 2 ? LabelEntry.makeStaticStringLabelEntry(fields.get(1)) : null;
		case TRANSLATED:
			if (fields.size() < 3) {
				return null;
			}
			return LabelEntry.makeTranslatedStringLabelEntry(fields.get(1), fields.get(2),
					fields.subList(3, fields.size()).toArray(new String[0]));
		case OPTIONAL:
			return fields.size() == 4 ? LabelEntry.makeOptionallyTranslatedStringLabelEntry(fields.get(1), fields.get(2), fields.get(3)) : null;
		default:
			return null;
		}
	}

	private static void appendField(StringBuilder sb, String value) {
		sb.append(':');
		if (value == null) {
			return;
		}
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '{' || c == '}' || c == ':') {
				sb.append('\\');
			}
			sb.append(c);
		}
	}
}
