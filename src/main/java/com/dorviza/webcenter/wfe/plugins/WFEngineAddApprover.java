/*
 * Adds approvers to a named stage in each input document's approval, or replaces that stage's
 * approvers. First, approver entries from the node parameters are resolved into one shared list of
 * stage approvers. IDs with a prefix are used directly, while other values are looked up by name
 * as users, groups or roles. Each input file is then mapped to the latest version of its document.
 * That version must belong to exactly one project and have an approval that is defined and not
 * finished. The stage is edited in memory and saved only when it reports a change; any broken rule
 * throws and stops the node.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.approval.ApprovalUtility;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalRuleDB;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfoDB;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuterWithParameter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.nodetraits.IAsyncNodeTrait;
import com.dorviza.webcenter.wfe.nodetraits.IWIPNodeTrait;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;
import com.dorviza.wf.route.WCWF_TRouteUtils;

import java.security.InvalidParameterException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;
import java.util.logging.Level;

/** This node/action add new approvers to an existing/running approval stage. If the node cannot add or modify the approver, an exception will be thrown
 *
 */
public class WFEngineAddApprover extends WFEngineAbstractTaskExecuterWithParameter implements IAsyncNodeTrait, IWIPNodeTrait{
    /**
     * Parameter keys for the stage name, the approver map and the replace flag, read with
     * getParameter in Execute.
     */
    private static final String sStageName = "addapprover.stagename";
    private static final String sStageApprovers = "addapprover.approvers";
    private static final String sReplaceApprovers = "addapprover.replaceapprovers";
    @Override
    public String getType() {
        return "addapprover";
    }
    @Override
    public String getIcon() {
        return "/workflow/images/AutomaticTask-Add-Approver.png";
    }
    @Override
    public String getHelpTopic() {
        return "common/wc/reference/re_wc_AddApprovers";
    }

