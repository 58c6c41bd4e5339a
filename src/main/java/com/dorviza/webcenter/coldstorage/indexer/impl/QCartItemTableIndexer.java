/*
 * Binds the generic base indexer to the cart item table and marks it a MappingNode. Every outbound
 * entry goes to index regardless of its column, and every inbound entry goes to unsupported.
 * Neither default action is overridden, so the base versions apply.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QCartItemTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.MappingNode;

public final class QCartItemTableIndexer extends AIdTableIndexer<QCartItemTable> implements MappingNode {

    public QCartItemTableIndexer() {
        super(QCartItemTable.TABLE, TableSpecification.CART_ITEM);
    }

    @Override
    public boolean handleLink(OutboundEntry link, IndexState state) {
        return index(link, state);
    }

    @Override
    public boolean handleLink(InboundEntry link, IndexState state) {
        return unsupported(link, state);
    }

}
