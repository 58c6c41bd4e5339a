/*
 * Indexer for the avatar table that checks links by column in both directions. Outbound entries on
 * userID or fPID go to index, as do inbound entries on the users table's avatarID column. Every
 * other entry goes to unsupported. The default actions are fixed at INDEX and MOVE.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QAvatarTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;

public final class QAvatarTableIndexer extends AIdTableIndexer<QAvatarTable> {

    public QAvatarTableIndexer() {
        super(QAvatarTable.TABLE, TableSpecification.AVATAR);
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
        // The checks run in order and the first match returns. An outbound entry on any column
        // other than these two ends on unsupported.
        if (isColumn(link, t -> t.userID)) return index(link, state);
        if (isColumn(link, t -> t.fPID)) return index(link, state);
        return unsupported(link, state);
    }

    @Override
    public boolean handleLink(InboundEntry link, IndexState state) {
        // This inbound check names a QUsersTable column directly, instead of using a lambda to
        // pick one of this table's own columns.
        if (isColumn(link, QUsersTable.TABLE.avatarID)) return index(link, state);
        return unsupported(link, state);
    }

}
