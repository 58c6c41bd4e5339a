/*
 * Runs callbacks with a freshly set up application context and releases that context's connections
 * afterwards, either on the caller's thread or on a shared scheduled executor. execInContext is
 * the core: it sets up the context, hands it to the callback and always releases connections. The
 * async variants obtain this bean's container reference and submit a task that calls execInContext
 * through it, logging and rethrowing failures so they surface through the returned future. The
 * executor is static, shared by all instances, and is shut down through a hook registered with
 * AsyncHelper.
 */
package com.dorviza.webcenter.ejb.beans;

import com.dorviza.webcenter.async.AsyncHelper;
import com.dorviza.webcenter.async.FutureWrapper;
import com.dorviza.webcenter.ejb.util.auth.TrackLog;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.JavaRuntimeTools;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.Resource;
import jakarta.ejb.CreateException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.SessionContext;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class ContextPoviderBean {
    private static final Logger log = LogMgr.getLogger(ContextPoviderBean.class);
    /**
     * One pool for all instances of this stateless bean, so submitted tasks outlive the request
     * that submitted them.
     */
    private static final ScheduledExecutorService execService = AsyncHelper.getHelper().getNamedScheduledExecutorService("ContextPoviderBean-Async",
            JavaRuntimeTools.POOL_THREAD_COUNT, true);
    private static final AsyncHelper.ProvidesShutdown shutdown = new AsyncHelper.ProvidesShutdown() {
        @Override
        public void shutDown() {
            // shutdownNow interrupts running tasks and discards queued and scheduled ones.
            execService.shutdownNow();
        }
    };
    static {
        AsyncHelper.getHelper().addShutDownHookWeak(shutdown);
    }
    
    protected EjbSetup _setupUtil = new EjbSetup();
    
    @Resource
    private SessionContext context;

    @PostConstruct
    public void ejbCreate() throws CreateException {
        try {
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            log.log(Level.SEVERE, "While creating Bean ", ex);
            throw new CreateException(ex.getMessage());
        }
    }

    @TrackLog("FINER")
    public <T> T execInContext(final InContextExec<T> toExec) throws Exception {
        try {
            _setupUtil.setupWebCenterContext();
            return toExec.exec(_setupUtil.getWebCenterContext());
        } finally {
            // Release happens in finally, so connections are returned even when the callback
            // throws.
            _setupUtil.releaseConnections();
        }
    }
    
    public interface InContextExec<T> {
        T exec(AppContext ctx) throws Exception;
    }

    public <T> FutureWrapper<Future<T>> asyncExecInContextDaemon(final InContextExec<T> toExec) {
        // Going through the business object routes the task through the container, so
        // execInContext runs on a container-managed instance with its interceptors such as
        // TrackLog, not directly on this instance.
        final ContextPoviderBean cp = context.getBusinessObject(ContextPoviderBean.class);
        return new FutureWrapper<>(execService.submit(new Callable<T>() {
            @Override
            public T call() throws Exception {
                try {
                    return cp.execInContext(toExec);
                } catch (final Exception e) {
                    log.log(Level.SEVERE, "exception caught during async exec", e);
                    // Rethrowing makes the exception available from the future's get, wrapped in
                    // an ExecutionException.
                    throw e;
                }
            }
        }));
    }

    public <T> FutureWrapper<ScheduledFuture<T>> asyncExecInContextDaemon(final InContextExec<T> toExec, long delay, TimeUnit unit) {
        final ContextPoviderBean cp = context.getBusinessObject(ContextPoviderBean.class);
        // Same as the immediate variant, except that the task starts only after delay in unit.
        return new FutureWrapper<>(execService.schedule(new Callable<T>() {
            @Override
            public T call() throws Exception {
                try {
                    return cp.execInContext(toExec);
                } catch (final Exception e) {
                    log.log(Level.SEVERE, "exception caught during async exec", e);
                    throw e;
                }
            }
        }, delay, unit));
    }
}
