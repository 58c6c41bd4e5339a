package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QDiscussionThreadTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;

/**
 * Default indexer for the {@link discussion_thread} table.
 *
 */
public final class QDiscussionThreadTableIndexer
        extends AIdTableIndexer<QDiscussionThreadTable> {

    public QDiscussionThreadTableIndexer() {
        super(QDiscussionThreadTable.TABLE, TableSpecification.DISCUSSION_THREAD);
    }

    /**
     * Overrides the inherited default so that rows of this table are indexed.
     */
    @Override
    public IndexAction getDefaultIndexAction() {
        return IndexAction.INDEX;
    }

    /**
     * This is the same INDEX and MOVE pair as the message indexer.
     */
    @Override
    public OffloadAction getDefaultOffloadAction() {
        return OffloadAction.MOVE;
    }

    /**
     * Put all discussion entries into the cold storage index.
     *
     * @param link   The outbound link to handle.
     * @param state  The dedicated index state to use.
     * @return Whether the process can safely continue.
     */
    @Override
    public boolean handleLink(final OutboundEntry link, final IndexState state) {
        // Every outbound link is indexed without checking its column.
        return this.index(link, state);
    }

    /**
     * All inbound links are put into the cold storage index.
     *
     * @param link   The inbound link to handle.
     * @param state  The dedicated index state to use.
     * @return Whether the process can safely continue.
     */
    @Override
    public boolean handleLink(final InboundEntry link, final IndexState state) {
        // Inbound links are indexed too, so the thread is reached from any table that references
        // it, whatever the column.
        return this.index(link, state);
    }
}
