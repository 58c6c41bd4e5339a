/*
 * Indexer for the approval comment table. It sends every outbound entry to index and every inbound
 * entry to unsupported. It marks no trait interface. Instead it overrides both default actions,
 * fixing them at INDEX and MOVE.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QApprovalCommentTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;

public final class QApprovalCommentTableIndexer extends AIdTableIndexer<QApprovalCommentTable> {

    public QApprovalCommentTableIndexer() {
        super(QApprovalCommentTable.TABLE, TableSpecification.APPROVAL_COMMENT);
    }

    @Override
    public IndexAction getDefaultIndexAction() {
        // Replaces the inherited default index action. The method takes no record, so the value is
        // the same for every row of this table.
        return IndexAction.INDEX;
    }

    @Override
    public OffloadAction getDefaultOffloadAction() {
        // Replaces the inherited default offload action with MOVE for this table's rows.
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
