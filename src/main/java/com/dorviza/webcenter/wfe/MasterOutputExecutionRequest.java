/*
 * Master request whose work is a Runnable that handles an output condition; it carries no node or
 * task execution.
 */
package com.dorviza.webcenter.wfe;

import com.google.common.util.concurrent.SettableFuture;

public class MasterOutputExecutionRequest extends MasterExecutionRequest {

    private final Runnable handleOutputCondition;

    public MasterOutputExecutionRequest(SettableFuture<Boolean> settableFuture,WIP wip,Runnable handleOutputCondition) {
        super(settableFuture,wip);
        this.handleOutputCondition = handleOutputCondition;
    }

    public Runnable getHandleOutputCondition() {
        return handleOutputCondition;
    }

    @Override
    public WorkerExecutionRequest toWorkerRequest() {
        return new WorkerOutputExecutionRequest(getHandleOutputCondition(),getWIP());
    }
}
