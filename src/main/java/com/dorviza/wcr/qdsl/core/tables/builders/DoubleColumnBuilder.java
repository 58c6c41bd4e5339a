/*
 * Builds double columns, adding a default value to the inherited fluent options. The constructor
 * starts a metadata builder named after the column, and build passes this builder to the given
 * callback, which creates the column.
 */
package com.dorviza.wcr.qdsl.core.tables.builders;

import com.dorviza.wcr.qdsl.core.columns.DoubleColumn;
import com.dorviza.wcr.qdsl.core.columns.metadata.DoubleColumnMetadata;

import java.util.function.Function;

/***********************************************************************************
 * This class makes it easier to add columns to a table fluently.
 **********************************************************************************/
public class DoubleColumnBuilder extends AColumnBuilder<DoubleColumnBuilder, DoubleColumn, DoubleColumnMetadata, DoubleColumnMetadata.Builder> {

	public DoubleColumnBuilder(String columnName, Function<DoubleColumnBuilder, DoubleColumn> onBuild) {
		super(onBuild, DoubleColumnMetadata.builder(columnName));
	}

	/**
	 * The primitive parameter means no null default can be set through this method, and the value
	 * is forwarded unchanged.
	 */
	public DoubleColumnBuilder defaultValue(double value) {
		builder.defaultValue(value);
		return this;
	}

	@Override
	protected DoubleColumnBuilder getBuilder() {
		return this;
	}
}
