/*
 * Indexer for the task type table: outbound links go to index and inbound links to ignore, each
 * given the caller's IndexState, and every record is typed as a TASK_TYPE entity. It combines
 * three traits: BoundaryNode supplies COPY and VISIT as defaults, EntityNode the entity type
 * contract, and HiddenLinksNode adds getHiddenLinks for links not held in the table's columns.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QWCTaskTypeTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.BoundaryNode;
import com.dorviza.webcenter.coldstorage.indexer.traits.EntityNode;
import com.dorviza.webcenter.coldstorage.indexer.traits.HiddenLinksNode;
import com.dorviza.webcenter.coldstorage.qdsl.data.QRecord;
import com.dorviza.webcenter.graph.EntityType;

import java.util.Collection;

/**
 * Handles the maintenance of the task type table [Down]
 */
public final class QWCTaskTypeTableIndexer extends AIdTableIndexer<QWCTaskTypeTable> implements EntityNode, BoundaryNode,
																						HiddenLinksNode {

	public QWCTaskTypeTableIndexer() {
		super(QWCTaskTypeTable.TABLE, TableSpecification.WCTASK_TYPE);
	}

	@Override
	public boolean handleLink(OutboundEntry link, IndexState state) {
		return index(link, state);
	}

	@Override
	public boolean handleLink(InboundEntry link, IndexState state) {
		return ignore(link, state);
	}

	@Override
	public EntityType getEntityType(QRecord data) {
		// The record is not inspected; all rows yield TASK_TYPE.
		return EntityType.TASK_TYPE;
	}

	@Override
	public Collection<OutboundEntry> getHiddenLinks(QRecord data) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

}
