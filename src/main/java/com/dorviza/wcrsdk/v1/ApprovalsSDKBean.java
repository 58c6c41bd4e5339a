/*
 * Assembles the approval summary returned for one document version from its approval records. The
 * public entry point checks that an approval cycle exists, then fills one ApprovalInfo builder in
 * steps: overall status and cycle, then the distinct active approvers, then per-stage details,
 * per-owner action histories and a catalogue of approval types. Each step reads through the
 * injected data-access objects and the lookup context inherited from SDKBean, and all of them add
 * to the same builder. Lookups that find nothing usually drop that entry rather than fail; the one
 * hard failure is an unknown version status.
 */
package com.dorviza.wcrsdk.v1;

import com.dorviza.util.StringUtils;
import com.dorviza.wcrsdk.v1.data.ApprovalTypeInfo;
import com.dorviza.wcrsdk.v1.data.Code;
import com.dorviza.wcrsdk.v1.data.GroupInfo;
import com.dorviza.wcrsdk.v1.data.Reference;
import com.dorviza.wcrsdk.v1.data.RoleInfo;
import com.dorviza.wcrsdk.v1.data.approval.ApprovalActionInfo;
import com.dorviza.wcrsdk.v1.data.approval.ApprovalActionList;
import com.dorviza.wcrsdk.v1.data.approval.ApprovalInfo;
import com.dorviza.wcrsdk.v1.data.approval.ApproverInfo;
import com.dorviza.wcrsdk.v1.data.approval.StageApproverInfo;
import com.dorviza.wcrsdk.v1.data.approval.StageInfo;
import com.dorviza.wcrsdk.v1.helper.IndexApproval;
import com.dorviza.wcrsdk.v1.helper.IndexApprovalOwnerData;
import com.dorviza.wcrsdk.v1.helper.IndexStageData;
import com.dorviza.webcenter.dao.db.ApprovalDBDao;
import com.dorviza.webcenter.dao.db.ForwardActionDBDao;
import com.dorviza.webcenter.dao.db.GroupDBDao;
import com.dorviza.webcenter.enums.ApprovalCycleState;
import com.dorviza.webcenter.enums.ApprovalRequireReviewOption;
import com.dorviza.webcenter.enums.ApprovalStatuses;
import com.dorviza.webcenter.enums.ApprovalUponRejectionOption;
import com.dorviza.webcenter.enums.ApproverType;
import com.dorviza.webcenter.enums.SDKError;
import com.dorviza.webcenter.forwardaction.ForwardAction;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.src.root.ApprovalType;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.PageListUserApproval;
import com.dorviza.webcenter.src.util.IdGenerator;

import jakarta.inject.Inject;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Holds no per-request state, since every builder and set is created inside a call, so the
 * injected DAOs and user SDK are the only fields it keeps.
 */
public class ApprovalsSDKBean extends SDKBean {
    @Inject
    private ApprovalDBDao approvalDB;
    @Inject
    private GroupDBDao groupDB;
    @Inject
    private ForwardActionDBDao forwardActionDB;
    @Inject
    private UsersSDKBean userSDK;

    /**
     * A cycle of -1 yields an empty result before any database access. Otherwise an unknown
     * version status ID throws a NOT_FOUND SDK error, while a missing rule or missing stages still
     * return a result carrying only status, cycle and approvers.
     */
    public Optional<ApprovalInfo> loadApprovalLocal(DocVersion version) {
        if (version.getApprovalCycle() == -1)
            return Optional.empty();

        ApprovalInfo.Builder approvalBuilder = ApprovalInfo.builder();
        //Status response
        approvalBuilder.status(convertApprovalStatus(version.getApprovalStatus()).orElseThrow(() -> SDKErrors.of(SDKError.NOT_FOUND).withDetails("Approval status code not found")));
        approvalBuilder.cycle(convertApprovalCycleState(version.getApprovalCycle()));

        //Approvers response
        List<ComplexStageApprover> approvers = approvalDB.loadApprovers(version);
        processApprovers(approvers, approvalBuilder);

        //Approval Info response
        processApprovalInfo(version, approvalBuilder);

        return Optional.of(approvalBuilder.build());
    }

