/*
 * Writes one record's column values into a batched insert or update clause for the indexer's
 * table. Columns that are delayed, non-soft foreign keys are written as null. The node and record
 * are then passed to DelayAction so the real values can be set by a later update. The constructor
 * gathers those columns by qualified name and rejects any that are not nullable.
 */
package com.dorviza.webcenter.coldstorage.offloader;

import com.dorviza.wcr.qdsl.core.columns.IColumn;
import com.dorviza.webcenter.config.WCRInsertClause;
import com.dorviza.webcenter.config.WCRUpdateClause;
import com.dorviza.wcr.qdsl.core.tables.QTable;
import com.dorviza.webcenter.coldstorage.indexer.ATableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.graph.IndexGraphNode;
import com.dorviza.webcenter.coldstorage.qdsl.data.QRecord;
import com.querydsl.core.types.Path;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

public class OffloadMapper {
  @FunctionalInterface
  public static interface DelayAction {
      void scheduleUpdate(final IndexGraphNode node, QRecord data);
  }

  private final ATableIndexer<?> indexer;
  /**
   * Stays null when the table has no such foreign key.
   */
  private Set<String> nullColumns;
  private final DelayAction delayAction;

  public OffloadMapper(ATableIndexer<?> indexer, final DelayAction delayAction) {
    this.indexer = indexer;
    this.delayAction = delayAction;

    for (final var fk : indexer.table().foreignKeys()) {
      if (fk.isDelayedLink() && !fk.isSoftLink()) {
        if (!fk.sourceColumn().getMetadata().nullable()) {
          // a non-nullable delayed link cannot be unset and restored later
          throw new UnsupportedOperationException();
        }
        if (nullColumns == null) {
          nullColumns = new HashSet<>();
        }
        nullColumns.add(fk.sourceColumn().qualifiedName());
      }
    }
  }

  public ATableIndexer<?> indexer() {
    return indexer;
  }

  public QTable<?> table() {
    return indexer().table();
  }

  /**
   * Returns true only when a non-null value was replaced; a value that is already null is written
   * as null without scheduling anything.
   */
  private boolean processValue(final IColumn<?, ?> col, final QRecord data, Consumer<Object> consume) {
    boolean nulled = false;
    var o = data.get(col);
    if (o != null && nullColumns != null && nullColumns.contains(col.qualifiedName())) {
      // unset foreign keys
      o = null;
      // the value has to be restored by a later update
      nulled = true;
    }
    consume.accept(o);
    return nulled;
  }

  public void appendTo(WCRUpdateClause clause, final IndexGraphNode node, QRecord data) {
    boolean nulled = false;
    for (var col : table().tableColumns()) {
      // processValue is called before || so every column is still written after one has been
      // nulled.
      nulled = processValue(col, data, o -> {
        if (o == null) {
          clause.setNull(col.getPath());
        } else {
          clause.set((Path<Object>) col.getPath(), o);
        }
      }) || nulled;
    }
    // One batch row per record, matched by the node's key.
    clause.where(indexer.matchKey(node.getReference().key()))
        .addBatch();

    if (nulled) {
      delayAction.scheduleUpdate(node, data);
    }
  }

  /**
   * Same as the update variant but without a key condition, adding one insert row.
   */
  public void appendTo(WCRInsertClause clause, final IndexGraphNode node, QRecord data) {
    boolean nulled = false;
    for (var col : table().tableColumns()) {
      nulled = processValue(col, data, o -> {
        if (o == null) {
          // unset foreign keys
          clause.setNull(col.getPath());
        } else {
          clause.set((Path<Object>) col.getPath(), o);
        }
      }) || nulled;
    }
    clause.addBatch();

    if (nulled) {
      delayAction.scheduleUpdate(node, data);
    }
  }
}
