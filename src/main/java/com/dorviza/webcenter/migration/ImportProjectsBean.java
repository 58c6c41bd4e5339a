/*
 * Imports a list of parsed project definitions into the database, one sub-transaction per project,
 * and builds an XML report of what happened to each. importItemsImpl drives a fixed order: the
 * project row is created or matched by name first, so that it has an object ID. Notifications,
 * document-type settings, statuses, document-creation setup, memberships, permissions, role setup,
 * folders, attributes, characteristics, approval setup, tasks and the rule set are then written
 * against that ID. Each step returns an XML fragment and may mark the ImportProject as modified or
 * warning-flagged. A failing project is rolled back and reported with an error element while the
 * remaining projects still run, and only committed projects whose status is not unchanged are
 * re-indexed after the loop.
 */
package com.dorviza.webcenter.migration;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.attribute.BackEndAttributeUtil;
import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.cache.TaskManagementLicense;
import com.dorviza.webcenter.comparator.equality.CustomProjectStatusEqualityComparison;
import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.dashboard.DashboardMgrDB;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.project.ProjectEventFactory;
import com.dorviza.webcenter.eventbus.event.project.ProjectImportedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectStatusChangedEvent;
import com.dorviza.webcenter.eventbus.event.projectstatus.GlobalProjectStatusChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.projectstatus.GlobalProjectStatusCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskSpecificationChangedEvent;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.icons.IconWorkerBean;
import com.dorviza.webcenter.jsp.RoleMgmntUtils;
import com.dorviza.webcenter.landingpage.LandingPage;
import com.dorviza.webcenter.landingpage.LandingPageModel;
import com.dorviza.webcenter.landingpage.LandingPageType;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.ruleengine.RuleEngineTMBean;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryDB;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CompanyDB;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.DocTypeAutonaming;
import com.dorviza.webcenter.src.root.DocTypeAutonamingDB;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderDB;
import com.dorviza.webcenter.src.root.FolderGroupPermission;
import com.dorviza.webcenter.src.root.FolderGroupPermissionDB;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.GroupMgrDB;
import com.dorviza.webcenter.src.root.IconTMBean;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.LocationDB;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectAttributeDB;
import com.dorviza.webcenter.src.root.ProjectCreationRolesSetup;
import com.dorviza.webcenter.src.root.ProjectCreationRolesSetupDB;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectGroupMember;
import com.dorviza.webcenter.src.root.ProjectGroupMemberDB;
import com.dorviza.webcenter.src.root.ProjectGroupMemberMgrDB;
import com.dorviza.webcenter.src.root.ProjectGroupPermission;
import com.dorviza.webcenter.src.root.ProjectGroupPermissionDB;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.root.ProjectMgrTMBean;
import com.dorviza.webcenter.src.root.ProjectRoleAssignmentMap;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;
import com.dorviza.webcenter.src.root.ProjectStatusesList;
import com.dorviza.webcenter.src.root.ProjectStatusesListDB;
import com.dorviza.webcenter.src.root.ProjectWcEvent;
import com.dorviza.webcenter.src.root.ProjectWcEventDB;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgr;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecification;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecificationDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecificationMgrDB;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.root.SavedSearchDB;
import com.dorviza.webcenter.src.root.TemplateConfigSetup;
import com.dorviza.webcenter.src.root.TemplateConfigSetupDB;
import com.dorviza.webcenter.src.root.TemplateConfigSetupExt;
import com.dorviza.webcenter.src.root.TemplateConfigSetupMgrDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.WcTaskRelation;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeDB;
import com.dorviza.webcenter.src.root.WcTasksRelationsDB;
import com.dorviza.webcenter.src.root.view.ProjectGroupMemberView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlWriter;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.xml.PermissionXml;
import com.dorviza.webcenter.src.xml.ProjectXml;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.ConcurrencyManagement;
import jakarta.ejb.ConcurrencyManagementType;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;

/**
 * Stateless local bean with bean-managed transactions, so transaction boundaries are explicit:
 * importItemsImpl opens a SubTransaction on the context connection for each project and commits or
 * rolls it back itself. getImportItems, getLogger and importItemsImpl override hooks of the
 * generic import base class. The injected beans below carry the work that is not plain table
 * access: status icon checks, events, search indexing, project and task management, rule-set
 * import and approval setup.
 */
@Stateless
@LocalBean
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
@TransactionManagement(TransactionManagementType.BEAN)
public class ImportProjectsBean extends GenericImportBean<ImportProject> {

    private static final Logger _logger = LogMgr.getLogger(ImportProjectsBean.class);

    /**
     * Element names for the attribute section of the per-project report, used by
     * addAttributesToDatabase for the enclosing element and for each attribute entry.
     */
    private static final String ATTRIBUTES_INFO_TAG = "attributes";
    private static final String ATTRIBUTE_INFO_TAG = "attribute";

    private static final String CHARACTERISTICS_INFO_TAG = "characteristics";

    /**
     * Element names for the task section of the report, used by addTasksToDatabase for the
     * enclosing element and for each created, updated or unchanged task entry.
     */
    private static final String TASKS_INFO_TAG = "tasks";
    private static final String TASK_INFO_TAG = "task";

    /**
     * Wraps the document-creation section of the report in addDocumentCreationSettingsToDatabase,
     * and also echoes the document-creation template name in addProjectToDatabase.
     */
    private static final String TEMPLCONFIG_TAG = "template_configuration";
    private static final String TEMPLCONFIGXML_TAG = "template_configuration";
    /**
     * Element names that addTemplateConfigSetupToDB writes to say whether a template configuration
     * row was updated in place or newly inserted.
     */
    private static final String TEMPLCONFIGXML_UPDATE_TAG = "update";
    private static final String TEMPLCONFIGXML_INSERT_TAG = "insert";

    /**
     * Element names for the task specification section written by addSpecificationsToDatabase; it
     * mirrors the attribute section but for per-task values.
     */
    private static final String SPECIFICATIONS_INFO_TAG = "specifications";
    private static final String SPECIFICATION_INFO_TAG = "specification";

    @EJB
    private IconWorkerBean iconWorkerBean;

    /**
     * Checks whether a status icon file exists; addProjectStatusesToDatabase clears the icon URL
     * of any imported status whose icon cannot be loaded by file name.
     */
    @EJB
    private IconTMBean iconBean;

    /**
     * Receives the import events: project imported, global status created or changed, project
     * status changed, project attribute changed and task specification changed. Events are
     * submitted while the project's sub-transaction is still open.
     */
    @EJB
    private EventBusBean eventbus;

    /**
     * Used only after all projects are processed, to refresh the search index for each changed
     * project and for that project's tasks.
     */
    @EJB
    private IndexModifierBean indexModifier;

    /**
     * Submits the project-created event for new projects, invites groups to a project and updates
     * role assignments.
     */
    @EJB
    private ProjectMgrTMBean projectMgrTMBean;

    /**
     * Imports the rule-engine data: a full rule set for template projects and an owner reference
     * for all other projects.
     */
    @EJB
    private RuleEngineTMBean ruleEngineTM;

    /**
     * Creates tasks that do not yet exist, from their task type; existing tasks are updated
     * through ProjectWcTaskDB instead.
     */
    @EJB
    private ProjectWcTaskMgr projectWcTaskMgr;

    /**
     * Writes each project's approval setup; it receives an ImportCache that importItemsImpl shares
     * across every project of one run.
     */
    @EJB
    private ImportApprovalSetupBean importApprovalSetupBean;

    @Override
    protected Logger getLogger() {
        return _logger;
    }

    /**
     * Supplies the projects of the self-contained import as the items this bean handles.
     */
    @Override
    protected List<ImportProject> getImportItems(ImportSelfContainedProject selfContainedProject) {
        return selfContainedProject.getProjects();
    }

    /**
     * Imports each project in turn and returns the concatenated report. Each project's fragments
     * go to a local buffer that is appended to the result only after commit, so a failing project
     * contributes just its error element. The task map and the ImportCache live for the whole call
     * and are shared by all projects, so a task predecessor can be resolved to a task imported by
     * an earlier project in the same run.
     */
    @Override
    protected String importItemsImpl(AppContext ctx, Operator operator, MigrationChangeComment comment, List<ImportProject> items, ImportSelfContainedProject selfContainedProject) throws SQLException, NameConflictException, Exception {
        // IDs of committed projects that changed; re-indexing is deferred until after the loop so
        // it runs outside every sub-transaction, and rolled-back projects are never indexed.
        List<String> recrawableProjectIds = new ArrayList<>();
        // Maps each task's original ID from the import data to the task as stored;
        // addTasksToDatabase fills it and later reads it to rebuild predecessor relations.
        Map<String, ProjectWcTask> oldTaskIdToTaskMap = new HashMap<>();
        // One cache for the approval setup import, reused for every project of this call.
        ImportCache cache = new ImportCache();

        StringBuilder resultBuffer = new StringBuilder();

        for (ImportProject importProject : items) {
            String exceptionMessage = null;

            // Each project gets its own sub-transaction on the shared connection, so a failure
            // rolls back only that project's writes and the loop continues with the next project.
            SubTransaction t = SubTransaction.getSubTransaction(ctx.getConnection());
            try {
                StringBuilder projectBuffer = new StringBuilder();

                // addProjectToDatabase must run first: it finds or inserts the project and loads
                // its object ID into importProject, and every later step reads that ID. It also
                // sets the created, modified or unchanged status that decides re-indexing below.
                projectBuffer.append("<project_migrated>");
                projectBuffer.append(addProjectToDatabase(ctx, operator, importProject));
                projectBuffer.append(addProjectNotificationsToDatabase(ctx, importProject));
                projectBuffer.append(addDocTypeSettingsToDatabase(ctx, importProject));
                // Optional.of(importProject) makes the status import also link each status to this
                // project and possibly set the project's current status; passing Optional.empty()
                // imports only the global statuses.
                projectBuffer.append(addProjectStatusesToDatabase(ctx, operator, comment, importProject.getProjectStatuses(), Optional.of(importProject)));
                projectBuffer.append(addDocumentCreationSettingsToDatabase(ctx, importProject));
                // A role-aware member list takes precedence; the plain group-name list is used
                // only when the role-aware list is null.
                if (importProject.getGroupMembersWithRoles() != null) {
                    projectBuffer.append(addGroupMembersWithRolesToDatabase(ctx, operator, importProject));
                } else {
                    projectBuffer.append(addGroupMembersToDatabase(ctx, importProject));
                }
                // Permissions come after membership because addGroupPermissions and
                // addFolderPermissions look up the project membership row for each group, and
                // write nothing for a group that is not yet a member.
                projectBuffer.append(addGroupPermissions(ctx, importProject));
                projectBuffer.append(addProjectCreationRoleSetupToDatabase(ctx, importProject));
                // Folders named in the folder list are created first; addFolderPermissions also
                // creates any folder it references that is still missing.
                projectBuffer.append(addFolders(ctx, importProject));
                projectBuffer.append(addFolderPermissions(ctx, importProject));
                projectBuffer.append(addAttributesToDatabase(ctx, operator, importProject));
                projectBuffer.append(addCharacteristicsToDatabase(ctx, importProject));
                // The approval setup import returns its own report fragment, which is added in
                // sequence like the other steps.
                projectBuffer.append(importApprovalSetupBean.addApprovalSetupToDatabase(ctx, importProject, cache));

                // Tasks, their specifications and predecessor relations are imported only when the
                // task management license is present; otherwise the task data is ignored without a
                // message.
                if (TaskManagementLicense.hasTaskManagementLicense()) {
                    projectBuffer.append(addTasksToDatabase(ctx, operator, importProject, oldTaskIdToTaskMap));
                }
                projectBuffer.append(importProject.getObjectStatus());
                // Template projects import the full rule set; other projects pass the same
                // imported rule-set string to the owner import.
                if (importProject.getProject().isTemplate()) {
                    projectBuffer.append(importRuleSet(ctx, importProject.getProject().getObjectID(), importProject.getRuleEngineRuleSetXML()));
                } else {
                    projectBuffer.append(importRuleSetOwner(ctx, importProject.getProject().getObjectID(), importProject.getRuleEngineRuleSetXML()));
                }
                // The imported event is submitted before commit, inside the project's
                // sub-transaction.
                eventbus.submitEvent(new ProjectImportedEvent(ctx, operator, comment, importProject.getProject()));
                projectBuffer.append("</project_migrated>");
                // Projects that are still unchanged after all steps are skipped for re-indexing;
                // the project is only recorded after commit succeeds.
                t.commit();
                if (importProject.getStatus() != ImportObject.STATUS_UNCHANGED) {
                    recrawableProjectIds.add(importProject.getProject().getObjectID());
                }
                resultBuffer.append(projectBuffer);
            } catch (WebCenterRemoteException e) {
                // For platform exceptions the report uses the tag's default message; a failure
                // while rolling back is only logged, so the original error is still reported.
                exceptionMessage = e.getTag().getDefaultMessage();
                try {
                    t.rollback();
                } catch (Exception ex) {
                    _logger.logp(Level.SEVERE, "ImportGroupsXML", "saveToDatabase", ex.getMessage());
                }
            } catch (Exception e) {
                exceptionMessage = e.getMessage();
                try {
                    t.rollback();
                } catch (Exception ex) {
                    _logger.logp(Level.SEVERE, "ImportGroupsXML", "saveToDatabase", ex.getMessage());
                }

            } finally {
                // The sub-transaction is closed on every path, after commit or rollback.
                t.close();
            }

            // Writes an error entry with the project name only when an exception message was
            // captured; the partial project buffer is dropped because it was never appended.
            if (StringUtils.checkForValue(exceptionMessage)) {
                resultBuffer.append(Xml.getBeginTag("project_migrated"));
                resultBuffer.append(Xml.getBeginTag("name") + XMLUtils.encodeXml(importProject.getProject().getName()) + Xml.getEndTag("name"));
                resultBuffer.append(Xml.getBeginTag("error") + XMLUtils.encodeXml(exceptionMessage) + Xml.getEndTag("error"));
                resultBuffer.append("<project_action>error</project_action>");
                resultBuffer.append(Xml.getEndTag("project_migrated"));
            }

        }

        // Each changed project is re-indexed, then its tasks are re-indexed by project ID.
        for (String projectID : recrawableProjectIds) {
            indexModifier.updateProject(ctx, projectID, true, false);
            indexModifier.modifyTaskByProjId(ctx, projectID);
        }

        return resultBuffer.toString();
    }

