/*
 * Registers the user to-do list table as a mapping node for cold-storage indexing. Outbound
 * references from its rows, including stageApproverID, go to the inherited index helper. Inbound
 * references go to the unsupported helper. The stage approvers indexer rejects its own row when
 * this table's stageApproverID points at it.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QUserToDoListTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.MappingNode;

public final class QUserToDoListTableIndexer extends AIdTableIndexer<QUserToDoListTable> implements MappingNode {

    public QUserToDoListTableIndexer() {
        super(QUserToDoListTable.TABLE, TableSpecification.USER_TODO_LIST);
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
