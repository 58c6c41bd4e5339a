/*
 * Runs project offloading in the background, either on a recurring timer or when an administrator
 * asks for it. Both paths go through scheduleAction. It submits work to a single-thread executor
 * only when the feature flag is on, no offload is marked as running and the archive data source is
 * available. The work runs in ProjectOffloadAction with a cutoff one hour before the run starts,
 * inside a request context activated for the executor thread.
 */
package com.dorviza.webcenter.coldstorage;

import com.dorviza.webcenter.archive.ArchiveDataSource;
import com.dorviza.webcenter.archive.WebCenterProjectOffloadTM;
import com.dorviza.webcenter.coldstorage.projects.ProjectOffloadAction;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.profile.defaults.ProfileDefaultFeatureFlags;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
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
import jakarta.enterprise.context.control.RequestContextController;
import jakarta.inject.Inject;
import jakarta.inject.Provider;

import java.sql.Timestamp;
import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@LocalBean
@Singleton(name = "WebCenterProjectOffloadTM")
@Remote(WebCenterProjectOffloadTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
@Lock(LockType.READ)
public class WebCenterProjectOffloadTMBean implements WebCenterProjectOffloadTM
{
    /**
     * The interval is given in hours by a system property, with a default of 24 and a floor of 1.
     * A value of 0 therefore gives 1 hour, which is 3,600,000 ms.
     */
    private static final long CHECK_INTERVAL = TimeUnit.HOURS.toMillis(Math.max(Integer.getInteger("com.dorviza.webcenter.project.offload.timer", 24), 1));
    private static final Duration gracePeriod = Duration.ofHours(1);

    @Resource
    private TimerService timerService;

    /**
     * The executor has one virtual thread, named with a counter starting at 0. Submitted offloads
     * therefore queue rather than run in parallel.
     */
    private final ExecutorService offloadService = Executors.newFixedThreadPool(1, Thread.ofVirtual().name("WebCenterProjectOffloadTMBean-", 0).factory());
    /**
     * This class only reads the flag. It is passed to offloadAction.execute, which is where its
     * value can change.
     */
    private final AtomicBoolean offloadRunning = new AtomicBoolean();

    @Inject
    private ProjectOffloadAction offloadAction;

    @Inject
    private Provider<ArchiveDataSource> archiveDataSource;

    @Inject
    private RequestContextController requestContextController;

    @PostConstruct
    private void init()
    {
        // The first check fires one interval after startup and then repeats every interval. The
        // timer is created non-persistent.
        timerService.createIntervalTimer(CHECK_INTERVAL, CHECK_INTERVAL, new TimerConfig(null, false));
    }

    @Timeout
    private void check(Timer t)
    {
        scheduleAction();
    }

    @Override
    @WCRAdmin
    @Lock(LockType.WRITE)
    public void triggerOffloadAction()
    {
        scheduleAction();
    }

    private void scheduleAction()
    {
        if (!ProfileDefaultFeatureFlags.WC_ALLOW_PROJECT_OFFLOADING.value())
        {
            return;
        }
        if (offloadRunning.get())
        {
            return;
        }
        if (!archiveDataSource.get().isAvailable())
        {
            return;
        }
        offloadService.execute(this::executeOffloadAction);
    }

    // Runs on the offload executor thread with an activated request context
    private void executeOffloadAction()
    {
        // The cutoff is measured from the start of the run, so a run starting at 10:00 uses a
        // cutoff of 09:00.
        Timestamp cutoff = Timestamp.from(Instant.now().minus(gracePeriod));
        requestContextController.activate();
        try
        {
            offloadAction.execute(offloadRunning, cutoff);
        }
        finally
        {
            // Deactivation sits in finally, so the context is released even when the action
            // throws.
            requestContextController.deactivate();
        }
    }

    @PreDestroy
    void onDestroy()
    {
        // shutdown stops new submissions, but it neither waits for nor interrupts an offload that
        // is already running.
        offloadService.shutdown();
    }

}
