/*
 * Indexes the perspective-types table by ID as both a constant and a terminal node. Its link
 * handling is the reverse of the mapping indexers beside it. Inbound links go to the ignore helper
 * and outbound links to unsupported.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QPerspectiveTypesTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.ConstantNode;
import com.dorviza.webcenter.coldstorage.indexer.traits.TerminalNode;

public final class QPerspectiveTypesTableIndexer extends AIdTableIndexer<QPerspectiveTypesTable> implements ConstantNode, TerminalNode {

	public QPerspectiveTypesTableIndexer() {
		super(QPerspectiveTypesTable.TABLE, TableSpecification.PERSPECTIVE_TYPES);
	}


	@Override
	public boolean handleLink(OutboundEntry link,  IndexState state) {
		// Every outbound link, through any column, is routed to unsupported.
		return unsupported(link, state);
	}


	@Override
	public boolean handleLink(InboundEntry link,  IndexState state) {
		// Inbound links are ignored rather than rejected, so links into this table pass without
		// indexing.
		return ignore(link, state);
	}


}
