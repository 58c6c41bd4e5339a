package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QDocSubversionAttributesTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;

/**
 * Default indexer for the {@link doc_subversion_attributes} table.
 *
 */
public final class QDocSubversionAttributesTableIndexer
        extends AIdTableIndexer<QDocSubversionAttributesTable> {

    /**
     * Pairs the subversion attributes table definition with its DOC_SUBVERSION_ATTRIBUTES
     * specification.
     */
    public QDocSubversionAttributesTableIndexer() {
        super(QDocSubversionAttributesTable.TABLE, TableSpecification.DOC_SUBVERSION_ATTRIBUTES);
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
     * All outbound links are explicitly indexed.
     *
     * @param link The outbound link to handle.
     * @param state The dedicated index state to use.
     * @return Whether the process can safely continue.
     */
    @Override
    public boolean handleLink(final OutboundEntry link, final IndexState state) {
        // Every outbound link is indexed without checking its column, so a column added to this
        // table later is indexed too.
        return this.index(link, state);
    }

    /**
     * All inbound links are explicitly indexed.
     *
     * @param link The inbound link to handle.
     * @param state The dedicated index state to use.
     * @return Whether the process can safely continue.
     */
    @Override
    public boolean handleLink(final InboundEntry link, final IndexState state) {
        // Every inbound link is also indexed without checking its column. This includes
        // subVersionAttrId from the docref attributes table.
        return this.index(link, state);
    }
}
