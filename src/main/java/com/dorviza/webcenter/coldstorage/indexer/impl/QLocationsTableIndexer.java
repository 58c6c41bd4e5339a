/*
 * Indexes rows of the locations table as a LOCATION entity that is also a boundary node. An
 * outgoing link is indexed only when it uses the company column; any other column is unsupported.
 * Each incoming link is ignored, and getEntityType returns LOCATION for every record.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.schemas.definition.table.QLocationsTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.BoundaryNode;
import com.dorviza.webcenter.coldstorage.indexer.traits.EntityNode;
import com.dorviza.webcenter.coldstorage.qdsl.data.QRecord;
import com.dorviza.webcenter.graph.EntityType;

/**
 * Indexer for {@link TableSpecification#LOCATIONS locationsTable}
 * 
 *
 */
public final class QLocationsTableIndexer extends AIdTableIndexer<QLocationsTable> implements EntityNode, BoundaryNode {

  public QLocationsTableIndexer() {
    super(QLocationsTable.TABLE, TableSpecification.LOCATIONS);
  }

  /**
   * The lambda picks the company column from this indexer's table, so only that outgoing column is
   * indexed.
   */
  @Override
  public boolean handleLink(OutboundEntry link, IndexState state) {
    if(isColumn(link, t -> t.companyID)) {
      return index(link, state);
    }
    // Any other outgoing column from a location is unsupported.
    return unsupported(link, state);
  }

  /**
   * Every incoming link into a location is ignored.
   */
  @Override
  public boolean handleLink(InboundEntry link, IndexState state) {
    return ignore(link, state);
  }

  /**
   * The type is fixed, whatever the record holds.
   */
  @Override
  public EntityType getEntityType(QRecord data) {
    return EntityType.LOCATION;
  }
}