    @Override
    protected List<Parameter<?>> parameters(String menu)  {
        // The replace checkbox defaults to true, so a new node replaces the stage's approvers
        // unless the box is cleared.
        return Parameter.toList(
                (Parameter.string(sStageName, "")),
                (Parameter.checkbox(sReplaceApprovers, true)),
                (Parameter.approvers(sStageApprovers, ""))
        );
    }
    @Override
    public void Execute(WF_TTaskExecution task) throws Exception{
        DocumentDB docDB = new DocumentDB();
        ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
        DocVersionDB docVersionDB = new DocVersionDB();
        DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();

        Vector<String> files = iData.getFiles();
        if (files.isEmpty()) {
            throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
        }

        // Get the basic settings from the parameters
        boolean replaceApprovers = Boolean.parseBoolean((String) getParameter(task, sReplaceApprovers));

        // This list is shared by every iteration below and by every file after it, and it is never
        // cleared, so approvers from all iteration values add up.
        Vector<ComplexStageApprover> complexApprovers = new Vector<>();

        // The body ignores its arguments and re-reads the approvers parameter through the
        // re-resolving getParameter. A parameter that is null or not a Map adds nothing.
        iterate(task, (iteratorValue, attDocValueMap) -> {
            Object obj = getParameter(task,sStageApprovers);
            if (obj!=null && obj instanceof Map) {
                Map<String, Object> approvers = (Map<String, Object>) obj;
                for (Map.Entry<String, Object> approver : approvers.entrySet()) {
                    Object approverParametersObj = approver.getValue();
                    // Each approver entry must itself be a map. Any other value, null included,
                    // aborts the node as invalid approvers.
                    if (approverParametersObj!=null && approverParametersObj instanceof Map) {
                        Map<String, Object> approverParameters = (Map<String, Object>) approverParametersObj;
                        String id = null;
                        String type = null;
                        // The keys id and type match without regard to case. Non-string values and
                        // other keys are ignored, and a repeated key keeps the last value seen.
                        for (Map.Entry<String, Object> approverParameter : approverParameters.entrySet()) {
                            Object value = approverParameter.getValue();
                            if ("id".equalsIgnoreCase(approverParameter.getKey())) {
                                if(value instanceof String) {
                                    id = (String)value;
                                }
                            } else if ("type".equalsIgnoreCase(approverParameter.getKey())) {
                                if(value instanceof String) {
                                    type = (String)value;
                                }
                            } 
                        }
                        if (StringUtils.checkForValue(id) && StringUtils.checkForValue(type)){
                            // Type names map to the codes passed to ApprovalUtility: User is 0,
                            // OneOfGroup and AllOfRoleOneOfGroup are 1, AllOfGroup and AllOfRole
                            // are 2, and OneOfRole is 3. An unknown name throws, even for usr.
                            // IDs.
                            short appType = 0;
                            if (type.equalsIgnoreCase("User")) {
                                appType = 0;
                            } else if (type.equalsIgnoreCase("OneOfGroup")) {
                                appType = 1;
                            } else if (type.equalsIgnoreCase("AllOfGroup")) {
                                appType = 2;
                            } else if (type.equalsIgnoreCase("OneOfRole")) {
                                appType = 3;
                            } else if (type.equalsIgnoreCase("AllOfRole")) {
                                appType = 2;
                            } else if (type.equalsIgnoreCase("AllOfRoleOneOfGroup")) {
                                appType = 1;
                            } else {
                                throw new InvalidParameterException("Invalid approval type specified.");
                            }
                            // Prefixed IDs skip the name lookup. The prefix is stripped and the
                            // rest must be in ID format, so role.X throws when X is not an ID.
                            // Role and group IDs both go to getApprovers with the type code.
                            if (id.startsWith("role.")) {
                                id = id.substring("role.".length());
                                if (IdGenerator.isIDFormat(id)) {
                                    complexApprovers.addAll(ApprovalUtility.getApprovers(getWebCenterContext(), getCurrentProject(), id, appType));
                                }
                                else {
                                    throw new InvalidParameterException("Invalid approver ID "+id+" specified.");                            }
                            }
                            else if (id.startsWith("grp.")) {
                                id = id.substring("grp.".length());
                                if (IdGenerator.isIDFormat(id)) {
                                    complexApprovers.addAll(ApprovalUtility.getApprovers(getWebCenterContext(), getCurrentProject(), id, appType));
                                }
                                else {
                                    throw new InvalidParameterException("Invalid approver ID "+id+" specified.");
                                }
                            }
                            else if (id.startsWith("usr.")) {
                                // A usr. ID gives one approver with its forward action set to
                                // null. Its type must still be valid, but the code is not used.
                                id = id.substring("usr.".length());
                                if (IdGenerator.isIDFormat(id)) {
                                    ComplexStageApprover newApprover = new ComplexStageApprover();
                                    newApprover.setUserID(id);
                                    newApprover.setForwardAction(null);
                                    complexApprovers.add(newApprover);
                                }
                                else {
                                    throw new InvalidParameterException("Invalid approver ID "+id+" specified.");
                                }
                            }
                            else {
                                // maybe a comma delimited list or smartname.
                                String approvers2[] = WCWF_TRouteUtils.getMultiValuesFromAttribute(id);
                                for (int cntr = 0; cntr < approvers2.length; cntr++) {
                                    if (type.equalsIgnoreCase("User")) {
                                        User user = getUserObject(approvers2[cntr]);
                                        if (user != null) {
                                            ComplexStageApprover newApprover = new ComplexStageApprover();
                                            newApprover.setUserID(user.getObjectID());
                                            newApprover.setForwardAction(null);
                                            complexApprovers.add(newApprover);
                                        }
                                    } else if (type.equalsIgnoreCase("OneOfGroup")
                                            || type.equalsIgnoreCase("AllOfGroup")) {
                                        Group group = getGroupObject(approvers2[cntr]);
                                        complexApprovers.addAll(ApprovalUtility.getApprovers(getWebCenterContext(), getCurrentProject(), group.getObjectID(), appType));
                                    } else if (type.equalsIgnoreCase("OneOfRole") || type.equalsIgnoreCase("AllOfRole")
                                            || type.equalsIgnoreCase("AllOfRoleOneOfGroup")) {
                                        Group group = getRoleObject(approvers2[cntr]);
                                        complexApprovers.addAll(ApprovalUtility.getApprovers(getWebCenterContext(), getCurrentProject(), group.getObjectID(), appType));
                                    }
                                }
                            }
                        }
                        else {
                            // An entry missing its id or type is only logged, so unfilled smart
                            // names do not stop the node.
                            sLogger.log(Level.INFO,"An approval entry did not resolve to a value. This is valid if the approver are smartnamed and not all smartname are filled out.");
                        }
                    }
                    else {
                        throw new InvalidParameterException("Invalid Approvers XML.");
                    }
                }
            }
        });

        String stageName = (String) getParameter(task,sStageName);

        for (int i = 0; i < files.size(); i++) {
            String file = files.get(i);
            DocVersion tmpdocversion = new DocVersion();
            // The file ID names a document version, but the work is done on the latest version of
            // that document, which can differ from the version passed in.
            docVersionDB.load(getWebCenterContext(), file, tmpdocversion);
            DocVersion docVersion = new DocVersion();
            docDB.loadLatestVersion(getWebCenterContext(), tmpdocversion.getDocumentID(), docVersion);

            // Retrieve the projects of the (same) document
            ProjectMgrDB projectMgrDB = new ProjectMgrDB();
            Vector<Project> projectList = new Vector<>();
            projectMgrDB.loadProjectsUsingDocument(getWebCenterContext(), docVersion.getDocumentID(), projectList);

            // Can only run this node if the document is only in one project
            if (projectList.size() != 1) {
                // Zero projects fail here in the same way as two or more.
                throw new WFEngineNodeExecutionException("wferror.documentcannotbeinmoreprojects");
            }

            // Can only add new approvers on a document whose approval is defined and not finished
            if (docVersion.getApprovalCycle() == -1 ||
                    docVersion.getApprovalCycle() == 2 || docVersion.getApprovalCycle() == 3){
                sLogger.log(Level.SEVERE, "Document version "+docVersion.getObjectID()+" has no approval or the approval is already finished. We will not add an approver to this document.");
                throw new WFEngineNodeExecutionException("wferror.approvalNotDefinedOrFinished");
            }
            // Emptying a stage is refused only for cycle 1. In add mode an empty list just leaves
            // the stage unchanged.
            if (docVersion.getApprovalCycle() == 1 && replaceApprovers && complexApprovers.isEmpty() ) {
                sLogger.log(Level.SEVERE, "Cannot remove all Approvers of a running Stage.");
                throw new WFEngineNodeExecutionException("wferror.cannotemptyrunningapprovalstage");
            }

            // Get the approval object on the docversion in order to get the stage
            ComplexApprovalRule cDocumentAppruleBeforeChange = complexApprovalRuleDB
                    .loadByProjectFolderDocumentDocVersionID(getWebCenterContext(), null, null, null,
                            docVersion.getObjectID());

            // Get the stage
            ComplexApprovalStage stage = cDocumentAppruleBeforeChange.getStageByName(stageName);
            if (stage == null) {
                sLogger.log(Level.SEVERE, "Stage " + stageName + " does not exist on document with version id "
                        + docVersion.getObjectID());
                throw new WFEngineNodeExecutionException("wferror.stageNameNotInitialized");
            } else { // Stage exists

                // Get Approval Info of the stage, if the stage was already processed, it is finished
                DocVersionApprovalInfo docVersionAppInfo = docVersionApprovalInfoDB
                                .loadByDocVersionAndStageID(getWebCenterContext(), docVersion.getObjectID(),
                                        stage.getObjectID());
                // State 2 on a loaded info record counts as finished. With no record, or one that
                // is not loaded, the stage is treated as still open.
                if (docVersionAppInfo != null && docVersionAppInfo.isLoaded() && (docVersionAppInfo.getApprovalCycleState()==2)) {
                    sLogger.log(Level.SEVERE, "Stage " + stageName + " is already finished on " + docVersion.getObjectID());
                    throw new WFEngineNodeExecutionException("wferror.approvalStageFinished");
                }

                // if replace, go through existing approvers, remove if not in new approvers
                if (replaceApprovers) {
                    Vector<ComplexStageApprover> existingApprovers = stage.approvers();
                    // Walks from the last index down, so a removal cannot shift entries still to
                    // be visited. Approvers are compared with equals, and any approver found in
                    // both lists stays untouched.
                    for (int index = existingApprovers.size() - 1; index >= 0; index--) {
                        ComplexStageApprover existingApprover = existingApprovers.elementAt(index);
                        Optional<ComplexStageApprover> approverToRemainOpt = complexApprovers.stream()
                                .filter(approverInStage -> approverInStage.equals(existingApprover))
                                .findFirst();
                        if (!approverToRemainOpt.isPresent()) {
                            // Remove the approver from the approval
                            stage.removeApprover(existingApprover);
                        }
                    }
                }

                // Adds each new approver that the stage lacks by equals. For example, a stage
                // holding A and B with new approvers B and C ends as A, B, C in add mode, and as
                // B, C in replace mode.
                complexApprovers.forEach(approver -> {
                    Optional<ComplexStageApprover> existingStageApprovalOpt = stage.approvers().stream()
                            .filter(approverInStage -> approverInStage.equals(approver))
                            .findFirst();
                    if (!existingStageApprovalOpt.isPresent()) {
                        // Add the approver to the approval
                        stage.addApprover(approver);
                    }
                });
                // Nothing is saved unless removals or additions marked the stage as modified. The
                // save sends the stage name and its full approver list for the latest version, as
                // the workflow operator.
                if (stage.isModified()) {
                    getApprovalCycleUtilsBean().updateApproversInStage(getWebCenterContext(), Operator.getWorkflowOperator(), docVersion,  stage.name(), stage.approvers(), true);
                }
            }
        }
    }

    @Override
    protected void checkParameterStringValue(final Map<String, Object> nodeParameters, final String name, final String value, final WF_TIteratorLogger logger) {
        if (name.equals("id")) {
            if (value.startsWith("role.") || (value.startsWith("grp.")) || (value.startsWith("usr.")) ) {
                resolveAndSetParameterValueOnly(nodeParameters, name, value, null, logger);
            }
            else {
                super.checkParameterStringValue(nodeParameters,name,value,logger);
            }
        }
        else {
            super.checkParameterStringValue(nodeParameters,name,value,logger);
        }
    }

    @Override
    protected Object getParameter(WF_TTaskExecution task,String pname) {
        // Every parameter this node reads goes through getParameterReresolved, including the
        // replace flag and the stage name.
        Object param = super.getParameter(task, pname);
        return getParameterReresolved(param);
    }

}
