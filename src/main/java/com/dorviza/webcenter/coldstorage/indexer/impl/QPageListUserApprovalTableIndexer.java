/*
 * Indexes the page-list user approval table by ID as a mapping node. Outbound links of any column
 * are handed to the inherited index helper, and inbound links of any column are handed to
 * unsupported.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QPageListUserApprovalTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.MappingNode;

public final class QPageListUserApprovalTableIndexer extends AIdTableIndexer<QPageListUserApprovalTable> implements MappingNode {

	public QPageListUserApprovalTableIndexer() {
		super(QPageListUserApprovalTable.TABLE, TableSpecification.PAGELIST_USER_APPROVAL);
	}


	@Override
	public boolean handleLink(OutboundEntry link, IndexState state) {
		return index(link, state);
	}
	@Override
	public boolean handleLink(InboundEntry link, IndexState state) {
		// No column test precedes this call, so all inbound links share one outcome.
		return unsupported(link, state);
	}

	
}
