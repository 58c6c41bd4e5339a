/*
 * Builds text columns with no extra options. Metadata is seeded from the column name, and build
 * hands this builder to the given callback.
 */
package com.dorviza.wcr.qdsl.core.tables.builders;

import com.dorviza.wcr.qdsl.core.columns.TextColumn;
import com.dorviza.wcr.qdsl.core.columns.metadata.TextColumnMetadata;

import java.util.function.Function;

/***********************************************************************************
 * This class makes it easier to add columns to a table fluently.
 **********************************************************************************/
public class TextColumnBuilder extends AColumnBuilder<TextColumnBuilder, TextColumn, TextColumnMetadata, TextColumnMetadata.Builder> {

	public TextColumnBuilder(String columnName, Function<TextColumnBuilder, TextColumn> onBuild) {
		super(onBuild, TextColumnMetadata.builder(columnName));
	}

	@Override
	protected TextColumnBuilder getBuilder() {
		return this;
	}
}
