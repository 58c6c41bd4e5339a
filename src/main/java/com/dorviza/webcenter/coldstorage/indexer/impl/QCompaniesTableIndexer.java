package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QCompaniesTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.BoundaryNode;
import com.dorviza.webcenter.coldstorage.indexer.traits.EntityNode;
import com.dorviza.webcenter.coldstorage.qdsl.data.QRecord;
import com.dorviza.webcenter.graph.EntityType;

/**
 * Default indexer for the {@link COMPANIES} table.
 *
 */
public final class QCompaniesTableIndexer
        extends AIdTableIndexer<QCompaniesTable>
        implements EntityNode, BoundaryNode {

    /**
     * Pairs the companies table definition with its COMPANIES specification; both arguments must
     * describe the same table.
     */
    public QCompaniesTableIndexer() {
        super(QCompaniesTable.TABLE, TableSpecification.COMPANIES);
    }

    /**
     * Put all {@link MENUS menus} into the cold storage index.
     *
     * @param link The outbound link to handle.
     * @param state The dedicated index state to use.
     * @return Whether the process can safely continue.
     */
    @Override
    public boolean handleLink(final OutboundEntry link, final IndexState state) {
        // Only the menuID column is indexed. Any other outbound column, including one added to the
        // table later, falls through to unsupported.
        if (this.<QCompaniesTable>isColumn(link, t -> t.menuID)) {
            return this.index(link, state);
        }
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
        // The type is fixed and the record is never read, so every row maps to COMPANY.
        return EntityType.COMPANY;
    }
}
