/*
 * Holds one worker-side node execution: the task executer, a trigger string and the task
 * execution. It forwards all three to WorkerExecution and keeps copies for the getters.
 */
package com.dorviza.webcenter.wfe;

import com.dorviza.wf.eng.WF_TTaskExecution;

public class WorkerNodeExecution extends WorkerExecution {

    private final WFEngineAbstractTaskExecuter asyncInstance;
    private final String asyncTrigger;
    private final WF_TTaskExecution wftte;

    /**
     * The trigger is stored as given, with no null or empty check.
     */
    public WorkerNodeExecution(WFEngineAbstractTaskExecuter asyncInstance, String asyncTrigger, WF_TTaskExecution wftte) {
        super(asyncInstance, asyncTrigger, wftte);
        this.asyncInstance = asyncInstance;
        this.asyncTrigger = asyncTrigger;
        this.wftte = wftte;
    }

    public WFEngineAbstractTaskExecuter getAsyncInstance() {
        return asyncInstance;
    }

    public String getAsyncTrigger() {
        return asyncTrigger;
    }

    public WF_TTaskExecution getWftte() {
        return wftte;
    }

}
