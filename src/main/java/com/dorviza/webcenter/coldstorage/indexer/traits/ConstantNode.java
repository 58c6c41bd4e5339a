package com.dorviza.webcenter.coldstorage.indexer.traits;

import com.dorviza.webcenter.coldstorage.indexer.data.IndexAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;

/**
 * Constant data is copied by default, and constant nodes are only visited by default
 */
public interface ConstantNode extends IndexerNode {

	/**
	 * These match BoundaryNode's defaults, yet combining the two still requires explicit
	 * overrides.
	 */
	@Override
	default OffloadAction getDefaultOffloadAction() {
		return OffloadAction.COPY;
	}

	@Override
	default IndexAction getDefaultIndexAction() {return IndexAction.VISIT;}
}
