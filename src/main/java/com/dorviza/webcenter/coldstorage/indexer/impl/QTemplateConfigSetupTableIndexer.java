/*
 * Configures the template config setup table for cold-storage indexing, with INDEX as its default
 * index action and MOVE as its default offload action. Outbound references from its rows go to the
 * inherited index helper. Any inbound reference goes to the unsupported helper, regardless of the
 * table it comes from.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QTemplateConfigSetupTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;

public final class QTemplateConfigSetupTableIndexer extends AIdTableIndexer<QTemplateConfigSetupTable> {

    public QTemplateConfigSetupTableIndexer() {
        super(QTemplateConfigSetupTable.TABLE, TableSpecification.TEMPLATE_CONFIG_SETUP);
    }

    @Override
    public IndexAction getDefaultIndexAction() {
        return IndexAction.INDEX;
    }

    @Override
    public OffloadAction getDefaultOffloadAction() {
        return OffloadAction.MOVE;
    }

    @Override
    public boolean handleLink(OutboundEntry link, IndexState state) {
        return index(link, state);
    }

    /**
     * No inbound column is accepted, so every reference into this table reaches the unsupported
     * helper.
     */
    @Override
    public boolean handleLink(InboundEntry link, IndexState state) {
        return unsupported(link, state);
    }

}
