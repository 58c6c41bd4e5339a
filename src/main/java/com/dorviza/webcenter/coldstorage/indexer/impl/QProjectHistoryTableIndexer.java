/*
 * Routes links for rows of the project history table. Outbound references through the document
 * version, operator, delegator, event, project and task columns are followed with index. Any other
 * outbound column, and every inbound link, goes to unsupported. The class carries the jakarta
 * Singleton annotation, so an injector hands out one shared instance.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QProjectHistoryTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;

import jakarta.inject.Singleton;

@Singleton
public class QProjectHistoryTableIndexer extends AIdTableIndexer<QProjectHistoryTable> {

    public QProjectHistoryTableIndexer() {
        super(QProjectHistoryTable.TABLE, TableSpecification.PROJECT_HISTORY);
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

        // The chain is checked top to bottom. Operator and delegator share one branch because both
        // are handled the same way. A new reference column in the history table needs a branch
        // here, otherwise links through it reach unsupported.
        if (isColumn(link, t -> t.docVersionID)) {
            return index(link, state);
        }
        else if (isColumn(link, t -> t.operatorId) || isColumn(link, t -> t.delegatorId)) {
            return index(link, state);
        }
        else if (isColumn(link, t -> t.eventId)) {
            return index(link, state);
        }
        else if (isColumn(link, t -> t.projectId)) {
            return index(link, state);
        }
        else if (isColumn(link, t -> t.taskID)) {
            return index(link, state);
        }
        else {
            return unsupported(link, state);
        }
    }

    @Override
    public boolean handleLink(final InboundEntry link, final IndexState state) {
        // Inbound links are never followed, so rows that point at a history entry are not reached
        // by way of it.
        return unsupported(link, state);
    }
}
