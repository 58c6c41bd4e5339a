package com.dorviza.webcenter.src.util.sqlformatter.querydsl.from;

import java.io.Serializable;

/**
 * A table hint for the FROM clause: the index the database is told to use.
 */
public final class Hint implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String indexName;

	private Hint(final String indexName) {
		this.indexName = indexName;
	}

	public static Hint index(final String indexName) {
		return new Hint(indexName);
	}

	public String getIndexName() {
		return indexName;
	}
}
