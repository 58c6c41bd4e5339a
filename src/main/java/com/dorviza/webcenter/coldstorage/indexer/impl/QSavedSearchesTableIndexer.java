/*
 * Configures how the saved searches table takes part in cold-storage indexing. The table is marked
 * as a boundary, entity and hidden-links node through the trait interfaces, and the constructor
 * pairs its descriptor with its table specification. Outbound references from a saved search go to
 * the inherited index helper, and inbound ones go to the ignore helper. Every record is reported
 * as a saved-search entity.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QSavedSearchesTable;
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

public final class QSavedSearchesTableIndexer extends AIdTableIndexer<QSavedSearchesTable> implements BoundaryNode, EntityNode, HiddenLinksNode {
    
    public QSavedSearchesTableIndexer() {
        super(QSavedSearchesTable.TABLE, TableSpecification.SAVED_SEARCHES);
    }

    @Override
    public boolean handleLink(OutboundEntry link, IndexState state) {
        return index(link, state);
    }

    /**
     * Inbound references are ignored rather than indexed or rejected, whichever table they come
     * from.
     */
    @Override
    public boolean handleLink(InboundEntry link, IndexState state) {
        return ignore(link, state);
    }


    @Override
    public Collection<OutboundEntry> getHiddenLinks(QRecord data) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The data argument is never read, so every record maps to SAVED_SEARCH regardless of its
     * contents.
     */
    @Override
    public EntityType getEntityType(QRecord data) {
        return EntityType.SAVED_SEARCH;
    }

}
