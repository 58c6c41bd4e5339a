package com.dorviza.webcenter.src.accesscontrol;

import com.dorviza.webcenter.notification.Operator;
import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.wcr.sso.mgmt.LoginErrorTags;
import com.dorviza.wcr.ssoapi.instance.SSOPasswordRecheckType;
import com.dorviza.wcr.urid.URID;
import com.dorviza.webcenter.downloadformats.DownloadFormat;
import com.dorviza.webcenter.downloadformats.DownloadFormatMgrDB;
import com.dorviza.webcenter.downloadformats.DownloadUserPermissionMgrDB;
import com.dorviza.webcenter.exceptions.LoginFailedException;
import com.dorviza.webcenter.exceptions.NoLicenseException;
import com.dorviza.webcenter.exceptions.TooManyOpenSessionsException;
import com.dorviza.webcenter.flexibleadmin.GroupFlexibleAdminRightDB;
import com.dorviza.webcenter.forwardaction.ForwardActionMgr;
import com.dorviza.webcenter.license.LicenseMgr;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.root.UserProfile;
import com.dorviza.webcenter.src.root.UserProfileDB;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.CartMgrDB;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.FailedLoginRecord;
import com.dorviza.webcenter.src.root.FailedLoginRecordDB;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.LocationDB;
import com.dorviza.webcenter.src.root.Login;
import com.dorviza.webcenter.src.root.LoginMethod;
import com.dorviza.webcenter.src.root.Menu;
import com.dorviza.webcenter.src.root.MenuDB;
import com.dorviza.webcenter.src.root.MgrCompanyVis;
import com.dorviza.webcenter.src.root.MgrCompanyVisDB;
import com.dorviza.webcenter.src.root.MgrGroupVis;
import com.dorviza.webcenter.src.root.MgrGroupVisDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.RoleDefinition;
import com.dorviza.webcenter.src.root.SessionTracker;
import com.dorviza.webcenter.src.root.SessionTrackerDB;
import com.dorviza.webcenter.src.root.SessionTrackerMgrDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.UserInGroup;
import com.dorviza.webcenter.src.root.UserMgrDB;
import com.dorviza.webcenter.src.root.view.LocationView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.MenuScopeXml;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.collect.Iterators;

import jakarta.enterprise.inject.Vetoed;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

/**
 * This file implements the methods from the interface given to the Business Tier to obtain information about
 * user visibility and permissions. The calls done are all run through an object miss so that the manager
 * simply has to worry about getting the information correct for the user given
 */
@Vetoed
public class AccessControlMgr {

    // This is the user table (of currently logged in users)
    protected Map<String, AccessControlObject> userTable;
    protected Map<String, AccessControlObject> extSysUserTable;
    /**
     * Keyed by encrypted value; an entry stays until a logout with that value or until
     * resetUserTables.
     */
    protected Map<String, AccessControlObject> ForcedLogOffs;

    // Stores all users that are in the progress of logging in.
    protected Map<String, AccessControlObject> pendingUserTable;
    /**
     * Keyed by encrypted value, like userTable. It holds sessions without a session tracker, which
     * are not counted by getLoggedInUserList.
     */
    protected int numWorkflowConnectionsOverTunnel = -1;
    protected final AccessControlObject workflowAco;
    /**
     * Used as both company and location ID when the user's location is unknown.
     */
    public static final String NoLocation = "00000_0000000000";

    /*
     * AccessControlMgrUtils used for logic that can be extracted into
     * individual functions and does not change anything of this class.
     */
    private final AccessControlMgrUtils accessControlMgrUtils = new AccessControlMgrUtils();

    private static final Logger _logger = LogMgr.getLogger(AccessControlMgr.class);

    // Singleton pattern
    private static final AccessControlMgr INSTANCE = new AccessControlMgr();

    public static AccessControlMgr getInstance() {
        return INSTANCE;
    }
    
    public static AccessControlObject getWorkflowUserAco() {
    	return INSTANCE.workflowAco;
    }

    public AccessControlMgr() {
        this.userTable = new ConcurrentHashMap<>();
        this.extSysUserTable = new ConcurrentHashMap<>();
        this.ForcedLogOffs = new ConcurrentHashMap<>();
        this.pendingUserTable = new ConcurrentHashMap<>();
        // Built once, when the singleton is constructed, with a fresh random encrypted value for
        // each server start.
        this.workflowAco = loginWorkflow();
    }

    /*
     * reset this accesscontrol message
     * Because a server can reboot without having a user explicitly logging out itself,
     * this method will also make sure that the session_tracker database is in sync with the started server.
     */
    public synchronized void resetUserTables(AppContext ctx) {
        Iterator<AccessControlObject> keys = getAcoIterator();
        Set<String> userIDsToExcludeFromClosingSessionTrackers = new HashSet<>();
        // Do not delete the builtin users, except for the admin user
        while (keys.hasNext()) {
            AccessControlObject aco = keys.next();
            // Built-in users other than this ID keep their sessions and open trackers. Every other
            // session is removed, and its open tracker is closed as SYSTEM_CRASH.
            if (User.isBuiltinUser(aco.getUserId()) && !aco.getUserId().equals("00001_0000000001")) {
                userIDsToExcludeFromClosingSessionTrackers.add(aco.getUserId());
            } else {
                // remove all other AccessControlObjects
                keys.remove();
            }
        }
        
        // clear all forced logged off users
        ForcedLogOffs.clear();
        _logger.warning("Cleared user tables");
        try {
            SessionTrackerMgrDB sessionTrackerMgrDB = new SessionTrackerMgrDB();
            // The tables are already cleared when this runs; an SQLException is rethrown with
            // CONNECTIONFAILURE_TAG.
            sessionTrackerMgrDB.closeAllOpenSessionTrackers(ctx, LoginMethod.LogoutBy.SYSTEM_CRASH, userIDsToExcludeFromClosingSessionTrackers);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
        }
    }

    public Login login(AppContext ctx, User user, String hostURL, String remoteAdr, String ssoiid, LoginMethod.LoginBy loginBy,
            boolean ssoAllowsUserInfoChange, SSOPasswordRecheckType ssoPasswordRecheckType, LicenseMgr licenseMgr,
            int amountOfDelegatorUsers)
                    throws NoLicenseException, SQLException {
        return loginImpl(AuthMode.DEFAULT, ctx, user, hostURL, remoteAdr, ssoiid, loginBy, ssoAllowsUserInfoChange, ssoPasswordRecheckType,
                        licenseMgr, amountOfDelegatorUsers);
    }

    /**
     * Uses SKIP_LICENSE_COUNT: no session limit or license check, no session tracker, and the
     * session is stored in extSysUserTable instead of userTable.
     */
    public Login loginJWT(AppContext ctx, User user, String hostURL, int amountOfDelegatorUsers) throws NoLicenseException, SQLException {
        String ssoiid = null;
        boolean ssoAllowsUserInfoChange = false;
        SSOPasswordRecheckType ssoPasswordRecheckType = SSOPasswordRecheckType.BASIC;
        String remoteAddress = null;
        LicenseMgr licenseMgr = null;
        return loginImpl(AuthMode.SKIP_LICENSE_COUNT, ctx, user, hostURL, remoteAddress, ssoiid, LoginMethod.LoginBy.UNKNOWN, ssoAllowsUserInfoChange,
                        ssoPasswordRecheckType, licenseMgr, amountOfDelegatorUsers);
    }

