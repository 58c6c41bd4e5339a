/*
 * Indexes the perspectives table by ID as a mapping node. Outbound links are all indexed through
 * the inherited helper regardless of column, and inbound links are all sent to unsupported.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QPerspectivesTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.MappingNode;

public final class QPerspectivesTableIndexer extends AIdTableIndexer<QPerspectivesTable> implements MappingNode {

	public QPerspectivesTableIndexer() {
		super(QPerspectivesTable.TABLE, TableSpecification.PERSPECTIVES);
	}


	@Override
	public boolean handleLink(OutboundEntry link, IndexState state) {
		return index(link, state);
	}
	@Override
	public boolean handleLink(InboundEntry link, IndexState state) {
		// No inbound path is indexed for this table.
		return unsupported(link, state);
	}

	
}
