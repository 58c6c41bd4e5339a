/*
 * Saves render-framework edits to project tasks, arriving as deltas, from a stateful bean whose
 * fields carry data from one call to the next. preCheck validates names, statuses, assignees and
 * due dates, batch-loads the affected tasks into taskIdToTask, and records which linked due-date
 * deltas passed and which project attribute values are out of sync. getSaveSteps exposes two
 * steps. createObjects builds and saves tasks from creation deltas and registers their new IDs in
 * the SaveFeedback. updateObjects resolves temporary IDs through that feedback, applies the deltas
 * to the cached tasks, checks permission against an untouched copy and saves. Problems become
 * feedback issues tied to delta IDs, not thrown exceptions.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.task;

import com.dorviza.util.StringUtils;
import com.dorviza.wcr.sso.mgmt.LoginErrorTags;
import com.dorviza.wcr.sso.mgmt.LoginServiceBean;
import com.dorviza.wcr.ssoapi.instance.SSOPasswordRecheckType;
import com.dorviza.webcenter.approval.UserCredentials;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.exceptions.ProjectWcTaskException;
import com.dorviza.webcenter.exceptions.TaskErrorTags;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPDeltaSaver;
import com.dorviza.webcenter.renderfw.dataplugins.entrypoint.executionparams.RenderFWExecutionParams;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseDeltaSaver;
import com.dorviza.webcenter.renderfw.editing.SaveFeedback;
import com.dorviza.webcenter.renderfw.utils.ItemUidUtils;
import com.dorviza.webcenter.renderfw.utils.TypedIdEncoding;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldGroupTag;
import com.dorviza.webcenter.security.PasswordRecheckFeedback;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeCategoryDB;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.DocumentReferenceAttribute;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectAttributeDB;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectGroupMemberMgrDB;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.root.ProjectUserMemberMgrDB;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgr;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrTMBean;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecification;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecificationMgrDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecificationView;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeDB;
import com.dorviza.webcenter.src.root.WcTaskTypeStatus;
import com.dorviza.webcenter.src.root.WcTaskTypeStatusDB;
import com.dorviza.webcenter.src.root.usecases.dto.ParentType;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskDocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.TimestampUtility;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.dorviza.webcenter.src.util.i18n.LabelEntryEncodingUtil;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.StatefulTimeout;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;

/**
 * This class is responsible to handle the save of data for tasks.
 * It handles the creation/update of tasks and the attributes.
 *
 * It supports attributes with and without links to documents.
 */
@LocalBean
@Stateful
@StatefulTimeout(value = 30, unit = TimeUnit.MINUTES)
@TransactionManagement(TransactionManagementType.BEAN)
public class DPTaskDeltaSaver extends DPBaseDeltaSaver
{
    /**
     * Shared logger; getLogger returns it so the base class logs through the same one.
     */
    private final static Logger log = LogMgr.getLogger(DPTaskDeltaSaver.class);

    private ProjectWcTaskDB projectWcTaskDB;
    private ProjectWcTaskMgrDB projectWcTaskMgrDB;
    /**
     * Tasks keyed by real WebCenter object ID. preCheck fills it for existing tasks, createObjects
     * adds each newly saved task, and the attribute callback in updateObjects adds tasks loaded
     * late. updateObjects edits and saves these instances in place, so flags set on them in
     * preCheck, such as the signed flag, reach the save.
     */
    private Map<String, ProjectWcTask> taskIdToTask;
    /**
     * Task types cached by object ID through getOrLoadTaskType, so several deltas for tasks of one
     * type trigger a single database load per bean instance.
     */
    private Map<String, WcTaskType> taskTypeIdToTaskType;
    /**
     * Found once at construction and used in preCheck to ask whether a proposed assignee fits the
     * task type's restriction.
     */
    private final ProjectWcTaskMgr projectWcTaskMgr;
    /**
     * Delta IDs of linked ("offset" mode) due-date deltas whose project could be loaded and whose
     * linked attribute is part of the project's attribute category. Filled by
     * loadDueDateDeltaOKData in preCheck. A delta missing from this set is reported as an invalid
     * linked due date in both preCheckDueDate and updateObjects.
     */
    private Set<String> linkedDuedateDeltaOk;
    /**
     * Project attribute values cached per project ID by getOrLoadProjectAttributes, including
     * empty placeholder values for attributes the database did not return. Without these
     * placeholders the same IDs would be queried again on every call.
     */
    private HashMap<String, Set<BaseAttrValue>> projToAttrValues;
    /**
     * Project attribute values found out of sync during preCheck, keyed by the delta's object ID
     * exactly as the delta carries it. updateObjects reads the list back with the same key when a
     * task is moved to status 00001_0000000003.
     */
    private HashMap<String, List<BaseAttrValue>> unsyncedValuesPerTask;

    /**
     * Each field starts empty. Because the bean is stateful, these maps persist across preCheck
     * and the save steps of one client session until the bean is removed or times out.
     */
    public DPTaskDeltaSaver()
    {
        this.projectWcTaskDB = new ProjectWcTaskDB();
        this.projectWcTaskMgrDB = new ProjectWcTaskMgrDB();
        this.taskIdToTask = new HashMap<>();
        this.taskTypeIdToTaskType = new HashMap<>();
        this.projectWcTaskMgr = LocalBeanFinder.find(ProjectWcTaskMgr.class);
        this.linkedDuedateDeltaOk = new HashSet<>();
        projToAttrValues = new HashMap<>();
        this.unsyncedValuesPerTask = new HashMap<>();
    }

    /**
     * @param incomingDeltas All deltas for all objects
     * @return All deltas that were not handled by this method
     */
    private List<Delta> createObjects( AppContext ctx,
                                         String userSessionId,
                                         DeltasCollection incomingDeltas,
                                         SaveFeedback feedback,
                                         SearchTimingInfo timings,
                                         RenderFWExecutionParams renderFWExecutionParams) {
        // Task creation step. Temporary object IDs of creation deltas encode the task type ID and
        // the project ID (under "contextUid"), and these seed the new task. The result lists every
        // incoming delta except the task creation deltas, even when a creation failed, so the
        // remaining deltas go on to other steps.
        ProjectWcTaskMgrTMBean projectWcTaskMgrTMBean = LocalBeanFinder.find(ProjectWcTaskMgrTMBean.class);
        DeltasCollection deltas = incomingDeltas.filter(d -> d.objectType.equals(RFDataObjectTypeEnum.TASKS));
        // The authenticated session object supplies both the creator ID and the creator delegate
        // ID for every task created in this call.
        final AccessControlObject userObject = AccessControlMgr.getInstance().authenticate(userSessionId);

        List<Delta> createTaskDeltas = deltas.filterByCreateFlag().toList();
        for (Delta taskCreationDelta:createTaskDeltas)
        {
            String taskTypeId = ItemUidUtils.getTaskTypeId(taskCreationDelta.objectId);
            String projectId = ItemUidUtils.extractUid(taskCreationDelta.objectId, "contextUid");

            ProjectWcTask task = new ProjectWcTask();

            WcTaskType taskType = getOrLoadTaskType(ctx, taskTypeId, timings);

            task.setTaskTypeID(taskTypeId);
            task.setProjectID(projectId);
            task.setCreatedDate(new Timestamp(System.currentTimeMillis()));
            task.setCreatorID(userObject.getUserId());
            task.setCreatorDelegateID(userObject.getDelegateID());
            task.setStatusID("00001_0000000001");
            // New tasks get the type name plus "_X" as their name and the bare type name as
            // autonaming base. A later db_name delta handled in updateObjects replaces the name
            // and clears the autonaming base.
            task.setName(taskType.getTaskTypeName() + "_X");
            task.setAutonamingBaseName(taskType.getTaskTypeName());
            // The type's two approximate values are combined as days and hours into milliseconds.
            // For example, 2 and 3 give ((2 * 24) + 3) * 3600 * 1000 = 183,600,000 ms.
            task.setLeadTime( ( ( taskType.getApproximateLengthOfTask() * 24 ) + taskType.getApproximateTime() ) * 3600 * 1000);
            task.setStartTaskOption((short) 0);

            // Must run after the lead time is set, because the default due date is computed from
            // the task's lead-time days and hours.
            setDueDateForTaskCreation(task, taskType, deltas, feedback, renderFWExecutionParams);

            // Three cases. A restricted type with a main assignee forces that assignee. A
            // restricted type without one takes the last db_owner delta from all incoming deltas,
            // which still has to pass the project-membership check in setTaskAssignee. An
            // unrestricted type leaves the owner empty here.
            if (taskType.isRestrictAssignees() && StringUtils.checkForValue(taskType.getMainAssigneeID())) {
                task.setOwner(taskType.getMainAssigneeID(), true);
            } else if (taskType.isRestrictAssignees()) {
                // Task type restricts assignees, but main assignee is not set. This should be prevented before save. (see preCheck())
                Delta assDelta = incomingDeltas.getLastOnObjectField(RFDataObjectTypeEnum.TASKS, taskCreationDelta.objectId, "db_owner");
                if (assDelta != null) {
                    this.setTaskAssignee(ctx, task, assDelta, feedback);
                }
            } else {
                task.setOwner(null, false);
            }

            task.setStatusID("00001_0000000001");

            try {
                projectWcTaskMgrTMBean.save(userSessionId, task); //save it and object_id is set
                // Cached under the real ID assigned by the save so that updateObjects can find and
                // update the created task with the remaining field deltas of the same request.
                this.taskIdToTask.put(task.getObjectID(), task);

                // Maps the temporary delta object ID to the new real ID. updateObjects and the
                // attribute callback resolve temporary IDs through getNewWebcenterId using this
                // mapping.
                feedback.registerCreatedItem(RFDataObjectTypeEnum.TASKS, taskCreationDelta.objectId, task.getObjectID()); //we give a mapping for the new task
            } catch (ProjectWcTaskException ex) {
                log.log(Level.SEVERE, "Failed to save the projectWcTasks " + task.getObjectID(), ex);
                // On failure the issue is attached to every task delta of that temporary object,
                // not just the creation delta, so the client sees all of its edits as failed.
                feedback.addIssue(ex.getTag(), deltas.filter(x->x.objectId.equals(taskCreationDelta.objectId)).toDeltaIds());
            } catch (Exception e) {
                log.log(Level.SEVERE, "Failed to save the projectWcTasks " + task.getObjectID(), e);
                feedback.addIssue(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, deltas.filter(x->x.objectId.equals(taskCreationDelta.objectId)).toDeltaIds());
            }
        }

        //deletes are not supported and other deltas are not handled here
        return incomingDeltas.minus(deltas.filterByCreateFlag())
                .toList();
    }

