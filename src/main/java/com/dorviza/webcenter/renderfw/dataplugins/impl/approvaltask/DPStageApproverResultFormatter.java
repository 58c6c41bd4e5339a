/*
 * Turns the bulk-loaded data for stage approver tasks into search result rows, one row per task
 * id. hasViewPermission decides visibility from the per-task view and permission maps, and
 * getExtendedIds reports the project linked to a task. fillRowCells first writes four fixed cells
 * (stageapproverinfo, docversioninfo, thumbnail, actionsdata) and then one cell per requested
 * search field, choosing the content by the field's section-specific id. All inputs come from a
 * DPStageApproverBulkData filled beforehand, keyed by task id or by document version id. A failure
 * in the fixed cells rejects the row, while a failure in one field cell is only logged and the
 * other columns are still filled.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.approvaltask;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.duration.Duration;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseResultFormatter;
import com.dorviza.webcenter.renderfw.utils.TypedIdEncoding;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldGroupTag;
import com.dorviza.webcenter.search.model.dataobjects.RFDataCell;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueDocumentThumbnail;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueTranslated;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.RoleAssignmentDataView;
import com.dorviza.webcenter.src.search.IndexConstants;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.xml.DocVersionXml;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Uses the writers inherited from the base formatter, such as putDateInColumnEntry,
 * putApprovalOwner and putAttributeEntries, so date, user, group and attribute cells share their
 * format with other formatters.
 */
class DPStageApproverResultFormatter extends DPBaseResultFormatter<DPStageApproverBulkData> {
    private static final Logger log = LogMgr.getLogger(DPStageApproverResultFormatter.class);

    /**
     * Returns true only when the bulk data, its viewMap, a view for this id and a permission entry
     * set to true all exist. A missing permission entry counts as denied, so a map holding only
     * {"A": false} denies "A" and also denies "B". The type, row type and extended-items flag do
     * not affect the result.
     */
    @Override
    public boolean hasViewPermission(String id, DPStageApproverBulkData bulkData, RFDataObjectTypeEnum type, RFDataObjectTypeEnum rowType, boolean hasPermissionExtendedItems) {
        return bulkData != null && bulkData.viewMap != null && bulkData.viewMap.get(id) != null && bulkData.permissionForStageApprover.containsKey(id) && bulkData.permissionForStageApprover.get(id);
    }

    /**
     * Reports at most one extended id, the PROJECTS entry for the task's project. It returns null,
     * not an empty list, when the bulk data, the view or the project is missing.
     */
    @Override
    public List<Pair<RFDataObjectTypeEnum, String>> getExtendedIds(String id, DPStageApproverBulkData bulkData, RFDataObjectTypeEnum type) {
        if (bulkData != null && bulkData.viewMap != null) {
            ComplexStageApproverView approverView = bulkData.viewMap.get(id);
            return approverView != null && approverView.getProject() != null ? Collections.singletonList(new Pair(RFDataObjectTypeEnum.PROJECTS, approverView.getProject().getObjectID())) : null;
        } else {
            return null;
        }
    }