    /**
     * Keeps a submitted approval when the rule has a stage at the approval's stage counter and
     * that stage accepts it. Failing that, it keeps the approval only if its status ID is one of
     * three fixed IDs, so approvals with those statuses survive even when their stage is not
     * configured.
     */
    private List<PageListUserApproval> filterApprovals(List<PageListUserApproval> submittedApprovals, ComplexApprovalRule cAppRule) {
        return submittedApprovals.stream()
                .filter(approval -> {
                    ComplexApprovalStage stage = cAppRule.getStageAtCounter(approval.getStageCounter());
                    if (stage != null && stage.isApprovalPartOfThisStage(approval))
                        return true;
                    return "00001_0000000004".equals(approval.getApprovalStatus()) ||
                            "00001_0000000005".equals(approval.getApprovalStatus()) ||
                            "00001_0000000007".equals(approval.getApprovalStatus());
                })
                .toList();
    }

    /**
     * Called after processApprovers, so the approver list is already filled when stage and
     * approval details are added.
     */
    private void processApprovalInfo(DocVersion version, ApprovalInfo.Builder approvalBuilder) {
        Optional<ComplexApprovalRule> approvalRuleOpt = approvalDB.loadApprovalRule(version);
        if (!approvalRuleOpt.isPresent()) return;

        ComplexApprovalRule approvalRule = approvalRuleOpt.get();
        List<DocVersionApprovalInfo> approvalStages = approvalDB.loadApprovalStages(version);
        //filter list to consider only submitted approvals belonging to configured stages
        List<PageListUserApproval> pageApprovals = filterApprovals(approvalDB.getSubmittedApprovals(version), approvalRule);

        //find 'common' stuff: index and workflow task ID
        //(any stage can represent 'current' state, so it is not considered as common,
        // even if logically it is a common property for all cases)
        short counter = -1;
        DocVersionApprovalInfo mostRecentStage = null;
        for (DocVersionApprovalInfo stage : approvalStages) {
            if (stage.getStageCounter() > counter) {
                counter = stage.getStageCounter();
                mostRecentStage = stage;
            }
        }

        //approval info inherits status from version, but some additional fields will be at current (most recent) stage
        if (mostRecentStage == null)
            return;

        approvalBuilder.index(mostRecentStage.getStageCounter());
        // The workflow task ID is copied only when IdGenerator accepts its format, so other stored
        // values are left out of the response.
        if (IdGenerator.isIDFormat(approvalRule.getWorkflowTaskId()))
            approvalBuilder.workflowTaskID(approvalRule.getWorkflowTaskId());

        //check if approval rule and related objects has configuration errors
        IndexApproval helper = new IndexApproval(approvalRule, approvalStages, pageApprovals);

        // Stages are added before approvals, and both walk the same stageByIndex map, so they
        // follow the same stage order.
        processApprovalStages(approvalBuilder, helper);
        processApprovals(approvalBuilder, helper);

        // The type catalogue is added only when a rule and at least one stage exist, because the
        // method returns earlier otherwise.
        // Type name, display order, level and icon are those of the status's approval_type row.
        Map<String, ApprovalType> approvalTypes = approvalDB.loadApprovalTypes();
        for (ApprovalStatuses status : ApprovalStatuses.values()) {
            // A status with no approval_type row gets a fresh ApprovalType, so its entry is still
            // emitted with that object's default field values.
            ApprovalType type = approvalTypes.getOrDefault(status.getId(), new ApprovalType());
            approvalBuilder.addTypes(ApprovalTypeInfo.builder()
                    .id(status.getId())
                    .typeName(type.getTypeName())
                    .name(status.getStatusName())
                    .displayOrder(type.getDisplayOder())
                    .level(type.getApprovalLevel())
                    .icon(type.getIcon())
                    .build()
            );
        }
    }

