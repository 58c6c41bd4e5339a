/*
 * Holds one timed wait of a workflow: the workflow ID, the trigger ID and the time to wait until.
 * The setters and the three-argument constructor set the modified flag, and clear resets the three
 * fields to empty IDs and no time.
 */
package com.dorviza.webcenter.src.root;

import java.sql.Timestamp;

/**
 * A timed wait of a workflow: the trigger to fire and when (wf_waittriggers).
 */
public class WFEngineWait extends BaseObject implements java.io.Serializable {

    protected String _WorkflowID = "";
    protected String _TriggerID = "";
    protected Timestamp _WaitUntil = null;

    @Override
    public void clear() {
        super.clear();
        _WorkflowID = "";
        _TriggerID = "";
        _WaitUntil = null;
    }

    public String getWorkflowID() {
        return _WorkflowID;
    }

    public void setWorkflowID(String value) {
        _WorkflowID = value;
        _Modified = true;
    }

    public String getTriggerID() {
        return _TriggerID;
    }

    public void setTriggerID(String value) {
        _TriggerID = value;
        _Modified = true;
    }

    public Timestamp getWaitUntil() {
        return _WaitUntil;
    }

    public void setWaitUntil(Timestamp value) {
        _WaitUntil = value;
        _Modified = true;
    }


    public WFEngineWait() {
    }

    /**
     * The fields are assigned directly, not through the setters, and the modified flag is set once
     * at the end.
     */
    public WFEngineWait(String workflowID, String triggerID, Timestamp waitUntil) {
        _WorkflowID = workflowID;
        _TriggerID = triggerID;
        _WaitUntil = waitUntil;
        _Modified = true;
    }
}
