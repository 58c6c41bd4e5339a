/*
 * Runs a workflow node that sends one input document to an external job through a state handler
 * built with Guice, then parks the workflow on a trigger. The workflow resumes when a callback, a
 * final result or a timeout arrives. The first pass runs through Execute, executeAsync and the
 * state handler. Later events come back through handleTrigger under the same trigger string. A
 * callback with a valid token resumes the handler asynchronously on a copy of the token data, in
 * OUTPUT state. Subclasses supply the connection ID, the job details, the folder parameter name,
 * the wait time and the logger.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.beans.ContextPoviderBean;
import com.dorviza.webcenter.license.LicenseMgr;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.WFEngineWait;
import com.dorviza.webcenter.src.root.WFEngineWaitDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.vdp.dto.VDPJobCompleteResponse;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.WFEngineTNameUtl;
import com.dorviza.webcenter.wfe.WFExecutionOutput;
import com.dorviza.webcenter.wfe.nodetraits.IAsyncNodeTrait;
import com.dorviza.webcenter.wfe.plugins.vdp.VDPJobInfo;
import com.dorviza.webcenter.wfe.plugins.vdp.VDPStateHandler;
import com.dorviza.webcenter.wfe.plugins.vdp.VDPTokenData;
import com.dorviza.webcenter.wfe.plugins.vdp.VDPWorkflowState;
import com.dorviza.webcenter.wfe.plugins.vdp.injection.VDPCloudModule;
import com.dorviza.webcenter.wfe.plugins.vdp.injection.VDPDamConnectionManager;
import com.dorviza.webcenter.wfe.plugins.vdp.injection.VDPWorkflowModule;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.w3c.dom.Element;

/**
 * The trigger string ties together the saved wait, the date trigger and the handler's fire
 * callback, so that handleTrigger can match every later event to this node.
 */
abstract public class WFEngineAbstractVDPExecuter extends WFEngineAbstractTaskExecuter implements IAsyncNodeTrait {

    @Override
    public void Execute(WF_TTaskExecution task) throws Exception {
        // The trigger ID created here becomes the key for every later event of this run.
        String trigger = getUniqueTriggerID(task);
        executeAsync(task, trigger);
    }

    protected abstract String getDamConnectionId(WF_TTaskExecution task);

    @Override
    public WFExecutionOutput executeAsync(WF_TTaskExecution task, String asyncTrigger) throws Exception {
        // Must run before getJobInfo, which reads the project ID to find the output folder.
        checkProject(task);

        VDPTokenData data = new VDPTokenData(iData);

        String damConnectionID = getDamConnectionId(task);
        String webURL = getWebURL();
        VDPJobInfo jobInfo = getJobInfo(task);
        VDPStateHandler stateHandler = createStatehandler(
                jobInfo, damConnectionID, webURL, asyncTrigger, getWebCenterContext());
        // The handler can fire the trigger itself through the output callback given to it in
        // createStatehandler.
        stateHandler.process(data, task);
        WFEngineWait wait = new WFEngineWait(task.getWFToken().getWFID(), asyncTrigger, getWaitTime());
        // The wait is saved and a date trigger is scheduled only when isWaitOver says the deadline
        // is not yet reached. Otherwise no timeout event is set up.
        if (!isWaitOver(wait.getWaitUntil())) {
            WFEngineWaitDB waitdb = new WFEngineWaitDB();
            waitdb.save(getWebCenterContext(), wait);
            getWFEngineBean().addDateTrigger(wait.getWaitUntil(), asyncTrigger);
        }
        // A null output means the node does not finish here. It finishes when handleTrigger passes
        // a result on to the superclass.
        return null;
    }

    private VDPJobInfo getJobInfo(WF_TTaskExecution task) throws SQLException {
        VDPJobInfo jobInfo = getSpecificJobInfo(task);

        // Exactly one input file is allowed. Zero files, or two or more, stop the node with an
        // error key.
        if (iData.getFiles().isEmpty()) {
            throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
        }
        if (iData.getFiles().size() > 1) {
            throw new WFEngineNodeExecutionException("wferror.tooManyInputDocuments");
        }

        String folderName = (String) getParameter(task, getFolderParameterName());

        // The supplier gives loadProjectFolder the error for a missing target folder. If the
        // lookup still yields an empty result, the output folder ID becomes the empty string.
        String folderid = loadProjectFolder(iData.getProjectID(),
                folderName,
                () -> new WFEngineNodeExecutionException("wferror.targetFolderNotFound"))
                .map(BaseObject::getObjectID)
                .orElse("");
        jobInfo.setOutputFolderId(folderid);
        return jobInfo;
    }

    protected abstract String getFolderParameterName();

    protected abstract VDPJobInfo getSpecificJobInfo(WF_TTaskExecution task);

    private void checkProject(WF_TTaskExecution task) throws Exception {
        String projectId = iData.getProjectID();
        // A project ID not in ID format is replaced by one derived from the token's workflow ID.
        // If there is no workflow ID, the node fails with vdp.notaskid.
        if (!IdGenerator.isIDFormat(projectId)) {
            String taskID = task.getWFToken().getWFID();
            if (!StringUtils.checkForValue(taskID)) {
                throw new WFEngineNodeExecutionException("vdp.notaskid");
            }
            String projectID = WFEngineTNameUtl.getProjectIDFromTaskID(taskID, getWebCenterContext());
            iData.setProjectID(projectID);
        }
    }

