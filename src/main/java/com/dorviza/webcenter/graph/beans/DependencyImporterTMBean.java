/*
 * Accepts import jobs, runs each one on a shared three-thread scheduled executor, and lets clients
 * poll its progress by guid. scheduleImport registers the job's ImportTaskData in an in-memory map
 * keyed by guid. It then wraps the data in an ImportFileTask bound to the caller's operator and
 * login id and hands it to the executor, which runs it under that user's thread context. The task
 * writes progress into the data's message queue, and consumeMessages drains that queue and drops
 * the map entry once a drained batch holds IMPORT_COMPLETE or IMPORT_INTERRUPTED. stopImport
 * clears the shared running flag the task polls, and a container interval timer, started by the
 * first scheduleImport, periodically drains entries no client has polled for five minutes.
 */
package com.dorviza.webcenter.graph.beans;

import com.dorviza.webcenter.async.AsyncHelper;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.graph.importer.ImportEvent;
import com.dorviza.webcenter.graph.importer.ImportMessage;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.multithreading.WCRThreadContext;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.LoginContext;
import com.google.common.collect.Lists;

import jakarta.annotation.Resource;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Lock;
import jakarta.ejb.LockType;
import jakarta.ejb.Remote;
import jakarta.ejb.Singleton;
import jakarta.ejb.Timeout;
import jakarta.ejb.Timer;
import jakarta.ejb.TimerConfig;
import jakarta.ejb.TimerService;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

/**
 * Bean that is responsible in controlling the import process for the
 * {@link ImportFileTask}.
 * <p>
 * This import is executed as a Bean Managed Transaction (BMT) deployed as a
 * {@link jakarta.ejb.Lock} with {@link LockType#WRITE} to guarantee exclusive
 * access on an instance level.
 * <p>
 * The actual execution is handled by a separate
 * {@link ScheduledExecutorService} instance.
 */
@Singleton(name = "DependencyImporterTM")
@LocalBean
@Remote(DependencyImporterTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
@Lock(LockType.WRITE)
public class DependencyImporterTMBean implements DependencyImporterTM {

    private static final Logger logger = LogMgr.getLogger(DependencyImporterTMBean.class);
    /**
     * Executor threads reach a job's state only through the ImportTaskData held by the task, never
     * through importTasks.
     */
    private final ScheduledExecutorService importService = AsyncHelper.getHelper()
            .getNamedScheduledExecutorService("DependencyImporterTMBean-ImportService", 3, true);

    /**
     * 300000 ms, used both as the timer interval and as the inactivity threshold in
     * startCleanupImpl.
     */
    private final long cleanupTime = 5 * 60 * 1000; // 5min
    /**
     * Keyed by guid and only read or changed from bean methods, including the timeout callback,
     * which the write lock serializes.
     */
    private Map<String, ImportTaskData> importTasks = new HashMap<>();

    @Resource
    private TimerService timerServ;

    /**
     * Never reset, so at most one cleanup timer is created per bean instance.
     */
    private final AtomicBoolean isCleanupRunning = new AtomicBoolean(false);

    @Inject
    private LoginContext loginContext;

    @Inject
    private WCRThreadContext threadContext;

    @Override
    @WCRAdmin
    public String scheduleImport(ImportTaskData taskData) {
        Operator operator = loginContext.getOperator();
        // getAndSet returns false only for the first caller, so the interval timer is created
        // once; the non-persistent TimerConfig means it does not survive a server restart.
        if (!isCleanupRunning.getAndSet(true)) {
            timerServ.createIntervalTimer(cleanupTime, cleanupTime, new TimerConfig(null, false));
        }
        ImportFileTask task = new ImportFileTask(taskData, operator, loginContext.getLoginID());
        // The entry is registered before the task is queued so that consumeMessages and stopImport
        // can find it as soon as the guid is returned.
        importTasks.put(taskData.getGuid(), taskData);
        importService.execute(() -> startImport(task));
        return taskData.getGuid();
    }

    private void startImport(ImportFileTask taskData) {
        // Runs the task in the thread context of the requesting user
        threadContext.execute(taskData.getUserIdentity(), "DependencyImporter_" + taskData.getGuid(),
                taskData::run);
    }

    @Timeout
    private void startCleanupImpl(Timer t) {
        long timeToCheck = System.currentTimeMillis();
        // Iterates over a copy of the keys because consumeMessages may remove entries from the map
        // during the loop.
        for (String guid : Lists.newArrayList(importTasks.keySet())) {
            ImportTaskData state = importTasks.get(guid);
            if (state == null) {
                continue;
            }
            // Example: a task last polled at t=0 is drained by the first tick after t=300000 ms;
            // since consumeMessages refreshes lastAccess, an unfinished task stays registered and
            // is checked again a period later, while the drained messages are discarded.
            if (timeToCheck - state.getLastAccess() > cleanupTime) {
                logger.warning(
                        () -> String.format("Cleaning up import task %s, no activity recorded since last check",
                                state.getGuid()));
                consumeMessages(null, state.getGuid());
            }
        }
    }

    @Override
    public void stopImport(String guid) {
        ImportTaskData state = importTasks.get(guid);
        if (state != null) {
            // The task thread reads this same AtomicBoolean through ImportTask.shouldStop; the
            // entry stays in the map until a terminal message is consumed.
            state.setRunning(false);
        }
    }

    private void clearQueue(String guid) {
        importTasks.remove(guid);
    }

    @Override
    @WCRAdmin
    public List<ImportMessage> consumeMessages(String userIdentity, String guid) {
        // Returns a single NOT_FOUND message for an unknown or already removed guid, an empty list
        // when nothing is queued, and otherwise every queued message in arrival order.
        ImportTaskData task = importTasks.get(guid);
        if (task == null) {
            return Collections.singletonList(ImportMessage.builder(ImportEvent.NOT_FOUND).build());
        }
        // Polling counts as activity, which keeps the cleanup timer from treating this task as
        // idle.
        task.setLastAccess(System.currentTimeMillis());
        if (task.getOutputMessageQueue().isEmpty()) {
            return Collections.emptyList();
        }
        List<ImportMessage> messages = new ArrayList<ImportMessage>();
        task.getOutputMessageQueue().drainTo(messages);
        // A terminal event anywhere in the batch removes the entry, yet the whole batch, including
        // any messages after it, is still returned; later polls for this guid get NOT_FOUND.
        for (ImportMessage m : messages) {
            switch (m.getEvent()) {
                case IMPORT_INTERRUPTED:
                case IMPORT_COMPLETE:
                    clearQueue(guid);
                    return messages;
            }
        }
        return messages;
    }

}
