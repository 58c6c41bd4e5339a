package com.dorviza.webcenter.wfe.plugins.vdp.injection;

import com.dorviza.webcenter.wfe.WFExecutionOutput;

/**
 * A simple callback interface for whenever a workflow calls the on complete submit endpoint.
 * <br />
 * Ultimately this should be called at the end of the completion endpoint so that the result is published by the client
 */
@FunctionalInterface
public interface ISubmitResult {
    /**
     * Receives the workflow execution output once the completion endpoint has finished its work.
     */
    void publish(WFExecutionOutput result);
}
