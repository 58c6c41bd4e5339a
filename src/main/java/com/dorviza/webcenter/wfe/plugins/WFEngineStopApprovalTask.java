/*
 * Ends approval cycles for the documents in the incoming token and sends each document on by its
 * outcome. Execute loads every input version, resolves the document's latest version and its last
 * started approval stage, and sorts it into one of three groups: finish now, new version already
 * consumed, or new version awaiting re-approval. It then reads the notification parameter and asks
 * the complex approval bean to finish the first group. Next it builds one token per document and
 * groups the tokens by output channel in a map. Error tokens leave one by one, every other channel
 * is merged into a single token, and the incoming token is consumed last.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfoDB;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.WcEventBase;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.shared.WFEngineConstants;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public class WFEngineStopApprovalTask extends WFEngineAbstractTaskExecuter {
    /**
     * Key of the only parameter; getParameterKeys and Execute spell the same key as a literal, and
     * getParameterCustomUrls uses this constant to attach the editor panel.
     */
    private static final String NOTIFICATIONS = "stopapproval.notifications";

    public WFEngineStopApprovalTask() {
    }

    public String getType() {
        return "stopapprovaltask";
    }

    public String getIcon() {
        return "/workflow/images/AutomaticTask-Stop-Approval.png";
    }

    public String getHelpTopic() {
        return "common/wc/task/finish_approval_cycle";
    }

    public boolean isTransparent() {
        return false;
    }

    /**
     * Each entry pairs an output name with a number; the error output carries 2, the same number
     * as the rejected output.
     */
    public Object[] getWorkflowOutputs() {
        return new Object[]{new Object[]{WFEngineConstants.sOutputApproved, 0},
                new Object[]{WFEngineConstants.sOutputCondApproved, 1},
                new Object[]{WFEngineConstants.sOutputRejected, 2},
                new Object[]{WFEngineConstants.sOutputNewVersion, 3}, new Object[]{WFEngineConstants.sOutputError, 2}};
    }

    public Object[] getParameterClasses() {
        return new String[]{""};
    }

    /**
     * Parallel to getParameterClasses and getParameterTypes: one parameter, edited with the
     * ApprovalNotifications type.
     */
    public String[] getParameterKeys() {
        return new String[]{"stopapproval.notifications"};
    }

    public String[] getParameterTypes(String menu) {
        return new String[]{"ApprovalNotifications"};
    }

    public void Execute(WF_TTaskExecution task) throws Exception {

        // iData is the inherited token data; an empty file list fails the node before any database
        // access.
        Vector<String> inputDocVersions = iData.getFiles();

        if (inputDocVersions.isEmpty()) {
            throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
        }

        DocVersionDB docVersionDB = new DocVersionDB();
        DocumentDB docDB = new DocumentDB();
        DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();

        // Split into lists: the ones that need to be finished and the ones
        // that belong to a
        // pending approval to which a new version has been submitted
        Vector<String> finishDocVersionIDs = new Vector<>();
        // already resolved docversions
        Vector<DocVersion> alreadyResolvedNewVersionDocVersions = new Vector<>();
        // last started stages of the new version docversions
        Vector<DocVersionApprovalInfo> lastStartedStages = new Vector<>();
        // new version docversions
        Vector<DocVersion> newVersionDocVersions = new Vector<>();
        // An input id may name an older version, so each document is classified by its latest
        // version rather than by the version that was passed in.
        for (String inputDocVersion : inputDocVersions) {

            // Load the document version
            DocVersion tmpdocversion = new DocVersion();
            docVersionDB.load(getWebCenterContext(), inputDocVersion, tmpdocversion);

            // Load the latest version of the document
            DocVersion docVersion = new DocVersion();
            docDB.loadLatestVersion(getWebCenterContext(), tmpdocversion.getDocumentID(), docVersion);

            // Find the last started stage for this document
            DocVersionApprovalInfo docVersionAppInfo = docVersionApprovalInfoDB
                    .loadLastStartedDocVersionApprovalInfo(getWebCenterContext(), docVersion.getDocumentID(), null);

            // Not loaded means no stage was ever started. For example, if the input is v1, the
            // latest is v2 and the last stage was started on v1, the ids differ and the else
            // branch runs.
            if (!docVersionAppInfo.isLoaded() || docVersionAppInfo.getDocVersionID().equals(docVersion.getObjectID())) {
                // No stage started or the last stage belongs to the latest version
                finishDocVersionIDs.add(docVersion.getObjectID());
            } else {
                // Status 1 is written by the new-version loop below, so a document already sent to
                // the new-version output lands here on a later run.
                if (docVersionAppInfo.getNewVersionPinStatus() == 1) {
                    alreadyResolvedNewVersionDocVersions.add(docVersion);
                } else {
                    // These two vectors are filled together, so index i in both refers to the same
                    // document; the re-approval loop depends on this.
                    newVersionDocVersions.add(docVersion);
                    lastStartedStages.add(docVersionAppInfo);
                }
            }

        }

        // 1 is used when the parameter is absent, when it is not a map, or when the type is
        // unrecognised, and also for "none"; "default" gives 0 and "custom" gives 2.
        int notificationTypeInt = 1;
        // If the type of notifications is custom
        WcEventBase notificationEvent = null;
        Object notifications = this.getParameter(task, "stopapproval.notifications");

        if (notifications != null && notifications instanceof Map<?, ?>) {
            // Unchecked cast; the map values are assumed to be strings.
            Map<String, String> parameters = (Map<String, String>) notifications;
            String notificationType = parameters.get("notifications.type");
            if ("none".equalsIgnoreCase(notificationType)) {
                notificationTypeInt = 1;
            } else if ("default".equalsIgnoreCase(notificationType)) {
                notificationTypeInt = 0;
            } else if ("custom".equalsIgnoreCase(notificationType)) {
                notificationTypeInt = 2;
                String notificationData = parameters.get("notifications.data");
                try {
                    // Custom notifications need a JSON object approvalCycleFinished with three
                    // booleans; malformed JSON or a missing field is logged and fails the whole
                    // node before any cycle is finished.
                    JSONObject notificationDataJSON = new JSONObject(notificationData);
                    JSONObject appCycleFinished = notificationDataJSON.getJSONObject("approvalCycleFinished");
                    boolean notifyProjectManager = appCycleFinished.getBoolean("manager");
                    boolean notifyProjectInvPeople = appCycleFinished.getBoolean("involvedPeople");
                    boolean notifyProjectMember = appCycleFinished.getBoolean("projectMembers");
                    notificationEvent = new WcEventBase();
                    // Arguments go in the order manager, members, involved people, not the order
                    // in which they were read.
                    notificationEvent.setNotifyAt(notifyProjectManager, notifyProjectMember, notifyProjectInvPeople);
                } catch (JSONException e) {
                    sLogger.log(Level.WARNING, "Cannot parse the JSON " + notificationData, e);
                    throw new WFEngineNodeExecutionException("wferror.cannotparsejsondata");
                }
            }
        }

        // Finish the approval cycles for the documents
        Pair<Vector<DocVersion>, Vector<Pair<String, Exception>>> handledApprovals = getComplexApprovalTMBean()
                .finishApprovalCycle(finishDocVersionIDs, notificationTypeInt, notificationEvent);

        // Left holds the versions that were finished, carrying their new approval status; right
        // pairs each failed version id with its exception.
        Vector<DocVersion> finishedApprovals = handledApprovals.getLeft();
        Vector<Pair<String, Exception>> finishedApprovalsFailed = handledApprovals.getRight();

        // Send the data to the correct output channels
        DocumentDB docdb = new DocumentDB();

        // Reorganize tokens by output channels
        Map<String, Vector<WFEngineTokenData>> tokenDataMap = new HashMap<>();

        // Group by approval status
        for (DocVersion docVersion : finishedApprovals) {
            String appStatus = docVersion.getApprovalStatus();
            String outputChannel = null;
            // Statuses are compared case-insensitively against six codes, two per channel; any
            // other status goes to the error channel.
            if (appStatus.equalsIgnoreCase("00001_0000000005") || appStatus.equalsIgnoreCase("00001_0000000003")) {
                // Approved
                outputChannel = WFEngineConstants.sOutputApproved;
            } else if (appStatus.equalsIgnoreCase("00001_0000000007") || appStatus.equalsIgnoreCase("00001_0000000006")) {
                // CondApproved
                outputChannel = WFEngineConstants.sOutputCondApproved;
            } else if (appStatus.equalsIgnoreCase("00001_0000000001") || appStatus.equalsIgnoreCase("00001_0000000004")) {
                // Rejected
                outputChannel = WFEngineConstants.sOutputRejected;
            } else {
                // ERROR
                outputChannel = WFEngineConstants.sOutputError;
            }

            Document doc = new Document();
            docdb.load(getWebCenterContext(), docVersion.getDocumentID(), doc);
            String docVersionId = docVersion.getObjectID();
            String docName = doc.getName();
            // Each document gets its own token built from iData with just this version added, so
            // the documents can be routed independently.
            WFEngineTokenData tokenData = new WFEngineTokenData(iData, true);
            tokenData.addFile(docVersionId, docName);

            Vector<WFEngineTokenData> tokenDataListForChannel = tokenDataMap.get(outputChannel);
            // The list for a channel is created the first time that channel is used.
            if (tokenDataListForChannel == null) {
                tokenDataListForChannel = new Vector<>();
                tokenDataMap.put(outputChannel, tokenDataListForChannel);
            }
            tokenDataListForChannel.add(tokenData);
        }

        // Group by errors
        String outputChannel = WFEngineConstants.sOutputError;

        for (Pair<String, Exception> docVersionPair : finishedApprovalsFailed) {
            String docVersionId = docVersionPair.getLeft();
            Exception error = docVersionPair.getRight();
            Document doc = new Document();
            DocVersion failedDocVersion = new DocVersion();
            // A failure carries only the version id, so the version and its document are loaded
            // again to get the name.
            docVersionDB.load(getWebCenterContext(), docVersionId, failedDocVersion);
            docdb.load(getWebCenterContext(), failedDocVersion.getDocumentID(), doc);
            String docName = doc.getName();
            WFEngineTokenData tokenData = new WFEngineTokenData(iData, true);

            tokenData.addFile(docVersionId, docName);

            Vector<WFEngineTokenData> tokenDataListForChannel = tokenDataMap.get(outputChannel);
            if (tokenDataListForChannel == null) {
                tokenDataListForChannel = new Vector<>();
                tokenDataMap.put(outputChannel, tokenDataListForChannel);
            }
            tokenDataListForChannel.add(tokenData);

            String message = error.getMessage();
            // When the exception has no message, its toString output is used so the token still
            // carries readable text.
            if (!StringUtils.checkForValue(message)) {
                message = error.toString() + "- See log file for details";
            }

            tokenData.addError(99, message);

        }

        // These documents have a new version whose stage was already pinned by an earlier run;
        // each is reported on the error channel with a message key.
        for (DocVersion alreadyResolvedNewVersion : alreadyResolvedNewVersionDocVersions) {
            Document doc = new Document();
            docdb.load(getWebCenterContext(), alreadyResolvedNewVersion.getDocumentID(), doc);
            String docName = doc.getName();

            WFEngineTokenData tokenData = new WFEngineTokenData(iData, true);
            tokenData.addFile(alreadyResolvedNewVersion.getObjectID(), docName);

            Vector<WFEngineTokenData> tokenDataListForChannel = tokenDataMap.get(outputChannel);
            if (tokenDataListForChannel == null) {
                tokenDataListForChannel = new Vector<>();
                tokenDataMap.put(outputChannel, tokenDataListForChannel);
            }
            tokenDataListForChannel.add(tokenData);
            tokenData.addError(99, "wferror.approvalFinishedWhileNotInitialized");
        }

        // Deal with the documents to be approved again
        for (int i = 0; i < newVersionDocVersions.size(); i++) {

            DocVersion newVersionDocVersion = newVersionDocVersions.get(i);

            Document doc = new Document();
            docdb.load(getWebCenterContext(), newVersionDocVersion.getDocumentID(), doc);
            // A null name becomes an empty string here; the other loops pass the name through
            // unchanged.
            String docName = doc.getName() != null ? doc.getName() : "";

            WFEngineTokenData tokenData = new WFEngineTokenData(iData, true);
            tokenData.addFile(newVersionDocVersion.getObjectID(), docName);
            // New-version tokens are added to the task directly rather than through the map, so
            // each leaves as a separate token and is never merged.
            task.addOutData(WFEngineConstants.sOutputNewVersion, tokenData);

            // Mark in the waiting list that you have already consumed this
            // new version
            DocVersionApprovalInfo lastStartedStage = lastStartedStages.get(i);
            // Pinning the stage and saving it makes the next run put this document in the
            // already-resolved group instead of emitting it again.
            lastStartedStage.setNewVersionPinStatus((short) 1);
            docVersionApprovalInfoDB.save(getWebCenterContext(), lastStartedStage);
        }

        // Send the data to their corresponding outputs
        for (Map.Entry<String, Vector<WFEngineTokenData>> channelOutput : tokenDataMap.entrySet()) {

            String channel = channelOutput.getKey();
            Vector<WFEngineTokenData> tokens = channelOutput.getValue();

            // Error tokens are sent one by one, without merging
            if (channel.equals(WFEngineConstants.sOutputError)) {
                for (WFEngineTokenData token : tokens) {
                    task.addOutData(channel, token);
                }
                continue;
            }

            // Merge all the tokens into one
            WFEngineTokenData channelData = iTokenDataHandler.MergeTokenData(tokens);
            task.addOutData(channel, channelData);
        }

        // Consumed only after all outputs have been added to the task.
        task.getWFToken().setConsumed();
    }

    @Override
    public Map<String, String> getParameterCustomUrls() {
        // Maps the parameter key to the path of its editor panel.
        Map<String, String> customURLs = new HashMap<>();
        customURLs.put(NOTIFICATIONS, "WFEditorWCR/workflow/panel/StopApproval");
        return customURLs;
    }

}
