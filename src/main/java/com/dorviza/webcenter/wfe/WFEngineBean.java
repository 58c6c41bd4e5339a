/*
 * Fronts the workflow engine as one container singleton that owns the current WFEngineFactory,
 * starts and stops it, and routes submissions, triggers, queries and import or export checks to it
 * after license and user checks that WFEngineWorkerBean performs. A start builds a fresh factory
 * from profile settings, registers a listener that forwards engine events to the worker bean, and
 * sets the volatile started flag that getWFFactory() checks before engine calls. A stop cancels
 * this bean's EJB timers and waits for asynchronous executions before stopping the factory. Date
 * triggers are single-action EJB timers whose info is the trigger ID, and the timeout callback
 * fires that trigger. Methods run under a READ lock, so start and stop are serialized only through
 * START_GUARD.
 */
package com.dorviza.webcenter.wfe;

import com.dorviza.webcenter.cache.TaskManagementLicense;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.jdf.ExportToJDF;
import com.dorviza.webcenter.jdf.ServerStatus;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.dorviza.webcenter.src.root.ProjectCenterBean;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.UserTMBean;
import com.dorviza.wf.eng.WF_EBadWFDefinitionException;
import com.dorviza.wf.eng.WF_IEventListener;
import com.dorviza.wf.eng.WF_IPersistencyProvider;
import com.dorviza.wf.eng.WF_TEvent;
import com.dorviza.wf.iterator.WF_TIteratorLogger;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.annotation.Resource;
import jakarta.ejb.DependsOn;
import jakarta.ejb.EJB;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Lock;
import jakarta.ejb.LockType;
import jakarta.ejb.NoSuchObjectLocalException;
import jakarta.ejb.Singleton;
import jakarta.ejb.Timeout;
import jakarta.ejb.Timer;
import jakarta.ejb.TimerConfig;
import jakarta.ejb.TimerService;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One instance serves the application, and the READ lock lets any number of callers, timer
 * callbacks included, run methods at once. With bean-managed transactions the container starts no
 * transaction around these methods. DependsOn makes ProjectCenterBean initialize first, which init
 * relies on.
 */
@Singleton
@LocalBean
@TransactionManagement(value = TransactionManagementType.BEAN)
@DependsOn("ProjectCenterBean")
@Lock(LockType.READ)
public class WFEngineBean implements WFEngine {

    /**
     * Milliseconds, compared with System.currentTimeMillis(): a date trigger due within this
     * window from now is scheduled as a relative delay instead of an absolute date.
     */
    public static final long USE_DELAY_INTERVAL = 300000;
    /**
     * Lower bound in milliseconds for that relative delay, so near or past dates fire no sooner
     * than 30 seconds after scheduling.
     */
    public static final long MIN_DELAY = 30000;

    /**
     * These defaults apply when the profile has no value under the matching WF_ key; the two flags
     * count as on when the stored value is above zero.
     */
    private static final int WF_MAX_TOKEN_COUNT_DEFAULT = 5000;
    private static final int WF_MAX_TOKEN_DATA_SIZE_DEFAULT = 300000;
    private static final int WF_SKIP_BOOTTRIGGERS_DEFAULT = 1;
    private static final int WF_RUN_ASYNC_DEFAULT = 1;

    /**
     * Refreshed from WF_RUN_ASYNC on every start; true until the first start.
     */
    private volatile boolean executeAsync = true;
    /**
     * Replaced on each start and kept after stop, so getWFFactory(false) can return the last,
     * stopped factory.
     */
    private volatile WFEngineFactory sWFFactory;
    /**
     * Holds the password produced by the reset in startImpl; empty before the first start.
     */
    private String workflowPassword = "";
    private static final Logger log = LogMgr.getLogger(WFEngineBean.class);
    /**
     * Gate checked by getWFFactory(); set to true early during start and false again after a
     * failed start or a completed stop.
     */
    private volatile boolean started = false;

    /**
     * Serializes startImpl and stopImpl, which the bean-wide READ lock would otherwise let run
     * concurrently.
     */
    private final Object START_GUARD = new Object();

    /**
     * Keys and values used in the Map passed as trigger data; triggerAction names the entry that
     * tells the trigger what to do, as ForceOutput and fireAsyncNodeTriggersToErrorAfterBooting
     * show.
     */
    public static final String triggerAction = "action";
    public static final String triggerForceOutput = "forceoutput";
    public static final String triggerForceOutputOutput = "output";
    public static final String triggerCancelNode = "cancelNode";
    public static final String triggerCancelTriggers = "triggers";
    public static final String triggerAsyncError = "asyncError";
    
