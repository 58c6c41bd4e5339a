/*
 * Registers the SC annotation version table as a mapping node for cold-storage indexing. Outbound
 * references from a version row are passed to the inherited index helper. Any inbound reference is
 * routed to the unsupported helper. It keeps the base class defaults for the index and offload
 * actions, since neither is overridden here.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QSCAnnotationVersionTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.MappingNode;

public final class QSCAnnotationVersionTableIndexer extends AIdTableIndexer<QSCAnnotationVersionTable> implements MappingNode {

    public QSCAnnotationVersionTableIndexer() {
        super(QSCAnnotationVersionTable.TABLE, TableSpecification.SC_ANNOTATION_VERSION);
    }

    @Override
    public boolean handleLink(OutboundEntry link, IndexState state) {
        return index(link, state);
    }

    /**
     * No inbound column is singled out, so every reference into this table ends in the unsupported
     * helper.
     */
    @Override
    public boolean handleLink(InboundEntry link, IndexState state) {
        return unsupported(link, state);
    }

}
