/*
 * Splits a list of graph nodes into consecutive batches that share one table and one
 * insert-or-update mode, and hands each batch to the SaveData callback. The callback reads the
 * open batch through getTable, getNodes, isUpdate and getMapper, so those reflect the current
 * batch only while it runs. Mappers are cached per table across batches. Each mapper reports
 * records that need a later foreign key update back into updateActions, which the caller reads
 * after process returns.
 */
package com.dorviza.webcenter.coldstorage.offloader;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.webcenter.coldstorage.indexer.IIndexFactory;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.graph.IndexGraphNode;
import com.dorviza.webcenter.coldstorage.qdsl.data.QRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class OffloadList {
  private final IIndexFactory indexerFactory;
  private final SaveData dataSaver;

  @FunctionalInterface
  public static interface SaveData {
    void save(OffloadList list);
  }

  public static record UpdateAction(IndexGraphNode node, QRecord data) {
  }

  /**
   * One mapper per table, reused by later batches of the same table.
   */
  private final Map<TableSpecification, OffloadMapper> mappers = new EnumMap<>(TableSpecification.class);
  private final Map<TableSpecification, List<UpdateAction>> updateActions = new EnumMap<>(TableSpecification.class);

  /**
   * Batch state; nodes is null whenever no batch is open.
   */
  private boolean update;
  private TableSpecification table;
  private List<IndexGraphNode> nodes;

  public OffloadList(IIndexFactory indexerFactory, SaveData dataSaver) {
    this.indexerFactory = indexerFactory;
    this.dataSaver = dataSaver;
  }

  public TableSpecification getTable() {
    if (table == null) {
      throw new IllegalStateException();
    }
    return table;
  }

  public boolean isUpdate() {
    return update;
  }

  public List<IndexGraphNode> getNodes() {
    if (nodes == null) {
      return Collections.emptyList();
    } else {
      return nodes;
    }
  }

  /**
   * Relies on table being set, so it is meant for use inside the SaveData callback.
   */
  public OffloadMapper getMapper() {
    return mappers.computeIfAbsent(table, spec -> new OffloadMapper(indexerFactory.getIndexer(table), this::scheduleUpdate));
  }

  public Map<TableSpecification, List<UpdateAction>> getUpdateActions() {
    return updateActions;
  }

  private void scheduleUpdate(final IndexGraphNode node, QRecord data) {
    updateActions
        .computeIfAbsent(node.getReference().table(), t -> new ArrayList<>())
        .add(new UpdateAction(node, data));
  }

  /**
   * NONE nodes are skipped without ending the batch. Example: A(T1,new), B(T1,new),
   * C(T1,existing), D(T2,new) gives batches [A,B], [C], [D].
   */
  public void process(final List<IndexGraphNode> nodes) {
    for (var node : nodes) {
      if (node.getAction() == OffloadAction.NONE) {
        continue;
      } else if (accept(node)) {
        // node ok, process next
        continue;
      } else {
        // current set cannot accept this node, process current set
        this.flush();
        // retry with fresh set
        this.accept(node);
      }
    }
    this.flush();
  }

  private boolean accept(final IndexGraphNode node) {
    // processing state 1 marks nodes whose record already exists in the archive
    if (this.nodes == null) {
      this.nodes = new ArrayList<>();
      nodes.add(node);
      this.table = node.getReference().table();
      this.update = node.processingState.has(1);
      return true;
    } else if (node.getReference().table() != table) {
      return false;
    } else if (node.processingState.has(1) != update) {
      return false;
    }

    nodes.add(node);
    return true;
  }

  /**
   * save runs before the reset because the callback reads nodes, table and update.
   */
  private void flush() {
    if (this.nodes == null) {
      return;
    }
    dataSaver.save(this);

    nodes = null;
    table = null;
    update = false;
  }
}
