/*
 * Indexer for the task type checklist table that handles links in both directions alike: outbound
 * and inbound entries are both passed to index with the caller's IndexState. It implements no
 * trait interfaces, so it states both defaults itself.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QWCTaskTypeChecklistTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;

/**
 * Handles the maintenance of the task type checklist table [Down]
 */
public final class QWCTaskTypeChecklistTableIndexer extends AIdTableIndexer<QWCTaskTypeChecklistTable> {
	public QWCTaskTypeChecklistTableIndexer() {
		super(QWCTaskTypeChecklistTable.TABLE, TableSpecification.WCTASK_TYPE_CHECKLIST);
	}

	@Override
	public IndexAction getDefaultIndexAction() {
		// INDEX here and MOVE below match the MappingNode defaults, written out because this class
		// does not implement that trait.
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
		return index(link, state);
	}
}
