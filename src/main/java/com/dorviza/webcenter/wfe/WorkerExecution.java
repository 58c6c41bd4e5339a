/*
 * Holder that pairs a task executer with a trigger string and an engine task-execution object, so
 * one asynchronous execution request can travel as a single value. All three fields are set once
 * in the constructor and only read back.
 */
package com.dorviza.webcenter.wfe;

import com.dorviza.wf.eng.WF_TTaskExecution;

public class WorkerExecution {

    private final WFEngineAbstractTaskExecuter asyncInstance;
    private final String asyncTrigger;
    private final WF_TTaskExecution wftte;

    public WorkerExecution(WFEngineAbstractTaskExecuter asyncInstance, String asyncTrigger,
                           WF_TTaskExecution wftte) {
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
