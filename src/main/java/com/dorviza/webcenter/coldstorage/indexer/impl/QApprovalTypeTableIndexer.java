/*
 * Indexer for the approval type table, marked ConstantNode and TerminalNode. It reverses the usual
 * outbound handling. Any outbound entry goes to unsupported, and any inbound entry goes to ignore,
 * so this class never calls index. No default action is overridden, so the base versions apply.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QApprovalTypeTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.ConstantNode;
import com.dorviza.webcenter.coldstorage.indexer.traits.TerminalNode;

public final class QApprovalTypeTableIndexer extends AIdTableIndexer<QApprovalTypeTable> implements ConstantNode, TerminalNode {
    public QApprovalTypeTableIndexer() {
        super(QApprovalTypeTable.TABLE, TableSpecification.APPROVAL_TYPE);
    }

    @Override
    public boolean handleLink(OutboundEntry link, IndexState state) {
        return unsupported(link, state);
    }

    @Override
    public boolean handleLink(InboundEntry link, IndexState state) {
        return ignore(link, state);
    }

}
