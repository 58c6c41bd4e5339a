/*
 * Indexes rows of the icon table as an ICON entity that is also a boundary node. Each outgoing
 * link is passed to the inherited index handler, and each incoming link is passed to the ignore
 * handler. getEntityType returns ICON for every record without reading it.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QIconTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.BoundaryNode;
import com.dorviza.webcenter.coldstorage.indexer.traits.EntityNode;
import com.dorviza.webcenter.coldstorage.qdsl.data.QRecord;
import com.dorviza.webcenter.graph.EntityType;

/**
 * Indexer for {@link TableSpecification#ICON iconTable}
 * 
 *
 */
public final class QIconTableIndexer extends AIdTableIndexer<QIconTable> implements BoundaryNode, EntityNode {

  public QIconTableIndexer() {
    super(QIconTable.TABLE, TableSpecification.ICON);
  }

  /**
   * Every outgoing link from an icon is indexed, whichever column carries it.
   */
  @Override
  public boolean handleLink(OutboundEntry link, IndexState state) {
    return index(link, state);
  }

  /**
   * Incoming links into an icon are ignored rather than reported as unsupported.
   */
  @Override
  public boolean handleLink(InboundEntry link, IndexState state) {
    return ignore(link, state);
  }

  /**
   * The type is fixed; the record is not read.
   */
  @Override
  public EntityType getEntityType(QRecord data) {
    return EntityType.ICON;
  }
}
