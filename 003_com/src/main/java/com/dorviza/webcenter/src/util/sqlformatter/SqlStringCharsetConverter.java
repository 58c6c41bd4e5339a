package com.dorviza.webcenter.src.util.sqlformatter;

import java.io.Serializable;

/**
 * Turns a value whose quotes are already doubled into a SQL string literal for one database.
 */
public abstract class SqlStringCharsetConverter implements Serializable {
	private static final long serialVersionUID = 1L;

	protected final String _dbCharset;

	protected SqlStringCharsetConverter(String dbCharset) {
		_dbCharset = dbCharset;
	}

	public abstract String createString(String value);
}
