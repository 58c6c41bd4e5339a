/*
 * Carries only an output-condition Runnable for the worker side; this class stores it and never
 * runs it.
 */
package com.dorviza.webcenter.wfe;

public class WorkerOutputExecution implements WorkerExecution {

    private final Runnable handleOutputCondition;

    public WorkerOutputExecution(Runnable handleOutputCondition) {
        this.handleOutputCondition = handleOutputCondition;
    }

    public Runnable getHandleOutputCondition() {
        return handleOutputCondition;
    }
}
