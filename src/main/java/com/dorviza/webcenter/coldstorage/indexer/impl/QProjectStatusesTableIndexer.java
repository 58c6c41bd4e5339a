/*
 * Routes links for rows of the project statuses table and reports each row as a PROJECT_STATUS
 * entity. Only the icon reference is followed outbound; any other outbound column reaches
 * unsupported. The class carries the BoundaryNode trait, and its inbound handler passes links from
 * other tables to ignore instead of following them. As a result, rows that point at a status are
 * not reached through it.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QProjectStatusesTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.BoundaryNode;
import com.dorviza.webcenter.coldstorage.indexer.traits.EntityNode;
import com.dorviza.webcenter.coldstorage.qdsl.data.QRecord;
import com.dorviza.webcenter.graph.EntityType;

public final class QProjectStatusesTableIndexer extends AIdTableIndexer<QProjectStatusesTable> implements EntityNode, BoundaryNode {

    public QProjectStatusesTableIndexer() {
        super(QProjectStatusesTable.TABLE, TableSpecification.PROJECT_STATUSES);
    }

    @Override
    public boolean handleLink(final OutboundEntry link, final IndexState state) {
        // The icon column is the only outbound reference with a branch. A new column would need
        // its own check before the final unsupported call.
        if (isColumn(link, t -> t.iconID)) {
            return index(link, state);
        }
        return unsupported(link, state);
    }

    @Override
    public boolean handleLink(final InboundEntry link, final IndexState state) {
        return ignore(link, state); // boundary node.
    }

    @Override
    public EntityType getEntityType(final QRecord data) {
        return EntityType.PROJECT_STATUS;
    }
}
