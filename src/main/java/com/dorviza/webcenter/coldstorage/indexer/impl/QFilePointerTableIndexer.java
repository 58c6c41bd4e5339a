/*
 * Indexes rows of the file pointer table with INDEX and MOVE as default actions. Incoming links
 * are always passed to the ignore handler. An outgoing link is indexed only when it uses the
 * accessor column; any other column is unsupported.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QFilePointerTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;

/**
 * Indexer for {@link TableSpecification#FILE_POINTER filePointerTable}
 * 
 *
 */
public class QFilePointerTableIndexer extends AIdTableIndexer<QFilePointerTable> {

  /**
   * Binds the indexer to the file pointer query table, which the accessor column lambda reads
   * from.
   */
  public QFilePointerTableIndexer() {
    super(QFilePointerTable.TABLE, TableSpecification.FILE_POINTER);
  }

  /**
   * Same INDEX and MOVE defaults as documents and forwarded actions in this package.
   */
  @Override
  public IndexAction getDefaultIndexAction() {
    return IndexAction.INDEX;
  }

  @Override
  public OffloadAction getDefaultOffloadAction() {
    return OffloadAction.MOVE;
  }

  /**
   * Any row pointing at a file pointer, for example a document's thumbnail column, reaches this
   * method and is ignored.
   */
  @Override
  public boolean handleLink(InboundEntry link, IndexState state) {
    return ignore(link, state);
  }

  @Override
  public boolean handleLink(OutboundEntry link, IndexState state) {
    // Only the accessor column leads on to indexing; this pairs with the accessor indexer, which
    // ignores the incoming side of the same link.
    if (isColumn(link, t -> t.accessorID)) {
      return index(link, state);
    }
    // Any outgoing column other than the accessor column is unsupported.
    return unsupported(link, state);
  }
}