    /**
     * @param incomingDeltas All deltas for all objects
     * @return All deltas that were not handled by this method
     */
    private List<Delta> updateObjects(AppContext ctx,
                                        String userSessionId,
                                        DeltasCollection incomingDeltas,
                                        SaveFeedback feedback,
                                        SearchTimingInfo timings,
                                        RenderFWExecutionParams renderFWExecutionParams) {
        // Task update step. Runs in four phases: collect task IDs, load specifications for
        // attribute deltas, apply each delta to a cached task, then check permission and save per
        // task. It always returns an empty list, meaning every delta passed in is considered
        // handled.
        DeltasCollection taskDeltas = incomingDeltas.filter(d -> d.objectType.equals(RFDataObjectTypeEnum.TASKS));
        // REFPROPLINK deltas are merged with the task deltas only for the document-reference
        // attribute handling further down.
        DeltasCollection refPropLinkDeltas = incomingDeltas.filter(d -> d.objectType.equals(RFDataObjectTypeEnum.REFPROPLINK));
        ProjectWcTaskMgrTMBean projectWcTaskMgrTMBean = LocalBeanFinder.find(ProjectWcTaskMgrTMBean.class);
        ProjectWcTaskSpecificationMgrDB atDB = new ProjectWcTaskSpecificationMgrDB();

        Set<String> taskIds = new HashSet<>();
        Set<String> taskIdsWithAttributesToLoad = new HashSet<>();
        //map of taskId to list<specifications>
        Map<String, Vector<ProjectWcTaskSpecification>> taskIdToSpecificationsList = new HashMap<>();
        Map<String, Vector<String>> taskIdToDocVersionIdsListToAdd = new HashMap<>();
        Map<String, Vector<String>> taskIdToDocVersionIdsListToRemove = new HashMap<>();

        Set<String> taskWithSpecificationChanges = new HashSet<>(); // list of taskId where attributes are changed

        String userId = AccessControlMgr.getInstance().getOperator(userSessionId).getUserID();

        // List deltas handled by this method
        for (Delta delta:taskDeltas.toList()) {

            // IDs already in WebCenter format are used directly. Temporary IDs are resolved to the
            // ID registered by createObjects, and a null result, for example after a failed
            // creation, is filtered out by the check below.
            String taskId = IdGenerator.isIDFormat(delta.objectId) ? delta.objectId : feedback.getNewWebcenterId(RFDataObjectTypeEnum.TASKS.toTypedId(delta.objectId));

            if (StringUtils.checkForValue(taskId)) {
                taskIds.add(taskId);

                //load specifications to be able to update them
                if (SearchFieldGroupTag.ATTRIBUTE.equals(delta.field.getFieldTag())) {
                    taskIdsWithAttributesToLoad.add(taskId);
                }
            }
        }
        // Specifications are loaded only for tasks that have attribute deltas and that preCheck or
        // createObjects already cached. Other tasks are skipped here.
        timings.startTimer("loading attributes");
        for (String taskId : taskIdsWithAttributesToLoad)
        {
            taskId = ItemUidUtils.isNewTaskUid(taskId)?feedback.getNewWebcenterId(RFDataObjectTypeEnum.TASKS.toTypedId(taskId)):taskId;

            ProjectWcTask task = this.taskIdToTask.get(taskId);

            if (task != null)
            {
                try {
                    Vector<ProjectWcTaskSpecification> specifications = new Vector<ProjectWcTaskSpecification>();
                    boolean loadedCorrectly = atDB.loadTaskSpecifications(ctx, task.getProjectID(), taskId, specifications, false);
                    // A failed load reports an issue on that task's attribute deltas only. The
                    // task is still saved later with its other field changes, because its
                    // specifications are simply missing from the map.
                    if (loadedCorrectly) {
                        taskIdToSpecificationsList.put(taskId, specifications);
                    } else {
                        log.log(Level.SEVERE, "Failed to load attributes for taskId " + taskId);
                        String finalTaskId = taskId;
                        feedback.addIssue(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, taskDeltas.filter(x->x.objectId.equals(finalTaskId) && SearchFieldGroupTag.ATTRIBUTE.equals(x.field.getFieldTag())).toDeltaIds());
                    }
                } catch (Exception e) {
                    log.log(Level.SEVERE, "Failed to load attributes for taskId " + taskId, e);
                    String finalTaskId = taskId;
                    feedback.addIssue(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, taskDeltas.filter(x->x.objectId.equals(finalTaskId) && SearchFieldGroupTag.ATTRIBUTE.equals(x.field.getFieldTag())).toDeltaIds());
                }
            }
        }
        timings.stopTimer("loading attributes");

        // A snapshot copy of every cached task is taken before any delta is applied. The save loop
        // passes it to checkTaskUpdatePermission as the unchanged state, which lets the check
        // compare old and new values; taking it later would compare the task with itself.
        final Map<String, ProjectWcTask> unchangedtaskIdToTask = new HashMap<>();
        this.taskIdToTask.forEach((k, v) -> {
            ProjectWcTask origTask = new ProjectWcTask();
            origTask.clone(v);
            unchangedtaskIdToTask.put(k, origTask);
        });

        for(Delta delta:taskDeltas.toList()) {
            SearchField field = delta.field;
            String fieldId = field.getFieldId();

            String taskId = ItemUidUtils.isNewTaskUid(delta.objectId)?feedback.getNewWebcenterId(RFDataObjectTypeEnum.TASKS.toTypedId(delta.objectId)):delta.objectId;

            ProjectWcTask projectWcTask = this.taskIdToTask.get(taskId);

            // We only update loaded projectWcTasks
            if (projectWcTask == null) {
                // Deltas for tasks that failed to load in preCheck or failed to be created have
                // already produced issues, so they are skipped silently here.
                continue;
            }

            // For most scalar fields only the last delta per object and field is applied, and
            // earlier ones are ignored. Attribute, lead-time and document deltas below do not use
            // this filter.
            if (fieldId.equals("db_name") && taskDeltas.isLastOnObjectField(delta)) {
                // Change name
                String name = delta.get("value");
                projectWcTask.setName(name);
                // Clearing the autonaming base name stops the manual name from being replaced by
                // automatic naming.
                projectWcTask.setAutonamingBaseName(null); // no auto naming should happen anymore

            } else if (fieldId.equals("db_owner") && taskDeltas.isLastOnObjectField(delta)) {
                // Change Assignee
                this.setTaskAssignee(ctx, projectWcTask, delta, feedback);

            } else if (fieldId.equals("db_taskStatus") && taskDeltas.isLastOnObjectField(delta)) {
                // Change status
                String newStatusID = delta.get("value");
                WcTaskType taskType = getOrLoadTaskType(ctx, projectWcTask.getTaskTypeID(), timings);
                // The placeholder "first_in_progress_status" is replaced by the task type's first
                // in-progress status. If that lookup throws, the error is only logged and the
                // placeholder string goes on to the status validation below.
                if (newStatusID.equals("first_in_progress_status")) {
                    try {
                        newStatusID = ProjectWcTaskMgrDB.getFirstInProgressStatusID(ctx, projectWcTask.getTaskTypeID());
                    } catch (Exception e) {
                        log.log(Level.SEVERE, "Failed to load project status for task type " + projectWcTask.getTaskTypeID() + " falling back to created id", e);
                    }
                }
                else if (newStatusID.equals("00001_0000000003") && taskType.isAutoUpdateProjectAttrs()) {
                    List<BaseAttrValue> unsyncedValues = this.unsyncedValuesPerTask.get(delta.objectId);
                    if (unsyncedValues != null && !unsyncedValues.isEmpty()) {
                        String attrNames = unsyncedValues.stream().map(v -> v.getAttribute().getName()).collect(Collectors.joining(", "));
                        List<LabelEntry> fullLabel = new ArrayList<>();

                        for (int i = 0; i < unsyncedValues.size(); i++) {
                            Attribute attr = unsyncedValues.get(i).getAttribute();
                            if (StringUtils.checkForValue(attr.getLanguageTag())) {
                                fullLabel.addAll(Arrays.asList(LabelEntryEncodingUtil.convertStringToLabelEntries(attr.getLanguageTag())));
                            } else {
                                fullLabel.add(LabelEntry.makeStaticStringLabelEntry(attr.getName()));
                            }
                            // A ", " separator entry goes between labels but not after the last
                            // one. With three attributes this gives label, sep, label, sep, label.
                            if (i + 1 < unsyncedValues.size()) {
                                fullLabel.add(LabelEntry.makeStaticStringLabelEntry(", "));
                            }
                        }
                        feedback.addIssue(
                                TaskErrorTags.TASK_COMPLETION_UNSYNCED_ATTRIBUTES.parameterize(attrNames),
                                new LabelEntry[][]{fullLabel.toArray(new LabelEntry[fullLabel.size()])},
                                delta.deltaId);
                        // Makes the client stay on the page after the save so the
                        // unsynced-attributes error stays visible.
                        feedback.setErrorAfterSavePreventPageLeave(true);

                        continue;
                    }
                }

                try {
                    // The status is applied only when it exists and loads for the task's type.
                    // Otherwise an invalid-status issue names the task and the status stays
                    // unchanged.
                    WcTaskTypeStatus taskTypeStatus = new WcTaskTypeStatusDB().findStatusByTypeAndStatusID(ctx, projectWcTask.getTaskTypeID(), newStatusID, true);
                    if (taskTypeStatus != null && taskTypeStatus.isLoaded()) {
                        projectWcTask.setStatusID(newStatusID);
                    } else {
                        feedback.addIssue(
                                TaskErrorTags.INVALID_TASK_STATUS.parameterize(projectWcTask.getName()),
                                delta.deltaId);
                    }
                } catch (Exception e) {
                    log.log(Level.SEVERE,"An issue occured when checking if the new task Status is correct, for task with id: " + projectWcTask.getObjectID());
                    feedback.addIssue(GeneralErrorTags.UNKNOWN_EXCEPTION, delta.deltaId);
                }
            } else if (fieldId.equals("db_description") && taskDeltas.isLastOnObjectField(delta)) {
                // Change description
                String newDescription = delta.get("value");
                projectWcTask.setDescription(newDescription);

            } else if (SearchFieldGroupTag.ATTRIBUTE.equals(field.getFieldTag())) {
                // Change attribute
                Vector<ProjectWcTaskSpecification> specifications = taskIdToSpecificationsList.get(taskId);
                // Attribute deltas without document references are applied to the task's
                // specification vector. Only a true return marks the task so that the save loop
                // attaches the vector. Tasks whose specifications failed to load pass null here.
                if(setAttributeValueForOneDeltaOnlyIfNotDocRef(taskDeltas, delta, specifications, feedback)) {
                    taskWithSpecificationChanges.add(taskId);
                }
            }
            else if (fieldId.equals("db_dueDate") && taskDeltas.isLastOnObjectField(delta)) {
                // Change due date
                String mode = delta.get("mode");

                // Mode "specific" reads the date from "time", while a missing mode reads it from
                // "value". Both hold epoch milliseconds. Setting a fixed date clears any attribute
                // link and resets the offset to 0.
                if("specific".equals(mode) || mode == null) {//can be specified as "specific" or not at all
                    String date = mode == null ? delta.get("value") : delta.get("time");

                    if (StringUtils.checkForValue(date)) {
                        try {
                            projectWcTask.setDueDate(new java.sql.Timestamp(new Long(date)));
                            projectWcTask.setDueDateAttributeID(null);
                            projectWcTask.setDueDateOffset(0L);
                        }catch(NumberFormatException e) {
                            log.log(Level.SEVERE,"the new due date is incorrect", e);
                            feedback.addIssue(GeneralErrorTags.INVALIDPARAMETER_TAG, delta.deltaId);
                        }
                    }else {
                        log.log(Level.SEVERE,"the new due date can't be empty");
                        feedback.addIssue(GeneralErrorTags.INVALIDPARAMETER_TAG, delta.deltaId);
                    }
                } else if ("offset".equals(mode)) {
                    // Linked mode is accepted only if loadDueDateDeltaOKData approved this delta
                    // ID during preCheck. The due date is then driven by the attribute in
                    // "item_id" shifted by "offset".
                    if (linkedDuedateDeltaOk.contains(delta.deltaId)) {
                        String linkedAttributeId = delta.get("item_id");
                        String offset = delta.get("offset");

                        projectWcTask.setDueDateAttributeID(linkedAttributeId);
                        projectWcTask.setDueDateOffset(new Long(offset));
                    } else {
                        // prechecks not ok or exception...
                        feedback.addIssue(
                                TaskErrorTags.INVALID_TASK_LINKED_DUE_DATE.parameterize(projectWcTask.getName()),
                                delta.deltaId);
                    }
                } else {
                    log.log(Level.WARNING,"Incorrect date mode, no task due date set");
                }
            } else if (fieldId.equals("db_estimatedDate") && taskDeltas.isLastOnObjectField(delta)) {
                // Change process time
                String estimatedDate = delta.get("time");
                // An empty or unparsable value leaves dateLong at 0, so the estimated date becomes
                // the epoch timestamp rather than being left unchanged.
                long dateLong = 0;

                if (StringUtils.checkForValue(estimatedDate)) {
                    try {
                        dateLong = new Long(estimatedDate);
                    } catch(NumberFormatException e) {
                        log.log(Level.WARNING,"the new estimated date is incorrect, set to null", e);
                        dateLong = 0;
                    }
                }

                projectWcTask.setEstimatedDate(new java.sql.Timestamp(dateLong));

            } else if (fieldId.equals("db_leadTime")) {
                // The value is a day count, possibly fractional. Days are turned into whole hours,
                // rounded, then into milliseconds. For example, "1.5" gives round(36.0) = 36
                // hours, which is 36 * 3600 * 1000 = 129,600,000 ms. Every db_leadTime delta is
                // applied in order, so the last one wins.
                long leadTime = Math.round(Float.parseFloat(delta.get("value")) * 24) * 3600 * 1000L;
                projectWcTask.setLeadTime(leadTime);

            } else if (fieldId.equals("db_docNames")) {
                boolean isAddOperation = "add".equals(delta.get("op"));
                boolean isRemoveOperation = "remove".equals(delta.get("op"));
                boolean isReplaceOperation = "replace".equals(delta.get("op"));

                // The document version ID comes either from "value" in ID format or from a typed
                // "uid". A typed uid may wrap a "versionUid"; if not, the uid itself is decoded. A
                // decoded value not in ID format is taken to be a version created in this save and
                // is mapped through the feedback.
                String docVersionRefId = null;
                if (IdGenerator.isIDFormat(delta.get("value"))) {
                    docVersionRefId = delta.get("value");
                } else if (TypedIdEncoding.isTypedId(delta.get("uid"))) {
                    String deltaUid = delta.get("uid");
                    String unwrappedVersionUid = ItemUidUtils.extractInfo(TypedIdEncoding.extractId(deltaUid), "versionUid");
                    unwrappedVersionUid = unwrappedVersionUid != null ? unwrappedVersionUid : deltaUid;
                    // decode typed Id to uid and extract version key from it
                    String decodedVersionId = TypedIdEncoding.extractId(unwrappedVersionUid);
                    docVersionRefId = IdGenerator.isIDFormat(decodedVersionId) ? decodedVersionId : feedback.getNewWebcenterId(unwrappedVersionUid);
                }

                if (IdGenerator.isIDFormat(docVersionRefId)) {
                    // "replace" is queued exactly like "add", with no matching removal. Adds and
                    // removes are collected per task and applied in the save loop before the task
                    // itself is saved.
                    if (isAddOperation || isReplaceOperation) {
                        taskIdToDocVersionIdsListToAdd.putIfAbsent(taskId, new Vector<String>());
                        taskIdToDocVersionIdsListToAdd.get(taskId).add(docVersionRefId);

                    } else if (isRemoveOperation) {
                        taskIdToDocVersionIdsListToRemove.putIfAbsent(taskId, new Vector<String>());
                        taskIdToDocVersionIdsListToRemove.get(taskId).add(docVersionRefId);
                    }
                } else {
                    // A resolved value that is still not a valid ID is reported. A null or empty
                    // result, when neither "value" nor "uid" matched, is dropped without an issue.
                    if (StringUtils.checkForValue(docVersionRefId)) {
                        getLogger().log(Level.SEVERE, "The task document referenced passed is incorect" );
                        feedback.addIssue(GeneralErrorTags.INVALIDPARAMETER_TAG, delta.deltaId);
                    }
                }

            } else { // Inline/form editing on the field is not supported or op = remove
                // Any other field gets one issue, on its last delta only, so repeated unsupported
                // edits do not pile up issues.
                if (taskDeltas.isLastOnObjectField(delta)) {
                    getLogger().log(Level.SEVERE, "Inline/form editing doesn't support this operation on this task" );
                    feedback.addIssue(GeneralErrorTags.UNKNOWN_EXCEPTION, delta.deltaId);
                }
            }
        }

        //handle the attribute value when they contain a document reference
        FetchAttributesCallback fetchAttributesCallback = new FetchAttributesCallback() {
            @Override
            public Collection<? extends BaseAttrValue> getAttributesForObjectId(String taskId) {
                taskId = ItemUidUtils.isNewTaskUid(taskId)?feedback.getNewWebcenterId(RFDataObjectTypeEnum.TASKS.toTypedId(taskId)):taskId;

                if (!taskIdToSpecificationsList.containsKey(taskId)) {
                    if (!taskIdToTask.containsKey(taskId)) { //we might have already loaded the tasks if we had some doc deltas
                        ProjectWcTask projectWcTask = null;
                        try {
                            projectWcTask = projectWcTaskDB.loadById(ctx, taskId);
                            if (projectWcTask == null)
                                throw new Exception("The task is not in the database for this id " + taskId);
                        } catch(Exception e) {
                            log.log(Level.SEVERE, "Failed to load the projectWcTask " + taskId);
                            return null;
                        }

                        taskIdToTask.put(taskId, projectWcTask);
                        if (!taskIds.contains(taskId))
                            taskIds.add(taskId);
                    }

                    ProjectWcTask task = taskIdToTask.get(taskId);
                    try {
                        Vector<ProjectWcTaskSpecification> specifications = new Vector<ProjectWcTaskSpecification>();
                        boolean loadedCorrectly = atDB.loadTaskSpecifications(ctx, task.getProjectID(), taskId, specifications, false);
                        if (loadedCorrectly) {
                            taskIdToSpecificationsList.put(taskId, specifications);
                        } else {
                            log.log(Level.SEVERE,"Failed to load attributes for taskId " + taskId);
                            return null;
                        }
                    } catch (Exception e) {
                        log.log(Level.SEVERE,"Error loading attributes for task " + taskId, e);
                        return null;
                    }
                }

                return taskIdToSpecificationsList.get(taskId);
            }

            @Override
            public ParentType getParentType() {
                return ParentType.TASK;
            }
        };

        // Note: This method will update "taskIdToSpecificationsList" if necessary
        LinkedList<String> changedTaskIdsFromAttributeValuesForDocRef = setAttributeValuesForDocRef(taskDeltas.mergeWith(refPropLinkDeltas), fetchAttributesCallback, feedback, timings, ctx);
        // Tasks whose document-reference attributes changed are resolved to real IDs and marked,
        // so that their updated specification vectors are attached before saving. Unresolvable
        // temporary IDs are dropped.
        for (String taskId : changedTaskIdsFromAttributeValuesForDocRef) {
            taskId = ItemUidUtils.isNewTaskUid(taskId)?feedback.getNewWebcenterId(RFDataObjectTypeEnum.TASKS.toTypedId(taskId)):taskId;

            if(taskId != null) {
                taskWithSpecificationChanges.add(taskId);
            }
        }

        timings.startTimer("saving");
        // Save tasks
        for(String taskId:taskIds)
        {
            taskId = ItemUidUtils.isNewTaskUid(taskId)?feedback.getNewWebcenterId(RFDataObjectTypeEnum.TASKS.toTypedId(taskId)):taskId;
            if (taskId == null)
            {
                continue;
            }

            ProjectWcTask projectWcTask = this.taskIdToTask.get(taskId);
            ProjectWcTask unchangedProjectWcTask = unchangedtaskIdToTask.get(taskId);

            //check if the update of the task is allowed
            try {
                // Permission is checked per task against the snapshot taken before the deltas were
                // applied. A refusal skips that task's document and field saves and reports
                // permission denied on all of its deltas.
                projectWcTaskMgrTMBean.checkTaskUpdatePermission(ctx, userSessionId, projectWcTask, unchangedProjectWcTask, userId, true);
            } catch (Exception e) {
                log.log(Level.SEVERE,"Insufficient rights to do the operation for task: " + projectWcTask.getName());
                String finalTaskId2 = taskId;
                feedback.addIssue(GeneralErrorTags.PERMISSION_DENIED, taskDeltas.filter(x->x.objectId.equals(finalTaskId2)).toDeltaIds());
                continue;
            }

            // Specifications are attached only when something actually changed them, so tasks with
            // unchanged attributes are saved without touching their specifications.
            if(taskWithSpecificationChanges.contains(taskId)) {
                projectWcTask.setSpecifications(taskIdToSpecificationsList.get(taskId));
            }

            try {
                // Documents are added first, then removed, then the task is saved. Errors at any
                // of these stages share one catch, so an earlier document change may already be
                // stored when the later save fails.
                if (taskIdToDocVersionIdsListToAdd.get(taskId) != null)
                    projectWcTaskMgrTMBean.addDocumentsToTask(userSessionId, projectWcTask.getProjectID(), projectWcTask.getObjectID(), taskIdToDocVersionIdsListToAdd.get(taskId));

                if (taskIdToDocVersionIdsListToRemove.get(taskId) != null)
                    projectWcTaskMgrTMBean.removeDocumentsFromTask(userSessionId, projectWcTask.getProjectID(), projectWcTask.getObjectID(), taskIdToDocVersionIdsListToRemove.get(taskId));

                projectWcTaskMgrTMBean.save(userSessionId, projectWcTask, true);
            }catch (WebCenterRemoteException e){
                log.log(Level.SEVERE, "Failed to save the projectWcTasks " + taskId, e);
                String finalTaskId1 = taskId;
                feedback.addIssue(e.getTag(), taskDeltas.filter(x->x.objectId.equals(finalTaskId1)).toDeltaIds());
            } catch (Exception e) {
                log.log(Level.SEVERE, "Failed to save the projectWcTasks " + taskId, e);
                String finalTaskId = taskId;
                feedback.addIssue(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, taskDeltas.filter(x->x.objectId.equals(finalTaskId)).toDeltaIds());
            }
        }

        timings.stopTimer("saving");
        // No deltas were handled outside of this method, so we return an empty list.
        return Collections.emptyList();
    }

