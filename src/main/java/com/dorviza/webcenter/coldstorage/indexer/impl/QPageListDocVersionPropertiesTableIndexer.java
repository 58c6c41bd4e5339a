/*
 * Indexes the page-list document-version properties table by ID as a mapping node. Every outbound
 * link goes to the inherited index helper, whatever column it came through, and every inbound link
 * goes to unsupported.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QPageListDocVersionPropertiesTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.MappingNode;

public final class QPageListDocVersionPropertiesTableIndexer extends AIdTableIndexer<QPageListDocVersionPropertiesTable> implements MappingNode {

	public QPageListDocVersionPropertiesTableIndexer() {
		super(QPageListDocVersionPropertiesTable.TABLE, TableSpecification.PAGELIST_DOCVERSION_PROPERTIES);
	}


	@Override
	public boolean handleLink(OutboundEntry link, IndexState state) {
		return index(link, state);
	}
	@Override
	public boolean handleLink(InboundEntry link, IndexState state) {
		// No inbound column is accepted here, whichever table the link comes from.
		return unsupported(link, state);
	}

	
}
