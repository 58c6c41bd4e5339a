/*
 * Advances a job once its worker reports ERROR or FINISHED by downloading the report and saving
 * the job's outputs; for any other status it returns without touching the token data. With a
 * report URL, evaluateResponse first maps the report's errors, warnings and messages to the job
 * result state, then the report is uploaded to the output folder and recorded on the token.
 * Expansion jobs then save the expansion output, either unpacked file by file or as one zip.
 * Preflight jobs link the report to the artwork version. A terminal status without a report URL
 * throws.
 */
package com.dorviza.webcenter.wfe.plugins.vdp.states;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.graph.loader.IDocumentVersionLoader;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.VDPTM;
import com.dorviza.webcenter.vdp.dto.StatusResponseType;
import com.dorviza.webcenter.vdp.dto.VDPJobType;
import com.dorviza.webcenter.vdp.dto.VDPMessage;
import com.dorviza.webcenter.vdp.dto.VDPMessageLevel;
import com.dorviza.webcenter.vdp.dto.VDPWorkerResult;
import com.dorviza.webcenter.vdp.dto.WorkerStatusResponse;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.plugins.vdp.VDPJobInfo;
import com.dorviza.webcenter.wfe.plugins.vdp.VDPResultState;
import com.dorviza.webcenter.wfe.plugins.vdp.VDPTokenData;
import com.dorviza.webcenter.wfe.plugins.vdp.VDPWorkflowState;
import com.dorviza.webcenter.wfe.plugins.vdp.endpoint.IVDPWorkflowEndpoint;
import com.dorviza.webcenter.wfe.plugins.vdp.injection.IVDPSaveWorkflowResult;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;

import java.util.Map;
import java.util.logging.Logger;

/**
 * Next step in the VDP Workflow.
 */
public class CollectOutputState implements IVDPState
{
    /** The Constant EXPANSION_REPORT_SUFFIX. */
    private static final String EXPANSION_REPORT_SUFFIX = "_ExpansionReport.json";
    
    /** The Constant EXPANSION_RESULT_SUFFIX. */
    private static final String EXPANSION_RESULT_SUFFIX = "_Expansion.zip";
    
    /** The Constant PREFLIGHT_REPORT_SUFFIX. */
    private static final String PREFLIGHT_REPORT_SUFFIX = "_PreflightReport.json";

    /** The logger. */
    private static final Logger logger = LogMgr.getLogger(CollectOutputState.class);
    
    /** The endpoint. */
    @Inject
    IVDPWorkflowEndpoint endpoint;
    
    /** The uploader. */
    @Inject
    IVDPSaveWorkflowResult uploader;

    /** The vdptm. */
    @Inject
    VDPTM vdptm;

    /** The version loader. */
    @Inject
    Provider<IDocumentVersionLoader> versionLoader;
    
    /** The job info. */
    @Inject
    private VDPJobInfo jobInfo;
    
    /** The userid. */
    @Inject
    @Named("userIdentity")
    String userIdentity;
    
