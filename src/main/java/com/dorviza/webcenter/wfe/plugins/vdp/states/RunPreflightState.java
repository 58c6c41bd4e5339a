/*
 * Starts a preflight worker job for the token's job ID through the workflow endpoint and marks the
 * token running.
 */
package com.dorviza.webcenter.wfe.plugins.vdp.states;

import com.dorviza.webcenter.vdp.dto.RunWorkerRequest;
import com.dorviza.webcenter.vdp.dto.VDPJobType;
import com.dorviza.webcenter.wfe.plugins.vdp.VDPTokenData;
import com.dorviza.webcenter.wfe.plugins.vdp.VDPWorkflowState;
import com.dorviza.webcenter.wfe.plugins.vdp.endpoint.IVDPWorkflowEndpoint;
import com.google.inject.Inject;

/**
 * State that starts a preflight job for the token's job.
 */
public class RunPreflightState implements IVDPState {

    @Inject
    IVDPWorkflowEndpoint endpoint;

    @Override
    public void process(VDPTokenData data) {
        // The job ID serves as the request ticket, and the state is set only after startJob
        // returns, so an exception from it leaves the token state unchanged.
        final String jobID = data.getJobId();
        RunWorkerRequest request = new RunWorkerRequest();
        request.setAction(VDPJobType.PREFLIGHT);
        request.setTicket(jobID);
        endpoint.startJob(request);

        // Default the token state to Running
        data.setWorkflowState(VDPWorkflowState.RUNNING);
    }
}
