/*
 * Routes links for rows of the project user members table. Every outbound reference a member row
 * holds is followed with index. Inbound references are followed only through the user-member
 * column of the project user permissions table. The default actions are INDEX and MOVE.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QProjectUserMembersTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectUserPermissionsTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;

public final class QProjectUserMembersTableIndexer extends AIdTableIndexer<QProjectUserMembersTable> {

    public QProjectUserMembersTableIndexer() {
        super(QProjectUserMembersTable.TABLE, TableSpecification.PROJECT_USER_MEMBERS);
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
        // Inbound links are matched by the referencing column of the other table. Any other table
        // or column, including a different column of the user permissions table, falls through to
        // unsupported.
        if (isColumn(link, QProjectUserPermissionsTable.TABLE.userMemberId)) {
            return index(link, state);
        }
        else {
            return unsupported(link, state);
        }
    }
}