    /**
     * Returns false when the id is not in ID format or when writing the fixed cells throws.
     * Otherwise it returns true, even if some field columns failed and were only logged.
     */
    @Override
    public boolean fillRowCells(String id, RFDataRow row, DPStageApproverBulkData bulkData, RFDataObjectTypeEnum type, RFDataObjectTypeEnum rowType, int indexInRow) {
        // Non-ID values are rejected before the row is touched, so no uid, metadata or cells are
        // written for them.
        if (!IdGenerator.isIDFormat(id)) {
            return false;
        }

        row.setUid(type.toTypedId(id));
        // The primaryinfo metadata names the stageapproverinfo cell that the try block below
        // writes.
        row.putMetaData("primaryinfo","stageapproverinfo");

        List<SearchField> fields = bulkData.fields;
        // The view for this task supplies the document, version, stage, assignees and dates that
        // every cell below reads.
        ComplexStageApproverView view = bulkData.viewMap.get(id);

        // Attribute values are keyed by the rule's document version id, not by the task id. A
        // missing entry becomes an empty map, so attribute columns then find no value and stay
        // empty.
        Map<String, BaseAttrValue> attrs = bulkData.attrValueMap.get(view.getRule().docVersionID());
        if (attrs == null) {
            attrs = new HashMap<>();
        }

        String documentName = view.getDocument().getName();
        String docVersionId = view.getRule().docVersionID();
        User assignedUser = view.getAssignedUser();
        Group assignedGroup = view.getAssignedGroup();
        Group assignedRole = view.getAssignedRole();
        User forwardedByUser = view.getForwardedByUser();
        String approvalName = view.getApprovalName();

        // The document task is also keyed by document version id. When it is null,
        // isDocTaskSuccessful below becomes false.
        DocTask docTask = bulkData.docTasks.get(docVersionId);

        // Links tie the row to the task, its document and its document version, so the row can be
        // resolved as any of the three.
        row.putUidLink("task", type.toTypedId(id));
        row.putUidLink("document", RFDataObjectTypeEnum.DOCUMENTS.toTypedId(view.getDocument().getObjectID()));
        row.putUidLink("docversion", RFDataObjectTypeEnum.DOCVERSIONS.toTypedId(docVersionId));

        // Document references inside attribute values are resolved with the task itself as parent,
        // as passed to putAttributeEntries below.
        RFDataObjectTypeEnum docsReferenceParentType = type;
        String docsReferenceParentId = id;

        // Any RuntimeException raised while the fixed cells are written is logged and makes the
        // method return false.
        try {
            RFDataValue basicinfo = row.addCell("stageapproverinfo").addValue();
            basicinfo.setValue("uid", type.toTypedId(id));
            basicinfo.setValue("name", approvalName);
            basicinfo.setValue("id", id);
            // The plain id fields are set only for values in ID format, while the typed uid on the
            // docversioninfo value is set either way.
            if (IdGenerator.isIDFormat(docVersionId)) {
                basicinfo.setValue("doc_version_id", docVersionId);
            }

            RFDataValue basicinfodoc = row.addCell("docversioninfo").addValue();
            basicinfodoc.setValue("uid", RFDataObjectTypeEnum.DOCVERSIONS.toTypedId(docVersionId));
            if (IdGenerator.isIDFormat(docVersionId)) {
                basicinfodoc.setValue("id", docVersionId);
            }

            if (IdGenerator.isIDFormat(view.getDocument().getObjectID())) {
                basicinfodoc.setValue("document_id", view.getDocument().getObjectID());
            }
            basicinfodoc.setValue("document_name", documentName);
            basicinfodoc.setValue("name", documentName);
            basicinfodoc.setValue("doctype_id", view.getDocVersion().getDocTypeID());
            basicinfodoc.setValue("doc_lockedby", view.getDocument().getCheckedOwnerID());
            // The numeric approval cycle of the version is converted by DocVersionXml before it is
            // stored beside the raw approval status.
            basicinfodoc.setValue("approval_cycle_state", DocVersionXml.getApprovalCycle(view.getDocVersion().getApprovalCycle()));
            basicinfodoc.setValue("approval_state", view.getDocVersion().getApprovalStatus());

            if (view.getProject() != null && IdGenerator.isIDFormat(view.getProject().getObjectID())) {
                basicinfodoc.setValue("doc_firstproject_id", view.getProject().getObjectID());
            }

            // Reuses hasViewPermission, so isViewable is "1" only under the same bulk-data rules
            // that gate row visibility.
            basicinfodoc.setValue("isViewable", hasViewPermission(id, bulkData, type, rowType, true) ? "1" : "0");

            RFDataValue thumbnailcolumn = row.addCell("thumbnail").addValue();
            String thumbDocId = view.getDocument().getObjectID();
            // thumbId stays null unless the document version id is in ID format, and the null is
            // passed on to both the id value and the thumbnail function.
            String thumbId = null;
            if( IdGenerator.isIDFormat(docVersionId) ) {
                thumbId = docVersionId;
            }

            boolean isDocTaskSuccessful = docTask != null && docTask.taskSuccessOrWarning();
            // The version is the latest when its counter equals the document's last version index.
            // For example, index 3 with counter 3 gives true, and index 4 with counter 3 gives
            // false.
            boolean isLatestVersion = view.getDocument().getLastVersionIndex() == view.getDocVersion().getVersionCounter();
            // External thumbnails are never requested for stage approver rows.
            boolean isExternalThumbnail = false;

            thumbnailcolumn.setValue("name", documentName);
            thumbnailcolumn.setValue("id", thumbId);
            // A big thumbnail is offered only when the document has an encoded thumbnail URL with
            // a value.
            thumbnailcolumn.setValue("supports_big_thumbnail", StringUtils.checkForValue(view.getDocument().getEncodedThumbnailUrl()) ? "1" : "0");
            thumbnailcolumn.setFunctionValue("thumbnail_url", FunctionValueDocumentThumbnail.generate(thumbDocId, thumbId, documentName, view.getDocVersion().getDocTypeID(), view.getDocument().isUrl(), view.getDocument().getEncodedThumbnailUrl(), isDocTaskSuccessful, isLatestVersion, isExternalThumbnail));

            RFDataValue actionsinfo = row.addCell("actionsdata").addValue();
            List<String> actiontags = new ArrayList<>();
            actiontags.add("type_stageapprover");
            if (view.getDocVersion().getHas3DView()) {
                actiontags.add("doc_has3Dview");
            }
            if (!view.getDocument().isUrl()) {
                actiontags.add("doc_notURL");
            }
            // A document counts as not locked when its checked-out owner id is not in ID format,
            // which includes an empty owner.
            if (!IdGenerator.isIDFormat(view.getDocument().getCheckedOwnerID())) {
                actiontags.add("doc_notLocked");
            }

            // The manager tag needs a project and requires that project's id to be in the set of
            // projects where the user is project manager.
            if (view.getProject() != null && bulkData.projectWhereUserIsProjMgr.contains(view.getProject().getObjectID())) {
                actiontags.add("doc_mgrInOneOfProjects");
            }

            // Approval needs a true userCanApprove entry for the task and also a pass from
            // canUserApproveOutsideViewer, which takes the version, the document task and the
            // hideApprovalOutsideViewer setting.
            if (bulkData.userCanApprove.containsKey(id) && bulkData.userCanApprove.get(id)
                    && canUserApproveOutsideViewer(view.getDocVersion(), docTask, bulkData.hideApprovalOutsideViewer)) {
                actiontags.add("doc_userCanApprove");
            }

            // can_checkin and created are added for every row, whatever the document state.
            actiontags.add("can_checkin");

            actiontags.add("created");

            actionsinfo.setValue("doctype_id", view.getDocVersion().getDocTypeID());
            actionsinfo.setValue("doc_lockedby", view.getDocument().getCheckedOwnerID());
            actionsinfo.setValue("tags", org.apache.commons.lang3.StringUtils.join(actiontags, ";"));
        } catch (RuntimeException ex) {
            log.log(Level.SEVERE, "Failed to generate data - basic stage approver information", ex);
            return false;
        }

        // A cell is added for each requested field before the branch is chosen. A field id that no
        // branch matches, or a branch whose condition fails, therefore leaves an empty cell under
        // that column id.
        for (SearchField field : fields) {
            String localfieldid = field.getSectionSpecificFieldId();
            String columnid = field.getFieldId();

            try {
                RFDataCell cell = row.addCell(columnid);

                // Branches test the section-specific id, while the cell itself is named by the
                // generic field id.
                if (localfieldid.equals("db_name")) {
                    RFDataValue namecolumn = cell.addValue();
                    namecolumn.setValue("value", approvalName);
                    namecolumn.setValue("docname", documentName);
                    if (IdGenerator.isIDFormat(docVersionId)) {
                        namecolumn.setValue("docversionid", docVersionId);
                    }
                    // Version of the approved document version
                    namecolumn.setValue("version", "" + view.getDocVersion().getVersionCounter());
                    namecolumn.setValue("stagename", view.getStage().name());
                    // Assigned owner related
                    if (assignedUser != null && StringUtils.checkForValue(assignedUser.getName())) {
                        namecolumn.setValue("assignee_user", assignedUser.getName());
                    }
                    if (assignedGroup != null && StringUtils.checkForValue(assignedGroup.getName())) {
                        namecolumn.setValue("assignee_group", assignedGroup.getName());
                    }
                    if (assignedRole != null && StringUtils.checkForValue(assignedRole.getName())) {
                        namecolumn.setValue("assignee_role", assignedRole.getName());
                    }
                    if (forwardedByUser != null && StringUtils.checkForValue(forwardedByUser.getName())) {
                        namecolumn.setValue("forwarded_by_user", forwardedByUser.getName());
                    }

                } else if (localfieldid.equals("db_taskType")) {
                    RFDataValue columnentry = cell.addValue();
                    // The task type is constant for this formatter, and the display text comes
                    // from the APPROVAL_TASK translation key.
                    columnentry.setValue("value", "Approval");
                    columnentry.setValue("id", "ALL_APPROVALS");
                    columnentry.setFunctionValue("translation", FunctionValueTranslated.translate("APPROVAL_TASK"));

                } else if (localfieldid.equals("db_startDate")) {
                    // A start date is written only when the approval info and its started date
                    // both exist. Otherwise the cell stays empty.
                    if (view.getApprovalInfo() != null && view.getApprovalInfo().getStartedDate() != null) {
                        RFDataValue columnentry = cell.addValue();
                        putDateInColumnEntry(view.getApprovalInfo().getStartedDate(), columnentry);
                    }

                } else if (localfieldid.equals("db_dueDate")) {
                    Timestamp dueDate = null;
                    if (view.getApprovalInfo() != null) {
                        dueDate = view.getApprovalInfo().getApprovalDueDate();
                    }
                    // Due dates with a time of 0 or less count as unset. The completed flag is "1"
                    // once the task has a completed date.
                    if (dueDate != null && dueDate.getTime() > 0L) {
                        RFDataValue columnentry = cell.addValue();
                        putDateInColumnEntry(dueDate, columnentry);
                        columnentry.setValue("completed", view.getCompletedDate() != null ? "1" : "0");
                    }

                } else if (localfieldid.equals("db_completedDate")) {
                    if (view.getCompletedDate() != null) {
                        RFDataValue columnentry = cell.addValue();
                        putDateInColumnEntry(view.getCompletedDate(), columnentry);
                    }

                } else if (localfieldid.equals("db_duration")) {
                    // No duration is given for stopped or canceled tasks. Open tasks are measured
                    // up to now and completed ones up to their completion, so a task started at
                    // 10:00 and still open at 12:00 covers the span from 10:00 to 12:00.
                    if (!view.getStatusId().equals("stopped") && !view.getStatusId().equals("canceled")) {
                        Timestamp startedDate = null;
                        if (view.getApprovalInfo() != null && view.getApprovalInfo().getStartedDate() != null) {
                            startedDate = view.getApprovalInfo().getStartedDate();
                        }
                        if (startedDate != null) {
                            Duration duration = new Duration(view.getDocVersion().getObjectID(), Duration.OVERALL_DURATION);
                            if (view.getCompletedDate() == null) {
                                Timestamp now = new Timestamp(System.currentTimeMillis());
                                duration.setDates(startedDate, now);
                            } else {
                                duration.setDates(startedDate, view.getCompletedDate());
                            }
                            RFDataValue columnentry = cell.addValue();
                            columnentry.setValue("value", "" + duration.getDuration());
                        }
                    }
                } else if (localfieldid.equals("db_timeLeft")) {
                    if (view.getStatusId().equals("canceled")) {
                        continue;
                    }
                    Timestamp dueDate = null;
                    if (view.getApprovalInfo() != null) {
                        dueDate = view.getApprovalInfo().getApprovalDueDate();
                    }
                    // Here an unset due date is detected by comparing with BaseAttrValue.zeroTime,
                    // not by the time value as in the due date column.
                    if (dueDate != null && !dueDate.equals(BaseAttrValue.zeroTime)) {
                        // Measured from the due date to now, or to the completed date, with the
                        // overdue duration kind.
                        Duration duration = new Duration(view.getDocVersion().getObjectID(), Duration.OVERALL_DURATION_OVERDUE);
                        if (view.getCompletedDate() == null) {
                            Timestamp now = new Timestamp(System.currentTimeMillis());
                            duration.setDates(dueDate, now);
                        } else {
                            duration.setDates(dueDate, view.getCompletedDate());
                        }
                        RFDataValue columnentry = cell.addValue();
                        columnentry.setValue("value", "" + duration.getDuration());
                    }

                } else if (localfieldid.equals("db_modDate")) {
                    if (view.getModifiedDate() != null) {
                        RFDataValue columnentry = cell.addValue();
                        putDateInColumnEntry(view.getModifiedDate(), columnentry);
                    }

                } else if (localfieldid.equals("db_docNames")) {
                    RFDataValue columnentry = cell.addValue();
                    columnentry.setValue("value", view.getDocument().getName());
                    columnentry.setValue("docuid", RFDataObjectTypeEnum.DOCUMENTS.toTypedId(view.getDocument().getObjectID()));
                    if (IdGenerator.isIDFormat(view.getDocVersion().getObjectID())) {
                        columnentry.setValue("docversionid", view.getDocVersion().getObjectID());
                    }
                    columnentry.setValue("uid", TypedIdEncoding.toTypedId(RFDataObjectTypeEnum.DOCVERSIONS, view.getDocVersion().getObjectID()));

                } else if (localfieldid.equals("db_completedBy")) {
                    // Written only when an approver id exists and resolves to a user. The delegate
                    // is looked up by its own id and passed alongside.
                    if (view.getApproverUserID() != null && view.getUserById(view.getApproverUserID()) != null) {
                        RFDataValue columnentry = cell.addValue();
                        putUserAndDelegateInColumnEntry(view.getUserById(view.getApproverUserID()), view.getUserById(view.getApproverDelegateUserID()), columnentry);
                    }

                } else if (localfieldid.equals("db_owner")) {
                    RFDataValue columnentry = cell.addValue();
                    RoleAssignmentDataView roleAssignmentDataView = null;
                    // Role assignee details are built only when the owner is a role alone. User
                    // ids are resolved to users, and each group pair is resolved to its group and
                    // user.
                    if (assignedRole != null && assignedUser == null && assignedGroup == null) {
                        roleAssignmentDataView = new RoleAssignmentDataView(assignedRole, view.getProject(), view.getUserIdsRoleAssignees() == null ?
                                null : view.getUserIdsRoleAssignees().stream().map(id1 -> view.getUserById(id1)).collect(Collectors.toCollection(Vector::new)),
                                view.getGroupIdsRoleAssignees() == null ? null : view.getGroupIdsRoleAssignees().stream().map(p -> new Pair<>(view.getGroupById(p.getLeft()), view.getUserById(p.getRight()))).
                                collect(Collectors.toCollection(Vector::new)));
                    }
                    User forwardedByDelegate = view.getForwardedByDelegate();
                    Timestamp forwardedActiveUntil = view.getForwardedActiveUntil();
                    // Passing isApprovalPending as showIfExpired shows an expired forwarding only
                    // while the approval is still pending.
                    boolean showIfExpired = view.isApprovalPending();
                    putApprovalOwner(columnentry, assignedUser, assignedGroup, assignedRole, roleAssignmentDataView, view.getApprover().originalApproverType(),
                            forwardedByUser, forwardedByDelegate, forwardedActiveUntil, showIfExpired);

                } else if (localfieldid.equals("db_approvalmaster")) {
                    RFDataValue columnentry = cell.addValue();
                    User approvalMasterUser = null;
                    Group approvalMasterGroupOrRole;
                    RoleAssignmentDataView roleAssignmentDataView;
                    String masterID = view.getApprovalMasterUserID();
                    // A master user in ID format takes precedence. Only otherwise is the master
                    // group tried, and when that group is a role its assignees are added from the
                    // master assignee lists.
                    if (IdGenerator.isIDFormat(masterID)) {
                        approvalMasterUser = view.getUserById(masterID);
                        putUserInColumnEntry(approvalMasterUser, columnentry);
                    } else {
                        masterID = view.getApprovalMasterGroupID();
                        if (IdGenerator.isIDFormat(masterID)) {
                            approvalMasterGroupOrRole = view.getGroupById(masterID);
                            putGroupInColumnEntry(approvalMasterGroupOrRole, columnentry);
                            if (approvalMasterGroupOrRole.isRole()) {
                                roleAssignmentDataView = new RoleAssignmentDataView(approvalMasterGroupOrRole, view.getProject(),
                                        view.getUserIdsRoleAssigneesMaster() == null ? null : view.getUserIdsRoleAssigneesMaster().stream().map(id1 -> view.getUserById(id1)).collect(Collectors.toCollection(Vector::new)),
                                        view.getGroupIdsRoleAssigneesMaster() == null ? null : view.getGroupIdsRoleAssigneesMaster().stream().map(p -> new Pair<>(view.getGroupById(p.getLeft()), view.getUserById(p.getRight()))).
                                        collect(Collectors.toCollection(Vector::new)));
                                putRoleAssignmentInColumnEntry(roleAssignmentDataView, columnentry);
                            }
                        }
                    }

                } else if (localfieldid.equals("db_owner_location")) {
                    // The location comes from the user who completed the approval when that id is
                    // valid, else from the assigned user. With neither, the cell stays empty.
                    if (IdGenerator.isIDFormat(view.getApproverUserID())) {
                        RFDataValue columnentry = cell.addValue();
                        putCompanyLocationInColumnEntry(view.getCompanyByUserId(view.getApproverUserID()), view.getLocationByUserId(view.getApproverUserID()), columnentry);
                    } else if (assignedUser != null) {
                        RFDataValue columnentry = cell.addValue();
                        putCompanyLocationInColumnEntry(view.getCompanyByUserId(assignedUser.getId()), view.getLocationByUserId(assignedUser.getId()), columnentry);
                    }

                } else if (localfieldid.equals("db_stageName")) {
                    if (StringUtils.checkForValue(view.getStage().name())) {
                        RFDataValue columnentry = cell.addValue();
                        columnentry.setValue("value", view.getStage().name());
                    }

                } else if (localfieldid.equals("db_commentCondition")) {
                    if (view.getApprovalCommentCondition() != null) {
                        // Each non-empty comment condition becomes its own value in the same cell.
                        for (String commentCondition : view.getApprovalCommentCondition()) {
                            if (StringUtils.checkForValue(commentCondition)) {
                                RFDataValue columnentry = cell.addValue();
                                columnentry.setValue("value", commentCondition);
                            }
                        }
                    }

                } else if (localfieldid.equals("db_reasonsForRejection")) {
                    // Rejection reasons are written only when the list exists and has entries.
                    if (view.getReasonsForRejection() != null && !view.getReasonsForRejection().isEmpty()) {
                        putReasonsForRejectionInfoInColumnEntry(cell, view.getReasonsForRejection());
                    }
                } else if (localfieldid.equals("db_taskStatus")) {
                    RFDataValue columnentry = cell.addValue();
                    // The raw status id is used both as id and as the displayed value.
                    columnentry.setValue("id", view.getStatusId());
                    columnentry.setValue("value", view.getStatusId());

                } else if (localfieldid.equals("db_stageAppStatus")) {
                    RFDataValue columnentry = cell.addValue();
                    columnentry.setValue("id", view.getStageStatusID());
                    columnentry.setValue("value", view.getStageStatusID());

                } else if (localfieldid.equals("db_docAppStatus")) {
                    RFDataValue columnentry = cell.addValue();
                    // Without a last document version the defaults stay: status
                    // "notstarted_or_stopped", an empty approval state and cycle -1.
                    String docStatus = "notstarted_or_stopped";
                    String approvalState = "";
                    // -1 stays as approval cycle when there is no last document version
                    short approvalCycleState = -1;
                    if (view.getLastDocVersion() != null) {
                        approvalCycleState = view.getLastDocVersion().getApprovalCycle();
                        approvalState = view.getLastDocVersion().getApprovalStatus();
                        docStatus = IndexConstants.getDocApprovalStatusFromStatusAndCycle(approvalCycleState, approvalState);
                    }
                    columnentry.setValue("value", docStatus);
                    if (view.getLastDocVersion() != null && IdGenerator.isIDFormat(view.getLastDocVersion().getObjectID())) {
                        columnentry.setValue("id", view.getLastDocVersion().getObjectID());
                    }
                    columnentry.setValue("name", documentName);
                    columnentry.setValue("approval_cycle_state", DocVersionXml.getApprovalCycle(approvalCycleState));
                    columnentry.setValue("approval_state", approvalState);
                    columnentry.setValue("document_is_url", view.getDocument().isUrl() ? "1" : "0");
                    // Action related flags are not computed here
                    columnentry.setValue("is_doc_approver", "0");
                    columnentry.setValue("is_approval_owner", "0");
                    columnentry.setValue("has_change_approval_permission", "0");
                    columnentry.setValue("is_project_manager_current_project", "0");
                    columnentry.setValue("def_approval_setup_exists", "0");

                } else if (field.getFieldTag() == SearchFieldGroupTag.ATTRIBUTE) {
                    String attrId = field.getExternalReferenceId(SearchFieldDatabaseReference.ATTRIBUTE);
                    BaseAttrValue value = attrs.get(attrId);

                    // The reference mapping metadata is set up even when the attribute has no
                    // value, so the cell carries it in every case.
                    RFDataValue referenceMap = initDocRefMappingInMeta(cell,
                            field);

                    // Empty attribute values are skipped, leaving only the mapping metadata in the
                    // cell.
                    if (value != null && (!value.isEmptyValue(true))) {
                        // The project id is passed for reference resolution and is null when the
                        // task has no project.
                        putAttributeEntries(value, cell, docsReferenceParentType, docsReferenceParentId, view.getProject() != null ? view.getProject().getObjectID() : null, null,
                                referenceMap);
                    }
                } else if (localfieldid.equals("db_approval_info")) {
                    RFDataValue columnentry = cell.addValue();
                    // Conditional approval is "1" only when a stage exists and allows it.
                    columnentry.setValue("isConditionalApprovalAllowed", (view.getStage() != null) && view.getStage().isCondApprovalAllowed() ? "1" : "0");
                }
            } catch (RuntimeException ex) {
                // A failure in one column is logged with the field and task ids, and the loop goes
                // on to the next field.
                log.log(Level.SEVERE, "Failed to generate data - column \"" + field.getFieldId() + "\" for stage approver \"" + id + "\"", ex);
            }
        }

        // Reached even when some columns failed, because those failures were caught inside the
        // loop.
        return true;
    }
}