    /**
     * Trigger IDs read from the worker bean on each start; null until the first start.
     */
    private Collection<String> asyncTriggersToError;

    @EJB
    private ProjectCenterBean pc;

    @EJB
    private ProfileDefaultTMBean profileBean;

    @EJB
    private UserTMBean userBean;

    @EJB
    private WFEngineWorkerBean wfEngineWorkerBean;

    @Resource
    private TimerService iTimerService;

    @PostConstruct
    protected void init() {
        pc.initialize();
    }

    /**
     * Rejects the document when verifySignatureIfNeeded returns false, else hands it to the
     * running factory and returns its result. Every failure is logged and surfaces as
     * WebCenterRemoteException: existing ones pass unchanged, including the signature rejection
     * thrown inside the try, a WF_EBadWFDefinitionException becomes SUBMIT_FAILED with the
     * self-referencing text, and anything else becomes SUBMIT_FAILED with the ID and the cause
     * message appended.
     */
    public String submitWorkflow(byte[] doc, String id, String signature) throws WebCenterRemoteException {
        try {
            if (!verifySignatureIfNeeded(doc, signature)) {
                throw new WebCenterRemoteException(WFEngineErrorTags.WFENGINE_SIGNATURE_VALIDATION_FAILED,
                        "The workflow could not be started because it has an invalid signature. Workflow ID: " + id);
            }
            return getWFFactory().submitWorkflow(doc, id);
        } catch (WebCenterRemoteException ex) {
            log.log(Level.SEVERE, "Failed to submit workflow to Workflow Engine. Workflow ID: " + id, ex);
            throw ex;
        } catch (WF_EBadWFDefinitionException ex) {
            // Error message thrown when workflow contains self-referencing nodes
            log.log(Level.SEVERE, "Failed to submit workflow to Workflow Engine. Workflow ID: " + id, ex);
            // A null message becomes an empty string so the text never ends in the word null.
            String msg = ex.getMessage();
            throw new WebCenterRemoteException(WFEngineErrorTags.WFENGINE_SUBMIT_FAILED,
                    "Self-referencing nodes are not allowed. Workflow ID: " + id +
                    ". " + (msg == null ? "" : msg), ex);
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Failed to submit workflow to Workflow Engine. Workflow ID: " + id, ex);
            String msg = ex.getMessage();
            throw new WebCenterRemoteException(WFEngineErrorTags.WFENGINE_SUBMIT_FAILED,
                    "Workflow ID: " + id + (msg == null ? "" : ". " + msg), ex);
        }
    }

    /**
     * No signature or user check here; getWFFactory() throws WFENGINE_NOT_STARTED when the engine
     * is not running.
     */
    public void reTryWorkflow(String wfid, String token) throws WebCenterRemoteException {
        getWFFactory().reTryWorkflow(wfid, token);
    }

    /**
     * Same signature gate as submitWorkflow, applied to the workflow document only; the report is
     * passed on unchecked. Non-remote failures become RESUBMIT_FAILED without an extra message.
     */
    public String reSubmitWorkflow(byte[] wfDocument, byte[] wfReport, String wfid, String token, String signature) throws WebCenterRemoteException {
        try {
            if (!verifySignatureIfNeeded(wfDocument, signature)) {
                throw new WebCenterRemoteException(WFEngineErrorTags.WFENGINE_SIGNATURE_VALIDATION_FAILED,
                        "The workflow could not be started because it has an invalid signature. Workflow ID: " + wfid);
            }
            return getWFFactory().reSubmitWorkflow(wfDocument, wfReport, wfid, token);
        } catch (WebCenterRemoteException ex) {
            log.log(Level.SEVERE, "Failed to resubmit workflow to Workflow Engine. Workflow ID: " + wfid + ", token: " + token, ex);
            throw ex;
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Failed to resubmit workflow to Workflow Engine. Workflow ID: " + wfid + ", token: " + token, ex);
            throw new WebCenterRemoteException(WFEngineErrorTags.WFENGINE_RESUBMIT_FAILED, ex);
        }
    }

    /**
     * Handled entirely by the worker bean; this class makes no started check for it.
     */
    public boolean cancelWorkflow(String id) throws WebCenterRemoteException {
        return wfEngineWorkerBean.cancelWorkflow(id);
    }

    public void updateSubTask(ProjectWcTask task) throws WebCenterRemoteException {
        getWFFactory().updateSubTask(task);
    }

