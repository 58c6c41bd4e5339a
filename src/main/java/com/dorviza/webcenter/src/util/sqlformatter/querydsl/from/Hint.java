package com.dorviza.webcenter.src.util.sqlformatter.querydsl.from;

import java.io.Serializable;

/**
 * A table hint for the FROM clause. The one kind is an index hint: the index the database is told
 * to use.
 */
public sealed interface Hint extends Serializable {

	record IndexHint(String name) implements Hint {
	}

	static Hint index(final String indexName) {
		return new IndexHint(indexName);
	}
}