    /**
     * Imports global custom project statuses and, when a project is given, links them to that
     * project. Statuses are matched by lookup name, falling back to deleted statuses by key;
     * unmatched ones are inserted, matched ones are overwritten under their existing ID.
     * Legacy-format entries skip the global create and update and only link an existing status.
     * The method returns the report fragment for the status section.
     */
    public String addProjectStatusesToDatabase(AppContext ctx, Operator operator, MigrationChangeComment versionComment, List<ImportProjectStatus> statuses, Optional<ImportProject> importProject) throws SQLException, Exception {

        StringBuilder returnXML = new StringBuilder();
        try {
            returnXML.append("<project_status>");
            // A null status list returns an empty result; the finally block then appends to a
            // builder that is no longer returned.
            if (statuses == null) {
                return "";
            }

            ProjectStatusesDB projectStatusesDB = new ProjectStatusesDB();

            // Existing statuses keyed by lookup name; the map can hold deleted statuses, which the
            // loop checks. The second map keys the deleted ones by status key, for imported names
            // that have no direct match.
            Map<String, CustomProjectStatus> existingProjectStatuses = CustomProjectStatus.getStatusMap(projectStatusesDB.getAllCustomProjectStatuses(ctx, false, false));
            Map<CustomProjectStatus.ProjectStatusKey, CustomProjectStatus> deletedProjectStatuses = CustomProjectStatus.getDeletedStatusMap(existingProjectStatuses.values());

            ProjectStatusesListDB projectStatusesListDB = new ProjectStatusesListDB();
            ProjectDB projectDB = new ProjectDB();
            // Caches, per icon URL, the URL to store: the URL itself when the icon file loads,
            // otherwise a cleared value, so each distinct icon is checked once per call.
            Map<String, String> actualIconMap = new HashMap<>();

            for (ImportProjectStatus importStatus : statuses) {
                String statusLookupName = importStatus.getStatus().getStatusLookupName();

                CustomProjectStatus customProjectStatus = existingProjectStatuses.get(statusLookupName);

                // Legacy entries leave customProjectStatus as the existing match, which may be
                // null; in that case nothing is linked below and only the status_added element is
                // written.
                if (!importStatus.isLegacyXML()) {
                    CustomProjectStatus status = importStatus.getStatus();
                    String iconURL = status.getIconURL();
                    if (!actualIconMap.containsKey(iconURL)) {
                        String actualIcon = iconURL;
                        if (!iconBean.loadIconByFilename(iconURL).isPresent()) {
                            actualIcon = "";
                        }
                        actualIconMap.put(iconURL, actualIcon);
                    }
                    status.setIconURL(actualIconMap.get(iconURL));

                    // No live match by lookup name: try a deleted status with the same key so it
                    // is reused and revived instead of inserting a duplicate.
                    if (customProjectStatus == null) {
                        customProjectStatus = deletedProjectStatuses.get(status.getStatusLookupKey(false));
                    } else {
                        // A name that matches a deleted status of a different type cannot be
                        // reused; the exception aborts the whole project and rolls back its
                        // sub-transaction in importItemsImpl.
                        if (customProjectStatus.isDeleted() && customProjectStatus.getProjectStatusType() != status.getProjectStatusType()) {
                            throw new NameConflictException("PROJSTATUSCOULDNOTCREATEBECAUSEDELETED_TAG");
                        }
                    }

                    // New status: insert it under a fresh ID and add it to the map, so a later
                    // entry with the same lookup name in this list updates it instead of inserting
                    // a second row.
                    if (customProjectStatus == null) {
                        String id = ctx.getIdGenerator().getNextCustomProjStatusID(ctx.getSiteID());
                        status.setObjectID(id);
                        projectStatusesDB.insert(ctx, id, status);
                        eventbus.submitEvent(new GlobalProjectStatusCreatedByImportEvent(ctx, operator, versionComment, status));

                        existingProjectStatuses.put(statusLookupName, status);
                    } else {
                            // The imported values overwrite the stored row under the existing
                            // object ID.
                            status.setObjectID(customProjectStatus.getObjectID());
                            projectStatusesDB.update(ctx, status);

                        // A revived deleted status replaces the old map entry under the imported
                        // lookup name, and the deleted map is rebuilt so it is no longer offered
                        // as a fallback.
                        if (customProjectStatus.isDeleted()) {
                            existingProjectStatuses.remove(customProjectStatus.getStatusLookupName());
                            existingProjectStatuses.put(statusLookupName, status);
                            deletedProjectStatuses = CustomProjectStatus.getDeletedStatusMap(existingProjectStatuses.values());
                        }
                        // The changed event is sent only when the imported values differ from the
                        // stored status, so re-importing an identical status produces no event.
                        if (new CustomProjectStatusEqualityComparison(status, customProjectStatus).areDifferent()) {
                            eventbus.submitEvent(new GlobalProjectStatusChangedByImportEvent(ctx, operator, versionComment, customProjectStatus, status));
                        }
                    }
                    customProjectStatus = status;
                }

                // Linking needs a project and a live status; deleted statuses and legacy entries
                // without an existing match are not attached to the project.
                if(importProject.isPresent() && customProjectStatus != null && !customProjectStatus.isDeleted()){
                    ProjectStatusesList projectStatusesList = new ProjectStatusesList();
                    Attribute attribute = AttributeDB.findAttributeByName(importStatus.getDueDateAttributeName());

                    if (attribute != null) {
                        projectStatusesList.setDueDateAttributeID(attribute.getObjectID());
                        // The due-date offset is optional. A value such as "7" is stored as 7; a
                        // value such as "7d" fails to parse, adds an error element, and continue
                        // skips both the link save and the status_added element for this entry.
                        if (StringUtils.checkForValue(importStatus.getDueDateOffset())) {
                            long offset = 0;
                            try {
                                offset = Long.parseLong(importStatus.getDueDateOffset());
                                projectStatusesList.setDueDateOffset(offset);
                            } catch (NumberFormatException ex) {
                                returnXML.append(generateImportErrorMessage("Invalid offset " + importStatus.getDueDateOffset()));
                                continue;
                            }
                        }
                    }

                    // The link row stores the status ID and the project ID and is saved for every
                    // linked status, whether or not it becomes the current one.
                    projectStatusesList.setStatusID(customProjectStatus.getObjectID());

                    projectStatusesList.setProjectID(importProject.get().getProject().getObjectID());
                    projectStatusesListDB.saveProjectStatusesList(ctx, projectStatusesList);
                    // Only the status whose name equals the imported current-status name becomes
                    // the project's status. It is written only when it differs from the stored
                    // one; the event is sent then or when the project was just created, even if
                    // the status is unchanged.
                    if(Objects.equals(importProject.get().getStatusName(), customProjectStatus.getStatusName())){
                        Project project = importProject.get().getProject();
                        boolean statusChangedToActive = false;
                        boolean differentStatus = !Objects.equals(project.getStatusID(), customProjectStatus.getObjectID());
                        boolean createdProject = importProject.get().getStatus() == ImportObject.STATUS_CREATED;
                        if (differentStatus) {
                            String oldProjectStatusId = project.getStatusID();
                            project.setStatusID(customProjectStatus.getObjectID());
                            projectDB.update(ctx, project);
                            // statusChangedToActive becomes true only when the new status is
                            // active, the previous status ID is in ID format, and the previous
                            // status loads as inactive; an old ID that is null or not in ID format
                            // is never loaded.
                            if (customProjectStatus.isIsActive() && IdGenerator.isIDFormat(oldProjectStatusId)) {
                                CustomProjectStatus oldStatus = new CustomProjectStatus();
                                new ProjectStatusesDB().load(ctx, oldProjectStatusId, oldStatus);
                                if (oldStatus != null && oldStatus.isLoaded() && !oldStatus.isIsActive()) {
                                    statusChangedToActive = true;
                                }
                            }
                        }
                        if (differentStatus || createdProject) {
                            ProjectStatusChangedEvent projStatusEvent = new ProjectEventFactory(operator, createdProject).createProjectStatusChangedEvent(ctx, project, statusChangedToActive);
                            eventbus.submitEvent(projStatusEvent);
                        }
                    }
                }
                // Every entry that reaches here is reported as added, including legacy entries
                // that were not linked.
                returnXML.append(Xml.getFieldXml("status_added", importStatus.getStatus().getStatusName()));
            }
        } finally {
            // The closing element is appended even when an exception leaves the method, which
            // keeps the fragment balanced for the caller.
            returnXML.append("</project_status>");
        }

        return returnXML.toString();
    }

