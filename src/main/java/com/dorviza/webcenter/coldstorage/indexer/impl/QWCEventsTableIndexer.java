/*
 * Marks the events table as a constant and terminal node in cold-storage indexing. Outbound
 * references from its rows go to the unsupported helper, and inbound references go to the ignore
 * helper. The default index and offload actions are left to the base class.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QWCEventsTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.ConstantNode;
import com.dorviza.webcenter.coldstorage.indexer.traits.TerminalNode;

public final class QWCEventsTableIndexer extends AIdTableIndexer<QWCEventsTable> implements ConstantNode, TerminalNode {
    
    public QWCEventsTableIndexer() {
        super(QWCEventsTable.TABLE, TableSpecification.WC_EVENTS);
    }

    @Override
    public boolean handleLink(OutboundEntry link, IndexState state) {
        return unsupported(link, state);
    }

    /**
     * References into this table are ignored for every source column, the same handling used for
     * task status.
     */
    @Override
    public boolean handleLink(InboundEntry link, IndexState state) {
        return ignore(link, state);
    }

}
