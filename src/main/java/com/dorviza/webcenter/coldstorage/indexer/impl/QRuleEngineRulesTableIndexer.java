/*
 * Indexer for RULEENGINE_RULES rows, reporting INDEX and MOVE as its default index and offload
 * actions. Every outbound link goes to unsupported, whatever its column. Inbound, links from the
 * triggers table's ruleId and from the rules collection table's ruleID go to index, and any other
 * referrer goes to unsupported.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QRuleEngineRulesCollectionTable;
import com.dorviza.wcr.db.schemas.definition.table.QRuleEngineRulesTable;
import com.dorviza.wcr.db.schemas.definition.table.QRuleEngineTriggersTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;

public final class QRuleEngineRulesTableIndexer
        extends AIdTableIndexer<QRuleEngineRulesTable> {

    public QRuleEngineRulesTableIndexer() {
        super(QRuleEngineRulesTable.TABLE, TableSpecification.RULEENGINE_RULES);
    }

    @Override
    public IndexAction getDefaultIndexAction() {
        return IndexAction.INDEX;
    }

    @Override
    public OffloadAction getDefaultOffloadAction() {
        return OffloadAction.MOVE;
    }

    /**
     * No outbound column is recognized, so a link from any reference column on this table reaches
     * unsupported.
     */
    @Override
    public boolean handleLink(OutboundEntry link, IndexState state) {
        return unsupported(link, state);
    }

    /**
     * The two branches match the ruleId and ruleID columns that QRuleEngineTriggersTableIndexer
     * and QRuleEngineRulesCollectionTableIndexer index outbound, so a rule reached from either
     * side is indexed.
     */
    @Override
    public boolean handleLink(InboundEntry link, IndexState state) {
        if (isColumn(link, QRuleEngineTriggersTable.TABLE.ruleId)) {
            return index(link, state);
        }
        else if (isColumn(link, QRuleEngineRulesCollectionTable.TABLE.ruleID)) {
            return index(link, state);
        }

        return unsupported(link, state);
    }
}
