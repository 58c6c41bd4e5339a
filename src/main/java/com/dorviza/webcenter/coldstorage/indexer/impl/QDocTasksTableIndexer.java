/*
 * Indexes QDocTasksTable as a mapping node under TableSpecification.DOC_TASKS. Outbound links from
 * its rows go to the inherited index step, and inbound links go to the inherited unsupported
 * handler.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QDocTasksTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.MappingNode;

public final class QDocTasksTableIndexer extends AIdTableIndexer<QDocTasksTable>
		implements MappingNode {

	public QDocTasksTableIndexer() {
		// Hands the generated table object and DOC_TASKS to the id-table base class.
		super(QDocTasksTable.TABLE, TableSpecification.DOC_TASKS);
	}

	@Override
	public boolean handleLink(OutboundEntry link, IndexState state) {
		// All outbound columns share this one path to index.
		return index(link, state);
	}

	@Override
	public boolean handleLink(InboundEntry link, IndexState state) {
		// References into this table are routed to unsupported and never indexed from here.
		return unsupported(link, state);
	}


}
