package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.notification.Operator;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.wcr.sso.mgmt.LoginErrorTags;
import com.dorviza.wcr.urid.URID;
import com.dorviza.webcenter.cache.AdvancedConnectLicenseCache;
import com.dorviza.webcenter.cache.ChiliLicense;
import com.dorviza.webcenter.cache.PCMLicense;
import com.dorviza.webcenter.cache.SignedWorkflowCache;
import com.dorviza.webcenter.cache.TaskManagementLicense;
import com.dorviza.webcenter.downloadformats.DownloadFormat;
import com.dorviza.webcenter.downloadformats.DownloadFormatMgrDB;
import com.dorviza.webcenter.downloadformats.DownloadUserPermissionMgrDB;
import com.dorviza.webcenter.exceptions.LoginFailedException;
import com.dorviza.webcenter.exceptions.NoLicenseException;
import com.dorviza.webcenter.exceptions.TooManyOpenSessionsException;
import com.dorviza.webcenter.license.LicenseMgr;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.LocationView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.MenuScopeXml;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * AccessControlMgr. This class has a table
 * of all users logged in and methods add or remove an
 * user based on succesful login or logout.
 */
public class AccessControlMgr {
    /*
	 * user table for all user logged in
	 */
    protected Map<String, AccessControlObject> userTable = new ConcurrentHashMap<>();

    /*
	 * table for forced logged off users
	 */
    protected Map<String, AccessControlObject> ForcedLogOffs = new ConcurrentHashMap<>();

    protected int numWorkflowConnectionsOverTunnel = -1;

    /**
     * Used as both company and location ID for users without a location.
     */
    public final static String NoLocation = "00000_0000000000";

    /*
     * Log utility
     */
    private static final Logger _logger = LogMgr.getLogger(AccessControlMgr.class);

    /**
     * A single shared instance. Its monitor guards the synchronized methods and the critical
     * section in login.
     */
    private static final AccessControlMgr INSTANCE = new AccessControlMgr();

    public static AccessControlMgr getInstance() {
        return INSTANCE;
    }

    /**
     * Clears the in-memory sessions and then closes every open tracker in the database as
     * SYSTEM_CRASH. A database error is rethrown as WebCenterRemoteException after the tables are
     * already empty.
     */
    public synchronized void resetUserTables(AppContext ctx) {
        userTable.clear();
        ForcedLogOffs.clear();
        _logger.warning("Cleared user tables");
        try {
            SessionTrackerMgrDB sessionTrackerMgrDB = new SessionTrackerMgrDB();
            sessionTrackerMgrDB.closeAllOpenSessionTrackers(ctx, LoginMethod.LogoutBy.SYSTEM_CRASH);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
        }
    }

    /******************************************************
     * Check the number of open sessions for particular user
     *
     * @param loggedInUsers
     * @param userID
     * @return
     */
    private int NumberOpenSessions(Vector<String> loggedInUsers, String userID) {
        // Matching ignores case. A null list counts as zero sessions.
        int nr_open_sessions = 0;
        if (loggedInUsers != null) {
            for (int i = 0; i < loggedInUsers.size(); i++) {
                String tempID = loggedInUsers.elementAt(i);
                if (tempID.compareToIgnoreCase(userID) == 0) {
                    nr_open_sessions++;
                }
            }
        }
        return nr_open_sessions;
    }

