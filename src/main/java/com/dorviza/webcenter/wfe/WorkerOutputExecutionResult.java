/*
 * Carries the output execution request a worker handled, returned through the worker execution
 * result type.
 */
package com.dorviza.webcenter.wfe;

/**
 * Class describing an output execution result.
 */
public class WorkerOutputExecutionResult implements WorkerExecutionResult {
    /**
     * Set once in the constructor and never checked for null.
     */
    private final WorkerOutputExecutionRequest request;

    public WorkerOutputExecutionResult(WorkerOutputExecutionRequest request) {
        this.request = request;
    }

    public WorkerOutputExecutionRequest getRequest() {
        return request;
    }
}
