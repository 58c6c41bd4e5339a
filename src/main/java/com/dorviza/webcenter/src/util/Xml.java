package com.dorviza.webcenter.src.util;

/**
 * Builds XML text piece by piece. Values are written as given: callers encode text values first
 * (XMLUtils.encodeXml).
 */
public class Xml {

	/**
	 * "&lt;tag&gt;"
	 */
	public static String getBeginTag(String tag) {
		return "<" + tag + ">";
	}

	/**
	 * "&lt;/tag&gt;"
	 */
	public static String getEndTag(String tag) {
		return "</" + tag + ">";
	}

	/**
	 * "&lt;tag" without the closing bracket, for attributes to follow.
	 */
	public static String getStartOfElement(String tag) {
		return "<" + tag;
	}

	/**
	 * " name=\"value\"", with the space that separates it from what comes before.
	 */
	public static String getAttributeXml(String name, Object value) {
		return " " + name + "=\"" + text(value) + "\"";
	}

	/**
	 * "&lt;tag name=\"value\"&gt;"
	 */
	public static String getBeginTagWithAttribute(String tag, String name, Object value) {
		return getStartOfElement(tag) + getAttributeXml(name, value) + ">";
	}

	/**
	 * "&lt;tag id=\"id\"&gt;"
	 */
	public static String getBeginTagWithIdAttribute(String tag, String id) {
		return getBeginTagWithAttribute(tag, "id", id);
	}

	/**
	 * "&lt;tag/&gt;"
	 */
	public static String getEnclosedTagElemXml(String tag) {
		return "<" + tag + "/>";
	}

	/**
	 * "&lt;tag&gt;value&lt;/tag&gt;"; null gives an empty element.
	 */
	public static String getFieldXml(String tag, Object value) {
		return getBeginTag(tag) + text(value) + getEndTag(tag);
	}

	/**
	 * An element holding XML text as it is.
	 */
	public static String getXMLFieldXml(String tag, String xml) {
		return getFieldXml(tag, xml);
	}

	private static String text(Object value) {
		return value == null ? "" : String.valueOf(value);
	}
}
