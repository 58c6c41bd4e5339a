/*
 * Workflow node that waits until view data exists for a token's input document versions, then
 * routes each version to a succeeded, warning, failed or error output. executeAsync reads the
 * regenerate parameter and picks versions either from the input files' current task status or from
 * a database lookup of recent versions. It starts view data generation for those versions,
 * registers one "cr."-prefixed trigger per awaited version, and returns null while any wait is
 * pending. handleTrigger and handleBootTrigger later mark versions processed as their task status
 * becomes final. Once iData reports every file processed, handleAllFilesProcessed builds the
 * outputs and resets the status. All progress is shared through iData: input files, processed
 * flags, subfile links and the waiting status.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.src.root.DocTaskMgrTMBean;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuterWithParameter;
import com.dorviza.webcenter.wfe.WFEngineMgrDB;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.WFExecutionOutput;
import com.dorviza.webcenter.wfe.nodetraits.IAsyncNodeTrait;
import com.dorviza.webcenter.wfe.nodetraits.ICustomBootNodeTrait;
import com.dorviza.webcenter.wfe.nodetraits.ITriggerHandlerTrait;
import com.dorviza.webcenter.wfe.shared.WFEngineConstants;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Runs asynchronously, can boot from stored triggers, and reacts to document task status triggers;
 * all three paths finish through handleAllFilesProcessed.
 */
