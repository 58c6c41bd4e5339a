/*
 * Indexes rows of the groups table as a boundary entity. getEntityType reads the row's isRole flag
 * to type it as ROLE or GROUP. Each incoming link is ignored. An outgoing link is ignored when it
 * uses the viewer workspace column; any other outgoing column is unsupported.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QGroupsTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.BoundaryNode;
import com.dorviza.webcenter.coldstorage.indexer.traits.EntityNode;
import com.dorviza.webcenter.coldstorage.qdsl.data.QRecord;
import com.dorviza.webcenter.graph.EntityType;

/**
 * Indexer for {@link TableSpecification#GROUPS groupsTable}
 * 
 *
 */
public final class QGroupsTableIndexer extends AIdTableIndexer<QGroupsTable> implements EntityNode, BoundaryNode {

  public QGroupsTableIndexer() {
    super(QGroupsTable.TABLE, TableSpecification.GROUPS);
  }

  @Override
  public boolean handleLink(OutboundEntry link, IndexState state) {
    // The viewer workspace column is the only outgoing column that is accepted, and it goes to
    // ignore rather than index.
    if(isColumn(link, t -> t.viewerWorkspace)) {
      return ignore(link, state);
    }
    // Any other outgoing link from a group is unsupported.
    return unsupported(link, state);
  }

  @Override
  public boolean handleLink(InboundEntry link, IndexState state) {
    // Every incoming link into a group is ignored.
    return ignore(link, state);
  }

  @Override
  public EntityType getEntityType(QRecord data) {
    // table() gives this indexer's query table, whose isRole column is read from the record; for
    // example, a row with isRole true yields ROLE and a row with false yields GROUP.
    if(data.asBoolean(table().isRole)){
      return EntityType.ROLE;
    }
    return EntityType.GROUP;
  }
}