    /*****************************************************
     * performs user auth and checks license.
     *
     * @param ctx                               Connection to the DB
     * @param user                              User that we want log
     * @param hostURL
     * @param remoteAdr                         client IP
     * @param ssoiid
     * @param loginBy                           login type
     * @param auto_expire
     * @param ssoAllowsUserInfoChange
     * @param ssoSupportsPasswordRecheck
     * @return
     * @throws NoLicenseException                user was successful loggin, but theres
     *                                           no licensus available
     * @throws java.sql.SQLException             error while checking license
     * @throws LoginFailedException              generic login error
     * @throws TooManyOpenSessionsException
     */
    public Login login(AppContext ctx,
                       User user,
                       String hostURL,
                       String remoteAdr,
                       String ssoiid,
                       LoginMethod.LoginBy loginBy,
                       boolean auto_expire,
                       boolean ssoAllowsUserInfoChange,
                       boolean ssoSupportsPasswordRecheck,
                       LicenseMgr licenseMgr,
                       boolean isDelegationDisabled,
                       int amountOfDelegatorUsers)
            throws NoLicenseException, SQLException {
        if (null == ctx) {
            throw new IllegalArgumentException("The app context parameter is invalid. It cannot be null.");
        }
        if (null == user) {
            throw new IllegalArgumentException("The user parameter is invalid. It cannot be null.");
        }
        final String userID = user.getObjectID();
        final String userName = user.getName();
        try {
            _logger.info("Login attempt for " + userName);
            final AccessControlObject aco = acoPreLoginConstruction(ctx, user, hostURL, ssoiid, ssoAllowsUserInfoChange, ssoSupportsPasswordRecheck, isDelegationDisabled, amountOfDelegatorUsers);

            Vector<String> loggedInIDs;
            synchronized (this) {
                int max_open_sessions = user.getMaxSessions();

                // A stored limit of -1 means no explicit limit was set, and 5 is used in that
                // case.
                if (max_open_sessions == -1) {    //default value = 5.
                    max_open_sessions = 5;
                }
                // if Administrator is asking for login and his max session
                // is zero (ZERO), he's coming from config util site.
                // so, assign 1 as the session count.
                if (userID.equalsIgnoreCase("00001_0000000001")) { // if user Administrator
                    if (max_open_sessions == 0) {
                        max_open_sessions = 1;
                    }
                }

                // Returns null when nobody is logged in. NumberOpenSessions treats null as zero
                // sessions.
                loggedInIDs = getLoggedInUserList();

                boolean session_already_open = false;
                int nr_open_sessions = NumberOpenSessions(loggedInIDs, user.getObjectID());

                // A user already at the limit still counts as holding a session. The flag only
                // drops to false when the count exceeds the limit, as in 6 sessions against a
                // limit of 5. It is passed to the license check together with loggedInIDs.
                if (nr_open_sessions > 0) {
                    if (nr_open_sessions <= max_open_sessions)
                        session_already_open = true;
                    else
                        session_already_open = false;
                }
                // Built-in users skip the session limit entirely but still go through the license
                // check below. A worked case: with the default limit of 5 and 5 open sessions, 5
                // >= 5 applies. With auto_expire set, every existing session of the user is ended
                // first. Without it, the login fails with TooManyOpenSessionsException.
                if (((nr_open_sessions >= max_open_sessions)) &&
                        !(user.isBuiltIn())) {
                    // logoutUser ends every session whose user ID matches and also every session
                    // where this user is the delegate, not just the oldest one. It is reentrant
                    // here because this thread already holds the lock on this instance.
                    if ((auto_expire) && (max_open_sessions > 0)) {
                        _logger.log(Level.WARNING, "Session limit exceeded for user " + userName + ", autoExpire is selected so existing session will be logged off. ");
                        // call logout with auto expire flag
                        logoutUser(ctx, userID, LoginMethod.LogoutBy.AUTO_EXPIRE);
                        session_already_open = false;
                        nr_open_sessions = 0;
                    } else {
                        // A limit of zero without auto-expire fails with LoginFailedException
                        // rather than TooManyOpenSessionsException. Both paths write a
                        // MAX_SESSIONS failed-login record first.
                        if (max_open_sessions == 0) {
                            _logger.logp(Level.SEVERE, "AccessControlMgr", "login", "User " + userName + " cannot have any open sessions");
                            storeFailedLoginRecord(ctx, new FailedLoginRecord(ssoiid,
                                    new Date(),
                                    remoteAdr,
                                    user.getName(),
                                    loginBy,
                                    LoginMethod.LoginFailBy.MAX_SESSIONS
                            ));
                            throw new LoginFailedException();
                        }
                        _logger.logp(Level.SEVERE, "AccessControlMgr", "login", "User " + userName + " has too many ( " + nr_open_sessions + " ) open sessions");
                        storeFailedLoginRecord(ctx, new FailedLoginRecord(ssoiid,
                                new Date(),
                                remoteAdr,
                                user.getName(),
                                loginBy,
                                LoginMethod.LoginFailBy.MAX_SESSIONS
                        ));
                        throw new TooManyOpenSessionsException("There cannot be more than " + max_open_sessions + " for this user.");
                    }
                }
                try {
                    licenseMgr.checkLicense(ctx,
                            user,
                            loggedInIDs,
                            session_already_open
                    );
                } catch (NoLicenseException e) {
                    // The failure is recorded before the license exception is rethrown to the
                    // caller.
                    storeFailedLoginRecord(ctx, new FailedLoginRecord(ssoiid,
                            new Date(),
                            remoteAdr,
                            user.getName(),
                            loginBy,
                            LoginMethod.LoginFailBy.ALL_LIC_USED));

                    throw e;
                }
                // A user who is not loaded fails here, after the license check, and no
                // failed-login record is written.
                if (user.isLoaded()) {   // is the user loaded?
                    // create a new session and info about it
                    String encryptedIdentity = null;
                    Object entry = null;

                    // encode the session identity
                    do {
                        // Keys are random UUID strings. The loop retries in the unlikely case that
                        // the key is already in use, so a new login never overwrites another
                        // session.
                        encryptedIdentity = UUID.randomUUID().toString();

                        entry = userTable.get(encryptedIdentity);
                    } while (null != entry);  //check to see if the key exists

                    aco.setEncryptedValue(encryptedIdentity);

                    // this is done so other threads can have access
                    userTable.put(encryptedIdentity, aco);
                    openSessionTracker(ctx, aco, new SessionTracker(userID,
                            ssoiid,
                            remoteAdr,
                            loginBy,
                            licenseMgr
                    ));
                } else {
                    throw new LoginFailedException();
                }
            }
            // This runs outside the lock, so the role, group, profile and menu loads don't block
            // other logins and logouts. The ACO is already reachable in userTable under its key at
            // this point.
            acoPostLoginCompletion(ctx, aco, user);
            // The count comes from the list taken before this session was added, hence the + 1.
            _logger.info("Login successful for " + userName + " (login ID fragment: " + aco.getEncryptedValueFragment() + "), now has " + (NumberOpenSessions(loggedInIDs, user.getObjectID()) + 1) + " session(s).");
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

    /**************************************************************************
     * Completing the user profile information is splitted into a pre-auth step, and
     * a post-auth step. A pre-auth is done so a admie or mgr can have information
     * about a user who has yet to be authenticated.
     *
     * @param ctx
     * @param user
     * @param hostURL
     * @param ssoiid
     * @param ssoAllowsUserInfoChange
     * @param ssoSupportsPasswordRecheck
     * @return
     * @throws java.sql.SQLException
     */
    public AccessControlObject acoPreLoginConstruction(AppContext ctx,
                                                       User user,
                                                       String hostURL,
                                                       String ssoiid,
                                                       boolean ssoAllowsUserInfoChange,
                                                       boolean ssoSupportsPasswordRecheck,
                                                       boolean isDelegationDisabled,
                                                       int amountOfDelegatorUsers)
            throws SQLException {
        LocationView locView;
        LocationDB locationDB;
        boolean retValue;
        // Both IDs default to NoLocation, and both names stay null, when the user has no location
        // or the location view cannot be loaded.
        String locationId = NoLocation;
        String companyId = NoLocation;
        String locationName = null;
        String companyName = null;
        /*
		 * If user has a location then get company from it,
		 * otherwise user has no company.
		 */
        if ((user.getLocationID() != null) && (user.getLocationID().length() > 0)) {
            // retrieve  the company and location
            locationDB = new LocationDB();
            locView = new LocationView();

            retValue = locationDB.loadLocationView(ctx, user.getLocationID(), locView);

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
        aco.setIsUserCreator(user.getCanCreateUser());
        aco.setIsTaskTypeCreator(user.getCanCreateTaskType());
        aco.setLocationName(locationName);
        aco.setCompanyName(companyName);
        aco.setActiveUntilDate(user.getActiveUntilTimestamp());
        aco.setDelegationDisabled(isDelegationDisabled);
        aco.setAmountOfDelegatorUsers(amountOfDelegatorUsers);
        aco.setSsoiid(ssoiid);
        aco.setSsoAllowsUserInfoChange(ssoAllowsUserInfoChange);
        aco.setSsoSupportsPasswordRecheck(ssoSupportsPasswordRecheck);
        return aco;
    }

    public void acoPostLoginCompletion(AppContext ctx, final AccessControlObject aco, final User user) throws SQLException {
        UserDB userDB = new UserDB();

        /*
		 * load the roles for the user
		 */
        Vector<RoleDefinition> roleDefList = new Vector<>(5, 5);

        userDB.loadCompleteRolesList(ctx, user.getObjectID(), roleDefList);

        // set the ACO role list
        aco.getRoleList().addAll(roleDefList);

        // get the group list for the user
        Vector<Group> groupsList = new Vector<>(5, 5);

        userDB.loadGroupList(ctx, user.getObjectID(), null, groupsList);

        // set the ACO groups list
        aco.getGroupList().addAll(groupsList);

        // passwordForcedExpired
        aco.setPasswordForcedExpired(user.getPasswordForcedExpired());

        aco.setPasswordLastModifiedDate(user.getPasswordLastModifiedDate());

        UserProfileDB upDB = new UserProfileDB();
        UserProfile up = new UserProfile();
        upDB.load(ctx, user.getObjectID(), up);
        aco.setUserProfile(up);

        // The admin flag is always set from the role list. The manager flag below is only ever
        // switched on here, never reset.
        if (null != VectorUtils.findObjectInList(aco.getRoleList(), "00001_0000000001")) {
            aco.setIsAdmin(true);
        } else {
            aco.setIsAdmin(false);
        }

        if (null != VectorUtils.findObjectInList(aco.getRoleList(), "00001_0000000002")) {
            aco.setIsMgr(true);
        }

        // Manager company restrictions

        boolean limitedCompanyVis = false;
        // Admins never get restricted company visibility. For other users an empty visibility list
        // also means no restriction.
        if (aco.isAdmin()) {
            limitedCompanyVis = false;

        } else {
            Vector<MgrCompanyVis> companyList = new Vector<>(5, 5);
            MgrCompanyVisDB mgrCompanyVisDB = new MgrCompanyVisDB();
            mgrCompanyVisDB.loadByUserID(ctx, user.getObjectID(), companyList, null);
            if (companyList != null && companyList.size() > 0) {     // manager can have all comp visibility  (empty complist)
                limitedCompanyVis = true;
                aco.setVisibleCompanies(companyList);
            }
        }
        aco.sethasLimitedCompVis(limitedCompanyVis);

        if (!aco.isAdmin()) {
            Vector<MgrGroupVis> groupVisList = new Vector<>();
            MgrGroupVisDB mgrGroupVisDB = new MgrGroupVisDB();

            mgrGroupVisDB.loadByUserID(ctx, user.getObjectID(), groupVisList, null);

            if (groupVisList != null && groupVisList.size() > 0) {
                Vector<Group> groupList = new Vector<>(groupVisList.size());

                for (int i = 0; i < groupVisList.size(); i++) {
                    groupList.add(groupVisList.elementAt(i).getGroup(false));
                }

                aco.setVisibleGroups(groupList);
            }
        }

        aco.sethasLimitedGroupVis(limitedCompanyVis);

        // Set menu XML
        String menuXML = getUserMenu(ctx, aco);
        aco.setMenuXML(menuXML);
    }

    /******************************************************
     * logs out a user.
     *
     * @param ctx         Connection to the DB
     * @param encryptedId whos session we want to destroy
     * @param logoutBy    how was the session ended
     */
    public synchronized void logout(AppContext ctx, final String encryptedId, LoginMethod.LogoutBy logoutBy) {
        // The ACO is removed before its tracker is closed. If closeSessionTracker throws, the
        // session is still gone from userTable.
        AccessControlObject aco = userTable.remove(encryptedId);

        if (aco != null) {
            closeSessionTracker(ctx, aco, logoutBy);
            final Vector<String> loggedInIDs = getLoggedInUserList();
            final int remainingSessions = NumberOpenSessions(loggedInIDs, aco.getUserId());
            _logger.info("Logout of " + aco.getUserName() + " (login ID fragment: " + aco.getEncryptedValue().substring(aco.getEncryptedValue().length() / 2) + ") successful, " + remainingSessions + " session(s) remaining");

            // The cart is only considered once the user's last session on this server has ended.
            if (remainingSessions == 0) {
                clearCartForUserOnLogout(ctx, aco);
            }
        }
        // This always runs, even when no ACO was found. A force-logged-off session is already gone
        // from userTable, and this is where its ForcedLogOffs marker gets cleared.
        ForcedLogOffs.remove(encryptedId);
    }

    /******************************************************
     * logs out ALL sessions of a user.
     *
     * @param ctx      connection to user DB
     * @param userID   whos session we want to destroy
     * @param logoutBy how was the the session ended
     */
    public synchronized void logoutUser(AppContext ctx, String userID, LoginMethod.LogoutBy logoutBy) {
        // Logging out removes entries from userTable while this loop walks its values.
        // ConcurrentHashMap iterators are weakly consistent, so this does not throw
        // ConcurrentModificationException.
        Iterator<AccessControlObject> keys = userTable.values().iterator();

        while (keys.hasNext()) {
            AccessControlObject aco = keys.next();
            if (userID.equalsIgnoreCase(aco.getUserId())) {
                logout(ctx, aco.getEncryptedValue(), logoutBy);
            } else if (Objects.equals(userID, aco.getDelegateID())) {
                logout(ctx, aco.getEncryptedValue(), logoutBy);
            }
        }
    }

    /******************************************************
     * Remove old ACO and put and store a modified version in the ACO table
     *
     * @param userIdentity
     * @param aco
     */
    public synchronized void overwriteACO(String userIdentity, AccessControlObject aco) {
        // Stores the ACO under the given key whether or not that key was already present.
        userTable.put(userIdentity, aco);
    }

    /******************************************************
     * Clears the cart contents on logout
     *
     * @param ctx
     * @param aco
     */
    private void clearCartForUserOnLogout(AppContext ctx, AccessControlObject aco) {
        // Every failure is logged and swallowed, so a cart problem never stops a logout from
        // completing.
        try {
            String clearCartOnLogout = aco.getUserProfile().getValue("WC_CLEAR_CART_ON_LOGOUT");

            if (clearCartOnLogout == null) {
                ProfileDefaultDB profDefDB = new ProfileDefaultDB();
                ProfileDefault profdefaults = new ProfileDefault();

                if (profDefDB.load(ctx, profdefaults))
                    clearCartOnLogout = profdefaults.getProfileClearCartOnLogout();
            }
            // Any stored value that isn't exactly one character falls back to "1". Only "1"
            // deletes the carts: "0" keeps them, while a value such as "yes" is treated as "1".
            if (clearCartOnLogout == null || clearCartOnLogout.length() != 1) {
                clearCartOnLogout = "1"; // 1 is the default value.
            }

            if (clearCartOnLogout.equals("1")) {
                new CartMgrDB().deleteAllCartsForUser(ctx, aco.getUserId());
            }
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "An exception occured while trying to clear the cart on logout.", e);
        }
    }

    /**
     * Create a new sessiontracker
     *
     * @param ctx
     * @param aco
     * @param sessionTracker
     */
    private void openSessionTracker(AppContext ctx, AccessControlObject aco, SessionTracker sessionTracker) {
        // Any failure, including ID generation, is rethrown as WebCenterRemoteException. On
        // success the ACO carries the new tracker ID, which closeSessionTracker requires later.
        try {
            final SessionTrackerDB sessionTrackerDB = new SessionTrackerDB();

            final String sessionTrackerId = ctx.getIdGenerator().getNextSessionTrackerId(ctx.getSiteID());

            sessionTrackerDB.insert(ctx, sessionTrackerId, sessionTracker);

            aco.setSessionTrackerID(sessionTrackerId);

            _logger.info("New SessionTracker created for user " + aco.getUserName());
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "openSessionTracker", ex);
            throw new WebCenterRemoteException(LoginErrorTags.OPEN_SESSIONTRACKER, ex);
        }
    }

    /**
     * When the user cancels the delegation mode, we have to close
     * the current session and open a new one (as the user user didn't log himself out)
     *
     * @param ctx
     * @param old
     * @param modified
     * @param ipAdress
     */
    public void switchSessionTracker(AppContext ctx, AccessControlObject old, AccessControlObject modified,
                                     String ipAdress, LicenseMgr licenseMgr) {
        // The old tracker must belong to the old ACO's user, or closeSessionTracker throws before
        // the new one is opened.
        closeSessionTracker(ctx, old, LoginMethod.LogoutBy.USER);
        SessionTracker sessionTracker = new SessionTracker(modified.getUserId(), "00001_0000000002", // webcenter administration sessiontracking
                ipAdress, LoginMethod.LoginBy.BROWSER, licenseMgr);
        // The new tracker records where the session came from. That is the delegate ID when it has
        // the ID format, otherwise the user ID of the session being replaced.
        if (IdGenerator.isIDFormat(modified.getDelegateID())) {
            sessionTracker.setFromID(modified.getDelegateID());
        } else {
            sessionTracker.setFromID(old.getUserId());
        }
        modified.setSsoiid("00001_0000000002");
        openSessionTracker(ctx, modified, sessionTracker);
    }

    /**
     * Close the old sessiontracker
     *
     * @param ctx
     * @param aco
     * @param logoutBy
     */
    private void closeSessionTracker(AppContext ctx, AccessControlObject aco, LoginMethod.LogoutBy logoutBy) {
        if (StringUtils.checkForValue(aco.getSessionTrackerID())) {
            try {
                SessionTracker sessionTracker = new SessionTracker();

                final SessionTrackerDB sessionTrackerDB = new SessionTrackerDB();

                sessionTrackerDB.load(ctx, aco.getSessionTrackerID(), sessionTracker);

                // A tracker is closed only if it exists, has no logout time yet and belongs to the
                // same user as the ACO. In every other case this throws, and all errors leave this
                // method as WebCenterRemoteException.
                if ((sessionTracker.getObjectID() != null) && (sessionTracker.getLogoutTime() == null)) {
                    if (aco.getUserId().equals(sessionTracker.getUserId())) {
                        sessionTracker.setLogoutTime(new java.util.Date());
                        sessionTracker.setLogoutMethod(logoutBy);
                        sessionTrackerDB.update(ctx, sessionTracker);
                    } else {
                        throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You can only close a SessionTracker of your own Session.");
                    }
                } else {
                    throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "No SessionTracker could be found to close with id: " + aco.getSessionTrackerID());
                }
                _logger.info("SessionTracker closed for user " + aco.getUserName());
                return;
            } catch (WebCenterRemoteException ex) {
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
            // An ACO without a tracker ID cannot be logged out cleanly. This throws after logout
            // has already removed it from userTable.
            String msg = "Could not find a SessionTracker ID in the AccessControlObject, no SessionTracker could be closed.";
            _logger.log(Level.SEVERE, "closeSessionTracker", msg);
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, msg);
        }
    }

