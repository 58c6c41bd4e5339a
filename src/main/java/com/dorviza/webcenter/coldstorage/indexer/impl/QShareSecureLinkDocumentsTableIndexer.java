/*
 * Registers the share secure link documents table as a mapping node for cold-storage indexing.
 * Outbound references from its rows go to the inherited index helper. Inbound references of any
 * kind go to the unsupported helper. No default index or offload action is overridden, so those
 * come from the base class.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QShareSecureLinkDocumentsTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.MappingNode;

public final class QShareSecureLinkDocumentsTableIndexer extends AIdTableIndexer<QShareSecureLinkDocumentsTable> implements MappingNode {

    public QShareSecureLinkDocumentsTableIndexer() {
        super(QShareSecureLinkDocumentsTable.TABLE, TableSpecification.SHARE_SECURE_LINK_DOCUMENTS);
    }

    @Override
    public boolean handleLink(OutboundEntry link, IndexState state) {
        return index(link, state);
    }


    /**
     * There is no column check here, so all inbound references end in the unsupported helper.
     */
    @Override
    public boolean handleLink(InboundEntry link, IndexState state) {
        return unsupported(link, state);
    }

}
