/*
 * Joins a smart name's name and arguments into one string and splits it back, escaping each part
 * so that a separator inside it survives the round trip. The two methods are inverses, except that
 * null arguments come back as empty strings. For example, name "a:b" with arguments ["x", null]
 * encodes to "a\:b:x:" and decodes to ["a:b", "x", ""].
 */
package com.dorviza.webcenter.smartnames;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * How the name and the arguments of one smart name are joined into its full name:
 * "name:argument1:argument2", where a separator or escape character inside a part is preceded by
 * the escape character.
 */
public class SmartNameArgumentEncoding implements Serializable {

	private static final long serialVersionUID = 2912305728386049271L;

	/**
	 * The constructor is private, so this is the only instance: a colon separates the parts and a
	 * backslash escapes.
	 */
	public static final SmartNameArgumentEncoding DEFAULT = new SmartNameArgumentEncoding(':', '\\');

	private final char separator;
	private final char escapeChar;

	private SmartNameArgumentEncoding(char separator, char escapeChar) {
		this.separator = separator;
		this.escapeChar = escapeChar;
	}

	public String encodeSmartName(String name, List<String> arguments) {
		StringBuilder result = new StringBuilder(escape(name));
		for (String argument : arguments) {
			result.append(separator).append(escape(argument == null ? "" : argument));
		}
		return result.toString();
	}

	/**
	 * The name followed by the arguments, unescaped.
	 */
	public List<String> decodeSmartNameArguments(String smartName) {
		List<String> parts = new ArrayList<>();
		StringBuilder part = new StringBuilder();
		for (int i = 0; i < smartName.length(); i++) {
			char c = smartName.charAt(i);
			if (c == escapeChar) {
				// An escape as the last character has nothing after it and is rejected. Any other
				// following character is taken literally, even one that needs no escaping.
				if (i + 1 >= smartName.length()) {
					throw new WebCenterRemoteException(SmartNameErrorTags.SMARTNAME_PARSING_ILLEGAL_ESCAPE_CHARACTER);
				}
				part.append(smartName.charAt(++i));
			} else if (c == separator) {
				parts.add(part.toString());
				part = new StringBuilder();
			} else {
				part.append(c);
			}
		}
		// The final part is added even when it is empty, so a trailing separator yields an empty
		// last argument.
		parts.add(part.toString());
		// A blank name is rejected, and so is empty input, which gives a single empty part.
		if (parts.get(0).trim().isEmpty()) {
			throw new WebCenterRemoteException(SmartNameErrorTags.SMARTNAME_PARSING_EMPTY_NAME);
		}
		return parts;
	}

	private String escape(String part) {
		StringBuilder escaped = new StringBuilder();
		for (int i = 0; i < part.length(); i++) {
			char c = part.charAt(i);
			if (c == separator || c == escapeChar) {
				escaped.append(escapeChar);
			}
			escaped.append(c);
		}
		return escaped.toString();
	}
}
