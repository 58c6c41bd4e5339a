/*
 * Drives one VDP job through its stages and publishes the node's result. process reads the
 * workflow state from the token and runs the provider-supplied state object for NONE, UPLOAD, RUN
 * and OUTPUT in that order. It re-reads the state after each one, so several stages run in one
 * call when each advances it. On FINISHED it maps the stored result state and the injected job
 * type to an output tag and publishes the token through ISubmitResult. Any exception is turned
 * into a technical error output instead.
 */
package com.dorviza.webcenter.wfe.plugins.vdp;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.vdp.dto.VDPJobType;
import com.dorviza.webcenter.wfe.WFExecutionOutput;
import com.dorviza.webcenter.wfe.plugins.vdp.injection.ISubmitResult;
import com.dorviza.webcenter.wfe.plugins.vdp.states.CollectOutputState;
import com.dorviza.webcenter.wfe.plugins.vdp.states.InitializeWorkflowState;
import com.dorviza.webcenter.wfe.plugins.vdp.states.RunWorkerState;
import com.dorviza.webcenter.wfe.plugins.vdp.states.UploadVDPContentState;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VDPStateHandler {
    private static final Logger                                    logger         = LogMgr.getLogger(VDPStateHandler.class);
    /**
     * Exception messages listed here reach the user unchanged; any other message is wrapped with
     * stage text and the cause's message.
     */
    private static final HashSet<String>                           userAllowedMessages   = new HashSet<>();
    /**
     * Output tag per result state, then per job type; UNKNOWN has no entry.
     */
    private static final Map<VDPResultState, Map<VDPJobType, String>> STATE_TAGS = new EnumMap<>(VDPResultState.class);

    @Inject
    private Provider<InitializeWorkflowState> initializeState;
    @Inject
    private Provider<UploadVDPContentState>   uploadState;
    @Inject
    private Provider<RunWorkerState>          runWorkerState;
    @Inject
    private Provider<CollectOutputState>      collectOutputState;
    @Inject
    private ISubmitResult                     onComplete;
    @Inject
    private VDPJobInfo                        jobInfo;

    static {
        userAllowedMessages.add(VDPWorkflowTags.NO_DAMCONNECTION_EXCEPTION);
        userAllowedMessages.add(VDPWorkflowTags.INVALID_DAMCONNECTION_EXCEPTION);
        // These strings must equal the exception messages exactly, since the lookup is a String
        // match in a HashSet.
        userAllowedMessages.add(String.format("The artwork document does not contain the attribute '%s'", "VDP_PREFLIGHT_REPORT"));
        userAllowedMessages.add(String.format("The artwork document does not contain the attribute '%s'", "VDP_DATASET_REFERENCE"));

        // For example, an EXPANSION job whose result is WARNINGS is published on
        // EXPANSION_OUTPUT_PREFLIGHT_WARNINGS.
        Map<VDPJobType, String> okTags = new EnumMap<>(VDPJobType.class);

        okTags.put(VDPJobType.PREFLIGHT, VDPWorkflowTags.PREFLIGHT_OUTPUT_OK);
        okTags.put(VDPJobType.EXPANSION, VDPWorkflowTags.EXPANSION_OUTPUT_OK);

        STATE_TAGS.put(VDPResultState.OK, okTags);

        Map<VDPJobType, String> errorTags = new EnumMap<>(VDPJobType.class);

        errorTags.put(VDPJobType.PREFLIGHT, VDPWorkflowTags.PREFLIGHT_OUTPUT_ERRORS);
        errorTags.put(VDPJobType.EXPANSION, VDPWorkflowTags.EXPANSION_OUTPUT_PREFLIGHT_ERRORS);

        STATE_TAGS.put(VDPResultState.ERRORS, errorTags);

        Map<VDPJobType, String> warningTags = new EnumMap<>(VDPJobType.class);

        warningTags.put(VDPJobType.PREFLIGHT, VDPWorkflowTags.PREFLIGHT_OUTPUT_WARNINGS);
        warningTags.put(VDPJobType.EXPANSION, VDPWorkflowTags.EXPANSION_OUTPUT_PREFLIGHT_WARNINGS);

        STATE_TAGS.put(VDPResultState.WARNINGS, warningTags);
    }

    public void process(VDPTokenData data, WF_TTaskExecution task) {
        try {
            // RUNNING has no branch here, so a token left in that state matches no check and
            // nothing is published on this call.
            if (data.getWorkflowState() == VDPWorkflowState.NONE) {
                initializeState.get().process(data);
            }

            if (data.getWorkflowState() == VDPWorkflowState.UPLOAD) {
                uploadState.get().process(data);
            }

            if (data.getWorkflowState() == VDPWorkflowState.RUN) {
                runWorkerState.get().process(data);
            }

            if (data.getWorkflowState() == VDPWorkflowState.OUTPUT) {
                collectOutputState.get().process(data);
            }

            if (data.getWorkflowState() == VDPWorkflowState.FINISHED) {

                logger.log(Level.INFO, "VDP State Finished");

                WFExecutionOutput executionOutput = new WFExecutionOutput();

                VDPResultState    state           = data.getJobResultState();
                Map<VDPJobType, String> jobStrings      = STATE_TAGS.get(state);

                // UNKNOWN, and any result state without a map entry, ends here as a technical
                // error.
                if (jobStrings == null) {
                    terminateWithError(data, VDPWorkflowTags.INVALID_RESULT_STATE);
                }
                else {
                    // A job type missing from the inner map gives an empty tag rather than an
                    // exception.
                    executionOutput.addOutputData(jobStrings.getOrDefault(jobInfo.getJobType(), ""), data.getData());
                    onComplete.publish(executionOutput);
                }
            }
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, String.format("SEVERE ERROR IN THE EXECUTE METHOD (WFID: %s, PCEID: %s) - VDPStateHandler processing error", task.getWFToken().getWFID(),
                    task.getWFToken().getPCEID()), e);

            // A null message is not in the set, so it is always wrapped.
            String message = e.getMessage();

            // For example, an exception carrying vdp.nodamconnection is shown as is, while one
            // carrying vdp.nocloudjob gets the wrapped text, using the cause's message when there
            // is a cause.
            if (!userAllowedMessages.contains(message)) {
                // The state is read at catch time, so the message names the stage reached, which
                // may be later than the one the call started in.
                message = "An error was logged while executing this node, " + getHumanReadableStateMessage(data) + " See log file for details. Technical error: " +
                          (e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
            }

            terminateWithError(data, message);
        }
    }

    private String getHumanReadableStateMessage(VDPTokenData data) {
        // RUNNING has no case and falls through to the empty string.
        switch (data.getWorkflowState()) {
            case NONE:
                return "during initialization.";
            case UPLOAD:
                return "during uploading of the documents to the cloud.";
            case RUN:
                return "during the running of the job on the cloud.";
            case OUTPUT:
                return "during output collection.";
            case FINISHED:
                return "during finalization.";
        }
        return "";
    }

    private void terminateWithError(VDPTokenData data, String message) {
        // Adds error 999 with the message to the job's token data, then wraps that same data in a
        // new WFEngineTokenData and publishes it on OUTPUT_TECHNICAL_ERROR.
        data.getData().addError(999, message);

        WFExecutionOutput executionOutput = new WFExecutionOutput();
        WFEngineTokenData tokenData      = new WFEngineTokenData(data.getData(), true);

        executionOutput.addOutputData(VDPWorkflowTags.OUTPUT_TECHNICAL_ERROR, tokenData);
        onComplete.publish(executionOutput);
    }
}
