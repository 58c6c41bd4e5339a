/*
 * Master request for an asynchronous node. It holds the async trait instance and the task
 * execution that together produce the worker-side trigger.
 */
package com.dorviza.webcenter.wfe;

import com.dorviza.webcenter.wfe.nodetraits.IAsyncNodeTrait;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.google.common.util.concurrent.SettableFuture;

public class MasterNodeExecutionRequest extends MasterExecutionRequest {

    private final IAsyncNodeTrait asyncInstance;
    private final WF_TTaskExecution wftte;

    public MasterNodeExecutionRequest(IAsyncNodeTrait asyncInstance, WF_TTaskExecution wftte, SettableFuture<Boolean> settableFuture, WIP wip) {
        super(settableFuture, wip);
        this.asyncInstance = asyncInstance;
        this.wftte = wftte;
    }

    public IAsyncNodeTrait getAsyncInstance() {
        return asyncInstance;
    }

    public WF_TTaskExecution getWftte() {
        return wftte;
    }

    @Override
    public WorkerExecutionRequest toWorkerRequest() {
        // Asks the trait for the trigger ID of this task execution and registers it as a
        // dependency trigger on the task before the worker request is built, so calling this
        // method repeatedly registers the trigger again each time.
        String asyncTrigger = asyncInstance.getUniqueTriggerID(wftte);
        wftte.addDepTrigger(asyncTrigger);
        return new WorkerNodeExecutionRequest(asyncInstance,asyncTrigger,wftte,getWIP());
    }
}
