package com.dorviza.webcenter.src.util.sqlformatter.querydsl.wherefields;

import java.util.Collection;

/**
 * A string column tested against a set of strings; the database's query factory creates it with
 * its own UPPER handling.
 */
public class StringCollectionWhereField extends AStringCollectionWhereField {

	public StringCollectionWhereField(final Collection<String> value, final String columnName, final CollectionOperator operator,
			final short funcIdentifier, final int nextFieldConnector, final short grouping) {
		super(value, columnName, operator, funcIdentifier, nextFieldConnector, grouping);
	}

	@Override
	protected Collection<String> validateValue(final Collection<String> inputValue) {
		return inputValue;
	}
}
