package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.ruleengine.RuleEngineTriggerTMBean;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.service.WcTaskScheduler;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.FetchSideEffectOrder;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sql.TransactionEventListener;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidIdentityRemoteException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Stateless bean with bean-managed transactions. Transactions are opened explicitly through
 * TransactionUtil, not by the container.
 */
@Stateless(mappedName = "webcenter/ejb/ProjectMgrTM")
@Remote(ProjectMgrTM.class)
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectMgrTMBean implements ProjectMgrTM, Cleanable {

    protected static final Logger _logger = Logger.getLogger(ProjectMgrTMBean.class.getName());

    protected EjbSetup _setupUtil = new EjbSetup();
    protected ProjectDB _projectDB = new ProjectDB();
    protected ProjectMgrDB _projectMgrDB = new ProjectMgrDB();
    protected ProjectStatusesDB _projectStatusDB = new ProjectStatusesDB();
    /**
     * Cached per bean instance, filled lazily and refreshed when a project's status is missing
     * from it.
     */
    protected Map<String, CustomProjectStatus> _projectStatusMap = null;

    @EJB
    private WcTaskScheduler taskSched;

    @EJB
    private IndexModifierBean indexModifier;

    @EJB
    private RuleEngineTriggerTMBean ruleEngineTriggerBean;

    /**
     * Copies a project from another project or template under a new ID and commits it. It fires
     * the project-created rule and optionally shifts task dates. The pair holds the new project
     * and the map of old to new document version IDs, or the result is null if the copy did not
     * load a project.
     */
    public Pair<Project, Map<String, DocVersionPair>> copyProjectFromAnotherProject(final String userIdentity, final CopyProject fromProjectDef, final int shiftOption, final Timestamp shiftTS, final int timezoneOffset) throws WebCenterRemoteException {
        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        // Read before context setup, and captured for use inside the transaction and commit
        // callbacks.
        final boolean hasTaskManagementLicense = _setupUtil.hasTaskManagementLicense();
        try {

            _setupUtil.setupWebCenterContext();
            final AppContext ctx = _setupUtil.getWebCenterContext();
            // Only a project manager may copy a project.
            _setupUtil.validateProjectMgr(userIdentity);
            return TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Pair<Project, Map<String, DocVersionPair>>>() {
                @Override
                public Pair<Project, Map<String, DocVersionPair>> exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
                    try {
                        final Project project = new Project();
                        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
                        String newProjectId = null;
                        newProjectId = ctx.getIdGenerator().getNextProjectID(ctx.getSiteID());
                        // Stores the newly generated ID on the caller's copy definition, which the
                        // copy step then reads.
                        fromProjectDef.setNewProjectId(newProjectId);
                        Map<String, DocVersionPair> oldNewDocVersionIds = TemplateDB.copyProject(ctx, new Operator(aco), fromProjectDef, project, false);
                        // Commits the copied project before the smart name, rule engine and task
                        // steps run on it. The real commit is signalled later to the listener
                        // registered below.
                        t.commit();

                        _projectDB.resolveSmartNameIterator(ctx, project);
                        // Reloads the cached status map when it is empty or does not know the
                        // copied project's status. The commit listener reads the same map later to
                        // decide whether the project is active.
                        if (_projectStatusMap == null || _projectStatusMap.isEmpty() || !_projectStatusMap.containsKey(project.getStatusID())) {
                            _projectStatusMap = _projectStatusDB.getCustomProjectStatuses(ctx);
                        }
                        ruleEngineTriggerBean.onProjectCreated(ctx, newProjectId);
                        if (hasTaskManagementLicense) {
                            final ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();
                            final Vector<ProjectWcTaskView> taskViewList = new Vector<ProjectWcTaskView>();
                            taskMgrDB.loadProjectWcTasks(ctx, newProjectId, taskViewList, null);

                            if (!VectorUtils.isEmptyOrNull(taskViewList)) {
                                // A shift option of -1 keeps the copied task dates as they are.
                                if (shiftOption != -1) {
                                    try {
                                        taskMgrDB.shiftMultipleTaskDates(ctx, newProjectId, shiftOption, 0, 0, shiftTS, timezoneOffset, taskViewList, true);

                                    } catch (Exception ex) {
                                        final String msg = "Problem occured in task planning: " + ex;
                                        _logger.log(Level.SEVERE, "ProjectMgrTMBean:copyProjectFromAnotherProject: " + msg);
                                    }
                                }

                                // Commits the shifted dates, and is reached only when the new
                                // project has tasks.
                                t.commit();
                            }
                            // Once the transaction really commits, schedule the tasks and index the new project
                            t.addListener(new TransactionEventListener() {
                                @Override
                                public void commitEvent(CommitInfo info) {
                                    // Runs only on the real commit, not on the nested commits made
                                    // inside this transaction. This keeps tasks from being
                                    // scheduled and the project from being indexed for work that
                                    // may still roll back.
                                    if (info.real()) {
                                        if (!VectorUtils.isEmptyOrNull(taskViewList)) {
                                            if (!project.isTemplate() && project.isProjectStatusActive(_projectStatusMap) && hasTaskManagementLicense) {
                                                taskSched.addSetOfTasks(taskViewList);
                                            }
                                        }

                                        if (project.isLoaded()) {
                                            try {
                                                indexModifier.addProject(ctx, project.getObjectID(), true);
                                                indexModifier.addTaskByProjId(ctx, project.getObjectID());
                                            } catch (Exception e) {
                                                _logger.log(Level.SEVERE, "ProjectMgrTMBean:copyProjectFromAnotherProject", e);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void exception(CommitInfo info, Exception e) {
                                }

                                @Override
                                public Type[] interest() {
                                    return new Type[]{Type.COMMIT};
                                }
                            });
                        }
                        // Yields null rather than a pair when the copy did not load a project.
                        return project.isLoaded() ? new Pair<Project, Map<String, DocVersionPair>>(project, oldNewDocVersionIds) : null;
                    } catch (IllegalArgumentException ex) {
                        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
                    } catch (SQLException ex) {
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
                    } catch (WebCenterRemoteException ex) {
                        // Rethrown as is, so the generic handler below does not wrap it again and
                        // lose its tag.
                        throw ex;
                    } catch (Exception ex) {
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
                    }

                }
            });

        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "ProjectMgrTMBean:copyProjectFromAnotherProject", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG);
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            // Runs on every path, including after the catch blocks above have already released.
            _setupUtil.releaseConnections();
        }
    }

    public Vector<ProjectView> loadListViewNRows(String userIdentity, Vector<Criteria> filterList, int numRows, int sortBy) throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);

        try {
            _setupUtil.setupWebCenterContext();
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
        Vector<ProjectView> list = new Vector<ProjectView>();
        try {
            _projectMgrDB.loadListViewNRows(_setupUtil.getWebCenterContext(), list, filterList, numRows, sortBy);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return list;
    }

    /**
     * Lists projects managed by the given user, or by a group when isGroupType is set, keeping
     * only those the caller may see.
     */
    public Vector<Project> loadProjectsListByPM(String userIdentity, String managerID, boolean isGroupType) throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        if (!StringUtils.checkForValue(managerID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project Manager ID parameter");
        }
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        Vector<Project> list = new Vector<Project>();
        Vector<Project> finalList = new Vector<Project>();
        try {
            _projectMgrDB.loadProjectsByPM(_setupUtil.getWebCenterContext(), managerID, isGroupType, list);

            //validate the project
            if (!VectorUtils.isEmptyOrNull(list)) {
                // The loaded list is filtered against the calling user's rights, so projects the
                // caller may not see are dropped.
                finalList = _setupUtil.validateProjectList(userIdentity, list, (short) 1);
            }

        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (WebCenterRemoteException ex) {
            // Rethrown as is, so a validation failure keeps its own tag.
            throw ex;
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        // Returns null, not an empty vector, when no project is found or none passes validation.
        if (!VectorUtils.isEmptyOrNull(finalList)) {
            return finalList;
        } else {
            return null;
        }
    }

    /**
     * Maps each group of the given project manager to the IDs of the projects that group manages.
     */
    public HashMap<String, Vector<String>> getGroupManagedProjectsByUserID(String userIdentity, String userID) throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);

        if (!StringUtils.checkForValue(userID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
        }
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException e) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }

        HashMap<String, Vector<String>> PMgroupProjectList = new HashMap<String, Vector<String>>();

        try {
            // first check if this user is a PM
            UserDB userDB = new UserDB();
            // Early returns still pass through the finally block, which releases the connections.
            if (!userDB.isProjectManager(_setupUtil.getWebCenterContext(), userID, null)) {
                // if not a PM, return null
                return null;
            }

            // if the user is a PM, get all groups this PM is a member of
            Vector<String> userGroupIDList = null;
            Vector<UserInGroup> userInGroupList = new Vector<UserInGroup>();
            if (userDB.loadGroupList(_setupUtil.getWebCenterContext(), userID, userInGroupList)) {
                if (!VectorUtils.isEmptyOrNull(userInGroupList)) {
                    userGroupIDList = UserInGroup.getGroupIDsFromVector(userInGroupList);
                }
            }
            // No groups, or a failed group load, means there is nothing to report.
            if (VectorUtils.isEmptyOrNull(userGroupIDList)) {
                return null;
            }

            // for every group this PM is a member of, if any, get project list he manages
            Vector<Project> list = new Vector<Project>();
            Vector<String> projectIDList = new Vector<String>();

            for (String curGroupID : userGroupIDList) {
                // The same vectors are reused for every group, so they are emptied at the start of
                // each pass.
                list.removeAllElements();
                projectIDList.removeAllElements();
                // Looks up projects using the group ID as the manager, with the group flag set.
                if (_projectMgrDB.loadProjectsByPM(_setupUtil.getWebCenterContext(), curGroupID, true, list)) {
                    if (!VectorUtils.isEmptyOrNull(list)) {
                        projectIDList = Project.getProjectIDs(list);
                        //clone the list to remove the dependency
                        Vector<String> clone = new Vector<String>();
                        if (CollectionUtils.checkForValue(projectIDList)) {
                            clone.addAll(projectIDList);
                        }
                        // Only groups that manage at least one project get an entry.
                        PMgroupProjectList.put(curGroupID, clone);
                    }
                }
            }

        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } finally {
            _setupUtil.releaseConnections();
        }

        // Returns null, not an empty map, when no group of this user manages a project.
        if (PMgroupProjectList.isEmpty()) {
            return null;
        } else {
            return PMgroupProjectList;
        }
    }

    /**
     * Returns the statuses that are not flagged as deleted.
     */
    public Vector<CustomProjectStatus> loadProjectStatuses(String userIdentity) throws WebCenterRemoteException {
        return loadProjectStatuses(userIdentity, true, false);
    }

    /**
     * Returns only the statuses that are flagged as deleted.
     */
    public Vector<CustomProjectStatus> loadDeletedProjectStatuses(String userIdentity) throws WebCenterRemoteException {
        return loadProjectStatuses(userIdentity, true, true);
    }

    /**
     * applyDeleted is always true from the public callers, and deletedFlagValue selects deleted or
     * active statuses.
     */
    private Vector<CustomProjectStatus> loadProjectStatuses(String userIdentity, boolean applyDeleted, boolean deletedFlagValue) throws WebCenterRemoteException {
        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        Vector<CustomProjectStatus> list = new Vector<CustomProjectStatus>();
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        try {
            list = _projectStatusDB.getAllCustomProjectStatuses(_setupUtil.getWebCenterContext(), applyDeleted, deletedFlagValue);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (WebCenterRemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        return list;
    }

    /**
     * Lists projects the given user manages directly, not through a group.
     */
    public Vector<Project> getProjectsManagedByUserPersonally(String userIdentity, String userID) throws WebCenterRemoteException {

        if (!StringUtils.checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        if (!StringUtils.checkForValue(userID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Id parameter");
        }

        try {
            _setupUtil.setupWebCenterContext();
            // Only an administrator may list another user's personally managed projects.
            EjbSetup.validateAdministrator(userIdentity);
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        // Yields an empty vector, never null, when the user manages no projects personally.
        Vector<Project> list = new Vector<Project>();
        ProjectMgrDB projMgr = new ProjectMgrDB();
        try {
            projMgr.getProjectsManagedByUserPersonal(_setupUtil.getWebCenterContext(), userID, list);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return list;
    }

    /**
     * Lists the folders of a project into which the identified user may both view and add
     * documents.
     */
    public Vector<Folder> getProjectFoldersForUploadingDocByUser(String userIdentity, String userID, String projectID) throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        if (!StringUtils.checkForValue(userID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Id parameter");
        }
        if (!StringUtils.checkForValue(projectID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project Id parameter");
        }

        // check connection
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        Vector<Folder> allProjFolders = new Vector<Folder>();
        final Vector<Folder> finalList = new Vector<Folder>();
        try {
            ProjectDB projDB = new ProjectDB();
            projDB.loadFolders(_setupUtil.getWebCenterContext(), projectID, allProjFolders, null);
            // With no folders, the identity is not authenticated and an empty list is returned.
            if (!VectorUtils.isEmptyOrNull(allProjFolders)) {

                AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
                if (null == aco) {
                    InvalidIdentityRemoteException ire = new InvalidIdentityRemoteException("Identity tag not valid");
                    _logger.log(Level.SEVERE, "ProjectMgrTMBean:getProjectFoldersForUploadingDocByUser", ire);
                    throw ire;
                }
                FetchHandler fh = new FetchHandler();
                final FetchResult<Void> fetchResult = FetchResult.nop();
                FetchSideEffectOrder loopOrder = new FetchSideEffectOrder();

                for (final Folder curProjFolder : allProjFolders) {
                    // Each folder takes an ordered slot before its permission fetch is queued.
                    // This keeps the result in folder order even though the fetches complete in a
                    // batch.
                    final FetchSideEffectOrder.InOrder inOrder = loopOrder.next();
                    _setupUtil.getFolderPermission(fh, aco, projectID, curProjFolder.getObjectID()).errorsBubbleTo(fetchResult).consume(new FetchConsumer<Permission>() {
                        @Override
                        public void withResult(Permission perm) throws Exception {
                            // A folder qualifies only if the user may both view it and add to it.
                            // A null permission excludes it.
                            if (perm != null && perm.isView() && perm.isAdd()) {
                                inOrder.add(finalList, curProjFolder, fetchResult);
                            }
                            // Marked on every result, whether or not the folder was added, so each
                            // slot is closed.
                            inOrder.markUsed();
                        }
                    });
                }
                // Nothing reaches finalList until this runs the queued permission fetches. Errors
                // from each fetch bubble into fetchResult.
                fh.loadAllAndGet(fetchResult);
            }
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        return finalList;
    }

    /**
     * Lists the IDs of the project's indirect group members for the given user.
     */
    public Vector<String> getProjectGroupMemberIDsByUserId(String userIdentity, String projectID, String userID) throws WebCenterRemoteException {

        if (!StringUtils.checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        if (!StringUtils.checkForValue(projectID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project Id parameter");
        }

        if (!StringUtils.checkForValue(userID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Id parameter");
        }

        //check for connection
        try {
            _setupUtil.setupWebCenterContext();
            // The caller must be a project manager.
            _setupUtil.validateProjectMgr(userIdentity);
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        Vector<String> list = null;
        ProjectGroupMemberMgrDB projGroupMemberMgrDB = new ProjectGroupMemberMgrDB();
        try {
            // The result is returned as the database layer gives it, so it may be null.
            list = projGroupMemberMgrDB.getProjectIndirectGroupMembersByUserId(_setupUtil.getWebCenterContext(), projectID, userID);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        return list;
    }

}