    @Override
    protected Logger getLogger() {
        return log;
    }

    @Override
    public Map<SaveHook, SaveHookExecutor> getSaveSteps() {
        // Map of the two save steps. updateObjects resolves temporary task IDs through the IDs
        // that createObjects registers in the feedback, so creation must run before update for new
        // tasks to receive their field deltas.
        Map<SaveHook, SaveHookExecutor> saveSteps = new HashMap<>();
        saveSteps.put(SaveHook.CREATE, this::createObjects);
        saveSteps.put(SaveHook.UPDATE, this::updateObjects);
        return saveSteps;
    }

    /**
     * For each creation delta whose type restricts assignees but has no main assignee, a db_owner
     * delta for the same object is required. Without one, an issue is raised that names the task
     * from its last db_name delta, or "<type name>_X" if there is none.
     */
    private void doTaskCreationPrecheck(AppContext ctx, DeltasCollection incomingDeltas, SaveFeedback feedback, SearchTimingInfo timings) {
        DeltasCollection creationDeltas = incomingDeltas.filterByCreateFlag();

        for (Delta creationDelta:creationDeltas.toList()) {
            String taskTypeId = ItemUidUtils.getTaskTypeId(creationDelta.objectId);
            WcTaskType taskType = getOrLoadTaskType(ctx, taskTypeId, timings);

            if (taskType.isRestrictAssignees() && !StringUtils.checkForValue(taskType.getMainAssigneeID())) {
                // Task type restricts assignees, but main assignee is not set. We expect a "set main assignee" delta.
                Delta assDelta = incomingDeltas.getLastOnObjectField(RFDataObjectTypeEnum.TASKS, creationDelta.objectId, "db_owner");

                if (assDelta == null) {
                    Delta taskNameDelta = incomingDeltas.getLastOnObjectField(RFDataObjectTypeEnum.TASKS, creationDelta.objectId,  "db_name");
                    String taskName = (taskNameDelta == null) ? (taskType.getTaskTypeName() + "_X") : taskNameDelta.getOrDefault("value", (taskType.getTaskTypeName() + "_X"));

                    feedback.addIssue(
                            TaskErrorTags.MAIN_TASK_ASSIGNEE_CONSTRAINT_INITIAL_MA_INVALID.parameterize(taskName),
                            creationDelta.deltaId);
                }
            }
        }
    }

