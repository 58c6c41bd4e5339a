/*
 * Indexer for RULEENGINE_TRIGGERS rows, with INDEX and MOVE as its default actions. Outbound,
 * projectId and ruleId go to index, other columns go to unsupported, and every inbound link goes
 * to unsupported. Both followed columns are also accepted on the receiving side:
 * QProjectsTableIndexer routes this table's projectId to index, and QRuleEngineRulesTableIndexer
 * does the same for ruleId.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QRuleEngineTriggersTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;

public final class QRuleEngineTriggersTableIndexer
        extends AIdTableIndexer<QRuleEngineTriggersTable> {

    public QRuleEngineTriggersTableIndexer() {
        super(QRuleEngineTriggersTable.TABLE, TableSpecification.RULEENGINE_TRIGGERS);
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
    public boolean handleLink(OutboundEntry link, IndexState state) {
        if (isColumn(link, t -> t.projectId)) {
            return index(link, state);
        }
        else if (isColumn(link, t -> t.ruleId)) {
            return index(link, state);
        }

        return unsupported(link, state);
    }

    /**
     * No inbound referrer is recognized, so a link from any table goes to unsupported.
     */
    @Override
    public boolean handleLink(InboundEntry link, IndexState state) {
        return unsupported(link, state);
    }
}