    /**
     * Emits one action list per owner per stage. The owner is loaded as a group or role when its
     * entity type is GROUP and as a user otherwise, and an owner that cannot be loaded still
     * produces an entry with status and date only.
     */
    private void processApprovals(ApprovalInfo.Builder approvalBuilder, IndexApproval helper) {
        //Approvals response
        for (IndexStageData stageHelper : helper.stageByIndex.values()) {
            for (IndexApprovalOwnerData ownerHelper : stageHelper.approvalByOwner.values()) {
                //ownerHelper is an object holding both approver from rule and submitted approvals by this owner
                boolean groupApproval = (ownerHelper.owner.getType() == EntityType.GROUP);

                //collect lastest non-drqft approval data (need to pick date from it)
                PageListUserApproval lastUserApproval = ownerHelper.getLastApproval();
                ApprovalActionList.Builder builder = ApprovalActionList.builder();
                // Status and date come from the owner's last approval, while the action list below
                // covers every approval that owner submitted.
                builder.status(convertApprovalStatus(lastUserApproval.getApprovalStatus()))
                        .date(convertTimeStamp(lastUserApproval.getModTimeStamp()));
                if (lastUserApproval.getCopiedFromVersion() >= 0)
                    builder.copiedFromVersion(lastUserApproval.getCopiedFromVersion());
                if (groupApproval)
                    lookupContext.loadByID(ownerHelper.owner.getId(), groupDB).ifPresent(group -> {
                        if (group.isRole())
                            builder.role(loadRoleData(group));
                        else
                            builder.group(loadGroupData(group));

                    });
                else
                    userSDK.loadDataLocal(ownerHelper.owner.getId(), null).ifPresent(builder::user);

                //Actions response for this approver
                for (PageListUserApproval approval : ownerHelper.submittedApprovals) {
                    // Passing no forward action means each action's actual approver is always the
                    // submitting user ID.
                    builder.addActions(processAction(approval, null));

                    // forwardedBy is set for each submitted approval whose forwarded ID resolves
                    // to a forward action and whose forwarder loads as a user, so the builder may
                    // receive it more than once per owner.
                    lookupContext.loadByID(approval.getForwardedApprovalID(), forwardActionDB)
                            .map(ForwardAction::getForwardBy)
                            .flatMap(userSDK::loadLocal)
                            .map(user -> Reference.of(user.getObjectID(), user.getName()))
                            .ifPresent(builder::forwardedBy);
                }
                approvalBuilder.addApprovals(builder.build());
            }
        }
    }

    /**
     * Builds one StageInfo per indexed stage, combining the rule's static stage settings with the
     * recorded runtime state of that stage when there is one.
     */
    private void processApprovalStages(ApprovalInfo.Builder approvalBuilder, IndexApproval helper) {
        //Stage response
        for (IndexStageData stageHelper : helper.stageByIndex.values()) {
            ComplexApprovalStage stage = stageHelper.stage;
            DocVersionApprovalInfo stageAppInfo = stageHelper.stageAppInfo;

            StageInfo.Builder stageBuilder = StageInfo.builder().
                    id(stage.getObjectID()).
                    name(StringUtils.trimValue(stage.name())).
                    index(stage.counter()).
                    dueDate(convertTimeStamp(stage.dueDate())).
                    allowConditionalApproval(stage.isCondApprovalAllowed()).
                    allowForwardApproval(stage.isFwdApprovalLinkAllowed());

            // Both option enums are resolved from stored values, and their value and label become
            // Code pairs in the response.
            ApprovalUponRejectionOption uponRejection = ApprovalUponRejectionOption.valueOf(stage.uponrejection());
            ApprovalRequireReviewOption requireReview = ApprovalRequireReviewOption.valueOf(stage.getRequireReviewState());
            stageBuilder.uponRejection(Code.of(uponRejection.getValue(), uponRejection.getLabel()));
            stageBuilder.requireReview(Code.of(requireReview.getValue(), requireReview.getLabel()));

            // A lead time of zero or less is left out of the response.
            if (stage.leadTime() > 0)
                stageBuilder.leadTime(stage.leadTime());

            // With a recorded stage, dueDate is set a second time, so the recorded due date
            // follows the rule's due date on the builder. A stage with no record keeps only the
            // rule values.
            if (stageAppInfo != null) {
                stageBuilder.cycle(convertApprovalCycleState(stageAppInfo.getApprovalCycleState()));
                stageBuilder.status(convertApprovalStatus(stageAppInfo.getApprovalState()));
                stageBuilder.startDate(convertTimeStamp(stageAppInfo.getStartedDate()));
                stageBuilder.dueDate(convertTimeStamp(stageAppInfo.getApprovalDueDate()));
            }

            // Collects the user IDs of submitted approvals that processStageApprover matched to
            // configured approvers, so the pass below can find the ones left over.
            Set<String> processedUserApprovers = new HashSet<>();

            for (ComplexStageApprover stageApprover : stage.approvers())
                processStageApprover(stageApprover, stageBuilder, processedUserApprovers, stageHelper);
            //some approvers may not be configured at rule/stage level (e.g., delegations, or manually added
            //approver by admin, so they must be retrieved based on fact of recording approval info (submittedApprovals)
            if (processedUserApprovers.size() < stageHelper.submittedApprovals.size()) {
                stageHelper.submittedApprovals.stream().filter(a -> !processedUserApprovers.contains(a.getUserID()))
                        .forEach(a -> processExtraApproval(a, stageBuilder));
            }

            approvalBuilder.addStages(stageBuilder.build());
        }
    }

