/*
 * Binds the generic base indexer to the approval master table and marks it a MappingNode. Outbound
 * entries on any column go to index, and inbound entries on any column go to unsupported. Each
 * call returns whatever those base helpers return.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QApprovalMasterTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.MappingNode;

public final class QApprovalMasterTableIndexer extends AIdTableIndexer<QApprovalMasterTable> implements MappingNode {

    public QApprovalMasterTableIndexer() {
        super(QApprovalMasterTable.TABLE, TableSpecification.APPROVAL_MASTER);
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