    /**
     * Resolves the imported names to object IDs, then updates the project with the same name or
     * inserts a new one. Missing references either fall back (manager to the operator), are
     * skipped silently (salesperson, company, location, due date) or produce a warning element.
     * The import status is set here to created, modified or unchanged, and the project is reloaded
     * from the database so later steps see the stored values.
     */
    private String addProjectToDatabase(AppContext ctx, Operator operator, ImportProject importProject)
            throws SQLException, Exception {
        ProjectDB projectDB = new ProjectDB();
        Project projectInDB = new Project();

        StringBuilder resultXML = new StringBuilder();
        String userID = operator.getUserID();

        // A category that cannot be found flags the import with a warning and leaves the category
        // ID as it was parsed.
        if (importProject.getCategoryName() != null) {
            CategoryDB categoryDB = new CategoryDB();
            Category category = new Category();
            if (categoryDB.findByName(ctx, importProject.getCategoryName(), category)) {
                String categoryID = category.getObjectID();
                importProject.getProject().setCategoryID(categoryID);
                resultXML.append("<category> " + XMLUtils.encodeXml(importProject.getCategoryName()) + " found</category>");
            } else {
                importProject.setWarningFlagged(true);
                resultXML.append("<category> " + XMLUtils.encodeXml(importProject.getCategoryName()) + " cannot be found</category>");
            }
        }

        // For a group project manager the name is tried as a group, then as a role; for a user
        // manager it is looked up by user name. If nothing matches, the operator becomes the
        // manager and the group flag is cleared.
        if (importProject.getManagerName() != null) {
            if (importProject.getProject().isGroupPM()) {
                GroupDB groupDB = new GroupDB();
                Group group = new Group();

                if (groupDB.findGroupByName(ctx, importProject.getManagerName(), group)) {
                    resultXML.append("<manager_name>" + XMLUtils.encodeXml(importProject.getManagerName())
                            + "</manager_name>");
                    resultXML.append("<is_group_mgr>1</is_group_mgr>");
                    importProject.getProject().setManagerID(group.getObjectID());
                } else if (groupDB.findRoleByName(ctx, importProject.getManagerName(), group)) {
                    importProject.getProject().setManagerID(group.getObjectID());
                } else {

                    // The fallback makes the importing operator the manager, so the project always
                    // ends up with a manager ID when a manager name was given.
                    importProject.setWarningFlagged(true);
                    resultXML.append("<manager> " + XMLUtils.encodeXml(importProject.getManagerName())
                            + " cannot be found</manager>");
                    importProject.getProject().setManagerID(userID);
                    importProject.getProject().setIsGroupPM(false);
                }
            } else {
                UserDB userDB = new UserDB();
                User user = new User();

                if (userDB.findUserByUserName(ctx, importProject.getManagerName(), user)) {
                    resultXML.append("<manager_name>" + XMLUtils.encodeXml(importProject.getManagerName())
                            + "</manager_name>");
                    resultXML.append("<is_group_mgr>0</is_group_mgr>");
                    importProject.getProject().setManagerID(user.getObjectID());
                } else {
                    importProject.getProject().setManagerID(userID);
                    importProject.getProject().setIsGroupPM(false);
                    importProject.setWarningFlagged(true);
                    resultXML.append("<manager> " + XMLUtils.encodeXml(importProject.getManagerName())
                            + " cannot be found</manager>");
                }

            }
        }

        // The salesperson is set only when the lookup yields an ID in valid ID format; an unknown
        // name leaves the field unchanged without a warning.
        if (importProject.getSalesPersonName() != null && importProject.getSalesPersonName().length() > 0) {
            UserDB userDB = new UserDB();
            User user = new User();
            userDB.findUserByName(ctx, importProject.getSalesPersonName(), user);
            String salesPersonID = user.getObjectID();
            if (IdGenerator.isIDFormat(salesPersonID)) {
                importProject.getProject().setSalespersonID(salesPersonID);
            }
        }

        // The location is looked up only within the found company, so a location name is ignored
        // when its company cannot be found.
        if (importProject.getCompanyName() != null && importProject.getCompanyName().length() > 0) {
            Company company = new Company();
            CompanyDB companyDB = new CompanyDB();
            companyDB.findCompanyByName(ctx, importProject.getCompanyName(), company);
            String companyID = company.getObjectID();
            if (IdGenerator.isIDFormat(companyID)) {
                importProject.getProject().setCustomerID(companyID);

                if (importProject.getLocationName() != null && importProject.getLocationName().length() > 0) {
                    LocationDB locationDB = new LocationDB();
                    Location location = new Location();
                    locationDB.findLocationByNameAndCompany(ctx, importProject.getLocationName(), companyID,
                            location);
                    String locationID = location.getObjectID();
                    if (IdGenerator.isIDFormat(locationID)) {
                        importProject.getProject().setLocationID(locationID);
                    }
                }
            }
        }

        // The due date is read as epoch milliseconds; text that does not parse as a long is
        // ignored and leaves the due date unchanged.
        if (importProject.getDueDate() != null) {
            try {
                long dueDate = Long.parseLong(importProject.getDueDate());
                importProject.getProject().setDueDate(new Timestamp(dueDate));
            } catch (NumberFormatException e) {
                /* ignore */
            }
        }

        // A due date linked to an attribute also takes the imported offset; an unknown attribute
        // name flags a warning and leaves both fields unset.
        if (StringUtils.checkForValue(importProject.getDueDateAttributeName())) {
            Attribute attribute = AttributeDB.findAttributeByName(importProject.getDueDateAttributeName());
            if (attribute != null) {
                importProject.getProject().setDueDateAttributeID(attribute.getObjectID());
                importProject.getProject().setDueDateOffset(importProject.getDueDateAttributeOffset());
            } else {
                importProject.setWarningFlagged(true);
                resultXML.append(Xml.getFieldXml("warning",
                        importProject.getProject().getName() + ": Cannot find attribute "
                        + importProject.getDueDateAttributeName() + " linked to due date")).append("\r\n");
            }
        }

        // An unknown document template library adds a warning element but does not set the warning
        // flag.
        if (StringUtils.checkForValue(importProject.getDocTemplateLibName())) {
            Project docLibraryProject = new Project();
            projectDB.findByName(ctx, importProject.getDocTemplateLibName(), docLibraryProject);

            if (docLibraryProject.isLoaded()) {
                importProject.getProject().setDocLibTemplateID(docLibraryProject.getObjectID());
            } else {
                resultXML.append("<warning>The Document Template Library \""
                        + XMLUtils.encodeXml(importProject.getDocTemplateLibName())
                        + "\" cannot be found</warning>");
            }

        }

        // The source project is looked up by name; if it is not found, the ID is left unset and a
        // warning is written.
        Project sourceProject = new Project();
        if (StringUtils.checkForValue(importProject.getSourceProjectName())) {
            sourceProject = new Project();
            projectDB.findByName(ctx, importProject.getSourceProjectName(), sourceProject);

            if (sourceProject.isLoaded()) {
                importProject.getProject().setSrcProjectID(sourceProject.getObjectID());
            } else {
                resultXML.append("<warning>The Source Project with name \""
                        + XMLUtils.encodeXml(importProject.getSourceProjectName())
                        + "\" cannot be found</warning>");
            }
        }

        if (StringUtils.checkForValue(importProject.getSourceTemplateName())) {
            // When the source template has the same name as the source project, the project
            // already loaded is reused instead of a second lookup. Otherwise the lookup fills the
            // same object, which is safe here because sourceProject is not read after this point.
            Project sourceTemplate = sourceProject;
            if (!Objects.equals(importProject.getSourceTemplateName(), importProject.getSourceProjectName())) {
                projectDB.findByName(ctx, importProject.getSourceTemplateName(), sourceTemplate);
            }

            if (sourceTemplate.isLoaded()) {
                importProject.getProject().setSrcTemplateID(sourceTemplate.getObjectID());
            } else {
                resultXML.append("<warning>The Source Template with name \""
                        + XMLUtils.encodeXml(importProject.getSourceTemplateName())
                        + "\" cannot be found</warning>");
            }
        }

        // The document-creation template is linked only when the named project exists and is a
        // template. A plain project with that name counts as not found.
        if (importProject.getDocCreationTemplateName() != null) {
            resultXML.append(Xml.getXMLFieldXml(TEMPLCONFIG_TAG, XMLUtils.encodeXml(importProject.getDocCreationTemplateName())));
            Project templateConfiguration = new Project();
            projectDB.findByName(ctx, importProject.getDocCreationTemplateName(), templateConfiguration);

            if (templateConfiguration.isLoaded() && templateConfiguration.isTemplate()) {
                importProject.getProject().setTemplateConfigID(templateConfiguration.getObjectID());
            } else {
                resultXML.append("<warning>The Document Creation Template \""
                        + XMLUtils.encodeXml(importProject.getDocCreationTemplateName())
                        + "\" cannot be found</warning>");
            }
        }

        // Projects are matched by name. When no project with that name exists, a new ID is
        // generated, the operator becomes creator and delegate, a minimal row is inserted, the
        // created event is sent and the status ID is cleared.
        projectDB.findByName(ctx, importProject.getProject().getName(), projectInDB);
        String projectID = projectInDB.getObjectID();
        if (!IdGenerator.isIDFormat(projectID)) {
            projectID = ctx.getIdGenerator().getNextProjectID(ctx.getSiteID());
            importProject.getProject().setCreatorID(operator.getUserID());
            importProject.getProject().setDelegateID(operator.getDelegateID());
            projectDB.minimalInsert(ctx, projectID, importProject.getProject());
            projectMgrTMBean.submitProjectCreatedEvent(ctx, operator, importProject.getProject(), null);
            importProject.setStatus(ImportObject.STATUS_CREATED);
            importProject.getProject().setStatusID(null);
        } else {
            // For an existing project the stored object ID and status ID are copied onto the
            // import before the update, so this update never changes the project's status;
            // addProjectStatusesToDatabase handles that.
            importProject.getProject().setObjectID(projectInDB.getObjectID());
            importProject.getProject().setStatusID(projectInDB.getStatusID());
            projectDB.update(ctx, importProject.getProject());
            // Unchanged only if all compared references equal the values loaded before the update;
            // later steps can still call modify() when they write something.
            if (Objects.equals(importProject.getProject().getCategoryID(), projectInDB.getCategoryID())
                    && Objects.equals(importProject.getProject().getManagerID(), projectInDB.getManagerID())
                    && importProject.getProject().isGroupPM() == projectInDB.isGroupPM()
                    && Objects.equals(importProject.getProject().getStatusID(), projectInDB.getStatusID())
                    && Objects.equals(importProject.getProject().getSalespersonID(), projectInDB.getSalespersonID())
                    && Objects.equals(importProject.getProject().getCustomerID(), projectInDB.getCustomerID())
                    && Objects.equals(importProject.getProject().getLocationID(), projectInDB.getLocationID())
                    && Objects.equals(importProject.getProject().getDocTemplateLibraryID(), projectInDB.getDocTemplateLibraryID())) {
                importProject.setStatus(ImportObject.STATUS_UNCHANGED);
            } else {
                importProject.setStatus(ImportObject.STATUS_MODIFIED);
            }
        }

        // The rendering configuration is written separately; projectID holds either the new ID or
        // the one found by name.
        if (importProject.getProject().getDocumentRenderingConfigXML() != null) {
            projectDB.updateDocRenderingSetupXML(ctx, projectID, importProject.getProject().getDocumentRenderingConfigXML());
        }

        // Reloading from the database puts the stored state into importProject, which the report
        // XML below and every later step use.
        projectDB.load(ctx, importProject.getProject().getObjectID(), importProject.getProject());
        ProjectXml projectXML = new ProjectXml();
        resultXML.append(projectXML.getInXml(importProject.getProject()));
        return resultXML.toString();
    }

    /**
     * Attaches each imported notification to the project and saves it. A null list returns nothing
     * at all, while an empty list yields an empty notifications element.
     */
    private String addProjectNotificationsToDatabase(AppContext ctx, ImportProject importProject) throws SQLException, Exception {

        StringBuilder returnXML = new StringBuilder();
        ProjectWcEventDB projectWcEventDB = new ProjectWcEventDB();
        Vector<ProjectWcEvent> projectNotifications = importProject.getProjectNotifications();
        if (projectNotifications == null) {
            return returnXML.toString();
        }

        returnXML.append("<notifications>");
        for (ProjectWcEvent projectWcEvent : projectNotifications) {
            projectWcEvent.setProjectID(importProject.getProject().getObjectID());
            projectWcEventDB.save(ctx, projectWcEvent);
        }
        returnXML.append("</notifications>");
        return returnXML.toString();
    }

    /**
     * Saves each document-type naming setting for the project after resolving its category and its
     * task types for new documents and for new versions. Lookups are cached per call, and a name
     * that cannot be resolved leaves the matching ID as parsed, without a warning. A null settings
     * list returns nothing.
     */
    private String addDocTypeSettingsToDatabase(AppContext ctx, ImportProject importProject) throws SQLException, Exception {

        StringBuilder returnXML = new StringBuilder();
        DocTypeAutonamingDB docTypeAutonamingDB = new DocTypeAutonamingDB();
        CategoryDB categoryDB = new CategoryDB();
        Category category = new Category();
        WcTaskType wcTaskType = new WcTaskType();
        WcTaskTypeDB wcTaskTypeDB = new WcTaskTypeDB();
        // Per-call caches: categories are stored under the name of the loaded category, task types
        // under the requested name, and only results with an ID in valid format are cached. The
        // new-document and new-version task types share one cache.
        Hashtable<String, Category> catCache = new Hashtable<>();
        Hashtable<String, WcTaskType> taskTypeCache = new Hashtable<>();

        ArrayList<ImportProject.ImportDocTypeSettings> docTypeSettings = importProject.getDocTypeSettings();
        if (docTypeSettings == null) {
            return returnXML.toString();
        }

        Iterator<ImportProject.ImportDocTypeSettings> docTypeSettingsIt = docTypeSettings.iterator();

        returnXML.append("<doctype_settings>");
        while (docTypeSettingsIt.hasNext()) {
            ImportProject.ImportDocTypeSettings settings = docTypeSettingsIt.next();
            // The autonaming object comes from the import and receives the resolved IDs and the
            // project ID before it is saved.
            DocTypeAutonaming docTypeAutonaming = settings.getAutoNameSettings();
            String catName = settings.getCatName();
            if (StringUtils.checkForValue(catName)) {
                if (catCache.containsKey(catName)) {
                    category = catCache.get(catName);
                } else {
                    category = new Category();
                    categoryDB.findByName(ctx, catName, category);
                    if (IdGenerator.isIDFormat(category.getObjectID())) {
                        catCache.put(category.getName(), category);
                    }
                }

                if (category.isLoaded()) {
                    docTypeAutonaming.setCategoryID(category.getObjectID());
                }
            }

            String taskTypeName = settings.getTaskTypeNewDoc();

            if (StringUtils.checkForValue(taskTypeName)) {
                // Reset so that a task type resolved for an earlier setting cannot be applied when
                // this lookup fails.
                wcTaskType = null;

                if (taskTypeCache.containsKey(taskTypeName)) {
                    wcTaskType = taskTypeCache.get(taskTypeName);
                } else {
                    wcTaskType = wcTaskTypeDB.findByName(ctx, taskTypeName);
                    if (wcTaskType != null && IdGenerator.isIDFormat(wcTaskType.getObjectID())) {
                        taskTypeCache.put(taskTypeName, wcTaskType);
                    }
                }
                if (wcTaskType != null && wcTaskType.isLoaded()) {
                    docTypeAutonaming.setStartTaskNewTaskTypeID(wcTaskType.getObjectID());
                }
            }

            // The new-version task type is resolved the same way; both branches assign wcTaskType
            // before it is checked, so no reset is needed here.
            taskTypeName = settings.getTaskTypeNewVersion();

            if (StringUtils.checkForValue(taskTypeName)) {
                if (taskTypeCache.containsKey(taskTypeName)) {
                    wcTaskType = taskTypeCache.get(taskTypeName);
                } else {
                    wcTaskType = wcTaskTypeDB.findByName(ctx, taskTypeName);
                    if (wcTaskType != null && IdGenerator.isIDFormat(wcTaskType.getObjectID())) {
                        taskTypeCache.put(taskTypeName, wcTaskType);
                    }
                }
                if (wcTaskType != null && wcTaskType.isLoaded()) {
                    docTypeAutonaming.setStartTaskVersionTaskTypeID(wcTaskType.getObjectID());
                }
            }

            // Every setting is saved, whether or not its names resolved.
            docTypeAutonaming.setProjectID(importProject.getProject().getObjectID());
            docTypeAutonamingDB.save(ctx, docTypeAutonaming);
        }
        returnXML.append("</doctype_settings>");

        return returnXML.toString();
    }

    /**
     * Writes the document-creation setup and the landing-page setup. A project without a separate
     * template, or whose template ID is not in ID format, is its own template, and one
     * configuration row keyed by the project holds both. Otherwise the creation XML goes to the
     * template's row, the project is pointed at the template, and the landing page goes to a row
     * keyed by the project. Example: project P with template T stores the creation XML under T and
     * the landing page under P.
     */
    private String addDocumentCreationSettingsToDatabase(AppContext ctx, ImportProject importProject) throws SQLException, Exception {

        StringBuilder returnXML = new StringBuilder();

        returnXML.append(Xml.getBeginTag(TEMPLCONFIG_TAG));

        String currentProjectID = importProject.getProject().getObjectID();
        String currentTemplateID = importProject.getProject().getTemplateConfigID();

        // A missing or malformed template ID makes the project its own template configuration.
        if (!IdGenerator.isIDFormat(currentTemplateID)) {
            currentTemplateID = currentProjectID;
        }

        TemplateConfigSetup templateConfig = new TemplateConfigSetup();
        if (StringUtils.checkForValue(importProject.getDocCreationConfigXML())) {
            templateConfig.setCreationSetupXML(importProject.getDocCreationConfigXML());
        }
        templateConfig.setTemplateID(currentTemplateID);
        templateConfig.setLockProjectStatus(importProject.isLockProjectStatus());

        TemplateConfigSetup currentTemplateConfig = null;

        // Dashboard and saved-search names are resolved and warnings are written straight into
        // returnXML; a null result means the landing page is not written.
        String json = parseLandingPageJSON(ctx, returnXML, importProject.getLandingPageJSON());

        // When the project is its own template, the landing page goes into the same object as the
        // creation XML; otherwise a separate configuration keyed by the project is built.
        if (StringUtils.checkForValue(json)) {
            if (Objects.equals(currentProjectID, currentTemplateID)) {
                currentTemplateConfig = templateConfig;
            } else {
                currentTemplateConfig = new TemplateConfigSetup();
                currentTemplateConfig.setTemplateID(currentProjectID);
                currentTemplateConfig.setLockProjectStatus(importProject.isLockProjectStatus());
            }
            currentTemplateConfig.setLandingPageJSON(json);
        }

        try {
            // Own template: the combined setup is written and the project's template reference
            // points at itself. In both branches the project is marked modified unconditionally.
            if (Objects.equals(currentTemplateID, currentProjectID)) {
                returnXML.append(addTemplateConfigSetupToDB(ctx, currentProjectID, currentProjectID, templateConfig, importProject, "Document Creation and Landing Page setup"));
                importProject.getProject().setTemplateConfigID(currentProjectID);
                new TemplateConfigSetupMgrDB().updateTemplateConfigIDForProject(ctx, currentProjectID, currentProjectID);
                importProject.modify();
            } else {
                // The template's row is written only when creation XML was imported, so an
                // existing template configuration is not overwritten with an empty one.
                if (StringUtils.checkForValue(templateConfig.getCreationSetupXMLString())) {
                    returnXML.append(addTemplateConfigSetupToDB(ctx, currentProjectID, currentTemplateID, templateConfig, importProject, "Document Creation"));
                }
                importProject.getProject().setTemplateConfigID(currentTemplateID);
                new TemplateConfigSetupMgrDB().updateTemplateConfigIDForProject(ctx, currentProjectID, currentTemplateID);
                importProject.modify();
                if (currentTemplateConfig != null) {
                    returnXML.append(addTemplateConfigSetupToDB(ctx, currentProjectID, currentProjectID, currentTemplateConfig, importProject, "Document Creation"));
                }
            }
        } catch (Exception e) {
            // Failures here are reported as an error element and do not abort the project, so the
            // rest of the import continues and commits.
            returnXML.append(Xml.getFieldXml("error", XMLUtils.encodeXml(e.getMessage())));
        } finally {
            returnXML.append(Xml.getEndTag(TEMPLCONFIG_TAG));
        }

        return returnXML.toString();
    }

