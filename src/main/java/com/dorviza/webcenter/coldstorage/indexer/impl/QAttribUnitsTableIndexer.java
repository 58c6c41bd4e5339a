/*
 * Indexer for the attribute units table, marked ConstantNode and EntityNode. Outbound entries go
 * to index only for the impId and metId columns, and every other outbound column falls through to
 * unsupported. Every inbound entry goes to ignore. Each row reports the ATTRIBUTE_UNIT entity
 * type.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QAttribUnitsTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.ConstantNode;
import com.dorviza.webcenter.coldstorage.indexer.traits.EntityNode;
import com.dorviza.webcenter.coldstorage.qdsl.data.QRecord;
import com.dorviza.webcenter.graph.EntityType;

public final class QAttribUnitsTableIndexer extends AIdTableIndexer<QAttribUnitsTable> implements ConstantNode, EntityNode {

    public QAttribUnitsTableIndexer() {
        super(QAttribUnitsTable.TABLE, TableSpecification.ATTRIBUTE_UNITS);
    }

    @Override
    public boolean handleLink(OutboundEntry link, IndexState state) {
        // The column checks run in order, and the first match returns. Both matches go to index,
        // so swapping the two lines would not change the result.
        if (isColumn(link, t -> t.impId)) return index(link, state);
        if (isColumn(link, t -> t.metId)) return index(link, state);

        return unsupported(link, state);
    }

    @Override
    public boolean handleLink(InboundEntry link, IndexState state) {
        return ignore(link, state);
    }

    @Override
    public EntityType getEntityType(QRecord data) {
        // The record is not read, so every row of this table gets the same entity type.
        return EntityType.ATTRIBUTE_UNIT;
    }

}