public class WFEngineCheckAndRegister
        extends WFEngineAbstractTaskExecuterWithParameter
        implements IAsyncNodeTrait,
                   ICustomBootNodeTrait,
                   ITriggerHandlerTrait.IDocTaskTriggerHandlerTrait {

    /**
     * Triggers are named as this prefix plus a doc version ID, so "cr." followed by ID X is
     * trigger "cr.X". handleTrigger and handleBootTrigger recover the ID by cutting off exactly
     * this many characters.
     */
    public static final String TRIGGER_PREFIX = "cr.";

    /**
     * Key of the radio parameter; its value is one of the three option keys below.
     */
    private static final String sRegenerateViewFiles = "cr.regenerateviewfiles";
    private static final String sRegenerateDefault = "cr.default";
    private static final String sRegenerateAll = "cr.versionsall";
    private static final String sRegenerateLastX = "cr.versionslastx";
    /**
     * Key of the text parameter holding the number of versions for the last-X option; executeAsync
     * parses it as an int.
     */
    private static final String sRegenerateLastVersionAmout = "cr.versionamount";

    @Override
    public WFExecutionOutput executeAsync(WF_TTaskExecution task, String asyncTrigger)
            throws Exception {

        // Any value other than the all or last-X keys, including null and the default key, takes
        // the default branch below.
        final String regenerateViewFiles = (String) getParameter(task, sRegenerateViewFiles);

        Vector<String> files = iData.getFiles();
        // Fails before any trigger is registered or any status is set.
        if (files.isEmpty()) {
            throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
        }

        final DocTaskMgrTMBean docTaskMgrTMBean = getDocTaskMgrTMBean();
        final DocumentMgrTMBean docMgrTMBean = getDocumentMgrTMBean();

        // A set, so a version reached twice still gets one trigger; the list keeps the order in
        // which generation is requested.
        final Set<String> triggers = new HashSet<>();
        final List<DocVersion> generateViewFiles = new ArrayList<>();

        // handle the 3 cases
        if (Objects.equals(regenerateViewFiles, sRegenerateAll)) {
            // generate all views as well
            regenerateViewFiles(-1, triggers, generateViewFiles);
        } else if (Objects.equals(regenerateViewFiles, sRegenerateLastX)) {
            // The all option passes -1 to regenerateViewFiles, while this option passes the parsed
            // amount.
            final String amountString = (String) getParameter(task, sRegenerateLastVersionAmout);
            try {
                int amount = Integer.parseInt(amountString);
                regenerateViewFiles(amount, triggers, generateViewFiles);
            } catch (NumberFormatException e) {
                // Text such as "abc" or an empty string fails parsing, and the node errors instead
                // of falling back to a default.
                throw new WFEngineNodeExecutionException("wferror.badnumber");
            }
        } else {
            handleDefaultViewFileGeneration(docTaskMgrTMBean, docMgrTMBean, triggers, generateViewFiles);
        }

        // Versions whose view data cannot be generated would never fire their trigger, so their
        // trigger is dropped and they are counted as processed right away.
        for (DocVersion docVersion : generateViewFiles) {
            // 1. Generate DocViewData
            if (!generateDocViewData(docVersion.getObjectID(), docVersion.getDocTypeID())) {
                //  if we were unable to generate the view data then the docver with have gone in error
                triggers.remove(TRIGGER_PREFIX + docVersion.getObjectID());
                // Goes through markFileProcessed so a regenerated subfile settles its source input
                // file rather than being flagged as an input itself.
                markFileProcessed(docVersion.getObjectID());
            }
        }

        // If we have no triggers, check if we have all files processed, if not set status
        if (!triggers.isEmpty()) {
            // With triggers pending, the node records its waiting status, registers every trigger
            // and returns null so the token stays open for the trigger handler.
            iData.setStatus("waitingforviewfiles");
            for (String trigger : triggers) {
                addTrigger(trigger, task);
            }
            // and leave it to the trigger handler to continue
            return null;
        } else if (iData.allFilesProcessed()) {
            // Nothing to wait for and every file already settled, so the outputs are built
            // immediately in this call.
            WFExecutionOutput output = handleAllFilesProcessed();
            return output;
        } else {
            // Some files are still unprocessed but no new trigger was added in this call; the node
            // only marks itself as waiting.
            iData.setStatus("waitingforviewfiles");
            return null;
        }
    }

    @Override
    public void Execute(WF_TTaskExecution task)
            throws Exception {

        // The synchronous entry point reuses executeAsync with no trigger; a null result means the
        // node is still waiting.
        WFExecutionOutput executionOutput = executeAsync(task, null);

        if (executionOutput != null) {
            // Only a finished run attaches outputs and consumes the token.
            addExecutionOutputToTaskAndSetConsumed(task, executionOutput);
        }
    }

    /**
     * Default path: each input's current doc task status decides whether view data is requested
     * again, only awaited, or already counted as processed.
     */
    private void handleDefaultViewFileGeneration(DocTaskMgrTMBean docTaskMgrTMBean, DocumentMgrTMBean docMgrTMBean,
            Set<String> triggers, List<DocVersion> generateViewFiles) {
        // for each docver, get the DocTask and decide whether we request the view data again,
        // wait for the running generation, or count the file as processed
        for (String docVersionID : iData.getFiles()) {
            DocTask docTask = docTaskMgrTMBean.loadDocVersionTaskStatusLocal(docVersionID);
            // A missing or unloaded task is given status 00001_0000000003, which the switch below
            // treats as a final status and counts as processed.
            if (docTask == null || !docTask.isLoaded()) {
                // bit strange that there is no task for this, but let's find out what is happening
                docTask = new DocTask();
                // Just assume things are ok
                docTask.setStatusID("00001_0000000003");
            }
            // Only 00001_0000000006 queues generation and only 00001_0000000002 waits without
            // generating; both leave the switch by break and reach the trigger registration after
            // it.
            switch (docTask.getStatusID()) {
            case "00001_0000000006":
                DocVersion dv = docMgrTMBean.findDocVersionByIdLocal(docVersionID);
                if (dv == null) {
                    sLogger.log(Level.WARNING, () -> "Document with version ID " + docVersionID + " not found");
                    // One missing version aborts the whole execution, even if earlier inputs were
                    // already queued.
                    throw new WFEngineNodeExecutionException("wferror.docnotfound");
                }

                generateViewFiles.add(dv);
                break;
            case "00001_0000000002":
                // Do nothing, and wait for the trigger
                break;
            case "00001_0000000003":
            case "00001_0000000004":
            case "00001_0000000005":
            default:
                // Final status of some kind, just ignore, count file as processed
                iData.setFileProcessed(docVersionID, true);
                // continue targets the for loop, so final statuses skip the trigger registration
                // below.
                continue;
            }

            // Reached only for the two cases that break out of the switch.
            String trigger = TRIGGER_PREFIX + docVersionID;
            triggers.add(trigger);
        }
    }

    /**
     * Regeneration path: versions related to each input are loaded, queued for view generation and
     * linked to their input as subfiles.
     */
    private void regenerateViewFiles(int amountOfVersions, Set<String> triggers, List<DocVersion> generateViewFiles) {
        try {
            DocVersionDB docVersionDB = new DocVersionDB();
            final List<String> inputVersions = iData.getFiles();
            // Map from each input (source) version ID to the version IDs to regenerate for it;
            // amountOfVersions is -1 for the all option or the parsed amount for last-X.
            Map<String, List<String>> versionsToRegenerate = docVersionDB
                    .loadXLatestVersionsStartingFromVersions(getWebCenterContext(), inputVersions, amountOfVersions);
            
            // Shared across all sources, so a version listed under two sources is queued and
            // linked only under the first source iterated.
            Set<String> loadedDocVersions = new HashSet<>();
            // We've now loaded all required docversions
            for (Map.Entry<String, List<String>> entry : versionsToRegenerate.entrySet()) {
                int amountOfPotentialViewTasks = 0;
                // we to mark the tasks as subfiles of the source file
                String sourceVersionId = entry.getKey(); // key is always the source version id

                for (String versionID : entry.getValue()) {
                    // Don't process double version ids
                    if (loadedDocVersions.contains(versionID)) {
                        continue;
                    }

                    DocVersion dv = new DocVersion();
                    docVersionDB.load(getWebCenterContext(), versionID, dv);
                    if (dv.isLoaded()) {
                        generateViewFiles.add(dv);
                        triggers.add(TRIGGER_PREFIX + versionID);
                        // The subfile link lets markFileProcessed resolve this version back to its
                        // source when its trigger completes.
                        iData.addSubFile(sourceVersionId, versionID);
                        loadedDocVersions.add(versionID);
                        amountOfPotentialViewTasks++;
                    } else {
                        sLogger.log(Level.WARNING, () -> "Document with version ID " + versionID + " not found");
                        // An ID returned by the lookup that does not load aborts the execution.
                        throw new WFEngineNodeExecutionException("wferror.docnotfound");
                    }
                }
                // if we didn't add any trigger to the triggers list, we can mark the source as processed
                if (amountOfPotentialViewTasks == 0) {
                    iData.setFileProcessed(sourceVersionId, true);
                }
            }
        } catch (SQLException e) {
            // The SQLException is wrapped in the general unknown-SQL error.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }

    }

    /**
     * Re-reads every input's task status and sorts the inputs into output buckets; each bucket is
     * created only when its first file arrives.
     */
    private WFExecutionOutput handleAllFilesProcessed() {
        final Map<String, WFEngineTokenData> outputs = new HashMap<>();
        final DocTaskMgrTMBean docTaskMgrTMBean = getDocTaskMgrTMBean();
        final DocumentMgrTMBean docMgrTMBean = getDocumentMgrTMBean();
        // all files processed
        // now process all files and set appropriate output
        for (String docVersionID : iData.getFiles()) {
            DocTask docTask = docTaskMgrTMBean.loadDocVersionTaskStatusLocal(docVersionID);
            if (docTask == null || !docTask.isLoaded()) {
                // bit strange that there is no task for this, but let's find out what is happening
                docTask = new DocTask();
                // Just assume things are ok
                docTask.setStatusID("00001_0000000003");
            }
            String docName = "";
            DocVersion dv = docMgrTMBean.findDocVersionByIdLocal(docVersionID);

            Document doc = null;

            // doc is assigned inside the condition and is only looked up when the version exists;
            // either lookup returning null puts the file in the error output with code 99.
            if (dv == null || (doc = docMgrTMBean.findByIdLocal(dv.getDocumentID())) == null) {
                WFEngineTokenData output = outputs.get(WFEngineConstants.sOutputError);
                if (output == null) {
                    output = new WFEngineTokenData(iData, true);
                    outputs.put(WFEngineConstants.sOutputError, output);
                }
                output.addFile(docVersionID, iData.getFileName(docVersionID));
                output.addError(99, "wferror.docnotfound");
            }

            // A file missing from the database still reaches the status switch below with an empty
            // name, so it can appear in both the error output and a status output.
            if (doc != null) {
                docName = doc.getName();
            }

            // 00001_0000000006 logs both warnings and falls through to the failed bucket, as does
            // 00001_0000000002; only 00001_0000000005 reaches the failed bucket without a warning.
            switch (docTask.getStatusID()) {
            case "00001_0000000006":
                sLogger.log(Level.WARNING, "View files flushed in the mean time for " + docVersionID
                        + ". Will put on failed.");
                // And intentionally fall through
            case "00001_0000000002":
                sLogger.log(Level.WARNING, "View files started again in the mean time for " + docVersionID
                        + ". Will put on failed.");
                // And intentionally fall through
            case "00001_0000000005":
                WFEngineTokenData failedOuput = outputs.get(WFEngineConstants.sOutputFailed);
                if (failedOuput == null) {
                    failedOuput = new WFEngineTokenData(iData, true);
                    outputs.put(WFEngineConstants.sOutputFailed, failedOuput);
                }
                failedOuput.addFile(docVersionID, docName);

                break;
            case "00001_0000000003": {
                WFEngineTokenData succeededOutput = outputs.get(WFEngineConstants.sOutputSucceeded);
                if (succeededOutput == null) {
                    succeededOutput = new WFEngineTokenData(iData, true);
                    outputs.put(WFEngineConstants.sOutputSucceeded, succeededOutput);
                }
                succeededOutput.addFile(docVersionID, docName);
                break;
            }

            case "00001_0000000004": {
                WFEngineTokenData warningOutput = outputs.get(WFEngineConstants.sOutputWarning);
                if (warningOutput == null) {
                    warningOutput = new WFEngineTokenData(iData, true);
                    outputs.put(WFEngineConstants.sOutputWarning, warningOutput);
                }
                warningOutput.addFile(docVersionID, docName);
                break;
            }

            // A status matching no case is logged and the file lands in no output.
            default:
                sLogger.log(Level.WARNING, "Unknown DocTask status for " + docVersionID);
                break;
            }
        }

        WFExecutionOutput output = new WFExecutionOutput();

        // Only buckets that received at least one file become outputs of the node.
        for (Map.Entry<String, WFEngineTokenData> entry : outputs.entrySet()) {
            output.addOutputData(entry.getKey(), entry.getValue());
        }
        // Reset status
        iData.setStatus("");
        return output;
    }

    @Override
    public String getType() {
        return "checkandregister";
    }

    @Override
    public String getIcon() {
        return "/workflow/images/AutomaticTask-Wait-View-Files2.png";
    }

    @Override
    public String getHelpTopic() {
        return "common/wc/reference/re_wc_CheckAndRegisterNode";
    }

    @Override
    public Object[] getWorkflowOutputs() {
        // Each entry pairs an output name with a number; failed and error share the value 2.
        return new Object[] {
                new Object[] { WFEngineConstants.sOutputSucceeded, 0 },
                new Object[] { WFEngineConstants.sOutputWarning, 1 },
                new Object[] { WFEngineConstants.sOutputFailed, 2 },
                new Object[] { WFEngineConstants.sOutputError, 2 }
        };
    }

    /**
     * Rebuilds the pending state from the task's active triggers, for example after a restart, and
     * runs each awaited version through handleTrigger.
     */
    @Override
    public void handleBootTrigger(final WF_TTaskExecution task) throws Exception {

        String[] triggers = task.getActTriggers();

        // A set, so two triggers for the same version are handled once.
        final Set<String> docVersionIDs = new HashSet<>();

        for (String trigger : triggers) {
            String docVersionID = trigger.substring(TRIGGER_PREFIX.length());
            docVersionIDs.add(docVersionID);
        }

        for (String docVersionID : docVersionIDs) {
            DocTask docTask = getDocTaskMgrTMBean().loadDocVersionTaskStatusLocal(docVersionID);
            // still no items, maybe they were never scheduled
            if (docTask == null || !docTask.isLoaded()) {
                docTask = new DocTask();
                // A task that was never created is given status 00001_0000000005, so the version
                // is counted as processed and, in handleAllFilesProcessed, lands in the failed
                // output if the task is still missing there.
                docTask.setStatusID("00001_0000000005");
            }
            // Once all files are processed, the outputs are added and the token is consumed.
            Optional<WFExecutionOutput> output = handleTrigger(task, TRIGGER_PREFIX + docVersionID, docTask);
            if (output.isPresent()) {
                // The first trigger that completes all files attaches the outputs and consumes the
                // token; the remaining IDs are not handled.
                addExecutionOutputToTaskAndSetConsumed(task, output.get());
                return;
            }
        }

    }

    /**
     * Called per trigger with the version's doc task; a final status settles that version, and the
     * outputs are built once all files are settled.
     */
    @Override
    public Optional<WFExecutionOutput> handleTrigger(WF_TTaskExecution task, String trigger, DocTask docTask)
            throws Exception {

        String docVersionID = trigger.substring(TRIGGER_PREFIX.length());

        // check if the viewfiles was generated, in case of error we just log it and keep it away,
        // but we need to make sure we know that we don't have a viewfile to return
        switch (docTask.getStatusID()) {
        case "00001_0000000005":
        case "00001_0000000006":
        case "00001_0000000004":
        case "00001_0000000003":
            // These four statuses settle the version and unregister its trigger; the fall-through
            // into default only breaks. Any other status, such as 00001_0000000002, keeps the
            // trigger waiting.
            markFileProcessed(docVersionID);
            // Remove the trigger
            removeTrigger(TRIGGER_PREFIX + docVersionID, task);
        default:
            break;
        }

        if (iData.allFilesProcessed()) {
            WFExecutionOutput output = handleAllFilesProcessed();
            return Optional.of(output);
        } else {
            // Not finished yet; the waiting status is kept and an empty Optional tells the caller
            // nothing is to be output.
            iData.setStatus("waitingforviewfiles");
        }
        return Optional.empty();
    }

    @Override
    protected boolean canForceOutput() {
        return true;
    }

    @Override
    public void handleForceOutput(final WF_TTaskExecution task, final String trigger, final String output)
            throws Exception {

        // Only the ok and error output names are handled; any other name returns without touching
        // the triggers or the token.
        if (output.equalsIgnoreCase("wfoutput.ok")) {
            WFEngineTokenData outdata = new WFEngineTokenData(iData);
            task.addOutData(WFEngineConstants.sOutputSucceeded, outdata);
        } else if (output.equalsIgnoreCase("wfoutput.error")) {
            WFEngineTokenData outdata = new WFEngineTokenData(iData);
            task.addOutData(WFEngineConstants.sOutputFailed, outdata);
        } else {
            return;
        }

        // Removes every active trigger so no later status change reopens a token that is forced
        // closed.
        for (String actTrigger : task.getActTriggers()) {
            task.removeDepTrigger(actTrigger);
        }

        task.getWFToken().setConsumed();
    }

    @Override
    protected List<Parameter<?>> parameters(String menu) {
        // One radio parameter with three options; only the last-X option carries the version
        // amount, defaulting to "1".
        return Parameter.toList(
                Parameter.radio(
                        sRegenerateViewFiles,
                        options -> {
                            options.addEmptyOption(sRegenerateDefault);
                            options.addEmptyOption(sRegenerateAll);
                            options.addOptionWithParameters(
                                    sRegenerateLastX,
                                    Parameter.string(sRegenerateLastVersionAmout, "1"));
                        }
                )
        );
    }
    
    @Override
    public List<String> loadWFsToReconsider(final AppContext ctx) throws Exception {
        // Each reconsider entry is a Triplet whose third element is the value returned.
        return new WFEngineMgrDB().getViewFilesReconsiderTriggers(ctx).stream().map(Triplet::getC).toList();
    }

    /**
     * Marks the version processed. updateSubFile returns the source version ID for a subfile, which
     * then becomes complete through checkSubFilesProcessed once its last subfile is processed; a
     * file that is not a subfile is itself an input file and is marked directly.
     */
    private void markFileProcessed(String docVersionID) {
        String srcID = iData.updateSubFile(docVersionID, true);
        if (IdGenerator.isIDFormat(srcID)) {
            iData.checkSubFilesProcessed(srcID);
        } else {
            iData.setFileProcessed(docVersionID, true);
        }
    }
}
