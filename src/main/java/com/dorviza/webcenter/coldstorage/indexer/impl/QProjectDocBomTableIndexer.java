/*
 * Indexes the project document BOM table by ID as a mapping node. Outbound links are indexed
 * whatever column they use, and inbound links are all passed to unsupported.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QProjectDocBomTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.MappingNode;

public final class QProjectDocBomTableIndexer extends AIdTableIndexer<QProjectDocBomTable> implements MappingNode {

	public QProjectDocBomTableIndexer() {
		super(QProjectDocBomTable.TABLE, TableSpecification.PROJECT_DOC_BOM);
	}


	@Override
	public boolean handleLink(OutboundEntry link, IndexState state) {
		return index(link, state);
	}

	@Override
	public boolean handleLink(InboundEntry link, IndexState state) {
		// Inbound links are never indexed for this table.
		return unsupported(link, state);
	}

}
