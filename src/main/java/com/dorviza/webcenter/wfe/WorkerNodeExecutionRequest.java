/*
 * Request for a worker to run an asynchronous node: it carries the node instance, the trigger name
 * tied to that run and the task execution, alongside the WIP item from the base class.
 */
package com.dorviza.webcenter.wfe;

import com.dorviza.webcenter.wfe.nodetraits.IAsyncNodeTrait;
import com.dorviza.wf.eng.WF_TTaskExecution;

public class WorkerNodeExecutionRequest extends WorkerExecutionRequest {

    private final IAsyncNodeTrait asyncInstance;
    private final String asyncTrigger;
    /**
     * Set from the constructor's task parameter and returned by getWftte.
     */
    private final WF_TTaskExecution wftte;

    public WorkerNodeExecutionRequest(IAsyncNodeTrait asyncInstance, String asyncTrigger, WF_TTaskExecution task, WIP wip) {
        super(wip);
        this.asyncInstance = asyncInstance;
        this.asyncTrigger = asyncTrigger;
        this.wftte = task;
    }

    public IAsyncNodeTrait getAsyncInstance() {
        return asyncInstance;
    }

    public String getAsyncTrigger() {
        return asyncTrigger;
    }

    public WF_TTaskExecution getWftte() {
        return wftte;
    }
}
