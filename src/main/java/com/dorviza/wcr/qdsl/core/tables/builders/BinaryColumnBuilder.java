/*
 * Builds binary columns with no options of their own. The constructor seeds the base with metadata
 * for the given column name, so a chain can use only description, nullable, metadata and build.
 */
package com.dorviza.wcr.qdsl.core.tables.builders;

import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.metadata.BinaryColumnMetadata;

import java.util.function.Function;

/***********************************************************************************
 * This class makes it easier to add columns to a table fluently.
 **********************************************************************************/
public class BinaryColumnBuilder extends AColumnBuilder<BinaryColumnBuilder, BinaryColumn, BinaryColumnMetadata, BinaryColumnMetadata.Builder> {

	public BinaryColumnBuilder(String columnName, Function<BinaryColumnBuilder, BinaryColumn> onBuild) {
		super(onBuild, BinaryColumnMetadata.builder(columnName));
	}

	/**
	 * Returning this lets the inherited setters hand back a BinaryColumnBuilder, so a chain keeps
	 * this type.
	 */
	@Override
	protected BinaryColumnBuilder getBuilder() {
		return this;
	}
}
