/*
 * Routes links for rows of the project task documents table, which is marked as a mapping node.
 * Every outbound reference is followed with index and every inbound reference goes to unsupported.
 * The default index and offload actions are not overridden here, so they come from the inherited
 * implementation.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWCTaskDocumentsTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.MappingNode;

public final class QProjectWCTaskDocumentsTableIndexer extends AIdTableIndexer<QProjectWCTaskDocumentsTable>
        implements MappingNode {

    public QProjectWCTaskDocumentsTableIndexer() {
        super(QProjectWCTaskDocumentsTable.TABLE, TableSpecification.PROJECT_WCTASK_DOCUMENTS);
    }

    @Override
    public boolean handleLink(final OutboundEntry link, final IndexState state) {
        return index(link, state);
    }

    @Override
    public boolean handleLink(final InboundEntry link, final IndexState state) {
        return unsupported(link, state);
    }
}
