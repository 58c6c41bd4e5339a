/*
 * Indexes QDocVersionCloudContentStreamTable under
 * TableSpecification.DOCUMENT_VERSION_CONTENT_STREAM. It builds on AMultiKeyTableIndexer rather
 * than AIdTableIndexer like the other indexers beside it. As a mapping node, it sends outbound
 * links to the inherited index step and inbound links to the inherited unsupported handler.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionCloudContentStreamTable;
import com.dorviza.webcenter.coldstorage.indexer.AMultiKeyTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.MappingNode;

public final class QDocVersionCloudContentStreamTableIndexer extends
		AMultiKeyTableIndexer<QDocVersionCloudContentStreamTable> implements
		MappingNode {

	public QDocVersionCloudContentStreamTableIndexer() {
		// Passes the table object and DOCUMENT_VERSION_CONTENT_STREAM to the multi-key base class.
		super(QDocVersionCloudContentStreamTable.TABLE,
				TableSpecification.DOCUMENT_VERSION_CONTENT_STREAM);
	}

	@Override
	public boolean handleLink(OutboundEntry link, IndexState state) {
		// Every outbound link is indexed the same way.
		return index(link, state);
	}

	@Override
	public boolean handleLink(InboundEntry link, IndexState state) {
		// Inbound links fall to unsupported, whose result is returned as is.
		return unsupported(link, state);
	}

}