    @Override
    public void preCheck(AppContext ctx,
                         String userSessionId,
                         DeltasCollection incomingDeltas,
                         SaveFeedback feedback,
                         SearchTimingInfo timings,
                         RenderFWExecutionParams renderFWExecutionParams) {
        DeltasCollection creationDeltas = incomingDeltas.filterByCreateFlag(); // "[{''name_op'':'''',''type'':''create'',''uid'':''RFTYPEtasks:task2_contextUid:WCPROJ000123:taskTypeUid:WCTT00001_0000000001'',''value'':''task2'',''op'':''set''}]",

        final ProjectMgrDB projectMgrDB = new ProjectMgrDB();
        // Non-creation task deltas. These still include field deltas on new tasks, whose object
        // IDs are temporary and not in ID format.
        DeltasCollection deltas = incomingDeltas.filter(d -> d.objectType.equals(RFDataObjectTypeEnum.TASKS)).minus(creationDeltas);

        doTaskCreationPrecheck(ctx, incomingDeltas, feedback, timings);

        // Load tasks for deltas
        timings.startTimer("loading projectWcTasks");
        FetchHandler fh = new FetchHandler();
        // Initialize the return value of the fetch
        FetchResult<Void> returnValue = FetchResult.nop();

        Set<String> taskIds = deltas.toObjectIds();

        for (String taskId:taskIds)
        {
            if (!IdGenerator.isIDFormat(taskId))
            {
                continue;
            }
            // Only queues the load. The consume callback runs when loadAllAndGet executes the
            // batch, so taskIdToTask is not complete until that call returns.
            projectWcTaskDB.load(fh, ctx, taskId).errorsBubbleTo(returnValue)
                    .consume(task -> {
                        if (task != null && task.isLoaded()) {
                            taskIdToTask.put(taskId, task);
                        } else {
                            log.log(Level.SEVERE, "Failed to load the projectWcTask " + taskId);
                            feedback.addIssue(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, deltas.filter(x -> x.objectId.equals(taskId)).toDeltaIds());
                        }
                    });
        }

        // Actually load all projectWcTasks
        try {
            // If the batch load fails, every non-creation task delta gets an issue and all further
            // checks are skipped. The finally block still stops the timer.
            fh.loadAllAndGet(returnValue);
        } catch (Exception e) {
            log.log(Level.SEVERE, "Failed to load the projectWcTasks " + taskIds, e);
            feedback.addIssue(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, deltas.toDeltaIds());
            return;
        } finally {
            timings.stopTimer("loading projectWcTasks");
        }

        // Needs taskIdToTask to be populated, because it reads project IDs of existing tasks from
        // it.
        loadDueDateDeltaOKData(ctx, deltas, feedback, timings);

        for(Delta delta:deltas.toList()) {
            SearchField field = delta.field;
            String fieldId = field.getFieldId();
            ProjectWcTask projectWcTask = taskIdToTask.get(delta.objectId);

            boolean isNewTask = false;
            if (projectWcTask == null) {
                // An existing task missing from the cache has already been reported as failed to
                // load, so its deltas are skipped.
                if (IdGenerator.isIDFormat(delta.objectId)) {
                    continue;
                }

                // Skip loading the task and use the temporary values stored in the delta (task type and project & name) to create the task.
                String taskTypeId = ItemUidUtils.getTaskTypeId(delta.objectId);
                String projectId = ItemUidUtils.extractUid(delta.objectId, "contextUid");

                // Use name delta if possible
                Delta taskNameDelta = deltas.getLastOnObjectField(RFDataObjectTypeEnum.TASKS, delta.objectId,  "db_name");
                String taskName = taskNameDelta == null ? "New Task" : taskNameDelta.getOrDefault("value", "New Task");

                projectWcTask = new ProjectWcTask();
                projectWcTask.setProjectID(projectId);
                projectWcTask.setTaskTypeID(taskTypeId);
                projectWcTask.setName(taskName);
                isNewTask = true;
            }

            if(fieldId.equals("db_name") && deltas.isLastOnObjectField(delta))
            {
                String name = delta.get("value");

                // Renaming an existing task to its current name needs no duplicate check.
                if (!isNewTask && projectWcTask.getName().equals(name)) {
                    continue;
                }

                ProjectWcTask checkNameTask = null;
                try {
                    checkNameTask = projectWcTaskDB.findTaskByProjectAndName(ctx, projectWcTask.getProjectID(), name);
                } catch (SQLException e) {
                    log.log(Level.SEVERE,"An error occured when checking the new task name: "+ name);
                    feedback.addIssue(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, delta.deltaId);
                    continue;
                }
                // A clash counts only when another task in the same project with that name is
                // loaded and not deleted. The task itself is excluded by comparing object IDs.
                if(checkNameTask != null && !projectWcTask.getObjectID().equals(checkNameTask.getObjectID()) && checkNameTask.isLoaded() && !checkNameTask.isDeleted()) // Task with same name
                {
                    feedback.addIssue(TaskErrorTags.DUPLICATE_TASK_NAME, delta.deltaId);
                    continue;
                }

                if( !StringUtils.checkForValue(name) ) // Empty name
                {
                    feedback.addIssue(TaskErrorTags.BAD_PROJ_TASK_NAME, delta.deltaId);
                }
            } else if( fieldId.equals("db_taskStatus") && deltas.isLastOnObjectField(delta)) {

                String newStatusID = delta.get("value");
                String encodedPassword = delta.get("encoded_password");
                String username = delta.get("user_loginname");

                // On a task not yet created, only status 00001_0000000003 is rejected. Other
                // statuses skip the remaining status checks.
                if (isNewTask) {
                    // Reject only for new success status. Other statuses are ignored by further checks.
                    if ("00001_0000000003".equals(newStatusID)) {
                        feedback.addIssue(TaskErrorTags.INVALID_TASK_STATUS.parameterize(projectWcTask.getName()), delta.deltaId);
                    }
                    continue;
                }

                // here, two case are possible: classic update, without password recheck,
                // or update in a specific password recheck workflow
                if(StringUtils.checkForValue(encodedPassword)) {
                    // validate the login with credentials
                    // decode password
                    String plainPassword = null;
                    try {
                        plainPassword = new String(Base64.decodeBase64(encodedPassword), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        log.log(Level.SEVERE, "An error occured when decoding password", e);
                    }
                    UserCredentials userCreds = new UserCredentials(username, plainPassword);
                    LoginServiceBean loginServiceBean = LocalBeanFinder.find(LoginServiceBean.class);

                    PasswordRecheckFeedback recheckFeedback = loginServiceBean.recheckTaskCredentialsLocal(userSessionId, userCreds, delta.objectId, renderFWExecutionParams.getPasswordRecheckCallScope());
                    projectWcTask.setIsSigned(recheckFeedback.isSigned());

                    if (recheckFeedback.getErrorTag().isPresent()) {
                        log.log(Level.SEVERE, "Task signing failed: " + recheckFeedback.getErrorTag().get().getDefaultMessage());
                        feedback.addIssue(GeneralErrorTags.AUTHENTICATION_FAILED, delta.deltaId);
                        continue;
                    }
                }
                try {
                    //Run this code only if the task is actually complete and was not previously completed
                    if ("00001_0000000003".equals(newStatusID)
                            && !Objects.equals(newStatusID, projectWcTask.getStatusID())) {

                        // Each check adds its own issue and processing continues, so a single
                        // request can report pending predecessors, checklist, specifications and
                        // documents together.
                        if (!projectWcTaskMgrDB.allTaskPredecessorsCompleted(ctx, projectWcTask)) {
                            feedback.addIssue(
                                    TaskErrorTags.PROJ_TASK_PENDING_PREDECESSORS.parameterize(projectWcTask.getName()),
                                    delta.deltaId);
                        }

                        if (!projectWcTaskMgrDB.mandatoryChecklistFilled(ctx, projectWcTask)) {
                            feedback.addIssue(
                                    TaskErrorTags.PROJ_TASK_PENDING_CHECKLIST.parameterize(projectWcTask.getName()),
                                    delta.deltaId);
                        }

                        ProjectWcTaskSpecificationMgrDB specMgr = new ProjectWcTaskSpecificationMgrDB();
                        boolean hasTaskRequiredFields = specMgr.isTaskHasRequiredSpecifications(ctx, projectWcTask.getProjectID(), projectWcTask.getObjectID());
                        if (hasTaskRequiredFields) {
                            Vector<ProjectWcTaskSpecificationView> specViews = new Vector<>();
                            specMgr.loadTaskSpecificationViews(ctx, projectWcTask.getProjectID(), projectWcTask.getObjectID(), specViews, false);

                            // A required field passes if its last attribute delta in this request
                            // has at least one non-empty value. With no such delta, the value
                            // stored in the database is tested for emptiness.
                            for (ProjectWcTaskSpecificationView specView:specViews) {
                                if (specView.isRequired()) {
                                    // See if an attribute delta exists.
                                    Delta attributeOpt = deltas.getLastOnObjectField(RFDataObjectTypeEnum.TASKS, delta.objectId, "db_attr_" + specView.getAttributeID());
                                    if (attributeOpt != null) {
                                        // Attribute delta found for required field, check whether it is empty
                                        if (!attributeOpt.data.toMap().values().stream().filter(x->x != null && StringUtils.checkForValue(""+x)).findAny().isPresent()) {
                                            // Valueless delta for required field, error
                                            feedback.addIssue(
                                                    TaskErrorTags.PROJ_TASK_PENDING_SPECIFICATIONS.parameterize(projectWcTask.getName()),
                                                    delta.deltaId);
                                        }
                                    } else if (specView.isEmptyValue(true)) {
                                        // No delta for required task and convention attribute, but task in db contains empty attribute
                                        feedback.addIssue(
                                                TaskErrorTags.PROJ_TASK_PENDING_SPECIFICATIONS.parameterize(projectWcTask.getName()),
                                                delta.deltaId);
                                    }
                                }
                            }
                        }

                        // Check if required documents to complete set to true
                        timings.startTimer("loading task types");
                        WcTaskType taskType = getOrLoadTaskType(ctx, projectWcTask.getTaskTypeID(), timings);
                        timings.stopTimer("loading task types");

                        if (taskType == null || !taskType.isLoaded()) {
                            String errorMsg = "Cannot load task type with ID: " + projectWcTask.getTaskTypeID();
                            log.logp(Level.SEVERE, "ProjectWcTaskDB", "canTaskComplete", errorMsg);
                            feedback.addIssue(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, delta.deltaId);
                        }

                        // Types that need user sign-off on completion reject sessions whose
                        // password recheck type is ERROR, as the inline comment describes for
                        // token users.
                        if (taskType.isUserSignoffOnCompletionNeeded()) {
                            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userSessionId);
                            if (aco.getSSOPasswordRecheckType().equals(SSOPasswordRecheckType.ERROR)) {
                                // a user using token authentication attempted to complete a
                                // task with a type having signoff on completion set to true
                                feedback.addIssue(
                                        LoginErrorTags.TOKEN_USER_NOT_ALLOWED_TO_COMPLETE_TASK, delta.deltaId);
                            }
                        }
                        if (taskType.isDocRequiredToComplete() || taskType.isAllApprovedRequiredToComplete()) {
                            // Count docs adds and removes
                            int docsAdded = 0;
                            List<Delta> addRemoveDocsDeltas = deltas.filter(x->x.objectId.equals(delta.objectId) && "db_docNames".equals(x.field.getFieldId())).toList();

                            for (Delta d:addRemoveDocsDeltas) {
                                if ("add".equals(d.get("op"))) {
                                    docsAdded++;
                                } else if ("remove".equals(d.get("op"))) {
                                    docsAdded--;
                                }
                            }

                            if (docsAdded > 0) {
                                // More docs added than removed -> all approved not possible
                                if (taskType.isAllApprovedRequiredToComplete()) {
                                    feedback.addIssue(TaskErrorTags.PROJ_TASK_PENDING_DOC_APPROVALS.parameterize(projectWcTask.getName()), delta.deltaId);
                                }
                            } else {
                                // No overall doc adds -> load task docs from database and do rest of checks
                                Vector<ProjectWcTaskDocVersionView> taskDocList = new Vector<ProjectWcTaskDocVersionView>();
                                this.projectWcTaskMgrDB.loadTaskDocuments(ctx, projectWcTask.getProjectID(), projectWcTask.getObjectID(), taskDocList, null);
                                if (taskType.isDocRequiredToComplete() && taskDocList.size() == 0) {
                                    feedback.addIssue(TaskErrorTags.PROJ_TASK_NO_DOC_ATTACHED.parameterize(projectWcTask.getName()), delta.deltaId);
                                }
                                if (taskType.isAllApprovedRequiredToComplete() && !ProjectWcTaskMgrDB.isAllDocumentsApproved(taskDocList)) {
                                    feedback.addIssue(TaskErrorTags.PROJ_TASK_PENDING_DOC_APPROVALS.parameterize(projectWcTask.getName()), delta.deltaId);
                                }
                            }
                        }
                        // The unsynced values are computed against the task's project and kept by
                        // delta object ID, so updateObjects can block the status change with a
                        // detailed message.
                        if (taskType.isAutoUpdateProjectAttrs()) {
                            // Check unsynced attrs
                            this.unsyncedValuesPerTask.put(delta.objectId, this.getUnsyncedAttributes(ctx, incomingDeltas, projectWcTask.getProjectID()));
                        }
                    }
                } catch (Exception e) { // TODO Check specific exception types
                    log.log(Level.SEVERE, "An error occured when checking the whether the task can be complete for task : " + projectWcTask.getName());
                    feedback.addIssue(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, delta.deltaId);
                    continue;
                }
            } else if (fieldId.equals("db_owner") && deltas.isLastOnObjectField(delta)) {

                String taskTypeId = projectWcTask.getTaskTypeID();
                String assigneeId = delta.get("id");
                String type = delta.get("obj_type");
                // "role" and "group" (any case) mean a group assignee. Any other obj_type value is
                // treated as a user.
                boolean isGroup = type.equalsIgnoreCase("role") || type.equalsIgnoreCase("group");

                WcTaskType taskType = getOrLoadTaskType(ctx, taskTypeId, timings);

                // New task with restricted assignees: the main assignee comes from the task type if it defines one
                if (isNewTask && taskType.isRestrictAssignees()) {
                    if (StringUtils.checkForValue(taskType.getMainAssigneeID())) {
                        projectWcTask.setMainAssigneeID(taskType.getMainAssigneeID());
                    } else if (!isGroup) {
                        // Should be user
                        Delta taskNameDelta = deltas.getLastOnObjectField(RFDataObjectTypeEnum.TASKS, delta.objectId,  "db_name");
                        String taskName = taskNameDelta == null ? projectWcTask.getName() : taskNameDelta.getOrDefault("value", projectWcTask.getName());

                        feedback.addIssue(
                                TaskErrorTags.MAIN_TASK_ASSIGNEE_CONSTRAINT_INITIAL_MA_INVALID.parameterize(taskName),
                                delta.deltaId);
                    }
                }

                // Two separate conditions: the type's assignee restriction, and membership in the
                // project. A failing membership lookup counts as not a member, so the assignee is
                // rejected and not let through.
                boolean isValidAssignee = projectWcTaskMgr.isValidNewAssignee(ctx, projectWcTask, assigneeId, isGroup).getLeft(); // Task type restriction
                boolean isProjectMember = true;
                try {
                    isProjectMember = projectMgrDB.isProjectMember(ctx, projectWcTask.getProjectID(), assigneeId, isGroup, true); // Project membership restriction
                } catch (Exception e) {
                    isProjectMember = false;
                    log.log(Level.SEVERE, "Failed to load isprojectmember for assignee " + assigneeId + "in project " + projectWcTask.getProjectID(), e);
                }

                if (!isValidAssignee || !isProjectMember) {
                    Delta taskNameDelta = deltas.getLastOnObjectField(RFDataObjectTypeEnum.TASKS, delta.objectId,  "db_name");
                    String taskName = (taskNameDelta == null) ? projectWcTask.getName() : taskNameDelta.getOrDefault("value", projectWcTask.getName());

                    feedback.addIssue(
                            TaskErrorTags.MAIN_TASK_ASSIGNEE_CONSTRAINT_MA_INVALID.parameterize(taskName),
                            delta.deltaId);
                }
            } else if (fieldId.equals("db_dueDate") && deltas.isLastOnObjectField(delta)) {
                preCheckDueDate(delta, projectWcTask, feedback, timings);
            }
        }
    }

