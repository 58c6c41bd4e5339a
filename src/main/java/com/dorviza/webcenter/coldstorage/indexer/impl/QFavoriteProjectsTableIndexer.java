/*
 * Indexes rows of the favorite projects table as a mapping node. The constructor binds it to the
 * favorite projects query table and specification. Each outgoing link is passed to the inherited
 * index handler, and each incoming link to the unsupported handler, without checking any column.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QFavoriteProjectsTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.MappingNode;

/**
 * Indexer for {@link TableSpecification#FAVORITE_PROJECTS favoriteProjectsTable}
 *
 */
public final class QFavoriteProjectsTableIndexer extends AIdTableIndexer<QFavoriteProjectsTable> implements
        MappingNode {

  public QFavoriteProjectsTableIndexer() {
    super(QFavoriteProjectsTable.TABLE, TableSpecification.FAVORITE_PROJECTS);
  }

  /**
   * Every outgoing link is indexed, whichever column carries it.
   */
  @Override
  public boolean handleLink(OutboundEntry link, IndexState state) {
    return index(link, state);
  }

  /**
   * Incoming links into this table are not handled; each one goes to unsupported.
   */
  @Override
  public boolean handleLink(InboundEntry link, IndexState state) {
    return unsupported(link, state);
  }
}