    /**
     * Imports group and role memberships. Roles and plain groups not yet members are invited
     * together; a group assigned to a role is instead collected per role and becomes a role
     * assignment. For each role, only assignments not already stored are kept, and the remaining
     * ones are written in a single update.
     */
    private String addGroupMembersWithRolesToDatabase(AppContext ctx, Operator operator, ImportProject importProject) throws SQLException, Exception {

        StringBuilder returnXML = new StringBuilder();
        ProjectMgrDB projectMgrDB = new ProjectMgrDB();

        ProjectGroupMemberMgrDB projectGroupMemberMgrDB = new ProjectGroupMemberMgrDB();
        Vector<String> groupMembersIDs = projectGroupMemberMgrDB.getAllGroupMembers(ctx, importProject.getProject().getObjectID());

        Vector<String> groupIDToInvite = new Vector<>();
        HashMap<String, ArrayList<String>> roleToGroupMapping = new HashMap<>();

        for (ImportGroupMemberWithRole member : importProject.getGroupMembersWithRoles()) {
            String groupName = member.getGroupName();
            boolean attachedToRole = false;
            returnXML.append("<group>");
            returnXML.append("<name>" + XMLUtils.encodeXml(groupName) + "</name>");
            GroupDB groupDB = new GroupDB();
            Group group = new Group();
            // A role entry is only invited; it never receives groups here, because only plain
            // groups with an assigned role are added to roleToGroupMapping.
            if (member.isRole()) { //if group is a  role
                groupDB.findRoleByName(ctx, groupName, group);
            } else {
                groupDB.findGroupByName(ctx, groupName, group);
                // The role is looked up only after the group loads, so an unknown group is never
                // recorded under a role.
                if (group.isLoaded() && StringUtils.checkForValue(member.getAssignedTo())) { //if the group is member of a role
                    Group role = new Group();
                    groupDB.findRoleByName(ctx, member.getAssignedTo(), role);
                    if (role.isLoaded()) {

                        if (roleToGroupMapping.get(role.getObjectID()) == null) {
                            roleToGroupMapping.put(role.getObjectID(), new ArrayList<>());
                        }
                        // Groups are stored under the role ID with a "G" prefix before the group
                        // ID, the form passed to createProjectRoleAssignmentMap below.
                        roleToGroupMapping.get(role.getObjectID()).add("G" + group.getObjectID());
                        attachedToRole = true;
                    }
                }
            }
            if (group.isLoaded()) {
                String groupID = group.getObjectID();
                // A group attached to a role is not invited directly, and groups that are already
                // members are skipped, so re-importing the same list invites nobody.
                if (!attachedToRole && !groupMembersIDs.contains(groupID)) {
                    groupIDToInvite.add(groupID);
                    returnXML.append("<details>Group will be invited </details>");
                    importProject.modify();
                }
            } else {
                returnXML.append("<details>not found in the database </details>");
                returnXML.append(Xml.getFieldXml("warning", "Group/Role: \"" + groupName + "\" cannot be found"));
            }
            returnXML.append("</group>");
        }

        //invite groups
        if (groupIDToInvite.size() > 0) {
            // Invitations run under an operator built from a fixed user ID rather than the
            // importing operator; all pending groups and roles go in one call.
            Operator opr = new Operator("00001_0000000001");
            String projectId = importProject.getProject().getObjectID();
            projectMgrTMBean.inviteGroupsToProject(ctx, opr, projectId, groupIDToInvite, null);
            importProject.modify();
        }

        //create role assignments
        Vector<ProjectGroupMemberView> projectRoleMembers = new Vector<>();
        Vector<Group> selectedRoles = new Vector<>();

        // Loads the project's current role members after the invitations above, so roles just
        // invited are included.
        projectGroupMemberMgrDB.getProjectRoleMembers(ctx, importProject.getProject().getObjectID(), projectRoleMembers, null);

        if (!VectorUtils.isEmptyOrNull(projectRoleMembers)) {
            selectedRoles = ProjectGroupMemberView.getGroupsFromList(projectRoleMembers);
        }

        // selectedRoles only sizes the initial capacity; the list is filled per role from
        // roleToGroupMapping.
        Vector<ProjectRoleAssignmentMap> roleAssignmentMapList = new Vector<>(selectedRoles.size());
        //go through the roles the imported groups are assigned to
        for (String roleID : roleToGroupMapping.keySet()) {

            // Builds the assignment map for one role from every group collected for it in this
            // import.
            ProjectRoleAssignmentMap curRoleGroupAssignmentMap = RoleMgmntUtils.createProjectRoleAssignmentMap(roleID, roleToGroupMapping.get(roleID).toArray(new String[roleToGroupMapping.get(roleID).size()]));

            if (!curRoleGroupAssignmentMap.isEmpty()) {

                //first load the existing actual assignments for the current role
                Vector<String> curProjRoleAssignments = projectMgrDB.loadMemberIDsAssignedToProjectRole(ctx, importProject.getProject().getObjectID(), roleID);

                //remove from the curRoleGroupAssignmentMap the role group assignments that are already in the database
                curRoleGroupAssignmentMap = RoleMgmntUtils.removeUnchangedProjectRoleAssignment(curProjRoleAssignments, curRoleGroupAssignmentMap, importProject.getProject().getObjectID());

                // Roles whose assignments already match the database drop out, so
                // updateProjectRolesAssignment is called only when at least one role changes.
                if (!curRoleGroupAssignmentMap.isEmpty()) {
                    roleAssignmentMapList.add(curRoleGroupAssignmentMap);
                }
            }
        }

        // The role assignments are written in a single call under the importing operator, and the
        // project is marked modified.
        if (!roleAssignmentMapList.isEmpty()) {
            projectMgrTMBean.updateProjectRolesAssignment(ctx, operator, importProject.getProject().getObjectID(),
                    roleAssignmentMapList);
            importProject.modify();
        }
        return returnXML.toString();
    }

    /**
     * Links characteristics to the project by their readable full path. Paths that cannot be found
     * add a warning and are skipped. The IDs found are saved together in one call, and if none are
     * found nothing is saved, so existing links stay as they are.
     */
    private String addCharacteristicsToDatabase(AppContext ctx, ImportProject importProject) throws SQLException, Exception {

        StringBuilder resultXML = new StringBuilder();
        XmlWriter writer = new XmlWriter(resultXML);

        writer.startTag(CHARACTERISTICS_INFO_TAG);
        Vector<Characteristic> chars = importProject.getCharacteristics();
        Vector<String> charIds = new Vector<>();

        // A null list still produces an empty characteristics element, because the start and end
        // tags are written outside this check.
        if (chars != null) {
            for (Characteristic characteristic : chars) {
                Optional<Characteristic> existingCharacteristic = ImportCharacteristicsBean.findCharacteristic(ctx, characteristic.getReadableFullPath());
                if (!existingCharacteristic.isPresent()) {
                    // The path is URL-decoded only for the warning text; the lookup above uses the
                    // path as stored. For example "a%2Fb" is shown as "a/b".
                    String decodedPath = URLDecoder.decode(characteristic.getReadableFullPath(), StandardCharsets.UTF_8.name());
                    writer.text("warning", String.format("Cannot find characteristic with path %s", decodedPath));
                    continue;
                }
                charIds.add(existingCharacteristic.get().getObjectID());
            }

            // An empty ID list skips the save, so a project whose characteristics all failed to
            // resolve keeps its current links.
            if (!charIds.isEmpty()) {
                ProjectMgrDB projectMgrDB = new ProjectMgrDB();
                projectMgrDB.saveProjectCharacteristics(ctx, importProject.getProject().getObjectID(), charIds);
            }
        }

        writer.endTag(CHARACTERISTICS_INFO_TAG);

        return resultXML.toString();
    }

    /**
     * Invites groups named in the plain member list, trying each name first as a group, then as a
     * role. Names already present among the project's members are skipped, and unknown names are
     * reported without a warning flag. A null or empty list returns an empty result.
     */
    private String addGroupMembersToDatabase(AppContext ctx, ImportProject importProject) throws SQLException, Exception {

        StringBuilder returnXML = new StringBuilder();

        if (importProject.getGroupMembers() == null || importProject.getGroupMembers().size() == 0) {
            return "";
        }

        ProjectGroupMemberMgrDB projectGroupMemberMgrDB = new ProjectGroupMemberMgrDB();
        Vector<String> groupMembersIDs = projectGroupMemberMgrDB.getAllGroupMembers(ctx, importProject.getProject().getObjectID());

        Vector<String> groupIDToInvite = new Vector<>();
        for (String groupName : importProject.getGroupMembers()) {
            returnXML.append("<group>");
            returnXML.append("<name>" + XMLUtils.encodeXml(groupName) + "</name>");
            GroupDB groupDB = new GroupDB();
            Group group = new Group();
            // A group match wins over a role with the same name, because the role lookup runs only
            // when the group lookup fails.
            if (groupDB.findGroupByName(ctx, groupName, group)) {
                String groupID = group.getObjectID();
                if (!groupMembersIDs.contains(groupID)) {
                    groupIDToInvite.add(groupID);
                    returnXML.append("<details>Group will be invited </details>");
                    importProject.modify();
                }
            } else if (groupDB.findRoleByName(ctx, groupName, group)) {
                String groupID = group.getObjectID();
                if (!groupMembersIDs.contains(groupID)) {
                    groupIDToInvite.add(groupID);
                    returnXML.append("<details>Role will be invited </details>");
                    importProject.modify();
                }
            } else {
                returnXML.append("<details>not found in the database </details>");
            }
            returnXML.append("</group>");
        }

        if (groupIDToInvite.size() > 0) {
            // As in the role-aware import, invitations use an operator built from a fixed user ID,
            // and all collected IDs are sent in one call.
            Operator operator = new Operator("00001_0000000001");
            String projectId = importProject.getProject().getObjectID();
            projectMgrTMBean.inviteGroupsToProject(ctx, operator, projectId, groupIDToInvite, null);
            importProject.modify();
        }
        return returnXML.toString();
    }

