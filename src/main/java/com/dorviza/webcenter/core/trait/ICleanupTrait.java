/*
 * Adds hard deletion to any table accessor: removing one row by ID, and purging rows flagged
 * deleted whose last modification is at or before a cutoff derived from age. cleanup streams the
 * matching IDs, deletes each through destroyByObjectID and commits in batches on the shared query
 * object, checking the optional running flag after each commit.
 */
package com.dorviza.webcenter.core.trait;

import com.dorviza.webcenter.core.BaseColumns;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseMgr;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.mysema.commons.lang.CloseableIterator;
import com.querydsl.sql.RelationalPath;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public interface ICleanupTrait extends ITableBase {

  Logger logger = LogMgr.getLogger(ICleanupTrait.class);

  /**
   * Permanently delete an object from its corresponding table
   *
   * @return true - object was deleted; false - object doesn't exist or was already deleted
   */
  default boolean destroyByObjectID(String objectID) {
    @SuppressWarnings("rawtypes") RelationalPath table = table();
    // Malformed IDs are logged and rejected before any query runs, returning false.
    if (!IdGenerator.isIDFormat(objectID)) {
      logger.log(Level.SEVERE, () -> "Destroy of object with id %s from table %s is ignored because ID is not a valid WebCenter ID.".formatted(objectID, table.getTableName()));
      return false;
    }
    long delete = query().delete(query -> query.delete(table).where(BaseColumns.id(table).eq(objectID)));
    return delete > 0;
  }

  default void cleanup(int age, AtomicBoolean running) {
    Timestamp oldTS = BaseMgr.initializedAgeTimeStamp(age);
    int counter = 0;
    long nextCommit = System.currentTimeMillis() + 1000;

    @SuppressWarnings("rawtypes") RelationalPath table = table();
    try (CloseableIterator<String> iterator = query().selectLarge(query -> query.select(BaseColumns.id(table)).from(table)
        .where(
            BaseColumns.lastModified(table).lte(oldTS)
                .and(BaseColumns.deleted(table).isTrue())))) {
      while (iterator.hasNext()) {
        String id = iterator.next();
        if (IdGenerator.isIDFormat(id)) {
          try {
            destroyByObjectID(id);

            // Commits after 21 deletion attempts since the last commit, or once more than a second
            // has passed; e.g. 21 quick deletions trigger it by count alone.
            boolean chunkCheck = ++counter > 20;
            boolean intervalCheck = System.currentTimeMillis() > nextCommit;
            if (!chunkCheck && !intervalCheck) {
              continue;
            }

            counter = 0;
            nextCommit = System.currentTimeMillis() + 1000;
            try {
              query().commit();
            } catch (SQLException e) {
              throw WebCenterRemoteException.from(e);
            }
            logger.log(Level.INFO, () -> "Intermittent commit; state { chunk: %s, interval: %s}".formatted(chunkCheck, intervalCheck));

            nextCommit = System.currentTimeMillis() + 1000;

            // Stopping is only checked right after a commit, so returning here leaves no
            // uncommitted deletions; a null flag never stops the loop.
            if (running != null && !running.get()) {
              return;
            }
          } catch (Exception e) {
            // Any exception in the per-row block is logged and the loop moves on to the next ID.
            logger.log(Level.SEVERE, "exception when cleaning", e);
          }
        }
      }
      // Commits deletions made since the last intermittent commit; counter is zero when nothing is
      // pending.
      if (counter > 0) {
        try {
          query().commit();
        } catch (SQLException e) {
          throw WebCenterRemoteException.from(e);
        }
      }
    }
  }

}