    /* (non-Javadoc)
     * @see com.dorviza.webcenter.wfe.plugins.vdp.states.IVDPState#process(com.dorviza.webcenter.wfe.plugins.vdp.VDPTokenData)
     */
    @Override
    public void process(VDPTokenData data)
    {
        // execute the request
        String jobId = data.validateJobId();
        String projectID = data.validateProjectId();
        String artworkVersionId = data.getArtworkVersionId();
        String artworkVersionName = data.validateArtworkVersionName();
        // The job type comes from the injected VDPJobInfo, not the token, and decides the report
        // suffix, the expansion download and the missing-output check in evaluateResponse.
        boolean isExpansion = this.jobInfo.getJobType() == VDPJobType.EXPANSION;
        WorkerStatusResponse response = this.endpoint.getStatus(jobId);
        // Other statuses fall through with the workflow state unchanged, so the token stays in
        // this step.
        if (response.getStatus() == StatusResponseType.ERROR || response.getStatus() == StatusResponseType.FINISHED)
        {
            VDPWorkerResult result = null;

            if (StringUtils.checkForValue(response.getReportURL()))
            {
                // The report is downloaded before evaluateResponse runs, so the errors that method
                // adds are already on the object passed to the uploader below.
                result = this.endpoint.downloadPreflightReport(response);

                // map failures
                CollectOutputState.evaluateResponse(response, result, data, this.jobInfo.getJobType());
                // upload the result

                String fileName = createOutputName(artworkVersionName, isExpansion ? EXPANSION_REPORT_SUFFIX : PREFLIGHT_REPORT_SUFFIX);
                // The report and every expansion file go to the same output folder and project.
                String folderID = this.jobInfo.getOutputFolderId();
                DocVersion docVersion = this.uploader.save(result, fileName, folderID , projectID);
                // The saved report is registered on the token data under its object ID and
                // generated name.
                data.getData().addFile(docVersion.getObjectID(), fileName);

                if (isExpansion)
                {
                    // This is read once outside the callback; a false isCompressAsZip means the
                    // archive is unpacked and each file is stored separately.
                    boolean shouldDecompress = !jobInfo.getOrCreateExpansionParameters().isCompressAsZip();
                    // also push the expansion as a zip if needed
                    this.endpoint.downloadExpansionResult(response, inputStream ->
                    {
                        if (shouldDecompress)
                        {
                            
                            {
                                // The returned map is keyed by file name; each entry is added to
                                // the token under that name.
                                Map<String, DocVersion> docversions = uploader.saveDecompressedExpansionResult(inputStream, folderID, projectID);
                                WFEngineTokenData tokenData = data.getData();
                                
                                for (String name : docversions.keySet())
                                {
                                    DocVersion version = docversions.get(name);
                                    tokenData.addFile(version.getObjectID(), name);
                                }
                            }
                        }
                        else
                        {
                            // For a version named "Poster.v2.pdf" this yields
                            // "Poster.v2_Expansion.zip".
                            String resultName = createOutputName(artworkVersionName, EXPANSION_RESULT_SUFFIX);
                            DocVersion expansionResult = uploader.saveExpansionResult(inputStream, resultName, folderID, projectID);
                            data.getData().addFile(expansionResult.getObjectID(), resultName);
                        }
                    });
                }
                else
                {
                    // link the output result as a attachment
                    DocVersion artwork = this.versionLoader.get().loadId(artworkVersionId)
                            .orElseThrow(() -> new WFEngineNodeExecutionException("wferror.nodocversion"));
                    // The report is attached to the artwork version; if no version matches the ID,
                    // the step fails with wferror.nodocversion before the state becomes FINISHED.
                    this.vdptm.linkPreflightReport(this.userIdentity, projectID, artwork, docVersion);
                }
                // we're finished
                data.setWorkflowState(VDPWorkflowState.FINISHED);

            }
            else
            {
                // Both branches throw the same error key and differ only in what they log.
                if (response.getStatus() == StatusResponseType.ERROR)
                {
                    logger.severe(() -> String.format("Get status returned error: %s", response.getStatusMessage()));
                    throw new WFEngineNodeExecutionException("vdp.errorstatusresponse");
                }
                else
                {
                    // This is reached when the status is FINISHED but no report URL was returned.
                    logger.severe(() -> String.format("No %s report download url returned", isExpansion ? "expansion" : "preflight"));
                    throw new WFEngineNodeExecutionException("vdp.errorstatusresponse");
                }

            }
        }
    }
    
    /**
     * Creates the output name.
     *
     * @param artworkVersionName
     *            the artwork version name
     * @param suffix
     *            the suffix
     * @return the string
     */
    private static String createOutputName(String artworkVersionName, String suffix)
    {
        // The text after the last dot is dropped, so "Poster.v2.pdf" becomes "Poster.v2" plus the
        // suffix. A name with no dot, or whose only dot is at index 0 such as ".hidden", keeps its
        // full text.
        int dotIndex = artworkVersionName.lastIndexOf('.');
        // remove the extension
        String name = dotIndex > 0 ? artworkVersionName.substring(0, dotIndex) : artworkVersionName;

        return name + suffix;
    }

    /**
     * Evaluate response.
     *
     * @param response
     *            the response
     * @param report
     *            the report
     * @param data
     *            the data
     * @param jobType
     *            the job type
     */
    public static void evaluateResponse(WorkerStatusResponse response, VDPWorkerResult report, VDPTokenData data, VDPJobType jobType)
    {
        // The report must not be null, because errors are added to it and its lists are read.
        boolean isExpansion = jobType == VDPJobType.EXPANSION;
        // The level starts at INFO and is only raised by the checks below; with nothing to raise
        // it, the result is OK.
        VDPMessageLevel level = VDPMessageLevel.INFO;
        if (response.getStatus() == StatusResponseType.ERROR)
        {
            // error
            if (StringUtils.checkForValue(response.getStatusMessage()))
            {
                // An empty status message is not added, but the level still becomes ERROR below.
                report.addError(response.getStatusMessage());
            }
            level = VDPMessageLevel.ERROR;
        }
        else if (isExpansion && !StringUtils.checkForValue(response.getDownloadURL()))
        {
            // An expansion that finished without a download URL counts as failed; that error then
            // makes the level ERROR at the next check.
            report.addError("No output file generated");
        }
        // Any error on the report, whether from the worker or added above, sets ERROR directly.
        // Warnings are only combined with the current level.
        if (!report.getErrors().isEmpty())
        {
            level = VDPMessageLevel.ERROR;
        }
        else if (!report.getWarnings().isEmpty())
        {
            level = VDPMessageLevel.getMostSevere(level, VDPMessageLevel.WARNING);
        }

        // Each individual message level is also combined with the running level through
        // getMostSevere.
        for (VDPMessage message : report.getResult())
        {
            level = VDPMessageLevel.getMostSevere(level, message.getLevel());
        }

        // map the most severe level to the job result state
        switch (level)
        {
            case ERROR:
                data.setJobResultState(VDPResultState.ERRORS);
                break;
            case WARNING:
                data.setJobResultState(VDPResultState.WARNINGS);
                break;
            // INFO, and any level other than ERROR or WARNING, maps to OK.
            default:
                data.setJobResultState(VDPResultState.OK);
        }

    }

}
