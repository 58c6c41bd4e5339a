/*
 * Manages viewer workspaces for EJB clients: listing, loading, saving and deleting them, working
 * out which workspaces apply when a user views a document version, and a one-time migration of
 * viewer style settings into workspace settings. Each public call runs inside EjbSetup.withContext
 * or withContextNoReturn, which supplies the AppContext used by WorkspaceMgrDB and the other DB
 * helpers. A workspace id can be referenced from the WC_VIEWER_WORKSPACE user preference, from
 * role viewer workspaces and from two system default keys. getWorkspaceDependenciesImpl collects
 * those references, and delete uses it to clear them before removing the workspace.
 */
package com.dorviza.webcenter.viewer;

import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.flexibleadmin.FlexibleAdminRight;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.root.UserProfile;
import com.dorviza.webcenter.src.root.UserProfileDB;
import com.dorviza.webcenter.src.root.UserProfileMgrDB;
import com.dorviza.webcenter.src.root.UserProfileRecord;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.GroupMgrDB;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.root.ProjectTM;
import com.dorviza.webcenter.src.root.UserProfileTMBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

@Stateless(name = "WorkspaceMgr")
@LocalBean
@Remote(WorkspaceMgr.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class WorkspaceMgrBean implements WorkspaceMgr {

    private Logger _logger = Logger.getLogger(WorkspaceMgrBean.class.getName());

    /**
     * Profile default key whose value "1" records that migrateViewerStylePreferenceToWorkspaces
     * has already run.
     */
    public static final String WC_VIEWER_STYLE_TO_WORKSPACES_MIGRATED = "WC_VIEWER_STYLE_TO_WORKSPACES_MIGRATED";

    @EJB
    private UserProfileTMBean _userProfileTM;

    @EJB
    private ProjectTM _projectTM;
    /**
     * Set up in ejbCreate and later used to check project view permission in
     * loadWorkspaceIdsForDocumentVersion.
     */
    protected EjbSetup _setupUtil = new EjbSetup();

    /**
     * Persistence helper to which the load, save and delete calls hand the AppContext.
     */
    private WorkspaceMgrDB workspaceMgr = new WorkspaceMgrDB();

    @PostConstruct
    public void ejbCreate() {
        try {
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            // Any setup failure is rethrown as a WebCenterRemoteException tagged
            // APP_CONTEXT_INIT_EXCEPTION.
            throw new WebCenterRemoteException(
                    com.valvonex.wc.ejb.GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex);
        }
    }

    public @WCRUser List<Workspace> loadWorkspacesByIds(String userIdentity, Collection<String> ids)
            throws WebCenterRemoteException {
        return EjbSetup.withContext((ctx, setupUtil) -> workspaceMgr.loadWorkspacesByIds(ctx, ids));
    }

    @Override
    public @WCRUser List<String> loadWorkspaceIdsForDocumentVersion(String userIdentity, String docVerID)
            throws WebCenterRemoteException {
        // Builds the list in priority order. An unregistered user's configured workspace alone
        // ends the search. Otherwise the personal preference comes first, then role workspaces
        // from qualifying projects, and the system default only when nothing else was found.
        // Example: a registered user with personal workspace P, in two viewable projects whose
        // roles point to R1 and R2, gets [P, R1, R2]; with no valid values except a valid system
        // default S, the result is [S].
        return EjbSetup.withContext((ctx, setupUtil) -> {
            List<String> ids = new ArrayList<>();

            //give priority to unregistered user workspaces
            //if the workspace for user is not blank, give it priority
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            String userID = aco.getUserId();
            if (!aco.isRegisteredUser()) {
                ProfileDefaultDB profileDefaultDB = new ProfileDefaultDB();
                String unregisteredWorkspaceId = profileDefaultDB.loadKey(ctx, "WC_VIEWER_WORKSPACE_UNREGISTERED_USER");
                // If the unregistered-user key holds no valid id, an unregistered user falls
                // through to the same lookups as a registered one.
                if (IdGenerator.isIDFormat(unregisteredWorkspaceId)) {
                    ids.add(unregisteredWorkspaceId);
                    return ids;
                }
            }

            //then personal
            UserProfile profile = _userProfileTM.loadByUserIdLocal(userID);
            String personalWorkspace = profile.getValue("WC_VIEWER_WORKSPACE");
            // A preference value that fails the id format check is skipped rather than added.
            if (IdGenerator.isIDFormat(personalWorkspace)) {
                ids.add(personalWorkspace);
            }

            //get projects using docverID, then roles
            ProjectMgrDB pdm = new ProjectMgrDB();

            Vector<Project> projects = new Vector<>();
            pdm.loadProjectsUsingDocVersion(ctx, docVerID, projects, true);
            Vector<Group> roles;
            Iterator<Project> it = projects.iterator();
            while (it.hasNext()) {
                Project o = it.next();
                // Only projects the user may VIEW contribute role workspaces; ids are not
                // deduplicated, so two roles sharing one workspace add it twice.
                if (_setupUtil.isValidProject(userIdentity, o.getObjectID(), Permission.VIEW)) {

                    roles = _projectTM.loadRolesInProjectByUser(userIdentity, o.getObjectID());
                    for (Group role : roles) {
                        if (IdGenerator.isIDFormat(role.getViewerWorkspace())) {
                            ids.add(role.getViewerWorkspace());
                        }
                    }
                }
            }

            //then system defaults
            if (ids.size() == 0) {
                ProfileDefaultDB profileDefaultDB = new ProfileDefaultDB();
                String systemWorkspace = profileDefaultDB.loadKey(ctx, "WC_VIEWER_WORKSPACE");
                if (IdGenerator.isIDFormat(systemWorkspace)) {
                    ids.add(systemWorkspace);
                }
            }

            return ids;
        });
    }

    @Override
    @WCRAdmin({FlexibleAdminRight.ROLES, FlexibleAdminRight.USERS})
    public List<Workspace> loadWorkspaces(String userIdentity) throws WebCenterRemoteException {
        return EjbSetup.withContext((ctx, setupUtil) -> workspaceMgr.loadWorkspaces(ctx));
    }

    @Override
    @WCRAdmin({FlexibleAdminRight.ROLES, FlexibleAdminRight.USERS})
    public Workspace save(String userIdentity, Workspace workspace) throws WebCenterRemoteException {
        return EjbSetup.withContext((ctx, setupUtil) -> workspaceMgr.save(ctx, workspace));
    }

    @Override
    @WCRAdmin(FlexibleAdminRight.USERS)
    public void delete(String userIdentity, String id) throws WebCenterRemoteException {
        // Clearing references and deleting the workspace run inside one
        // TransactionUtil.withTransaction call on the context's connection.
        EjbSetup.withContextNoReturn((ctx, setupUtil) -> TransactionUtil.withTransaction(_logger, ctx.getConnection(), t -> {
            try {
                UserProfileDB userProfileDB = new UserProfileDB();
                GroupDB groupDB = new GroupDB();
                ProfileDefaultDB profileDefaultDB = new ProfileDefaultDB();
                //delete related entities that refer to the workspace
                WorkspaceDependencies dependencies = getWorkspaceDependenciesImpl(ctx, id);
                List<UserProfileRecord> users = dependencies.getUserPreferences();
                for (UserProfileRecord profileRecord : users) {
                    userProfileDB.deleteSingleUserProfileValue(ctx, "WC_VIEWER_WORKSPACE", profileRecord.getUserID());
                }

                List<Group> roles = dependencies.getRoles();
                for (Group role : roles) {
                    // Roles are kept; only their viewer workspace reference is set to an empty
                    // string and written back.
                    role.setViewerWorkspace("");
                    groupDB.update(ctx, role);
                }

                // If the workspace is either system default, both keys are reset together: the
                // registered default to Default and the unregistered-user default to empty.
                if (dependencies.isUsedAsSystemDefault()) {
                    profileDefaultDB.updateProfile(ctx, "WC_VIEWER_WORKSPACE", "Default");
                    profileDefaultDB.updateProfile(ctx, "WC_VIEWER_WORKSPACE_UNREGISTERED_USER", "");
                }

                // The workspace itself is removed only after the references to it have been
                // cleared.
                workspaceMgr.delete(ctx, id);
            } catch (Exception e) {
                // Any failure, including SQL errors from the clean-up, is rethrown as an
                // UNKNOWN_EXCEPTION.
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
            }
            return null;
        }));
    }

    @Override
    public WorkspaceDependencies getWorkspaceDependencies(String userIdenity, String id) {
        return EjbSetup.withContext((ctx, setupUtil) -> getWorkspaceDependenciesImpl(ctx, id));
    }

    /**
     * Gathers three kinds of reference to a workspace: roles whose viewer workspace is the id,
     * users whose preference is it, and whether either system default key names it.
     */
    private WorkspaceDependencies getWorkspaceDependenciesImpl(AppContext ctx, String id) throws SQLException, Exception {
        WorkspaceDependencies dependencies = new WorkspaceDependencies();

        GroupMgrDB groupMgr = new GroupMgrDB();
        dependencies.setRoles(groupMgr.getRolesUsingWorkspace(ctx, id));

        UserProfileMgrDB userProfileMgr = new UserProfileMgrDB();
        dependencies.setUserPreferences(userProfileMgr.getUsersUsingWorkspace(ctx, id));

        ProfileDefaultDB profileDefaultDB = new ProfileDefaultDB();
        String systemWorkspace = profileDefaultDB.loadKey(ctx, "WC_VIEWER_WORKSPACE");
        String systemWorkspaceUnregisteredUser = profileDefaultDB.loadKey(ctx, "WC_VIEWER_WORKSPACE_UNREGISTERED_USER");
        // Each key must pass the id format check before it is compared with the id.
        if ((IdGenerator.isIDFormat(systemWorkspace) && systemWorkspace.equals(id)) ||
                (IdGenerator.isIDFormat(systemWorkspaceUnregisteredUser) && systemWorkspaceUnregisteredUser.equals(id))) {
            dependencies.setUsedAsSystemDefault(true);
        }
        return dependencies;
    }

    /**
     * If necessary, migrates the admin-level WC_VIEWER_STYLE value and the
     * user-level viewer style preferences into the WC_VIEWER_WORKSPACE key.
     */
    @Override
    public void migrateViewerStylePreferenceToWorkspaces() {
        EjbSetup.withContextNoReturn((ctx, setupUtil) -> {
            // Ids of the normal and the 'Restricted' workspaces.
            String normalWorkspace = "00001_0000000001";
            String restrictedWorkspace = "00001_0000000002";

            ProfileDefaultDB profileDefaultDB = new ProfileDefaultDB();
            UserProfileDB userProfileDB = new UserProfileDB();
            UserProfileMgrDB userProfileMgrDB = new UserProfileMgrDB();

            // The whole migration body runs only while this flag does not read "1".
            boolean didMigrationHappen = "1".equals(profileDefaultDB.loadKey(ctx, WC_VIEWER_STYLE_TO_WORKSPACES_MIGRATED));

            if (!didMigrationHappen) {
                // Read the global style
                // If it's Restricted or Simplified, we map it to the
                //  'Restricted' workspace; otherwise, we map it to the normal workspace.
                //  We'll insert this as the new WC_VIEWER_WORKSPACE system default.
                String globalViewerStyle = profileDefaultDB.loadKey(ctx, "WC_VIEWER_STYLE");
                // A global style of Restricted or Simplified maps to the restricted workspace, and
                // any other value, including none, maps to the normal workspace. The result is
                // inserted, not updated, as the system default.
                profileDefaultDB.insert(ctx, "WC_VIEWER_WORKSPACE",
                        "Restricted".equals(globalViewerStyle) || "Simplified".equals(globalViewerStyle) ? restrictedWorkspace : normalWorkspace);

                // Find any preference pointing to different style value for any user,
                //  map it onto the respective workspace,
                //  and persist it.

                List<UserProfileRecord> newProfileRecords = new ArrayList<>();
                List<UserProfileRecord> userProfileRecords = userProfileMgrDB.loadProfileRecordsByKey(ctx, "WC_VIEWER_STYLE");
                // Each stored style preference yields one new WC_VIEWER_WORKSPACE record for the
                // same user, mapped by the same rule as the global style. Example: a user with
                // style Simplified gets the restricted workspace and has their style value
                // rewritten to Restricted; any other style value gets the normal workspace.
                for (UserProfileRecord userProfileRecord : userProfileRecords) {
                    UserProfileRecord workspacePreference = new UserProfileRecord();
                    workspacePreference.setUserID(userProfileRecord.getUserID());
                    workspacePreference.setProfileName("WC_VIEWER_WORKSPACE");
                    String viewerStyleValue = userProfileRecord.getProfileValue();
                    workspacePreference.setProfileValue("Restricted".equals(viewerStyleValue) || "Simplified".equals(viewerStyleValue) ? restrictedWorkspace : normalWorkspace);
                    newProfileRecords.add(workspacePreference);

                    if ("Simplified".equals(viewerStyleValue)) {
                        userProfileRecord.setProfileValue("Restricted");
                        userProfileDB.update(ctx, userProfileRecord);
                    }
                }
                // New records are inserted only after the loop, each with a fresh user profile id
                // from the context's id generator for this site.
                for (UserProfileRecord newEntry : newProfileRecords)
                    userProfileDB.insert(ctx, ctx.getIdGenerator().getNextUserProfileID(ctx.getSiteID()), newEntry);

                // Add the migration completion flag.
                profileDefaultDB.insert(ctx, WC_VIEWER_STYLE_TO_WORKSPACES_MIGRATED, "1");
            }
        });
    }
}
