/*
 * Indexes QDocVersionDownloadTrackerTable as a mapping node under
 * TableSpecification.DOCUMENT_VERSION_DOWNLOAD_TRACKER. Outbound links from its rows are given to
 * the inherited index step, while inbound links aimed at it are given to the inherited unsupported
 * handler.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionDownloadTrackerTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.MappingNode;

public final class QDocVersionDownloadTrackerTableIndexer extends
		AIdTableIndexer<QDocVersionDownloadTrackerTable> implements MappingNode {

	public QDocVersionDownloadTrackerTableIndexer() {
		// Ties the generated table object to DOCUMENT_VERSION_DOWNLOAD_TRACKER in the id-table
		// base class.
		super(QDocVersionDownloadTrackerTable.TABLE,
				TableSpecification.DOCUMENT_VERSION_DOWNLOAD_TRACKER);
	}

	@Override
	public boolean handleLink(OutboundEntry link, IndexState state) {
		// No column is singled out; each outbound link goes to index.
		return index(link, state);
	}

	@Override
	public boolean handleLink(InboundEntry link, IndexState state) {
		// References into this table are never indexed from here; the boolean from unsupported is
		// returned.
		return unsupported(link, state);
	}

}
