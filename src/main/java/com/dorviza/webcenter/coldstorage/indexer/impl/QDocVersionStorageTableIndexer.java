/*
 * Indexes QDocVersionStorageTable as a mapping node under TableSpecification.DOC_VERSION_STORAGE.
 * Its outbound links go to the inherited index step and inbound links go to the inherited
 * unsupported handler.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionStorageTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.MappingNode;

public final class QDocVersionStorageTableIndexer extends
		AIdTableIndexer<QDocVersionStorageTable> implements
		MappingNode {

	public QDocVersionStorageTableIndexer() {
		// Hands the generated table object and DOC_VERSION_STORAGE to the base class.
		super(QDocVersionStorageTable.TABLE,
				TableSpecification.DOC_VERSION_STORAGE);
	}

	@Override
	public boolean handleLink(OutboundEntry link, IndexState state) {
		// Outbound links are indexed whichever column they use.
		return index(link, state);
	}

	@Override
	public boolean handleLink(InboundEntry link, IndexState state) {
		// Inbound links reach unsupported and are not indexed by this class.
		return unsupported(link, state);
	}

}
