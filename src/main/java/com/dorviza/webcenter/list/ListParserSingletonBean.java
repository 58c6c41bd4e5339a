/*
 * addActionToQueue and resume start a drain loop on a single-thread executor, and the shouldStart
 * flag decides which caller schedules it. pause clears isRunning and then blocks on ListParserLock
 * until the action in progress finishes. Each action receives isRunning so it can stop early.
 * documentInQueue scans pending actions by document ID.
 */
package com.dorviza.webcenter.list;

import com.dorviza.webcenter.async.AsyncHelper;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.DependsOn;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Lock;
import jakarta.ejb.LockType;
import jakarta.ejb.Singleton;

import java.sql.SQLException;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Singleton that queues list parser actions and runs them one at a time on a background executor,
 * each inside its own transaction.
 */
@Singleton
@LocalBean
@DependsOn("ProjectCenterBean")
public class ListParserSingletonBean {

  private static final Logger logger = LogMgr.getLogger(ListParserSingletonBean.class);

  private static final ScheduledExecutorService execService =
          AsyncHelper.getHelper().getNamedScheduledExecutorService("ListParserBean-Async", 1, true);

  @EJB
  private EventBusBean eventBusBean;

  /**
   * shouldStart is true while no drain is scheduled. isRunning starts true, so the first queued
   * action is processed at once.
   */
  private AtomicBoolean shouldStart = new AtomicBoolean(true);
  private AtomicBoolean isRunning = new AtomicBoolean(true);

  private Queue<ListParserAction> queue = new ConcurrentLinkedQueue<>();

  private final ListParserLock actionLock = new ListParserLock();

  public interface ListParserAction {
    void performAction(AppContext ctx, AtomicBoolean listParserRunning) throws SQLException, Exception;

    Optional<String> getDocumentID();
  }

  @Lock(LockType.WRITE)
  public void addActionToQueue(ListParserAction action) {
    queue.add(action);
    resume();
  }

  /**
   * The scan is lock-free over the concurrent queue. It includes the action currently running,
   * because that action is removed only after it performs.
   */
  public boolean documentInQueue(String docID) {
    for (ListParserAction action : queue) {
      Optional<String> actionDocID = action.getDocumentID();
      if (actionDocID.isPresent()) {
        if (Objects.equals(actionDocID.get(), docID)) {
          return true;
        }
      }
    }

    return false;
  }

  private void analyzeQueue() {
    execService.execute(() -> {
      // The loop stops when the queue is empty or pause has cleared isRunning, and the remaining
      // actions stay queued.
      while (!queue.isEmpty() && isRunning.get()) {
        // Tells the catch block whether the head was already removed, so a failure after removal
        // does not drop the next action too.
        AtomicBoolean removed = new AtomicBoolean(false);
        try {
          EjbSetup.withContextNoReturn(ctx -> {
            // The write lock is held for the whole transaction, which is what pause waits on.
            actionLock.doWithLock(() -> TransactionUtil.withTransaction(logger, ctx.getConnection(), t -> {
              try {
                ListParserAction action = queue.peek();

                action.performAction(ctx, isRunning);

                // Removal happens only after success, so the action stays visible to
                // documentInQueue while it runs.
                queue.remove();
                removed.set(true);
                return null;
              } catch (Exception e1) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e1);
              }
            }));
          });
        } catch (Exception e) {
          logger.log(Level.SEVERE, "ListParserBean::analyzeQueue", e);
          // A failing action is still dropped, so it cannot block the queue by being retried
          // forever.
          if (!removed.get()) {
            queue.remove();
          }
        }
      }
      // The flag is reset first and the queue checked again, so an action added while the loop was
      // exiting still gets a new drain.
      shouldStart.set(true);
      if (!queue.isEmpty() && isRunning.get() && shouldStart.getAndSet(false)) {
        analyzeQueue();
      }
    });
  }

  @Lock(LockType.WRITE)
  public void pause() {
    // Clearing the flag first makes the loop stop at its next check and lets the running action
    // see the change.
    isRunning.set(false);

    // wait till the current action is finished
    try {
      // Taking the write lock with an empty block returns only once the action in progress has
      // released it.
      actionLock.doWithLock(() -> {
        // do nothing
      });
    } catch (SQLException ignored) {
      // never happens
    }
  }

  @Lock(LockType.WRITE)
  public void resume() {
    isRunning.set(true);
    // getAndSet lets only one caller schedule a drain, and a drain that is already pending or
    // running is not doubled.
    if (shouldStart.getAndSet(false)) {
      analyzeQueue();
    }
  }


}
