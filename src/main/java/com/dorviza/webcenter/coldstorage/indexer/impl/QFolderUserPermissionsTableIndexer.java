/*
 * Indexes rows of the folder user permissions table as a mapping node. The constructor binds it to
 * the folder user permissions query table and specification. Each outgoing link is handed to the
 * inherited index handler, and each incoming link to the unsupported handler.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QFolderUserPermissionsTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.MappingNode;

/**
 * Indexer for {@link TableSpecification#FOLDER_USER_PERMISSIONS folderUserPermissionTable}
 *
 */
public final class QFolderUserPermissionsTableIndexer extends AIdTableIndexer<QFolderUserPermissionsTable>
        implements MappingNode {

  public QFolderUserPermissionsTableIndexer() {
    super(QFolderUserPermissionsTable.TABLE, TableSpecification.FOLDER_USER_PERMISSIONS);
  }

  /**
   * Every outgoing link is indexed without checking its column.
   */
  @Override
  public boolean handleLink(OutboundEntry link, IndexState state) {
    return index(link, state);
  }

  /**
   * Incoming links are not handled for these rows; each one is unsupported.
   */
  @Override
  public boolean handleLink(InboundEntry link, IndexState state) {
    return unsupported(link, state);
  }
}
