/*
 * Copies the records behind graph nodes into the archive and removes moved ones from the source.
 * updateGraph marks nodes whose key already exists in the archive with processing state 1, which
 * OffloadList uses to split nodes into insert and update batches, so it has to run before offload.
 * offload reads each batch's records outside the archive context, writes them inside it, and
 * afterwards runs the delayed updates that restore foreign keys written as null. destroy deletes
 * the source rows of MOVE nodes table by table inside one transaction.
 */
package com.dorviza.webcenter.coldstorage.offloader;

import com.dorviza.util.CollectionUtils;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.qdsl.core.tables.QTable;
import com.dorviza.webcenter.archive.ArchiveContext;
import com.dorviza.webcenter.coldstorage.indexer.ATableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.IIndexFactory;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.graph.IndexGraph;
import com.dorviza.webcenter.coldstorage.indexer.graph.IndexGraphNode;
import com.dorviza.webcenter.coldstorage.indexer.traits.IDNode;
import com.dorviza.webcenter.coldstorage.qdsl.data.QRecord;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.util.WCRQuery;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TableOffloader {
  private static final Logger logger = LoggerFactory.getLogger(TableOffloader.class);
  @Inject
  IIndexFactory indexerFactory;

  @Inject
  WCRQuery query;

  @Inject
  AppContext ctx;

  @Inject
  ArchiveContext archiveCtx;

  /**
   * Runs in the archive context, so getExistingKeys checks the archive, not the source.
   */
  public void updateGraph(final IndexGraph graph) {
    archiveCtx.execute(ctx, () -> {
      for (var definition : graph.getTypes()) {
        final var nodeMap = graph.getNodeMap(definition);
        if (nodeMap.isEmpty()) {
          continue;
        }
        final ATableIndexer<? extends QTable<?>> indexer = indexerFactory.getIndexer(definition);
        // Nodes with action NONE are never written, so they are not looked up.
        final var keys = nodeMap.values().stream()
              .filter(r -> r.getAction() != OffloadAction.NONE)
              .map(r -> r.getReference().key())
              .toList();

        if (!keys.isEmpty()) {
          // mark nodes whose record already exists in the archive
          getExistingKeys(indexer, keys)
              .forEach(k -> nodeMap.get(k).processingState.add(1));
        }
      }
    });
  }

  /**
   * SaveData callback for OffloadList. Records are read through the indexer outside the archive
   * context and indexed by their key. They are then written as one batched update or insert inside
   * the archive context. Collectors.toMap throws if two records yield the same key.
   */
  private void saveData(final OffloadList list) {
    final var mapper = list.getMapper();
    final var identifiers 
        = list.getNodes().stream()
        .map(node -> node.getReference().key())
        .toList();

    if (identifiers.isEmpty()) {
      return;
    }

    final var records = findRecords(mapper.indexer(), identifiers);

    final var recordMap = records.stream().collect(Collectors.toMap(r -> mapper.indexer().getKey(r), r -> r));

    archiveCtx.execute(ctx, () -> {
      if (list.isUpdate()) {
        query.update(q -> {
          var clause = q.update(mapper.table());
          for (var node : list.getNodes()) {
            QRecord data = recordMap.get(node.getReference().key());
            // A node whose record was not read aborts the whole batch.
            if (data == null) {
              throw new IllegalStateException("No record found with key " + node.getReference().key());
            }
            mapper.appendTo(clause, node, data);
          }
          return clause;
        });
      } else {
        query.insert(q -> {
          var clause = q.insert(mapper.table());
          for (var node : list.getNodes()) {
            QRecord data = recordMap.get(node.getReference().key());
            if (data == null) {
              throw new IllegalStateException("No record found with key " + node.getReference());
            }
            mapper.appendTo(clause, node, data);
          }
          return clause;
        });
      }
    });
  }

  /**
   * Keys are deleted in chunks of 1000, each chunk one batched delete with a row per key.
   */
  private void destroyNodes(final TableSpecification table, final List<IndexGraphNode> batch, final SubTransaction t) {
    if (batch.isEmpty()) {
      return;
    }

    final ATableIndexer<? extends QTable<?>> indexer = indexerFactory.getIndexer(table);

    for (var identifiers : CollectionUtils.batch(
        batch.stream().map(node -> node.getReference().key()).toList(),
        1000)
    ) {
      query.delete(q -> {
        var clause = q.delete(indexer.table());
        for (var id : identifiers) {
          clause.where(indexer.matchKey(id)).addBatch();
        }
        return clause;
      });
    }
  }

  /**
   * Consecutive nodes of the same table share one delete run; for tables T1, T1, T2, T1 the
   * deletes go to T1, T2 and T1 again. Every node must have action MOVE.
   */
  public void destroy(final List<IndexGraphNode> nodes) {
    if (nodes.isEmpty()) {
      return;
    }

    TransactionUtil.withTransactionWrap(
        LogMgr.getLogger(getClass()), 
        ctx.getConnection(), 
        t -> {
          var batch = new ArrayList<IndexGraphNode>();
          TableSpecification currentTable = null;
          for (var node : nodes) {
            if (node.getAction() != OffloadAction.MOVE) {
              throw new IllegalStateException();
            }
            if (currentTable != null && currentTable != node.getReference().table()) {
              destroyNodes(currentTable, batch, t);
              batch.clear();
            }
            batch.add(node);
            currentTable = node.getReference().table();
          }
          // Deletes the last run, which the loop never flushes.
          if (currentTable != null && !batch.isEmpty()) {
            destroyNodes(currentTable, batch, t);
          }
          return null;
        }
      );
  }

  /**
   * The delayed updates run only after process has returned, so every batch has already been
   * written.
   */
  public void offload(final List<IndexGraphNode> nodes) {
    final OffloadList list = new OffloadList(indexerFactory, this::saveData);

    list.process(nodes);

    final var updateActions = list.getUpdateActions();
    if (!updateActions.isEmpty()) {
      // The logged count is the number of tables with pending updates, not of records.
      logger.info("Offload resulted in #{} delayed actions, executing.", updateActions.size());
      // restore the foreign keys that were unset while saving the records
      archiveCtx.execute(ctx, () -> {
        // all records already exist, start updating
        for (var entry : updateActions.entrySet()) {
          final ATableIndexer<? extends QTable<?>> indexer = indexerFactory.getIndexer(entry.getKey());
          query.update(q -> {
            var clause = q.update(indexer.table());
            for (var data : entry.getValue()) {
              // Populates from the full record, so the foreign key values nulled during saving are
              // set again.
              clause.populate(data.data(), indexer.mapper())
                    .where(indexer.matchKey(data.node().getReference().key()))
                    .addBatch();
            }
            return clause;
          });
        }
      });
    }
  }

  /**
   * IDNode indexers are queried in chunks of 1000 keys; other indexers fetch each id on its own.
   * Ids with no record are dropped, so the result can be shorter than ids.
   */
  private List<QRecord> findRecords(final ATableIndexer<?> indexer, final Collection<String> ids) {
    List<QRecord> results = new ArrayList<>();
    if (indexer instanceof IDNode idNode) {
      for (List<String> batch : CollectionUtils.batch(ids, 1000)) {
        results.addAll(query.select(q ->
          q.select(indexer.mapper())
            .from(indexer.table())
            .where(idNode.matchKeys(batch))
        ));
      }
      return results;
    }

    return ids.stream()
          .map(indexer::findRecord)
          .flatMap(Optional::stream)
          .toList();
  }

  /**
   * For IDNode only the id column is selected; otherwise full records are read and mapped back to
   * keys. When called from updateGraph, the query runs in the archive context.
   */
  private List<String> getExistingKeys(final ATableIndexer<?> indexer, final Collection<String> keys) {
    List<String> results = new ArrayList<>();
    if (indexer instanceof IDNode idNode) {
      for (List<String> batch : CollectionUtils.batch(keys, 1000)) {
        results.addAll(query.select(q ->
          q.select(idNode.idColumn().getPath())
            .from(indexer.table())
            .where(idNode.matchKeys(batch))
        ));
      }
      return results;
    }

    return findRecords(indexer, keys)
          .stream()
          .map(qr -> indexer.mapper().getKey(qr))
          .toList();
  }
}
