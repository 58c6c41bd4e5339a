/*
 * Runs a block that may throw SQLException under the exclusive write lock of a reentrant
 * read-write lock and releases it in finally. The list parser bean uses it to run queued actions
 * one at a time and, with an empty block, to wait for the running one.
 */
package com.dorviza.webcenter.list;

import com.dorviza.webcenter.log.LogMgr;

import java.sql.SQLException;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

class ListParserLock {

  private static final Logger log = LogMgr.getLogger(ListParserLock.class);

  private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

  /**
   * Lets the locked block throw SQLException, which Runnable cannot.
   */
  interface RunnableWithSQLException {
    void run() throws SQLException;
  }

  void doWithLock(RunnableWithSQLException r) throws SQLException {
    final ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
    try {
      writeLock.lock();
      log.log(Level.FINE, "Locking the ListParserLock");
      r.run();
    } finally {
      writeLock.unlock();
      log.log(Level.FINE, "Unlocking the ListParserLock");
    }
  }

}
