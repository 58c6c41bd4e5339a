/*
 * Configures the share secure link table for cold-storage indexing. Its default index action is
 * INDEX and its default offload action is COPY. Outbound references from these rows go to the
 * unsupported helper, and inbound references go to the ignore helper. As a result, neither link
 * direction reaches the index helper for this table.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QShareSecureLinkTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;

public final class QShareSecureLinkTableIndexer extends AIdTableIndexer<QShareSecureLinkTable> {

    public QShareSecureLinkTableIndexer() {
        super(QShareSecureLinkTable.TABLE, TableSpecification.SHARE_SECURE_LINK);
    }

    @Override
    public IndexAction getDefaultIndexAction() {
        return IndexAction.INDEX;
    }

    /**
     * COPY is the same default the users indexer uses. The annotation, stage approvers, submitted
     * approval status and template config setup indexers use MOVE instead.
     */
    @Override
    public OffloadAction getDefaultOffloadAction() {
        return OffloadAction.COPY;
    }
    
    /**
     * Every outbound reference from this table is sent to the unsupported helper, with no
     * per-column exceptions.
     */
    @Override
    public boolean handleLink(OutboundEntry link, IndexState state) {
        return unsupported(link, state);
    }

    @Override
    public boolean handleLink(InboundEntry link, IndexState state) {
        return ignore(link, state);
    }


}
