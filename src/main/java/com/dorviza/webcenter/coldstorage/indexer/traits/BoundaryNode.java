package com.dorviza.webcenter.coldstorage.indexer.traits;

import com.dorviza.webcenter.coldstorage.indexer.data.IndexAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;

/**
 * Boundary nodes COPY entities by default rather than moving them
 * Boundary entities are not followed by default (VISIT rather than INDEX)
 */
public interface BoundaryNode extends IndexerNode {

	/**
	 * Implementing this together with ConstantNode or MappingNode forces explicit overrides, since
	 * each interface supplies its own defaults.
	 */
	@Override
	default OffloadAction getDefaultOffloadAction() {
		return OffloadAction.COPY;
	}

	@Override
	default IndexAction getDefaultIndexAction() {return IndexAction.VISIT;}

}
