/*
 * Indexer for RULEENGINE_RULESCOLLECTION rows, with INDEX and MOVE as its default actions. It is
 * the middle link of a chain across this package: QProjectsTableIndexer indexes its outbound
 * ruleSetCollectionID, this class accepts that link inbound and indexes its own outbound ruleID,
 * and QRuleEngineRulesTableIndexer accepts ruleID inbound.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.db.schemas.definition.table.QRuleEngineRulesCollectionTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;

public final class QRuleEngineRulesCollectionTableIndexer
    extends AIdTableIndexer<QRuleEngineRulesCollectionTable>
{

    public QRuleEngineRulesCollectionTableIndexer() {
        super(QRuleEngineRulesCollectionTable.TABLE, TableSpecification.RULEENGINE_RULESCOLLECTION);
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
     * On the outbound side, isColumn takes a lambda over this class's own table, so only the
     * ruleID column is followed and every other column goes to unsupported.
     */
    @Override
    public boolean handleLink(OutboundEntry link, IndexState state) {
        if (isColumn(link, t -> t.ruleID)) {
            return index(link, state);
        }

        return unsupported(link, state);
    }

    /**
     * Inbound links are matched by the referring table's column, here
     * QProjectsTable.ruleSetCollectionID; a link from any other table or column goes to
     * unsupported.
     */
    @Override
    public boolean handleLink(InboundEntry link, IndexState state) {
        if (isColumn(link, QProjectsTable.TABLE.ruleSetCollectionID)) {
            return index(link, state);
        }

        return unsupported(link, state);
    }

}
