/*
 * Indexes rows of the forwarded actions table with INDEX and MOVE as default actions. Every
 * outgoing link is indexed. Incoming links are indexed too, except one from the user to-do list's
 * forwarded approver column, which rejects the row with a reason.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QForwardedActionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QUserToDoListTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;

/**
 * Indexer for {@link TableSpecification#FORWARDED_ACTIONS forwardedActionsTable}
 * 
 *
 */
public final class QForwardedActionsTableIndexer extends AIdTableIndexer<QForwardedActionsTable> {

  public QForwardedActionsTableIndexer() {
    super(QForwardedActionsTable.TABLE, TableSpecification.FORWARDED_ACTIONS);
  }

  /**
   * Documents and file pointers in this package use the same INDEX and MOVE pair.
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
   * Each outgoing link is indexed, whichever column carries it.
   */
  @Override
  public boolean handleLink(OutboundEntry link, IndexState state) {
    return index(link, state);
  }

  @Override
  public boolean handleLink(InboundEntry link, IndexState state) {
    // The column constant is taken straight from the user to-do list query table, not picked by a
    // lambda over this indexer's table, because the matched column belongs to the referencing
    // table.
    if (isColumn(link, QUserToDoListTable.TABLE.forwardedApproverID)) {
      return reject(link, state, "User todo records exist");
    }
    // Every other incoming link, from any table or column, is indexed.
    return index(link, state);
  }
}