    /**
     * Applies project-level permissions for each group or role membership. Groups and roles are
     * resolved by name through separate per-call caches, and the optional assigned role selects
     * which membership row is used. An existing row is updated only when it is not deleted and
     * differs; otherwise a new row is inserted. The stored permission is then reloaded and echoed
     * into the report.
     */
    private String addGroupPermissions(AppContext ctx, ImportProject importProject) throws NameConflictException, Exception {

        Vector<ImportProjectGroupPermission> groupPermissions = importProject.getProjectGroupPermissions();
        if (groupPermissions == null) {
            return "";
        }

        // Separate caches, because a group and a role can share a name; assigned roles are looked
        // up through rolesHash as well.
        Hashtable<String, Group> groupHash = new Hashtable<>();
        Hashtable<String, Group> rolesHash = new Hashtable<>();
        StringBuilder returnXML = new StringBuilder();

        for (ImportProjectGroupPermission projectGroupPermissionXML : groupPermissions) {

            returnXML.append("<project_group_permissions>");

            String groupName = projectGroupPermissionXML.getMember().getGroupName();
            String assignedTo = projectGroupPermissionXML.getMember().getAssignedTo();

            GroupDB groupDB = new GroupDB();
            Group group = new Group();
            // A cache hit skips the lookup; on a miss, only loaded results are cached, so an
            // unknown name is looked up and reported again on each occurrence.
            if (!projectGroupPermissionXML.getMember().isRole() && groupHash.containsKey(groupName)) {
                group = groupHash.get(groupName);
            } else if (projectGroupPermissionXML.getMember().isRole() && rolesHash.containsKey(groupName)) {
                group = rolesHash.get(groupName);
            } else {
                if (projectGroupPermissionXML.getMember().isRole()) {
                    groupDB.findRoleByName(ctx, groupName, group);
                } else {
                    groupDB.findGroupByName(ctx, groupName, group);
                }
                if (group.isLoaded()) {
                    if (projectGroupPermissionXML.getMember().isRole()) {
                        rolesHash.put(groupName, group);
                    } else {
                        groupHash.put(groupName, group);
                    }
                } else {
                    returnXML.append("<group>cannot be found in the database</group>");
                    returnXML.append("<group_name>" + XMLUtils.encodeXml(groupName) + "</group_name>");
                }
            }


            Group role = new Group();
            // The assigned role is optional; without it the role ID stays null, and the membership
            // without a role is used.
            if (StringUtils.checkForValue(assignedTo)) {
                if (rolesHash.containsKey(assignedTo)) {
                    role = rolesHash.get(assignedTo);
                } else {
                    groupDB.findRoleByName(ctx, assignedTo, role);

                    if (role.isLoaded()) {
                        rolesHash.put(assignedTo, role);
                    }
                }
            }

            if (group != null) {
                ProjectGroupPermissionDB projectGroupPermissionDB = new ProjectGroupPermissionDB();
                ProjectGroupMemberMgrDB projectGroupMemberMgrDB = new ProjectGroupMemberMgrDB();

                String roleID = null;
                if (role.isLoaded()) {
                    roleID = role.getObjectID();
                }

                // The membership row ties group, project and optional role together; when none
                // exists, only the enclosing element is written for this entry.
                ProjectGroupMember groupMember = projectGroupMemberMgrDB.findGroupProjectMemberWithRole(ctx,
                        importProject.getProject().getObjectID(), group.getObjectID(), roleID, false);
                ProjectGroupPermission projectGroupPermission = null;
                if (groupMember != null) {

                    // An existing permission row is read without deleted rows, as the last
                    // argument is false.
                    projectGroupPermission = projectGroupPermissionDB.loadProjectMemberPermission(ctx, groupMember.getObjectID(), false);
                    if (projectGroupPermission != null && projectGroupPermission.isLoaded()) {
                        // A row marked deleted is reported as unchanged and left as it is; only a
                        // live row with at least one differing permission is rewritten.
                        if (!projectGroupPermission.isDeleted()
                                && (Permission.getPermissionDifferences(projectGroupPermission.getPerm(), projectGroupPermissionXML.getPermissions())).size() > 0) {
                            projectGroupPermission.setPerm(projectGroupPermissionXML.getPermissions());
                            projectGroupPermission.setDeleted(false);
                            projectGroupPermissionDB.update(ctx, projectGroupPermission);
                            returnXML.append("<group_permisisons>updated</group_permisisons>");
                            importProject.modify();
                        } else {
                            returnXML.append("<group_permisisons>unchanged</group_permisisons>");
                        }
                    } else {
                        // No permission row yet: a new ID is taken and the row is inserted only if
                        // the membership loads by its ID; otherwise an error element names the
                        // group.
                        String Id = ctx.getIdGenerator().getNextProjectGroupPermissionID(ctx.getSiteID());

                        projectGroupPermission = new ProjectGroupPermission();
                        projectGroupPermission.setMemberID(groupMember.getObjectID());
                        projectGroupPermission.setProjectID(importProject.getProject().getObjectID());
                        projectGroupPermission.setPerm(projectGroupPermissionXML.getPermissions());
                        ProjectGroupMemberDB projectGroupMemberDB = new ProjectGroupMemberDB();
                        ProjectGroupMember projectGroupMember = new ProjectGroupMember();
                        projectGroupMemberDB.load(ctx, groupMember.getObjectID(), projectGroupMember);
                        if (projectGroupMember.isLoaded()) {
                            projectGroupPermission.setMemberID(projectGroupMember.getObjectID());
                            projectGroupPermissionDB.insert(ctx, Id, projectGroupPermission);
                            returnXML.append("<group_permisisons>created</group_permisisons>");
                            importProject.modify();
                        } else {
                            returnXML.append("<error>the group membership cannot be found for group "
                                    + XMLUtils.encodeXml(group.getName()) + "</error>");
                        }
                    }
                    // The permission is reloaded after any write, so the echoed permissions show
                    // the stored state.
                    projectGroupPermission = projectGroupPermissionDB.loadProjectMemberPermission(ctx,
                            groupMember.getObjectID(), false);
                    PermissionXml permissionXml = new PermissionXml();
                    returnXML.append(permissionXml.getInXml(projectGroupPermission.getPerm()));
                }
            }

            returnXML.append("</project_group_permissions>");
        }

        return returnXML.toString();
    }

    /**
     * Writes the project-creation setup for each role: whether it is shown, required, allows
     * several assignees and its default assignee. A role resolves only if it is among the
     * project's role members. An existing setup is updated only when any field differs; a new one
     * is inserted only when it differs from the plain default.
     */
    private String addProjectCreationRoleSetupToDatabase(AppContext ctx, ImportProject importProject) throws SQLException, Exception {

        StringBuilder returnXML = new StringBuilder();
        if (importProject.getRolesSetupList() == null || importProject.getRolesSetupList().size() == 0) {
            return "";
        }
        ProjectGroupMemberMgrDB projGroupMemberMgrDB = new ProjectGroupMemberMgrDB();
        Vector<ProjectGroupMemberView> roleList = new Vector<>();
        // The project's role members are loaded once and used to resolve every role name to an ID.
        projGroupMemberMgrDB.getProjectRoleMembers(ctx, importProject.getProject().getObjectID(), roleList, null);

        for (ImportRoleSetup roleSetup : importProject.getRolesSetupList()) {

            ProjectCreationRolesSetupDB projectCreationRolesSetupDB = new ProjectCreationRolesSetupDB();
            returnXML.append("<role>");
            returnXML.append("<name>" + XMLUtils.encodeXml(roleSetup.getRoleName()) + "</name>");
            // A role that is not a member of the project yields no valid ID and is reported as
            // such.
            String roleID = roleSetup.getRoleID(roleList);
            if (IdGenerator.isIDFormat(roleID)) {
                ProjectCreationRolesSetup projectCreationRolesSetup = new ProjectCreationRolesSetup(importProject.getProject().getObjectID(), roleID, roleSetup.isShow(),
                        roleSetup.isRequired(), roleSetup.isAllowMultiple(), roleSetup.getDefaultAssignee());
                ProjectCreationRolesSetup existingSetup = projectCreationRolesSetupDB.loadByProjectIDRoleID(ctx, importProject.getProject().getObjectID(), roleID);
                // Field-by-field comparison with the stored setup; an identical setup is reported
                // as unchanged and not written.
                if (existingSetup.isLoaded()) {
                    if (projectCreationRolesSetup.getAllowMultiple() == existingSetup.getAllowMultiple()
                            && Objects.equals(projectCreationRolesSetup.getDefaultAssignee(), existingSetup.getDefaultAssignee())
                            && Objects.equals(projectCreationRolesSetup.getProjectID(), existingSetup.getProjectID())
                            && projectCreationRolesSetup.getRequired() == existingSetup.getRequired()
                            && Objects.equals(projectCreationRolesSetup.getRoleID(), existingSetup.getRoleID())
                            && projectCreationRolesSetup.getShow() == existingSetup.getShow()) {
                        returnXML.append("<details>role is unchanged in the configuration setup</details>");
                    } else {
                        projectCreationRolesSetup.setObjectID(existingSetup.getObjectID());
                        projectCreationRolesSetupDB.update(ctx, projectCreationRolesSetup);
                        importProject.modify();
                        returnXML.append("<details>role is updated in the configuration setup</details>");
                    }
                } else if (!projectCreationRolesSetup.getShow()
                        || projectCreationRolesSetup.getAllowMultiple()
                        || projectCreationRolesSetup.getRequired()
                        || StringUtils.checkForValue(projectCreationRolesSetup.getDefaultAssignee())) {

                    // Inserted only when the role is hidden, allows several assignees, is required
                    // or has a default assignee. For example, shown, optional, single and without
                    // assignee matches the default, so no row and no details element are written.
                    String id = ctx.getIdGenerator().getNextProjCreationRoleSetupIndex(ctx.getSiteID());
                    projectCreationRolesSetupDB.insert(ctx, id, projectCreationRolesSetup);
                    returnXML.append("<details>role is added to the configuration setup</details>");
                    importProject.modify();
                }
            } else {
                returnXML.append("<details>role is not member of the project</details>");
            }
            returnXML.append("</role>");
        }
        return returnXML.toString();
    }