    /**
     * Resolves a configured approver to a user, group or role entry and attaches its matching
     * action. If the user or group cannot be loaded, the approver is omitted from the stage
     * entirely.
     */
    private void processStageApprover(ComplexStageApprover stageApprover, StageInfo.Builder stageBuilder,
                                      Set<String> processedUserApprovers, IndexStageData stageHelper) {
        ForwardAction frwdApproval = stageApprover.getForwardedApproval();
        boolean isForwardedApproval = stageApprover.isForwardedApproval();

        StageApproverInfo.Builder approverBuilder = null;
        //approver type 0: user approver
        if (stageApprover.approverType() == 0) {
            // When the approver was forwarded, the forward target replaces the configured user.
            String apprUserID = isForwardedApproval ? frwdApproval.getForwardTo() : stageApprover.approverUserID();
            approverBuilder = userSDK.loadDataLocal(apprUserID, null)
                    .map(user -> StageApproverInfo.builder().user(user))
                    .orElse(null);
        } else if (isForwardedApproval) {
            // A forwarded group or role approver is shown as the user it was forwarded to, with no
            // type label, instead of as the group.
            approverBuilder = userSDK.loadDataLocal(frwdApproval.getForwardTo(), null)
                    .map(user -> StageApproverInfo.builder().user(user))
                    .orElse(null);
        } else {
            approverBuilder = lookupContext.loadByID(stageApprover.approverGroupID(), groupDB)
                    .map(group -> {
                        StageApproverInfo.Builder sBuilder =
                                StageApproverInfo.builder()
                                        .type(convertApproverType(group, stageApprover));

                        if (group.isRole())
                            sBuilder.role(loadRoleData(group));
                        else
                            sBuilder.group(loadGroupData(group));
                        return sBuilder;
                    })
                    .orElse(null);
        }

        if (approverBuilder != null) {
            // Runs before the builder is finished so that processedUserApprovers already holds
            // this match when processApprovalStages looks for extra approvers.
            handleApprovalAction(stageApprover, processedUserApprovers, approverBuilder, stageHelper);
            approverBuilder.active(stageApprover.isActive());
            if (isForwardedApproval)
                userSDK.loadLocal(frwdApproval.getForwardBy())
                        .map(user -> Reference.of(user.getObjectID(), user.getName()))
                        .ifPresent(approverBuilder::forwardedBy);

            stageBuilder.addApprovers(approverBuilder.build());
        }
    }

