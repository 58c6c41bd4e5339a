/*
 * Marks the task status table as a constant and terminal node in cold-storage indexing. Outbound
 * references from its rows go to the unsupported helper, and inbound references from any table go
 * to the ignore helper. The default index and offload actions come from the base class.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QTaskStatusTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.ConstantNode;
import com.dorviza.webcenter.coldstorage.indexer.traits.TerminalNode;

public final class QTaskStatusTableIndexer extends AIdTableIndexer<QTaskStatusTable> implements ConstantNode, TerminalNode {
    
    public QTaskStatusTableIndexer() {
        super(QTaskStatusTable.TABLE, TableSpecification.TASK_STATUS);
    }

    @Override
    public boolean handleLink(OutboundEntry link, IndexState state) {
        return unsupported(link, state);
    }

    /**
     * Rows elsewhere that point at a task status are ignored here rather than indexed, whatever
     * column they use.
     */
    @Override
    public boolean handleLink(InboundEntry link, IndexState state) {
        return ignore(link, state);
    }

}
