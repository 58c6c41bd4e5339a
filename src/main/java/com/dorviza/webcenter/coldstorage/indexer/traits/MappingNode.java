/*
 * Trait that fills in both IndexerNode defaults: rows are moved rather than copied, and indexed
 * rather than only visited.
 */
package com.dorviza.webcenter.coldstorage.indexer.traits;

import com.dorviza.webcenter.coldstorage.indexer.data.IndexAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;

/**
 * Mapping objects are moved and indexed by default
 */
public interface MappingNode extends IndexerNode {

	@Override
	default OffloadAction getDefaultOffloadAction() {
		return OffloadAction.MOVE;
	}

	@Override
	default IndexAction getDefaultIndexAction() {return IndexAction.INDEX;}
}
