/*
 * Indexer for the categories table, marked EntityNode, HiddenLinksNode and BoundaryNode. Every
 * outbound entry goes to unsupported and every inbound entry goes to ignore, so handleLink never
 * calls index for this table. Each row reports the CATEGORY entity type.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QCategoriesTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.BoundaryNode;
import com.dorviza.webcenter.coldstorage.indexer.traits.EntityNode;
import com.dorviza.webcenter.coldstorage.indexer.traits.HiddenLinksNode;
import com.dorviza.webcenter.coldstorage.qdsl.data.QRecord;
import com.dorviza.webcenter.graph.EntityType;

import java.util.Collection;

public final class QCategoriesTableIndexer extends AIdTableIndexer<QCategoriesTable> implements EntityNode, HiddenLinksNode, BoundaryNode {

    public QCategoriesTableIndexer() {
        super(QCategoriesTable.TABLE, TableSpecification.CATEGORIES);
    }

    @Override
    public Collection<OutboundEntry> getHiddenLinks(QRecord data) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean handleLink(OutboundEntry link, IndexState state) {
        // No outbound column is singled out, so an outbound link from a category row on any column
        // ends on unsupported.
        return unsupported(link, state);
    }

    @Override
    public boolean handleLink(InboundEntry link, IndexState state) {
        // Every inbound entry is passed to ignore without a column check.
        return ignore(link, state);
    }

    @Override
    public EntityType getEntityType(QRecord data) {
        // The data argument is not read, so the entity type is the same for every row.
        return EntityType.CATEGORY;
    }

}
