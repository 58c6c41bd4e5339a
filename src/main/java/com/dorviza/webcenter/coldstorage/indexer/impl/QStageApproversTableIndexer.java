/*
 * Configures the stage approvers table for cold-storage indexing, with INDEX as its default index
 * action and MOVE as its default offload action. Outbound references are always passed to the
 * index helper. Inbound references are decided by the column they come from. A reference from the
 * user to-do list rejects the row, a reference from forwarded actions is indexed, and any other
 * column is unsupported.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QForwardedActionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QStageApproversTable;
import com.dorviza.wcr.db.schemas.definition.table.QUserToDoListTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;

public final class QStageApproversTableIndexer extends AIdTableIndexer<QStageApproversTable>{

    public QStageApproversTableIndexer() {
        super(QStageApproversTable.TABLE, TableSpecification.STAGE_APPROVERS);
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
     * The checks run in order and the first match returns. A link on
     * QUserToDoListTable.stageApproverID returns the reject result with its reason text. A link on
     * QForwardedActionsTable.stageApproverID goes to index. A link from any other column, say a
     * third table's approver reference, falls through to unsupported.
     */
    @Override
    public boolean handleLink(InboundEntry link, IndexState state) {
        // Rejection is checked before anything else, so a pending to-do entry pointing at this
        // approver decides the outcome however the other columns are handled.
        if (isColumn(link, QUserToDoListTable.TABLE.stageApproverID)) return reject(link, state, "Aprroval has user todo actions");
        if (isColumn(link, QForwardedActionsTable.TABLE.stageApproverID)) return index(link, state);
        // Columns not named above end here, so a new table referencing stage approvers needs its
        // own branch to be indexed or rejected.
        return unsupported(link, state);
    }

    
}
