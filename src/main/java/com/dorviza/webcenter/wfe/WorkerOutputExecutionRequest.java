/*
 * Request for a worker to run an output-condition step, given as a Runnable, together with the WIP
 * item that tracks it.
 */
package com.dorviza.webcenter.wfe;

public class WorkerOutputExecutionRequest extends WorkerExecutionRequest {
    private final Runnable handleOutputCondition;

    public WorkerOutputExecutionRequest(Runnable handleOutputCondition, WIP wip) {
        super(wip);
        this.handleOutputCondition = handleOutputCondition;
    }

    public Runnable getHandleOutputCondition() {
        return handleOutputCondition;
    }
}
