/*
 * Declares remote user calls: saving and finding users, loading roles, profiles, groups, projects,
 * checkouts and permissions, changing group membership, bulk activation and copying preferences
 * between users. Every method takes a session id first. The amI checks take nothing else, while
 * isAdmin and isProjectManager also take a user id. Paged loads take a start index with a pack
 * size or limit, and loadProjectsMemberByPage returns a Long paired with one page of views.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.DocVersionCheckoutView;
import com.dorviza.webcenter.src.root.view.FolderUserPermissionView;
import com.dorviza.webcenter.src.root.view.ProjectUserPermissionView;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.root.view.UserManagementHistoryView;
import com.dorviza.webcenter.src.root.view.UserView;
import com.valvonex.wc.ejb.WebCenterBulkException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public interface UserTM {
    /**
     * String published for locating an implementation of these calls through a JNDI lookup.
     */
    String JNDI_NAME = "webcenter/ejb/UserTM";
    /**
     * Short labels naming preference groups; multipleApplyUserPreferences takes its choices as a
     * Map from String to Boolean, and these labels fit as its keys.
     */
    String APPLY_LANG = "Lang";
    String APPLY_UNITS = "Units";
    String APPLY_START_PAGE = "StartPage";
    String APPLY_MENU = "UserMenu";
    String APPLY_HOME_PAGE = "HomePage";
    String APPLY_VIEWER_PREFERENCES = "ViewerPrefs";
    String APPLY_COLLADA_VIEWER_PREFERENCES = "ColladaViewerPrefs";
    String APPLY_WORKFLOW_EDITOR_PREFERENCES = "WorkflowEditorPrefs";
    String APPLY_DOCUMENT_UPLOAD_PREFERENCES = "DocumentUploadPrefs";
    String APPLY_DEACTIVATION_PREFERENCES = "Activation";
    String APPLY_ARTIOS_CAD_PREFERENCES = "ArtiosCADPrefs";
    String APPLY_OTHER_PREFERENCES = "OtherPrefs";
    String APPLY_FORMATS = "Formats";
    String APPLY_GROUPS = "GroupPrefs";
    String APPLY_DELEGATION_RESTRICTION = "DelegationRestriction";

    /**
     * Returns a User rather than void, so the outcome of the save is handed back to the caller.
     */
    User save(String sessionId, User user) throws WebCenterRemoteException;

    User findById(String sessionId, String userId) throws WebCenterRemoteException;

    /**
     * Takes the same arguments and returns the same type as findById.
     */
    User findSimpleInfoById(String sessionId, String userId) throws WebCenterRemoteException;

    /**
     * Takes and returns sets, so duplicate ids in the request collapse before the call is made.
     */
    Set<User> loadUsersByIDs(String sessionId, Set<String> userIds) throws WebCenterRemoteException;

    /**
     * Unlike most lookups here, declares no checked exception; the same holds for
     * findUsersByUsernames.
     */
    User findByUsername(String sessionId, String nickname);

    Vector<User> findUsersByUsernames(String sessionId, String[] usernames);

    UserView loadUserView(String sessionId, String userId) throws WebCenterRemoteException;

    /**
     * Bulk form of loadUserView, taking a Vector of user ids and returning a Vector of views.
     */
    Vector<UserView> loadUserListView(String sessionId, Vector<String> userIds) throws WebCenterRemoteException;

    void markAsDeleted(String sessionId, String userId) throws WebCenterRemoteException;

    /**
     * Has the same arguments as markAsDeleted; the two differ only by name in this interface.
     */
    void markAsDeletedForce(String sessionId, String userId) throws WebCenterRemoteException;

    User findUserByCompanyNameAndUserName(String sessionId, String companyName, String userName) throws WebCenterRemoteException;

    Vector<UserRole> loadRolesList(String sessionId, String userId, String ownerId) throws WebCenterRemoteException;

    Vector<UserRole> loadCompleteUserRolesList(String sessionId, String userId) throws WebCenterRemoteException;

    UserProfile loadUserProfile(String sessionId, String userId) throws WebCenterRemoteException;

    Vector<User> loadProjectManagersList(String sessionId, Vector<Criteria> criteria, boolean includeDeleted, boolean activeOnly) throws WebCenterRemoteException;

    Vector<User> loadAdministratorsList(String sessionId, Vector<Criteria> criteria, boolean includeDeleted) throws WebCenterRemoteException;

    Vector<UserInGroup> loadGroupList(String sessionId, String userId, Vector<Criteria> criteria) throws WebCenterRemoteException;

    Vector<Group> loadGroupsIAmIn(String sessionId, String userId, String internalLocale) throws WebCenterRemoteException;

    Vector<Group> loadFilteredGroupsIAmIn(String sessionId, String userId, Vector<Criteria> criteria) throws WebCenterRemoteException;

    Vector<Group> loadGroupsIAmInAsGM(String sessionId, String userId, String internalLocale) throws WebCenterRemoteException;

    List<Group> loadPotentialGroupList(String sessionId, String userId, Vector<Criteria> criteria) throws WebCenterRemoteException;

    /**
     * Takes a boxed Boolean, so the parameter type admits null as well as true and false.
     */
    Vector<String> loadOwnProjectsIDs(String sessionId, String userId, Boolean includeDeleted) throws WebCenterRemoteException;

    Vector<Project> loadOwnProjectsList(String sessionId, String userId, Vector<Criteria> criteria) throws WebCenterRemoteException;

    /**
     * Overload of loadOwnProjectsList that adds includeDeleted and maxRows to the criteria-based
     * form.
     */
    Vector<Project> loadOwnProjectsList(String sessionId, String userId, Vector<Criteria> criteria, boolean includeDeleted, int maxRows) throws WebCenterRemoteException;

    Vector<DocVersionCheckoutView> loadUserCheckoutsList(String sessionId, String userId, Vector<Criteria> criteria) throws WebCenterRemoteException;

    /**
     * includeInactive is an int here, not a boolean like the includeDeleted flags elsewhere.
     */
    Vector<ProjectView> loadProjectsByUserMember(String sessionId, String userId, Vector<Criteria> criteria, int includeInactive, int maxRows) throws WebCenterRemoteException;

    /**
     * Takes both maxRows and an offset, so callers can fetch successive windows of the list.
     */
    Vector<ProjectView> loadProjectsByUser(String sessionId, String userId, Vector<Criteria> criteria, int maxRows, boolean includeDeleted, int offset) throws WebCenterRemoteException;

    Vector<ProjectView> loadTemplatesByUserMember(String sessionId, String userId, Vector<Criteria> criteria) throws WebCenterRemoteException;

    void addUserToGroups(String sessionId, String userId, Vector<String> groupIds) throws WebCenterRemoteException;

    boolean existUserInGroups(String sessionId, String userId, Vector<String> groupIds) throws WebCenterRemoteException;

    /**
     * The plural form and both removeUserFromGroup overloads return Properties; the four-argument
     * overload adds a performedOnBehalf flag.
     */
    Properties removeUserFromGroups(String sessionId, String userId, Vector<String> groupIds) throws WebCenterRemoteException;

    Properties removeUserFromGroup(String sessionId, String userId, String groupId) throws WebCenterRemoteException;

    Properties removeUserFromGroup(String sessionId, String userId, String groupId, boolean performedOnBehalf) throws WebCenterRemoteException;

    boolean isProjectManager(String sessionId, String userId) throws WebCenterRemoteException;

    /**
     * Takes only the session id, with no user id argument, like the amI checks.
     */
    boolean isProjectManagerNoAdmin(String sessionId) throws WebCenterRemoteException;

    boolean isSamePassword(String sessionId, String password) throws WebCenterRemoteException;

    void reassignProjectOwner(String sessionId, String projectId, String userId) throws WebCenterRemoteException;

    /**
     * Per-project form returning one ProjectUserPermissionView; the other loadProjectPermissions
     * overload takes and returns a Vector of ProjectView.
     */
    ProjectUserPermissionView loadProjectPermissions(String sessionId, String projectId, String userId) throws WebCenterRemoteException;

    ProjectUserPermissionView loadProjectPermissionsForMember(String sessionId, String projectId, String memberId) throws WebCenterRemoteException;

    Vector<FolderUserPermissionView> loadAllFoldersPermissionsForMember(String sessionId, String projectId, String memberID, Vector<Criteria> filterList) throws WebCenterRemoteException;

    FolderUserPermissionView loadProjectFolderPermissions(String sessionId, String projectId, String folderId, String userId) throws WebCenterRemoteException;

    FolderUserPermissionView loadProjectFolderPermissionsForMember(String sessionId, String projectId, String folderId, String memberID) throws WebCenterRemoteException;

    boolean isAdmin(String sessionId, String userId) throws WebCenterRemoteException;

    /**
     * startIndex and packSize select the page; the returned Pair carries a Long alongside that
     * page of ProjectView, and sortField, activeOnly and priority shape the selection.
     */
    Pair<Long, Vector<ProjectView>> loadProjectsMemberByPage(String sessionId, String userId, Vector<Criteria> criteria, int startIndex, int packSize, String sortField, boolean activeOnly, int priority) throws WebCenterRemoteException;

    /**
     * Returns a long and takes a filterString and includeDeleted that the paged loader does not.
     */
    long getTotalProjectsByMember(String sessionId, String userId, Vector<Criteria> criteria, String filterString, boolean includeDeleted) throws WebCenterRemoteException;

    Login getLogin(String sessionId) throws WebCenterRemoteException;

    /**
     * The amI checks take only the session id, where isAdmin and isProjectManager take an explicit
     * user id.
     */
    boolean amIAdmin(String sessionId) throws WebCenterRemoteException;

    boolean amITaskTypeCreator(String sessionId) throws WebCenterRemoteException;

    boolean amIUserCreator(String sessionId) throws WebCenterRemoteException;

    boolean amIProjectManager(String sessionId) throws WebCenterRemoteException;

    /**
     * countPotentialUserProjects takes the same criteria without maxRows and returns an int.
     */
    Vector<ProjectView> loadPotentialUserProjects(String sessionId, String userId, Vector<Criteria> criteria, int maxRows) throws WebCenterRemoteException;

    int countPotentialUserProjects(String sessionId, String userId, Vector<Criteria> criteria) throws WebCenterRemoteException;

    Vector<User> loadProjectMangers(String sessionId) throws WebCenterRemoteException;

    Vector<UserManagementHistoryView> loadUserHistoryNRows(String sessionId, String userId, int rows, Vector<Criteria> criteria, String sortInfo, boolean changeDate) throws WebCenterRemoteException;

    Vector<ProjectView> loadProjectPermissions(String sessionId, Vector<ProjectView> projectViews) throws WebCenterRemoteException;

    void requestNewPassword(String sessionId, String userId, String optionValue) throws WebCenterRemoteException;

    /**
     * Takes a upn rather than a user id and returns a Boolean paired with a String.
     */
    Pair<Boolean, String> getUserDependenciesForDeactivation(String sessionId, String upn) throws WebCenterRemoteException;

    /**
     * Throws WebCenterBulkException instead of WebCenterRemoteException and returns an int.
     */
    int activateUsersByIds(String sessionId, Collection<String> userIds) throws WebCenterBulkException;

    /**
     * Declares no checked exception and returns an int; the preference choices arrive as the
     * String-to-Boolean map that the APPLY labels can key.
     */
    int multipleApplyUserPreferences(String sessionId, String userId, Collection<String> targetUsers, Map<String, Boolean> preferecesToApply, ProfileDefault aProfileDefaul);

    /**
     * Paged by startIndex and limit, and narrowed to the given project and list of folder ids.
     */
    List<User> loadUsersWithSameOrHigherPermissions(String sessionId, String userId, String projectId, List<String> folderIds, int startIndex, int limit) throws WebCenterRemoteException;
}
