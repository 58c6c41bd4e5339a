/*
 * Indexes rows of the file accessor table as an ACCESSOR entity that is also a boundary node. Each
 * incoming link is passed to the inherited ignore handler and each outgoing link to the
 * unsupported handler, whatever column it uses. getEntityType returns ACCESSOR for every record
 * without reading it.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QFileAccessorTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.BoundaryNode;
import com.dorviza.webcenter.coldstorage.indexer.traits.EntityNode;
import com.dorviza.webcenter.coldstorage.qdsl.data.QRecord;
import com.dorviza.webcenter.graph.EntityType;

/**
 * Indexer for {@link TableSpecification#FILE_ACCESSOR fileAccessorTable}
 *
 */
public final class QFileAccessorTableIndexer extends AIdTableIndexer<QFileAccessorTable> implements EntityNode,
        BoundaryNode {

  public QFileAccessorTableIndexer() {
    super(QFileAccessorTable.TABLE, TableSpecification.FILE_ACCESSOR);
  }

  /**
   * The type is fixed, so every accessor row maps to ACCESSOR whatever the record holds.
   */
  @Override
  public EntityType getEntityType(QRecord data) {
    return EntityType.ACCESSOR;
  }

  /**
   * No outgoing column is handled for accessors, so any outgoing link is unsupported.
   */
  @Override
  public boolean handleLink(OutboundEntry link, IndexState state) {
    return unsupported(link, state);
  }

  /**
   * Incoming links, such as the accessor column that file pointers index, are ignored here rather
   * than rejected.
   */
  @Override
  public boolean handleLink(InboundEntry link, IndexState state) {
    return ignore(link, state);
  }
}
