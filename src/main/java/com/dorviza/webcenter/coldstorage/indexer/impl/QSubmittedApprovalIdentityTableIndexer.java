/*
 * Registers the submitted approval identity table as a mapping node for cold-storage indexing.
 * Outbound references from its rows go to the inherited index helper, and every inbound reference
 * goes to the unsupported helper. The default index and offload actions are left to the base
 * class.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QSubmittedApprovalIdentityTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.MappingNode;

public final class QSubmittedApprovalIdentityTableIndexer extends AIdTableIndexer<QSubmittedApprovalIdentityTable> implements MappingNode {

    public QSubmittedApprovalIdentityTableIndexer() {
        super(QSubmittedApprovalIdentityTable.TABLE, TableSpecification.SUBMITTED_APPROVAL_IDENTITY);
    }

   

    @Override
    public boolean handleLink(OutboundEntry link, IndexState state) {
        return index(link, state);
    }

    /**
     * No column is inspected, so any table referencing these rows reaches the unsupported helper.
     */
    @Override
    public boolean handleLink(InboundEntry link, IndexState state) {
        return unsupported(link, state);
    }

}
