/*
 * Fluent base for typed column builders: each setter forwards to one shared metadata builder and
 * returns the concrete subtype through getBuilder, so a chain keeps its subtype-specific methods.
 * metadata builds metadata from that shared state. build passes the finished builder to the
 * callback given at construction, and that callback produces the column.
 */
package com.dorviza.wcr.qdsl.core.tables.builders;

import com.dorviza.wcr.qdsl.core.columns.metadata.AColumnMetadata;

import java.util.function.Function;

/***********************************************************************************
 * This class makes it easier to add columns to a table fluently.
 **********************************************************************************/
public abstract class AColumnBuilder<B extends AColumnBuilder<?, C, M, T>, C, M extends AColumnMetadata, T extends AColumnMetadata.ABuilder<T, M>> {

	protected final Function<B, C> onBuild;
	protected final T builder;

	protected AColumnBuilder(Function<B, C> build, T metadataBuilder) {
		this.onBuild = build;
		this.builder = metadataBuilder;
	}

	public final B description(String description) {
		builder.description(description);
		return getBuilder();
	}

	public final B nullable() {
		builder.nullable();
		return getBuilder();
	}

	/**
	 * Each subclass returns this, which makes the unchecked self type B safe for the setters to
	 * return.
	 */
	protected abstract B getBuilder();

	public final M metadata() {
		return builder.build();
	}

	/**
	 * The callback receives the builder rather than metadata, so it can call metadata() itself
	 * when it needs the result.
	 */
	public final C build() {
		return onBuild.apply(getBuilder());
	}
}
