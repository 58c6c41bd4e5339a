/*
 * Builds timestamp columns, adding a current-date default to the inherited fluent options. The
 * constructor starts a metadata builder named after the column, and build passes this builder to
 * the given callback.
 */
package com.dorviza.wcr.qdsl.core.tables.builders;

import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.columns.metadata.TimestampColumnMetadata;

import java.util.function.Function;

/***********************************************************************************
 * This class makes it easier to add columns to a table fluently.
 **********************************************************************************/
public class TimestampColumnBuilder
		extends AColumnBuilder<TimestampColumnBuilder, TimestampColumn, TimestampColumnMetadata, TimestampColumnMetadata.Builder> {

	public TimestampColumnBuilder(String columnName, Function<TimestampColumnBuilder, TimestampColumn> onBuild) {
		super(onBuild, TimestampColumnMetadata.builder(columnName));
	}

	/**
	 * Takes no value, because the default comes from the metadata builder's defaultCurrentDate
	 * setting rather than from a caller-supplied timestamp.
	 */
	public TimestampColumnBuilder defaultCurrentDate() {
		builder.defaultCurrentDate();
		return this;
	}

	@Override
	protected TimestampColumnBuilder getBuilder() {
		return this;
	}
}
