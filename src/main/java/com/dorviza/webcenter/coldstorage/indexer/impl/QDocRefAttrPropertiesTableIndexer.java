package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QDocRefAttrPropertiesTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;

/**
 * Default indexer for the {@link DOCREFATTR_PROPERTIES} table.
 *
 */
public class QDocRefAttrPropertiesTableIndexer
        extends AIdTableIndexer<QDocRefAttrPropertiesTable> {

    /**
     * This class is not final, so it may be subclassed. It pairs the table with its
     * DOCREFATTR_PROPERTIES specification.
     */
    public QDocRefAttrPropertiesTableIndexer() {
        super(QDocRefAttrPropertiesTable.TABLE, TableSpecification.DOCREFATTR_PROPERTIES);
    }

    /**
     * Overrides the inherited default so that rows of this table are indexed.
     */
    @Override
    public IndexAction getDefaultIndexAction() {
        return IndexAction.INDEX;
    }

    @Override
    public OffloadAction getDefaultOffloadAction() {
        return OffloadAction.MOVE;
    }

    /**
     * Put all non-soft outbound references between document references attributes
     * into the cold storage index.
     *
     * @param link The outbound link to handle.
     * @param state The dedicated index state to use.
     * @return Whether the process can safely continue.
     */
    @Override
    public boolean handleLink(final OutboundEntry link, final IndexState state) {
        // The docref attributes indexer indexes this same column on its inbound side, so the
        // reference is indexed from both tables.
        if (this.<QDocRefAttrPropertiesTable>isColumn(link, t -> t.docRefAttrID)) {
            return this.index(link, state);
        }

        // The attrID column is indexed as well. Any other outbound column is unsupported.
        if (this.<QDocRefAttrPropertiesTable>isColumn(link, t -> t.attrID)) {
            return this.index(link, state);
        }

        return this.unsupported(link, state);
    }

    /**
     * Inbound links are explicitly unsupported.
     *
     * @param link The inbound link to handle.
     * @param state The dedicated index state to use.
     * @return Whether the process can safely continue.
     */
    @Override
    public boolean handleLink(final InboundEntry link, final IndexState state) {
        // Every inbound link goes to unsupported, whatever column it comes from.
        return this.unsupported(link, state);
    }
}
