/*
 * Indexer for QProjectWcEventTable rows under TableSpecification.PROJECT_WC_EVENT, with the id
 * handling inherited from AIdTableIndexer. Outbound links from any column go to index, and every
 * inbound link goes to unsupported. QProjectsTableIndexer, for its part, routes inbound links from
 * this table's projectId column to index.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWcEventTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.MappingNode;

public final class QProjectWcEventTableIndexer
    extends AIdTableIndexer<QProjectWcEventTable>
    implements MappingNode
{
    public QProjectWcEventTableIndexer() {
        super(QProjectWcEventTable.TABLE, TableSpecification.PROJECT_WC_EVENT);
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
