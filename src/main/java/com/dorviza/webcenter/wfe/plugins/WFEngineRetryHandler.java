/*
 * Parks a workflow token until a trigger arrives, then passes the input files on. Execute sets a
 * waiting status, registers a dependency trigger and moves the current task to a fixed status,
 * without consuming the token. handleTrigger later copies the files and task ID into new token
 * data, emits it on "wfoutput.ok", consumes the token and saves the task with another fixed
 * status. The node is hidden and not transparent.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.util.Collection;

public class WFEngineRetryHandler extends WFEngineAbstractTaskExecuter
{
    public static final String sType = "retryhandler";

    @Override
    public void Execute(WF_TTaskExecution task) throws Exception
    {
        iData.setStatus("Waiting for retry");
        // The trigger registered here is what later reaches handleTrigger; until then the token
        // stays unconsumed, so the node keeps waiting.
        task.addDepTrigger(getUniqueTriggerID(task));

        getProjectWcTaskMgr().advanceWcTaskToNewStatus(getWebCenterContext(), null, getCurrentTask(), "00001_0000000004");
        
    }

    
    @Override
    public void handleCancel(WF_TTaskExecution task, Collection<String> triggersToCancel) throws Exception {
    }
    
    @Override
    public void handleBootTrigger(WF_TTaskExecution task) throws Exception
    {
        // Only the status text is restored here; the trigger is not registered again.
        iData.setStatus("Waiting for retry");
    }


    @Override
    public void handleTrigger(WF_TTaskExecution  task, String trigger,	Object triggerData) throws Exception
    {
        iData.setStatus("");

        WFEngineTokenData outdata = new WFEngineTokenData();

        // Files and file names are parallel lists read by the same index, so each ID is paired
        // with its name.
        for (int j = 0; j < iData.getFiles().size(); j++){
            outdata.addFile(iData.getFiles().get(j),	iData.getFileNames().get(j));
        }
        outdata.setTaskID(iData.getTaskID());

        task.addOutData("wfoutput.ok", outdata);
        // Consumed after the output is added, so the copied files travel on the "wfoutput.ok"
        // channel.
        task.getWFToken().setConsumed();
        getCurrentTask().setStatusID("00001_0000000002");
        getProjectWcTaskMgr().doSaveProjectWcTask(getWebCenterContext(), getCurrentTask(), getCurrentTask().getProjectID(), new Operator("00001_0000000001"));
    }

    @Override
    public boolean isTransparent() {      
        return false;
    }

    @Override
    public String getType() {
        return sType;
    }

    
    @Override
    public String getIcon() {
        return "/custom/workflow/start-point.png";
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public String getHelpTopic() {
        return "common/wc/topic/to_systemandautonodetypes";
    }

}
