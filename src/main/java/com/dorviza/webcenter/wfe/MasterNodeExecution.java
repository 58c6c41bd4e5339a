/*
 * Wraps one workflow node's task executer and task execution together with a Void future. It
 * passes all three to MasterExecution and keeps its own copies of the executer and execution for
 * the getters.
 */
package com.dorviza.webcenter.wfe;

import com.dorviza.wf.eng.WF_TTaskExecution;
import com.google.common.util.concurrent.SettableFuture;

public class MasterNodeExecution extends MasterExecution {

    private final WFEngineAbstractTaskExecuter asyncInstance;
    private final WF_TTaskExecution wftte;

    public MasterNodeExecution(WFEngineAbstractTaskExecuter asyncInstance, WF_TTaskExecution wftte, SettableFuture<Void> settableFuture) {
        super(asyncInstance, wftte, settableFuture);
        this.asyncInstance = asyncInstance;
        this.wftte = wftte;
    }

    public WFEngineAbstractTaskExecuter getAsyncInstance() {
        return asyncInstance;
    }

    public WF_TTaskExecution getWftte() {
        return wftte;
    }
}
