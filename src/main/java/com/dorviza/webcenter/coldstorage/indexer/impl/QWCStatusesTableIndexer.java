/*
 * Indexer for the wc_statuses table, bound to the WC_STATUSES specification. Outbound links go to
 * index and inbound links to ignore, sharing the caller's IndexState. Of its traits only
 * ConstantNode supplies defaults, COPY and VISIT; TerminalNode adds no methods and only marks the
 * table as one not to be traversed.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QWCStatusesTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.ConstantNode;
import com.dorviza.webcenter.coldstorage.indexer.traits.EntityNode;
import com.dorviza.webcenter.coldstorage.indexer.traits.TerminalNode;
import com.dorviza.webcenter.coldstorage.qdsl.data.QRecord;
import com.dorviza.webcenter.graph.EntityType;

/**
 *
 * Handles the maintenance of the *'wc_statuses'* table [Down]
 * <p>
 *
 */
public final class QWCStatusesTableIndexer extends AIdTableIndexer<QWCStatusesTable> implements EntityNode, ConstantNode, TerminalNode {
	public QWCStatusesTableIndexer() {
		super(QWCStatusesTable.TABLE, TableSpecification.WC_STATUSES);
	}

	@Override
	public boolean handleLink(OutboundEntry link, IndexState state) {
		return index( link, state);
	}

	@Override
	public boolean handleLink(InboundEntry link, IndexState state) {
		return ignore( link, state);
	}

	@Override
	public EntityType getEntityType( QRecord data) {
		// Independent of the record: each row is reported as a TASK_STATUS entity.
		return EntityType.TASK_STATUS;
	}
}