    /**
     * Collects project attribute values that differ from the suggestions shown for attribute
     * deltas. Only attribute deltas whose last suggestion-edit delta has a "suggestedValue" are
     * considered. The project values come from the cached getOrLoadProjectAttributes, so
     * attributes missing in the project compare against an empty string.
     */
    private List<BaseAttrValue> getUnsyncedAttributes(AppContext ctx, DeltasCollection incomingDeltas, String projectId) {
        List<BaseAttrValue> result = new ArrayList<>();

        DeltasCollection shownSuggestionDeltas = incomingDeltas.filter(delta -> SearchFieldGroupTag.ATTRIBUTE.equals(delta.field.getFieldTag()))
                .filter(delta -> incomingDeltas.isLastOnObjectField(delta, d -> isEditSuggestionOpDelta(d) && d.data.has("suggestedValue")));

        Set<String> attrIds = shownSuggestionDeltas.toList().stream()
                .map(d -> d.field.getExternalReferenceId(SearchFieldDatabaseReference.ATTRIBUTE))
                .collect(Collectors.toSet());

        Map<String, BaseAttrValue> projAttrValues = this.getOrLoadProjectAttributes(ctx, projectId, attrIds);

        shownSuggestionDeltas.toList().stream()
                .forEach(delta -> {
                    String attrId = delta.field.getExternalReferenceId(SearchFieldDatabaseReference.ATTRIBUTE);
                    boolean isUnscynced;
                    // Plain values compare the first suggestion's "value" string, or "" when the
                    // suggestion array is empty, with the project value as a string.
                    if (!projAttrValues.get(attrId).hasDocReferences()) {
                        JSONObject suggestedValueObj = delta.data.getJSONArray("suggestedValue").optJSONObject(0);
                        String suggestedValue = "";
                        if (suggestedValueObj != null) {
                            suggestedValue = suggestedValueObj.getString("value");
                        }
                        isUnscynced = !suggestedValue.equals(projAttrValues.get(attrId).getValueAsString());
                    } else {
                        // Document-referencing attributes compare ordered lists of document
                        // version IDs. For example, suggested [A, B] against project [B, A] counts
                        // as unsynced even though the same documents are present.
                        List<String> suggestedDocIds = delta.data.getJSONArray("suggestedValue")
                                .toList().stream()
                                .map(o -> ((HashMap) o).get("docversionid").toString())
                                .collect(Collectors.toList());

                        List<String> projAttrDocIds = projAttrValues.get(attrId).getDocReferences().stream()
                                .map(DocumentReferenceAttribute::getDocVersionID)
                                .collect(Collectors.toList());

                        isUnscynced = !suggestedDocIds.equals(projAttrDocIds);
                    }

                    if (isUnscynced) {
                        result.add(projAttrValues.get(attrId));
                    }
                });

        return result;
    }

