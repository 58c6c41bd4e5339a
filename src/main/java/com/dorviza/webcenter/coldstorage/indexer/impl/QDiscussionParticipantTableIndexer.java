package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QDiscussionParticipantTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.MappingNode;

/**
 * Default indexer for the {@link discussion_participant} table.
 *
 */
public final class QDiscussionParticipantTableIndexer
        extends AIdTableIndexer<QDiscussionParticipantTable>
        implements MappingNode {

    /**
     * Pairs the participant table definition with its DISCUSSION_PARTICIPANT specification.
     */
    public QDiscussionParticipantTableIndexer() {
        super(QDiscussionParticipantTable.TABLE, TableSpecification.DISCUSSION_PARTICIPANT);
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
     * All inbound links are explicitly unsupported.
     *
     * @param link   The inbound link to handle.
     * @param state  The dedicated index state to use.
     * @return Whether the process can safely continue.
     */
    @Override
    public boolean handleLink(final InboundEntry link, final IndexState state) {
        // Every inbound link goes to unsupported, whatever column it comes from.
        return this.unsupported(link, state);
    }
}
