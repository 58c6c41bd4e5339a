/*
 * Stateless bean that stands between callers and the workflow engine. It changes a workflow's run
 * state (cancel, pause, continue) for a user or for the system operator. It reacts to engine error
 * events by publishing a workflow-canceled event on the event bus, and after an engine boot it
 * collects the workflows whose triggers must be fired again. It also wraps license and role
 * checks, plus database counts of workflows, tokens and triggers. Most public methods follow one
 * order: initSetup builds the context held by the shared _setupUtil, the work runs against
 * _setupUtil.getWebCenterContext(), and a finally block calls releaseConnections.
 */
package com.dorviza.webcenter.wfe;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.beans.ContextPoviderBean;
import com.dorviza.webcenter.ejb.util.auth.TrackLog;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.task.WorkflowCanceledEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.mail.EventHandlerBean;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskDB;
import com.dorviza.webcenter.src.root.WFEngineWaitDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.wf.eng.WF_TEngine;
import com.dorviza.wf.eng.WF_TEvent;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Uses bean-managed transactions, so the container does not wrap these methods in a transaction of
 * its own.
 */
@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class WFEngineWorkerBean {

    private static final Logger log = LogMgr.getLogger(WFEngineWorkerBean.class);
    /**
     * Counts handleEvent calls for getWFEventsRate; it is static, so all instances of this bean
     * share it. It is built with the system property wf.eng.trackint times 1000, so with the
     * default of 20 it gets 20000.
     */
    private static final ThroughputTracker wfEventTracker = new ThroughputTracker(Integer.getInteger
            ("wf.eng.trackint", 20) * 1000);


    @EJB
    private ContextPoviderBean contextProviderBean;

    @EJB
    private EventHandlerBean eventHandlerBean;

    @EJB
    private WFEngineBean wfEngineBean;

    @EJB
    private WFEngineTSToolBean wfEngineTSToolBean;

    @EJB
    private EventBusBean eventBus;


    /**
     * Holds the context that initSetup creates and releaseConnections frees; each method that sets
     * it up pairs this with a release in a finally block.
     */
    private EjbSetup _setupUtil = new EjbSetup();


    /**
     * Runs once after injection; a setup failure is logged and turned into a CreateException that
     * carries only the cause's message, not the exception itself.
     */
    @PostConstruct
    private void ejbCreate()
            throws CreateException {
        try {
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            log.log(Level.SEVERE, "While creating Bean ", ex);
            throw new CreateException(ex.getMessage());
        }
    }

    /**
     * Builds the web center context on _setupUtil and wraps any failure as UNKNOWN_EXCEPTION. Most
     * callers call it just before their try block, so a failure here reaches the caller without
     * passing through that caller's finally.
     */
    private void initSetup() throws WebCenterRemoteException
    {
        try {
            _setupUtil.setupWebCenterContext();
        } catch (Exception ex) {
            log.log(Level.SEVERE,ex.getMessage(),ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION ,ex);
        }
    }

    /**
     * Updates the WorkflowState
     *
     * @param userIdentity User ID
     * @param WFId         The Workflow ID
     * @param state        The new Workflow State
     * @return Whether the state was changed
     * @throws WebCenterRemoteException If the user is not valid or the update fails
     */
    public boolean updateWorkflowState(final String userIdentity, final String WFId, final int state)
            throws WebCenterRemoteException {

        // Rights are required, so this loads the task stored under WFId and checks the user
        // against its project; it sets up and releases connections itself, which is why initSetup
        // is called again below.
        validateUser(userIdentity, WFId, true);
        // The access object becomes the Operator passed on, and because it is not the system
        // operator a successful cancel also publishes an event and sends a notification.
        AccessControlObject aco=AccessControlMgr.getInstance().authenticate(userIdentity);
        initSetup();

        boolean res = false;
        try
        {
            // Any exception, including a WebCenterRemoteException from the implementation, is
            // wrapped again as UNKNOWN_EXCEPTION here.
            res = updateWorkflowStateImpl(_setupUtil.getWebCenterContext(),
                    new Operator(aco), WFId,state);

        }

        catch (Exception e)
        {
            log.log(Level.SEVERE, e.getMessage(), e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to update the Workflow State",e);
        }
        finally{
            _setupUtil.releaseConnections();
        }
        // False when the workflow has no report, the state code is not 1, 2 or 3, or the requested
        // change does not apply.
        return res;
    }

    /**
     * Cancel the workflow as the system user
     * @param WFID The Workflow ID
     * @return Whether the cancelation was prepared
     * @throws WebCenterRemoteException If the update fails
     */
    public boolean cancelWorkflow(final String WFID)
            throws WebCenterRemoteException {

        initSetup();
        boolean res = false;
        try{
            // There is no user check: the cancel runs as the fixed system operator, so
            // updateWorkflowStateImpl sends neither the canceled event nor the notification it
            // sends for real users.
            res = updateWorkflowStateImpl(_setupUtil.getWebCenterContext(),
                        new Operator("SYSTEM_000000001"), WFID,1);//1 = PE_CANCEL
        }
        catch (WebCenterRemoteException ex) {
            // Remote exceptions are passed on unchanged; only other exception types are wrapped.
            log.log(Level.SEVERE,"Failed to update the Workflow State",ex);
            throw ex;
        }
        catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to update the Workflow State",e);
        }

        finally{
            _setupUtil.releaseConnections();
        }


        return res;
    }


    /**
     * This function gets called, when an event happens.
     *
     * @param aPar The workflow engine event
     */
    @TrackLog(value = "FINER")
    public void handleEvent(final WF_TEvent aPar) {
        try {
            // Counted before any other work, so events that later fail still add to the rate.
            wfEventTracker.submit();

            String wfid = null;
            String errorMsg = null;
            boolean tokenPersistencyProblem = false;

            log.log(Level.FINE, "WF Engine Event: " + createStringFromEvent(aPar));

            // A Booted event is handled on its own and returns early; the finally still releases
            // the connections that initSetup opened.
            if(aPar.getOp().equals("Booted")) {
                initSetup();
                handleBootedEvent(_setupUtil.getWebCenterContext());
                return;
            }


            //If there was an Exception getErrorMsg is filled.
            if(aPar.getOp().equals("PPExc")) {
                // For PPExc the engine's message is used as is; when it is null, a description of
                // the event takes its place, so errorMsg is never null on this path.
                wfid = aPar.getWFID();
                if(aPar.getErrorMsg() != null) {
                    errorMsg = aPar.getErrorMsg();
                }
                else {
                    errorMsg = "Unknown Exception for WFEngine: " + createStringFromEvent(aPar);
                }
            }
            else if(aPar.getOp().equals("ErrorStopTriggered")) {
                // An ErrorStopTriggered event only leads to a cancel event when Data1's text
                // contains the token-persistency marker; other error stops end with no action.
                // Data1 must be non-null here, or toString throws and the outer catch logs it.
                wfid = aPar.getWFID();
                String error = aPar.getData1().toString();
                if (error.contains("Token-Persistency problem occurred")) {
                    tokenPersistencyProblem = true;
                }
            }

            // Only the two cases above can reach this point; any other op ends here without work.
            if (errorMsg != null || tokenPersistencyProblem) {
                //Task and workflow id must exist
                if (wfid != null) {
                    initSetup();
                    ProjectWcTaskDB taskDB = new ProjectWcTaskDB();
                    ProjectWcTask task = new ProjectWcTask();
                    // The task is looked up by the workflow ID, so each workflow is expected to
                    // have a task stored under that same ID.
                    if(taskDB.load(_setupUtil.getWebCenterContext(),wfid,task)) {
                        String projectID = task.getProjectID();
                        // For a token problem, the message is replaced with one that quotes the
                        // configured token count and data size limits from the engine factory.
                        if (tokenPersistencyProblem) {
                            WFEngineFactory wfEngineFactory = wfEngineBean.getWFFactory();
                            errorMsg = "Workflow \"" + task.getName() +
                                    "\" canceled because a token persistency problem occured. " +
                                    "Probably the maximum number of tokens (" +
                                    wfEngineFactory.getConfiguredMaxNumberOfTokens() +
                                    ") or the maximum token data size (" +
                                    wfEngineFactory.getConfiguredMaxTokenDataSize() +
                                    ") is reached.";
                        }

                        // Published as the fixed system operator, with the project ID read
                        // straight from the task and without loading the project.
                        WorkflowCanceledEvent canceledEvent = new WorkflowCanceledEvent(
                                _setupUtil.getWebCenterContext(),
                                new Operator("SYSTEM_000000001"),
                                projectID, task);
                        canceledEvent.setErrorMessage(errorMsg);
                        this.eventBus.submitEvent(canceledEvent);
                    }
                    else {
                        log.log(Level.SEVERE,"WFEngine error, but unable to load the task (" + wfid + ") Message: " + errorMsg);
                    }
                }
                else {
                    log.log(Level.WARNING, "WF id is null in event parameter of handleEvent");
                }
            }
        }
        catch(Exception ex) {
            // Every failure, including one on the Booted path, is logged and swallowed, so the
            // caller of handleEvent never sees an exception from here.
            log.log(Level.SEVERE,"Error while handling WF event",ex);
        }
        finally{
            _setupUtil.releaseConnections();
        }

    }



    /**
     * First calls the bean's handling of async node triggers after booting. Then, only when the
     * factory skips boot triggers, it fires triggers for each collected workflow. A failure for
     * one workflow is logged and the loop goes on with the next.
     */
    private void handleBootedEvent(AppContext ctx) {
        wfEngineBean.fireAsyncNodeTriggersToErrorAfterBooting();

        if(wfEngineBean.getWFFactory().isSkipBootTriggers()) {
            // fire timers for workflows which have unfired triggers
            Collection<String> wfIdsToReconsider = getWorkflowsToReconsiderAfterBooting(ctx);
            for(String wfid:wfIdsToReconsider) {
                try {
                    wfEngineBean.getWFFactory().FireTriggersForWF(wfid);
                }
                catch(Exception ex) {
                    log.log(Level.SEVERE,"Failed to fire triggers for wfid " + wfid);
                }
            }
        }
    }

    /**
     * This returns a list of all the workflows that need reconsideration in the workflow engine after a boot of the application:
     * workflows with wait nodes and workflows with possibly missed "task completed",
     * "approval finished" or "approval stage finished" triggers.
     * @param ctx The application context
     * @return All the IDs of workflows that may need some work in the workflow engine still after boot of application.
     */
    private Collection<String> getWorkflowsToReconsiderAfterBooting(AppContext ctx) {
        // A HashSet, so a workflow reported by more than one of the four sources is fired only
        // once.
        Collection<String> wfIds = new HashSet<>();
        // Each source has its own try, so a failing query is logged and the others still add their
        // IDs; the result can be partial or empty but never null.
        try {
            WFEngineWaitDB waitDB = new WFEngineWaitDB();
            Collection<String> waits = waitDB.loadWorkflowsWithWaits(ctx);
            wfIds.addAll(waits);
            log.log(Level.INFO,"Will re-add timers for workflows with wait nodes: " + waits.size());
        }
        catch (Exception e) {
            log.log(Level.SEVERE, "Failed to load wait triggers", e);
        }

        try {
            Collection<String> badWfs = this.wfEngineTSToolBean.fixWCR14_WFEngineTS_400(ctx);
            wfIds.addAll(badWfs);
            log.log(Level.INFO,"Will reconsider possible missed task completed triggers workflows: " + badWfs.size());
        }
        catch (Exception e) {
            log.log(Level.SEVERE, "Failed to load missed task completed triggers", e);
        }

        try {
            Collection<String> badWfs = this.wfEngineTSToolBean.fixWCR14_WFEngineTS_410(ctx);
            wfIds.addAll(badWfs);
            log.log(Level.INFO,"Will reconsider possible missed approval finished trigger workflows: " + badWfs.size());
        }
        catch (Exception e) {
            log.log(Level.SEVERE, "Failed to load missed approval finished triggers", e);
        }

        try {
            Collection<String> badWfs = this.wfEngineTSToolBean.fixWCR18_WFEngineTS_411(ctx);
            wfIds.addAll(badWfs);
            log.log(Level.INFO,"Will reconsider possible missed approval stage finished trigger workflows: " + badWfs.size());
        }
        catch (Exception e) {
            log.log(Level.SEVERE, "Failed to load missed approval stage finished triggers", e);
        }

        return wfIds;
    }



    /**
     * Returns the rate of WFEvents submitted to the WFEngine.
     * @return Rate of WFEvents.
     */
    public double getWFEventsRate() {
        // Reads the shared static tracker, so the rate covers events handled by every instance of
        // this bean.
        return wfEventTracker.read();
    }

    /**
     * Builds a readable description of the event.
     */
    private String createStringFromEvent(WF_TEvent aPar) {
        // Nr, WFId and Op are always written, with null shown as "null"; TKId, PCEId and ErrorMsg
        // are added only when StringUtils.checkForValue accepts them. Example: Nr 5, WFId W1 and
        // Op Booted with nothing else give "Nr: 5, WFId: W1, Op: Booted".
        StringBuilder s = new StringBuilder();
        s.append("Nr: ").append(aPar.getNr());
        s.append(", WFId: ").append(aPar.getWFID());
        s.append(", Op: ").append(aPar.getOp());

        if(StringUtils.checkForValue(aPar.getTKID())) {
            s.append(", TKId: ").append(aPar.getTKID());
        }
        if (StringUtils.checkForValue(aPar.getPCEID())) {
            s.append(", PCEId: ").append(aPar.getPCEID());
        }
        if (StringUtils.checkForValue(aPar.getErrorMsg())) {
            s.append(", ErrorMsg: ").append(aPar.getErrorMsg());
        }

        return s.toString();
    }


    /**
     * this function actually updates the WF state.
     *
     * @param operator The user performing the change
     * @param WFId The WF to be manipulated
     * @param state The state that will be set to the WF (1 = cancel, 2 = pause, 3 = continue)
     * @return Whether the state was changed
     */
    private boolean updateWorkflowStateImpl(AppContext ctx, Operator operator, final String WFId, final int state)
            throws WebCenterRemoteException {
        String userID=operator.getUserID();
        log.log(Level.INFO,"Update WF state to " + state + " of WF "+WFId+" by user " + userID);

        // The anonymous task below captures iWFEngine and WFId, which is why both are final.
        WFEngineFactory wfEngineFactory = this.wfEngineBean.getWFFactory();
        final WF_TEngine iWFEngine = wfEngineFactory.getWFEngine();
        if (iWFEngine.GetWFReport(WFId) != null)//Has to be valid to do anything (also workflow can be already canceled)
        {
            switch (state) {
                case 1: // cancel
                    try {
                        // Cancel pauses the workflow first if it is running, then prepares the
                        // cancelation and queues the delayed CancelWF. It returns true as soon as
                        // that is queued, so callers see success before the cancel itself has run.
                        if (!iWFEngine.isWFPaused(WFId)) {
                            iWFEngine.PauseWF(WFId, true, true);
                        }
                        iWFEngine.PrepareWFCancelation(WFId);
                        this.contextProviderBean.asyncExecInContextDaemon(new ContextPoviderBean.InContextExec<Object>() {
                            @Override
                            public Object exec(AppContext ctx) throws Exception {
                                // Runs later on another thread; the ctx parameter here shadows the
                                // outer one and is not used.
                                iWFEngine.CancelWF(WFId);
                                return null;
                            }
                        }, 4, TimeUnit.SECONDS);//cancel asynchronously after about 4 seconds

                        // Only non-system operators cause the canceled event and the notification;
                        // cancels coming from cancelWorkflow send neither.
                        if (!operator.isSystemUser()) {
                            ProjectWcTaskDB taskDB = new ProjectWcTaskDB();
                            ProjectWcTask task = new ProjectWcTask();
                            // A missing task or project throws inside the try, so the catch below
                            // turns it into false even though the cancel is already prepared and
                            // queued.
                            if(!taskDB.load(ctx, WFId,task)) {
                                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,"Task could not be loaded.");
                            }
                            
                            ProjectDB projectDB = new ProjectDB();
                            Project project = new Project();
                            if(!projectDB.load(ctx, task.getProjectID(), project)) {
                                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Project could not be loaded.");
                            }
                            
                            eventBus.submitEvent(new WorkflowCanceledEvent(ctx, operator, project.getObjectID(), task));
                        
                                                        
                            eventHandlerBean.NotifyOnWFCanceled(ctx,operator,task);
                        }

                        return true;
                    } catch (Exception e) {
                        log.log(Level.SEVERE, "Error while preparing WF cancelation", e);
                        return false;
                    }
                case 2: // pause
                    // Pause returns false when the workflow is already paused, so a repeated pause
                    // reports no change; otherwise the engine's result is returned.
                    if (iWFEngine.isWFPaused(WFId)) {
                        return false;
                    }
                    return iWFEngine.PauseWF(WFId, true, true);

                case 3: // continue
                    // Continue is the reverse: only a paused workflow is resumed, by calling
                    // PauseWF with false.
                    if (iWFEngine.isWFPaused(WFId)) {
                        return iWFEngine.PauseWF(WFId, false, true);
                    }else{
                        return false;
                    }
                // Any other state code changes nothing.
                default:
                    return false;
            }
        } else {
            // A workflow without a report, for example one already canceled, is left untouched.
            return false;
        }
    }

    /**
     * A refusal arrives as WebCenterRemoteException, is logged only at FINE and is rethrown
     * unchanged; any other exception is logged as SEVERE and wrapped as UNKNOWN_EXCEPTION.
     */
    public void validateAdvancedTaskManagementLicenseOrHasSignedWorkflows() throws  WebCenterRemoteException
    {
        initSetup();

        try{
            _setupUtil.validateAdvancedTaskManagementLicenseOrHasSignedWorkflows();
        }catch (WebCenterRemoteException ex) {
            log.log(Level.FINE, "No Task Management License",ex);
            throw ex;
        }
        catch (Exception ex) {
            log.log(Level.SEVERE, "Failed to check Task Management License",ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
        finally{
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Same handling as the check above, but only for the task management license.
     */
    public void validateTaskManagementLicense() throws  WebCenterRemoteException
    {
        initSetup();

        try{
            _setupUtil.validateTaskManagementLicense();
        }catch (WebCenterRemoteException ex) {
            log.log(Level.FINE, "No Task Management License",ex);
            throw ex;
        }
        catch (Exception ex) {
            log.log(Level.SEVERE, "Failed to check Task Management License",ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
        finally{
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Unlike the other checks, exceptions pass through unlogged and unwrapped; only the
     * connections are released.
     */
    public void validateTaskTypeCreation(final String userIdentity) throws  WebCenterRemoteException
    {
        initSetup();
        try{
            _setupUtil.validateTaskTypeCreator(userIdentity);
        }
        finally{
            _setupUtil.releaseConnections();
        }
    }

    /**
     * A refusal is rethrown as is, and anything else is wrapped as UNKNOWN_EXCEPTION.
     */
    public void validateProjectManager(final String userIdentity) throws  WebCenterRemoteException
    {
        initSetup();
        try{
            _setupUtil.validateProjectMgr(userIdentity);
        }catch (WebCenterRemoteException ex) {
            log.log(Level.FINE, "The User is not a Project Manager",ex);
            throw ex;
        }
        catch (Exception ex) {
            log.log(Level.SEVERE, "Failed to check if the user is a Project Manager",ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
        finally{
            _setupUtil.releaseConnections();
        }
    }

    /**
     * A blank identity is rejected before any setup. initSetup sits inside the try here, so
     * connections are released even when setup fails. With needsToHaveRighs, the task stored under
     * wfID is loaded and the user is checked against its project with the code 7; without it, only
     * the identity is checked and wfID is ignored.
     */
    public void validateUser(final String userIdentity,final String wfID,final boolean needsToHaveRighs) throws WebCenterRemoteException
    {

        if(!StringUtils.checkForValue(userIdentity)) {

            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid User Identity parameter");
        }
        else{
            try {
                initSetup();
                try {
                    if(needsToHaveRighs)
                    {
                        ProjectWcTaskDB taskDB = new ProjectWcTaskDB();
                        ProjectWcTask task = new ProjectWcTask();
                        if(!taskDB.load(_setupUtil.getWebCenterContext(),wfID,task)) {
                            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,"Task could not be loaded");
                        }

                        //check access control.
                        _setupUtil.validateProject(userIdentity, task.getProjectID(), (short) 7);
                    }
                    else{
                        EjbSetup.validateUser(userIdentity);
                    }
                }catch (WebCenterRemoteException ex) {
                    throw ex;
                }
                catch (Exception ex) {
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
                }
            } finally {
                _setupUtil.releaseConnections();
            }
        }
    }

    /**
     * Sets up, runs one count query through a new WFEngineMgrDB on the current context, then
     * releases; any failure becomes UNKNOWN_EXCEPTION with the method name in the message.
     */
    public int getTotalNumberOfWorkflows() throws WebCenterRemoteException {
        initSetup();
        WFEngineMgrDB wfeMgrDB = new WFEngineMgrDB();
        try {
            return wfeMgrDB.getTotalNumberOfWorkflows(_setupUtil.getWebCenterContext());
        }
        catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to getTotalNumberOfWorkflows", e);
        }
        finally{
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Same pattern as getTotalNumberOfWorkflows, counting tokens.
     */
    public int getTotalNumberOfTokens() throws WebCenterRemoteException {
        initSetup();
        WFEngineMgrDB wfeMgrDB = new WFEngineMgrDB();
        try {
            return wfeMgrDB.getTotalNumberOfTokens(_setupUtil.getWebCenterContext());
        }
        catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to getTotalNumberOfTokens", e);
        }
        finally{
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Same pattern, counting triggers.
     */
    public int getTotalNumberOfTriggers() throws WebCenterRemoteException {
        initSetup();
        WFEngineMgrDB wfeMgrDB = new WFEngineMgrDB();
        try {
            return wfeMgrDB.getTotalNumberOfTriggers(_setupUtil.getWebCenterContext());
        }
        catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to getTotalNumberOfTriggers", e);
        }
        finally{
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Same pattern, counting wait triggers.
     */
    public int getTotalNumberOfWaitTriggers() throws WebCenterRemoteException {
        initSetup();
        WFEngineMgrDB wfeMgrDB = new WFEngineMgrDB();
        try {
            return wfeMgrDB.getTotalNumberOfWaitTriggers(_setupUtil.getWebCenterContext());
        }
        catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to getTotalNumberOfWaitTriggers", e);
        }
        finally{
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Same pattern, counting external token data.
     */
    public int getTotalNumberOfExtTokenData() throws WebCenterRemoteException {
        initSetup();
        WFEngineMgrDB wfeMgrDB = new WFEngineMgrDB();
        try {
            return wfeMgrDB.getTotalNumberOfExtTokenData(_setupUtil.getWebCenterContext());
        }
        catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to getTotalNumberOfExtTokenData", e);
        }
        finally{
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Runs three tool-bean checks in a fixed order. The first WebCenterRemoteException is logged
     * and skips the checks after it; other exception types are not caught here.
     */
    public void checkConsistency() {
        initSetup();

        try {
            this.wfEngineTSToolBean.fixWCR14_WFEngineTS_300(_setupUtil.getWebCenterContext());
            this.wfEngineTSToolBean.fixWCR14_WFEngineTS_220(_setupUtil.getWebCenterContext());
            this.wfEngineTSToolBean.fixWCR141_WFEngineTS_230(_setupUtil.getWebCenterContext());
        }
        catch(WebCenterRemoteException e) {
            log.log(Level.SEVERE,e.getMessage(), e);
        }
        finally{
            _setupUtil.releaseConnections();
        }

    }

    /**
     * Collects trigger IDs from three tool-bean queries, each in its own try so one failure does
     * not stop the rest. The list is never null, and because it is an ArrayList, an ID reported by
     * two queries appears twice.
     */
    public Collection<String> getAsyncNodeExecutionTriggers() {
        Collection<String> triggerIDs = new ArrayList<String>();

        initSetup();

        try {
            try {
                Collection<String> badTriggers = this.wfEngineTSToolBean.fixWCR16_WFEngineTS_430(_setupUtil.getWebCenterContext());
                triggerIDs.addAll(badTriggers);
                log.log(Level.INFO,"Will error missed copy/move trigger workflows: " + badTriggers.size());
            }
            catch (Exception e) {
                log.log(Level.SEVERE, "Failed to load missed copy/move triggers", e);
            }

            try {
                Collection<String> badTriggers = this.wfEngineTSToolBean.fixWCR16_WFEngineTS_431(_setupUtil.getWebCenterContext());
                triggerIDs.addAll(badTriggers);
                log.log(Level.INFO,"Will error missed create project trigger workflows: " + badTriggers.size());
            }
            catch (Exception e) {
                log.log(Level.SEVERE, "Failed to load missed create project triggers", e);
            }

            try {
                Collection<String> badTriggers = this.wfEngineTSToolBean.fixWCR16_WFEngineTS_432(_setupUtil.getWebCenterContext());
                triggerIDs.addAll(badTriggers);
                log.log(Level.INFO,"Will error missed sync trigger workflows: " + badTriggers.size());
            }
            catch (Exception e) {
                log.log(Level.SEVERE, "Failed to load missed sync triggers", e);
            }
        }
        finally {
            _setupUtil.releaseConnections();
        }

        return triggerIDs;
    }
}
