/*
 * Indexes QDocVersionApprovalInfoTable as a mapping node under
 * TableSpecification.DOCVERSION_APPROVAL_INFO. Each outbound link is sent to the inherited index
 * step, and each inbound link is sent to the inherited unsupported handler.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionApprovalInfoTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.MappingNode;

public final class QDocVersionApprovalInfoTableIndexer extends
		AIdTableIndexer<QDocVersionApprovalInfoTable> implements MappingNode {

	public QDocVersionApprovalInfoTableIndexer() {
		// Supplies the generated table object and DOCVERSION_APPROVAL_INFO to the id-table base
		// class.
		super(QDocVersionApprovalInfoTable.TABLE,
				TableSpecification.DOCVERSION_APPROVAL_INFO);
	}

	@Override
	public boolean handleLink(OutboundEntry link, IndexState state) {
		// Outbound links are indexed regardless of column.
		return index(link, state);
	}

	@Override
	public boolean handleLink(InboundEntry link, IndexState state) {
		// Nothing pointing into this table is indexed here; unsupported decides the returned
		// boolean.
		return unsupported(link, state);
	}

}
