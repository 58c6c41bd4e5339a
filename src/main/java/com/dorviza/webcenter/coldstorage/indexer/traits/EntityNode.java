package com.dorviza.webcenter.coldstorage.indexer.traits;

import com.dorviza.webcenter.coldstorage.qdsl.data.QRecord;
import com.dorviza.webcenter.graph.EntityType;

/**
 * Provides the entity type represented by a record of the indexed table
 */
public interface EntityNode {

	/**
	 * This is not an IndexerNode, so it combines with any trait without default clashes.
	 */
	EntityType getEntityType(QRecord data);
}
