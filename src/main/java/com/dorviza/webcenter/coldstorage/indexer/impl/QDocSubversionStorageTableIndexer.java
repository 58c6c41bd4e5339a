/*
 * Indexes QDocSubversionStorageTable as a mapping node. Its outbound links go to the inherited
 * index step, and any inbound link that targets it goes to the inherited unsupported handler.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QDocSubversionStorageTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.MappingNode;

public final class QDocSubversionStorageTableIndexer extends
		AIdTableIndexer<QDocSubversionStorageTable> implements
		MappingNode {

	/**
	 * Ties the generated table object to TableSpecification.DOC_SUBVERSION_STORAGE so the
	 * inherited helpers know which table they work on.
	 */
	public QDocSubversionStorageTableIndexer() {
		super(QDocSubversionStorageTable.TABLE,
				TableSpecification.DOC_SUBVERSION_STORAGE);
	}

	@Override
	public boolean handleLink(OutboundEntry link, IndexState state) {
		// All outbound columns are treated alike; there is no per-column dispatch as in
		// QDocVersionTableIndexer.
		return index(link, state);
	}

	@Override
	public boolean handleLink(InboundEntry link, IndexState state) {
		// Inbound links are not indexed; the boolean from unsupported is passed straight back.
		return unsupported(link, state);
	}

}
