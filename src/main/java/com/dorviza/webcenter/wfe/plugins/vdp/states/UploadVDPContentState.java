package com.dorviza.webcenter.wfe.plugins.vdp.states;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.vdp.VDPGraph;
import com.dorviza.webcenter.vdp.VDPGraphOptions;
import com.dorviza.webcenter.vdp.VDPLoader;
import com.dorviza.webcenter.vdp.dto.VDPJobType;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.plugins.vdp.VDPJobInfo;
import com.dorviza.webcenter.wfe.plugins.vdp.VDPTokenData;
import com.dorviza.webcenter.wfe.plugins.vdp.VDPWorkflowState;
import com.dorviza.webcenter.wfe.plugins.vdp.endpoint.IVDPWorkflowEndpoint;
import com.dorviza.webcenter.wfe.plugins.vdp.upload.IVDPZipWriter;
import com.dorviza.webcenter.wfe.plugins.vdp.upload.ZipUploadEntity;
import com.google.inject.Inject;

import java.util.logging.Logger;

/**
 * Next step in the VDP Workflow. Uploads the data as a zip archive to the
 * preflight cloud.
 */
public class UploadVDPContentState implements IVDPState
{

    /** The logger. */
    private static final Logger logger = LogMgr.getLogger(UploadVDPContentState.class);


    /** The loader. */
    @Inject
    VDPLoader loader;

    /** The endpoint. */
    @Inject
    IVDPWorkflowEndpoint endpoint;

    /** The zip writer. */
    @Inject
    IVDPZipWriter zipWriter;

    /** The job info. */
    @Inject
    private VDPJobInfo jobInfo;

    /* (non-Javadoc)
     * @see com.dorviza.webcenter.wfe.plugins.vdp.states.IVDPState#process(com.dorviza.webcenter.wfe.plugins.vdp.VDPTokenData)
     */
    @Override
    public void process(VDPTokenData data)
    {
        // validate the input of this step
        String artworkVersionId = data.validateArtworkVersionId();
        String projectId = data.validateProjectId();
        String uploadURL = data.validateUploadURL();

        // load the zip entity for upload to the endpoint
        VDPGraphOptions options = new VDPGraphOptions();
        // Every document version in the graph goes into the upload zip, so these options decide
        // what the archive contains.
        options.includeDataset(true);
        options.includeFonts(true);
        options.includeAssets(true);

        VDPGraph graph = this.loader.buildGraph(projectId, artworkVersionId, options).orElseThrow(() -> new WFEngineNodeExecutionException("vdp.nographdata"));

        ZipUploadEntity entity = new ZipUploadEntity(artworkVersionId, graph, this.zipWriter);
        // Only expansion jobs filter the dataset; preflight always uploads it whole. Null or empty
        // ranges also leave it unfiltered.
        if(this.jobInfo.getJobType() == VDPJobType.EXPANSION)
        {
            // the ranges are applied to the dataset document of the graph
            entity.setSelectedRanges(jobInfo.getRangeFilter());
        }
        // Any failure while streaming the zip, including file read errors, becomes
        // vdp.uploadFailed; the cause is not kept.
        try
        {
            this.endpoint.uploadData(uploadURL, entity);
        }
        catch (Exception e)
        {
            throw new WFEngineNodeExecutionException("vdp.uploadFailed");
        }

        // The state advances and the upload URL is cleared only after a successful upload; on
        // failure both remain on the token.
        data.setWorkflowState(VDPWorkflowState.RUN);
        data.setUploadURL(null);
    }

}
