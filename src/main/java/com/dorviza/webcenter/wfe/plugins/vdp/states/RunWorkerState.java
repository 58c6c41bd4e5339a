package com.dorviza.webcenter.wfe.plugins.vdp.states;

import com.dorviza.webcenter.vdp.dto.RunWorkerRequest;
import com.dorviza.webcenter.wfe.plugins.vdp.VDPJobInfo;
import com.dorviza.webcenter.wfe.plugins.vdp.VDPTokenData;
import com.dorviza.webcenter.wfe.plugins.vdp.VDPWorkflowState;
import com.dorviza.webcenter.wfe.plugins.vdp.endpoint.IVDPWorkflowEndpoint;
import com.google.inject.Inject;

/**
 * Second step in the VDP Workflow. Starts the worker job for the configured job type.
 */
public class RunWorkerState implements IVDPState
{

    /** The endpoint. */
    @Inject
    IVDPWorkflowEndpoint endpoint;

    /** The job info. */
    @Inject
    private VDPJobInfo jobInfo;

    /* (non-Javadoc)
     * @see com.dorviza.webcenter.wfe.plugins.vdp.states.IVDPState#process(com.dorviza.webcenter.wfe.plugins.vdp.VDPTokenData)
     */
    @Override
    public void process(VDPTokenData data)
    {
        // The job id is not validated here; it comes from the ticket stored during initialization.
        String jobID = data.getJobId();
        // update to the running state.
        RunWorkerRequest request = new RunWorkerRequest();
        request.setAction(this.jobInfo.getJobType());
        request.setTicket(jobID);
        // Expansion parameters are passed as jobInfo holds them, whatever the job type.
        request.setExpansionParameters(this.jobInfo.getExpansionParameters());
        this.endpoint.startJob(request);

        data.setWorkflowState(VDPWorkflowState.RUNNING);
    }

}