    /**
     * Mirrors the due-date branch of updateObjects without changing the task: empty specific dates
     * and linked dates not approved by loadDueDateDeltaOKData are reported early. Other modes are
     * left for updateObjects to log.
     */
    private void preCheckDueDate(Delta delta, ProjectWcTask projectWcTask, SaveFeedback feedback, SearchTimingInfo timings) {
        String mode = delta.get("mode");

        if ("specific".equals(mode) || mode == null) {
            String date = mode == null ? delta.get("value") : delta.get("time");
            if (!StringUtils.checkForValue(date)) {
                log.log(Level.SEVERE,"the new due date can't be empty");
                feedback.addIssue(GeneralErrorTags.INVALIDPARAMETER_TAG, delta.deltaId);
            }
        } else if ("offset".equals(mode)) {
            if (!linkedDuedateDeltaOk.contains(delta.deltaId)) {
                // prechecks not ok or exception...
                feedback.addIssue(
                        TaskErrorTags.INVALID_TASK_LINKED_DUE_DATE.parameterize(projectWcTask.getName()),
                        delta.deltaId);
            }
            // else save ok later
        }
    }

    private void setDueDateForTaskCreation(ProjectWcTask projectWcTask, WcTaskType taskType, DeltasCollection taskDeltas, SaveFeedback feedback, RenderFWExecutionParams renderFWExecutionParams) {
        // The lookup uses the task's current object ID. When no due-date delta is found, or the
        // type does not let the due date be edited, the type's default applies: a link to the
        // type's due-date attribute with its offset, or otherwise today's date pushed forward by
        // the lead time in the client's time-zone offset.
        Delta dueDateDelta = taskDeltas.getLastOnObjectField(RFDataObjectTypeEnum.TASKS, projectWcTask.getObjectID(), "db_dueDate");

        if(dueDateDelta == null || !taskType.getDueDateEditable()){

            if(taskType.hasDueDateAttributeLink()){
                projectWcTask.setDueDateAttributeID(taskType.getDueDateAttributeID());
                projectWcTask.setDueDateOffset(taskType.getDueDateOffset());
            }else{
                // Set due date taking into account lead time:
                int leadDays = projectWcTask.getLeadTimeDays();
                int leadHours = projectWcTask.getLeadTimeHours();
                Timestamp ts = TimestampUtility.calculateNewDueDate(TimestampUtility.getTodayTimestamp(), 1, TimestampUtility.getTodayTimestamp(), leadDays, leadHours, 0L, TimestampUtility.getTodayTimestamp(), renderFWExecutionParams.getTimeZoneOffsetMillis());
                projectWcTask.setDueDate(ts);
            }
        }
    }

