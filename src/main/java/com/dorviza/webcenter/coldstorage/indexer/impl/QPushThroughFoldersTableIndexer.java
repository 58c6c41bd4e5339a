/*
 * Indexer for PUSH_THROUGH_FOLDERS rows that reports INDEX and MOVE as its default index and
 * offload actions. Its only recognized outbound column is workflowConnection, which is sent to
 * rejectDeprecated, and every other outbound column goes to unsupported. Every inbound link goes
 * to ignore, whatever its source.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QPushThroughFoldersTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;

public final class QPushThroughFoldersTableIndexer
    extends AIdTableIndexer<QPushThroughFoldersTable> {

    public QPushThroughFoldersTableIndexer() {
        super(QPushThroughFoldersTable.TABLE, TableSpecification.PUSH_THROUGH_FOLDERS);
    }

    /**
     * Overrides the inherited default; the rule engine indexers in this package return the same
     * INDEX and MOVE pair.
     */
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
        if (isColumn(link, t -> t.workflowConnection)) {
            // We should never see data in this column
            return rejectDeprecated(link, state);
        }

        // Reached by any outbound column other than workflowConnection.
        return unsupported(link, state);
    }

    @Override
    public boolean handleLink(InboundEntry link, IndexState state) {
        return ignore(link, state);
    }
}
