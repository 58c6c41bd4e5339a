package com.dorviza.webcenter.src.util.sqlformatter;

/**
 * SQL Server literals carry the N prefix so that nvarchar columns keep every character.
 */
public class SqlServerSqlStringCharsetConverter extends SqlStringCharsetConverter {
	private static final long serialVersionUID = 1L;

	public SqlServerSqlStringCharsetConverter(String dbCharset) {
		super(dbCharset);
	}

	@Override
	public String createString(String value) {
		return "N'" + value + "'";
	}
}
