/*
 * Builds boolean columns, adding a default value to the inherited fluent options. The constructor
 * starts a metadata builder named after the column, and build passes this builder to the given
 * callback, which creates the column.
 */
package com.dorviza.wcr.qdsl.core.tables.builders;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.metadata.BooleanColumMetadata;

import java.util.function.Function;

/***********************************************************************************
 * This class makes it easier to add columns to a table fluently.
 **********************************************************************************/
public class BooleanColumnBuilder extends AColumnBuilder<BooleanColumnBuilder, BooleanColumn, BooleanColumMetadata, BooleanColumMetadata.Builder> {

	public BooleanColumnBuilder(String columnName, Function<BooleanColumnBuilder, BooleanColumn> onBuild) {
		super(onBuild, BooleanColumMetadata.builder(columnName));
	}

	/**
	 * Forwards the flag to the shared metadata builder and returns this, so the call can sit
	 * anywhere in a chain.
	 */
	public BooleanColumnBuilder defaultValue(boolean state) {
		builder.defaultValue(state);
		return this;
	}

	@Override
	protected BooleanColumnBuilder getBuilder() {
		return this;
	}
}
