package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QDocCharacteristicsTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;

/**
 * Default indexer for the {@link DOCCHARACTERISTICS} table.
 *
 */
public final class QDocCharacteristicsTableIndexer
        extends AIdTableIndexer<QDocCharacteristicsTable> {

    /**
     * Pairs the characteristics table definition with its DOC_CHARACTERISTICS specification.
     */
    public QDocCharacteristicsTableIndexer() {
        super(QDocCharacteristicsTable.TABLE, TableSpecification.DOC_CHARACTERISTICS);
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
     * Put all non-soft references into the cold storage index.
     *
     * @param link The outbound link to handle.
     * @param state The dedicated index state to use.
     * @return Whether the process can safely continue.
     */
    @Override
    public boolean handleLink(final OutboundEntry link, final IndexState state) {
        // Only docId and charId are indexed. Either check may come first, because both lead to
        // index. Every other outbound column falls through to unsupported.
        if (this.<QDocCharacteristicsTable>isColumn(link, t -> t.docId)) {
            return this.index(link, state);
        }
        if (this.<QDocCharacteristicsTable>isColumn(link, t -> t.charId)) {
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
