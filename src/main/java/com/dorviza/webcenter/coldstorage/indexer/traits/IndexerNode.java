/*
 * Base contract for table indexers: default index and offload actions, supplied by trait
 * interfaces or by the class itself, and one handleLink overload per link direction, chosen by the
 * entry's static type.
 */
package com.dorviza.webcenter.coldstorage.indexer.traits;

import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;

public interface IndexerNode {

	IndexAction getDefaultIndexAction();
	OffloadAction getDefaultOffloadAction();

	boolean handleLink(OutboundEntry link, IndexState state);
	boolean handleLink(InboundEntry link, IndexState state);
}