    /**
     * Sends the update only when the owner ID changed, compared without case, and the updated
     * task's status differs from the given status ID; otherwise nothing reaches the engine.
     */
    public void updateSubTaskOwnerChange(ProjectWcTask originalTask, ProjectWcTask updatedTask) throws WebCenterRemoteException {
        if (originalTask.getOwnerID().equalsIgnoreCase(updatedTask.getOwnerID())) {
            return;
        }
        if (updatedTask.getStatusID().equalsIgnoreCase("00001_0000000003")) {
            return ;
        }
        updateSubTask(updatedTask);
    }

    /**
     * Needs the license and a valid user, but no rights on a specific workflow, hence the null ID
     * and false.
     */
    @Override
    public String getWFActions(String userIdentity) throws WebCenterRemoteException {
        validateAdvancedTaskManagementLicenseOrHasSignedWorkflows();
        validateUser(userIdentity, null, false);
        return getWFFactory().getWFActions();
    }
    
    /**
     * userIdentity is not read in the body; both start variants share startImpl.
     */
    @WCRAdmin
    public void start(String userIdentity) throws WebCenterRemoteException {
        startImpl();
    }

    public void start() throws WebCenterRemoteException {
        startImpl();
    }

    /**
     * Fails with WFENGINE_NOT_STOPPED unless the state is STOPPED, so a STARTING or STARTED engine
     * is never replaced by a second factory.
     */
    private void startImpl() throws WebCenterRemoteException {
        synchronized (START_GUARD) {
            validateAdvancedTaskManagementLicenseOrHasSignedWorkflows();
            if (getWorkflowEngineState() != WFEngineState.STOPPED) {
                throw new WebCenterRemoteException(WFEngineErrorTags.WFENGINE_NOT_STOPPED);
            }

            // Resets the password of the given user on each start and keeps the returned value for
            // getWorkflowWebCenterLogin.
            workflowPassword = userBean.resetPassword("00001_0000000004", 40);

            // Reads the async flag and the async triggers before the factory exists, so calls made
            // during boot see this start's values.
            initOnStart();
            // A new factory per start picks up the current profile values for token count, token
            // data size and boot triggers.
            sWFFactory = new WFEngineFactory(getMaxNumberOfTokens(), getMaxTokenDataSize(), shouldSkipBootTriggers());
            // Set before Start so getWFFactory() does not reject calls made while the engine
            // boots; the finally block then leaves it equal to Start's result, so a false return
            // or any exception, even from addEventListener, leaves the state STOPPED.
            started = true;
            boolean startOk = false;
            try {
                // Registered before Start so events emitted during boot already reach the worker
                // bean.
                sWFFactory.getWFEngine().addEventListener(new WF_IEventListener() {
                    @Override
                    public void HandleEvent(WF_TEvent event) {
                        wfEngineWorkerBean.handleEvent(event);
                    }
                });
                startOk = sWFFactory.Start();
            } finally {
                started = startOk;
            }
        }
    }
    
    private void initOnStart() {
        executeAsync = shouldRunAsynchronous();
        asyncTriggersToError = wfEngineWorkerBean.getAsyncNodeExecutionTriggers();
    }

    @WCRAdmin
    public void stop(String userIdentity) throws WebCenterRemoteException {
        stopImpl();
    }

    @PreDestroy
    public void stop() {
        stopImpl();
    }
    
    /**
     * Only a fully STARTED engine may stop; STARTING and STOPPED both fail with
     * WFENGINE_NOT_STARTED.
     */
    private void stopImpl() {
        synchronized (START_GUARD) {
            validateAdvancedTaskManagementLicenseOrHasSignedWorkflows();
            WFEngineState currentState = getWorkflowEngineState();
            if (currentState != WFEngineState.STARTED) {
                throw new WebCenterRemoteException(WFEngineErrorTags.WFENGINE_NOT_STARTED);
            }

            // The factory is told to prepare, the timers are cancelled so no date trigger fires
            // into the stopping engine, and pending async work is awaited before Stop; if any step
            // throws, started stays true.
            sWFFactory.PrepareStop();
            cancelDateTimers();
            waitForAsyncOperations();
            sWFFactory.Stop();
            started = false;
        }
    }
    
    // WAIT FOR ASYNC OPERATIONS
    //==========================
    private void waitForAsyncOperations() {
        try {
            // Errors are only logged, so a failed wait does not keep the following Stop from
            // running.
            getWFFactory().waitUntilAsyncExecutionsDone();
        } catch (Exception e) {
            log.log(Level.SEVERE, "Failed to wait on asynchronous operations", e);
        }
    }
    
    // ==============================================================================================================================
    // QUERIES
    // ==============================================================================================================================

