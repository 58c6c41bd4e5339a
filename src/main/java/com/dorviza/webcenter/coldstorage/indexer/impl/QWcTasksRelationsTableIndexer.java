/*
 * Indexer for the task relations table, bound to WCTASKS_RELATIONS. It routes links the same way
 * as the task type status indexer: outbound entries to index, inbound entries to unsupported.
 * Through MappingNode its defaults are MOVE and INDEX.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QWcTasksRelationsTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.MappingNode;

/**
 * Handles the maintenance of wcTaskRelations table [Down]
 */
public final class QWcTasksRelationsTableIndexer extends AIdTableIndexer<QWcTasksRelationsTable> implements MappingNode {

	public QWcTasksRelationsTableIndexer() {
		super(QWcTasksRelationsTable.TABLE, TableSpecification.WCTASKS_RELATIONS);
	}

	@Override
	public boolean handleLink(OutboundEntry link, IndexState state) {
		// The caller's IndexState is forwarded unchanged.
		return index(link, state);
	}

	@Override
	public boolean handleLink(InboundEntry link, IndexState state) {
		return unsupported(link, state);
	}
}
