/*
 * Indexes the page-list document properties table by ID as a terminal node. It reports its own
 * defaults: INDEX as the index action and MOVE as the offload action. Outbound links through any
 * column are indexed, and inbound links go to unsupported.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QPageListDocumentPropertiesTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.TerminalNode;

/**
 * Not declared final, unlike most indexers beside it, so a subclass may override these defaults.
 */
public class QPageListDocumentPropertiesTableIndexer extends AIdTableIndexer<QPageListDocumentPropertiesTable> implements TerminalNode {

	public QPageListDocumentPropertiesTableIndexer() {
		super(QPageListDocumentPropertiesTable.TABLE, TableSpecification.PAGELIST_DOCUMENT_PROPERTIES);
	}

	@Override
	public IndexAction getDefaultIndexAction() {
		return IndexAction.INDEX;
	}

	@Override
	public OffloadAction getDefaultOffloadAction() {
		return OffloadAction.MOVE;
	}

	@Override
	public boolean handleLink(OutboundEntry link, IndexState state) {
		return index(link, state);
	}
	
	
	@Override
	public boolean handleLink(InboundEntry link, IndexState state) {
		return unsupported(link, state);
	}

}
