/*
 * Indexes the page-list page properties table by ID as a mapping node. Each outbound link is
 * passed to the inherited index helper with no column check, while each inbound link is passed to
 * unsupported.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QPageListPagePropertiesTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.MappingNode;

public final class QPageListPagePropertiesTableIndexer extends AIdTableIndexer<QPageListPagePropertiesTable> implements MappingNode {

	public QPageListPagePropertiesTableIndexer() {
		super(QPageListPagePropertiesTable.TABLE, TableSpecification.PAGELIST_PAGE_PROPERTIES);
	}
	@Override
	public boolean handleLink(OutboundEntry link, IndexState state) {
		return index(link, state);
	}

	@Override
	public boolean handleLink(InboundEntry link, IndexState state) {
		// Every inbound link lands here, so this table is never indexed from the inbound side.
		return unsupported(link, state);
	}
}
