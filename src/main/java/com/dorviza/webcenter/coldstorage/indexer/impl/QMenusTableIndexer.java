/*
 * Indexes rows of the menus table as a MENU entity that is also a boundary node and declares the
 * hidden links trait. No outgoing link is handled: each one goes to the inherited unsupported
 * handler. Each incoming link is passed to the ignore handler, and getEntityType returns MENU for
 * every record without reading it.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QMenusTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.BoundaryNode;
import com.dorviza.webcenter.coldstorage.indexer.traits.EntityNode;
import com.dorviza.webcenter.coldstorage.indexer.traits.HiddenLinksNode;
import com.dorviza.webcenter.coldstorage.qdsl.data.QRecord;
import com.dorviza.webcenter.graph.EntityType;

import java.util.Collection;

/**
 * Indexer for {@link TableSpecification#MENUS menusTable}
 * 
 *
 */
public final class QMenusTableIndexer extends AIdTableIndexer<QMenusTable> implements EntityNode, BoundaryNode,
                                                                                      HiddenLinksNode {
  public QMenusTableIndexer() {
    super(QMenusTable.TABLE, TableSpecification.MENUS);
  }

  /**
   * No outgoing column is accepted, so every outgoing link from a menu is unsupported.
   */
  @Override
  public boolean handleLink(OutboundEntry link, IndexState state) {
    return unsupported(link, state);
  }

  /**
   * Rows that point at a menu are ignored here rather than rejected.
   */
  @Override
  public boolean handleLink(InboundEntry link, IndexState state) {
    return ignore(link, state);
  }

  /**
   * The type is fixed; the record argument is not read.
   */
  @Override
  public EntityType getEntityType(QRecord data) {
    return EntityType.MENU;
  }

  @Override
  public Collection<OutboundEntry> getHiddenLinks(QRecord data) {
    throw new UnsupportedOperationException("Not supported yet.");
  }
}
