/*
 * Builds string columns, adding a default value, size settings and a char-mode switch to the
 * inherited fluent options. Each call forwards to the metadata builder created from the column
 * name, and build passes this builder to the given callback.
 */
package com.dorviza.wcr.qdsl.core.tables.builders;

import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.metadata.StringColumnMetadata;

import java.util.function.Function;

/***********************************************************************************
 * This class makes it easier to add columns to a table fluently.
 **********************************************************************************/
public class StringColumnBuilder extends AColumnBuilder<StringColumnBuilder, StringColumn, StringColumnMetadata, StringColumnMetadata.Builder> {

	public StringColumnBuilder(String columnName, Function<StringColumnBuilder, StringColumn> onBuild) {
		super(onBuild, StringColumnMetadata.builder(columnName));
	}

	public StringColumnBuilder defaultValue(String value) {
		builder.defaultValue(value);
		return this;
	}

	/**
	 * The size is forwarded as given, with no range check in this builder.
	 */
	public StringColumnBuilder size(int size) {
		builder.size(size);
		return this;
	}

	/**
	 * Calls a separate oracleSize setter on the metadata builder, distinct from the one that
	 * size() calls.
	 */
	@Deprecated
	public StringColumnBuilder oracleSize(int size) {
		builder.oracleSize(size);
		return this;
	}

	/**
	 * Only forwards the switch. Its effect is decided by the metadata builder.
	 */
	@Deprecated
	public StringColumnBuilder asNChar() {
		builder.asNChar();
		return this;
	}

	@Override
	protected StringColumnBuilder getBuilder() {
		return this;
	}
}
