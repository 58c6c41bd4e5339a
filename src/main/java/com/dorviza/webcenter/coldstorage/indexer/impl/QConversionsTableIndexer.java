package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QConversionsTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.ConstantNode;
import com.dorviza.webcenter.coldstorage.indexer.traits.TerminalNode;

/**
 * Default indexer for the {@link CONVERSIONS} table.
 *
 */
public final class QConversionsTableIndexer
        extends AIdTableIndexer<QConversionsTable>
        implements ConstantNode, TerminalNode {

    /**
     * Pairs the conversions table definition with its CONVERSIONS specification.
     */
    public QConversionsTableIndexer() {
        super(QConversionsTable.TABLE, TableSpecification.CONVERSIONS);
    }

    /**
     * Outbound links from the conversions are explicitly rejected.
     *
     * @param link The outbound link to handle.
     * @param state The dedicated index state to use.
     * @return Whether the process can safely continue.
     */
    @Override
    public boolean handleLink(final OutboundEntry link, final IndexState state) {
        // Every outbound link is rejected without checking its column, so a column added to this
        // table later is rejected too.
        return this.reject(link, state);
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
}
