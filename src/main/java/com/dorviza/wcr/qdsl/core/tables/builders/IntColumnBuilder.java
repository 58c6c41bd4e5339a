/*
 * Builds int columns, adding a default value to the inherited fluent options. The constructor
 * starts a metadata builder named after the column, and build passes this builder to the given
 * callback, which creates the column.
 */
package com.dorviza.wcr.qdsl.core.tables.builders;

import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.metadata.IntColumnMetadata;

import java.util.function.Function;

/***********************************************************************************
 * This class makes it easier to add columns to a table fluently.
 **********************************************************************************/
public class IntColumnBuilder extends AColumnBuilder<IntColumnBuilder, IntColumn, IntColumnMetadata, IntColumnMetadata.Builder> {

	public IntColumnBuilder(String columnName, Function<IntColumnBuilder, IntColumn> onBuild) {
		super(onBuild, IntColumnMetadata.builder(columnName));
	}

	/**
	 * Forwarded unchanged to the metadata builder. The primitive parameter rules out a null
	 * default.
	 */
	public IntColumnBuilder defaultValue(int state) {
		builder.defaultValue(state);
		return this;
	}

	@Override
	protected IntColumnBuilder getBuilder() {
		return this;
	}
}
