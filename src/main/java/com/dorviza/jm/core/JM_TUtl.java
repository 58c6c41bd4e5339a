package com.dorviza.jm.core;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.cip4.jdflib.core.JDFDoc;

/**
 * Helpers of the JDF node builders: units, file types and the text a JDF ticket may hold.
 */
public final class JM_TUtl {

	private static final double POINTS_PER_INCH = 72.0;
	private static final double CM_PER_INCH = 2.54;
	/** The characters RFC 2396 allows unescaped in a path segment, besides letters and digits. */
	private static final String SEGMENT_MARKS = "-_.!~*'():@&=+$,";

	private JM_TUtl() {
	}

	/** JDF measures in PostScript points, 72 to the inch. */
	public static double convertCMtoPoints(double cm) {
		return cm * POINTS_PER_INCH / CM_PER_INCH;
	}

	/**
	 * The extension of the last segment of a file path or URI, without the dot; empty when it has
	 * none. For example "file:/a/b.pdf" gives "pdf".
	 */
	public static String getFileType(String uri) {
		String name = uri.substring(uri.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/** Drops the characters XML 1.0 does not allow, so the text can stand in a ticket; null stays null. */
	public static String getValidJDFString(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder valid = new StringBuilder(text.length());
		text.codePoints().filter(c -> c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF)
				|| (c >= 0xE000 && c <= 0xFFFD) || (c >= 0x10000 && c <= 0x10FFFF)).forEach(valid::appendCodePoint);
		return valid.toString();
	}

	/**
	 * Escapes, as %XX of its UTF-8 bytes, every character RFC 2396 does not allow in one path
	 * segment, "/" included; null gives null.
	 */
	public static String encodePathSegmentRFC2396(String segment) {
		if (segment == null) {
			return null;
		}
		StringBuilder encoded = new StringBuilder();
		for (byte b : segment.getBytes(StandardCharsets.UTF_8)) {
			char c = (char) (b & 0xFF);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || SEGMENT_MARKS.indexOf(c) >= 0) {
				encoded.append(c);
			} else {
				encoded.append('%').append(String.format("%02X", (int) c));
			}
		}
		return encoded.toString();
	}

	/** Escapes each segment of a path as encodePathSegmentRFC2396 does and keeps the "/" between them. */
	public static String encodePathRFC2396(String path) {
		if (path == null) {
			return null;
		}
		return Arrays.stream(path.split("/", -1)).map(JM_TUtl::encodePathSegmentRFC2396).collect(Collectors.joining("/"));
	}

	/** The document as indented XML text, for the log; null gives null. */
	public static String jdfDoc2String(JDFDoc doc) {
		return doc == null ? null : doc.write2String(2);
	}
}
