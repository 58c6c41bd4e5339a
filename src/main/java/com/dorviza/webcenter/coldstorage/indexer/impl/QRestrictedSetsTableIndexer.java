/*
 * Indexer for RESTRICTED_SETS rows, declared as both a boundary node and an entity node. Outbound,
 * only unitTypeId is followed through index, and other columns go to unsupported. Inbound links
 * from any table go to reject, so every row that points at a restricted set reaches reject, and
 * getEntityType always reports RESTRICTED_SET.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QRestrictedSetsTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.BoundaryNode;
import com.dorviza.webcenter.coldstorage.indexer.traits.EntityNode;
import com.dorviza.webcenter.coldstorage.qdsl.data.QRecord;
import com.dorviza.webcenter.graph.EntityType;

public final class QRestrictedSetsTableIndexer
    extends AIdTableIndexer<QRestrictedSetsTable>
    implements BoundaryNode, EntityNode
{
    public QRestrictedSetsTableIndexer() {
        super(QRestrictedSetsTable.TABLE, TableSpecification.RESTRICTED_SETS);
    }

    @Override
    public boolean handleLink(OutboundEntry link, IndexState state) {
        if (isColumn(link, t -> t.unitTypeId)) {
            return index(link, state);
        }

        return unsupported(link, state);
    }

    /**
     * No source table or column is checked here, so a referrer added to the schema is rejected
     * without any change to this class.
     */
    @Override
    public boolean handleLink(InboundEntry link, IndexState state) {
        return reject(link, state);
    }

    @Override
    public EntityType getEntityType(QRecord data) {
        return EntityType.RESTRICTED_SET;
    }
}
