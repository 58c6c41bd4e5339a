package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.ProjectHistoryView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;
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
 * This class is a Stateless SessionBean for managing information for projects
 * in the application. It implements the ProjectTM interface.
 */
@Stateless(mappedName = "webcenter/ejb/ProjectTM")
@LocalBean
@Remote(ProjectTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectTMBean implements ProjectTM {
    private static final Logger _logger = LogMgr.getLogger(ProjectTMBean.class);

    protected EjbSetup _setupUtil = new EjbSetup();

    protected ProjectDB _projectDB = new ProjectDB();

    @EJB
    private GroupTMBean groupTMBean = null;

    @EJB
    private CompanyMgrTMBean companyMgrTMBean = null;

    @EJB
    private GroupMgrTMBean groupMgrTMBean = null;

    @EJB
    private UserTMBean userTM;

    @EJB
    private UserMgrTMBean userMgrTM;

    /**
     * Loads the project roles the given user may manage in the given project.
     *
     * @param userIdentity A String value of a user identity object.
     * @param userLoginId  A String value of a user's loginId.
     * @param projectId    A String indicating the project ID.
     * @return A Vector of manageable role Group objects.
     * @throws WebCenterRemoteException This is thrown if the parameter checks fail or an error occurs.
     */
    @Override
    public Vector<Group> loadManageableRolesByUser(final String userIdentity, final String userLoginId, final String projectId)
            throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userIdentity)) {
            _logger.log(Level.SEVERE, "loadManageableRolesByUser - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        if (!StringUtils.checkForValue(userLoginId)) {
            _logger.log(Level.SEVERE, "loadManageableRolesByUser - Invalid userLoginId parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid userLoginId parameter");
        }
        if (!StringUtils.checkForValue(userLoginId)) {
            _logger.log(Level.SEVERE, "loadManageableRolesByUser - Invalid projectId parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid projectId parameter");
        }
        try {
            _setupUtil.setupWebCenterContext();

            boolean isProjMgr = _setupUtil.isProjectMgr(userIdentity, projectId);

            Vector<Group> allManageableRoles = new Vector<Group>();

            // a project manager can manage all project roles
            if (isProjMgr) {
                allManageableRoles.addAll(getProjectRoles(userIdentity, projectId));
            } else {
                // get all the roles the user is in
                Vector<Group> inRoles = loadRolesInProjectByUser(userIdentity, projectId);

                Vector<Group> projectRoles = getProjectRoles(userIdentity, projectId);
                // now find all the roles that can be managed from that
                for (Group inRole : inRoles) {
                    Vector<Group> manageableRoles = this.groupTMBean.loadManageableRolesByRoleId(userIdentity,
                            inRole.getObjectID());
                    for (Group manageableRole : manageableRoles) {
                        if (projectRoles.contains(manageableRole) && !allManageableRoles.contains(manageableRole)) {
                            allManageableRoles.add(manageableRole);
                        }
                    }
                }
            }
            return allManageableRoles;

        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "err during loadManageableRolesByRoleId", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "err during loadManageableRolesByRoleId", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * loadPotentialUserAssigneesForRoleManagement.
     *
     * @param userIdentity    A String value of a user identity object.
     * @param projectId       A String indicating the project ID the user is in.
     * @param filterString    String - filter value, matched against the login and, in full
     *                        name mode, also against last and first name
     * @param filterFullName  boolean indicating to also filter by last and first name
     * @param activeUsersOnly boolean if set to 'true' only active users will be loaded else
     *                        inactive will also get loaded
     * @return A Vector of User objects that fit the criteria.
     * @throws WebCenterRemoteException This is thrown if the parameter checks fail or an error occurs.
     */
    public Vector<User> loadPotentialUserAssigneesForRoleManagement(final String userIdentity, final String projectId,
            final String filterString, final boolean filterFullName, final boolean activeUsersOnly)
            throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userIdentity)) {
            _logger.log(Level.SEVERE,
                    "loadPotentialUserAssigneesForRoleManagement - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        if (!StringUtils.checkForValue(userIdentity)) {
            _logger.log(Level.SEVERE, "loadPotentialUserAssigneesForRoleManagement - Invalid userLoginId parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid userLoginId parameter");
        }
        if (!StringUtils.checkForValue(projectId)) {
            _logger.log(Level.SEVERE, "loadPotentialUserAssigneesForRoleManagement - Invalid projectId parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid projectId parameter");
        }
        // authenticate the user identity
        final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (aco == null) {
            _logger.log(Level.SEVERE, "loadPotentialUserAssigneesForRoleManagement - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        try {
            _setupUtil.setupWebCenterContext();

            // check for project manager
            boolean isProjMgr = true;
            try {
                _setupUtil.validateProjectMgr(userIdentity);
            } catch (WebCenterRemoteException ex) {
                isProjMgr = false;
            }

            Vector<User> potentialUserAssignees = new Vector<User>();
            Vector<Criteria> filterList = null;
            if (isProjMgr) {
                // we're a project manager. so get all visible users on the
                // server, filtered on login, last name and first name
                if (StringUtils.checkForValue(filterString)) {
                    final Criteria criteria = new Criteria();
                    criteria.setCategory(1);
                    criteria.setField(2);
                    criteria.setFromValue(filterString);
                    filterList = new Vector<Criteria>();
                    filterList.addElement(criteria);

                    if (filterFullName) {
                        final Criteria criteriaLastName = Criteria.clone(criteria);
                        criteriaLastName.setField(3);
                        filterList.addElement(criteriaLastName);

                        final Criteria criteriaFirstName = Criteria.clone(criteria);
                        criteriaFirstName.setField(6);
                        filterList.addElement(criteriaFirstName);
                    }

                }

                final Vector<User> visUsers = this.userMgrTM.loadVisibleUsers(userIdentity, aco.getUserId(), filterList,
                        3, true, activeUsersOnly);
                if (visUsers != null) {
                    potentialUserAssignees.addAll(visUsers);
                }
            } else {
                // we're an ordinary user... so get user's company users
                // plus project members

                if (StringUtils.checkForValue(filterString)) {
                    final Criteria criteria = new Criteria();
                    criteria.setCategory(21);
                    criteria.setField(2);
                    criteria.setFromValue(filterString);
                    filterList = new Vector<Criteria>();
                    filterList.addElement(criteria);

                    if (filterFullName) {
                        final Criteria criteriaLastName = Criteria.clone(criteria);
                        criteriaLastName.setField(3);
                        filterList.addElement(criteriaLastName);

                        final Criteria criteriaFirstName = Criteria.clone(criteria);
                        criteriaFirstName.setField(5);
                        filterList.addElement(criteriaFirstName);
                    }

                }

                final Vector<User> companyUsers = this.companyMgrTMBean.getUserCompanyAssociatedUsersList(userIdentity,
                        filterList, true, activeUsersOnly);
                if (companyUsers != null) {
                    potentialUserAssignees.addAll(companyUsers);
                }

                // add the project members, with the same filter
                for (User user : loadUniqueProjectMemberUsers(userIdentity, projectId, filterList, true)) {
                    if (!potentialUserAssignees.contains(user)
                            && (!activeUsersOnly || user.isActiveUser())) { // only active users if requested
                        potentialUserAssignees.add(user);
                    }
                }
            }

            return potentialUserAssignees;

        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "err during loadPotentialUserAssigneesForRoleManagement", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "err during loadPotentialUserAssigneesForRoleManagement", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * loadPotentialGroupAssigneesForRoleManagement. Roles are not returned for
     * the project member groups.
     *
     * @param userIdentity          A String value of a user identity object.
     * @param projectId             A String indicating the project ID the user is in.
     * @param groupNameFilterString A String to filter the group names with.
     * @return A Vector of Group objects that fit the criteria.
     * @throws WebCenterRemoteException This is thrown if the parameter checks fail or an error occurs.
     */
    public Vector<Group> loadPotentialGroupAssigneesForRoleManagement(final String userIdentity, final String projectId,
            final String groupNameFilterString) throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userIdentity)) {
            _logger.log(Level.SEVERE,
                    "loadPotentialGroupAssigneesForRoleManagement - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        if (!StringUtils.checkForValue(userIdentity)) {
            _logger.log(Level.SEVERE, "loadPotentialGroupAssigneesForRoleManagement - Invalid userLoginId parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid userLoginId parameter");
        }

        if (!StringUtils.checkForValue(projectId)) {
            _logger.log(Level.SEVERE, "loadPotentialGroupAssigneesForRoleManagement - Invalid projectId parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid projectId parameter");
        }
        // authenticate the user identity
        final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (aco == null) {
            _logger.log(Level.SEVERE, "loadPotentialGroupAssigneesForRoleManagement - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        try {
            _setupUtil.setupWebCenterContext();

            // check for project manager
            boolean isProjMgr = true;
            try {
                _setupUtil.validateProjectMgr(userIdentity);
            } catch (WebCenterRemoteException ex) {
                isProjMgr = false;
            }

            Vector<Group> potentialGroupAssignees = new Vector<Group>();
            if (isProjMgr) {
                final Vector<Criteria> filterList;
                if (StringUtils.checkForValue(groupNameFilterString)) {
                    final Criteria criteria = new Criteria();
                    criteria.setCategory(2);
                    criteria.setField(2);
                    criteria.setFromValue(groupNameFilterString);
                    filterList = new Vector<Criteria>();
                    filterList.addElement(criteria);
                } else
                    filterList = null;

                // project manager: search over the groups visible to the user
                potentialGroupAssignees = this.groupMgrTMBean.loadGroupsVisByUser(userIdentity, aco.getUserId(),
                        filterList, true);
            } else {
                // 1. get all groups I'm in
                final Vector<Criteria> groupsIamInFilterList;
                if (StringUtils.checkForValue(groupNameFilterString)) {
                    final Criteria criteria = new Criteria();
                    criteria.setCategory(2);
                    criteria.setField(2);
                    criteria.setFromValue(groupNameFilterString);
                    groupsIamInFilterList = new Vector<Criteria>();
                    groupsIamInFilterList.addElement(criteria);
                } else
                    groupsIamInFilterList = null;

                final Vector<Group> groupsIamIn = this.userTM.loadFilteredGroupsIAmIn(userIdentity, aco.getUserId(),
                        groupsIamInFilterList);
                if (groupsIamIn != null) {
                    potentialGroupAssignees.addAll(groupsIamIn);
                }

                // 2. add the project's member groups that are not roles
                final Vector<Criteria> projMemberFilterList;
                if (StringUtils.checkForValue(groupNameFilterString)) {
                    final Criteria criteria = new Criteria();
                    criteria.setCategory(13);
                    criteria.setField(3);
                    criteria.setFromValue(groupNameFilterString);
                    projMemberFilterList = new Vector<Criteria>();
                    projMemberFilterList.addElement(criteria);
                } else
                    projMemberFilterList = null;
                for (Group group : loadUniqueProjectMemberGroups(userIdentity, projectId, projMemberFilterList)) {
                    if (!group.isRole() && !potentialGroupAssignees.contains(group)) {
                        potentialGroupAssignees.add(group);
                    }
                }
            }

            return potentialGroupAssignees;

        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "err during loadPotentialGroupAssigneesForRoleManagement", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "err during loadPotentialGroupAssigneesForRoleManagement", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    @Override
    @WCRUser
    public String findTemplateId(final String userIdentity, final String projectId) throws WebCenterRemoteException {
        String templateId = null;
        try {
            _setupUtil.setupWebCenterContext();
            final AppContext ctx = _setupUtil.getWebCenterContext();
            templateId = TransactionUtil.withTransaction(_logger, ctx.getConnection(),
                    new WTCode<String>() {
                        @Override
                        public String exec(final SubTransaction t) throws SQLException, WebCenterRemoteException {
                            final ProjectDB projectDB = new ProjectDB();
                            return projectDB.findOriginalTemplate(ctx, projectId);
                        }
                    });

        } catch (final SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } finally {
            _setupUtil.releaseConnections();
        }
        return templateId;
    }

    /**
     * Loads the IDs of all users in the project as well as the IDs of the
     * project managers, without permission checks.
     */
    public Set<String> loadAllResolvedProjectMembersIds(final String projectId) throws WebCenterRemoteException {
        final Set<String> result = new HashSet<String>();
        try {
            _setupUtil.setupWebCenterContext();

            final ProjectUserMemberMgrDB memberMgrDB = new ProjectUserMemberMgrDB();
            final Vector<String> allUsers = new Vector<String>();
            memberMgrDB.getIDsOfAllUsersInProject(_setupUtil.getWebCenterContext(), projectId, allUsers, null);
            result.addAll(allUsers);

            // the project managers are always included
            result.addAll(loadPMUserIDsNoPermissionCheck(projectId));

        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (WebCenterRemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return result;
    }

    /**
     * Returns a vector of ProjectHistory objects for the specified
     * deleted project. If the project does not have a history, an empty vector
     * is returned.
     */
    @WCRAdmin
    public Vector<ProjectHistoryView> loadDeletedProjectHistory(final String projectId, final Vector<Criteria> filterList,
            final String sortOrder, final boolean isOrderDesc) throws WebCenterRemoteException {
        try {
            _setupUtil.setupWebCenterContext();
            final Project project = new Project();
            _projectDB.load(_setupUtil.getWebCenterContext(), projectId, project);
            // handles id == null or is invalid (i.e. not in DB / deleted)
            if (!project.isLoaded())
                throw new IllegalArgumentException("No deleted Project with given ID (" + projectId + ")");

            final ProjectHistoryMgrDB historyDB = new ProjectHistoryMgrDB();
            final Vector<ProjectHistoryView> list = new Vector<ProjectHistoryView>();
            historyDB.loadProjectHistory(_setupUtil.getWebCenterContext(), projectId, list, filterList, sortOrder, isOrderDesc,
                    true);
            return list;
        } catch (final IllegalArgumentException ex) {
            _logger.log(Level.SEVERE, "loadDeletedProjectHistory - project id " + projectId, ex);
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (final SQLException ex) {
            _logger.log(Level.SEVERE, "loadDeletedProjectHistory - project id " + projectId, ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (final Exception ex) {
            _logger.log(Level.SEVERE, "loadDeletedProjectHistory - project id " + projectId, ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Loads for project with given project ID the project document rendering
     * setup (given by xml).
     *
     * @throws WebCenterRemoteException is thrown if parameter check fails or
     *                                  during database access error
     */
    public byte[] loadProjectDocRenderingSetupXML(final String userIdentity,
            final String projectID) throws WebCenterRemoteException {
        byte[] ret = null;
        UserIdUtils.userIdCheck(userIdentity, Level.SEVERE);
        // only the project ID format is checked
        if (!IdGenerator.isIDFormat(projectID)) {
            _logger.log(Level.SEVERE, "Invalid project ID  parameter");
            throw new WebCenterRemoteException(
                    GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid project ID parameter");
        }
        try {
            try {
                _setupUtil.setupWebCenterContext();
            } catch (final SQLException ex) {
                _logger.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(
                        GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
            }

            final ProjectDB db = new ProjectDB();
            try {
                ret = db.loadDocRenderingSetupXML(
                        _setupUtil.getWebCenterContext(), projectID);
            } catch (final SQLException ex) {
                _logger.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            } catch (final Exception ex) {
                _logger.log(Level.SEVERE, ex.getMessage());
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
        } finally {
            _setupUtil.releaseConnections();
        }
        return ret;
    }

    /**
     * Stores for project with given project ID the project document rendering
     * setup (given by xml).
     *
     * @throws WebCenterRemoteException is thrown if parameter check fails or
     *                                  during database access error
     */
    public boolean saveProjectDocRenderingSetupXML(
            final String userIdentity, final String projectID, final byte[] configXml)
            throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity, Level.SEVERE);
        // only the project ID format is checked
        if (!IdGenerator.isIDFormat(projectID)) {
            _logger.log(Level.SEVERE, "Invalid project ID  parameter");
            throw new WebCenterRemoteException(
                    GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid project ID  parameter");
        }
        try {
            try {
                _setupUtil.setupWebCenterContext();
            } catch (final SQLException ex) {
                _logger.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(
                        GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
            }

            final ProjectDB db = new ProjectDB();
            try {
                final boolean returnVal = db.updateDocRenderingSetupXML(
                        _setupUtil.getWebCenterContext(), projectID, configXml);
                return returnVal;
            } catch (final SQLException ex) {
                _logger.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            } catch (final Exception ex) {
                _logger.log(Level.SEVERE, ex.getMessage(), ex);
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
        } finally {
            _setupUtil.releaseConnections();
        }
    }
}
