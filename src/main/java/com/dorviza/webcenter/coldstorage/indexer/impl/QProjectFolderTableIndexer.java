/*
 * Decides which links the cold-storage indexer follows for rows of the project folder table.
 * Outbound links are references held in this table's own columns, and handleLink(OutboundEntry)
 * checks them one at a time. Inbound links are columns of other tables that point back at a
 * folder; they are dispatched through an action map that is built on first use. Each folder row is
 * reported as a FOLDER entity through the EntityNode trait.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QApprovalRuleTable;
import com.dorviza.wcr.db.schemas.definition.table.QFolderGroupPermissionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QFolderUserPermissionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjFolderThumbnailStorageTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectDocsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectFolderTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWcEventTable;
import com.dorviza.wcr.db.schemas.definition.table.QWCReportsOutputSetupTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.InboundActionMap;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.EntityNode;
import com.dorviza.webcenter.coldstorage.qdsl.data.QRecord;
import com.dorviza.webcenter.graph.EntityType;
import com.google.common.base.Suppliers;

import java.util.function.Supplier;

public final class QProjectFolderTableIndexer extends AIdTableIndexer<QProjectFolderTable> implements EntityNode {

    public QProjectFolderTableIndexer() {
        super(QProjectFolderTable.TABLE, TableSpecification.PROJECT_FOLDER);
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
        // Branches are tried top to bottom and the first column match wins. All three matching
        // branches route to index, so reordering them does not change the result. A new reference
        // column needs its own branch, otherwise links through it fall through to unsupported.
        if (isColumn(link, t -> t.projectId)) {
            return index(link, state);
        }
        else if (isColumn(link, t -> t.pushThoughFolder)) {
            return index(link, state);
        }
        else if (isColumn(link, t -> t.thumbnailFPID)) {
            return index(link, state);
        }
        else {
            return unsupported(link, state);
        }
    }

    /**
     * Guava's memoize builds the map on the first get() and returns the same instance afterwards,
     * so the builder runs at most once per indexer. For example, a link through
     * QProjectDocsTable.folderId goes to index and a link from the PROJECT_WORKFLOW table goes to
     * reject. A column registered nowhere, such as one from an unlisted table, goes to
     * unsupported.
     */
    private final Supplier<InboundActionMap> inboundActions = Suppliers.memoize(() ->
            InboundActionMap.builder()
                    .add(QProjectDocsTable.TABLE.folderId, this::index)
                    .add(QFolderGroupPermissionsTable.TABLE.folderId, this::index)
                    .add(QFolderUserPermissionsTable.TABLE.folderId, this::index)
                    .add(QProjectWcEventTable.TABLE.folderId, this::index)
                    .add(QApprovalRuleTable.TABLE.folderID, this::index)
                    .add(QWCReportsOutputSetupTable.TABLE.folderID, this::index)
                    .add(QProjFolderThumbnailStorageTable.TABLE.folderId, this::index)
                    .add(TableSpecification.PROJECT_WORKFLOW, (link, state) -> reject(link, state))
                    .withDefaultAction(this::unsupported)
                    .build());

    @Override
    public boolean handleLink(final InboundEntry link, final IndexState state) {
        // Dispatch happens entirely inside the memoized map, so adding or changing an inbound rule
        // means editing the builder above, not this method.
        return inboundActions.get().handle(link, state);
    }

    @Override
    public EntityType getEntityType(final QRecord data) {
        return EntityType.FOLDER;
    }
}
