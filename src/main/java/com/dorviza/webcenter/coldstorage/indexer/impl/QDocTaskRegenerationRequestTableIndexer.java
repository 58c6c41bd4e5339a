/*
 * Indexes QDocTaskRegenerationRequestTable under
 * TableSpecification.DOC_TASK_REGENERATION_REQUESTS. Unlike its mapping-node neighbours, it
 * implements no trait interface and overrides the default index and offload actions. It also
 * passes links in both directions to index.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QDocTaskRegenerationRequestTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;

public final class QDocTaskRegenerationRequestTableIndexer extends
		AIdTableIndexer<QDocTaskRegenerationRequestTable> {

	public QDocTaskRegenerationRequestTableIndexer() {
		super(QDocTaskRegenerationRequestTable.TABLE,
				TableSpecification.DOC_TASK_REGENERATION_REQUESTS);
	}

	@Override
	public IndexAction getDefaultIndexAction() {
		return IndexAction.INDEX;
	}

	@Override
	public OffloadAction getDefaultOffloadAction() {
		return OffloadAction.MOVE;
	}

	@Override
	public boolean handleLink(OutboundEntry link, IndexState state) {
		// Every outbound link is indexed without looking at which column it uses.
		return index(link, state);
	}

	@Override
	public boolean handleLink(InboundEntry link, IndexState state) {
		// Inbound links are also handed to index, instead of to unsupported as in the mapping-node
		// indexers, so rows elsewhere that point here take the same path as outbound ones.
		return index(link, state);
	}

}
