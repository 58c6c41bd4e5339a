/*
 * Indexes the perspective status table by ID as a mapping node. The outbound handler indexes every
 * link without looking at its column, and the inbound handler routes every link to unsupported.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QPerspectiveStatusTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.MappingNode;

public final class QPerspectiveStatusTableIndexer extends AIdTableIndexer<QPerspectiveStatusTable> implements MappingNode {

	public QPerspectiveStatusTableIndexer() {
		super(QPerspectiveStatusTable.TABLE, TableSpecification.PERSPECTIVE_STATUS);
	}


	@Override
	public boolean handleLink(OutboundEntry link, IndexState state) {
		return index(link, state);
	}
	@Override
	public boolean handleLink(InboundEntry link, IndexState state) {
		// Inbound links never reach the index helper for this table.
		return unsupported(link, state);
	}

	
}
