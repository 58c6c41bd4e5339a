/*
 * Moves archived projects older than a cutoff out of the live store, one project at a time.
 * execute guards the run with a shared flag, counts matching projects and then streams their
 * references from ProjectDB, calling offload for each one. A project that fails is logged and
 * skipped. offload indexes one project into a graph on a fresh DefaultIndexState and derives
 * insert and deletion orders from that graph. It then hands them to TableOffloader in a fixed
 * sequence: graph update, data offload, then deletion.
 */
package com.dorviza.webcenter.coldstorage.projects;

import com.dorviza.wcr.db.JSON;
import com.dorviza.wcr.db.definition.SchemaDefinitions;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.qdsl.core.tables.QTable;
import com.dorviza.wcrsdk.core.data.ObjectID;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.ATableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.IIndexFactory;
import com.dorviza.webcenter.coldstorage.indexer.graph.GraphCleanupResult;
import com.dorviza.webcenter.coldstorage.indexer.graph.GraphUtils;
import com.dorviza.webcenter.coldstorage.indexer.graph.IndexGraphNode;
import com.dorviza.webcenter.coldstorage.indexer.state.DefaultIndexState;
import com.dorviza.webcenter.coldstorage.offloader.TableOffloader;
import com.dorviza.webcenter.dal.project.ProjectDB;
import com.dorviza.webcenter.enums.StandardProjectStatus;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.log.LogMgr;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.mysema.commons.lang.CloseableIterator;

import jakarta.inject.Inject;

import java.sql.Timestamp;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProjectOffloadAction {

  private final Logger logger = LogMgr.getLogger(this.getClass());

  @Inject private SchemaDefinitions definitions;
  @Inject private IIndexFactory indexFactory;
  @Inject private TableOffloader offloader;
  @Inject private ProjectDB projectDB;
  /**
   * Only projects with the archived status are counted and selected.
   */
  private static final String statusID = StandardProjectStatus.ARCHIVED.getId();

  /**
   * The flag is shared between callers, so a call made while it is true returns at once and does
   * nothing. The finally block clears it on every exit, including the early return when nothing is
   * counted.
   */
  public void execute(AtomicBoolean running, Timestamp cutoff) {

    if (running.compareAndSet(false, true)) {
      logger.info("Starting project offload action");

      try {
        long offloadCount = projectDB.countOffloadRecords(cutoff, statusID);
        logger.info("Counted #%d projects targeted for offloading".formatted(offloadCount));

        // With zero matches the cursor is never opened.
        if (offloadCount == 0) {
          return;
        }

        // try-with-resources closes the iterator even if the loop throws.
        try (CloseableIterator<EntityReference> iterator = projectDB.selectOffloadRecords(cutoff, statusID)) {
          while (iterator.hasNext()) {
            EntityReference reference = iterator.next();
            // Failures are isolated per project: a failing project is logged as a warning and the
            // loop moves on to the next reference.
            try {
              offload(reference);
            } catch (Exception e) {
              logger.warning("Failed to offload project %s, %s".formatted(reference.getKey(), e.getMessage()));
            }
          }
        }

        logger.info("Completed project offload action");
      } catch (Exception e) {
        // Only failures outside the per-project loop, such as in counting or selecting, reach this
        // handler.
        logger.log(Level.SEVERE, "Offload action execution failed", e);
      } finally {
        running.set(false);
      }
    }
  }

  private void offload(EntityReference project) {
    logger.info("Starting offload of project %s".formatted(project.getKey()));
    long start = System.currentTimeMillis();

    // Each project gets its own state, so graphs and statistics never carry over between projects.
    DefaultIndexState state = new DefaultIndexState();
    // The filter admits only this project's id in the PROJECTS table.
    state.configureTableFilter(TableSpecification.PROJECTS, id -> project.getId().equals(id));
    @SuppressWarnings({"unchecked","rawtypes"})
    ATableIndexer<? extends QTable<?>> indexer = indexFactory.getIndexer(TableSpecification.PROJECTS);

    // Only an id-based indexer fills the graph; with any other indexer the state stays as created
    // and the later steps still run on it.
    if (indexer instanceof AIdTableIndexer idIndexer) {
      idIndexer.offload(ObjectID.of(project.getId()), state);
    }
    // The recorded time covers indexing only; start is reset so that later log lines time each
    // step separately.
    state.getStats().setTime(System.currentTimeMillis() - start);
    start = System.currentTimeMillis();

    // The insert order is taken from the graph before move actions are handled on the next line.
    List<IndexGraphNode> dataOrder = GraphUtils.calculateDataInsertOrder(definitions, state.getGraph());
    GraphCleanupResult cleanupResult = GraphUtils.handleMoveActions(state.getGraph());
    // If cleanup reported errors this throws, so nothing is offloaded or deleted for the project
    // and execute logs it as a warning.
    logCleanupErrors(cleanupResult, project);
    state.getStats().calculateCounts(state.getGraph());
    logger.info("Indexing step statistics for project %s: %s".formatted(project.getKey(), JSON.gson.toJson(state.getStats())));

    // The graph reaches the offloader before any data is copied, and deletion runs only after
    // offload returns; an exception in offload skips deletion.
    offloader.updateGraph(state.getGraph());

    offloader.offload(dataOrder);
    logger.info("Offload step for project %s completed in %d ms".formatted(project.getKey(), System.currentTimeMillis() - start));
    start = System.currentTimeMillis();

    List<IndexGraphNode> deletionOrder = GraphUtils.calculateDataDeletionOrder(state.getGraph());
    // Deletion and its log lines are skipped when no record is marked.
    if (!deletionOrder.isEmpty()) {
      logger.info("%d records have been marked for deletion for project %s".formatted(deletionOrder.size(), project.getKey()));
      offloader.destroy(deletionOrder);

      logger.info("Deletion step for project %s completed in %d ms".formatted(project.getKey(), System.currentTimeMillis() - start));
    }
  }

  private void logCleanupErrors(GraphCleanupResult result, EntityReference project) {
    if (result.getErrors().isEmpty()) {
      return;
    }
    // The message gets one line per error and is raised with the illegal-state tag.
    StringBuilder message = new StringBuilder("Errors encountered during indexing of project %s:\n".formatted(project.getKey()));
    for (GraphCleanupResult.GraphAction err : result.getErrors()) {
      message.append("[%s -> %s]: %s\n".formatted(err.reason().getReference().qualifiedName(), err.target().getReference().qualifiedName(), err.reason()));
    }
    throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, message.toString());
  }
}
