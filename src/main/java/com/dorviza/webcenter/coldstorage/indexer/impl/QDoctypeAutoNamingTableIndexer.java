/*
 * Indexes QDoctypeAutoNamingTable as a mapping node under TableSpecification.DOCTYPE_AUTONAMING.
 * Outbound links from its rows are passed to the inherited index step, and any link pointing into
 * it goes to the inherited unsupported handler.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QDoctypeAutoNamingTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.MappingNode;

public final class QDoctypeAutoNamingTableIndexer extends
		AIdTableIndexer<QDoctypeAutoNamingTable> implements MappingNode {

	public QDoctypeAutoNamingTableIndexer() {
		// Binds the generated table object to DOCTYPE_AUTONAMING in the base class.
		super(QDoctypeAutoNamingTable.TABLE,
				TableSpecification.DOCTYPE_AUTONAMING);
	}

	@Override
	public boolean handleLink(OutboundEntry link, IndexState state) {
		// All outbound columns take this one path to index.
		return index(link, state);
	}

	@Override
	public boolean handleLink(InboundEntry link, IndexState state) {
		// References into this table are not indexed; the boolean from unsupported is returned as
		// the result.
		return unsupported(link, state);
	}

}
