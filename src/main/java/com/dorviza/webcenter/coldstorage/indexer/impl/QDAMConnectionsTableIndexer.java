package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QDAMConnectionsTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.BoundaryNode;
import com.dorviza.webcenter.coldstorage.indexer.traits.EntityNode;
import com.dorviza.webcenter.coldstorage.indexer.traits.TerminalNode;
import com.dorviza.webcenter.coldstorage.qdsl.data.QRecord;
import com.dorviza.webcenter.graph.EntityType;

/**
 * Default indexer for the {@link DAMCONNECTIONS} table.
 *
 */
public final class QDAMConnectionsTableIndexer
        extends AIdTableIndexer<QDAMConnectionsTable>
        implements BoundaryNode, EntityNode, TerminalNode {

    public QDAMConnectionsTableIndexer() {
        // Pairs the DAM connections table definition with its DAMCONNECTIONS specification.
        super(QDAMConnectionsTable.TABLE, TableSpecification.DAMCONNECTIONS);
    }

    /**
     * Unsupported.
     *
     * @param link The outbound link to handle.
     * @param state The dedicated index state to use.
     * @return Whether the process can safely continue.
     */
    @Override
    public boolean handleLink(final OutboundEntry link, final IndexState state) {
        // No outbound column is handled here. Every outbound link goes to unsupported, unlike the
        // conversions indexer, which calls reject.
        return this.unsupported(link, state);
    }

    /**
     * Inbound links are explicitly ignored.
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

    /**
     * Get the entity type indexed by this indexer.
     *
     * @param data The found record to check.
     * @return The entity type indexed by this indexer.
     */
    @Override
    public EntityType getEntityType(final QRecord data) {
        // The type is fixed and the record argument is never read, so every row maps to
        // DAM_CONNECTION.
        return EntityType.DAM_CONNECTION;
    }
}
