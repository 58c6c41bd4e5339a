/*
 * Indexes rows of the document storage table as a mapping node. The constructor ties the indexer
 * to the storage query table and its specification. Each outgoing link goes to the inherited index
 * handler, and each incoming link goes to the unsupported handler.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QDocumentStorageTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.MappingNode;

/**
 * Indexer for {@link TableSpecification#DOCUMENT_STORAGE documentStorageTable}
 *
 */
public final class QDocumentStorageTableIndexer extends AIdTableIndexer<QDocumentStorageTable> implements
        MappingNode {

  public QDocumentStorageTableIndexer() {
    super(QDocumentStorageTable.TABLE, TableSpecification.DOCUMENT_STORAGE);
  }

  /**
   * Each outgoing link is indexed without checking which column carries it.
   */
  @Override
  public boolean handleLink(OutboundEntry link, IndexState state) {
    return index(link, state);
  }

  /**
   * Incoming links are never followed into storage rows; each one is reported as unsupported.
   */
  @Override
  public boolean handleLink(InboundEntry link, IndexState state) {
    return unsupported(link, state);
  }
}
