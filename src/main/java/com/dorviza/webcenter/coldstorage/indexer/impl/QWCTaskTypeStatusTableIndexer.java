/*
 * Indexer for the task type status table, bound to WCTASK_TYPE_STATUS. Outbound links are passed
 * to index, while inbound links are handed to unsupported rather than to index or ignore. Its
 * defaults, MOVE and INDEX, come from MappingNode.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QWCTaskTypeStatusTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.MappingNode;

/**
 *
 * Handles the maintenance of the task type status table [Down]
 */
public final class QWCTaskTypeStatusTableIndexer extends AIdTableIndexer<QWCTaskTypeStatusTable> implements MappingNode {

	public QWCTaskTypeStatusTableIndexer() {
		super(QWCTaskTypeStatusTable.TABLE, TableSpecification.WCTASK_TYPE_STATUS);
	}

	/* *************
	 * OUT 
	 * **************/
	@Override
	public boolean handleLink(OutboundEntry link, IndexState state) {
		return index(link, state);
	}

	@Override
	public boolean handleLink(InboundEntry link, IndexState state) {
		// Overload resolution picks this method whenever the entry's static type is InboundEntry.
		return unsupported(link, state);
	}

}
