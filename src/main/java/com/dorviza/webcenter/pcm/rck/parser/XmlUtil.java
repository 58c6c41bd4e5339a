package com.dorviza.webcenter.pcm.rck.parser;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Util class for XML printing.
 */
public class XmlUtil {

	public static String escapeXml(char c) {
		return escapeXml(Character.toString(c));
	}

	/**
	 * Escapes the five XML entities; a null value gives null.
	 */
	public static String escapeXml(String str) {
		return StringEscapeUtils.escapeXml10(str);
	}
}