    //processing approvals not tied to rules (e.g., delegations to users or submitting on behalf of users)
    private void processExtraApproval(PageListUserApproval extraApproval, StageInfo.Builder stageBuilder) {
        // A non-empty group ID ends processing, so such approvals never appear as extra approvers.
        if (StringUtils.checkForValue(extraApproval.getGroupID()))
            return;   //not possible, since groups cannot be related to DELEGATE or ON BEHALF_OF approvals
        StageApproverInfo.Builder approverBuilder = StageApproverInfo.builder();
        // If the user cannot be loaded, the entry still carries the action and any forwarder, only
        // without user data.
        userSDK.loadDataLocal(extraApproval.getUserID(), null).ifPresent(approverBuilder::user);
        approverBuilder.action(processAction(extraApproval, null));

        lookupContext.loadByID(extraApproval.getForwardedApprovalID(), forwardActionDB)
                .map(ForwardAction::getForwardBy)
                .flatMap(userSDK::loadLocal)
                .map(user -> Reference.of(user.getObjectID(), user.getName()))
                .ifPresent(approverBuilder::forwardedBy);
        stageBuilder.addExtraApprovers(approverBuilder.build());
    }

    /**
     * Builds one action record for a submitted approval. The actor defaults to the submitting user
     * and is replaced by the forward target only when a forward action is passed and its target
     * has a valid ID format.
     */
    private ApprovalActionInfo processAction(PageListUserApproval submittedApproval, ForwardAction frwdApproval) {
        String actualApproverID = submittedApproval.getUserID();
        ApprovalActionInfo.Builder builder = ApprovalActionInfo.builder();
        if (frwdApproval != null && IdGenerator.isIDFormat(frwdApproval.getForwardTo()))
            actualApproverID = frwdApproval.getForwardTo();

        // For actions taken on behalf of a group, the group or role goes in as a short reference
        // and the real person is reported as actualUser with full data. Otherwise the person is
        // reported only as a user reference.
        if (submittedApproval.isActionOnBehalfOfGroup()) {
            lookupContext.loadByID(submittedApproval.getGroupID(), groupDB).ifPresent(group -> {
                Reference ref = Reference.of(group.getObjectID(), group.getName());
                if (group.isRole())
                    builder.role(ref);
                else
                    builder.group(ref);
            });
            userSDK.loadDataLocal(actualApproverID, null).ifPresent(builder::actualUser);
        } else {
            userSDK.loadLocal(actualApproverID).map(user -> Reference.of(user.getObjectID(), user.getName())).ifPresent(builder::user);
        }
        // A negative copied-from version means the action was not copied, so the field is left
        // unset.
        if (submittedApproval.getCopiedFromVersion() >= 0)
            builder.copiedFromVersion(submittedApproval.getCopiedFromVersion());

        // The delegate is looked up by the delegate ID, and the builder gets one only when that
        // lookup finds a user.
        userSDK.loadDataLocal(submittedApproval.getDelegateID(), null).ifPresent(builder::delegate);

        // An unknown status ID becomes an empty Optional here rather than an error, unlike the
        // version status in loadApprovalLocal. Comment and rejection reasons are passed through
        // trimValue.
        builder.status(convertApprovalStatus(submittedApproval.getApprovalStatus()))
                .date(convertTimeStamp(submittedApproval.getModTimeStamp()))
                .comment(StringUtils.trimValue(submittedApproval.getApprovalComment()))
                .reasonsForRejection(StringUtils.trimValue(submittedApproval.getReasonsForRejection()));

        return builder.build();
    }

