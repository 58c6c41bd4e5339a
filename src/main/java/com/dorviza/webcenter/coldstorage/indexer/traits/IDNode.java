/*
 * Adds id-based lookup: matchKeys turns a collection of string keys into a QueryDSL predicate that
 * the id column is in that collection.
 */
package com.dorviza.webcenter.coldstorage.indexer.traits;

import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.querydsl.core.types.dsl.BooleanExpression;

import java.util.Collection;

/**
 * Indexer that can query records by id
 */
public interface IDNode extends IndexerNode {

	ObjectIDColumn idColumn();

	default BooleanExpression matchKeys(Collection<String> keys) {
		return idColumn().in(keys);
	}

}
