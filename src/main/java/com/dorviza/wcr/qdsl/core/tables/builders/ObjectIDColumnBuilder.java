/*
 * Builds object-id columns with no extra options. Metadata is seeded from the column name, and
 * build hands this builder to the given callback.
 */
package com.dorviza.wcr.qdsl.core.tables.builders;

import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.metadata.ObjectIDColumnMetadata;

import java.util.function.Function;

/** This class makes it easier to add columns to a table fluently. */
public class ObjectIDColumnBuilder
		extends AColumnBuilder<ObjectIDColumnBuilder, ObjectIDColumn, ObjectIDColumnMetadata, ObjectIDColumnMetadata.Builder> {

	public ObjectIDColumnBuilder(String columnName, Function<ObjectIDColumnBuilder, ObjectIDColumn> onBuild) {
		super(onBuild, ObjectIDColumnMetadata.builder(columnName));
	}

	/**
	 * Returning this keeps inherited setters typed as ObjectIDColumnBuilder.
	 */
	@Override
	protected ObjectIDColumnBuilder getBuilder() {
		return this;
	}
}
