package com.dorviza.webcenter.wfe.plugins.vdp.states;

import com.dorviza.webcenter.vdp.VDPLoader;
import com.dorviza.webcenter.vdp.dto.InitializeWorkerResponse;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.plugins.vdp.VDPTokenData;
import com.dorviza.webcenter.wfe.plugins.vdp.VDPWorkflowState;
import com.dorviza.webcenter.wfe.plugins.vdp.endpoint.IVDPWorkflowEndpoint;
import com.google.inject.Inject;

/**
 * First step in the VDP workflow.
 */
public class InitializeWorkflowState implements IVDPState
{

    /** The loader. */
    @Inject
    VDPLoader loader;

    /** The endpoint. */
    @Inject
    IVDPWorkflowEndpoint endpoint;

    /* (non-Javadoc)
     * @see com.dorviza.webcenter.wfe.plugins.vdp.states.IVDPState#process(com.dorviza.webcenter.wfe.plugins.vdp.VDPTokenData)
     */
    @Override
    public void process(VDPTokenData data)
    {
        // validate that we have valid artwork (only needs to happen at startup here)
        String artworkVersionId = data.validateArtworkVersionId();
        // An artwork version without a dataset attribute fails here, before a job is created at
        // the endpoint.
        this.loader.getDataSetAttribute(artworkVersionId).orElseThrow(() -> new WFEngineNodeExecutionException("vdp.invaliddocument"));

        // initialize the endpoint
        InitializeWorkerResponse response = this.endpoint.createJob(data.validateArtworkVersionName());
        // The ticket becomes the job id used by all later states; the upload URL is used by the
        // upload state, which clears it afterwards.
        data.setJobId(response.getTicket());
        data.setUploadURL(response.getUploadURL());
        // continue on the workflow
        data.setWorkflowState(VDPWorkflowState.UPLOAD);
    }

}
