package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QDashboardsTable;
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

/**
 * Default indexer for the {@link DASHBOARDS} table.
 *
 */
public final class QDashboardsTableIndexer
        extends AIdTableIndexer<QDashboardsTable>
        implements BoundaryNode, EntityNode, HiddenLinksNode {

    public QDashboardsTableIndexer() {
        // Pairs the dashboards table definition with its DASHBOARDS specification.
        super(QDashboardsTable.TABLE, TableSpecification.DASHBOARDS);
    }

    /**
     * Put all outbound links into the cold storage index.
     *
     * @param link The outbound link to handle.
     * @param state The dedicated index state to use.
     * @return Whether the process can safely continue.
     */
    @Override
    public boolean handleLink(final OutboundEntry link, final IndexState state) {
        // Every outbound column is indexed with no column check. A column added to this table
        // later is therefore indexed as well, with no change needed here.
        return this.index(link, state);
    }

    /**
     * All inbound links are explicitly ignored.
     *
     * @param link The inbound link to handle.
     * @param state The dedicated index state to use.
     * @return Whether the process can safely continue.
     */
    @Override
    public boolean handleLink(final InboundEntry link, final IndexState state) {
        // Every inbound link goes to ignore, whatever column it comes from.
        return this.ignore(link, state);
    }

    @Override
    public Collection<OutboundEntry> getHiddenLinks(QRecord data) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Get the entity type indexed by this indexer.
     *
     * @param data The found record to check.
     * @return The entity type indexed by this indexer.
     */
    @Override
    public EntityType getEntityType(final QRecord data) {
        // The type is fixed and the record argument is never read, so every row maps to DASHBOARD.
        return EntityType.DASHBOARD;
    }

}
