/*
 * Routes links for rows of the project task specifications table, with INDEX and MOVE as the
 * defaults. Every outbound reference is followed with index. Every inbound link is passed to
 * ignore rather than unsupported, so links pointing at a specification row are not followed.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWCTaskSpecificationsTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;

public final class QProjectWCTaskSpecificationsTableIndexer extends AIdTableIndexer<QProjectWCTaskSpecificationsTable> {

    public QProjectWCTaskSpecificationsTableIndexer() {
        super(QProjectWCTaskSpecificationsTable.TABLE, TableSpecification.PROJECT_WCTASK_SPECIFICATIONS);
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
    public boolean handleLink(final OutboundEntry link, final IndexState state) {
        return index(link, state);
    }

    @Override
    public boolean handleLink(final InboundEntry link, final IndexState state) {
        // This class does not implement BoundaryNode, so the choice to ignore inbound links lives
        // only in this handler.
        return ignore(link, state);
    }
}
