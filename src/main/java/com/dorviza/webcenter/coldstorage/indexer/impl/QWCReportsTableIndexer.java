/*
 * Indexer for the reports table: outbound links are passed to index and inbound links to ignore,
 * each with the caller's IndexState, so a report's links are indexed only in the outward
 * direction. It declares the BoundaryNode trait, whose defaults are COPY and VISIT.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QWCReportsTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.BoundaryNode;
import com.dorviza.webcenter.coldstorage.indexer.traits.EntityNode;
import com.dorviza.webcenter.coldstorage.qdsl.data.QRecord;
import com.dorviza.webcenter.graph.EntityType;

/**
 * Handles the maintenance of the reports table [Down]
 */
public final class QWCReportsTableIndexer extends AIdTableIndexer<QWCReportsTable> implements BoundaryNode, EntityNode {

	public QWCReportsTableIndexer() {
		super(QWCReportsTable.TABLE, TableSpecification.WC_REPORTS);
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
		// The data argument is not read; every record maps to REPORT.
		return EntityType.REPORT;
	}
}
