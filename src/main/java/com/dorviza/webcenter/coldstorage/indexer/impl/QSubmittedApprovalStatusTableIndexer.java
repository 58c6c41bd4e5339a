/*
 * Configures the submitted approval status table for cold-storage indexing, with INDEX as its
 * default index action and MOVE as its default offload action. References in both directions are
 * passed to the inherited index helper. No column is inspected, so every outbound and inbound link
 * is handled the same way.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QSubmittedApprovalStatusTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;

public final class QSubmittedApprovalStatusTableIndexer extends AIdTableIndexer<QSubmittedApprovalStatusTable> {

    public QSubmittedApprovalStatusTableIndexer() {
        super(QSubmittedApprovalStatusTable.TABLE, TableSpecification.SUBMITTED_APPROVAL_STATUS);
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

    /**
     * Inbound references are indexed without checking their source column. Contrast the stage
     * approvers indexer, which rejects or refuses some inbound columns.
     */
    @Override
    public boolean handleLink(InboundEntry link, IndexState state) {
        return index(link, state);
    }
    
}
