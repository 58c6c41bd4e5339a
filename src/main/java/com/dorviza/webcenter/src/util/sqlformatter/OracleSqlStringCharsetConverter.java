/*
 * Makes Oracle string literals by putting single quotes around a value, with no N prefix; the
 * charset name only goes to the base converter.
 */
package com.dorviza.webcenter.src.util.sqlformatter;

/**
 * Oracle literals are plain quoted strings.
 */
public class OracleSqlStringCharsetConverter extends SqlStringCharsetConverter {
	private static final long serialVersionUID = 1L;

	public OracleSqlStringCharsetConverter(String dbCharset) {
		super(dbCharset);
	}

	@Override
	public String createString(String value) {
		return "'" + value + "'";
	}
}