    /**
     * Resolves the names in a landing-page JSON model and returns the model as JSON again, or null
     * when there is no JSON or parsing fails. Dashboard rows get the dashboard's object ID;
     * saved-search rows keep their name if a global saved search with it exists. Unresolved rows
     * have their details cleared, and rows without a type stay in place with a warning.
     */
    private String parseLandingPageJSON(AppContext ctx, StringBuilder returnXML, String landingPageJSON) {
        if (!StringUtils.checkForValue(landingPageJSON)) {
            return null;
        }
        String landingPageJSONResult = null;
        try {
            DashboardMgrDB dashboardMgr = new DashboardMgrDB();
            SavedSearchDB savedSearchDB = new SavedSearchDB();
            // A malformed JSON string throws JSONException here, which is reported as a warning
            // and makes the whole landing page setup be skipped.
            LandingPageModel model = LandingPageModel.fromJson(landingPageJSON);

            for (int i = 0; i < model.size(); i++) {
                LandingPage page = model.get(i);
                LandingPageType pageType = page.getType();

                if (pageType != null) {
                    // A dashboard row carries the dashboard name on import and is rewritten to the
                    // ID of a loaded, non-deleted dashboard.
                    if (pageType == LandingPageType.DASHBOARD) {
                        if (StringUtils.checkForValue(page.getDetails())) {
                            String dashboardName = page.getDetails();
                            Dashboard dashboard = dashboardMgr.loadDashboardByName(ctx, dashboardName, false);
                            if (dashboard != null && dashboard.isLoaded() && !dashboard.isDeleted()) {
                                page.setDetails(dashboard.getObjectID());
                            } else {
                                page.setDetails(null);
                                returnXML.append(Xml.getFieldXml("warning", "Landing Page Setup: Dashboard with name " + dashboardName + " could not be found"));
                            }
                        }
                    } else if (pageType == LandingPageType.SAVED_SEARCH) {
                        // A saved-search row keeps its name; the lookup only checks that a live
                        // global saved search with that name exists.
                        String savedSearchName = page.getDetails();
                        if (StringUtils.checkForValue(savedSearchName)) {
                            SavedSearch search = new SavedSearch();
                            savedSearchDB.findGlobalSavedSearchByName(ctx, savedSearchName, search);
                            if (search == null || !search.isLoaded() || search.isDeleted()) {
                                page.setDetails(null);
                                returnXML.append(Xml.getFieldXml("warning", "Landing Page Setup: Global Saved Search with name " + savedSearchName + " could not be found"));
                            }
                        }
                    }
                } else {
                    // Rows are numbered from 1 in the warning, so the first row (index 0) is
                    // reported as row 1.
                    returnXML.append(Xml.getFieldXml("warning", "Landing Page Setup: Landing Page row " + (i + 1) + " contains invalid configuration"));
                }
            }
            // The result is serialized only after every row is processed, so cleared details are
            // part of the returned JSON.
            landingPageJSONResult = model.toJson();
        } catch (JSONException e) {
            // Both failure paths log the exception and return null. JSON errors are reported as a
            // warning and other failures as an error element.
            _logger.log(Level.SEVERE, "MigrationTMBean::addDocumentCreationSettingsToDatabase", e);
            returnXML.append(Xml.getFieldXml("warning", "Issue with the landing page configuration. Landing page setup will be ignored."));
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "MigrationTMBean::addDocumentCreationSettingsToDatabase", e);
            returnXML.append(Xml.getFieldXml("error", "Issue with the landing page configuration. Landing page setup will be ignored."));
        }
        return landingPageJSONResult;
    }

    /**
     * Writes a template configuration row keyed by templateID. An existing row is reused by ID,
     * marked not deleted and overwritten; otherwise a new row is inserted under a fresh ID. The
     * feedback text appears only in the update message.
     */
    private String addTemplateConfigSetupToDB(AppContext ctx, String currentProjectID, String templateID, TemplateConfigSetup templateConfig, ImportProject importProject, String feedback) throws SQLException, Exception {

        TemplateConfigSetupDB templateConfigSetupDB = new TemplateConfigSetupDB();
        TemplateConfigSetupExt templateConfigExt = new TemplateConfigSetupMgrDB().loadConfigByTemplateID(ctx, templateID, true);
        StringBuilder returnXML = new StringBuilder();
        // Reusing the found row's ID and clearing its deleted flag revives a configuration that
        // had been deleted rather than inserting a second one.
        if (templateConfigExt != null) {
            templateConfig.setObjectID(templateConfigExt.getObjectID());
            templateConfig.setDeleted(false);
            templateConfigSetupDB.update(ctx, templateConfig);
            returnXML.append(Xml.getFieldXml(TEMPLCONFIGXML_UPDATE_TAG, "Existing " + feedback + " is updated"));
        } else {
            String newId = ctx.getIdGenerator().getNextTemplateConfSetupIndex(ctx.getSiteID());
            templateConfigSetupDB.insert(ctx, newId, templateConfig);
            returnXML.append(Xml.getFieldXml(TEMPLCONFIGXML_INSERT_TAG, "Document configuration is created"));
        }
        return returnXML.toString();
    }

    /**
     * Creates the project's folders that do not exist yet. The table maps an encoded name to the
     * folder name, and only the folder name is used. An existing folder produces an empty folder
     * element; a new one reports its name and marks the project modified. A null table returns an
     * empty result.
     */
    private String addFolders(AppContext ctx, ImportProject importProject) throws NameConflictException, Exception {

        Hashtable<String, String> folders = importProject.getFolders();
        if (folders == null) {
            return "";
        }

        Enumeration<String> keys = folders.keys();
        StringBuilder returnXML = new StringBuilder();

        while (keys.hasMoreElements()) {
            // The key is only used to read the folder name; folder lookup and insert use the name
            // itself.
            String encodedFolderName = keys.nextElement();
            String folderName = folders.get(encodedFolderName);

            returnXML.append("<folder>");

            FolderDB folderDB = new FolderDB();

            String folderID = "";
            Folder folder = folderDB.loadByFolderNameAndProject(ctx, folderName, importProject.getProject()
                    .getObjectID()).orElse(null);
            // Folders are matched by name within this project; a missing or unloaded result leads
            // to an insert under a fresh folder ID.
            if (folder == null || !folder.isLoaded()) {
                folderID = ctx.getIdGenerator().getNextProjectFolderID(ctx.getSiteID());
                Folder newFolder = new Folder();
                newFolder.setProjectID(importProject.getProject().getObjectID());
                newFolder.setName(folderName);
                folderDB.insert(ctx, folderID, newFolder);
                returnXML.append("<name>" + XMLUtils.encodeXml(folderName) + "</name>");
                returnXML.append("<folder_action>created</folder_action>");
                importProject.modify();
            }

            returnXML.append("</folder>");
        }

        return returnXML.toString();
    }

    /**
     * Applies folder-level permissions for each group or role membership. The folder is found or
     * created, and its group, role and assigned role are resolved through per-call caches. An
     * existing folder permission is rewritten only for real differences. A new row is inserted
     * only when the imported permissions differ from the member's project-level permission. The
     * stored result is echoed when present.
     */
    private String addFolderPermissions(AppContext ctx, ImportProject importProject) throws NameConflictException, Exception {

        Vector<ImportFolderGroupPermission> folders = importProject.getFolderGroupPermissions();
        if (folders == null) {
            return "";
        }

        // Per-call caches for folders, groups and roles, so repeated names in the permission list
        // cause one lookup each.
        Hashtable<String, Folder> folderHash = new Hashtable<>();
        Hashtable<String, Group> groupHash = new Hashtable<>();
        Hashtable<String, Group> rolesHash = new Hashtable<>();
        StringBuilder returnXML = new StringBuilder();

        for (ImportFolderGroupPermission folderGroupPermissionXML : folders) {

            returnXML.append("<folder>");

            String folderName = folderGroupPermissionXML.getFolderName();
            FolderDB folderDB = new FolderDB();
            String folderID = "";
            Folder folder;
            // Each folder name is looked up once per call; later entries reuse the cached folder
            // and its ID.
            if (folderHash.containsKey(folderName)) {
                folder = folderHash.get(folderName);
                folderID = folder.getObjectID();
            } else {
                folder = folderDB.loadByFolderNameAndProject(ctx, folderName,
                        importProject.getProject().getObjectID()).orElse(null);
                if (folder == null || !folder.isLoaded()) {
                    folderID = ctx.getIdGenerator().getNextProjectFolderID(ctx.getSiteID());
                    returnXML.append("<name>" + XMLUtils.encodeXml(folderName) + "</name>");
                    returnXML.append("<folder_action>created</folder_action>");
                    importProject.modify();
                    Folder newFolder = new Folder();
                    newFolder.setProjectID(importProject.getProject().getObjectID());
                    newFolder.setName(folderName);
                    folderDB.insert(ctx, folderID, newFolder);
                    // The folder just inserted is loaded again, so the cached folder holds the
                    // stored object and its ID.
                    folder = new Folder();
                    folderDB.load(ctx, folderID, folder);
                } else {
                    folderID = folder.getObjectID();
                }

                if (!folderHash.containsKey(folderName)) {
                    folderHash.put(folderName, folder);
                }
            }

            String groupName = folderGroupPermissionXML.getMember().getGroupName();
            String assignedTo = folderGroupPermissionXML.getMember().getAssignedTo();

            GroupDB groupDB = new GroupDB();
            Group group = new Group();

            // Group and role resolution works as in addGroupPermissions: separate caches, only
            // loaded results cached, and unknown names reported each time.
            if (!folderGroupPermissionXML.getMember().isRole() && groupHash.containsKey(groupName)) {
                group = groupHash.get(groupName);
            } else if (folderGroupPermissionXML.getMember().isRole() && rolesHash.containsKey(groupName)) {
                group = rolesHash.get(groupName);
            } else {
                if (folderGroupPermissionXML.getMember().isRole()) {
                    groupDB.findRoleByName(ctx, groupName, group);
                } else {
                    groupDB.findGroupByName(ctx, groupName, group);
                }
                if (group.isLoaded()) {
                    if (folderGroupPermissionXML.getMember().isRole()) {
                        rolesHash.put(groupName, group);
                    } else {
                        groupHash.put(groupName, group);
                    }
                } else {
                    returnXML.append("<group>cannot be found in the database</group>");
                    returnXML.append("<group_name>" + XMLUtils.encodeXml(groupName) + "</group_name>");
                }
            }

            Group role = new Group();
            if (StringUtils.checkForValue(assignedTo)) {
                if (rolesHash.containsKey(assignedTo)) {
                    role = rolesHash.get(assignedTo);
                } else {
                    groupDB.findRoleByName(ctx, assignedTo, role);

                    if (role.isLoaded()) {
                        rolesHash.put(assignedTo, role);
                    }
                }
            }

            // Membership is resolved as for project permissions; without a membership row nothing
            // is written for this folder entry.
            if (group != null) {

                FolderGroupPermissionDB folderGroupPermissionDB = new FolderGroupPermissionDB();
                ProjectGroupMemberMgrDB projectGroupMemberMgrDB = new ProjectGroupMemberMgrDB();
                ProjectGroupMemberDB projectGroupMemberDB = new ProjectGroupMemberDB();
                ProjectGroupPermissionDB projGroupPermDB = new ProjectGroupPermissionDB();

                String roleID = null;
                if (role.isLoaded()) {
                    roleID = role.getObjectID();
                }

                ProjectGroupMember groupMember = projectGroupMemberMgrDB.findGroupProjectMemberWithRole(ctx,
                        importProject.getProject().getObjectID(), group.getObjectID(), roleID, false);
                FolderGroupPermission folderGroupPermission = null;
                if (groupMember != null) {

                    // The existing folder permission is looked up for this membership and folder,
                    // without deleted rows.
                    folderGroupPermission = folderGroupPermissionDB.loadFolderMemberPermission(ctx, groupMember.getObjectID(), folder.getObjectID(), false);
                    if (folderGroupPermission != null && folderGroupPermission.isLoaded()) {
                        // Differences only in the task-change and BOM-change actions are ignored;
                        // see hasRealFolderPermissionDifferences. A deleted row is left as it is
                        // and reported as unchanged.
                        if (!folderGroupPermission.isDeleted()
                                && hasRealFolderPermissionDifferences(folderGroupPermission.getPerm(), folderGroupPermissionXML.getPermissions())) {
                            folderGroupPermission.setPerm(folderGroupPermissionXML.getPermissions());
                            folderGroupPermission.setDeleted(false);
                            folderGroupPermissionDB.update(ctx, folderGroupPermission);
                            returnXML.append("<group_permisisons>updated</group_permisisons>");
                            importProject.modify();
                        } else {
                            returnXML.append("<group_permisisons>unchanged</group_permisisons>");
                        }
                    } else {
                        // The member's project-level permission is loaded with the last argument
                        // true, unlike the other lookups.
                        boolean insertNew = true;
                        ProjectGroupPermission projectPerm = projGroupPermDB.loadProjectMemberPermission(ctx, groupMember.getObjectID(), true);
                        if (projectPerm != null && projectPerm.isLoaded()) {
                            // When the imported folder permissions equal the project-level ones,
                            // no folder row is inserted and nothing is reported for it; any
                            // difference, or no project permission, leads to an insert.
                            insertNew = !Permission.isPermissionsEqual(folderGroupPermissionXML.getPermissions(), projectPerm.getPerm());
                        }

                        if (insertNew) {
                            String Id = ctx.getIdGenerator().getNextFolderGroupPermissionID(ctx.getSiteID());
                            folderGroupPermission = new FolderGroupPermission();
                            folderGroupPermission.setGroupID(group.getObjectID());
                            folderGroupPermission.setFolderID(folderID);
                            folderGroupPermission.setProjectID(importProject.getProject().getObjectID());
                            folderGroupPermission.setPerm(folderGroupPermissionXML.getPermissions());

                            ProjectGroupMember projectGroupMember = new ProjectGroupMember();
                            projectGroupMemberDB.load(ctx, groupMember.getObjectID(), projectGroupMember);
                            if (projectGroupMember.isLoaded()) {
                                folderGroupPermission.setMemberID(projectGroupMember.getObjectID());
                                folderGroupPermissionDB.insert(ctx, Id, folderGroupPermission);
                                returnXML.append("<group_permisisons>created</group_permisisons>");
                                importProject.modify();
                            } else {
                                returnXML.append("<error>the group membership cannot be found for group "
                                        + XMLUtils.encodeXml(group.getName()) + " and folder "
                                        + XMLUtils.encodeXml(folder.getName())
                                        + "</error>");
                            }
                        }
                    }

                    // Reloaded after any write; the permissions are echoed only if a folder row
                    // exists.
                    folderGroupPermission = folderGroupPermissionDB.loadFolderMemberPermission(ctx,
                            groupMember.getObjectID(), folder.getObjectID(), false);
                    if (folderGroupPermission != null && folderGroupPermission.isLoaded()) {
                        PermissionXml permissionXml = new PermissionXml();
                        returnXML.append(permissionXml.getInXml(folderGroupPermission.getPerm()));
                    }
                }
            }

            returnXML.append("</folder>");
        }

        return returnXML.toString();
    }

    /**
     * Imports the project's simple attribute values. Each name is resolved to an attribute,
     * unknown names are warned about and document-reference attributes are skipped. Existing
     * values are compared as strings and updated when they differ; new values are inserted only
     * when non-empty. The original values are loaded first so that an attribute event can be sent
     * when the resulting list differs.
     */
    private String addAttributesToDatabase(AppContext ctx, Operator operator, ImportProject importProject) throws SQLException, Exception {
        String projectID = importProject.getProject().getObjectID();
        AttributeDB attributeDB = new AttributeDB();
        ProjectAttributeDB projectAttributeDB = new ProjectAttributeDB();

        // Snapshot of the stored values before any change, used only for the difference check at
        // the end.
        Vector<ProjectAttribute> origAtts = new Vector<>();
        new ProjectDB().loadAttributeValues(ctx, projectID, origAtts, null);
        Vector<ProjectAttribute> list = new Vector<>();

        StringBuilder resultXML = new StringBuilder();
        resultXML.append(Xml.getBeginTag(ATTRIBUTES_INFO_TAG)).append("\r\n");

        // Without attribute data the list stays empty, and the project is still updated with that
        // empty list below.
        if (importProject.getProjectAttributes().isPresent()) {
            Map<String, String> simpleAttributes = importProject.getProjectAttributes().get().getSimpleAttributes();

            for (String attName : simpleAttributes.keySet()) {
                Attribute attribute = new Attribute();
                attributeDB.loadByName(ctx, attName, attribute);
                if (!(attribute.isLoaded())) {
                    importProject.setWarningFlagged(true);
                    resultXML.append(Xml.getFieldXml(ATTRIBUTE_INFO_TAG, XMLUtils.encodeXml(attName) + " cannot be found")).append("\r\n");
                    continue;
                }

                // Document-reference attributes are not imported here and do not enter the list.
                if (attribute.isDocReferenceType()) {
                    continue;
                }

                String attValue = simpleAttributes.get(attName);

                ProjectAttribute projectAttribute = projectAttributeDB.findProjectAttribute(ctx, projectID,
                        attribute.getObjectID(), false, false);

                if (projectAttribute != null) {
                    // Values are compared as strings; equal values are reported as unchanged and
                    // not written.
                    if (attValue.equals(projectAttribute.getValueAsString())) {
                        resultXML.append(Xml.getBeginTag(ATTRIBUTE_INFO_TAG)).append("\r\n");
                        resultXML.append(Xml.getFieldXml("name", XMLUtils.encodeXml(attName))).append("\r\n");
                        resultXML.append(Xml.getFieldXml("action", "unchanged")).append("\r\n");
                        resultXML.append(Xml.getEndTag(ATTRIBUTE_INFO_TAG)).append("\r\n");
                    } else {
                        projectAttribute.setStringValue(attValue);
                        projectAttribute.setModified(true);
                        projectAttributeDB.update(ctx, projectAttribute);
                        resultXML.append(Xml.getBeginTag(ATTRIBUTE_INFO_TAG)).append("\r\n");
                        resultXML.append(Xml.getFieldXml("name", XMLUtils.encodeXml(attName))).append("\r\n");
                        resultXML.append(Xml.getFieldXml("action", "updated")).append("\r\n");
                        resultXML.append(Xml.getEndTag(ATTRIBUTE_INFO_TAG)).append("\r\n");
                    }
                } else {
                    // A new attribute value is inserted only when the imported value is non-empty;
                    // an empty value writes no row and adds no report entry.
                    projectAttribute = new ProjectAttribute();
                    projectAttribute.setProjectID(importProject.getProject().getObjectID());
                    projectAttribute.setAttributeID(attribute.getObjectID());

                    if (StringUtils.checkForValue(attValue)) {
                        projectAttribute.setStringValue(attValue);
                        String id = ctx.getIdGenerator().getNextProjectAttributeID(ctx.getSiteID());
                        projectAttribute.setModified(true);
                        projectAttributeDB.insert(ctx, id, projectAttribute);
                        resultXML.append(Xml.getBeginTag(ATTRIBUTE_INFO_TAG)).append("\r\n");
                        resultXML.append(Xml.getFieldXml("name", XMLUtils.encodeXml(attName))).append("\r\n");
                        resultXML.append(Xml.getFieldXml("action", "created")).append("\r\n");
                        resultXML.append(Xml.getEndTag(ATTRIBUTE_INFO_TAG)).append("\r\n");
                        importProject.modify();
                    }
                }
                // Every resolved attribute enters the list, including a new one whose empty value
                // was not inserted.
                list.add(projectAttribute);
            }
        }
        resultXML.append(Xml.getEndTag(ATTRIBUTES_INFO_TAG)).append("\r\n");

        // The rebuilt list is attached to the project before the project update.
        importProject.getProject().setAttributeList(list);
        ProjectDB projectDB = new ProjectDB();
        projectDB.update(ctx, importProject.getProject());

        // The event is sent only when the list differs from the snapshot taken before the import.
        if (BackEndAttributeUtil.isDifferentAttributeList(origAtts, list)) {
            eventbus.submitEvent(new ProjectEventFactory(operator, true).createProjectAttributeEvent(ctx, projectID, origAtts, list));
        }
        return resultXML.toString();
    }

    /**
     * Imports the project's tasks in two passes. The first pass validates each task, resolves its
     * references, and updates the task with the same name or creates a new one; it then records
     * the task in the shared map under its original ID. The second pass turns each task's original
     * predecessor IDs into relations between stored tasks and writes them only when they differ
     * from the stored ones.
     */
    private String addTasksToDatabase(AppContext ctx, Operator operator, ImportProject importProject, Map<String, ProjectWcTask> oldTaskIdToTaskMap) throws SQLException, Exception {

        String userID = operator.getUserID();
        WcTaskTypeDB wcTaskTypeDB = new WcTaskTypeDB();
        ProjectWcTaskDB projectTaskDB = new ProjectWcTaskDB();
        UserDB userDB = new UserDB();
        GroupDB groupDB = new GroupDB();
        ProjectStatusesDB projectStatusesDB = new ProjectStatusesDB();

        StringBuilder resultXML = new StringBuilder();
        resultXML.append(Xml.getBeginTag(TASKS_INFO_TAG)).append("\r\n");

        if (importProject.getTasks() != null) {
            for (ImportTask taskXML : importProject.getTasks()) {
                ProjectWcTask task = new ProjectWcTask();
                task.setProjectID(importProject.getProject().getObjectID());

                // A task without a name is skipped with a warning; an unknown task type below also
                // skips the task.
                if (taskXML.getTaskName() == null || taskXML.getTaskName().length() == 0) {
                    resultXML.append(Xml.getFieldXml("warning", "Task name is required")).append("\r\n");
                    continue;
                }
                task.setName(taskXML.getTaskName());

                WcTaskType wcTaskType = null;
                if (taskXML.getTaskTypeName() != null && taskXML.getTaskTypeName().length() > 0) {
                    wcTaskType = wcTaskTypeDB.findByName(ctx, taskXML.getTaskTypeName());
                    if (wcTaskType != null) {
                        task.setTaskTypeID(wcTaskType.getObjectID());
                    }
                }

                // Also reached when no type name was given; the warning then shows the missing
                // name as null.
                if (wcTaskType == null) {
                    resultXML.append(Xml.getFieldXml("warning", "Task: \"" + taskXML.getTaskName() + "\": Cannot find tasktype \"" + taskXML.getTaskTypeName() + "\""));
                    continue;
                }

                // For a type that restricts assignees, its main assignee group is loaded and every
                // candidate owner is checked against it; otherwise mainAssignee stays null.
                boolean mainAssigneIsRestricted = wcTaskType.isRestrictAssignees();
                Group mainAssignee = null;
                if (mainAssigneIsRestricted && IdGenerator.isIDFormat(wcTaskType.getMainAssigneeID())) {
                    mainAssignee = GroupMgrDB.findGroupById(ctx, wcTaskType.getMainAssigneeID());
                }

                // Every imported task gets the same fixed status ID; the comparison below uses it,
                // so an existing task with another status counts as changed.
                task.setStatusID("00001_0000000001");

                if (taskXML.getTaskCreatorName() != null && taskXML.getTaskCreatorName().length() > 0) {
                    User creator = new User();
                    userDB.findUserByUserName(ctx, taskXML.getTaskCreatorName(), creator);
                    if (creator.isLoaded()) {
                        task.setCreatorID(creator.getObjectID());
                    }
                }

                String delegateCreatorName = taskXML.getTaskCreatorDelegateName();

                if (StringUtils.checkForValue(delegateCreatorName)) {
                    User delegate = new User();
                    userDB.findUserByUserName(ctx, delegateCreatorName, delegate);

                    if (delegate.isLoaded()) {
                        task.setCreatorDelegateID(delegate.getObjectID());
                    }
                }

                // Without a resolvable creator, the importing operator becomes the creator.
                if (!IdGenerator.isIDFormat(task.getCreatorID())) {
                    task.setCreatorID(userID);
                }

                // The owner type selects group or role lookups; any other value, or none, means a
                // user name.
                boolean isTaskOwnerSet = false;
                if (taskXML.getTaskOwnerName() != null && taskXML.getTaskOwnerName().length() > 0) {

                    // A group or role owner that cannot be found or is not a valid assignee adds a
                    // warning and leaves the owner unset.
                    boolean isGroup = (taskXML.getTaskOwnerType() != null && taskXML.getTaskOwnerType().equals("group"));
                    boolean isRole = (taskXML.getTaskOwnerType() != null && taskXML.getTaskOwnerType().equals("role"));

                    if (isGroup) {
                        Group group = new Group();
                        if (groupDB.findGroupByName(ctx, taskXML.getTaskOwnerName(), group)) {

                            if (ProjectWcTaskMgrDB.canGroupRoleBeTaskAssignee(ctx, group, mainAssignee, importProject.getProject())) {

                                task.setOwner(group.getObjectID(), true);
                                isTaskOwnerSet = true;
                            } else {
                                String msg = "Task: \"" + taskXML.getTaskName() + "\": Task assignee \"" + group.getName() + "\" is not a valid task assignee. ";
                                resultXML.append(Xml.getFieldXml("warning", msg));
                            }
                        } else {
                            resultXML.append(Xml.getFieldXml("warning", "Task: \"" + taskXML.getTaskName() + "\": Cannot find task assignee group \"" + taskXML.getTaskOwnerName() + "\""));
                        }

                    } else if (isRole) {
                        Group group = new Group();
                        if (groupDB.findRoleByName(ctx, taskXML.getTaskOwnerName(), group)) {

                            if (ProjectWcTaskMgrDB.canGroupRoleBeTaskAssignee(ctx, group, mainAssignee, importProject.getProject())) {
                                task.setOwner(group.getObjectID(), true);
                                isTaskOwnerSet = true;
                            } else {
                                String msg = "Task: \"" + taskXML.getTaskName() + "\": Task assignee \"" + group.getName() + "\" is not a valid task assignee.";
                                resultXML.append(Xml.getFieldXml("warning", msg));
                            }
                        } else {
                            resultXML.append(Xml.getFieldXml("warning", "Task: \"" + taskXML.getTaskName() + "\": Cannot find task assignee role \"" + taskXML.getTaskOwnerName() + "\""));
                        }
                    } else {

                        // A user owner who is not a valid assignee is skipped without a warning,
                        // and the project manager fallback below then applies.
                        User owner = new User();
                        userDB.findUserByUserName(ctx, taskXML.getTaskOwnerName(), owner);
                        if (owner.isLoaded()) {

                            if (ProjectWcTaskMgrDB.canUserBeTaskAssignee(ctx, owner.getObjectID(), mainAssignee, importProject.getProject())) {
                                task.setOwner(owner.getObjectID(), false);
                                isTaskOwnerSet = true;
                            }
                        } else {
                            resultXML.append(Xml.getFieldXml("warning", "Task: \"" + taskXML.getTaskName() + "\": Cannot find task assignee  \"" + taskXML.getTaskOwnerName() + "\""));
                        }
                    }
                }

                // The project-manager fallback applies when no owner was set and either the type
                // is restricted or an owner name was given. If neither holds, the task keeps no
                // owner.
                if (!isTaskOwnerSet && (mainAssignee != null || StringUtils.checkForValue(taskXML.getTaskOwnerName()))) {

                    if (!canPMBeTaskAssignee(ctx, mainAssignee, importProject.getProject())) {
                        String msg = "Task: \"" + taskXML.getTaskName() + "\": is restrictive and the project manager is not a valid assignee, the task will not be created";
                        resultXML.append(Xml.getFieldXml("error", msg));
                        continue;
                    }

                    // Assigning the manager uses the project's group flag, so a group project
                    // manager becomes a group owner.
                    task.setOwner(importProject.getProject().getManagerID(), importProject.getProject().isGroupPM());
                    String msg = "Task: \"" + taskXML.getTaskName() + "\": Task is assigned to the Project Manager ";
                    resultXML.append(Xml.getFieldXml("warning", msg));
                }

                // A previous owner of type "group" is tried as a group, then as a role; any other
                // type is a user name. Failed lookups leave it unset without a warning.
                if (taskXML.getHasPreviousTaskOwner() != null && taskXML.getHasPreviousTaskOwner().equals("1")) {
                    if (taskXML.getPreviousTaskOwnerName() != null && taskXML.getPreviousTaskOwnerName().length() > 0) {
                        boolean isGroup = (taskXML.getPreviousTaskOwnerType() != null && taskXML.getPreviousTaskOwnerType().equals("group"));
                        if (isGroup) {
                            Group group = new Group();
                            if (groupDB.findGroupByName(ctx, taskXML.getPreviousTaskOwnerName(), group)) {
                                task.setPreviousOwner(group.getObjectID(), true);
                            } else if (groupDB.findRoleByName(ctx, taskXML.getPreviousTaskOwnerName(), group)) {
                                task.setPreviousOwner(group.getObjectID(), true);
                            }
                        } else {
                            User prevowner = new User();
                            userDB.findUserByUserName(ctx, taskXML.getPreviousTaskOwnerName(), prevowner);
                            if (prevowner.isLoaded()) {
                                task.setPreviousOwner(prevowner.getObjectID(), false);
                            }
                        }
                    }
                }

                task.setDescription(taskXML.getTaskDescription());

                // Dates are epoch milliseconds as strings; null stays null and text that does not
                // parse is logged and becomes null.
                task.setCreatedDate(getTimeStampValue(taskXML.getCreatedDate()));
                task.setDueDate(getTimeStampValue(taskXML.getDueDate()));
                task.setEstimatedDate(getTimeStampValue(taskXML.getEstimatedDate()));
                task.setActualCompletedDate(getTimeStampValue(taskXML.getActualCompletedDate()));
                task.setStartedDate(getTimeStampValue(taskXML.getStartedDate()));

                // Lead time in milliseconds from days and hours. For example, 2 days and 3 hours
                // gives (2 × 24 + 3) × 3600 × 1000 = 183,600,000. A missing or non-numeric value
                // for either adds a warning and leaves the lead time as it is.
                try {
                    long days = Long.parseLong(taskXML.getApproximateLength());
                    long hours = Long.parseLong(taskXML.getApproximateTime());
                    task.setLeadTime((days * 24 + hours) * 3600 * 1000);
                } catch (NumberFormatException ex) {
                    resultXML.append(Xml.getFieldXml("warning", "Task: \"" + taskXML.getTaskName() + "\": cannot set lead time "));
                }

                task.setAllowManualStart(taskXML.getAllowManualStart() != null && taskXML.getAllowManualStart().equals("1"));
                task.setLinkPredecsDocs(taskXML.getLinkPredecessorDocs() != null && taskXML.getLinkPredecessorDocs().equals("1"));

                // The start option must parse as a short; a missing or invalid value adds a
                // warning and leaves the option unset.
                try {
                    task.setStartTaskOption(Short.parseShort(taskXML.getStartTaskOption()));
                } catch (NumberFormatException nfe) {
                    resultXML.append(Xml.getFieldXml("warning", "Task: \"" + taskXML.getTaskName() + "\": cannot set task start option"));
                }

                // A due date linked to an attribute also takes the imported offset; an unknown
                // attribute name flags a warning.
                if (StringUtils.checkForValue(taskXML.getDueDateAttributeName())) {
                    Attribute attribute = AttributeDB.findAttributeByName(taskXML.getDueDateAttributeName());
                    if (attribute != null) {
                        task.setDueDateAttributeID(attribute.getObjectID());
                        task.setDueDateOffset(taskXML.getDueDateAttributeOffset());
                    } else {
                        importProject.setWarningFlagged(true);
                        resultXML.append(Xml.getFieldXml("warning", "Task: \"" + taskXML.getTaskName() + "\": Cannot find attribute \"" + taskXML.getDueDateAttributeName() + "\" linked to due date")).append("\r\n");
                    }
                }

                // All statuses are loaded again for each task that names one; if several share the
                // name, the last match wins.
                if (taskXML.getProjectStatusAfterCompletion() != null && taskXML.getProjectStatusAfterCompletion().length() > 0) {
                    boolean statusFound = false;
                    Vector<CustomProjectStatus> projectStatuses = projectStatusesDB.getAllCustomProjectStatuses(ctx);
                    if (projectStatuses != null) {
                        for (CustomProjectStatus projectStatus : projectStatuses) {
                            if (projectStatus.getStatusName().equals(taskXML.getProjectStatusAfterCompletion())) {
                                task.setNewProjectStatus(projectStatus.getObjectID());
                                statusFound = true;
                            }
                        }
                    }

                    if (!statusFound) {
                        resultXML.append(Xml.getFieldXml("warning", "Task: \"" + taskXML.getTaskName() + "\": Cannot find project status \"" + taskXML.getProjectStatusAfterCompletion() + "\" when tasks finishes")).append("\r\n");
                    }
                }

                // An existing task is matched by project and task name, so renaming a task in the
                // import creates a new task.
                ProjectWcTask taskInDB = projectTaskDB.findTaskByProjectAndName(ctx,
                        importProject.getProject().getObjectID(), taskXML.getTaskName());

                // The result is stored on the import task, whose status can then be read back
                // elsewhere.
                taskXML.setTaskAlreadyExisted(taskInDB != null && IdGenerator.isIDFormat(taskInDB.getObjectID()));

                if (taskXML.taskAlreadyExisted()) {
                    task.setObjectID(taskInDB.getObjectID());
                    // Owner and previous owner are compared only when the import sets them, while
                    // the group flags and every other field are always compared. Any mismatch
                    // writes the task and marks the project modified.
                    if (Objects.equals(task.getTaskTypeID(), taskInDB.getTaskTypeID())
                            && Objects.equals(task.getStatusID(), taskInDB.getStatusID())
                            && Objects.equals(task.getCreatorID(), taskInDB.getCreatorID())
                            && Objects.equals(task.getCreatorDelegateID(), taskInDB.getCreatorDelegateID())//All string fields should be checked with Objects.equals() instead of equals() because they can be null
                            && ((!StringUtils.checkForValue(task.getOwnerID()))
                            || Objects.equals(task.getOwnerID(), taskInDB.getOwnerID()))
                            && task.isOwnerGroup() == taskInDB.isOwnerGroup()
                            && ((!StringUtils.checkForValue(task.getPreviousOwnerID()))
                            || Objects.equals(task.getPreviousOwnerID(), taskInDB.getPreviousOwnerID()))
                            && task.isPreviousOwnerGroup() == taskInDB.isPreviousOwnerGroup()
                            && Objects.equals(task.getDescription(), taskInDB.getDescription())
                            && Objects.equals(task.getCreatedDate(), taskInDB.getCreatedDate())
                            && Objects.equals(task.getDueDate(), taskInDB.getDueDate())
                            && Objects.equals(task.getDueDateAttributeID(), taskInDB.getDueDateAttributeID())
                            && task.getDueDateOffset() == taskInDB.getDueDateOffset()
                            && Objects.equals(task.getEstimatedDate(), taskInDB.getEstimatedDate())
                            && Objects.equals(task.getActualCompletedDate(), taskInDB.getActualCompletedDate())
                            && Objects.equals(task.getStartedDate(), taskInDB.getStartedDate())
                            && Objects.equals(task.getNewProjectStatusID(), taskInDB.getNewProjectStatusID())
                            && task.getLeadTime() == taskInDB.getLeadTime()
                            && task.getAllowManualStart() == taskInDB.getAllowManualStart()
                            && task.getLinkPredecsDocs() == taskInDB.getLinkPredecsDocs()
                            && task.getStartTaskOption() == taskInDB.getStartTaskOption()) {
                        resultXML.append(Xml.getBeginTag(TASK_INFO_TAG)).append("\r\n");
                        resultXML.append(Xml.getFieldXml("name", XMLUtils.encodeXml(taskXML.getTaskName()))).append("\r\n");
                        resultXML.append(Xml.getFieldXml("action", "unchanged")).append("\r\n");
                        resultXML.append(Xml.getEndTag(TASK_INFO_TAG)).append("\r\n");

                    } else {
                        projectTaskDB.update(ctx, task);
                        resultXML.append(Xml.getBeginTag(TASK_INFO_TAG)).append("\r\n");
                        resultXML.append(Xml.getFieldXml("name", XMLUtils.encodeXml(taskXML.getTaskName()))).append("\r\n");
                        resultXML.append(Xml.getFieldXml("action", "updated")).append("\r\n");
                        resultXML.append(Xml.getEndTag(TASK_INFO_TAG)).append("\r\n");
                        importProject.modify();
                    }

                    // Specifications are imported only for tasks that already existed; tasks
                    // created below get none from this import.
                    resultXML.append(addSpecificationsToDatabase(ctx, operator, taskXML, taskInDB, task, importProject));
                } else {
                    // A new task is created from its type and the returned task, with its ID, is
                    // used from here on; a creation failure adds a warning and skips the task.
                    try {
                        task = projectWcTaskMgr.createTaskOfType(ctx, task, wcTaskType.getObjectID(), task.getProjectID(), operator);
                        resultXML.append(Xml.getBeginTag(TASK_INFO_TAG)).append("\r\n");
                        resultXML.append(Xml.getFieldXml("name", XMLUtils.encodeXml(taskXML.getTaskName()))).append("\r\n");
                        resultXML.append(Xml.getFieldXml("action", "created")).append("\r\n");
                        resultXML.append(Xml.getEndTag(TASK_INFO_TAG)).append("\r\n");
                        importProject.modify();
                    } catch (WebCenterRemoteException e) {
                        resultXML.append(Xml.getFieldXml("warning", "Cannot create task of type \"" + taskXML.getTaskTypeName() + "\"." + XMLUtils.encodeXml(e.getMessage())));
                        continue;
                    }
                }
                // Only tasks that were stored or matched reach this point, so skipped tasks never
                // appear as predecessors.
                oldTaskIdToTaskMap.put(taskXML.getOriginalId(), task);
                taskXML.setAfterImportID(task.getObjectID());
            }

            // Relations are rebuilt only after every task of the project has an ID, so
            // predecessors later in the list resolve too.
            WcTasksRelationsDB relDB = new WcTasksRelationsDB();

            // Tasks without an original ID, or that were skipped in the first pass, are not in the
            // map and keep their relations.
            for (ImportTask taskXML : importProject.getTasks()) {
                if (taskXML.getOriginalId() == null || taskXML.getOriginalId().length() == 0) {
                    continue;
                }
                ProjectWcTask task = oldTaskIdToTaskMap.get(taskXML.getOriginalId());
                if (task == null) {
                    continue;
                }
                // Predecessor IDs that are not in ID format, or that map to no imported task, are
                // dropped without a warning.
                Vector<WcTaskRelation> predecessorRelations = new Vector<>();
                if (taskXML.getPredecessors() != null) {
                    for (String predecessorOldId : taskXML.getPredecessors()) {
                        if (!IdGenerator.isIDFormat(predecessorOldId)) {
                            continue;
                        }
                        ProjectWcTask predecessorTask = oldTaskIdToTaskMap.get(predecessorOldId);
                        if (predecessorTask == null) {
                            continue;
                        }
                        WcTaskRelation wcTaskRelation = new WcTaskRelation(task.getObjectID(), predecessorTask.getObjectID());
                        predecessorRelations.add(wcTaskRelation);
                    }
                }

                // Change check: different counts mean changed; with equal counts, every new pair
                // must appear among the stored ones. For example, stored A←B and imported A←C give
                // equal counts, but the key "AC" is missing, so the relations are rewritten.
                Vector<WcTaskRelation> list = relDB.findTaskRelationsBySuccessorID(ctx, task.getObjectID());
                boolean predecessorsChanged = false;
                if (predecessorRelations.size() == list.size()) {

                    HashSet<String> predecessorSet = new HashSet<>();
                    for (WcTaskRelation wctr : list) {
                        predecessorSet.add(wctr.getTaskID() + wctr.getPredecessorID());
                    }

                    for (WcTaskRelation wctr : predecessorRelations) {
                        if (!predecessorSet.contains(wctr.getTaskID() + wctr.getPredecessorID())) {
                            predecessorsChanged = true;
                            break;
                        }
                    }
                } else {
                    predecessorsChanged = true;
                }

                // Changed relations are set on the task and written through a task update, which
                // also marks the project modified.
                if (predecessorsChanged) {
                    resultXML.append(Xml.getFieldXml("task", "Task \"" + taskXML.getTaskName() + "\" 's relations updated")).append("\r\n");
                    importProject.modify();
                    task.setPredecessors(predecessorRelations);

                    projectTaskDB.update(ctx, task);
                }
            }
        }
        resultXML.append(Xml.getEndTag(TASKS_INFO_TAG)).append("\r\n");
        return resultXML.toString();
    }
    /**
     * Hands the rule-set XML of a template project to the rule engine and returns its report
     * fragment.
     */
    private String importRuleSet(AppContext ctx, String projectID, String xmlString) {
        return ruleEngineTM.importFromFileLocal(ctx, projectID, xmlString);
    }

    /**
     * Hands the imported string to the rule engine's owner import for a non-template project and
     * returns its report fragment.
     */
    private String importRuleSetOwner(AppContext ctx, String projectId, String ownerName) {
        return ruleEngineTM.importOwnerLocal(ctx, projectId, ownerName);
    }

    /**
     * True when the permissions differ in any action other than task-change and BOM-change. For
     * example, a difference only in the task-change action gives false, while one in any other
     * action gives true.
     */
    private boolean hasRealFolderPermissionDifferences(Permission permission1, Permission permission2) {
        boolean hasRealDifferences = false;
        Map<String, Boolean> differences = Permission.getPermissionDifferences(permission1, permission2);
        for (String key : differences.keySet()) {
            if (!key.equals(Permission.Actions.CHANGETASK) && !key.equals(Permission.Actions.CHANGEBOM)) {
                hasRealDifferences = true;
                break;
            }
        }
        return hasRealDifferences;
    }

    /**
     * A group manager is loaded by ID and checked as a group or role assignee; otherwise the
     * manager ID is checked as a user assignee, both against the task type's main assignee.
     */
    private boolean canPMBeTaskAssignee(AppContext ctx, Group mainAssignee, Project project) throws Exception {

        if (project.isGroupPM()) {
            Group projectManagerGroup = GroupMgrDB.findGroupById(ctx, project.getManagerID());
            return ProjectWcTaskMgrDB.canGroupRoleBeTaskAssignee(ctx, projectManagerGroup, mainAssignee, project);
        } else {
            return ProjectWcTaskMgrDB.canUserBeTaskAssignee(ctx, project.getManagerID(), mainAssignee, project);
        }
    }

    /**
     * Parses an epoch-milliseconds string; null gives null, and text that does not parse is logged
     * and also gives null.
     */
    private Timestamp getTimeStampValue(String s) {
        try {
            if (s == null) {
                return null;
            } else {
                return new Timestamp(Long.parseLong(s));
            }
        } catch (NumberFormatException nfe) {
            _logger.log(Level.SEVERE, "Format exception for string:" + s, nfe);
            return null;
        }
    }

    /**
     * Imports the simple specification values of an existing task, like addAttributesToDatabase
     * does for the project. Values are resolved by attribute name, updated when their string
     * differs and inserted only when non-empty. The previous values are loaded first; the changed
     * attributes are computed from them, and a specification-changed event is sent with the stored
     * task as the before state.
     */
    private String addSpecificationsToDatabase(AppContext ctx, Operator operator, ImportTask taskXML, ProjectWcTask oldTask, ProjectWcTask task, ImportProject importProject) throws SQLException, Exception {

        String projectID = importProject.getProject().getObjectID();
        ProjectWcTaskSpecificationDB specificationDB = new ProjectWcTaskSpecificationDB();
        AttributeDB attributeDB = new AttributeDB();
        Vector<ProjectWcTaskSpecification> origSpecs = new Vector<>();
        // Snapshot of the task's stored specifications, used only for the change map at the end.
        new ProjectWcTaskSpecificationMgrDB().loadTaskSpecifications(ctx, projectID, task.getObjectID(), origSpecs, false);
        Vector<ProjectWcTaskSpecification> list = new Vector<>();

        StringBuilder resultXML = new StringBuilder();
        resultXML.append(Xml.getBeginTag(SPECIFICATIONS_INFO_TAG)).append("\r\n");

        // Without specification data the list stays empty and no rows are written.
        if (taskXML.getSpecificationvalues().isPresent()) {
            Map<String, String> simpleSpecifications = taskXML.getSpecificationvalues().get().getSimpleAttributes();

            for (String attName : simpleSpecifications.keySet()) {
                Attribute attribute = new Attribute();
                attributeDB.loadByName(ctx, attName, attribute);
                if (!(attribute.isLoaded())) {
                    importProject.setWarningFlagged(true);
                    resultXML.append(Xml.getFieldXml(SPECIFICATION_INFO_TAG, XMLUtils.encodeXml(attName) + " cannot be found")).append("\r\n");
                    continue;
                }

                if (attribute.isDocReferenceType()) {
                    continue;
                }

                String attValue = simpleSpecifications.get(attName);

                ProjectWcTaskSpecification taskSpecification = specificationDB.findProjWcTaskAttribute(ctx, projectID, task.getObjectID(), attribute.getObjectID(), false);

                // An existing value is compared as a string; equal values are reported as
                // unchanged and not written.
                if (taskSpecification != null) {
                    if (attValue.equals(taskSpecification.getValueAsString())) {
                        resultXML.append(Xml.getBeginTag(SPECIFICATION_INFO_TAG)).append("\r\n");
                        resultXML.append(Xml.getFieldXml("name", XMLUtils.encodeXml(attName))).append("\r\n");
                        resultXML.append(Xml.getFieldXml("action", "unchanged")).append("\r\n");
                        resultXML.append(Xml.getEndTag(SPECIFICATION_INFO_TAG)).append("\r\n");
                    } else {
                        taskSpecification.setStringValue(attValue);
                        taskSpecification.setModified(true);
                        specificationDB.update(ctx, taskSpecification);
                        resultXML.append(Xml.getBeginTag(SPECIFICATION_INFO_TAG)).append("\r\n");
                        resultXML.append(Xml.getFieldXml("name", XMLUtils.encodeXml(attName))).append("\r\n");
                        resultXML.append(Xml.getFieldXml("action", "updated")).append("\r\n");
                        resultXML.append(Xml.getEndTag(SPECIFICATION_INFO_TAG)).append("\r\n");
                        importProject.modify();
                    }
                } else {
                    taskSpecification = new ProjectWcTaskSpecification();
                    taskSpecification.setProjectID(projectID);
                    taskSpecification.setTaskID(task.getObjectID());
                    taskSpecification.setAttributeID(attribute.getObjectID());

                    // A new value is inserted only when non-empty, under an ID from the task
                    // attribute value sequence.
                    if (StringUtils.checkForValue(attValue)) {
                        taskSpecification.setStringValue(attValue);
                        String id = ctx.getIdGenerator().getProjWcTaskAttrValueID(ctx.getSiteID());
                        taskSpecification.setModified(true);
                        specificationDB.insert(ctx, id, taskSpecification);
                        resultXML.append(Xml.getBeginTag(SPECIFICATION_INFO_TAG)).append("\r\n");
                        resultXML.append(Xml.getFieldXml("name", XMLUtils.encodeXml(attName))).append("\r\n");
                        resultXML.append(Xml.getFieldXml("action", "created")).append("\r\n");
                        resultXML.append(Xml.getEndTag(SPECIFICATION_INFO_TAG)).append("\r\n");
                        importProject.modify();
                    }
                }
                // As with attributes, a new specification with an empty value still enters the
                // list without a stored row.
                list.add(taskSpecification);
            }
        }
        resultXML.append(Xml.getEndTag(SPECIFICATIONS_INFO_TAG)).append("\r\n");

        // The list is attached to the task object used for the event.
        task.setSpecifications(list);

        // The event is sent only when at least one attribute changed between the snapshot and the
        // new list.
        Map<String, String> specDiffs = BackEndAttributeUtil.getChangedAttributes(origSpecs, list);
        if (CollectionUtils.checkForValue(specDiffs)) {
            eventbus.submitEvent(new TaskSpecificationChangedEvent(ctx, operator, projectID, oldTask, task, specDiffs));
        }
        return resultXML.toString();
    }
}