    /**
     * Applies the assignee from a db_owner delta only if that user or group is a member of the
     * task's project. A failed membership lookup reports the assignee constraint issue and leaves
     * the owner unchanged.
     */
    private void setTaskAssignee(AppContext ctx, ProjectWcTask task, Delta delta, SaveFeedback feedback) {
        String assigneeId = delta.get("id");
        String type = delta.get("obj_type");
        boolean isGroup = type.equalsIgnoreCase("role") || type.equalsIgnoreCase("group");
        boolean newAssigneeInProject;

        try {
            if(isGroup){
                newAssigneeInProject = new ProjectGroupMemberMgrDB().isGroupProjectMember(ctx, task.getProjectID(), assigneeId, true);
            } else {
                newAssigneeInProject = new ProjectUserMemberMgrDB().isUserProjectMember(ctx, task.getProjectID(), assigneeId, true);
            }
        } catch (Exception e) {
            log.log(Level.SEVERE,"An issue occured when checking if the new task Assignee is a valid new assignee: " + task.getObjectID());
            feedback.addIssue(TaskErrorTags.MAIN_TASK_ASSIGNEE_CONSTRAINT, delta.deltaId);
            return;
        }
        if(newAssigneeInProject){
            task.setOwner(assigneeId, isGroup);
        }else{
            feedback.addIssue(
                    TaskErrorTags.TASK_ASSIGNEE_NOT_IN_PROJECT.parameterize(task.getName()),
                    delta.deltaId);
        }
    }

