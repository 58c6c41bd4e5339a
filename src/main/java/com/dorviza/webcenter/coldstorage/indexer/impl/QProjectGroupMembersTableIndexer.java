/*
 * Routes links for rows of the project group members table. Every outbound reference held by a
 * member row is followed with index. Inbound references are followed only when they arrive through
 * the group-member column of the project group permissions table. The default actions are INDEX
 * and MOVE.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QProjectGroupMembersTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectGroupPermissionsTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;

public final class QProjectGroupMembersTableIndexer extends AIdTableIndexer<QProjectGroupMembersTable> {

    public QProjectGroupMembersTableIndexer() {
        super(QProjectGroupMembersTable.TABLE, TableSpecification.PROJECT_GROUP_MEMBERS);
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
    public boolean handleLink(final OutboundEntry link, final IndexState state) {
        return index(link, state);
    }

    @Override
    public boolean handleLink(final InboundEntry link, final IndexState state) {
        // Here isColumn is given a concrete column of another table rather than a selector on this
        // table, because inbound links are identified by the referencing column. A link from any
        // other table or column, including a different column of the permissions table, goes to
        // unsupported.
        if (isColumn(link, QProjectGroupPermissionsTable.TABLE.groupMemberId)) {
            return index(link, state);
        }
        else {
            return unsupported(link, state);
        }
    }
}
