package com.dorviza.webcenter.src.util.sqlformatter;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Moves strings between the program and one database: reads a string column, and turns a value
 * whose quotes are already doubled into a SQL string literal. The base serves a database of
 * another type (plain literals, strings read as the driver returns them).
 */
public class SqlStringCharsetConverter implements Serializable {
	private static final long serialVersionUID = 1L;

	protected final String _dbCharset;

	public SqlStringCharsetConverter() {
		this(null);
	}

	protected SqlStringCharsetConverter(String dbCharset) {
		_dbCharset = dbCharset;
	}

	public String getDbString(ResultSet rs, String fieldName) throws SQLException {
		return rs.getString(fieldName);
	}

	public String getDbString(ResultSet rs, int columnIndex) throws SQLException {
		return rs.getString(columnIndex);
	}

	public String createString(String value) {
		return "'" + value + "'";
	}
}
