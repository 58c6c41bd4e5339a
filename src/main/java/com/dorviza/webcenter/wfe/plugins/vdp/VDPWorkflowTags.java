/*
 * Shared string constants for the VDP plugins: keys for the token map, error message keys thrown
 * as exception messages, and the workflow output tags that results are published on.
 */
package com.dorviza.webcenter.wfe.plugins.vdp;

public class VDPWorkflowTags {
    public static final String CLOUD_TOKEN                  = "cloud_token";
    public static final String REPO_ID                      = "convert_repository_id";
    public static final String WORKSPACE_NAME               = "convert_workspace_name";
    /**
     * TOKEN_TYPE is the key of the nested map in the token data, and TOKEN_STATE, TOKEN_UPLOAD_URL
     * and TOKEN_RESULT_TYPE are keys inside that map. If any of them is renamed, values already
     * stored under the old name are no longer found.
     */
    public static final String TOKEN_TYPE                   = "vdpdata";
    public static final String TOKEN_STATE                  = "state";
    public static final String TOKEN_UPLOAD_URL             = "upload_url";
    public static final String TOKEN_RESULT_TYPE            = "result_type";
    public static final String EXPANSION_MODE_ONE_MULTIPAGE_PDF            = "vdpexpansion.mode.oneMultiPagePdf";
    public static final String EXPANSION_MODE_MULTIPLE_PDF            = "vdpexpansion.mode.multiplePdf";
    /**
     * These keys are thrown as exception messages. Only NO_DAMCONNECTION_EXCEPTION and
     * INVALID_DAMCONNECTION_EXCEPTION pass to the user unchanged in VDPStateHandler; the rest are
     * wrapped in a longer text.
     */
    public static final String WORKFLOW_ERROR               = "vdp.workflowerror";
    public static final String NO_ARTWORK_VERSION_ID        = "vdp.noartworkversionid";
    public static final String NO_TASK_ID                   = "vdp.notaskid";
    public static final String NO_PROJECT_ID                = "vdp.noprojectid";
    public static final String NO_JOB_ID                    = "vdp.nocloudjob";
    public static final String NO_GRAPH_GENERATED            = "vdp.nographdata";
    public static final String UPLOAD_FAILED                = "vdp.uploadFailed";
    public static final String INVALID_GRAPH_GENERATED            = "vdp.invalidgraphdata";
    public static final String NO_UPLOAD_URL                = "vdp.nouploadurl";
    public static final String NO_CLOUD_TOKEN               = "vdp.nocloudtoken";
    public static final String NO_REPOSITORY_ID               = "vdp.norepositoryid";
    public static final String NO_WORKSPACE_NAME               = "vdp.noworkspacename";
    public static final String FAILED_PREFLIGHT_SAVE        = "vdp.failedpreflightsave";
    public static final String INVALID_RESULT_STATE         = "vdp.invalidresultstate";
    public static final String ERROR_STATUS_RESPONSE        = "vdp.errorstatusresponse";
    public static final String INVALID_DOCUMENT             = "vdp.invaliddocument";
    public static final String DOCUMENT_VERSION_NOT_FOUND   = "wferror.nodocversion";
    public static final String WAIT_TIME_EXPIRED            = "wferror.vdpwaitexpired";
    public static final String NO_DAMCONNECTION_EXCEPTION   = "vdp.nodamconnection";
    public static final String INVALID_DAMCONNECTION_EXCEPTION   = "vdp.invaliddamconnection";

    /**
     * VDPStateHandler picks these tags from the result state and job type. The preflight tags must
     * equal the strings listed in WFEngineVDPPreflight.getWorkflowOutputs.
     */
    public static final String EXPANSION_OUTPUT_OK          = "wfoutput.expansionok";
    public static final String EXPANSION_OUTPUT_PREFLIGHT_WARNINGS = "wfoutput.expansionpreflightwarnings";
    public static final String EXPANSION_OUTPUT_PREFLIGHT_ERRORS = "wfoutput.expansionpreflighterrors";
    public static final String PREFLIGHT_OUTPUT_OK          = "wfoutput.preflightok";
    public static final String PREFLIGHT_OUTPUT_WARNINGS    = "wfoutput.preflightwarnings";
    public static final String PREFLIGHT_OUTPUT_ERRORS      = "wfoutput.preflighterrors";
    /**
     * Every technical failure in VDPStateHandler is published on this tag, and the preflight node
     * lists it as wfoutput.error.
     */
    public static final String OUTPUT_TECHNICAL_ERROR		= "wfoutput.error";
}
