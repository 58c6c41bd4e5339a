/*
 * Indexes the project characteristics table by ID as a mapping node. Every outbound link is
 * indexed through the inherited helper without a column check, and every inbound link is routed to
 * unsupported.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QProjectCharacteristicsTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.MappingNode;

public final class QProjectCharacteristicsTableIndexer extends AIdTableIndexer<QProjectCharacteristicsTable> implements MappingNode {

	public QProjectCharacteristicsTableIndexer() {
		super(QProjectCharacteristicsTable.TABLE, TableSpecification.PROJECT_CHARACTERISTICS);
	}


	@Override
	public boolean handleLink(OutboundEntry link, IndexState state) {
		return index(link, state);
	}
	@Override
	public boolean handleLink(InboundEntry link, IndexState state) {
		// No inbound column is accepted for this table.
		return unsupported(link, state);
	}

	
}
