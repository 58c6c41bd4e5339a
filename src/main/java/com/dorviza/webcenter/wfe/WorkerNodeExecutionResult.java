/*
 * Pairs a finished node request with the output it produced, so the task and trigger it applies to
 * can be read back through the request.
 */
package com.dorviza.webcenter.wfe;

public class WorkerNodeExecutionResult {
    private final WorkerNodeExecutionRequest request;
    private final IExecutionOutput executionOutput;

    public WorkerNodeExecutionResult(WorkerNodeExecutionRequest request, IExecutionOutput executionOutput) {
        this.request = request;
        this.executionOutput = executionOutput;
    }

    public IExecutionOutput getExecutionOutput() {
        return executionOutput;
    }

    public WorkerNodeExecutionRequest getRequest() {
        return request;
    }
}
