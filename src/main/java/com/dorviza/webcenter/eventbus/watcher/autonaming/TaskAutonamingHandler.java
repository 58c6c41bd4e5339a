/*
 * Renames a newly created task from its autonaming base name; tasks without one are skipped. Tasks
 * of the same project run one at a time under a striped write lock. In a transaction the database
 * computes and stores the new name, which is then copied onto the event's task.
 */
package com.dorviza.webcenter.eventbus.watcher.autonaming;

import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.eventbus.event.task.TaskCreatedEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.util.concurrent.Striped;

import jakarta.ejb.Lock;
import jakarta.ejb.LockType;
import jakarta.ejb.Singleton;
import jakarta.inject.Inject;

import java.util.Optional;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.logging.Logger;

@Singleton
@Lock(LockType.READ)
public class TaskAutonamingHandler {
    private static final Logger _logger = LogMgr.getLogger(TaskAutonamingHandler.class);

    /**
     * Keyed by project id over 16 stripes: one project always maps to one lock, though two
     * projects may share a stripe.
     */
    private static final Striped<ReadWriteLock> locks = Striped.lazyWeakReadWriteLock(16);

    @Inject
    private AppContext ctx;

    public void process(TaskCreatedEvent event) {
        ProjectWcTask task = event.getTask();

        Optional<String> baseName = task.getAutonamingBaseName();
        if (baseName.isEmpty()) {
            return;
        }

        java.util.concurrent.locks.Lock lock = locks.get(event.getProjectId()).writeLock();
        lock.lock();
        try {
            WebCenterRemoteException.wrapNoReturn(() ->
                    execute(task, baseName.get())
            );
        } finally {
            lock.unlock();
        }
    }

    protected void execute(ProjectWcTask task, String baseName) throws Exception {
        TransactionUtil.withTransaction(_logger, ctx.getConnection(), t -> {
            String newName = new ProjectWcTaskMgrDB().updateTaskNameByTaskTypeName(
                    ctx,
                    task.getObjectID(),
                    task.getProjectID(),
                    baseName
            );
            // The in-memory task takes the new name only after the database call has returned it.
            task.setName(newName);
            return null;
        });
    }


}
