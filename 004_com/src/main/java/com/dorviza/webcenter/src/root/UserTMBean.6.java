package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.FolderUserPermissionView;
import com.dorviza.webcenter.src.root.view.ProjectUserPermissionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sql.TransactionEventListener;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Hashtable;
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
 * Bean-managed transactions: the container opens none, so writes must go through
 * TransactionUtil.withTransaction, as reassignProjectOwner does.
 */
@Stateless(mappedName = "webcenter/ejb/UserTM")
@LocalBean
@Remote(UserTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class UserTMBean implements UserTM {
    private static final Logger _logger;
    /**
     * Holds the per-call context and connections; every public method must end with
     * releaseConnections on all paths, success or failure.
     */
    protected EjbSetup _setupUtil = new EjbSetup();
    protected UserMgrDB _userMgrDB = new UserMgrDB();
    protected ProjectUserPermissionMgrDB _projUserPermDB = new ProjectUserPermissionMgrDB();
    protected FolderUserPermissionMgrDB _folderUserMgrDB = new FolderUserPermissionMgrDB();
    @EJB
    private IndexModifierBean indexModifier;
///////////////////////////////////////////////
    /////////// Access Right Management //////////
    //////////////////////////////////////////////

    /**
     * <b> Assigns the projects which are owned by the Currene PM to a New PM. </b>
     * <p/>
     * <b>Note:</b>This operation can only be performed by project managers.
     *
     * @param userIdentity   user identity to be used for all operations
     * @param oldProjectOwnerId Id of the 'current' project owner
     * @param newProjectOwnerId Id of the 'new' Project owner of the projects which are currently managed by old PM
     */
    @Override
    public void reassignProjectOwner(String userIdentity,
                                     final String oldProjectOwnerId, final String newProjectOwnerId)
            throws WebCenterRemoteException {

        // Each parameter is checked before any context or connection is set up, so these early
        // throws need no cleanup; the first invalid parameter decides the message.
        if (!StringUtils.checkForValue(userIdentity)) {
            _logger.log(Level.SEVERE, "reassignProjectOwner - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

        }

        if (!StringUtils.checkForValue(oldProjectOwnerId)) {
            _logger.log(Level.SEVERE, "reassignProjectOwner - Invalid 'Current PM' User ID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid 'Current PM' User ID parameter");

        }

        if (!StringUtils.checkForValue(newProjectOwnerId)) {
            _logger.log(Level.SEVERE, "reassignProjectOwner - Invalid 'New PM' User ID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid 'New PM' User ID parameter");
        }


        try {
            this._setupUtil.setupWebCenterContext();
            // Only project managers may reassign; this is checked before the transaction opens, so
            // a refused caller changes nothing.
            this._setupUtil.validateProjectMgr(userIdentity);
            // Kept final so the commit listener can still use this context after the transaction
            // body has returned.
            final AppContext ctx = this._setupUtil.getWebCenterContext();
            // Everything inside exec runs as one transaction on this connection; the reassignment
            // and both permission cleanups succeed or fail together.
            TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>() {
                public Void exec(SubTransaction t)
                        throws SQLException, WebCenterRemoteException {
                    // Collect the projects of the current project mgr so that they
                    // can be reindexed once the transaction has been committed
                    final Hashtable<String, String> recrawlableProjects = new Hashtable<String, String>();
                    try {

                        // Must run before the reassignment: it collects by the old owner's ID, so
                        // the set reflects that owner's projects as they stood before ownership
                        // moved.
                        getUserManagedProjects(_setupUtil.getWebCenterContext(), oldProjectOwnerId, recrawlableProjects);
                        _userMgrDB.reassignProjectOwner(_setupUtil.getWebCenterContext(),
                                oldProjectOwnerId, newProjectOwnerId);

                        // clean up the permissions of both the old and the new pm
                        AccessControlMgr.getInstance().cleanupUserPermissions(oldProjectOwnerId);
                        AccessControlMgr.getInstance().cleanupUserPermissions(newProjectOwnerId);


                        // Reindexing is deferred to the commit event, so a rolled-back
                        // reassignment never touches the index.
                        t.addListener(new TransactionEventListener() {
                            public void commitEvent(CommitInfo info) {
                                // The commit has already happened here, so a reindex failure is
                                // only logged and does not undo the reassignment or reach the
                                // caller.
                                try {
                                    for (String keys : recrawlableProjects.keySet()) {

                                        indexModifier.updateProject(ctx, keys, true, false);
                                    }
                                } catch (Exception e) {
                                    _logger.logp(Level.SEVERE, "UserTMBean", "reassignProjectOwner", e.getMessage());
                                }
                            }

                            public void exception(CommitInfo info, Exception e) {

                            }

                            // Only COMMIT is requested, so exception() above is not where failures
                            // of this listener surface.
                            @Override
                            public Type[] interest() {
                                return new Type[]{Type.COMMIT};
                            }
                        });
                        // Void result; callers get nothing back.
                        return null;
                    } catch (IllegalArgumentException ex) {
                        _logger.log(Level.SEVERE, "err during reassignProjectOwner", ex);
                        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
                    } catch (SQLException ex) {
                        // Passed through unwrapped so withTransaction receives the original
                        // SQLException instead of a WebCenterRemoteException.
                        throw ex;
                    } catch (Exception ex) {
                        _logger.log(Level.SEVERE, "err during reassignProjectOwner", ex);
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
                    }
                }
            });
        } catch (WebCenterRemoteException ex) {
            // Already tagged exceptions are rethrown unchanged; only other exceptions are
            // rewrapped as UNKNOWN_EXCEPTION below.
            _logger.log(Level.SEVERE, "err during reassignProjectOwner", ex);
            throw ex;
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "err during reassignProjectOwner", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        } finally {
            // Runs on every outcome, and only after withTransaction has returned, so commit
            // listeners run while the context is still open.
            this._setupUtil.releaseConnections();
        }
    }


    /**
     * Loads a project member access permissions.
     *
     * @param userIdentity user identity to be used for all operations
     * @param projectId    project ID
     * @param memberId     member ID
     */
    @Override
    public ProjectUserPermissionView loadProjectPermissionsForMember(String userIdentity, String projectId, String memberId)
            throws WebCenterRemoteException {

        if (!StringUtils.checkForValue(userIdentity)) {
            _logger.log(Level.SEVERE, "ProjectUserPermissionView - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        if (!StringUtils.checkForValue(memberId)) {
            _logger.log(Level.SEVERE, "ProjectUserPermissionView - Invalid Member ID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Member ID parameter");
        }

        if (!StringUtils.checkForValue(projectId)) {
            _logger.log(Level.SEVERE, "ProjectUserPermissionView - Invalid Project ID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
        }

        // Stays null if the lookup finds nothing; the method then returns null rather than
        // throwing.
        ProjectUserPermissionView userPermView = null;
        try {
            this._setupUtil.setupWebCenterContext();

            // The setup phase has no finally, so every failure path below must release connections
            // itself before throwing.
            this._setupUtil.validateProject(userIdentity, projectId, (short) 1);

        } catch (WebCenterRemoteException ex) {
            // without project access, templates still allow project managers to see the permissions
            try {
                // Fallback when normal project access is refused: a template project is still
                // visible to any project manager, while an ordinary project rethrows the original
                // refusal.
                TemplateDB templateDB = new TemplateDB();
                boolean isProjTemplate = templateDB.isProjectTemplate(this._setupUtil.getWebCenterContext(), projectId);
                if (isProjTemplate) {
                    _setupUtil.validateProjectMgr(userIdentity);
                } else {
                    _setupUtil.releaseConnections();
                    _logger.log(Level.SEVERE, "err during loadProjectPermissionsForMember", ex);
                    // This rethrow is caught by the WebCenterRemoteException handler just below,
                    // which rethrows it unchanged.
                    throw ex;
                }
            } catch (WebCenterRemoteException x) {
                _setupUtil.releaseConnections();
                throw x;
            } catch (SQLException x) {
                _setupUtil.releaseConnections();
                // A database error while checking template status rethrows the original access
                // refusal, not the SQL error.
                throw ex;
            } catch (Exception x) {
                _setupUtil.releaseConnections();
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWN_EXCEPTION, x.getMessage());
            }
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            _logger.log(Level.SEVERE, "err during loadProjectPermissionsForMember", ex);
            throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        }

        // Reached only when access was granted; this finally releases connections for the lookup,
        // and the setup phase above has already released them on its own failures.
        try {

            userPermView = this._projUserPermDB.loadProjectUserPermissionForMember(this._setupUtil.getWebCenterContext(),
                    projectId, memberId);

        } catch (IllegalArgumentException ex) {
            _logger.log(Level.SEVERE, "err during loadProjectPermissionsForMember", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "err during loadProjectPermissionsForMember", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "err during loadProjectPermissionsForMember", ex);
            throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        } finally {
            this._setupUtil.releaseConnections();
        }

        return userPermView;
    }

    /**
     * Loads a user access permissions.
     *
     * @param userIdentity user identity to be used for all operations
     * @param projectId    project ID
     * @param userId       user ID
     */
    @Override
    public ProjectUserPermissionView loadProjectPermissions(String userIdentity,
                                                            String projectId, String userId)
            throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userIdentity)) {
            _logger.log(Level.SEVERE, "loadProjectPermissions - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        if (!StringUtils.checkForValue(userId)) {
            _logger.log(Level.SEVERE, "loadProjectPermissions - Invalid User ID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
        }
        if (!StringUtils.checkForValue(projectId)) {
            _logger.log(Level.SEVERE, "loadProjectPermissions - Invalid Project ID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
        }

        ProjectUserPermissionView userPermView = null;

        // Same access rule as loadProjectPermissionsForMember: ordinary project access, or project
        // manager rights when the project is a template.
        try {
            this._setupUtil.setupWebCenterContext();

            this._setupUtil.validateProject(userIdentity, projectId, (short) 1);
        } catch (WebCenterRemoteException ex) {
            // without project access, templates still allow project managers to see the permissions
            try {
                TemplateDB templateDB = new TemplateDB();
                boolean isProjTemplate = templateDB.isProjectTemplate(this._setupUtil.getWebCenterContext(), projectId);
                // Template fallback; if the project is not a template, the original refusal is
                // rethrown below.
                if (isProjTemplate) {
                    _setupUtil.validateProjectMgr(userIdentity);
                } else {
                    _setupUtil.releaseConnections();
                    _logger.log(Level.SEVERE, "err during loadProjectPermissions", ex);
                    throw ex;
                }
            } catch (WebCenterRemoteException x) {
                _setupUtil.releaseConnections();
                throw x;
            } catch (SQLException x) {
                _setupUtil.releaseConnections();
                // As above, a database error during the template check surfaces as the original
                // access refusal.
                throw ex;
            } catch (Exception x) {
                _setupUtil.releaseConnections();
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWN_EXCEPTION, x.getMessage());
            }
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            _logger.log(Level.SEVERE, "err during loadProjectPermissions", ex);
            throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        }

        try {
            // Looks up the permission by user, where loadProjectPermissionsForMember looks it up
            // by member.
            userPermView = this._projUserPermDB.findProjectUserPermission(
                    this._setupUtil.getWebCenterContext(), projectId, userId
            );
        } catch (IllegalArgumentException ex) {
            _logger.log(Level.SEVERE, "err during loadProjectPermissions", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "err during loadProjectPermissions", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "err during loadProjectPermissions", ex);
            throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        } finally {
            this._setupUtil.releaseConnections();
        }

        return userPermView;
    }

    /**
     * Loads all directories privileges defined for a user/group.
     *
     * @param userIdentity user identity to be used for all operations
     * @param projectID    project ID
     * @param memberID     member ID
     * @param filterList   filtering parameters
     */
    @Override
    public Vector<FolderUserPermissionView> loadAllFoldersPermissionsForMember(String userIdentity,
                                                                               String projectID, String memberID, Vector<Criteria> filterList)
            throws WebCenterRemoteException {
        // check for parameters
        if (!StringUtils.checkForValue(userIdentity)) {
            _logger.log(Level.SEVERE, "loadAllFoldersPermissionsForMember - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        if (!StringUtils.checkForValue(projectID)) {
            _logger.log(Level.SEVERE, "loadAllFoldersPermissionsForMember - Invalid Project ID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
        }

        if (!StringUtils.checkForValue(memberID)) {
            _logger.log(Level.SEVERE, "loadAllFoldersPermissionsForMember - Invalid Member ID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Member ID parameter");
        }

        // Same access rule with template fallback as the project permission loaders.
        try {
            this._setupUtil.setupWebCenterContext();

            this._setupUtil.validateProject(userIdentity, projectID, (short) 1);

        } catch (WebCenterRemoteException ex) {
            // without project access, templates still allow project managers to see the permissions
            try {
                TemplateDB templateDB = new TemplateDB();
                boolean isProjTemplate = templateDB.isProjectTemplate(this._setupUtil.getWebCenterContext(), projectID);
                if (isProjTemplate) {
                    _setupUtil.validateProjectMgr(userIdentity);
                } else {
                    _setupUtil.releaseConnections();
                    _logger.log(Level.SEVERE, "err during loadAllFoldersPermissionsForMember", ex);
                    throw ex;
                }
            } catch (WebCenterRemoteException x) {
                _setupUtil.releaseConnections();
                throw x;
            } catch (SQLException x) {
                _setupUtil.releaseConnections();
                // A database error during the template check rethrows the original access refusal.
                throw ex;
            } catch (Exception x) {
                _setupUtil.releaseConnections();
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWN_EXCEPTION, x.getMessage());
            }
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            _logger.log(Level.SEVERE, "err during loadAllFoldersPermissionsForMember", ex);
            throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        }

        // Filled in by the DB call; it is returned only if that call reports success.
        Vector<FolderUserPermissionView> list = new Vector<FolderUserPermissionView>();
        boolean retval = false;
        try {

            retval = this._folderUserMgrDB.loadAllFoldersUserPermissionsForMember(this._setupUtil.getWebCenterContext(),
                    projectID, memberID, list);
        } catch (IllegalArgumentException ex) {
            _logger.log(Level.SEVERE, "err during loadAllFoldersPermissionsForMember", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "err during loadAllFoldersPermissionsForMember", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "err during loadAllFoldersPermissionsForMember", ex);
            throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        } finally {
            this._setupUtil.releaseConnections();
        }

        // When the DB call reports false, callers get null rather than an empty list, so they must
        // check for null.
        if (retval) {
            return list;
        }
        return null;
    }

    /**
     * Loads a project folder/member access permission.
     *
     * @param userIdentity user identity to be used for all operations
     * @param projectID    project ID
     * @param folderID     folder ID
     * @param memberID     member ID
     */
    @Override
    public FolderUserPermissionView loadProjectFolderPermissionsForMember(String userIdentity,
                                                                          String projectID, String folderID, String memberID)
            throws WebCenterRemoteException {

        if (!StringUtils.checkForValue(userIdentity)) {
            _logger.log(Level.SEVERE, "loadProjectFolderPermissionsForMember - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        if (!StringUtils.checkForValue(projectID)) {
            _logger.log(Level.SEVERE, "loadProjectFolderPermissionsForMember - Invalid Project ID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
        }

        if (!StringUtils.checkForValue(folderID)) {
            _logger.log(Level.SEVERE, "loadProjectFolderPermissionsForMember - Invalid Folder ID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Folder ID parameter");
        }

        if (!StringUtils.checkForValue(memberID)) {
            _logger.log(Level.SEVERE, "loadProjectFolderPermissionsForMember - Invalid Member ID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Member ID parameter");
        }

        FolderUserPermissionView permView = null;

        try {
            this._setupUtil.setupWebCenterContext();
            // Unlike the project-level loaders, there is no template fallback here: any access
            // refusal is rethrown after releasing connections.
            this._setupUtil.validateProject(userIdentity, projectID, (short) 1);
        } catch (WebCenterRemoteException ex) {
            this._setupUtil.releaseConnections();
            _logger.log(Level.SEVERE, "err during loadProjectFolderPermissionsForMember", ex);
            throw ex;
        } catch (Exception ex) {
            this._setupUtil.releaseConnections();
            _logger.log(Level.SEVERE, "err during loadProjectFolderPermissionsForMember", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        }

        try {

            // projectID serves only the access check above; the lookup itself is by folder and
            // member, so the folder is not checked against that project here.
            permView = this._folderUserMgrDB.loadProjectFolderUserPermissionForMember(this._setupUtil.getWebCenterContext(),
                    folderID, memberID);
        } catch (IllegalArgumentException ex) {
            _logger.log(Level.SEVERE, "err during loadProjectFolderPermissionsForMember", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "err during loadProjectFolderPermissionsForMember", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "err during loadProjectFolderPermissionsForMember", ex);
            throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        } finally {
            this._setupUtil.releaseConnections();
        }

        return permView;
    }

    /**
     * Loads a project folder/user access permission.
     *
     * @param userIdentity user identity to be used for all operations
     * @param projectID    project ID
     * @param folderID     folder ID
     * @param userID       user ID
     */
    @Override
    public FolderUserPermissionView loadProjectFolderPermissions(String userIdentity,
                                                                 String projectID, String folderID, String userID)
            throws WebCenterRemoteException {

        if (!StringUtils.checkForValue(userIdentity)) {
            _logger.log(Level.SEVERE, "loadProjectFolderPermissions - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        if (!StringUtils.checkForValue(projectID)) {
            _logger.log(Level.SEVERE, "loadProjectFolderPermissions - Invalid Project ID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
        }

        if (!StringUtils.checkForValue(folderID)) {
            _logger.log(Level.SEVERE, "loadProjectFolderPermissions - Invalid Folder ID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Folder ID parameter");
        }

        if (!StringUtils.checkForValue(userID)) {
            _logger.log(Level.SEVERE, "loadProjectFolderPermissions - Invalid User ID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
        }

        FolderUserPermissionView permView = null;

        try {
            this._setupUtil.setupWebCenterContext();
            // No template fallback; a refused caller gets the validation error unchanged.
            this._setupUtil.validateProject(userIdentity, projectID, (short) 1);
        } catch (WebCenterRemoteException ex) {
            this._setupUtil.releaseConnections();
            _logger.log(Level.SEVERE, "err during loadProjectFolderPermissions", ex);
            throw ex;
        } catch (Exception ex) {
            this._setupUtil.releaseConnections();
            _logger.log(Level.SEVERE, "err during loadProjectFolderPermissions", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        }

        try {
            // Unlike loadProjectFolderPermissionsForMember, this lookup also receives projectID
            // along with folder and user.
            permView = this._folderUserMgrDB.findProjectFolderUserPermission(this._setupUtil.getWebCenterContext(),
                    projectID, folderID, userID);
        } catch (IllegalArgumentException ex) {
            _logger.log(Level.SEVERE, "err during loadProjectFolderPermissions", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "err during loadProjectFolderPermissions", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "err during loadProjectFolderPermissions", ex);
            throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        } finally {
            this._setupUtil.releaseConnections();
        }

        return permView;
    }

   
    static {
        // Assigned once when the class loads, before any bean method can use it.
        _logger = LogMgr.getLogger(UserTMBean.class);

    }
}
