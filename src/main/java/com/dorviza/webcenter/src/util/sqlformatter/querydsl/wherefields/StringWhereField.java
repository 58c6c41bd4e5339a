package com.dorviza.webcenter.src.util.sqlformatter.querydsl.wherefields;

/**
 * A where condition on a string column; the database's query factory creates it with its own
 * UPPER handling.
 */
public class StringWhereField extends AStringWhereField {

	public StringWhereField(final String value, final String columnName, final short operator, final short funcIdentifier,
			final int nextFieldConnector, final short grouping) {
		super(value, columnName, operator, funcIdentifier, nextFieldConnector, grouping);
	}

	@Override
	protected String validateValue(final String inputValue) {
		return inputValue;
	}
}