    private Login loginImpl(AuthMode authMode, AppContext ctx, User user, String hostURL, String remoteAdr, String ssoiid,
                    LoginMethod.LoginBy loginBy, boolean ssoAllowsUserInfoChange, SSOPasswordRecheckType ssoPasswordRecheckType,
                    LicenseMgr licenseMgr, int amountOfDelegatorUsers) throws NoLicenseException, SQLException {
        if (null == ctx) {
            throw new IllegalArgumentException("The app context parameter is invalid. It cannot be null.");
        }
        if (null == user) {
            throw new IllegalArgumentException("The user parameter is invalid. It cannot be null.");
        }

        final String userID = user.getObjectID();
        final String userName = user.getName();

        try {
            _logger.info(() -> String.format("Login attempt for user with name: %s, userId: %s", userName, userID));

            AccessControlObject aco = acoPreLoginConstruction(ctx, user, hostURL, ssoiid, ssoAllowsUserInfoChange, ssoPasswordRecheckType,
                            amountOfDelegatorUsers);
            Vector<String> loggedInIDs;
            // The session count, the limit and license checks, the pending entry and the session
            // tracker are handled inside one lock on the manager, while the database loading
            // before and after runs outside it. The new session is not seen by getLoggedInUserList
            // until updateUserTable runs below.
            synchronized (this) {
                loggedInIDs = getLoggedInUserList(false);

                authMode.performLoginChecks(ctx, licenseMgr, this, user, ssoiid, loginBy, remoteAdr, loggedInIDs);

                // This is evaluated in every mode, including SKIP_LICENSE_COUNT, whose checks are
                // a no-op. A browser login that DEFAULT let through over the limit is still
                // created but marked tentative, and getActiveNrSessions leaves tentative sessions
                // out.
                if (isExceedingMaxAmountOfConcurrentSessions(user)) {
                    aco.setTentativeLoginReason(TentativeLoginReason.TOO_MANY_SESSIONS_FOR_USER);
                }

                if (!user.isLoaded()) {
                    throw new LoginFailedException();
                }

                //Wait with setting the user to logged in until we have determined that we can indeed login the user.
                final String encryptedIdentity = UUID.randomUUID().toString();
                aco.setEncryptedValue(encryptedIdentity);

                pendingUserTable.put(encryptedIdentity, aco);

                // The supplier delays building the SessionTracker, so SKIP_LICENSE_COUNT, which
                // opens no tracker, never constructs one; loginJWT passes a null LicenseMgr and
                // remote address on that path.
                authMode.openSessionTracker(this, ctx, aco, () -> new SessionTracker(userID, ssoiid, remoteAdr, loginBy, licenseMgr));
            }
            // Roles, groups, visibility and menu are loaded only after the tracker is open. Until
            // then the ACO sits only in pendingUserTable, which authenticate never reads, so its
            // encrypted value cannot be used before updateUserTable moves it into a live table.
            acoPostLoginCompletion(ctx, aco, user);

            authMode.updateUserTable(this, aco);

            _logger.info("Login successful for " + userName + " (login ID fragment: " + aco.getEncryptedValueFragment() + "), now has " +
                            (accessControlMgrUtils.getAmountOpenSessions(loggedInIDs, user.getObjectID()) + 1) + " session(s).");
            return new Login(aco);
        } catch (WebCenterRemoteException e) {
            _logger.log(Level.WARNING, "Failed login for " + userName + ", throwing ", e);
            throw e;
        } catch (RuntimeException e) {
            _logger.log(Level.SEVERE, "Failed login for " + userName + ", throwing ", e);
            throw e;
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "Failed login for " + userName + ", throwing ", e);
            throw e;
        }
    }

    private AccessControlObject loginWorkflow() {
        final AccessControlObject aco = new AccessControlObject();
        aco.setUserId("00001_0000000004");
        aco.setUserName("WORKFLOW");
        aco.setIsAdmin(true);
        aco.setFlexibleAdminRights(Collections.emptySet());

        final UserProfile workflowProfile = new UserProfile();
        workflowProfile.setUserID("00001_0000000004");
        aco.setUserProfile(workflowProfile);

        final ProfileDefault profileDefault = new ProfileDefault();
        aco.setHostURL(profileDefault.getSiteHostURL());

        final String encryptedIdentity = UUID.randomUUID().toString();
        aco.setEncryptedValue(encryptedIdentity);

        return aco;
    }

    public AccessControlObject acoPreLoginConstruction(AppContext ctx, User user, String hostURL, String ssoiid, boolean ssoAllowsUserInfoChange,
                                                       SSOPasswordRecheckType ssoPasswordRecheckType, int amountOfDelegatorUsers)
                    throws SQLException {
        String locationId = NoLocation;
        String companyId = NoLocation;
        String locationName = null;
        String companyName = null;

        // Without a location, or when the location view does not load, both IDs stay NoLocation
        // and both names stay null.
        if (user.getLocationID() != null && user.getLocationID().length() > 0) {
            LocationDB locationDB = new LocationDB();
            LocationView locView = new LocationView();
            boolean retValue = locationDB.loadLocationView(ctx, user.getLocationID(), locView);

            // Initialize the basic data
            if (retValue) {
                Company company = locView.getCompany();
                companyId = company.getObjectID();
                companyName = company.getName();
                locationName = locView.getLocation().getName();
                locationId = locView.getLocation().getObjectID();
            }
        }

        AccessControlObject aco = new AccessControlObject();
        aco.setCompanyId(companyId);
        aco.setLocationId(locationId);
        aco.setUserId(user.getObjectID());
        aco.setGuaranteedAccess(user.getGuaranteedAccess());
        aco.setHostURL(hostURL);
        aco.setUserName(user.getName());
        aco.setUserFirstName(user.getFirstName());
        aco.setUserLastName(user.getLastName());
        aco.setUserEmail(user.getEmail());
        aco.setIsUserCreator(user.getCanCreateUser());
        aco.setIsTaskTypeCreator(user.getCanCreateTaskType());
        aco.setRegisteredUser(user.isRegisteredUser());
        aco.setLocationName(locationName);
        aco.setCompanyName(companyName);
        aco.setActiveUntilDate(user.getActiveUntilTimestamp());
        aco.setAmountOfDelegatorUsers(amountOfDelegatorUsers);
        aco.setSsoiid(ssoiid);
        aco.setSsoAllowsUserInfoChange(ssoAllowsUserInfoChange);
        aco.setSSOPasswordRecheckType(ssoPasswordRecheckType);

        return aco;
    }

    /**
     * Used for constructing the data which might throw an SQL Error upon retrieval
     */
    public void acoPostLoginCompletion(AppContext ctx, AccessControlObject aco, User user) throws SQLException {
        UserDB userDB = new UserDB();

        // get the current roles
        Vector<RoleDefinition> roleDefList = new Vector<>(5, 5);
        userDB.loadCompleteRolesList(ctx, user.getObjectID(), roleDefList);

        // and copy them to aco);
        aco.getRoleList().addAll(roleDefList);

        // and now add the groups
        Vector<Group> groupsList = new Vector<>(5, 5);
        userDB.loadGroupList(ctx, user.getObjectID(), null, groupsList);
        // and copy them to aco);
        aco.getGroupList().addAll(groupsList);
        // Must follow the group copy, since the rights are loaded by the IDs of the groups just
        // added to the ACO.
        loadFlexibleAdminRights(ctx, aco);

        aco.setPasswordForcedExpired(user.getPasswordForcedExpired());
        aco.setPasswordLastModifiedDate(user.getPasswordLastModifiedDate());

        // Load the data initialization record of this user
        UserProfileDB upDB = new UserProfileDB();
        UserProfile up = new UserProfile();
        upDB.load(ctx, user.getObjectID(), up);
        aco.setUserProfile(up);

        // check if we are administrator
        // if we are (i.e. we have the super user idea), we have to check this in the role list cause, only the role list is
        // updated from the off-line calls for admin rights deletions by site/company admin
        if (null != VectorUtils.findObjectInList(aco.getRoleList(), "00001_0000000001")) {
            aco.setIsAdmin(true);
        } else {
            aco.setIsAdmin(false);
        }
        if (null != VectorUtils.findObjectInList(aco.getRoleList(), "00001_0000000002")) {
            aco.setIsMgr(true);
        }
        if (null != VectorUtils.findObjectInList(aco.getRoleList(), "00001_0000000003")) {
            aco.setIsProjectCreator(true);
        }

        boolean limitedCompanyVis = false;
        // get the visibility list of companies
        if (aco.isAdmin()) {
            // for performance, if user is admin, he can see all company-data without checking the MgrCompanyVis list
            limitedCompanyVis = false;

        } else {
            // for e_normal users, we first have to check the user settings (MgrCompanyVis table) for compnay visibility.

            // first get the list of MgrCompanyVis records for this user
            Vector<MgrCompanyVis> companyList = new Vector<>(5, 5);

            // lets check if he has restricted company visibility rights
            MgrCompanyVisDB mgrCompanyVisDB = new MgrCompanyVisDB();
            mgrCompanyVisDB.loadByUserID(ctx, user.getObjectID(), companyList, null);

            // A non-admin with no company visibility records is not limited. The list is stored
            // and the flag set only when records exist.
            if (CollectionUtils.checkForValue(companyList)) {
                limitedCompanyVis = true;
                // and copy them to aco);
                aco.setVisibleCompanies(companyList);
            }
        }
        aco.sethasLimitedCompVis(limitedCompanyVis);

        // get visible groups..

        if (!aco.isAdmin()) {
            // we only have to check database for visiblegroups, if user is not admin!
            Vector<MgrGroupVis> groupVisList = new Vector<>();
            MgrGroupVisDB mgrGroupVisDB = new MgrGroupVisDB();
            mgrGroupVisDB.loadByUserID(ctx, user.getObjectID(), groupVisList, null);

            // As for companies, the group list is stored only when visibility records exist; each
            // record contributes one group, in record order.
            if (CollectionUtils.checkForValue(groupVisList)) {
                // and copy them to aco);
                Vector<Group> groupList = new Vector<>(groupVisList.size());
                for (int i = 0; i < groupVisList.size(); i++) {
                    groupList.add(groupVisList.elementAt(i).getGroup(false));
                }

                aco.setVisibleGroups(groupList);
            }
        }
        aco.sethasLimitedGroupVis(limitedCompanyVis);
        // The forwarded info and then the menu come last, because getUserMenu reads the admin
        // flag, the flexible admin rights and the user profile set above.
        setForwardedInfo(ctx, aco);

        // Retrieve the user specific menu configuration
        aco.setMenuXML(this.getUserMenu(ctx, aco));

    }

    /**
     * A session whose delegate ID has the ID format gets no flexible admin rights at all, whatever
     * its groups.
     */
    private static void loadFlexibleAdminRights(AppContext ctx, AccessControlObject aco) throws SQLException {
        if (IdGenerator.isIDFormat(aco.getDelegateID())) {
            aco.setFlexibleAdminRights(Collections.emptySet());
        } else {
            aco.setFlexibleAdminRights(new GroupFlexibleAdminRightDB().loadDataByGroupIds(ctx,
                            aco.getGroupList().stream().map(Group::getId).collect(Collectors.toSet())));
        }
    }

    private void setForwardedInfo(AppContext ctx, AccessControlObject aco) throws SQLException {
        ForwardActionMgr forwardActionMgr = new ForwardActionMgr();
        ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();

        List<DocVersion> forwardedVersions = forwardActionMgr.loadForwardedDocuments(ctx, aco.getUserId());

        // The sets remove duplicates: two forwarded versions of one document give two version IDs
        // but one document ID, and no forwarded versions give three empty sets.
        Set<String> versionIDs = forwardedVersions.stream().map(BaseObject::getObjectID).collect(Collectors.toSet());
        Set<String> documentIDs = forwardedVersions.stream().map(DocVersion::getDocumentID).collect(Collectors.toSet());
        List<ProjectDoc> projectDocs = projectDocMgrDB.loadByDocumentIDs(ctx, documentIDs);
        Set<String> projectIDs = projectDocs.stream().map(ProjectDoc::getProjectID).collect(Collectors.toSet());

        aco.setForwardedDocumentsAndProjects(versionIDs, documentIDs, projectIDs);
    }

    /**
     * This method does all of the log out actions
     *
     * @param ctx
     * @param encryptedId encrypted value of the user logging out
     * @param logoutBy indication how this logout was triggered (by timeout, user, ...)
     */
    public synchronized void logout(AppContext ctx, String encryptedId, LoginMethod.LogoutBy logoutBy) {
        logoutImpl(ctx, encryptedId, logoutBy, AuthMode.DEFAULT);
    }

    /**
     * This method does all the log out actions for the external system use.
     *
     * @param ctx
     * @param encryptedId encrypted value of the user logging out
     * @param logoutBy indication how this logout was triggered (by timeout, user, ...)
     */
    public synchronized void logoutExternalSystemUser(AppContext ctx, String encryptedId, LoginMethod.LogoutBy logoutBy) {
        logoutImpl(ctx, encryptedId, logoutBy, AuthMode.SKIP_LICENSE_COUNT);
    }

    private synchronized void logoutImpl(AppContext ctx, String encryptedId, LoginMethod.LogoutBy logoutBy, AuthMode authMode) {
        // Must be read before removeUserFromTable, which takes the entry out of extSysUserTable.
        // External system sessions carry no session tracker ID, and closeSessionTracker throws
        // when the ACO has none.
        final boolean isExtSysUser = extSysUserTable.containsKey(encryptedId);
        // get the user from the table and remove him from the table, take out
        AccessControlObject aco = authMode.removeUserFromTable(this, encryptedId);

        if (aco != null) {
            if (!isExtSysUser) {
                authMode.closeSessionTracker(this, ctx, aco, logoutBy);
            }
            Vector<String> loggedInIDs = getLoggedInUserList();
            int remainingSessions = accessControlMgrUtils.getAmountOpenSessions(loggedInIDs, aco.getUserId());
            _logger.info("Logout of " + aco.getUserName() + " (login ID fragment: " +
                            aco.getEncryptedValue().substring(aco.getEncryptedValue().length() / 2) + ") successful, " +
                            remainingSessions + " session(s) remaining");

            // if number open sessions are zero, we can clear the cart.
            if (remainingSessions == 0) {
                // remainingSessions counts only sessions left in userTable, support sessions
                // included, so external system sessions of the same user do not keep the cart.
                clearCartForUserOnLogout(ctx, aco);
            }

            // Close the WebSocket sessions
            aco.closeWebSocketSessions();
            ctx.fileAPI().instantUpload().forceCleanupDueToLogout(aco);
        }
        // forget forced logoffs for this user
        ForcedLogOffs.remove(encryptedId);
    }

    /**
     * Called from Mgr where it is known that his user isn't trying to log out himself basically except when
     * the user being deleted from the DB
     */
    public synchronized void logoutUser(AppContext ctx, String userID, LoginMethod.LogoutBy logoutBy) {
        logoutUser(ctx, userID, logoutBy, aco -> true);
    }

    public synchronized void logoutUser(AppContext ctx, String userID, LoginMethod.LogoutBy logoutBy, Predicate<AccessControlObject> predicate) {
        Iterator<AccessControlObject> keys = getAcoIterator();
        while (keys.hasNext()) {
            AccessControlObject aco = keys.next();
            if (!predicate.test(aco)) {
                continue;
            }
            // The user ID is compared case-insensitively, the delegate ID exactly; both kinds of
            // session are logged out.
            if (userID.equalsIgnoreCase(aco.getUserId())) {
                logout(ctx, aco.getEncryptedValue(), logoutBy);
            } else if (Objects.equals(userID, aco.getDelegateID())) {
                logout(ctx, aco.getEncryptedValue(), logoutBy);
            }
        }
    }

    /**
     * Stores the ACO in userTable only, under the given key, replacing any entry already there.
     */
    public synchronized void overwriteACO(String userIdentity, AccessControlObject aco) {
        this.userTable.put(userIdentity, aco);
    }

    private void clearCartForUserOnLogout(AppContext ctx, AccessControlObject aco) {
        try {
            String clearCartOnLogout = aco.getUserProfile().getValue("WC_CLEAR_CART_ON_LOGOUT");
            if (clearCartOnLogout == null) {
                ProfileDefaultDB profDefDB = new ProfileDefaultDB();
                ProfileDefault profdefaults = new ProfileDefault();
                if (profDefDB.load(ctx, profdefaults)) {
                    clearCartOnLogout = profdefaults.getProfileClearCartOnLogout();
                }
            }
            // Anything other than a single character, including a value missing from both the
            // profile and the site defaults, falls back to "1", so carts are cleared by default
            // and only "0" or another single character keeps them.
            if (clearCartOnLogout == null || clearCartOnLogout.length() != 1) {
                clearCartOnLogout = "1";
            }
            if (clearCartOnLogout.equals("1")) {
                CartMgrDB cartMgrDB = new CartMgrDB();
                cartMgrDB.deleteAllCartsForUser(ctx, aco.getUserId());
            }
        } catch (Exception e) {
            // Failures are logged and swallowed so that a cart problem never stops the logout.
            _logger.log(Level.SEVERE, "An exception occured while trying to clear the cart on logout.", e);
        }
    }

    /*
     * Creates a new SessionTracker and adds an ID to the AccessControObject in the accessControlMgr user.
     */
    protected void openSessionTracker(AppContext ctx, AccessControlObject aco, SessionTracker sessionTracker) {
        try {
            SessionTrackerDB sessionTrackerDB = new SessionTrackerDB();

            // The tracker ID is set on the ACO only after the insert succeeds. Any failure becomes
            // a WebCenterRemoteException tagged OPEN_SESSIONTRACKER, which aborts the login.
            String sessionTrackerId = ctx.getIdGenerator().getNextSessionTrackerId(ctx.getSiteID());

            // insert the session tracker in the DB.
            sessionTrackerDB.insert(ctx, sessionTrackerId, sessionTracker);

            // set the reference to the SessionTracker in to the AccesControlObject.
            aco.setSessionTrackerID(sessionTrackerId);
            _logger.info("New SessionTracker created for user " + aco.getUserName());
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "openSessionTracker", ex);
            throw new WebCenterRemoteException(LoginErrorTags.OPEN_SESSIONTRACKER, ex);
        }
    }

    public void switchSessionTracker(AppContext ctx, AccessControlObject old, AccessControlObject modified, String ipAdress,
                    LicenseMgr licenseMgr) {
        // The old tracker is closed as a user logout before the new one is opened; if closing
        // throws, no new tracker is created.
        closeSessionTracker(ctx, old, LoginMethod.LogoutBy.USER);

        SessionTracker sessionTracker = new SessionTracker(modified.getUserId(), "00001_0000000002", ipAdress,
                        LoginMethod.LoginBy.BROWSER,
                        licenseMgr);

        // The new tracker's from ID is the delegate ID when it has the ID format, otherwise the
        // previous user's ID.
        if (IdGenerator.isIDFormat(modified.getDelegateID())) {
            sessionTracker.setFromID(modified.getDelegateID());
        } else {
            sessionTracker.setFromID(old.getUserId());
        }

        modified.setSsoiid("00001_0000000002");
        openSessionTracker(ctx, modified, sessionTracker);
    }

    /**
     * Update the SessionTracker with a logout timestamp.
     *
     * @param aco The AccessControlObject in which exists a reference to a SessionTracker.
     * @param logoutBy The reason why the user logged out.
     */
    private void closeSessionTracker(AppContext ctx, AccessControlObject aco, LoginMethod.LogoutBy logoutBy) {
        // Precondition: the ACO must carry a tracker ID. A tracker that cannot be loaded or is
        // already closed is treated as not found, and a tracker of another user is refused.
        if (StringUtils.checkForValue(aco.getSessionTrackerID())) {
            try {
                SessionTracker sessionTracker = new SessionTracker();
                SessionTrackerDB sessionTrackerDB = new SessionTrackerDB();
                sessionTrackerDB.load(ctx, aco.getSessionTrackerID(), sessionTracker);

                // at this point sessionTracker SHOULD be loaded, if not throw an exception.
                if (sessionTracker.getObjectID() != null && sessionTracker.getLogoutTime() == null) {
                    // Verify that the sessionTracker belongs to the user that wants to close it
                    if (aco.getUserId().equals(sessionTracker.getUserId())) {
                        sessionTracker.setLogoutTime(new Date());
                        sessionTracker.setLogoutMethod(logoutBy);

                        sessionTrackerDB.update(ctx, sessionTracker);
                        _logger.info("SessionTracker closed for user " + aco.getUserName());
                    } else {
                        throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You can only close a SessionTracker of your own Session.");
                    }
                } else {
                    throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
                                    "No SessionTracker could be found to close with id: " + aco.getSessionTrackerID());
                }
            } catch (WebCenterRemoteException ex) {
                // The exceptions thrown above pass through unchanged; without this catch, the
                // generic handler below would rewrap them as UNKNOWN_EXCEPTION.
                _logger.log(Level.SEVERE, "closeSessionTracker", ex);
                throw ex;
            } catch (SQLException ex) {
                _logger.log(Level.SEVERE, "closeSessionTracker", ex);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
            } catch (Exception e) {
                _logger.log(Level.SEVERE, "closeSessionTracker", e);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage());
            }
        } else {
            String msg = "Could not find a SessionTracker ID in the AccessControlObject, no SessionTracker could be closed.";
            _logger.log(Level.SEVERE, "closeSessionTracker", msg);
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, msg);
        }
    }

    /**
     * Store a LoginRecord with the failed login in the DB.
     *
     * @param ctx The AppContext to be used by the BusinessManager.
     * @param failedLoginRecord The corresponding FailedInstance with all the data of the FailedLogin attempt.
     */
    private void storeFailedLoginRecord(AppContext ctx, FailedLoginRecord failedLoginRecord) {
        // A failure to store the record throws here, which replaces the login failure exception
        // the caller was about to throw.
        try {
            FailedLoginRecordDB failedLoginRecordDB = new FailedLoginRecordDB();

            String failedRecordId = ctx.getIdGenerator().getNextFailedLoginRecordId(ctx.getSiteID());

            // insert the failed login record in the DB.
            failedLoginRecordDB.insert(ctx, failedRecordId, failedLoginRecord);

            if (failedLoginRecord.getUserName() != null) {
                _logger.info("FailedLoginRecord created for user " + failedLoginRecord.getUserName());
            } else {
                _logger.info("FailedLoginRecord created");
            }
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "createFailedLoginRecord", ex);
            throw new WebCenterRemoteException(LoginErrorTags.CREATE_FAILED_LOGIN_RECORD, ex);
        }
    }

    /**
     * This method returns the host URL for the given user
     *
     * @param userID user's id
     *
     * @return the URL of the first session found for the user -- null if the user has none or the id is invalid
     */
    public synchronized String getUserHostURL(String userID) {
        // Returns null without scanning for a malformed ID. With several sessions of the user,
        // which one's URL is returned depends on the unspecified map iteration order.
        if (!IdGenerator.isIDFormat(userID)) {
            return null;
        }
        String hostURL = null;

        // lets get the reference to the first user in this usertable
        Iterator<AccessControlObject> keys = getAcoIterator();

        // now fill it in
        while (keys.hasNext()) {
            AccessControlObject aco = keys.next();

            if (aco.getUserId().equalsIgnoreCase(userID)) {
                hostURL = aco.getHostURL();
                break;
            }
        }

        // we return the first one we find
        return hostURL;
    }

    /**
     * This method cleanups all the user permissions for all of a given user's id
     *
     * @param userID
     */
    public synchronized void cleanupUserPermissions(String userID) {
        Iterator<AccessControlObject> keys = getAcoIterator();
        while (keys.hasNext()) {
            AccessControlObject aco = keys.next();

            if (userID.equalsIgnoreCase(aco.getUserId())) {
                aco.cleanupUserPermissions();
            }
        }
    }

    /**
     * This method adds the given groups to all sessions of a given user's id
     *
     * @param userID
     * @param groupsToAdd
     */
    public synchronized void addUserGroups(String userID, List<Group> groupsToAdd) {
        Iterator<AccessControlObject> keys = getAcoIterator();
        while (keys.hasNext()) {
            AccessControlObject aco = keys.next();

            if (userID.equalsIgnoreCase(aco.getUserId())) {
                groupsToAdd.forEach(aco::addGroupToList);
            }
        }
    }

    public synchronized void removeUserGroups(String userID, Vector<String> groupIDsToRemove) {
        Iterator<AccessControlObject> keys = getAcoIterator();
        while (keys.hasNext()) {
            AccessControlObject aco = keys.next();

            if (userID.equalsIgnoreCase(aco.getUserId())) {
                for (String groupIDForRemoval : groupIDsToRemove) {
                    aco.removeGroupFromList(groupIDForRemoval);
                }
            }
        }
    }

    /**
     * This method logs out all users belonging to a group
     *
     * @param ctx
     *
     * @param groupID
     */
    public synchronized void logoutGroup(AppContext ctx, @Nonnull String groupID, LoginMethod.LogoutBy logoutBy) {
        Iterator<AccessControlObject> keys = getAcoIterator();
        while (keys.hasNext()) {
            AccessControlObject aco = keys.next();

            // The group ID must match exactly. A match logs out every session of that user and
            // every session delegated to them, not just this one; the nested logoutUser call works
            // because the lock is reentrant.
            aco.getGroupList().stream()
                            .map(BaseObject::getObjectID)
                            .filter(groupID::equals)
                            .findAny()
                            .ifPresent(groupId -> logoutUser(ctx, aco.getUserId(), logoutBy));
        }
    }

    /**
     * This method cleanups all the user project permissions for all of a given project id
     *
     * @param projectID
     */
    public synchronized void cleanupProjectPermissions(String projectID) {
        Iterator<AccessControlObject> keys = getAcoIterator();
        while (keys.hasNext()) {
            AccessControlObject aco = keys.next();

            aco.cleanupProjectPermissions(projectID);
        }
    }

    /**
     * This method cleanups all the user folder permissions for all of a given folder id
     *
     * @param folderID
     */
    public synchronized void cleanupFolderPermissions(String folderID) {
        Iterator<AccessControlObject> keys = getAcoIterator();
        while (keys.hasNext()) {
            AccessControlObject aco = keys.next();

            aco.cleanupFolderPermissions(folderID);
        }
    }

    /**
     * This method cleanups all the user document permissions for all of a given document id
     *
     * @param docID
     * @param docVerID
     */
    public synchronized void resetDocumentPermissions(String docID, String docVerID) {
        Iterator<AccessControlObject> keys = getAcoIterator();
        while (keys.hasNext()) {
            AccessControlObject aco = keys.next();

            aco.resetDocCombinedPermissions(docID, docVerID);
        }
    }

    public synchronized void setDownloadFormatPermission(String userID, String docTypeID, Vector<DownloadFormat> list) {
        Iterator<AccessControlObject> keys = getAcoIterator();
        while (keys.hasNext()) {
            AccessControlObject aco = keys.next();

            if (userID.equalsIgnoreCase(aco.getUserId())) {
                if (DownloadFormatMgrDB.isFormatWithDownloadPerspectives(docTypeID)) {
                    aco.setAvailableDownloadFormats(list, docTypeID);
                }
            }
        }
    }

    /**
     * This method is used to set the administrator right for a particular user identified by it's user id
     *
     * @param userID user's id
     * @param isAdmin TRUE if the user can be an administrator, FALSE if he is not
     *
     */
    public synchronized void setIsAdmin(String userID, boolean isAdmin) {
        Iterator<AccessControlObject> keys = getAcoIterator();
        while (keys.hasNext()) {
            AccessControlObject aco = keys.next();

            if (userID.equalsIgnoreCase(aco.getUserId())) {
                aco.setIsAdmin(isAdmin);
            }
        }
    }

    /**
     * This method is used to set the administrator or manager right for a particular user identified by it's user id
     *
     * @param userID user's id
     * @param isAdmin TRUE if the user can be an administrator, FALSE if he is not
     * @param isPM TRUE if the user is a subproject manager, FALSE if he is not
     *
     */
    public synchronized void setCurUserRoles(String userID, boolean isAdmin, boolean isPM) {
        Iterator<AccessControlObject> keys = getAcoIterator();
        while (keys.hasNext()) {
            AccessControlObject aco = keys.next();

            if (userID.equalsIgnoreCase(aco.getUserId())) {
                aco.setIsAdmin(isAdmin);
                aco.setIsMgr(isPM);
            }
        }
    }

    /**
     * This method is used to update the data in the Access Control Object identified by the user id.
     *
     * @param user
     */
    public synchronized void updateAccessControlObject(User user) {
        if (user == null) {
            return;
        }
        Iterator<AccessControlObject> keys = getAcoIterator();
        while (keys.hasNext()) {
            AccessControlObject aco = keys.next();

            if (user.getObjectID().equalsIgnoreCase(aco.getUserId())) {
                aco.update(user);
            }
        }
    }

    /**
     * This method is used to update the menu configuration in the Access Control Object identified by the user id.
     *
     * @param menuXML
     * @param userID
     */
    public synchronized void updateMenuFile(String menuXML, String userID) {
        if (userID == null) {
            return;
        }
        Iterator<AccessControlObject> keys = getAcoIterator();
        while (keys.hasNext()) {
            AccessControlObject aco = keys.next();

            if (userID.equalsIgnoreCase(aco.getUserId())) {
                aco.setMenuXML(menuXML);
            }
        }
    }

    /**
     * This method removes the menuXML from the Access Control Object
     *
     * @param userID
     */
    public synchronized void resetMenu(String userID) {
        if (userID == null) {
            return;
        }
        Iterator<AccessControlObject> keys = getAcoIterator();
        while (keys.hasNext()) {
            AccessControlObject aco = keys.next();

            if (userID.equalsIgnoreCase(aco.getUserId())) {
                aco.resetMenu();
            }
        }
    }

    public synchronized void updateForwardedPermissions(AppContext ctx, Set<String> userIDs) throws SQLException {
        Iterator<AccessControlObject> keys = getAcoIterator();
        while (keys.hasNext()) {
            AccessControlObject aco = keys.next();
            // User IDs are matched exactly here, unlike the case-insensitive comparisons
            // elsewhere. The forwarded info is reloaded before cleanupUserPermissions runs.
            if (userIDs.contains(aco.getUserId())) {
                setForwardedInfo(ctx, aco);
                aco.cleanupUserPermissions();
            }
        }
    }

    // method that lists out all the currently logged in user IDs
    public synchronized Vector<String> getLoggedInUserList() {
        return getLoggedInUserList(true);
    }

    /**
     * Returns one entry per session, so a user with three sessions appears three times. Only
     * userTable is read, so external system sessions are never listed.
     */
    private synchronized Vector<String> getLoggedInUserList(boolean includeSupportUsers) {
        String userId;

        Vector<String> userIdList = new Vector<>();

        if (!this.userTable.isEmpty()) {
            Iterator<AccessControlObject> keys = this.userTable.values().iterator();

            while (keys.hasNext()) {
                AccessControlObject aco = keys.next();

                userId = aco.getUserId();

                // Sessions are recognised as support sessions when either the ssoiid or the
                // original SSOI equals this constant.
                if (Objects.equals(aco.getSsoiid(), "00001_0000000003") ||
                                Objects.equals(aco.getOriginalSSOI(), "00001_0000000003")) {
                    // This is a Support User
                    if (includeSupportUsers) {
                        userIdList.add(userId);
                    }
                } else {
                    userIdList.add(userId);
                }
            }
        }
        return userIdList;
    }

    /**
     * @return set of the delegate user ids of all currently logged in sessions, both regular and external system ones.
     */
    public synchronized Set<String> getLoggedInDelegateIds() {
        Set<String> delegateIds = new HashSet<>();
        userTable.values().stream().map(AccessControlObject::getDelegateID).filter(IdGenerator::isIDFormat).forEach(delegateIds::add);
        extSysUserTable.values().stream().map(AccessControlObject::getDelegateID).filter(IdGenerator::isIDFormat).forEach(delegateIds::add);
        return delegateIds;
    }

    /**
     * With session A (no delegate) and session B acting for C: (true, false) gives [A, B], (false,
     * true) gives [A, C], and (false, false) gives [A].
     */
    private Vector<String> getUniqueUsersLoggedInImpl(boolean includeDelegators, boolean includeDelegates) {
        Vector<String> userIdList = null;
        // Returns null only when both tables are empty. When only extSysUserTable has entries, the
        // result is an empty vector, because only userTable is iterated.
        if (!this.userTable.isEmpty() || !this.extSysUserTable.isEmpty()) {
            Iterator<AccessControlObject> keys = this.userTable.values().iterator();
            userIdList = new Vector<>();

            while (keys.hasNext()) {
                AccessControlObject aco = keys.next();
                String userId = aco.getUserId();
                if (!userIdList.contains(userId) && (includeDelegators || !StringUtils.checkForValue(aco.getDelegateID()))) {
                    userIdList.addElement(userId);
                }
                if (includeDelegates && StringUtils.checkForValue(aco.getDelegateID()) && !userIdList.contains(aco.getDelegateID())) {
                    userIdList.addElement(aco.getDelegateID());
                }
            }
        }
        return userIdList;
    }

    /**
     * May return null when nobody is logged in.
     */
    public Vector<String> getUniqueUsersLoggedIn() {
        return getUniqueUsersLoggedInImpl(true, false);
    }

    /**
     * Return the users logged in.
     *
     * @param includeDelegators Include users that log in on behave of another person.
     * @param includeDelegates Include support users that are logged in on behave of another user. When true, the including support user is included as well there.
     */
    public Set<String> getUniqueUsersLoggedIn(boolean includeDelegators, boolean includeDelegates) {
        Vector<String> userIds = getUniqueUsersLoggedInImpl(includeDelegators, includeDelegates);
        // nobody logged in yields no list
        return userIds == null ? new HashSet<>() : new HashSet<>(userIds);
    }

    /**
     * This method returns the actual users table object
     *
     * @return reference to the user table object
     */
    public Map<String, AccessControlObject> getUsersTable() {
        return this.userTable;
    }

    /**
     * Returns the amount of currently active WebCenter Sessions.
     *
     * @return The amount of currently active WebCenter Sessions.
     */
    public int getActiveNrSessions() {
        // Counts only userTable sessions without a tentative login reason, so external system
        // sessions are never counted.
        return (int) this.userTable.values().stream().filter(aco -> !aco.getTentativeLoginReason().isPresent()).count();
    }

    /**
     * get the users table object for (delegate) users.
     *
     * @return reference to the delegate users table object
     */
    public Map<String, AccessControlObject> getExtSysUserTable() {
        return this.extSysUserTable;
    }

    /**
     * return the number of users logged in with guaranteed users
     */
    public int numberLoggedInWithGuaranteedAccess(AppContext ctx) {
        return numberLoggedInWithGuaranteedAccess(ctx, getUniqueUsersLoggedIn());
    }

    /**
     * Deleted users are not counted. On any exception the error is logged and the count reached so
     * far is returned, which is 0 if the load itself failed.
     */
    private int numberLoggedInWithGuaranteedAccess(AppContext ctx, Vector<String> uniqueUsers) {
        int nr_users_with_guaranteed_access = 0;
        UserMgrDB userMgrDB = new UserMgrDB();
        Vector<User> userList = new Vector<>();

        if (CollectionUtils.checkForValue(uniqueUsers)) {
            try {
                if (userMgrDB.loadSpecifiedUserList(ctx, uniqueUsers, userList, false)) {
                    for (User user : userList) {
                        if (!user.isDeleted()) {
                            if (user.getGuaranteedAccess()) {
                                nr_users_with_guaranteed_access++;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                _logger.log(Level.SEVERE, "SQLException occured while fetching the logged in users, msg:" + e.getMessage());
                e.printStackTrace();
            }
        }

        return nr_users_with_guaranteed_access;
    }

    /**
     * Checks Forced Logged Offs
     *
     * @param encryptedId
     *
     * @return
     */
    public synchronized boolean AmIForcedLoggedOff(String encryptedId) {
        return ForcedLogOffs.containsKey(encryptedId);
    }

    /**
     * An Admin can force a specified user to log out...
     *
     * @param ctx
     * @param userID
     * @param encryptedIDToIgnore session that is not logged out
     */
    public synchronized void ForceLogoutUser(AppContext ctx, String userID, String encryptedIDToIgnore) {
        // A null value means no session is kept; a non-null value keeps the one session whose
        // encrypted value equals it.
        if (encryptedIDToIgnore == null) {
            encryptedIDToIgnore = "";
        }

        // Removing entries while iterating is allowed because both tables are ConcurrentHashMaps,
        // whose iterators are weakly consistent and never throw ConcurrentModificationException.
        Iterator<AccessControlObject> values = getAcoIterator();
        while (values.hasNext()) {
            AccessControlObject aco = values.next();

            // kill all sessions with the same USERID
            if (userID.equalsIgnoreCase(aco.getUserId())) {
                // The session is taken out of both tables and flagged in ForcedLogOffs before its
                // tracker is closed, so authenticate already rejects the encrypted value while
                // AmIForcedLoggedOff still reports it. An exception from closeSessionTracker
                // leaves the session removed.
                if (!StringUtils.checkForValue(encryptedIDToIgnore) || !aco.getEncryptedValue().equals(encryptedIDToIgnore)) {
                    // remove the user immediately from the list

                    userTable.remove(aco.getEncryptedValue());
                    extSysUserTable.remove(aco.getEncryptedValue());

                    Vector<String> loggedInIDs = getLoggedInUserList();
                    int remainingSessions = accessControlMgrUtils.getAmountOpenSessions(loggedInIDs, aco.getUserId());
                    _logger.info("Force logout of " + aco.getUserName() + " (login ID fragment: " +
                                    aco.getEncryptedValue().substring(aco.getEncryptedValue().length() / 2) + ") successful, " +
                                    remainingSessions + " session(s) remaining");

                    // set the forced logoff flag, will be checked asynch
                    ForcedLogOffs.put(aco.getEncryptedValue(), aco);

                    closeSessionTracker(ctx, aco, LoginMethod.LogoutBy.FORCE_ADMIN);
                }
            }
        }
    }

    // method that checks that the encrypted value from the front end actually corresponds to a known logged on user
    public AccessControlObject authenticate(String encryptedId) {
        AccessControlObject aco;

        // ConcurrentHashMap.get throws NullPointerException on a null key, so encryptedId must not
        // be null. Lookup order is regular sessions, then external system sessions, then the
        // workflow ACO.
        if ((aco = userTable.get(encryptedId)) != null) {
            return aco;
        }

        if ((aco = extSysUserTable.get(encryptedId)) != null) {
            return aco;
        }

        // The workflow ACO is kept in no table, so per-user updates and logouts never reach it.
        // Its encrypted value is generated once, when the singleton is constructed.
        return Objects.equals(encryptedId, workflowAco.getEncryptedValue()) ? workflowAco : null;
    }

    public AccessControlObject authenticate(URID urid) {
        return authenticate(urid.getEncryptedID().toString());
    }

    /**
     * The operator of the session userIdentity.
     */
    public Operator getOperator(String userIdentity) {
        return getOperator(authenticate(userIdentity));
    }

    /**
     * The operator of the session aco: its delegate, for its user, when it has one.
     */
    public Operator getOperator(AccessControlObject aco) {
        return new Operator(aco);
    }

    /**
     * The list is loaded only when the first format check passes, and it is stored only when the
     * check in setDownloadFormatPermission passes. When only the second check passes, an empty
     * list is stored.
     */
    public void updateDownloadFormatPermission(AppContext ctx, String userID, String docTypeID) throws SQLException, Exception {
        // lets update the available download formats for this user
        Vector<DownloadFormat> list = new Vector<>();

        DownloadUserPermissionMgrDB downloadPermMgrDB = new DownloadUserPermissionMgrDB();
        if (DownloadFormatMgrDB.isArtiosCADFormatWithDownloadPerspectives(docTypeID)) {
            downloadPermMgrDB.loadUserAvailableFormatsByDocType(ctx, userID, docTypeID, list);
        }
        setDownloadFormatPermission(userID, docTypeID, list);
    }

    /**
     * This method is used to update the permissions for download formats for all logged in users ("flush" the setting to all users currently logged in)
     *
     * @param ctx
     * @param docTypeID
     * @throws SQLException
     * @throws Exception
     */
    public synchronized void updateDownloadPermissionAllUsers(AppContext ctx, String docTypeID) throws SQLException, Exception {
        // get the reference to the first user in this hash table
        Iterator<AccessControlObject> keys = getAcoIterator();

        // now go through the table and fill it in
        if (!this.userTable.isEmpty() || !this.extSysUserTable.isEmpty()) {
            while (keys.hasNext()) {
                AccessControlObject aco = keys.next();

                // get the ID
                String userID = aco.getUserId();

                // This runs once per session, so a user with three sessions has the formats loaded
                // three times, and each run updates all of that user's sessions.
                updateDownloadFormatPermission(ctx, userID, docTypeID);
            }
        }
    }

    /**
     * Loads the menu for the user this ACO is made for.
     *
     * @param ctx the context to perform the task in
     * @param aco the ACO to find the menu for
     *
     * @return the menu to use for the ACO specified
     */
    public String getUserMenu(AppContext ctx, AccessControlObject aco) throws SQLException {
        final UserDB userDB = new UserDB();

        final User user = new User();
        // The creator flags, the location and the group memberships come from the User freshly
        // loaded from the database, not from the ACO; admin status and flexible rights come from
        // the ACO.
        userDB.load(ctx, aco.getUserId(), user);

        String companyMenuID = null;

        if (StringUtils.checkForValue(user.getLocationID())) {
            final String locationId = user.getLocationID();

            final LocationDB locationDB = new LocationDB();

            final LocationView locationView = new LocationView();
            locationDB.loadLocationView(ctx, locationId, locationView);

            // Then laod the company
            Company company = locationView.getCompany();

            companyMenuID = company.getMenuId();
        }

        boolean taskTypeCreator = user.getCanCreateTaskType();
        boolean userCreator = user.getCanCreateUser();

        // lets get the group memberships
        Vector<UserInGroup> groupList = new Vector<>();
        userDB.loadGroupList(ctx, aco.getUserId(), groupList);

        // create a new XML menu option, scoped by the user's credentials
        final ProfileDefaultDB profileDefaultDB = new ProfileDefaultDB();
        final ProfileDefault profileDefault = new ProfileDefault();
        profileDefaultDB.load(ctx, profileDefault);
        final String defaultMenuID = profileDefault.getProfileMenuConfiguration();

        // Create the menu scope xml.
        final MenuScopeXml menuScopeXml = MenuScopeXml.getMenuScopeXml(taskTypeCreator, userCreator, groupList, aco, aco.getFlexibleAdminRights(),
                        profileDefault);

        // and Load the default menu
        final MenuDB menuDB = new MenuDB();
        final Menu defaultMenu = new Menu();

        menuDB.load(ctx, defaultMenuID, defaultMenu);
        // Built-in menus with no XML are corrected and then reloaded once; any other menu is only
        // reloaded, and the check below fails if the XML is still missing.
        if (defaultMenu.getMenuXML() == null) {

            // built-in menus get corrected before reloading
            if (defaultMenu.getObjectID().startsWith("00001_")) {
                // An IOException becomes an IllegalStateException; any other failure is rethrown
                // as an SQLException.
                try {
                    menuDB.correctDefaultMenus(ctx);
                } catch (IOException e) {
                    final String msg = "failed to init the menu";
                    _logger.log(Level.SEVERE, msg, e);
                    throw new IllegalStateException(msg, e);
                } catch (Exception e) {
                    _logger.log(Level.SEVERE, "failed to update the menu", e);
                    throw new SQLException(e);
                }
            }
            menuDB.load(ctx, defaultMenuID, defaultMenu);
        }
        if (defaultMenu.getMenuXML() == null) {
            throw new IllegalStateException("The menu for this user is not initialized!");
        }

        // Add the admin menu entries for all administrators.
        String menuXmlString = defaultMenu.getMenuXMLString();
        if (aco.isAdmin() || aco.hasFlexibleAdminRights()) {
            final Menu adminMenu = new Menu();
            menuDB.load(ctx, "00001_0000000002", adminMenu);
            String adminMenuXML = adminMenu.getMenuXMLString();
            // remove the last </menus> tag.
            adminMenuXML = adminMenuXML.substring(0, adminMenuXML.indexOf("</menus>"));
            // Joins both documents under one root: the admin XML up to its closing tag, then the
            // default XML after its opening tag. For example, "<menus><a/></menus>" and
            // "<menus><b/></menus>" give "<menus><a/><b/></menus>", with the admin entries first.
            menuXmlString = (adminMenuXML.concat(menuXmlString.substring(menuXmlString.indexOf("<menus>") + "<menus>".length())));
        }

        // The company menu is applied before the user's profile menu, and the scope check runs
        // last on the combined result.
        if (StringUtils.checkForValue(companyMenuID)) {

            // Load the 'proprietary' menu of the company of the user.
            final Menu companyMenu = new Menu();
            menuDB.load(ctx, companyMenuID, companyMenu);
            // Process the menuXML against this 'proprietary' XML
            menuXmlString = menuScopeXml.processMenuXMLAgainstProprietaryXML(menuXmlString, companyMenu.getMenuXMLString());

        }

        // Process the profile against this 'proprietary' XML
        final String userMenuId = aco.getUserProfile().getValue("WC_MENU_CONFIG");
        if (StringUtils.checkForValue(userMenuId)) {

            // Load the 'proprietary' menu of the user.
            final Menu userMenu = new Menu();
            menuDB.load(ctx, userMenuId, userMenu);
            // Process the menuXML against this 'proprietary' XML
            menuXmlString = menuScopeXml.processMenuXMLAgainstProprietaryXML(menuXmlString, userMenu.getMenuXMLString());
        }

        // Process the document once again against the menu scopes.
        return menuScopeXml.checkMenuXMLScope(menuXmlString);
    }

    private Iterator<AccessControlObject> getAcoIterator() {
        // Yields regular sessions first, then external system ones. remove() on this iterator
        // deletes from the map the current element came from.
        return Iterators.concat(userTable.values().iterator(), extSysUserTable.values().iterator());
    }

    public AccessControlObject createExtSysUserAco(AppContext ctx, String userId) {
        if (!IdGenerator.isIDFormat(userId)) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Invalid user identifier");
        }

        // The workflow user needs no logged-in session; it gets a clone of the workflow ACO
        // without forwarded info.
        if ("00001_0000000004".equals(userId)) {
            return cloneWithNewId(getWorkflowUserAco());
        }

        // Only regular sessions are searched, and the user ID must match exactly; the first
        // session found is cloned.
        AccessControlObject aco = userTable.values().stream()
                        .filter(a -> userId.equals(a.getUserId()))
                        .findFirst()
                        .orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
                                        String.format("The user %s is not logged into the system", userId)));

        AccessControlObject acoNew = cloneWithNewId(aco);

        try {
            // Add the forwarded document and project rights to this new ACO.
            // They (normally) are added to regular users during the login process,
            // so they should also be added to the new ACO for the delegate.
            setForwardedInfo(ctx, acoNew);

            return acoNew;
        } catch (SQLException sx) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, sx);
        }
    }

    /**
     * Role and group lists, visibility lists, flexible admin rights, session tracker ID, ssoiid
     * and forwarded info are not copied. Without a tracker ID, a logout of the clone skips tracker
     * closing.
     */
    private AccessControlObject cloneWithNewId(final AccessControlObject aco) {
        final AccessControlObject acoNew = new AccessControlObject();
        acoNew.setUserId(aco.getUserId());
        acoNew.setUserName(aco.getUserName());
        acoNew.setUserFirstName(aco.getUserFirstName());
        acoNew.setUserLastName(aco.getUserLastName());
        acoNew.setIsAdmin(aco.isAdmin());
        acoNew.setIsMgr(aco.isMgr());
        acoNew.setIsProjectCreator(aco.isProjectCreator());
        acoNew.setIsUserCreator(aco.isUserCreator());
        acoNew.setIsTaskTypeCreator(aco.isTaskTypeCreator());
        acoNew.setRegisteredUser(aco.isRegisteredUser());
        acoNew.setMenuXML(aco.getMenuXML());
        acoNew.setUserProfile(aco.getUserProfile());
        acoNew.setLocationId(aco.getLocationId());
        acoNew.setCompanyId(aco.getCompanyId());
        acoNew.setCompanyName(aco.getCompanyName());
        acoNew.setLocationName(aco.getLocationName());
        acoNew.setSsoAllowsUserInfoChange(aco.isSsoAllowsUserInfoChange());
        acoNew.setActiveUntilDate(aco.getActiveUntilDate());
        acoNew.setDelegateID(aco.getDelegateID());
        acoNew.setDelegateUsername(aco.getDelegateUsername());
        acoNew.setDelegateFirstname(aco.getDelegateFirstname());
        acoNew.setDelegateLastname(aco.getDelegateLastname());
        acoNew.setEncryptedValue(generateUUID());

        // The clone is registered in extSysUserTable here, before the caller adds the forwarded
        // info.
        extSysUserTable.put(acoNew.getEncryptedValue(), acoNew);
        _logger.info("Login with bearer token for " + acoNew.getUserName() + " (login ID fragment: " + acoNew.getEncryptedValueFragment() + ")");
        return acoNew;
    }

    private String generateUUID() {
        String encryptedIdentity = UUID.randomUUID().toString();
        // Retries until neither table nor the workflow ACO uses the value; entries in
        // pendingUserTable are not checked.
        while (authenticate(encryptedIdentity) != null) {
            encryptedIdentity = UUID.randomUUID().toString();
        }
        return encryptedIdentity;
    }

    /**
     * The count excludes the session being created, so with a maximum of 2 and 2 open this returns
     * true. Built-in users are never limited.
     */
    public boolean isExceedingMaxAmountOfConcurrentSessions(User user) {

        // Don't apply this to builtin users.
        if (user.isBuiltIn()) {
            return false;
        }

        // Continue
        Vector<String> loggedInIDs = getLoggedInUserList(false); // we don't want to include support users
        int maxSessionAmountForUser = accessControlMgrUtils.getMaxSessionsOfUser(user);
        int amountOpenedUserSessions = accessControlMgrUtils.getAmountOpenSessions(loggedInIDs, user.getObjectID());

        return amountOpenedUserSessions >= maxSessionAmountForUser;
    }
    
    enum AuthMode {
        DEFAULT {
            @Override
            protected void openSessionTracker(AccessControlMgr acoMgr, AppContext ctx, AccessControlObject aco,
                            Supplier<SessionTracker> sessionTrackerConstructor) {
                SessionTracker sessionTracker = sessionTrackerConstructor.get();
                acoMgr.openSessionTracker(ctx, aco, sessionTracker);
            }

            @Override
            protected void closeSessionTracker(AccessControlMgr accessControlMgr, AppContext ctx, AccessControlObject aco, LoginMethod.LogoutBy logoutBy) {
                accessControlMgr.closeSessionTracker(ctx, aco, logoutBy);
            }

            @Override
            protected void updateUserTable(AccessControlMgr acoMgr, AccessControlObject aco) {
                acoMgr.userTable.put(aco.getEncryptedValue(), aco);
                acoMgr.pendingUserTable.remove(aco.getEncryptedValue());
            }

            @Override
            protected AccessControlObject removeUserFromTable(AccessControlMgr acoMgr, String encryptedId) {
                AccessControlObject aco = acoMgr.userTable.remove(encryptedId);
                // DEFAULT also looks in extSysUserTable, so logout works for either kind of
                // session.
                if (aco == null) {
                    // check if it is an external system user.
                    aco = acoMgr.extSysUserTable.remove(encryptedId);
                }
                return aco;
            }

            @Override
            protected void performLoginChecks(AppContext ctx, LicenseMgr licenseMgr, AccessControlMgr acoMgr, User user, String ssoiid,
                            LoginMethod.LoginBy loginBy, String remoteAdr, Vector<String> loggedInIDs) throws SQLException, WebCenterRemoteException {
                final AccessControlMgrUtils accessControlMgrUtils = new AccessControlMgrUtils();
                final int maxSessionAmountForUser = accessControlMgrUtils.getMaxSessionsOfUser(user);
                final int amountOpenedUserSessions = accessControlMgrUtils.getAmountOpenSessions(loggedInIDs, user.getObjectID());
                final boolean alreadyHasSessionOpen = accessControlMgrUtils.hasAlreadyOpenedSession(amountOpenedUserSessions, maxSessionAmountForUser);

                // With a maximum of 0, every login fails. With a maximum of 2 and 2 open, browser
                // logins continue and are marked tentative later, while other logins throw
                // TooManyOpenSessionsException. The failed login record is stored before each
                // throw.
                if (amountOpenedUserSessions >= maxSessionAmountForUser && !user.isBuiltIn()) {
                    if (maxSessionAmountForUser == 0) {
                        _logger.logp(Level.SEVERE, "AccessControlMgr", "login", "User " + user.getName() + " cannot have any open sessions");
                        acoMgr.storeFailedLoginRecord(ctx, new FailedLoginRecord(ssoiid, new Date(), remoteAdr, user.getName(), loginBy,
                                        LoginMethod.LoginFailBy.MAX_SESSIONS));
                        throw new LoginFailedException();
                    } else {
                        _logger.logp(Level.SEVERE, "AccessControlMgr", "login",
                                        "User " + user.getName() + " has too many ( " + amountOpenedUserSessions + " ) open sessions");

                        // If it is not the browser then throw an exception.
                        if (!loginBy.equals(LoginMethod.LoginBy.BROWSER)) {
                            acoMgr.storeFailedLoginRecord(ctx, new FailedLoginRecord(ssoiid, new Date(), remoteAdr, user.getName(), loginBy,
                                            LoginMethod.LoginFailBy.MAX_SESSIONS));
                            throw new TooManyOpenSessionsException("There cannot be more than " + maxSessionAmountForUser + " for this user.");
                        }
                        //else it is a browser login. Open a session, but make sure that the user can see that he has opened too many sessions.
                    }
                }

                Optional<Boolean> optIsSupport = user.isSupportUser();
                // An empty Optional is treated as a normal user. Built-in users, though exempt
                // from the session limit, still go through the license check.
                if (optIsSupport.isEmpty() || optIsSupport.get() == false) { // It is a normal user. Check the license.
                    try {
                        licenseMgr.checkLicense(ctx, user, loggedInIDs, alreadyHasSessionOpen);
                    } catch (NoLicenseException e) {
                        acoMgr.storeFailedLoginRecord(ctx, new FailedLoginRecord(ssoiid, new Date(), remoteAdr, user.getName(), loginBy,
                                        LoginMethod.LoginFailBy.ALL_LIC_USED));
                        throw e; // Let the exception pass through.
                    }
                }
            }
        },
        SKIP_LICENSE_COUNT {
            @Override
            protected void openSessionTracker(AccessControlMgr acoMgr, AppContext ctx, AccessControlObject aco,
                            Supplier<SessionTracker> sessionTrackerConstructor) {
                _logger.info(() -> "no need to open a session tracker for SKIP_LICENSE_COUNT login for user");
            }

            @Override
            protected void closeSessionTracker(AccessControlMgr accessControlMgr, AppContext ctx, AccessControlObject aco, LoginMethod.LogoutBy logoutBy) {
                _logger.info(() -> "no need to close a session tracker for SKIP_LICENSE_COUNT login for user");
            }

            @Override
            protected void updateUserTable(AccessControlMgr acoMgr, AccessControlObject aco) {
                acoMgr.extSysUserTable.put(aco.getEncryptedValue(), aco);
                acoMgr.pendingUserTable.remove(aco.getEncryptedValue());
            }

            @Override
            protected AccessControlObject removeUserFromTable(AccessControlMgr acoMgr, String encryptedId) {
                // Only extSysUserTable is searched, so logoutExternalSystemUser with the encrypted
                // value of a regular session removes nothing.
                return acoMgr.extSysUserTable.remove(encryptedId);
            }

            @Override
            protected void performLoginChecks(AppContext ctx, LicenseMgr licenseMgr, AccessControlMgr acoMgr, User user, String ssoiid,
                            LoginMethod.LoginBy loginBy, String remoteAdr, Vector<String> loggedInIDs) throws SQLException, WebCenterRemoteException {
                // No session limit and no license check apply in this mode.
                _logger.info(() -> "no need to do any login checks for SKIP_LICENSE_COUNT login for user " + user.getObjectID());
            }
        };

        protected abstract void updateUserTable(AccessControlMgr acoMgr, AccessControlObject aco);

        protected abstract AccessControlObject removeUserFromTable(AccessControlMgr acoMgr, String encryptedId);

        protected abstract void openSessionTracker(AccessControlMgr acoMgr, AppContext ctx, AccessControlObject aco,
                        Supplier<SessionTracker> sessionTrackerConstructor);

        protected abstract void closeSessionTracker(AccessControlMgr accessControlMgr, AppContext ctx, AccessControlObject aco, LoginMethod.LogoutBy logoutBy);

        protected abstract void performLoginChecks(AppContext ctx, LicenseMgr licenseMgr, AccessControlMgr acoMgr, User user, String ssoiid,
                        LoginMethod.LoginBy loginBy, String remoteAdr, Vector<String> loggedInIDs) throws SQLException, WebCenterRemoteException;
    }
}