    @Override
    public String getWFReport(String userIdentity, String wfid) throws WebCenterRemoteException {
        // needsToHaveRighs is false here, unlike FireTriggersForWF and ForceOutput, which act on
        // the workflow.
        validateAdvancedTaskManagementLicenseOrHasSignedWorkflows();
        validateUser(userIdentity, wfid, false);
        return getWFFactory().getWFReport(wfid);
    }

    @Override
    public void FireTrigger(String trigger, Object data) throws WebCenterRemoteException {
        // Only the license is checked, no user; data reaches the engine as given.
        validateAdvancedTaskManagementLicenseOrHasSignedWorkflows();
        getWFFactory().FireTrigger(trigger, data);
    }

    @Override
    public void FireTriggersForWF(String userIdentity, String wfid) {
        // Requires rights on the workflow; failures are logged and rethrown, non-remote ones
        // wrapped as FIRE_TRIGGERS_FOR_WF_FAILED.
        try {
            validateAdvancedTaskManagementLicenseOrHasSignedWorkflows();
            validateUser(userIdentity, wfid, true);
            getWFFactory().FireTriggersForWF(wfid);
        } catch (WebCenterRemoteException ex) {
            log.log(Level.SEVERE, "Failed to fire triggers for workflow with ID: " + wfid, ex);
            throw ex;
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Failed to fire triggers for workflow with ID: " + wfid, ex);
            throw new WebCenterRemoteException(WFEngineErrorTags.WFENGINE_FIRE_TRIGGERS_FOR_WF_FAILED, ex);
        }
    }

    public Pair<String, String> getWorkflowWebCenterLogin() {
        // Pairs the fixed user name WORKFLOW with the password from the latest start.
        return new Pair<String, String>("WORKFLOW", workflowPassword);
    }

    public WFEngineFactory getWFFactory() throws WebCenterRemoteException {
        return getWFFactory(true);
    }

    /**
     * With the check, callers get the live factory or WFENGINE_NOT_STARTED. Without it, the stored
     * factory is returned even when stopped, and before any start a throwaway factory built from
     * current profile values is returned and not kept.
     */
    public WFEngineFactory getWFFactory(boolean checkWorkflowEngineStarted) {
        if (checkWorkflowEngineStarted && !started) {
            throw new WebCenterRemoteException(WFEngineErrorTags.WFENGINE_NOT_STARTED);
        }
        if (!checkWorkflowEngineStarted && sWFFactory == null) {
            return new WFEngineFactory(getMaxNumberOfTokens(), getMaxTokenDataSize(), shouldSkipBootTriggers());
        }
        return sWFFactory;
    }

    /**
     * Each of these getters reads the profile on every call and falls back to the class default;
     * for the two flags any value above zero means on, so 0 or a negative value turns them off.
     */
    private int getMaxNumberOfTokens() throws WebCenterRemoteException {
        return profileBean.loadOptionalLocal("WF_MAX_TOKEN_COUNT", WF_MAX_TOKEN_COUNT_DEFAULT);
    }

    private int getMaxTokenDataSize() {
        return profileBean.loadOptionalLocal("WF_MAX_TOKEN_DATA_SIZE", WF_MAX_TOKEN_DATA_SIZE_DEFAULT);
    }
    
    private boolean shouldSkipBootTriggers() {
        return profileBean.loadOptionalLocal("WF_SKIP_BOOTTRIGGERS", WF_SKIP_BOOTTRIGGERS_DEFAULT) > 0;
    }
    
    private boolean shouldRunAsynchronous() {
        return profileBean.loadOptionalLocal("WF_RUN_ASYNC", WF_RUN_ASYNC_DEFAULT) > 0;
    }
    
    public int getAsyncNodeMaxChildren(String nodeType, int defaultValue) {
        // The key ends with the node type, e.g. nodeType A reads WF_RUN_ASYNC_MAXCHILDREN_A; the
        // caller supplies the fallback.
        return profileBean.loadOptionalLocal("WF_RUN_ASYNC_MAXCHILDREN_" + nodeType, defaultValue);
    }
    
    /**
     * Fires each trigger collected at the last start with action asyncError and does nothing
     * before any start. A failing trigger is logged and the loop moves on to the next one.
     */
    public void fireAsyncNodeTriggersToErrorAfterBooting() {
        if (asyncTriggersToError != null) {
            log.log(Level.INFO, "Will fire " + asyncTriggersToError.size() + " to error after booting for asynchronous nodes");
            for (String triggerID : asyncTriggersToError) {
                try {
                    Map<String, Object> data = new HashMap<>();
                    data.put(triggerAction, triggerAsyncError);
                    getWFFactory().FireTrigger(triggerID, data);
                } catch (Exception ex) {
                    log.log(Level.SEVERE, "Failed to fire trigger " + triggerID + " after booting for asynchronous node");
                }
            }
        }
    }
    
