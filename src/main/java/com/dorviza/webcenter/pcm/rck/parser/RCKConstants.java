package com.dorviza.webcenter.pcm.rck.parser;

import java.util.regex.Pattern;

public class RCKConstants {

	/** Line breaks, carriage returns and tabs: parsed text treats them as a plain space. */
	public static final Pattern WHITESPACE_PATTERN = Pattern.compile("[\\r\\n\\t]");

	/** One new line of plain text (with its carriage return, if any). */
	public static final Pattern NEWLINE_PATTERN = Pattern.compile("\\r?\\n");

	/** Any line-break character left after new lines were replaced. */
	public static final Pattern LINEBREAK_PATTERN = Pattern.compile("[\\r\\n]");
}
