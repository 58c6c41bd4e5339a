/*
 * Builds short columns, adding defaults and value restrictions to the inherited fluent options.
 * Each setter forwards to the metadata builder created from the column name, and build passes this
 * builder to the given callback.
 */
package com.dorviza.wcr.qdsl.core.tables.builders;

import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.metadata.ShortColumnMetadata;

import java.util.function.Function;

/***********************************************************************************
 * This class makes it easier to add columns to a table fluently.
 **********************************************************************************/
public class ShortColumnBuilder extends AColumnBuilder<ShortColumnBuilder, ShortColumn, ShortColumnMetadata, ShortColumnMetadata.Builder> {

	public ShortColumnBuilder(String columnName, Function<ShortColumnBuilder, ShortColumn> onBuild) {
		super(onBuild, ShortColumnMetadata.builder(columnName));
	}

	public ShortColumnBuilder defaultValue(short state) {
		builder.defaultValue(state);
		return this;
	}

	/**
	 * Narrows the int by a cast that keeps its low 16 bits, so 5 stays 5 while 70000 becomes 4464.
	 * The int overload lets callers skip writing a cast.
	 */
	public ShortColumnBuilder defaultValue(int state) {
		builder.defaultValue((short) state);
		return this;
	}

	/**
	 * The ints are forwarded as given, with no narrowing to short at this point.
	 */
	public ShortColumnBuilder restrictValues(String name, int... values) {
		builder.restrictValues(name, values);
		return this;
	}

	/**
	 * Passes a null name to the same metadata call that the named overload uses.
	 */
	public ShortColumnBuilder restrictValues(int... values) {
		builder.restrictValues(null, values);
		return this;
	}

	@Override
	protected ShortColumnBuilder getBuilder() {
		return this;
	}
}