    private VDPStateHandler createStatehandler(VDPJobInfo jobInfo, String damConnectionId, String webURL, String asyncTrigger, AppContext ctx) {
        AbstractModule endpointModule = new VDPCloudModule(
                damConnectionId, webURL, asyncTrigger);
        // A new injector is built on every call. The workflow module receives a callback that
        // fires asyncTrigger on the engine bean with the handler's output.
        return Guice.createInjector(
                new VDPWorkflowModule(ctx, output -> {
                    getWFEngineBean().FireTrigger(asyncTrigger, output);
                },
                jobInfo),
                endpointModule
        ).getInstance(VDPStateHandler.class);
    }

    protected abstract Timestamp getWaitTime();

    @Override
    public void handleTrigger(WF_TTaskExecution task, String trigger, Object triggerData) throws Exception {
        // never trigger with null, this means a problem in design.
        if (triggerData == null) {
            return;
        }
        Logger logger = getLogger();
        // A byte array is a raw callback body, decoded as UTF-8 JSON. The wait is cancelled only
        // once its token is found valid.
        if (triggerData instanceof byte[]) {
            byte[] data = (byte[]) triggerData;
            logger.log(Level.INFO, "Received callback");
            handleJobCompleteResponse(VDPJobCompleteResponse.fromJSON(new String(data, StandardCharsets.UTF_8)), task, trigger);
            return;
        }
        if (triggerData instanceof WFExecutionOutput) {
            logger.log(Level.INFO, "Received end result");
            super.handleTrigger(task, trigger, triggerData);
            return;
        }
        // A Boolean marks the expired date trigger. The wait is removed, error 999 is recorded,
        // and the node ends through the superclass with an error output. Trigger data of any other
        // type is ignored.
        if (triggerData instanceof Boolean) {
            String err = "VDP workflow wait time expired";
            logger.log(Level.WARNING, err);

            cancelAndDeleteWait(trigger);
            iData.addError(999, "wferror.vdpwaitexpired");

            WFExecutionOutput executionOutput = new WFExecutionOutput();
            WFEngineTokenData tokenData = new WFEngineTokenData(iData, true);
            executionOutput.addOutputData("wfoutput.error", tokenData);
            super.handleTrigger(task, trigger, executionOutput);
        }
    }

    private void handleJobCompleteResponse(VDPJobCompleteResponse response,
                                           WF_TTaskExecution task,
                                           String trigger) throws Exception {
        String damConnectionID = getDamConnectionId(task);
        VDPDamConnectionManager manager = new VDPDamConnectionManager(damConnectionID, getWebCenterContext());
        Logger logger = getLogger();
        // A token that does not match the trigger leaves the wait in place, so the job can still
        // call back or time out.
        if (!manager.isValidCallbackToken(trigger, response.getToken())) {
            logger.warning(() -> String.format("Unauthorized/Invalid callback request attempted for trigger %s" , trigger));
            return;
        }

        cancelAndDeleteWait(trigger);
        WFEngineTokenData dataCopy = new WFEngineTokenData(this.iData, false);
        final VDPTokenData data = new VDPTokenData(dataCopy);   // don't mess with original iData, it's still needed

        // Processing goes on only when the recorded state is neither NONE nor FINISHED. Any other
        // state throws, with the token ID in the message.
        if (!(data.getWorkflowState() != VDPWorkflowState.NONE &&
                data.getWorkflowState() != VDPWorkflowState.FINISHED)) {
            throw new WFEngineNodeExecutionException("Incorrect state or state not loaded " + task.getWFToken().getID());
        }
        logger.info(() -> "Executing callback for vdp preflight job, previous state " + data.getWorkflowState());
        checkProject(task);

        data.setWorkflowState(VDPWorkflowState.OUTPUT);       // state could have been already output, depending on action implementation, so set explicitly

        String webURL = getWebURL();
        // getJobInfo runs again here, so a callback also fails unless there is exactly one input
        // file.
        VDPJobInfo jobInfo = getJobInfo(task);
        // The output step is handed to the context provider to run asynchronously. The new handler
        // gets the provider's AppContext, not the node's own context.
        getContextProviderBean().asyncExecInContextDaemon(new ContextPoviderBean.InContextExec<Object>() {
            @Override
            public Object exec(AppContext ctx) throws Exception {
                // Checks again for the OUTPUT state set above before the handler runs.
                if (data.getWorkflowState() != VDPWorkflowState.OUTPUT) {
                    throw new WFEngineNodeExecutionException("vdp.invalidresultstate");
                }
                VDPStateHandler handler = createStatehandler(jobInfo, damConnectionID, webURL, trigger, ctx);
                handler.process(data, task);
                return null;
            }
        });
    }

    @Override
    public boolean isTransparent() {
        return false;
    }

    @Override
    public boolean isUpdatingTokenData() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        // The node is available only when the license manager reports a VDP license.
        return LicenseMgr.hasVDPLicense();
    }
    protected abstract Logger getLogger();

    /**
     * Builds two elements from root's owner document: damProviders, holding a JSON array with one
     * provider name, and labelOnTop set to "1". Neither is appended to root, and the HashSet gives
     * no fixed order.
     */
    protected Collection<Element> constructDamConnectionCustomData(Element root) {
        Collection<Element> damProviderElements = new HashSet<>();
        Element damProviders = root.getOwnerDocument().createElement("damProviders");
        JSONArray json = new JSONArray();
        json.put("EskoCloud-Convert");
        damProviders.setTextContent(json.toString());
        damProviderElements.add(damProviders);

        Element labelOnTopElement = root.getOwnerDocument().createElement("labelOnTop");
        labelOnTopElement.setTextContent("1");
        damProviderElements.add(labelOnTopElement);
        return damProviderElements;
    }


}
