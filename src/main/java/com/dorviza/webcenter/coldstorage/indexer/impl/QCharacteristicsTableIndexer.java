/*
 * Indexer for the characteristics table, marked EntityNode and BoundaryNode. Its routing is the
 * reverse of the mapping indexers: any outbound entry goes to unsupported, and any inbound entry
 * goes to index. Each row reports the CHARACTERISTIC entity type.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QCharacteristicsTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.BoundaryNode;
import com.dorviza.webcenter.coldstorage.indexer.traits.EntityNode;
import com.dorviza.webcenter.coldstorage.qdsl.data.QRecord;
import com.dorviza.webcenter.graph.EntityType;

public final class QCharacteristicsTableIndexer extends AIdTableIndexer<QCharacteristicsTable> implements EntityNode, BoundaryNode {

    public QCharacteristicsTableIndexer() {
        super(QCharacteristicsTable.TABLE, TableSpecification.CHARACTERISTICS);
    }

    @Override
    public boolean handleLink(OutboundEntry link, IndexState state) {
        return unsupported(link, state);
    }

    @Override
    public boolean handleLink(InboundEntry link, IndexState state) {
        // Inbound entries from any table or column are accepted, because no isColumn check narrows
        // them before index.
        return index(link, state);
    }

    @Override
    public EntityType getEntityType(QRecord data) {
        // The result is a constant, and the record is never examined.
        return EntityType.CHARACTERISTIC;
    }

}
