/*
 * Result of one WorkerExecution: it keeps the request that produced it, the resulting token data
 * and a flag marking the run as failed, all fixed at construction.
 */
package com.dorviza.webcenter.wfe;

import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;

public class WorkerExecutionResult {

    private final WorkerExecution request;
    private final WFEngineTokenData tokenData;
    private final boolean isError;

    public WorkerExecutionResult(WorkerExecution request, WFEngineTokenData tokenData, boolean isError) {
        this.request = request;
        this.tokenData = tokenData;
        this.isError = isError;
    }

    public WFEngineTokenData getTokenData() {
        return tokenData;
    }

    public WorkerExecution getRequest() {
        return request;
    }

    public boolean isError() {
        return isError;
    }

}