    /**
     * Returns the value read at the last start, not the current profile setting.
     */
    public boolean isShouldRunAsynchronous() {
        return executeAsync;
    }

    @Override
    public byte[] testToEnrichWorkflowForErrorHandling(String userIdentity, byte[] xmlbytes) throws WebCenterRemoteException {
        validateAdvancedTaskManagementLicenseOrHasSignedWorkflows();
        validateUser(userIdentity, null, false);

        try {
            return getWFFactory().testToEnrichWorkflowForErrorHandling(xmlbytes);
        } catch (WebCenterRemoteException ex) {
            log.log(Level.SEVERE, "Failed Test To Enrich Workflow For Error Handling", ex);
            throw ex;
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Failed Test To Enrich Workflow For Error Handling", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
    }

    @Override
    public WF_TIteratorLogger CheckImportWorkflowXML(String userIdentity, byte[] xmlbytes, String tasktype) throws WebCenterRemoteException {
        validateTaskManagementLicense();
        validateTaskTypeCreation(userIdentity);
        return CheckImportWorkflowXML(xmlbytes, tasktype);
    }

    /**
     * The import check for a caller in the server whose rights were checked already (a task type
     * import); the task management license is required as for the remote call.
     */
    public WF_TIteratorLogger CheckImportWorkflowXML(byte[] xmlbytes, String tasktype) throws WebCenterRemoteException {
        validateTaskManagementLicense();
        try {
            // getWFFactory(false) lets the import check run while the engine is stopped.
            return getWFFactory(false).CheckImportWorkflowXML(xmlbytes, tasktype);
        } catch (WebCenterRemoteException ex) {
            log.log(Level.SEVERE, "Failed Check Import Workflow XML", ex);
            throw ex;
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Failed Check Import Workflow XML", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
    }

    @Override
    public Vector<String> CheckWorkflowDependencies(String userIdentity, byte[] xmlbytes, String tasktype) throws WebCenterRemoteException {
        validateTaskTypeCreation(userIdentity);

        try {
            validateAdvancedTaskManagementLicenseOrHasSignedWorkflows();
            return getWFFactory().CheckWorkflowDependencies(xmlbytes, tasktype);
        } catch (WebCenterRemoteException ex) {
            log.log(Level.SEVERE, "Failed to Check Workflow Dependencies", ex);
            throw ex;
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Failed to Check Workflow Dependencies", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
    }

    @Override
    public WF_TIteratorLogger EnrichExportWorkflowXML(String userIdentity, byte[] xmlbytes, String tasktype) throws WebCenterRemoteException {
        validateAdvancedTaskManagementLicenseOrHasSignedWorkflows();
        validateTaskTypeCreation(userIdentity);

        try {
            return getWFFactory().EnrichExportWorkflowXML(xmlbytes, tasktype);
        } catch (WebCenterRemoteException ex) {
            log.log(Level.SEVERE, "Failed to Enrich Export Workflow XML", ex);
            throw ex;
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Failed to Enrich Export Workflow XML", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
    }

    /**
     * Schedules a non-persistent single-action timer, lost when the server stops, whose info is
     * the trigger ID that timeout() fires. Dates less than USE_DELAY_INTERVAL ahead, or already
     * past, become a relative delay of at least MIN_DELAY: due in 10 s or an hour ago gives 30000
     * ms, due in 2 min gives 120000 ms, while due in 10 min is scheduled at the date itself.
     */
    public void addDateTrigger(Date triggerdate, String trigger) {

        TimerConfig config = new TimerConfig(trigger, false);

        long now = System.currentTimeMillis();

        if (now + USE_DELAY_INTERVAL > triggerdate.getTime()) {
            iTimerService.createSingleActionTimer(Math.max(MIN_DELAY, triggerdate.getTime() - now), config);
        } else {
            iTimerService.createSingleActionTimer(triggerdate, config);
        }
    }

    /**
     * Cancels every timer of this bean whose info equals the trigger ID, so duplicates all go;
     * per-timer remote, EJB and state errors are logged and skipped so one bad timer does not end
     * the scan.
     */
    public void cancelDateTimer(String triggerInfo) {
        Collection<Timer> timers = iTimerService.getTimers();
        for (Timer timer : timers) {
            try {
                String trigger = (String) timer.getInfo();
                if (trigger.equals(triggerInfo)) {
                    timer.cancel();
                }
            } catch (WebCenterRemoteException e) {
                log.log(Level.WARNING, "Issue when iterating over timers", e);
            } catch (NoSuchObjectLocalException e) {
                log.log(Level.WARNING, "Issue when iterating over timers", e);
            } catch (IllegalStateException e) {
                log.log(Level.WARNING, "Issue when iterating over timers", e);
            } catch (EJBException e) {
                log.log(Level.WARNING, "Issue when iterating over timers", e);
            }
        }
    }

    /**
     * Cancels all timers of this bean, logging and skipping each one that fails.
     */
    public void cancelDateTimers() {
        Collection<Timer> timers = iTimerService.getTimers();
        for (Timer timer : timers) {
            try {
                timer.cancel();
            } catch (WebCenterRemoteException e) {
                log.log(Level.WARNING, "Issue when iterating over timers", e);
            } catch (NoSuchObjectLocalException e) {
                log.log(Level.WARNING, "Issue when iterating over timers", e);
            } catch (IllegalStateException e) {
                log.log(Level.WARNING, "Issue when iterating over timers", e);
            } catch (EJBException e) {
                log.log(Level.WARNING, "Issue when iterating over timers", e);
            }
        }
    }

    @Timeout
    public void timeout(Timer timer) {
        String trigger = (String) timer.getInfo();
        try {
            getWFFactory().FireTrigger(trigger, true);

        } catch (Exception ex) {
            log.log(Level.WARNING, "Issue when firing trigger", ex);
        }
    }

    @Override
    public boolean updateWorkflowState(String userIdentity, String wfId, int state)
            throws WebCenterRemoteException {
        validateAdvancedTaskManagementLicenseOrHasSignedWorkflows();
        // The identity is passed on to the worker bean along with the new state.
        return wfEngineWorkerBean.updateWorkflowState(userIdentity, wfId, state);
    }

    private void validateTaskTypeCreation(String userIdentity) throws WebCenterRemoteException {
        wfEngineWorkerBean.validateTaskTypeCreation(userIdentity);
    }

    /**
     * needsToHaveRighs is true where the caller acts on a workflow and false for reads.
     */
    private void validateUser(String userIdentity, String wfID, boolean needsToHaveRighs) throws WebCenterRemoteException {
        wfEngineWorkerBean.validateUser(userIdentity, wfID, needsToHaveRighs);
    }
    
    private void validateAdvancedTaskManagementLicenseOrHasSignedWorkflows() throws WebCenterRemoteException {
        wfEngineWorkerBean.validateAdvancedTaskManagementLicenseOrHasSignedWorkflows();
    }
    
    public void validateTaskManagementLicense() {
        wfEngineWorkerBean.validateTaskManagementLicense();
    }

    @Override
    public ServerStatus pingJDFServer(String userIdentity, String jdfURL) throws WebCenterRemoteException {
        // Delegated without the license or user checks the other remote methods make.
        return ExportToJDF.pingJDFServer(userIdentity, jdfURL);
    }

    @Override
    public void ForceOutput(String userIdentity, String wfID, String trigger, String output)
            throws WebCenterRemoteException {
        validateAdvancedTaskManagementLicenseOrHasSignedWorkflows();
        validateUser(userIdentity, wfID, true);
        try {
            Map<String, Object> data = new HashMap<>();
            data.put(triggerAction, triggerForceOutput);
            data.put(triggerForceOutputOutput, output);
            getWFFactory().FireTrigger(trigger, data);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
    }
    
    // ===========================================
    // WORKFLOW ENGINE STATE
    // ===========================================
    
    @WCRAdmin
    public WFEngineState getWorkflowEngineState(String userIdentity) {
         // Admin variant adds the license check before reading the state.
         validateAdvancedTaskManagementLicenseOrHasSignedWorkflows();
         return getWorkflowEngineState();
    }

    /**
     * STOPPED when the flag is off; otherwise the engine's WaitUntilReady result separates STARTED
     * from STARTING. Since startImpl sets the flag before Start, callers may see STARTING during
     * boot.
     */
    public WFEngineState getWorkflowEngineState() {
        if (started) {
            if (sWFFactory.getWFEngine().WaitUntilReady(-1)) {
                return WFEngineState.STARTED;
            } else {
                return WFEngineState.STARTING;
            }
        }
        return WFEngineState.STOPPED;
    }

    @WCRAdmin
    public void restart(String userIdentity) throws WebCenterRemoteException {
        // A STARTING engine is refused rather than stopped, as stop accepts only STARTED. Stop and
        // start each take START_GUARD separately, so another caller can act between them.
        WFEngineState currentState = getWorkflowEngineState(userIdentity);
        if (currentState == WFEngineState.STOPPED) {
            start(userIdentity);
        } else if (currentState == WFEngineState.STARTED) {
            stop(userIdentity);
            start(userIdentity);
        } else if (currentState == WFEngineState.STARTING) {
            throw new WebCenterRemoteException(WFEngineErrorTags.WFENGINE_STILL_STARTING);
        }
    }
    
    // ===========================================
    // STATISTICS
    // ===========================================
    
    @WCRAdmin
    public int getTotalNumberOfWorkflows(String userIdentity) throws WebCenterRemoteException {
        // The worker bean reads these counts; this class makes no started check for them.
        validateAdvancedTaskManagementLicenseOrHasSignedWorkflows();
        return wfEngineWorkerBean.getTotalNumberOfWorkflows();
    }

    @WCRAdmin
    public int getTotalNumberOfTokens(String userIdentity) throws WebCenterRemoteException {
        validateAdvancedTaskManagementLicenseOrHasSignedWorkflows();
        return wfEngineWorkerBean.getTotalNumberOfTokens();
    }

    @WCRAdmin
    public int getTotalNumberOfTriggers(String userIdentity) throws WebCenterRemoteException {
        validateAdvancedTaskManagementLicenseOrHasSignedWorkflows();
        return wfEngineWorkerBean.getTotalNumberOfTriggers();
    }
    
    @WCRAdmin
    public int getTotalNumberOfWaitTriggers(String userIdentity) {
        validateAdvancedTaskManagementLicenseOrHasSignedWorkflows();
        return wfEngineWorkerBean.getTotalNumberOfWaitTriggers();
    }

    @WCRAdmin
    public int getTotalNumberOfExtTokenData(String userIdentity) throws WebCenterRemoteException {
        validateAdvancedTaskManagementLicenseOrHasSignedWorkflows();
        return wfEngineWorkerBean.getTotalNumberOfExtTokenData();
    }

    @WCRAdmin
    public Map<String, Integer> getQueueSizes(String userIdentity) {
        // Uses the licensed state getter, so callers without the license get an error instead of
        // an empty map.
        WFEngineState currentState = getWorkflowEngineState(userIdentity);
        return getQueueSizesImpl(currentState);
    }
    
    /**
     * Collects the QueueLength of three named debug entries under display names; an entry that is
     * missing, not a Hashtable or without an Integer length is left out. When stopped the map is
     * empty, and when reading fails midway it holds what was read so far.
     */
    private Map<String, Integer> getQueueSizesImpl(WFEngineState currentState) {
        Map<String, Integer> result = new HashMap<>();
        if (currentState != WFEngineState.STOPPED) {
            try {
                Hashtable<String, Object> debugInfo = getWFFactory().getWFEngine().getDebugInfo();
                Object worker1 = debugInfo.get("Worker1");
                Object workpool2 = debugInfo.get("WorkPool2");
                Object triggerWorker = debugInfo.get("TriggerWorker");
                if (worker1 != null && worker1 instanceof Hashtable) {
                    Hashtable<String, Object> worker1DebugInfo = (Hashtable<String, Object>) worker1;
                    Object queueLength = worker1DebugInfo.get("QueueLength");
                    if (queueLength != null && queueLength instanceof Integer) {
                        result.put("WFEng-InternalEventProcessor", (Integer) queueLength);
                    }
                }
                if (workpool2 != null && workpool2 instanceof Hashtable) {
                    Hashtable<String, Object> workpool2DebugInfo = (Hashtable<String, Object>) workpool2;
                    Object queueLength = workpool2DebugInfo.get("QueueLength");
                    if (queueLength != null && queueLength instanceof Integer) {
                        result.put("WFEng-PCEExecuting_", (Integer) queueLength);
                    }
                }
                if (triggerWorker != null && triggerWorker instanceof Hashtable) {
                    Hashtable<String, Object> triggerWorkerDebugInfo = (Hashtable<String, Object>) triggerWorker;
                    Object queueLength = triggerWorkerDebugInfo.get("QueueLength");
                    if (queueLength != null && queueLength instanceof Integer) {
                        result.put("WFEng-Triggers", (Integer) queueLength);
                    }
                }
            } catch (Exception e) {
                log.log(Level.SEVERE, "Error while asking debug info to Workflow Engine.", e);
            }
        }
        return result;
    }

    /**
     * In-server variant without the license check.
     */
    public Map<String, Integer> getQueueSizes() {
        WFEngineState currentState = getWorkflowEngineState();
        return getQueueSizesImpl(currentState);
    }
    
    @WCRAdmin
    public double getWFEventsRate(String userIdentity) {
        // No license check, unlike the other statistics.
        return wfEngineWorkerBean.getWFEventsRate();
    }

    // ===========================================
    // INTERNAL FOR WORKFLOW ENGINE
    // ===========================================
    public void checkConsistency() {
        wfEngineWorkerBean.checkConsistency();
    }

    /**
     * These three accessors return null instead of throwing when the engine is not started or the
     * factory fails, so callers must handle null.
     */
    public ExtTokenDataPersistencyProvider getExtTokenDataPersistencyProvider() {
        try {
            return getWFFactory().getExtTokenDataPersistencyProvider();
        } catch (Exception ex) {
            log.log(Level.WARNING, "Could not get persistency provider because of error. Will return null.", ex);
            return null;
        }
    }

    public WFEngineAbstractTaskExecuter getTaskExecuter(String type) {
        try {
            return getWFFactory().getTaskExecuter(type);
        } catch (Exception ex) {
            log.log(Level.WARNING, "Could not get task executor because of error. Will return null.", ex);
            return null;
        }
    }

    public WF_IPersistencyProvider getTokenPersistencyProvider() {
        try {
            return getWFFactory().getTokenPersistencyProvider();
        } catch (Exception ex) {
            log.log(Level.WARNING, "Could not get token persistency provider because of error. Will return null.", ex);
            return null;
        }
    }

    @Override
    public void startIfNotStarted(String userIdentity) {
        // Requires project-manager rights rather than admin; a start by another caller between the
        // state check and start() makes start throw WFENGINE_NOT_STOPPED.
        wfEngineWorkerBean.validateProjectManager(userIdentity);
        if (getWorkflowEngineState() == WFEngineState.STOPPED) {
            start();
        }
    }

    @Override
    public Pair<byte[], String> ExtractImportWorkflowSignature(String userIdentity, byte[] workflowXML) throws WebCenterRemoteException {
        // Separates a signature from a workflow: the text of the first s element under the first
        // extra element is trimmed and returned, and that s element is removed before the document
        // is serialized again.
        validateTaskManagementLicense();
        validateTaskTypeCreation(userIdentity);

        try {
            // Result when parsing yields no document: an empty byte array with an empty string.
            Pair<byte[], String> ret = new Pair<byte[], String>(new byte[0], new String());
            Document workflowdoc = WFEngineUtl.byteArrayToDoc(workflowXML);
            if (workflowdoc != null) {
            	String signatureTrimmed = null;
                NodeList extraList = workflowdoc.getElementsByTagName("extra");
                if (extraList.getLength() > 0) {
                    Node extra = extraList.item(0);
                    NodeList sList = ((Element) extra).getElementsByTagName("s");
                    if (sList.getLength() > 0) {
                    	Node s = sList.item(0);
                    	String signature = s.getTextContent();
                    	if(signature != null) signatureTrimmed = signature.trim();
                    	// Removing the element can leave adjacent text nodes split; normalize
                    	// merges them before serialization.
                    	s.getParentNode().removeChild(s);
                        workflowdoc.normalize();
                    }
                }

                // Also runs when there is no extra or s element, returning the re-serialized
                // document with a null signature.
                byte[] workflowBytes = WFEngineUtl.Document2ByteArray(workflowdoc);
                ret = new Pair<byte[], String>(workflowBytes, signatureTrimmed);
            }

            return ret;

        } catch (Exception ex) {
            // Any parse, DOM or serialization failure becomes SIGNATURE_EXTRACTION_FAILED.
            log.log(Level.SEVERE, "Failed Get Import Workflow Signature.", ex);
            throw new WebCenterRemoteException(WFEngineErrorTags.WFENGINE_SIGNATURE_EXTRACTION_FAILED, ex);
        }
    }

    @Override
    public boolean verifySignatureIfNeeded(byte[] workflowXML, String signature) throws WebCenterRemoteException {
        validateTaskManagementLicense();
        boolean ret = false;
        if (workflowXML == null || workflowXML.length == 0 || TaskManagementLicense.hasAdvancedTaskManagementLicense()) {
            ret = true;
        } else {
            try {
                ret = WFEngineUtl.verifySignature(workflowXML, signature);
            } catch (Exception ex) {
                log.log(Level.SEVERE, "Error during workflow signature validation.", ex);
                throw new WebCenterRemoteException(WFEngineErrorTags.WFENGINE_SIGNATURE_VALIDATION_FAILED,
                        "Error during workflow signature validation.", ex);
            }
        }
        return ret;
    }

}
