/*
 * Indexes rows of the document DAM link table as a mapping node. The constructor binds the indexer
 * to its query table and table specification. Each outgoing link from a row goes to the inherited
 * index handler, and each incoming link goes to the inherited unsupported handler.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QDocumentDAMLinkTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.MappingNode;

/**
 * Indexer for {@link TableSpecification#DOCUMENT_DAM_LINK documentDAMLinkTable}
 *
 */
public final class QDocumentDAMLinkTableIndexer extends AIdTableIndexer<QDocumentDAMLinkTable> implements MappingNode {

  public QDocumentDAMLinkTableIndexer() {
    super(QDocumentDAMLinkTable.TABLE, TableSpecification.DOCUMENT_DAM_LINK);
  }

  /**
   * Every outgoing link is indexed, whichever column of this table carries it; no column is
   * checked.
   */
  @Override
  public boolean handleLink(OutboundEntry link, IndexState state) {
    return index(link, state);
  }

  /**
   * No table points into this one here, so any incoming link is treated as unsupported.
   */
  @Override
  public boolean handleLink(InboundEntry link, IndexState state) {
    return unsupported(link, state);
  }
}