    /**
     * Takes the first submitted approval the configured approver considers equal and attaches its
     * action, passing the approver's forward action so a forward target becomes the actual
     * approver. It returns true on a match and false when nothing matches.
     */
    private boolean handleApprovalAction(ComplexStageApprover stageApprover, Set<String> processedUserApprovers,
                                         StageApproverInfo.Builder approverBuilder, IndexStageData stagehelper) {
        //find corresponding submitted approval - can be either based on userID,if approver of this stage is a user,
        //or based on pair <userID, groupID>
        for (PageListUserApproval userApproval : stagehelper.submittedApprovals) {
            if (stageApprover.equals(userApproval)) {
                processedUserApprovers.add(userApproval.getUserID());
                approverBuilder.action(processAction(userApproval, stageApprover.getForwardedApproval()));
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the flat list of distinct active approvers across all stages, keeping the order of
     * the loaded list. Inactive approvers are skipped entirely.
     */
    private void processApprovers(List<ComplexStageApprover> approvers, ApprovalInfo.Builder approvalBuilder) {
        Set<String> processedApprovalUserIDs = new HashSet<>();
        Set<String> processedApprovalGroupIDs = new HashSet<>();
        for (ComplexStageApprover approver : approvers) {
            ForwardAction frwdApproval = approver.getForwardedApproval();
            if (!approver.isActive())
                continue;

            //approver type 0: user approver
            if (approver.approverType() == 0) {
                // A forwarded user approver is listed as the forward target instead of the
                // configured user.
                String apprUserID = approver.isForwardedApproval() ? frwdApproval.getForwardTo() : approver.approverUserID();
                //only a user approver is not processed
                if (processedApprovalUserIDs.add(apprUserID))
                    userSDK.loadDataLocal(apprUserID, null).ifPresent(user -> approvalBuilder.addApprovers(ApproverInfo.builder().user(user).build()));
            } else {
                //group approver - its forwarder approver is always user, so add it too
                String apprGroupID = approver.approverGroupID();
                // A forwarded group contributes its forward target user as well as the group
                // itself, each deduplicated in its own ID set.
                if (approver.isForwardedApproval()) {
                    String apprUserID = frwdApproval.getForwardTo();
                    if (processedApprovalUserIDs.add(apprUserID))
                        userSDK.loadDataLocal(apprUserID, null).ifPresent(user -> approvalBuilder.addApprovers(ApproverInfo.builder().user(user).build()));
                }
                // The group ID is recorded as processed before the lookup, so a group that fails
                // to load is not retried for later approvers with the same ID.
                if (processedApprovalGroupIDs.add(apprGroupID)) {
                    lookupContext.loadByID(apprGroupID, groupDB).map(group -> {
                                ApproverInfo.Builder oBuilder = ApproverInfo.builder().type(convertApproverType(group, approver));
                                if (group.isRole())
                                    oBuilder.role(loadRoleData(group));
                                else
                                    oBuilder.group(loadGroupData(group));
                                return oBuilder.build();
                            })
                            .ifPresent(approvalBuilder::addApprovers);
                }
            }
        }
    }

    /**
     * Builds the same ID and name as loadRoleData, only into a GroupInfo, so callers choose
     * between them by calling group.isRole().
     */
    private GroupInfo loadGroupData(Group group) {
        return GroupInfo.builder()
                .id(group.getObjectID())
                .name(group.getName())
                .build();
    }

    private RoleInfo loadRoleData(Group group) {
        return RoleInfo.builder()
                .id(group.getObjectID())
                .name(group.getName())
                .build();
    }

    /**
     * Returns empty for an ID that ApprovalStatuses does not know, and otherwise a reference
     * pairing the status ID with its status name.
     */
    public static Optional<Reference> convertApprovalStatus(String id) {
        return ApprovalStatuses.getByID(id).map(s -> Reference.of(s.getId(), s.getStatusName()));
    }

    /**
     * The code pairs the cycle state's numeric value with its enum constant name.
     */
    public static Code convertApprovalCycleState(int idx) {
        ApprovalCycleState cycle = ApprovalCycleState.valueOf(idx);
        return Code.of(cycle.getValue(), cycle.name());
    }

    /**
     * User approvers get no type label, while any other approver type gets its enum label, which
     * changes depending on whether the group is a role.
     */
    public static Optional<String> convertApproverType(Group group, ComplexStageApprover approver) {
        if (approver.approverType() != ApproverType.USER.getValue())
            return Optional.of(ApproverType.valueOf(approver.approverType()).getLabel(group.isRole()));
        else
            return Optional.empty();
    }
}
