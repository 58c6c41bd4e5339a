/*
 * Indexer for the cart table, marked BoundaryNode. Every outbound entry goes to index without any
 * column check. Every inbound entry goes to ignore rather than unsupported, so no inbound link
 * from any column reaches the unsupported path here.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QCartTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.BoundaryNode;

public final class QCartTableIndexer extends AIdTableIndexer<QCartTable> implements BoundaryNode {

    public QCartTableIndexer() {
        super(QCartTable.TABLE, TableSpecification.CART);
    }

    @Override
    public boolean handleLink(OutboundEntry link, IndexState state) {
        return index(link, state);
    }

    @Override
    public boolean handleLink(InboundEntry link, IndexState state) {
        // Inbound entries are not checked by column, so the same helper handles links from every
        // referring table.
        return ignore(link, state);
    }

}