    /*****************************************************
     * store info about failed excecution log.
     *
     * @param failedLoginRecord
     */
    private void storeFailedLoginRecord(AppContext ctx, FailedLoginRecord failedLoginRecord) {
        // A failure to store the record replaces whatever login error was about to be thrown.
        try {
            final FailedLoginRecordDB failedLoginRecordDB = new FailedLoginRecordDB();

            final String failedRecordId = ctx.getIdGenerator().getNextFailedLoginRecordId(ctx.getSiteID());

            failedLoginRecordDB.insert(ctx, failedRecordId, failedLoginRecord);
            if (failedLoginRecord.getUserName() != null)
                _logger.info("FailedLoginRecord created for user " + failedLoginRecord.getUserName());
            else
                _logger.info("FailedLoginRecord created");
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "createFailedLoginRecord", ex);
            throw new WebCenterRemoteException(LoginErrorTags.CREATE_FAILED_LOGIN_RECORD, ex);
        }
    }

    /******************************************************
     * get the host URL for this user.
     * <p>
     * necessary for admin-killed sessions
     *
     * @param userID user we're looking for
     * @return the URL of the user host
     */
    public synchronized String getUserHostURL(String userID) {
        // A malformed ID returns null without scanning the table. Otherwise the first matching
        // session's host URL is returned, or null if the user has no session.
        if (!IdGenerator.isIDFormat(userID)) {
            return null;
        }

        String hostURL = null;
        Iterator<AccessControlObject> keys = userTable.values().iterator();

        while (keys.hasNext()) {
            AccessControlObject aco = keys.next();
            if (aco.getUserId().equalsIgnoreCase(userID)) {
                hostURL = aco.getHostURL();
                break;
            }
        }

        return hostURL;
    }

    /**
     * cleanup the project, folder, document and document version permissions
     * of all sessions of the given user, i.e. all these permissions are
     * destroyed as if they were not yet queried
     *
     * @param userID
     */
    public synchronized void cleanupUserPermissions(String userID) {
        Iterator<AccessControlObject> keys = userTable.values().iterator();

        while (keys.hasNext()) {
            AccessControlObject aco = keys.next();

            if (userID.equalsIgnoreCase(aco.getUserId())) {
                aco.cleanupProjectPermissions();
                aco.cleanupFolderPermissions();
                aco.cleanupDocPermissions();
                aco.cleanupDocVersionPermissions();
            }
        }
    }

    /**
     * this api will add user group information on the fly
     *
     * @param userID
     * @param groupsToAdd
     */
    public synchronized void addUserGroups(String userID, Vector<Group> groupsToAdd) {
        Iterator<AccessControlObject> keys = userTable.values().iterator();

        while (keys.hasNext()) {
            AccessControlObject aco = keys.next();

            if (userID.equalsIgnoreCase(aco.getUserId())) {
                for (Group newUserGroups : groupsToAdd) {
                    aco.addGroupToList(newUserGroups);
                }
            }
        }
    }

    /**
     * this api will remove user group information on the fly
     *
     * @param userID
     * @param groupIDsToRemove
     */
    public synchronized void removeUserGroups(String userID, Vector<String> groupIDsToRemove) {
        Iterator<AccessControlObject> keys = userTable.values().iterator();

        while (keys.hasNext()) {
            AccessControlObject aco = keys.next();

            if (userID.equalsIgnoreCase(aco.getUserId())) {
                for (String groupIDForRemoval : groupIDsToRemove) {
                    aco.removeGroupFromList(groupIDForRemoval);
                }
            }
        }
    }
    /*****************************************************
	 * Cleanup specified project for all the users
	 *
	 * @param projectID
	 */
    public synchronized void cleanupProjectPermissions(String projectID) {
        Iterator<AccessControlObject> keys = userTable.values().iterator();
        while (keys.hasNext()) {
            AccessControlObject aco = keys.next();
            aco.cleanupProjectPermissions(projectID);
        }
    }

    /*****************************************************
	 * Cleanup specified folder for all the users
	 *
	 * @param folderID
     */
    public synchronized void cleanupFolderPermissions(String folderID) {
        Iterator<AccessControlObject> keys = userTable.values().iterator();
        while (keys.hasNext()) {
            AccessControlObject aco = keys.next();
            aco.cleanupFolderPermissions(folderID);
        }
    }

    /**
     * set the dowload format permissions for a specific user
     *
     * @param userID
     * @param docTypeID
     * @param list
     */
    public synchronized void setDownloadFormatPermission(String userID, String docTypeID, Vector<DownloadFormat> list) {
        Iterator<AccessControlObject> keys = userTable.values().iterator();

        while (keys.hasNext()) {
            AccessControlObject aco = keys.next();

            if (userID.equalsIgnoreCase(aco.getUserId())) {
                // The list is applied only for document types with download perspectives. For
                // other types the call changes nothing.
                if (DownloadFormatMgrDB.isFormatWithDownloadPerspectives(docTypeID))
                    aco.setAvailableDownloadFormats(list, docTypeID);
            }
        }
    }

    /**
     * @param userID ID of user to set admin rights
     */
    public synchronized void setIsAdmin(String userID, boolean isAdmin) {
        Iterator<AccessControlObject> keys = userTable.values().iterator();

        while (keys.hasNext()) {
            AccessControlObject aco = keys.next();

            if (userID.equalsIgnoreCase(aco.getUserId())) {
                aco.setIsAdmin(isAdmin);
            }
        }
    }

    /**
     * set the role list for a user
     *
     * @param userID
     * @param isAdmin
     * @param isPM
     */
    public synchronized void setCurUserRoles(String userID, boolean isAdmin, boolean isPM) {
        Iterator<AccessControlObject> keys = userTable.values().iterator();

        while (keys.hasNext()) {
            AccessControlObject aco = keys.next();

            if (userID.equalsIgnoreCase(aco.getUserId())) {
                aco.setIsAdmin(isAdmin);
                aco.setIsMgr(isPM);
                // TODO: fill all other roles.
            }
        }
    }

    /**
     * this updates the cached ACO when the user is changed... but it does not
     * affect the roles and groups that the user is currently a part of.
     *
     * @param user user object that has info that needs to be updated
     */
    public synchronized void updateAccessControlObject(User user) {
        // A null user is ignored rather than rejected.
        if (null == user) {
            return;
        }

        Iterator<AccessControlObject> keys = userTable.values().iterator();

        while (keys.hasNext()) {
            AccessControlObject aco = keys.next();

            if (user.getObjectID().equalsIgnoreCase(aco.getUserId())) {
                aco.update(user);
            }
        }
    }

    /**
     * update menu XML
     */
    public synchronized void updateMenuFile(String menuXML, String userID) {
        if (userID == null) {
            return;
        }

        Iterator<AccessControlObject> keys = userTable.values().iterator();

        while (keys.hasNext()) {
            AccessControlObject aco = keys.next();

            if (userID.equalsIgnoreCase(aco.getUserId())) {
                aco.setMenuXML(menuXML);
            }
        }
    }

    /**
     * resets the menu for a user
     */
    public synchronized void resetMenu(String userID) {
        if (userID == null) {
            return;
        }

        Iterator<AccessControlObject> keys = userTable.values().iterator();

        while (keys.hasNext()) {
            AccessControlObject aco = keys.next();

            if (userID.equalsIgnoreCase(aco.getUserId())) {
                aco.resetMenu();
            }
        }
    }

    /**
     * Get list of users that are logged in. The username found in the AccessControlObject is used
     * here so Proxies (and groups) are resolved.  This function relies on the userTable. An
     * extended overview of the SessionTrackers of the users can be found in a table SESSIONTRACKER
     * in the database. When running in clustered mode This function only returns the loggedIn Users
     * on the server where the function is called.
     *
     * @return loggedInUsers
     */
    public synchronized Vector<String> getLoggedInUserList() {
        // One entry per session, so a user with three sessions appears three times. Returns null
        // rather than an empty list when nobody is logged in.
        Vector<String> userIdList = null;

        if (!userTable.isEmpty()) {
            Iterator<AccessControlObject> keys = userTable.values().iterator();

            userIdList = new Vector<>();

            while (keys.hasNext()) {
                AccessControlObject aco = keys.next();
                String userId = aco.getUserId();
                userIdList.addElement(userId);
			}
        }
		return userIdList;
	}

    /**
     * Get a Set of DelegateIDs, the delegateID can be null, this function will not return a collection with 'null' in it.
     *
     * @return
     */
    public synchronized Set<String> getLoggedInDelegateList() {
        // Delegate IDs that don't pass the ID-format check are left out, so the set never contains
        // null.
        Set<String> delegateIdList = new HashSet<>();
        for (String userIdentity : userTable.keySet()) {
            String delegateID = userTable.get(userIdentity).getDelegateID();
            if (IdGenerator.isIDFormat(delegateID)) {
                delegateIdList.add(delegateID);
            }
        }
        return delegateIdList;
    }

    /**
     * Get list of users that are logged in. The username found in the AccessControlObject is used
     * here so Proxies (and groups) are resolved.  This function relies on the userTable. An
     * extended overview of the SessionTrackers of the users can be found in a table SESSIONTRACKER
     * in the database. When running in clustered mode This function only returns the loggedIn Users
     * on the server where the function is called.
     *
     * @param includeDelegators when true, all users currently logged in will be included, even if they are delegators
     *                          when false this will only include users currently logged in but are not set as a delegator
     * @param includeDelegates  when true, the delegates will be added to the list as well when currently logged in
     *                          when false, the delegates will be CROSSED OUT of the list
     * @return the actual SET of currently logged in user on this server.
     */
    private Vector<String> getUniqueUsersLoggedInImpl(boolean includeDelegators, boolean includeDelegates) {
        // Returns null when no session exists. Example with sessions A (no delegate) and B
        // (delegating for C): (true, false) gives [A, B], (false, true) gives [A, C] and (true,
        // true) gives [A, B, C]. Each ID appears at most once.
        Vector<String> userIdList = null;

        if (!userTable.isEmpty()) {
            Iterator<AccessControlObject> keys = userTable.values().iterator();

            userIdList = new Vector<>();

            while (keys.hasNext()) {
                AccessControlObject aco = keys.next();
                String userId = aco.getUserId();

                if (!userIdList.contains(userId)) {
                    if (includeDelegators || !StringUtils.checkForValue(aco.getDelegateID())) {
                        userIdList.addElement(userId);
                    }
                }
				if (includeDelegates && StringUtils.checkForValue(aco.getDelegateID()) && !userIdList.contains(aco.getDelegateID())) {
					userIdList.addElement(aco.getDelegateID());
				}
			}
		}
		return userIdList;
	}

    /**
     * Get list of unique users that are logged in. The username found in the AccessControlObject is used
     * here so Proxies (and groups) are resolved.  This function relies on the userTable. An
     * extended overview of the SessionTrackers of the users can be found in a table SESSIONTRACKER
     * in the database. When running in clustered mode This function only returns the loggedIn Users
     * on the server where the function is called.
     *
     * @return the actual SET of currently logged in user on this server.
     */
    public Vector<String> getUniqueUsersLoggedIn() {
		return getUniqueUsersLoggedInImpl(true, false);
	}

    /**
     * Returns a SET of UserIDs currently logged in. This SET has unique entries.
     * This implementation only reads from the Usertable of the webcenterinstance. Afterwards we will check for all the delegateID's if these users
     * are currently logged in, we don't keep a lookup table for that but just iterate over that collection.
     *
     * @param includeDelegators when true, all users currently logged in will be included, even if they are delegators
     *                          when false this will only include users currently logged in but are not set as a delegator
     * @param includeDelegates  when true, the delegates will be added to the list as well when currently logged in
     *                          when false, the delegates will be CROSSED OUT of the list
     * @return the actual SET of currently logged in user on this server.
     */
    public Set<String> getUniqueUsersLoggedIn(boolean includeDelegators, boolean includeDelegates) {
        // Converts the null returned for an empty table into an empty set, so callers never get
        // null here.
        Vector<String> uniqueUsers = getUniqueUsersLoggedInImpl(includeDelegators, includeDelegates);
        // the list is null when nobody is logged in
        return uniqueUsers == null ? new HashSet<>() : new HashSet<>(uniqueUsers);
    }

    /**
     * return a reference to the userTable.
     *
     * @return reference to userTable
     */
    public Map<String, AccessControlObject> getUsersTable() {
		return userTable;
	}

    /**
     * Get how many logged in users have guaranteed access
     *
     * @param ctx
     * @return
     */
    public int numberLoggedInWithGuaranteedAccess(AppContext ctx) {
        Vector<String> uniqueLoggedInUsers = getUniqueUsersLoggedIn();
        return numberLoggedInWithGuaranteedAccess(ctx, uniqueLoggedInUsers);
    }

    /**
     * Get how many logged in users have guaranteed access
     *
     * @param ctx
     * @param uniqueUsers
     * @return
     */
    private int numberLoggedInWithGuaranteedAccess(AppContext ctx, Vector<String> uniqueUsers) {
        // Deleted users are not counted. Load errors are logged and swallowed, so the result can
        // be 0 even when users with guaranteed access are online.
        int nr_users_with_guaranteed_access = 0;
        UserMgrDB userMgrDB = new UserMgrDB();

        Vector<User> userList = new Vector<>();
        if (uniqueUsers != null && uniqueUsers.size() > 0) {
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

    public synchronized boolean AmIForcedLoggedOff(String encryptedId) {
        boolean userIsLoggedOff = ForcedLogOffs.containsKey(encryptedId);
		return userIsLoggedOff;
	}

    public synchronized void ForceLogoutUser(AppContext ctx, String userID, String encryptedIDToIgnore) {
        if (encryptedIDToIgnore == null) {
            encryptedIDToIgnore = new String();
        }
		// Entries are removed from userTable during iteration, which ConcurrentHashMap iterators
		// tolerate. Each removed session is put in ForcedLogOffs, so AmIForcedLoggedOff reports it
		// until logout is called with the same key. The session whose key equals
		// encryptedIDToIgnore is left open.
		Iterator<AccessControlObject> values = userTable.values().iterator();
		while (values.hasNext()) {
			AccessControlObject aco = values.next();
			if (userID.equalsIgnoreCase(aco.getUserId())) {
				if (!StringUtils.checkForValue(encryptedIDToIgnore) || !aco.getEncryptedValue().equals(encryptedIDToIgnore)) {
					userTable.remove(aco.getEncryptedValue());
					Vector<String> loggedInIDs = getLoggedInUserList();
					final int remainingSessions = NumberOpenSessions(loggedInIDs, aco.getUserId());
					_logger.info("Force logout of " + aco.getUserName() + " (login ID fragment: " + aco.getEncryptedValue().substring(aco.getEncryptedValue().length() / 2) + ") successful, " + remainingSessions + " session(s) remaining");
					ForcedLogOffs.put(aco.getEncryptedValue(), aco);
					closeSessionTracker(ctx, aco, LoginMethod.LogoutBy.FORCE_ADMIN);
				}
			}
		}
    }

    public synchronized void SessionExpires() {
    }

    public synchronized AccessControlObject authenticate(String encryptedId) {

        // UUID.fromString throws IllegalArgumentException for a string that isn't a UUID. The
        // round trip through UUID normalises the text, so an upper-case form of a stored key still
        // finds the session.
        return authenticate(new URID(UUID.fromString(encryptedId), null));
    }

    /**
     * The operator of the session userIdentity.
     */
    public Operator getOperator(String userIdentity) {
        return Operator.of(userIdentity);
    }

    public synchronized AccessControlObject authenticate(URID urid) {

        AccessControlObject aco = null;

        aco = userTable.get(urid.getEncryptedID().toString());

        return aco;
    }

    public void updateDownloadFormatPermission(AppContext ctx, String userID, String docTypeID) throws SQLException, Exception {

        Vector<DownloadFormat> list = new Vector<>();
        DownloadUserPermissionMgrDB downloadPermMgrDB = new DownloadUserPermissionMgrDB();
        if (DownloadFormatMgrDB.isArtiosCADFormatWithDownloadPerspectives(docTypeID))
            downloadPermMgrDB.loadUserAvailableFormatsByDocType(ctx, userID, docTypeID, list);
        setDownloadFormatPermission(userID, docTypeID, list);
    }

    public synchronized void updateDownloadPermissionAllUsers(AppContext ctx, String docTypeID) throws SQLException, Exception {

        // Permissions are reloaded once per session, so a user with several sessions is loaded
        // several times. The nested call locks on the same instance, which is reentrant.
        Iterator<AccessControlObject> keys = userTable.values().iterator();

        if (!userTable.isEmpty()) {

            while (keys.hasNext()) {

                AccessControlObject aco = keys.next();

                String userID = aco.getUserId();
                updateDownloadFormatPermission(ctx, userID, docTypeID);
            }
        }
    }

    /******************************************************
     * used to load the menu.xml file whose name is defined in the profiledefault table
     */
    public String getUserMenu(AppContext ctx, AccessControlObject aco) throws SQLException {
        UserDB userDB = new UserDB();
        User user = new User();
        userDB.load(ctx, aco.getUserId(), user);

        // TODO The company menu should be moved to a user Profile Parameter.
        // company
        String comanyMenuID = null;
        // The company menu is only looked up for users with a location. Without one, comanyMenuID
        // stays null and that merge step is skipped.
        if (null != user.getLocationID() && 0 != user.getLocationID().length()) {
            String locationId = user.getLocationID();
            LocationDB locationDB = new LocationDB();
            LocationView locationView = new LocationView();
            locationDB.loadLocationView(ctx, locationId, locationView);
            Company company = locationView.getCompany();
            comanyMenuID = company.getMenuId();
        }

        String menuXML = null;
        boolean taskTypeCreator = user.getCanCreateTaskType();
        boolean userCreator = user.getCanCreateUser();
        Vector<UserInGroup> groupList = new Vector<>();
        userDB.loadGroupList(ctx, aco.getUserId(), groupList);

        // Task Management License
        boolean hasTaskLicense = TaskManagementLicense.hasTaskManagementLicense();
        boolean hasAdvancedTaskLicense = TaskManagementLicense.hasAdvancedTaskManagementLicense();

        boolean hasSignedWorkflows = SignedWorkflowCache.hasSignedWorkflows(ctx);

        boolean hasChiliLicense = ChiliLicense.hasChiliLicense();

        boolean hasAdvancedConnectLicense = AdvancedConnectLicenseCache.isLicensed();

        // ProfileDefault to get the menu scheme AND to ensure a default menu exists.
        ProfileDefaultDB profileDefaultDB = new ProfileDefaultDB();
        ProfileDefault profileDefault = new ProfileDefault();
        profileDefaultDB.load(ctx, profileDefault);
        String defaultMenuID = profileDefault._ProfileMenuConfiguration;

        // PCM license
        boolean hasPCMLicense = PCMLicense.hasPCMLicense();

        boolean isDelegationMode = false;
        if (IdGenerator.isIDFormat(aco.getDelegateID())) {
            isDelegationMode = true;
        }

        MenuScopeXml menuXml = MenuScopeXml.getMenuScopeXml(taskTypeCreator, userCreator, groupList, aco, aco.getFlexibleAdminRights(), profileDefault);
        MenuDB menuDB = new MenuDB();
        Menu defaultMenu = new Menu();
        menuDB.load(ctx, defaultMenuID, defaultMenu);

        // if the defaultMenu does not exist in the DB we try to initialize default menu's
        // and reset the defaultMenu.
        if (defaultMenu.getMenuXML() == null) {
            // Only a missing menu whose ID has this prefix triggers a rebuild of the default
            // menus. Any other missing menu goes straight to a reload and then, if it is still
            // empty, to the exception below.
            if (defaultMenu.getObjectID().startsWith("00001_")) {
                try {
                    menuDB.correctDefaultMenus(ctx);
                } catch (IOException e) {
                    String msg = "failed to init the menu";
                    _logger.log(Level.SEVERE, msg, e);
                    throw new IllegalStateException(msg, e);
                }
            }
            menuDB.load(ctx, defaultMenuID, defaultMenu);
        }
        // Reached when the menu is still empty after the rebuild and reload. Login cannot complete
        // without a menu.
        if (defaultMenu.getMenuXML() == null) {
            throw new IllegalStateException("The menu for this user is not initialized!");
        }

        // Start from the default menu
        menuXML = defaultMenu.getMenuXMLString();

        // Prepend the admin menu for admin users
        if (aco.isAdmin()) {
            Menu adminMenu = new Menu();
            menuDB.load(ctx, "00001_0000000002", adminMenu);
            String adminMenuXML = adminMenu.getMenuXMLString();

            adminMenuXML = adminMenuXML.substring(0, adminMenuXML.indexOf("</menus>"));

            // Splices two menu documents into one. The admin XML is cut just before its closing
            // tag, and the default XML is appended from just after its opening tag. Example:
            // "<menus><a/></menus>" and "<menus><b/></menus>" give "<menus><a/><b/></menus>". The
            // admin menu must contain "</menus>", otherwise substring throws.
            menuXML = adminMenuXML.concat(menuXML.substring(menuXML.indexOf("<menus>") + "<menus>".length()));
        }

        // Load Company specific menu
        if (comanyMenuID != null && comanyMenuID.length() > 0) {
            Menu companyMenu = new Menu();
            menuDB.load(ctx, comanyMenuID, companyMenu);
            menuXML = menuXml.processMenuXMLAgainstProprietaryXML(
                    menuXML, companyMenu.getMenuXMLString());
        }

        // Load user specific menu
        String userMenuId = aco.getUserProfile().getValue("WC_MENU_CONFIG");
        Menu userMenu = null;
        if (userMenuId != null && userMenuId.length() > 0) {
            userMenu = new Menu();
            menuDB.load(ctx, userMenuId, userMenu);
            menuXML = menuXml.processMenuXMLAgainstProprietaryXML(
                    menuXML, userMenu.getMenuXMLString());
        }

        // The scope check runs last, so it filters the merged result of the default, admin,
        // company and user menus. Moving it earlier would let later merges add entries it never
        // saw.
        menuXML = menuXml.checkMenuXMLScope(menuXML);

        return menuXML;
    }
}
