package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.webcenter.cloud.contentextraction.ContentExtractionRequestBuilder;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.jwt.JWTManagerBean;
import com.dorviza.webcenter.jwt.subjects.IJWTSubject;
import com.dorviza.webcenter.jwt.subjects.TopicAndTriggerSubject;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.profile.defaults.ProfileDefaultFeatureFlags;
import com.dorviza.webcenter.src.dam.eskocloud.EskoCloudExtractService;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Perspective;
import com.dorviza.webcenter.src.root.PerspectiveDB;
import com.dorviza.webcenter.src.root.WFEngineWait;
import com.dorviza.webcenter.src.root.WFEngineWaitDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.WFExecutionOutput;
import com.dorviza.webcenter.wfe.nodetraits.IAsyncNodeTrait;
import com.dorviza.webcenter.wfe.nodetraits.ICustomBootNodeTrait;
import com.dorviza.webcenter.wfe.shared.WFEngineConstants;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.webcenter.wfe.trigger.ContentExtractionResultTrigger;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.google.gson.Gson;

import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/// This workflow node sends documents to the Extract API to extract
/// their content.
///
/// Because the extraction process is asynchronous, this class is an
/// IAsyncNodeTrait.
/// The perspective will be a JSON file.
///
/// The node can be in 3 states:
/// <ol>
/// <li>the node is waiting for the callback from the Extract API; in this phase, the node is waiting for a trigger to be
/// executed. This trigger is unique and can be used to retrieve the wait in the database.</li>
/// <li>the node has received the callback from the Extract API and is waiting to be boot triggered to handle
/// completion once the perspective has been saved.</li>
/// <li>the node has finished execution and received the WFExecutionOutput that can be handled conventionally</li>
/// </ol>
public class WFEngineContentExtraction extends WFEngineContentAbstractTask
        implements IAsyncNodeTrait, ICustomBootNodeTrait {
    private static final Logger sLogger = LogMgr.getLogger(WFEngineContentExtraction.class);

    private static final String TAB_TEXT = "text";
    private static final String TAB_RESTRICTIONS = "restrictions";

    private static final String PARAM_ELEMENT_TYPES = "elementTypes";
    private static final String PARAM_EXCLUDE_LAYERS = "excludeLayers";
    private static final String PARAM_EXCLUDE_SEPARATIONS = "excludeSeparations";
    private static final String PARAM_CROP = "crop";
    private static final String PARAM_PAGE_NUMBERS = "pageNumbers";

    /**
     * The values offered by the crop Enum in this order; the empty first entry allows no crop to
     * be chosen.
     */
    private static final List<String> CROP_OPTIONS = List.of(
            "",
            "trimbox",
            "mediabox",
            "cropbox",
            "bleedbox",
            "artbox",
            "cadbox",
            "intelligent"
    );

    private static final String WF_ERROR_API_CALL_FAILED = "wferror.contentExtraction.apiCallFailed";
    private static final String WF_ERROR_EXCEPTION_DURING_CALL = "wferror.contentExtraction.exceptionDuringCall";
    private static final String WF_ERROR_FAILED_OR_TIMED_OUT = "wferror.contentExtraction.failedOrTimedOut";
    private static final String WF_ERROR_TIMEOUT = "wferror.contentExtraction.timeout";
    private static final String WF_ERROR_CALLBACK = "wferror.contentExtraction.callbackError";
    private static final String WF_WARNING_LANGUAGE_FALLBACK = "wfwarning.contentExtraction.languageFallback";

    @Override
    public String getType() {
        return "contentExtraction";
    }

    @Override
    public String getIcon() {
        return "/workflow/images/AutomaticTask-Extract-Content.png";
    }

    @Override
    public String getHelpTopic() {
        return "common/wc/reference/re_wc_ContentExtraction";
    }

    @Override
    public boolean isTransparent() {
        return false;
    }

    @Override
    public boolean isUpdatingTokenData() {
        // The node writes ct_error, ct_warning and the processed flags into the file token data.
        return true;
    }

    @Override
    public String[] getMenus() {
        return new String[] {TAB_TEXT, TAB_RESTRICTIONS};
    }

    /**
     * The arrays from getParameterKeys, getParameterTypes and getParameterClasses are read by
     * index and must stay aligned per menu. For restrictions, crop is the third key, the "Enum"
     * type and the CROP_OPTIONS array.
     */
    @Override
    public String[] getParameterKeys(String menu) {
        String[] result;
        switch (menu) {
            case TAB_TEXT -> result = new String[]{PARAM_ELEMENT_TYPES};
            case TAB_RESTRICTIONS -> result = new String[]{PARAM_EXCLUDE_LAYERS, PARAM_EXCLUDE_SEPARATIONS, PARAM_CROP, PARAM_PAGE_NUMBERS};
            default -> result = new String[0];
        }
        return result;
    }

    @Override
    public String[] getParameterTypes(String menu) {
        String[] result;
        switch (menu) {
            case TAB_TEXT -> result = new String[]{"MultiParameters"};
            case TAB_RESTRICTIONS -> result = new String[]{"String", "String", "Enum", "String"};
            default -> result = new String[0];
        }
        return result;
    }

    @Override
    public Object[] getParameterClasses(String menu) {
        Object[] result;
        switch (menu) {
            case TAB_TEXT -> result = new Object[]{""};
            case TAB_RESTRICTIONS -> result = new Object[]{"", "", CROP_OPTIONS.toArray(String[]::new), ""};
            default -> result = new Object[0];
        }
        return result;
    }

    /// Main execution entry point. Generates a unique trigger and delegates to [IAsyncNodeTrait#executeAsync].
    @Override
    public void Execute(WF_TTaskExecution task) throws Exception {
        String trigger = getUniqueTriggerID(task);
        sLogger.log(Level.INFO, "Execute called. Generated triggerID: {0}", trigger);
        executeAsync(task, trigger);
    }

    /// Execute the Extract Text API asynchronously, one asynchronous request per document.
    /// This method only submits all documents to the Extract API asynchronously; results come back
    /// through callbacks for those documents. Once it's done, it will setup a wait and return.
    ///
    /// @param task The workflow task execution.
    /// @param asyncTrigger The trigger ID to associate with this call.
    /// @return the node output if every submission already failed, otherwise null to continue waiting.
    @Override
    public WFExecutionOutput executeAsync(WF_TTaskExecution task, String asyncTrigger) throws Exception {
        // Checked before anything else, so a disabled flag leaves existing perspectives and file
        // flags untouched.
        if (!isEnabled()) {
            sLogger.log(Level.WARNING, "Content Extraction is not allowed: feature flag WC_ENABLE_CONTENT_EXTRACTION is disabled (PCM license may be missing or expired).");
            throw new WFEngineNodeExecutionException("wferror.contentExtractionNotAllowed");
        }
        sLogger.log(Level.INFO, "executeAsync started with asyncTrigger: {0}", asyncTrigger);

        // With no input documents there is nothing to submit or wait for, so the node fails at
        // once.
        if (iData.getFiles().isEmpty()) {
            sLogger.log(Level.WARNING, "No input documents found, throwing exception");
            throw new WFEngineNodeExecutionException("wferror.docnotfound");
        }

        sLogger.log(Level.INFO, "Processing {0} input file(s)", iData.getFiles().size());

        // Reset all processed flags to false
        resetFiles();

        // Delete any existing content extraction perspectives to ensure clean execution state within this WF node
        deleteExistingContentExtractionPerspectives();

        // Parse element types from parameters
        List<ContentExtractionRequestBuilder.ElementTypeEntry> elementTypes = null;
        Object rawElementTypes = getParameter(task, PARAM_ELEMENT_TYPES);
        // An IllegalArgumentException is rethrown with its message kept. Any other parse failure
        // becomes the missingDescription workflow error.
        try {
            elementTypes = ContentExtractionRequestBuilder.parseElementTypes(rawElementTypes);
        } catch (IllegalArgumentException e) {
            sLogger.log(Level.SEVERE, "Failed to parse element types. Raw parameter value: {0}, type: {1}",
                    new Object[]{rawElementTypes, rawElementTypes != null ? rawElementTypes.getClass().getName() : "null"});
            sLogger.log(Level.SEVERE, "Element type parsing error: {0}", e.getMessage());
            throw new IllegalArgumentException(e.getMessage(), e);
        } catch (Exception e) {
            sLogger.log(Level.SEVERE, "Failed to parse element types. Raw parameter value: {0}, type: {1}",
                    new Object[]{rawElementTypes, rawElementTypes != null ? rawElementTypes.getClass().getName() : "null"});
            sLogger.log(Level.SEVERE, "Element type parsing exception details:", e);
            throw new WFEngineNodeExecutionException("wferror.contentExtraction.missingDescription");
        }

        // A null or empty result is rejected before any perspective work or API call.
        if (elementTypes == null || elementTypes.isEmpty()) {
            throw new WFEngineNodeExecutionException("wferror.contentExtraction.noElementTypeConfigured");
        }

        // Each restriction parameter is cast to String, so a non-String value throws
        // ClassCastException here.
        String excludeLayers = (String) getParameter(task, PARAM_EXCLUDE_LAYERS);
        String excludeSeparations = (String) getParameter(task, PARAM_EXCLUDE_SEPARATIONS);
        String crop = (String) getParameter(task, PARAM_CROP);
        String pageNumbers = (String) getParameter(task, PARAM_PAGE_NUMBERS);

        sLogger.log(Level.FINE, "Parsed restrictions: excludeLayers={0}, excludeSeparations={1}, crop={2}, pageNumbers={3}",
                new Object[]{excludeLayers, excludeSeparations, crop, pageNumbers});

        ContentExtractionRequestBuilder.ExtractTextParameters extractTextParams =
                ContentExtractionRequestBuilder.buildExtractTextParameters(
                        excludeLayers,
                        excludeSeparations,
                        crop,
                        pageNumbers,
                        elementTypes,
                        Collections.emptyList()
                );

        // Serialize parameters to JSON
        Gson gson = new Gson();
        // Built once and sent unchanged with every document in this run.
        String parametersJson = gson.toJson(extractTextParams);

        sLogger.log(Level.INFO, "Extract text parameters: {0}", parametersJson);

        // Generate callback URL and create a JWT for the callback.
        String webUrl = getWebURL();
        // One token is built for the trigger and shared by every document's callback. It is tied
        // to asyncTrigger, so it does not identify a single document; the docversionID comes from
        // the URL.
        IJWTSubject subject = new TopicAndTriggerSubject("content-extraction-callback-", asyncTrigger);
        String jwtToken = LocalBeanFinder.find(JWTManagerBean.class).createJWT(subject);
        Map<String, String> callbackQueryParams = new HashMap<>();
        callbackQueryParams.put("token", jwtToken);

        var eskoCloudExtractService = new EskoCloudExtractService();
        AppContext ctx = getWebCenterContext(); // Reuse context

        DocVersionDB docVersionDB = new DocVersionDB();

        // Call Extract Text API asynchronously for each document
        for (String docVersionID : iData.getFiles()) {
            sLogger.log(Level.INFO, "Submitting async extraction for document: {0}", docVersionID);

            try {
                // Load document version
                DocVersion docVersion = new DocVersion();
                docVersionDB.load(ctx, docVersionID, docVersion);

                // Get the file using the fileAPI
                RemoteFile remoteFile = ctx.fileAPI().getDocVersionFile(docVersion);
                String fileName = remoteFile.getFileName();

                // Determine callback URL for this specific document. To ease subsequent processing, we
                // also include the task ID in the callback URL query parameters:
                var callbackUrl = "%sapi/wf_content_extraction/callback?triggerID=%s&docversionID=%s&taskID=%s"
                        .formatted(webUrl, asyncTrigger, docVersionID, getCurrentTask().getObjectID());

                sLogger.log(Level.INFO, "Callback URL: {0}", callbackUrl);

                // Call async API with document stream
                sLogger.log(Level.INFO, "Calling async Extract Text API for document {0}, fileName={1}", new Object[]{docVersionID, fileName});

                EskoCloudExtractService.AsyncExtractTextResult result;
                // The stream is closed after the call returns or throws, and before the result is
                // checked.
                try (InputStream fileStream = remoteFile.openInputStream()) {
                    result = eskoCloudExtractService.extractTextAsync(
                            fileName,
                            fileStream,
                            parametersJson,
                            callbackUrl,
                            callbackQueryParams,
                            null // No auth header
                    );

                }

                // A failed submission is marked processed with an error right away, because no
                // callback will come for it. Otherwise the node would wait until the timeout.
                if (result.success()) {
                    sLogger.log(Level.INFO, "Async extraction started for document {0}, jobId={1}",
                            new Object[]{docVersionID, result.jobId()});
                } else {
                    sLogger.log(Level.SEVERE, "Failed to extract content for document {0}: {1}",
                            new Object[]{docVersionID, result.responseBody()});
                    // If the initial call fails, mark as processed with error immediately
                    iData.setFileProperty(docVersionID, "ct_error", WF_ERROR_API_CALL_FAILED);
                    iData.setFileProcessed(docVersionID, true);
                }

            } catch (Exception e) {
                sLogger.log(Level.SEVERE, "Exception starting async extraction for document " + docVersionID, e);
                // If exception occurs, mark as processed with error
                iData.setFileProperty(docVersionID, "ct_error", WF_ERROR_EXCEPTION_DURING_CALL);
                iData.setFileProcessed(docVersionID, true);
            }
        }

        // Check if all files were processed synchronously (rare, but possible if API call fails for all)
        if (iData.allFilesProcessed()) {
            // Should probably be handled via the trigger mechanism for consistency,
            // but in this case we can return the result directly
            return handleNodeOutput(task);
        }

        // Wait for callbacks or timeout
        WFEngineWait wait = new WFEngineWait(task.getWFToken().getWFID(), asyncTrigger, getWaitTime());
        // The wait record and the date trigger are only registered while the deadline is still in
        // the future. A zero or negative WF_SUBMITWF_WAIT therefore registers neither.
        if (!isWaitOver(wait.getWaitUntil())) {
            new WFEngineWaitDB().save(getWebCenterContext(), wait);
            getWFEngineBean().addDateTrigger(wait.getWaitUntil(), asyncTrigger);
        }

        // Keep waiting for the callbacks.
        return null;
    }

    /// Handle trigger that is called by the boot trigger, by the webhook or on timeout
    @Override
    public void handleTrigger(WF_TTaskExecution task, String trigger, Object triggerData) throws Exception {
        sLogger.log(Level.INFO, "handleTrigger called. trigger: {0}, triggerData type: {1}",
                new Object[]{trigger, triggerData != null ? triggerData.getClass().getName() : "null"});

        // Three kinds of data arrive here: the finished output, one callback per document, and a
        // Boolean from the date trigger.
        if (triggerData instanceof WFExecutionOutput) {
            // Final output built, node completing.
            sLogger.log(Level.INFO, "Received WFExecutionOutput, completing node. trigger: {0}", trigger);
            super.handleTrigger(task, trigger, triggerData);
            // The wait is removed after the output is handed over, so the pending date trigger
            // does not fire a timeout on a completed node.
            cancelAndDeleteWait(trigger);
        } else if (triggerData instanceof ContentExtractionResultTrigger extractionResult) {
            // Received callback from Extract API via webhook
            String docVersionId = extractionResult.docversionID();
            String callbackError = extractionResult.errorMessage();
            boolean warningResult = extractionResult.isWarning();

            sLogger.log(Level.INFO, "Received webhook callback for trigger {0}, document {1}",
                    new Object[]{trigger, docVersionId});

            // Handle the error at callback time and set proper wferror property to file token data
            if (callbackError != null && !callbackError.isBlank()) {
                String errorKey;
                // If it's already a workflow message key, use it directly; otherwise treat as generic callback error
                if (callbackError.startsWith("wferror.") || callbackError.startsWith("wfwarning.")) {
                    errorKey = callbackError;
                } else {
                    sLogger.log(Level.SEVERE, "Content extraction callback error for document {0}: {1}",
                            new Object[]{docVersionId, callbackError});
                    errorKey = WF_ERROR_CALLBACK;
                }
                iData.setFileProperty(docVersionId, "ct_error", errorKey);
            } else if (warningResult) {
                // Only a callback without an error sets ct_warning, which routes a file with a
                // saved perspective to the warning pin.
                iData.setFileProperty(docVersionId, "ct_warning", WF_WARNING_LANGUAGE_FALLBACK);
                sLogger.log(Level.WARNING, "Content extraction for document {0} completed with warning status",
                        docVersionId);
            }

            // Mark file as processed
            iData.setFileProcessed(docVersionId, true);

            // Check if all files are processed
            int totalFiles = iData.getFiles().size();
            // Counted only for the log line; allFilesProcessed alone decides completion.
            long processedCount = iData.getFiles().stream().filter(iData::isFileProcessed).count();
            boolean allProcessed = iData.allFilesProcessed();

            sLogger.log(Level.INFO, "File processing status: {0}/{1} files processed, allFilesProcessed()={2}",
                    new Object[]{processedCount, totalFiles, allProcessed});

            if (allProcessed) {
                // Try to generate output immediately
                sLogger.log(Level.INFO, "All files processed, recursively calling handleTrigger with WFExecutionOutput");
                // Re-enters this method with a WFExecutionOutput, so the first branch completes
                // the node and cancels the wait. Without this, the date trigger would still fire
                // later.
                handleTrigger(task, trigger, handleNodeOutput(task));
            } else {
                // Not all files processed yet, keep waiting
                sLogger.log(Level.INFO, "Waiting for remaining {0} file(s) to complete",
                        totalFiles - processedCount);
            }
        } else if (triggerData instanceof Boolean) {
            // Timeout occurred
            sLogger.log(Level.WARNING, "Timeout trigger received for trigger: {0}", trigger);

            // Mark all unprocessed files as failed with timeout error
            markUnprocessedFilesAsFailed();

            handleTrigger(task, trigger, handleNodeOutput(task));
        } else {
            // Unknown data leaves every flag untouched, so the node keeps waiting for callbacks or
            // the timeout.
            sLogger.log(Level.WARNING, "Unknown triggerData type: {0}",
                    triggerData != null ? triggerData.getClass().getName() : "null");
        }
    }

    /// Handles the boot trigger: checks if all perspectives have been saved.
    /// If all saved, handle the trigger so that [#handleTrigger] is called
    /// with the WFExecutionOutput (enabling the WFEngine to continue).
    /// Otherwise, extend the wait so that the next boot trigger is called later.
    @Override
    public void handleBootTrigger(WF_TTaskExecution task) throws Exception {
        // Takes the first active trigger, which is the asyncTrigger of this node. An empty trigger
        // array throws here.
        String trigger = task.getActTriggers()[0];

        sLogger.log(Level.INFO, "handleBootTrigger called. trigger: {0}", trigger);

        // Verify all perspectives are actually saved
        AppContext ctx = getWebCenterContext();
        PerspectiveDB perspectiveDB = new PerspectiveDB();

        // Only sets files to processed, never back to false. Files already marked by an error or
        // timeout stay processed, and a file becomes processed here only when its CE_JSON
        // perspective exists.
        for (String docVersionId : iData.getFiles()) {
            // Check if perspective was saved
            Perspective p = new Perspective();
            boolean saved = perspectiveDB.findByVersionIdAndName(ctx, docVersionId, "CE_JSON", p, true);
            if (saved && p.isLoaded()) {
                // Perspective was saved, mark file as processed
                iData.setFileProcessed(docVersionId, true);
            }
        }

        if (iData.allFilesProcessed()) {
            sLogger.log(Level.INFO, "All perspectives saved on boot, completing node");
            handleTrigger(task, trigger, handleNodeOutput(task));
        } else {
            sLogger.log(Level.INFO, "Not all perspectives saved on boot, extending wait for trigger: {0}", trigger);
            // Pushes the deadline a full WF_SUBMITWF_WAIT past now, not past the old deadline.
            waitABitMore(trigger, getWaitTime());
        }
    }

    /// No workflows need to be reconsidered for this node.
    @Override
    public List<String> loadWFsToReconsider(AppContext ctx) throws Exception {
        return Collections.emptyList();
    }

    /// Node has 3 output pins: ok, warning, and error.
    @Override
    public Object[] getWorkflowOutputs() {
        // The pin numbers 0, 1 and 2 line up with the "wfoutput.ok", warning and "wfoutput.error"
        // keys that handleNodeOutput fills.
        return new Object[] {
                new Object[] {"wfoutput.ok", 0},
                new Object[] {WFEngineConstants.sOutputWarning, 1},
                new Object[] {"wfoutput.error", 2}
        };
    }

    /// Build the result to give to the WFEngine.
    /// Files processed by success will generate a WFEngineTokenData on pin 0 (wfoutput.ok), files processed
    /// with errors will generate a WFEngineTokenData on pin 2 (wfoutput.error); and Language Fallback warning
    /// generate a WFEngineTokenData on pin 1, with an additional warning message to
    /// add to the token data.
    private WFExecutionOutput handleNodeOutput(WF_TTaskExecution task) throws Exception {
        sLogger.log(Level.INFO, "Building node output");

        AppContext ctx = getWebCenterContext();
        PerspectiveDB perspectiveDB = new PerspectiveDB();

        // Map to track token data for each output pin
        Map<String, WFEngineTokenData> outputs = new HashMap<>();

        // Check each file and add to appropriate output
        for (WFEngineTokenData.FileWithDetails file : iData.getFilesWithName()) {
            try {
                // Check if perspective was successfully saved
                Perspective p = new Perspective();
                // Success is decided by the saved CE_JSON perspective alone. A file with a saved
                // perspective goes to ok or warning even if ct_error was set, and ct_error only
                // picks the message for files without one.
                boolean saved = perspectiveDB.findByVersionIdAndName(ctx, file.id(), "CE_JSON", p, true);
                if (saved && p.isLoaded()) {
                    // Success - perspective was saved. Check for warning (language fallback)
                    Optional<String> warningOpt = file.getProperty("ct_warning");
                    if (warningOpt.isPresent()) {
                        // Success with language fallback warning
                        sLogger.log(Level.WARNING, "File {0} completed with warning: {1}",
                                new Object[]{file.id(), warningOpt.get()});
                        // Pins are created only when a file lands on them, so the output holds
                        // between zero and three pins. Every warning file adds its own message
                        // with code 100.
                        WFEngineTokenData warningOutput = outputs.get(WFEngineConstants.sOutputWarning);
                        if (warningOutput == null) {
                            warningOutput = new WFEngineTokenData(iData, true);
                            outputs.put(WFEngineConstants.sOutputWarning, warningOutput);
                        }
                        warningOutput.addError(100, warningOpt.get());
                        warningOutput.addFile(file.id(), file.name());
                    } else {
                        // Pure success
                        sLogger.log(Level.FINE, "File {0} completed successfully", file.id());
                        WFEngineTokenData succeededOutput = outputs.get("wfoutput.ok");
                        if (succeededOutput == null) {
                            succeededOutput = new WFEngineTokenData(iData, true);
                            outputs.put("wfoutput.ok", succeededOutput);
                        }
                        succeededOutput.addFile(file.id(), file.name());
                    }
                } else {
                    // Failed - check if we have an error property set
                    Optional<String> errorOpt = file.getProperty("ct_error");
                    String errorMsg;
                    if (errorOpt.isPresent()) {
                        errorMsg = errorOpt.get();
                        sLogger.log(Level.WARNING, "File {0} failed: {1}", new Object[]{file.id(), errorMsg});
                    } else {
                        // No error property, assume timeout/failed
                        errorMsg = WF_ERROR_FAILED_OR_TIMED_OUT;
                        sLogger.log(Level.WARNING, "File {0} has no saved perspective and no error, treating as incomplete/timeout", file.id());
                    }
                    WFEngineTokenData errorOutput = outputs.get("wfoutput.error");
                    if (errorOutput == null) {
                        errorOutput = new WFEngineTokenData(iData, true);
                        outputs.put("wfoutput.error", errorOutput);
                    }
                    // Error messages use code 99 on the error pin, one entry per failed file.
                    errorOutput.addError(99, errorMsg);
                    errorOutput.addFile(file.id(), file.name());
                }
            } catch (Exception e) {
                // A lookup failure for one file sends only that file to the error pin, with the
                // exception message, and the loop goes on.
                sLogger.log(Level.SEVERE, "Exception while checking output status for file " + file.id() + ": " + e.getMessage(), e);
                WFEngineTokenData errorOutput = outputs.get("wfoutput.error");
                if (errorOutput == null) {
                    errorOutput = new WFEngineTokenData(iData, true);
                    outputs.put("wfoutput.error", errorOutput);
                }
                errorOutput.addError(99, "Exception: " + e.getMessage());
                errorOutput.addFile(file.id(), file.name());
            }
        }

        sLogger.log(Level.INFO, "Node output: {0} output pin(s)", outputs.size());
        var output = new WFExecutionOutput();
        // HashMap order is unspecified, so pins are added in no fixed order.
        for (var entry : outputs.entrySet()) {
            output.addOutputData(entry.getKey(), entry.getValue());
        }

        return output;
    }

    /**
     * Clears flags from any earlier run on this token. Otherwise allFilesProcessed could already
     * be true before a single callback arrives.
     */
    private void resetFiles() {
        iData.getFiles().forEach(file -> iData.setFileProcessed(file, false));
    }

    /// Delete any existing content extraction perspectives for all input files.
    private void deleteExistingContentExtractionPerspectives() {
        // Runs before any submission because completion is judged only by whether a CE_JSON
        // perspective exists. A perspective left from an earlier run would make a file count as
        // extracted before its callback arrives. Failures are logged per document and never stop
        // the node.
        AppContext ctx = getWebCenterContext();
        PerspectiveDB perspectiveDB = new PerspectiveDB();

        // Check and delete existing perspectives for each file
        for (String docVersionId : iData.getFiles()) {
            try {
                Perspective p = new Perspective();
                boolean exists = perspectiveDB.findByVersionIdAndName(ctx, docVersionId, "CE_JSON", p, true);

                if (exists && p.isLoaded()) {
                    sLogger.log(Level.INFO, "Deleting existing {0} perspective {1} for document {2} to ensure clean execution state",
                            new Object[]{"CE_JSON", p.getObjectID(), docVersionId});

                    // Delete the physical file using the API
                    try {
                        RemoteFile oldFile = ctx.fileAPI().getPerspectiveFile(p);
                        oldFile.delete(ctx);
                        sLogger.log(Level.FINE, "Deleted perspective file for document {0}", docVersionId);
                    } catch (Exception e) {
                        // A failed file delete is logged and the database record is still marked
                        // deleted below.
                        sLogger.log(Level.WARNING, "Failed to delete old perspective file for document " + docVersionId, e);
                    }

                    // Delete the database record
                    perspectiveDB.markAsDeletedForce(ctx, p.getObjectID());
                    sLogger.log(Level.INFO, "Marked perspective {0} as deleted for document {1}",
                            new Object[]{p.getObjectID(), docVersionId});
                } else {
                    sLogger.log(Level.FINE, "No existing {0} perspective found for document {1}",
                            new Object[]{"CE_JSON", docVersionId});
                }
            } catch (Exception e) {
                sLogger.log(Level.WARNING, "Failed to delete existing perspective for document " + docVersionId + ": " + e.getMessage(), e);
            }
        }
    }

    private Timestamp getWaitTime() {
        // The profile value is in seconds and defaults to one hour. With the default the deadline
        // is now + 3600 × 1000 = 3,600,000 ms.
        long waitOffsetInSeconds = getProfileDefaultTMBean().loadOptionalLocal("WF_SUBMITWF_WAIT", TimeUnit.HOURS.toSeconds(1));
        return new Timestamp(System.currentTimeMillis() + waitOffsetInSeconds * 1000);
    }

    /// Mark all files that haven't received callbacks as failed with timeout error
    private void markUnprocessedFilesAsFailed() {

        for (String docVersionId : iData.getFiles()) {
            // Only files still waiting are changed, so an error recorded by a callback or a failed
            // submission is not overwritten by the timeout key.
            if (!iData.isFileProcessed(docVersionId)) {
                sLogger.log(Level.SEVERE, "Timeout: No callback received for document {0}, marking as failed",
                        docVersionId);
                iData.setFileProperty(docVersionId, "ct_error", WF_ERROR_TIMEOUT);
                iData.setFileProcessed(docVersionId, true);
            }
        }
    }

    @Override
    protected boolean canForceOutput() {
        // Enables handleForceOutput below, which also drops the pending wait.
        return true;
    }

    @Override
    public void handleForceOutput(WF_TTaskExecution task, String trigger, String output) throws Exception {
        sLogger.log(Level.INFO, "handleForceOutput called. trigger: {0}, output: {1}",
                new Object[]{trigger, output});
        super.handleForceOutput(task, trigger, output);
        // Cancelled after the forced output so the date trigger cannot still time out this node.
        cancelAndDeleteWait(trigger);
    }

    /// Check whether the content extraction feature is enabled (requires the PCM license).
    @Override
    public boolean isEnabled() {
        // Both must hold; the super check runs first and short-circuits the flag lookup.
        return super.isEnabled() && ProfileDefaultFeatureFlags.WC_ENABLE_CONTENT_EXTRACTION.value();
    }
}