    private WcTaskType getOrLoadTaskType(AppContext ctx, String taskTypeId, SearchTimingInfo timings) {
        WcTaskTypeDB taskTypeDB = new WcTaskTypeDB();
        // A missing entry yields a fresh unloaded type, which is loaded and then cached under its
        // loaded object ID. A SQLException is rethrown unchecked, so callers such as createObjects
        // and preCheck do not handle it per delta.
        WcTaskType taskType = this.taskTypeIdToTaskType.getOrDefault(taskTypeId, new WcTaskType());
        if (!taskType.isLoaded()) {
            timings.startTimer("loading task types");
            try {
                taskTypeDB.load(ctx, taskTypeId, taskType);
                this.taskTypeIdToTaskType.put(taskType.getObjectID(), taskType);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
            timings.stopTimer("loading task types");
        }

        return taskType;
    }

    // Return map of project attr values for given attrIds.
    private HashMap<String, BaseAttrValue> getOrLoadProjectAttributes(AppContext ctx, String projectId, Set<String> attributeIds) {
        // Returns values only for the requested attribute IDs. Values cached for the project are
        // reused, and just the missing IDs are queried from the database. IDs the database does
        // not return get an empty-string placeholder added to the cache, so they are neither
        // queried again nor missing from the result.
        ProjectAttributeDB projectAttributeDB = new ProjectAttributeDB();
        Set<String> loadedAttrValues = projToAttrValues.getOrDefault(projectId, new HashSet<BaseAttrValue>())
                .stream()
                .map(BaseAttrValue::getAttributeID)
                .collect(Collectors.toSet());

        Set<String> attrToLoad = new HashSet<>(attributeIds);
        attrToLoad.removeAll(loadedAttrValues);

        // The set is stored back in the map before loading, so the getOrDefault at the placeholder
        // step below returns this same set and the placeholders become part of both the cache and
        // the returned map.
        Set<BaseAttrValue> newValues = projToAttrValues.getOrDefault(projectId, new HashSet<BaseAttrValue>());
        projToAttrValues.put(projectId, newValues);

        if (!attrToLoad.isEmpty()) {
            try {
                Hashtable<String, BaseAttrValue> loadedValues = projectAttributeDB.findProjectAttributeByAttIDs(ctx, projectId, attrToLoad);
                newValues.addAll(loadedValues.values());
                loadedAttrValues.addAll(loadedValues.keySet());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        // in case of empty Project attr value, add one
        attributeIds.stream().forEach(attrId -> {
            if (!loadedAttrValues.contains(attrId)) {
                BaseAttrValue defaultValue = new BaseAttrValue();
                defaultValue.setAttributeID(attrId);
                defaultValue.setStringValue("");
                projToAttrValues.getOrDefault(projectId, new HashSet<BaseAttrValue>()).add(defaultValue);
            }
        });

        HashMap<String, BaseAttrValue> projAttrValues = new HashMap<>();
        newValues.stream()
                .filter(attr -> attributeIds.contains(attr.getAttributeID()))
                .forEach(attrValue -> projAttrValues.put(attrValue.getAttributeID(), attrValue));

        return projAttrValues;
    }

    /**
     * Preloads the necessary data for checking linked due dates for all deltas
     */
    private void loadDueDateDeltaOKData(AppContext ctx, DeltasCollection taskDeltas, SaveFeedback feedback, SearchTimingInfo timings) {
        // Load projects for deltas
        FetchHandler fh = new FetchHandler();
        // Initialize the return value of the fetch
        FetchResult<Void> returnValue2 = FetchResult.nop();

        // Runs two batched stages per eligible delta: load the project, then, inside its callback,
        // queue a check that the linked attribute belongs to the project's category. Only the last
        // db_dueDate delta per task with mode "offset" and a known project ID is checked.
        ProjectDB projectDB = new ProjectDB();
        AttributeCategoryDB attributeCategoryDB = new AttributeCategoryDB();

        timings.startTimer("data for linked due date");

        for(Delta delta:taskDeltas.toList()) {
            String projectId = null;

            // New tasks take their project ID from the temporary UID. Existing tasks need to be in
            // taskIdToTask, otherwise the delta is skipped and later reported as invalid.
            if (ItemUidUtils.isNewTaskUid(delta.objectId)) {
                projectId = ItemUidUtils.extractUid(delta.objectId, "contextUid");
            } else {
                ProjectWcTask projectWcTask = taskIdToTask.get(delta.objectId);
                if (projectWcTask != null) {
                    projectId = projectWcTask.getProjectID();
                }
            }

            final String projectIdFinal = projectId;

            if (delta.field.getFieldId().equals("db_dueDate") && StringUtils.checkForValue(projectId) && taskDeltas.isLastOnObjectField(delta) && "offset".equals(delta.get("mode"))) {
                String linkedAttributeId = delta.get("item_id");

                projectDB
                        .load(fh, ctx, projectId)
                        .errorsBubbleTo(returnValue2)
                        .consume(project -> {
                            if (project == null || !project.isLoaded())
                            {
                                log.log(Level.SEVERE, "Failed to load the project " + projectIdFinal);
                            } else {
                                //load only the deltas who are fine for atleast this test
                                attributeCategoryDB
                                        .isAttributePartOfAttributeCategory(fh, ctx, project.getCategoryID(), linkedAttributeId)
                                        .errorsBubbleTo(returnValue2)
                                        .consume(isPartOfAttCat -> {
                                            if (isPartOfAttCat) {
                                                this.linkedDuedateDeltaOk.add(delta.deltaId);
                                            }
                                        });
                            }
                        });
            }
        }

        try {
            // A failure here is only logged. The affected deltas simply stay out of
            // linkedDuedateDeltaOk and are then reported as invalid linked due dates.
            fh.loadAllAndGet(returnValue2);
        } catch (Exception e) {
            log.log(Level.SEVERE, "Failed to load the projects and atttibutes data for linked due date", e);
        }

        timings.stopTimer("data for linked due date");
    }

    @Override
    @Remove
    public void release() {

    }
}
