/*
 * Handles QDocTypesTable under TableSpecification.DOCUMENT_TYPES as a constant, terminal node that
 * never calls index. Its own outbound links go to the inherited unsupported handler. Links that
 * other rows make into it go to the inherited ignore step.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QDocTypesTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.ConstantNode;
import com.dorviza.webcenter.coldstorage.indexer.traits.TerminalNode;

public final class QDocTypesTableIndexer extends AIdTableIndexer<QDocTypesTable>
		implements ConstantNode, TerminalNode {

	public QDocTypesTableIndexer() {
		// Registers the generated table object with DOCUMENT_TYPES in the base class.
		super(QDocTypesTable.TABLE, TableSpecification.DOCUMENT_TYPES);
	}

	@Override
	public boolean handleLink(OutboundEntry link, IndexState state) {
		// Outbound links from this table land on unsupported, the reverse of the mapping-node
		// indexers.
		return unsupported(link, state);
	}

	@Override
	public boolean handleLink(InboundEntry link, IndexState state) {
		// Inbound links reach ignore, not unsupported. So a row referencing a document type takes
		// a different path here than a row referencing a mapping table.
		return ignore(link, state);
	}


}
