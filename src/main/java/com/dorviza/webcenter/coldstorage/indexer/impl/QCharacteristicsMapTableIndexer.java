/*
 * Indexer for the characteristics map table, marked MappingNode. It sends every outbound entry to
 * index and every inbound entry to unsupported, and it checks no column in either direction. The
 * default index and offload actions are not overridden, so the base versions apply.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QCharacteristicsMapTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.MappingNode;

public final class QCharacteristicsMapTableIndexer extends AIdTableIndexer<QCharacteristicsMapTable> implements MappingNode {

    public QCharacteristicsMapTableIndexer() {
        super(QCharacteristicsMapTable.TABLE, TableSpecification.CHARACTERISTICS_MAP);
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
