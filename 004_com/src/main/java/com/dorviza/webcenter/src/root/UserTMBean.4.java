package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.DocVersionCheckoutView;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sql.TransactionEventListener;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(mappedName = "webcenter/ejb/UserTM")
@LocalBean
@Remote(UserTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class UserTMBean implements UserTM {
    private static final Logger _logger = LogMgr.getLogger(UserTMBean.class);
    protected EjbSetup _setupUtil = new EjbSetup();
    protected UserDB _userDB = new UserDB();
    protected GroupDB _groupDB = new GroupDB();
    protected UserInGroupMgrDB _uigMgrDB = new UserInGroupMgrDB();


    /**
     * Loads the own projects list of a user.
     * @param userIdentity the user identity
     * @param userId the unique ID of the user
     * @param filterList specifies the conditions for loading specific data
     * @param alsoTemplates true to include templates with the project list, otherwise false
     * @param maxCount the maximum number of items to be loaded
     * @return the user's own projects
     * @throws WebCenterRemoteException WebCenterRemoteException
     */
    public Vector<Project> loadOwnProjectsList(String userIdentity, String userId, Vector<Criteria> filterList, boolean alsoTemplates, int maxCount) throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userIdentity)) {
            _logger.log(Level.SEVERE, "loadOwnProjectsList - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        if (!StringUtils.checkForValue(userId)) {
            _logger.log(Level.SEVERE, "loadOwnProjectsList - Invalid User ID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
        }
        Vector<Project> list = new Vector<Project>(10, 5);
        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateUserDetails(userIdentity, userId);
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            _logger.log(Level.SEVERE, "err during loadOwnProjectsList", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
        }
        try {
            _userDB.loadOwnProjectsList(_setupUtil.getWebCenterContext(), userId, list, filterList, alsoTemplates, maxCount);
        } catch (IllegalArgumentException ex) {
            _logger.log(Level.SEVERE, "err during loadOwnProjectsList", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "err during loadOwnProjectsList", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "err during loadOwnProjectsList", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }

        return list;
    }

    /**
     * Loads all files that a specific user has checked out.
     * @param userIdentity the user identity
     * @param userId the unique ID of the user
     * @param filterList specifies the conditions for loading specific data
     * @return all files that a user has checked out
     * @throws WebCenterRemoteException WebCenterRemoteException
     */
    public Vector<DocVersionCheckoutView> loadUserCheckoutsList(String userIdentity, String userId, Vector<Criteria> filterList) throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userIdentity)) {
            _logger.log(Level.SEVERE, "loadUserCheckoutsList - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        if (!StringUtils.checkForValue(userId)) {
            _logger.log(Level.SEVERE, "loadUserCheckoutsList - Invalid User ID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
        }
        Vector<DocVersionCheckoutView> list = new Vector<DocVersionCheckoutView>(10, 5);
        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateUser(userIdentity, (short) 25, (short) 1);
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            _logger.log(Level.SEVERE, "err during loadUserCheckoutsList", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
        }
        try {
            DocumentMgrDB dmDB = new DocumentMgrDB();
            dmDB.getMyCheckoutsDocList(_setupUtil.getWebCenterContext(), userId, list);
        } catch (IllegalArgumentException ex) {
            _logger.log(Level.SEVERE, "err during loadUserCheckoutsList", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "err during loadUserCheckoutsList", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "err during loadUserCheckoutsList", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }

        return list;
    }

    /**
     * Loads all the projects that a user is a member of, without the projects the user is owner of.
     * @param userIdentity the user identity
     * @param userId the unique ID of the user
     * @param filterList specifies the conditions for loading specific data
     * @param projectSorting specifies the order of the items
     * @param maxCount the maximum number of items to be loaded
     * @return the projects a user is member of, or null if loading reported failure
     * @throws WebCenterRemoteException WebCenterRemoteException
     */
    public Vector<ProjectView> loadProjectsByUserMember(String userIdentity, String userId, Vector<Criteria> filterList, int projectSorting, int maxCount) throws WebCenterRemoteException {
        return loadProjectsByUser(userIdentity, userId, filterList, projectSorting, false, maxCount);
    }

    /**
     * Loads all the projects that a user is a member of. This call can also include
     * the projects the user is owner of.
     * @param userIdentity the user identity
     * @param userId the unique ID of the user
     * @param filterList specifies the conditions for loading specific data
     * @param projectSorting specifies the order of the items
     * @param includePM true to also include the projects the user is the owner, otherwise false
     * @param maxCount the maximum number of items to be loaded
     * @return the projects a user is member of, or null if loading reported failure
     * @throws WebCenterRemoteException WebCenterRemoteException
     */
    public Vector<ProjectView> loadProjectsByUser(String userIdentity, String userId,
            Vector<Criteria> filterList,
            int projectSorting, boolean includePM,
            int maxCount) throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userIdentity)) {
            _logger.log(Level.SEVERE, "loadProjectsByUser - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        if (!StringUtils.checkForValue(userId)) {
            _logger.log(Level.SEVERE, "loadProjectsByUser - Invalid User ID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
        }
        Vector<ProjectView> list = new Vector<ProjectView>(10, 5);
        boolean retval;
        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateUserDetails(userIdentity, userId);
            retval = false;
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            _logger.logp(Level.SEVERE, "UserTMBean", "loadProjectsByUser", ex.getMessage());
            throw ex;
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            _logger.log(Level.SEVERE, "err during loadProjectsByUser", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
        }
        try {
            ProjectUserMemberMgrDB projDB = new ProjectUserMemberMgrDB();
            retval = projDB.getUsersProjectsByMembership(_setupUtil.getWebCenterContext(), userId, list, filterList, true, false, projectSorting, includePM, maxCount);
        } catch (IllegalArgumentException ex) {
            _logger.log(Level.SEVERE, "err during loadProjectsByUser", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "err during loadProjectsByUser", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "err during loadProjectsByUser", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        if (retval) {
            return list;
        } else {
            return null;
        }
    }

    /**
     * Loads all the templates that a user is a member of.
     * @param userIdentity the user identity
     * @param userId the unique ID of the user
     * @param filterList specifies the conditions for loading specific data
     * @return the list of templates for the specified user, or null if loading reported failure
     * @throws WebCenterRemoteException WebCenterRemoteException
     */
    public Vector<ProjectView> loadTemplatesByUserMember(String userIdentity, String userId, Vector<Criteria> filterList) throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userIdentity)) {
            _logger.log(Level.SEVERE, "loadTemplatesByUserMember - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        if (!StringUtils.checkForValue(userId)) {
            _logger.log(Level.SEVERE, "loadTemplatesByUserMember - Invalid User ID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
        }
        Vector<ProjectView> list = new Vector<ProjectView>(10, 5);
        boolean retval;
        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateUserDetails(userIdentity, userId);
            retval = false;
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            _logger.logp(Level.SEVERE, "UserTMBean", "loadTemplatesByUserMember", ex.getMessage());
            throw ex;
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            _logger.log(Level.SEVERE, "err during loadTemplatesByUserMember", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
        }
        try {
            ProjectUserMemberMgrDB projDB = new ProjectUserMemberMgrDB();
            retval = projDB.getProjectsByMember(_setupUtil.getWebCenterContext(), userId, list, filterList, false, false, 1);
        } catch (IllegalArgumentException ex) {
            _logger.log(Level.SEVERE, "err during loadTemplatesByUserMember", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "err during loadTemplatesByUserMember", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "err during loadTemplatesByUserMember", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        if (retval) {
            return list;
        } else {
            return null;
        }
    }

    /**
     * Adds a user to the specified groups.
     * @param userIdentity the user identity
     * @param userId the unique ID of the user
     * @param groupIdList the unique IDs of the groups
     * @throws WebCenterRemoteException on error
     */
    public void addUserToGroups(String userIdentity, String userId, final Vector<String> groupIdList) throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userIdentity)) {
            _logger.log(Level.SEVERE, "addUserToGroups - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        if (!StringUtils.checkForValue(userId)) {
            _logger.log(Level.SEVERE, "addUserToGroups - Invalid User ID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
        }
        if (groupIdList == null) {
            _logger.log(Level.SEVERE, "addUserToGroups - Invalid User Group parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Group ID List parameter");
        }
        try {
            _setupUtil.validateUser(userIdentity, (short) 5, (short) 2);
            _setupUtil.setupWebCenterContext();
            final AppContext ctx = _setupUtil.getWebCenterContext();
            final boolean userIsAdmin = _userDB.isAdmin(ctx, userId);
            TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>() {
                @Override
                public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
                    try {
                        _uigMgrDB.addUserToGroups(ctx, userId, groupIdList);
                        t.addListener(new TransactionEventListener() {
                            public void commitEvent(TransactionEventListener.CommitInfo info) {
                                try {
                                    boolean isAdminGroup = false;
                                    for (String groupId : groupIdList) {
                                        if (_groupDB.isAdmin(ctx, groupId)) {
                                            isAdminGroup = true;
                                        }
                                    }
                                    if (info.real()) {
                                        if (isAdminGroup) {
                                            // the user is being added to an admin group
                                            // force the user logout
                                            if (!userIsAdmin)
                                                AccessControlMgr.getInstance().logoutUser(ctx, userId, LoginMethod.LogoutBy.FORCE_ADMIN);
                                        } else {
                                            Vector<Group> groupsForAdding = new Vector<Group>(groupIdList.size());
                                            if (new GroupMgrDB().loadSpecifiedGroupList(_setupUtil.getWebCenterContext(), groupIdList, groupsForAdding))
                                                AccessControlMgr.getInstance().addUserGroups(userId, groupsForAdding);
                                            AccessControlMgr.getInstance().cleanupUserPermissions(userId);
                                            AccessControlMgr.getInstance().resetMenu(userId);
                                        }
                                    }
                                } catch (SQLException ex) {
                                    _logger.log(Level.SEVERE, "UserTMBeann:addUserToGroups", ex);
                                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
                                } catch (Exception ex) {
                                    _logger.log(Level.SEVERE, "UserTMBeann:addUserToGroups", ex);
                                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
                                }
                            }

                            public void exception(TransactionEventListener.CommitInfo info, Exception e) {
                            }

                            public TransactionEventListener.Type[] interest() {
                                return new TransactionEventListener.Type[]{TransactionEventListener.Type.COMMIT};
                            }
                        });
                    } catch (SQLException ex) {
                        throw ex;
                    } catch (WebCenterRemoteException ex) {
                        throw ex;
                    } catch (Exception ex) {
                        _logger.log(Level.SEVERE, "UserTMBeann:addUserToGroups", ex);
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
                    }
                    return null;
                }
            });
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "UserTMBean:addUserToGroups", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
        } catch (WebCenterRemoteException ex) {
            _logger.log(Level.SEVERE, "UserTMBean:addUserToGroups", ex);
            throw ex;
        } finally {
            _setupUtil.releaseConnections();
        }


    }

    /**
     * Returns true if the user belongs to a group given a specified list of groups.
     * @param userIdentity the user identity
     * @param userName the user name
     * @param groupNameList a list of group names
     * @return true if the user is a member of one of the groups
     * @throws WebCenterRemoteException WebCenterRemoteException
     */
    public boolean existUserInGroups(String userIdentity, String userName, Vector<String> groupNameList) throws WebCenterRemoteException {
        boolean userExistInGroups = false;

        if (!StringUtils.checkForValue(userName)) {
            _logger.log(Level.SEVERE, "existUserInGroups - Invalid User Name parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Name parameter");
        }

        if (VectorUtils.isEmptyOrNull(groupNameList)) {
            _logger.log(Level.SEVERE, "existUserInGroups - Invalid Group Name parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Group Name List parameter");
        }

        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            _logger.log(Level.SEVERE, "err during existUserInGroups", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
        }

        try {
            UserInGroupDB userInGroupDB = new UserInGroupDB();
            UserInGroup userInGroup = new UserInGroup();

            if (groupNameList != null) {
                for (int i = 0; i < groupNameList.size(); i++) {
                    String groupName = (String) groupNameList.elementAt(i);

                    if (userInGroupDB.findUserInGroup(_setupUtil.getWebCenterContext(), userName, groupName, userInGroup)) {
                        userExistInGroups = true;
                        break;
                    }
                }
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "err during existUserInGroups", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "err during existUserInGroups", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }


        return userExistInGroups;
    }
}
