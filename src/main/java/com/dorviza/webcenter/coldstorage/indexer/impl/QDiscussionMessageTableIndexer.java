package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QDiscussionMessageTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;

/**
 * Default indexer for the {@link discussion_message} table.
 *
 */
public final class QDiscussionMessageTableIndexer
        extends AIdTableIndexer<QDiscussionMessageTable> {

    public QDiscussionMessageTableIndexer() {
        super(QDiscussionMessageTable.TABLE, TableSpecification.DISCUSSION_MESSAGE);
    }

    /**
     * Overrides the inherited default so that rows of this table are indexed.
     */
    @Override
    public IndexAction getDefaultIndexAction() {
        return IndexAction.INDEX;
    }

    /**
     * The thread, doc attribute and subversion indexers use the same INDEX and MOVE pair.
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
        // Inbound links are indexed as well, so any table referencing a message reaches index.
        // This differs from the mention and participant mappings, which report inbound links as
        // unsupported.
        return this.index(link, state);
    }
}
