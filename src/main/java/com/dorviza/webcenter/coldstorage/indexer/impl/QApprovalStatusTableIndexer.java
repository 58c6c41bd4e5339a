/*
 * Indexer for the approval status table. Its routing matches the other approval tables that accept
 * both directions: every outbound entry and every inbound entry goes to index. The default index
 * and offload actions are fixed at INDEX and MOVE.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QApprovalStatusTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;

public final class QApprovalStatusTableIndexer extends AIdTableIndexer<QApprovalStatusTable> {

    public QApprovalStatusTableIndexer() {
        super(QApprovalStatusTable.TABLE, TableSpecification.APPROVAL_STATUS);
    }

    @Override
    public IndexAction getDefaultIndexAction() {
        return IndexAction.INDEX;
    }

    @Override
    public OffloadAction getDefaultOffloadAction() {
        // The offload action is the same for every record, because the method takes no arguments
        // and cannot vary per row.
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
