package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.wcr.sso.mgmt.LoginErrorTags;
import com.dorviza.wcr.sso.mgmt.SSOManagerBean;
import com.dorviza.webcenter.delegation.DelegationMgrDB;
import com.dorviza.webcenter.delegation.DelegationTMBean;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.exceptions.LicenseErrorTags;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.UserErrorTags;
import com.dorviza.webcenter.license.LicenseMgr;
import com.dorviza.webcenter.licensing.LicenseTMBean;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.mail.EventHandlerBean;
import com.dorviza.webcenter.notification.UserManagementHistoryUtil;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.TimestampUtility;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sql.TransactionEventListener;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import com.dorviza.webcenter.delegation.Delegation;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.exceptions.UserOwnsApprovalException;
import com.dorviza.webcenter.exceptions.UserOwnsCheckoutsException;
import com.dorviza.webcenter.exceptions.UserOwnsProjectsException;
import com.dorviza.webcenter.exceptions.UserOwnsTasksException;
import com.dorviza.webcenter.src.root.view.UserView;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.InUseException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import com.dorviza.webcenter.exceptions.InvalidFilterParameter;
import com.dorviza.webcenter.src.filter.Criteria;
import com.valvonex.wc.ejb.InvalidIdentityRemoteException;
import com.dorviza.webcenter.src.root.view.DocVersionCheckoutView;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import com.dorviza.webcenter.src.root.view.FolderUserPermissionView;
import com.dorviza.webcenter.src.root.view.ProjectUserPermissionView;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import com.dorviza.webcenter.exceptions.ForgotPasswordErrorTags;
import com.dorviza.webcenter.exceptions.NoLicenseException;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.root.view.UserManagementHistoryView;
import com.dorviza.webcenter.src.root.view.UserToDoView;
import com.dorviza.webcenter.src.util.Encryption;
import com.dorviza.webcenter.src.xml.DeleteInUseUserXml;
import com.valvonex.wc.ejb.WebCenterBulkException;
import java.util.ArrayList;
import java.util.Collection;
import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.dashboard.DashboardMgrBean;
import com.dorviza.webcenter.downloadformats.DownloadUserPermission;
import com.dorviza.webcenter.downloadformats.DownloadUserPermissionMgrTM;
import com.dorviza.webcenter.downloadformats.DownloadUserPermissionMgrTMBean;
import com.dorviza.webcenter.downloadformats.view.DownloadUserPermissionView;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.util.CriteriaUtils;
import com.dorviza.webcenter.src.util.ProfileUtils;
import com.google.common.base.MoreObjects;
import java.util.Map;
import java.util.Objects;

/**
 * Stateless session bean that handles user management: saving, creating and
 * looking up users.
 */
@Stateless(mappedName = "webcenter/ejb/UserTM")
@LocalBean
@Remote(UserTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class UserTMBean implements UserTM
{
	/**
	 * One logger for the whole class. Nearly every failure path logs here before wrapping or
	 * rethrowing, mostly at SEVERE, except for the FINE name-conflict case in save and the WARNING
	 * skips in multipleApplyUserPreferences.
	 */
	private static final Logger _logger = LogMgr.getLogger(UserTMBean.class);

	/**
	 * Passed as the default to profileDefaultTMBean.loadOptionalLocal for
	 * WC_NEW_PASSWORD_REQUEST_COUNT. requestNewPassword refuses a request when the recorded count
	 * is strictly greater than this value, so with 6 the refusal starts once seven requests fall
	 * inside the window.
	 */
	private static int NEW_PASSWORD_REQUEST_COUNT_DEFAULT = 6;
	/**
	 * Default length, in seconds, of the window in which password requests are counted.
	 * requestNewPassword multiplies it by 1000 to get milliseconds, so 300 means the last five
	 * minutes before the request.
	 */
	private static int NEW_PASSWORD_REQUEST_COUNT_INTERVAL_DEFAULT = 300;
	
	/** The EJB Container's context. Contains Connection info. */
    protected EjbSetup _setupUtil = new EjbSetup();

    /**
     * The DB helpers are plain objects created once per bean instance and hold no context of their
     * own. Each call passes the AppContext taken from _setupUtil, so they only work between a
     * setup and the matching release.
     */
    protected UserDB _userDB = new UserDB();
	/**
	 * Used in the group membership methods to ask whether a group is an admin group. That answer
	 * decides between a forced logout and an in-place session update.
	 */
	protected GroupDB _groupDB = new GroupDB();
	/**
	 * Used for the manager and administrator lists, for potential group lists and for the bulk
	 * project owner reassignment.
	 */
	protected UserMgrDB _userMgrDB = new UserMgrDB();
	/**
	 * Used by addUserToGroups to write the memberships. removeUserFromGroups and
	 * removeUserFromGroup create their own UserInGroupMgrDB per call instead.
	 */
	protected UserInGroupMgrDB _uigMgrDB = new UserInGroupMgrDB();
	/**
	 * Reads single project permission views, either by member (loadProjectPermissionsForMember) or
	 * by user (loadProjectPermissions).
	 */
	protected ProjectUserPermissionMgrDB _projUserPermDB = new ProjectUserPermissionMgrDB();
	/**
	 * Reads folder-level permission views for the three folder permission loaders.
	 */
	protected FolderUserPermissionMgrDB _folderUserMgrDB = new FolderUserPermissionMgrDB();
	protected ProjectTaskUserPermissionMgrDB _projTaskUserPermDB = new ProjectTaskUserPermissionMgrDB();
	/**
	 * Used only inside the commit listener of markAsDeletedImpl, to load the delegations of the
	 * deleted user so their removal can be written to history.
	 */
	protected DelegationMgrDB _delegationMgrDB = new DelegationMgrDB();
	
	/**
	 * Every call on the index modifier sits inside a commit listener, so the search index is only
	 * touched after the database change it reflects has been committed.
	 */
	@EJB private IndexModifierBean indexModifier; 

	/**
	 * Used only by requestNewPassword, to mail the freshly generated password. A false return from
	 * it turns into FORGOTPASSWORD_FAILED_TO_SEND_EMAIL.
	 */
	@EJB
	private EventHandlerBean eventHandlerBean;
	
	/**
	 * Consulted by requestNewPassword to decide whether the found user may authenticate with a
	 * password at all.
	 */
	@EJB	
	private SSOManagerBean ssoMgr;

	/**
	 * Source of the two optional profile values that control the rate limit of password requests.
	 */
	@EJB
	private ProfileDefaultTMBean profileDefaultTMBean;

	/**
	 * Used to ask whether a user currently has a login session, both when deleting and when
	 * listing dependencies before deactivation.
	 */
	@EJB
	private AccessControlMgrTMBean accessControlMgrTMBean;

	/**
	 * Checks license rules on a save before the transaction opens: changes to a loaded user are
	 * checked against the previous state, and new users on their own.
	 */
	@EJB
	private LicenseTMBean licenseTMBean;

	/**
	 * Writes delegation history when a user is deleted, and sets or copies delegation types when
	 * preferences are applied to several users.
	 */
	@EJB
	private DelegationTMBean delegationTMBean;

	/**
	 * Runs once after injection. The environment of _setupUtil must be set up before any other
	 * method uses it, so a failure here is logged, printed and turned into an unchecked
	 * EJBException, which aborts creation of this instance.
	 */
	@PostConstruct
	public void ejbCreate() throws CreateException
	{
		try
		{
			_setupUtil.setupEnvironment();
		}
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE, "ejbCreate", ex);
			System.out.println("While creating Bean " + ex.getMessage());
			throw new EJBException(ex);
		}
	}

	/**
     * Saves an User object to the DB. If it is loaded, than the the DB object referenced
     * by the id of the Object's attribute ObjectId will be updated. 
     * 
     * @param user A valid user object 
     * @return The valid User Object
	 * @throws WebCenterRemoteException
     */
	/**
	 * The unregistered user an approval or a document is forwarded to by e-mail: the user of that
	 * name, else a new one named by the address and owned by the caller. A registered user of that
	 * name refuses it.
	 */
	public User loadCreateUnregisteredUser(AppContext ctx, String userIdentity, String email) throws SQLException {
		// Filled in place by findUserByUserName, whose boolean result tells whether a row with
		// that name exists.
		User user = new User();
		// The e-mail address is looked up as a user name. A registered user with that name makes
		// the call fail. An unregistered one is returned as it is, so repeated forwards to the
		// same address share one user record.
		if (_userDB.findUserByUserName(ctx, email, user)) {
			if (user.isRegisteredUser())
				throw new WebCenterRemoteException(UserErrorTags.CANNOT_CREATE_UNREGISTERED_USER_WITH_SAME_NAME.parameterize(email));
			return user;
		}
		// A fresh object is used for the insert instead of the one the failed lookup was given.
		user = new User();
		// The address fills name, last name and e-mail alike, and the user is flagged as not
		// registered.
		user.setName(email);
		user.setLastName(email);
		user.setEmail(email);
		user.setIsRegisteredUser(false);
		// The owner of the new record is the caller, taken from the access control object that
		// userIdentity resolves to.
		user.setOwnerID(EjbSetup.getAccessControlObject(userIdentity).getUserId());
		try {
			// The ID comes from the context's generator for the current site. Unlike save, this
			// insert runs without its own transaction wrapper and writes no history entry.
			_userDB.insert(ctx, ctx.getIdGenerator().getNextUserID(ctx.getSiteID()), user);
		} catch (SQLException | WebCenterRemoteException ex) {
			// SQL and remote exceptions leave unchanged. Anything else is wrapped as
			// UNKNOWN_EXCEPTION with the cause attached.
			throw ex;
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		return user;
	}

    @Override
	public User save(String userIdentity, User user) throws WebCenterRemoteException
    {
        // userIdentity must have a value and user must not be null. Both are checked before any
        // context is set up, so these throws need no release.
        if (!StringUtils.checkForValue(userIdentity))
        {
            _logger.log(Level.SEVERE, "Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        if (user == null)
        {
            _logger.log(Level.SEVERE, "Invalid User parameter");
            throw new WebCenterRemoteException(
                    GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid User parameter. Cannot save the object in DB.");
        }

        // system users cannot be changed
        if (user.getObjectID().equalsIgnoreCase("00001_0000000002")
                || user.getObjectID().equalsIgnoreCase("00001_0000000003")
                || user.getObjectID().equalsIgnoreCase("00001_0000000004"))
        {
            // getObjectID is called without a null check, so user must carry an object ID even
            // when it is new. The message picks its label from the ID: the first of the three IDs
            // gives the first label, the second the second, and any other ID in this branch, which
            // can only be the third, gives the last.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    "You cannot change the settings of the \""
                            + (user.getObjectID().equalsIgnoreCase("00001_0000000002") ? "CADX"
                                    : user.getObjectID().equalsIgnoreCase("00001_0000000003") ? "CLEANUP"
                                            : "WORKFLOW") + "\" system user.");
        }
        
        // Setup comes first because the validation calls and _userDB.load need the shared context.
        // The finally at the end of the method releases it on every path.
        try 
        {
            _setupUtil.setupWebCenterContext();
            // The stored state before this save. For a new user it stays an empty, unloaded User.
            // It is final so the commit listener can compare against it after the transaction body
            // has returned.
            final User _prevUser = new User();
            
            // A loaded user is an update: the caller is checked against the user's ID and owner,
            // and the stored row is read into _prevUser for comparison. A new user instead
            // requires the caller to pass validateUserCreator with the arguments 5 and 2.
            if (user.isLoaded()) 
            {
                _setupUtil.validateUserDetails(userIdentity, user.getObjectID(),
                        user.getOwnerID());
                _userDB.load(_setupUtil.getWebCenterContext(),
                        user.getObjectID(), _prevUser);
            } else 
            {
                _setupUtil.validateUserCreator(userIdentity,
                        (short) 5, (short) 2);
            }

            // Related to SSO - beg
            AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);
            // Applies only when callers save their own user record: if their access control object
            // does not allow SSO users to change their details, and userDetailsChanged reports a
            // difference from the stored state, the save is refused before any write.
            if (aco.getUserId().equals(user.getObjectID()) && !aco.isSsoAllowsUserInfoChange() && user.userDetailsChanged(_prevUser))
            {
            	throw new WebCenterRemoteException(LoginErrorTags.SSO_USER_INFO_CHANGE_NOT_ALLOWED);
            }
            // Related to SSO - end
            
           
            if (user.isLoaded())
            {
                // License rules are checked outside the transaction, so a refused change writes
                // nothing. Updates are validated with both the new and the previous state,
                // creations with the new user only.
                licenseTMBean.validateUserChanges(user, _prevUser);
            } else
            {
                licenseTMBean.validateUserCreation(user);
            }

            // Final so the anonymous WTCode and its nested listener can use the same context.
            final AppContext ctx = _setupUtil.getWebCenterContext();
            // The whole body runs as one transaction on the context's connection. The User
            // returned from exec becomes the result of save.
            return TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<User>() {
                @Override
                public User exec(SubTransaction t)
                        throws SQLException, WebCenterRemoteException {
                    try {
                        // Set when the name or the first or last name changes. The commit listener
                        // then reindexes the tasks this user owns or created. E-mail changes do
                        // not set it.
                        boolean needToUpdateTaskIndeces = false;
                        if (user.isLoaded()) {
                            // The row is written first. The history checks that follow compare
                            // _prevUser, read before this update, with the values the caller sent.
                            _userDB.update(ctx, user);

                            // Case is ignored, so renaming "jdoe" to "JDoe" writes no history
                            // entry and triggers no task reindex.
                            if (!_prevUser.getName().equalsIgnoreCase(
                                    user.getName())) {
                                // Unlike the other entries, this one is written for the previous
                                // user object and carries the new name as its value. The others
                                // pass the updated user and an empty value.
                                UserManagementHistoryUtil
                                        .writeUserManagementHistory(
                                                ctx,
                                                userIdentity,
                                                _prevUser,
                                                "00001_0000000018",
                                                user.getName());
                                needToUpdateTaskIndeces = true;
                            }
                            // A change to the first name, the last name or both writes one entry
                            // with ID 00001_0000000019.
                            if (!_prevUser.getFirstName().equalsIgnoreCase(
                                    user.getFirstName())
                                    || !_prevUser.getLastName()
                                            .equalsIgnoreCase(user.getLastName())) {
                                UserManagementHistoryUtil
                                        .writeUserManagementHistory(
                                                ctx,
                                                userIdentity,
                                                user,
                                                "00001_0000000019",
                                                "");
                                needToUpdateTaskIndeces = true;
                            }
                            // Recorded in history only. An e-mail change alone does not cause a
                            // task reindex.
                            if (!_prevUser.getEmail().equalsIgnoreCase(
                                    user.getEmail())) {
                                UserManagementHistoryUtil
                                        .writeUserManagementHistory(
                                                ctx,
                                                userIdentity,
                                                user,
                                                "00001_0000000020",
                                                "");
                            }
                            // Reached only when the LDAP flag differs, so exactly one of the two
                            // inner branches runs: LDAP to local writes 00001_0000000024, local to
                            // LDAP writes 00001_0000000023.
                            if (_prevUser.getLDAPUser() != user.getLDAPUser()) {
                                // ldap -> local
                                if (_prevUser.getLDAPUser()
                                        && !user.getLDAPUser()) {
                                    UserManagementHistoryUtil
                                            .writeUserManagementHistory(
                                                    ctx,
                                                    userIdentity,
                                                    user,
                                                    "00001_0000000024",
                                                    "");
                                }
                                // local -> ldap
                                else if (!_prevUser.getLDAPUser()
                                        && user.getLDAPUser()) {
                                    UserManagementHistoryUtil
                                            .writeUserManagementHistory(
                                                    ctx,
                                                    userIdentity,
                                                    user,
                                                    "00001_0000000023",
                                                    "");
                                }
                            }

                            // Reactivation is checked against a 24-hour wait after the last
                            // activation event, and deactivation logs the user out at once.
                            if (_prevUser.isActiveUser() != user.isActiveUser()) {
                                if (user.isActiveUser()) // user is activated
                                {
                                    // Stays null, which skips the wait check entirely, unless
                                    // LicenseMgr reports counted licenses.
                                    Timestamp latestDeactivationTimestamp = null;
                                    if (LicenseMgr.hasCountedLicenses()) {
                                        UserManagementHistoryDB userManagementHistory = new UserManagementHistoryDB();
                                        // The latest of the two events 00001_0000000021 and
                                        // 00001_0000000022 for this user. These are the same IDs
                                        // this method writes on deactivation and activation below.
                                        latestDeactivationTimestamp = userManagementHistory
                                                .findLastOccurenceOfUserEvents(
                                                        ctx,
                                                        user.getObjectID(),
                                                        Arrays.asList(
                                                                "00001_0000000021",
                                                                "00001_0000000022"));
                                    }
                                    if (latestDeactivationTimestamp != null) {
                                        // The elapsed time from that event to now, as the code
                                        // uses it: whole hours on the left and the remaining
                                        // minutes on the right.
                                        Pair<Long, Double> timePassed = TimestampUtility
                                                .getDateDiffInHoursNMinutes(
                                                        latestDeactivationTimestamp,
                                                        new Timestamp(
                                                                System.currentTimeMillis()));

                                        // Minutes still to wait inside the 24-hour window, 1440
                                        // minus the elapsed minutes. Example: 5 hours and 30
                                        // minutes elapsed gives 1440 - 300 - 30 = 1110.
                                        double timeDifference = 24 * 60
                                                - timePassed.getLeft() * 60
                                                - timePassed.getRight();

                                        // A positive value means less than 24 hours have passed.
                                        // The exception leaves the transaction body after the row
                                        // update above has already run.
                                        if (timeDifference > 0) {
                                            // The cast binds to timeDifference before the division
                                            // and the modulo. 1110 gives 18 hours and 30 minutes
                                            // in the message, and 1110.7 gives the same.
                                            int hoursLeft = (int) timeDifference / 60;
                                            int minutesLeft = (int) timeDifference % 60;
                                            throw new WebCenterRemoteException(
                                                    LicenseErrorTags.ACTIVATE_TIME_VIOLATION
                                                            .parameterize(
                                                                    user.getName(),
                                                                    hoursLeft,
                                                                    minutesLeft));
                                        }
                                    }

                                    // The activation entry uses ID 00001_0000000022 and a readable
                                    // value naming the user.
                                    UserManagementHistoryUtil
                                            .writeUserManagementHistory(
                                                    ctx,
                                                    userIdentity,
                                                    user,
                                                    "00001_0000000022",
                                                    "User: " + user.getName()
                                                            + " was activated. ");
                                } else // user is deactivated
                                {
                                    // Deactivation writes entry 00001_0000000021 and then logs the
                                    // user out with reason LOGOUTBY_USER_NO_LONGER_VALID. This
                                    // logout happens inside the transaction body, not in the
                                    // commit listener.
                                    UserManagementHistoryUtil
                                            .writeUserManagementHistory(
                                                    ctx,
                                                    userIdentity,
                                                    user,
                                                    "00001_0000000021",
                                                    "User: " + user.getName()
                                                            + " was deactivated. ");

                                    AccessControlMgr
                                            .getInstance()
                                            .logoutUser(
                                                    ctx,
                                                    user.getObjectID(),
                                                    LoginMethod.LogoutBy.LOGOUTBY_USER_NO_LONGER_VALID);
                                }
                            }
                            
                            else
                            // the previous state is active and the new state is
                            // active, only dates changed
                            if (_prevUser.isActiveUser()
                                    && user.isActiveUser()) {
                                // Both states are active, so only the active-until date can have
                                // changed. A real difference is recorded under the activation
                                // event ID with an empty value.
                                boolean changed = TimestampUtility
                                        .areTimestampsDifferent(
                                                _prevUser
                                                        .getActiveUntilTimestamp(),
                                                user.getActiveUntilTimestamp());
                                if (changed) {
                                    UserManagementHistoryUtil
                                            .writeUserManagementHistory(
                                                    ctx,
                                                    userIdentity,
                                                    user,
                                                    "00001_0000000022",
                                                    "");
                                }
                            }
                            // For an active user, every cached session object of that user gets
                            // the new active-until date, so sessions already open use the saved
                            // expiry. The loop walks all cached sessions and matches them by user
                            // ID.
                            if (user.isActiveUser()) {
                                Iterator<AccessControlObject> keys = AccessControlMgr
                                        .getInstance().getUsersTable().values()
                                        .iterator();
                                while (keys.hasNext()) {
                                    AccessControlObject accessObject = keys
                                            .next();
                                    String userId = accessObject.getUserId();
                                    if (userId.equals(user.getObjectID())) {
                                        accessObject
                                                .setActiveUntilDate(user
                                                        .getActiveUntilTimestamp());
                                    }
                                }
                            }
                        } else {
                            // A new user: the ID is generated for the site, the row is inserted
                            // and a creation entry 00001_0000000016 is written.
                            String id = ctx.getIdGenerator().getNextUserID(
                                    ctx.getSiteID());
                            _userDB.insert(ctx, id, user);

                            UserManagementHistoryUtil
                                    .writeUserManagementHistory(
                                            ctx,
                                            userIdentity,
                                            user,
                                            "00001_0000000016",
                                            "");
                        }
                        // Called once the update or insert has gone through without an exception,
                        // for both branches.
                        user.successfulUpdate();

                        // needToUpdateTaskIndeces is reassigned above, so the anonymous listener
                        // can only capture this effectively final copy.
                        final boolean shouldUpdateTaskIndexFinal = needToUpdateTaskIndeces;

                        // The listener updates caches, sessions and the search index. Registering
                        // it on the transaction keeps those effects from happening for a save that
                        // does not commit.
                        t.addListener(new TransactionEventListener() {
                            @Override
                            public void commitEvent(CommitInfo info) {
                                // Only a real commit triggers the cache and index work below.
                                // Other commit events leave everything untouched.
                                if (info.real()) {
                                    // Refreshes the cached access control data from the user that
                                    // was just saved.
                                    AccessControlMgr.getInstance()
                                            .updateAccessControlObject(user);
                                    // The row is read back after the commit, so the object handed
                                    // back to the caller holds the stored password and LDAP flag
                                    // rather than the values it was sent with.
                                    final User savedUser = new User();
                                    try {
                                        _userDB.load(ctx, user.getObjectID(),
                                                savedUser);
                                        // The stored password replaces whatever the caller put in
                                        // the object, and the password-modified flag is cleared.
                                        user.setPassword(savedUser
                                                .getPassword());
                                        user.setPasswordModFlag(false);
                                        // When the stored LDAP flag differs from the object's, the
                                        // stored one wins and the object is marked unmodified.
                                        if (savedUser.getLDAPUser() != user
                                                .getLDAPUser()) {
                                            user.setLDAPUser(savedUser
                                                    .getLDAPUser());
                                            user.setModified(false);
                                        }
                                    } catch (Exception e) {
                                        // A failed re-read is only logged. The role checks below
                                        // then run against whatever savedUser holds.
                                        _logger.logp(Level.SEVERE,
                                                "UserTMBean", "save",
                                                e.getMessage());
                                    }

                                    // _prevUser is a final local and never null. isLoaded() is the
                                    // real condition, so this block runs only for updates, not for
                                    // new users.
                                    if (_prevUser != null
                                            && _prevUser.isLoaded()) {

                                        // Role status for role 00001_0000000002, as a short. The
                                        // branches below test bit value 1, which the code's own
                                        // comments treat as project manager.
                                        short curRoleStatus = savedUser.isRole("00001_0000000002");
                                        short prevRoleStatus = _prevUser.isRole("00001_0000000002");

                                        // Any difference in the role status, not only in bit 1,
                                        // leads to the forced logout further down.
                                        boolean shouldLogout = (curRoleStatus != prevRoleStatus);

                                        try {
                                            // The user has bit 1 set now. The two branches below
                                            // cover becoming a manager and staying one.
                                            if (((curRoleStatus & 1) == 1)) {
                                                ProjectMgrDB projMgrDB = new ProjectMgrDB();
                                                Vector<Project> projList = null;

                                                // was not PM but now is PM
                                                // update all projects
                                                // associated with user groups
                                                // assigned to him
                                                if ((prevRoleStatus & 1) != 1) {
                                                    // The user has just gained the bit. For each group
                                                    // the user belongs to, the projects that
                                                    // loadProjectsByPM returns for that group (with true
                                                    // as third argument) are collected and then
                                                    // reindexed.
                                                    UserInGroupDB uigDB = new UserInGroupDB();
                                                    Vector<UserInGroup> uigList = new Vector<UserInGroup>();
                                                    uigDB.loadByUserID(
                                                            ctx,
                                                            user.getObjectID(),
                                                            uigList);
                                                    // A user without group memberships skips the
                                                    // collection, and no project is reindexed in this
                                                    // branch.
                                                    if (!VectorUtils
                                                            .isEmptyOrNull(uigList)) {
                                                        Vector<String> groupIDsList = UserInGroup
                                                                .getGroupIDsFromVector(uigList);
                                                        Vector<String> finalProjectIDList = new Vector<String>();
                                                        Vector<String> tempProjectIDList = null;
                                                        for (String curGroupID : groupIDsList) {
                                                            projList = new Vector<Project>();
                                                            projMgrDB
                                                                    .loadProjectsByPM(
                                                                            ctx,
                                                                            curGroupID,
                                                                            true,
                                                                            projList);
                                                            if (!VectorUtils
                                                                    .isEmptyOrNull(projList)) {
                                                                tempProjectIDList = Project
                                                                        .getProjectIDs(projList);
                                                                // removeAll before addAll keeps each project ID once
                                                                // when groups share projects. Example: [P1,P2] then
                                                                // [P2,P3] gives [P1] after removeAll and [P1,P2,P3]
                                                                // after addAll, so P2 is reindexed only once.
                                                                finalProjectIDList
                                                                        .removeAll(tempProjectIDList);
                                                                finalProjectIDList
                                                                        .addAll(tempProjectIDList);
                                                            }
                                                        }
                                                        // Each collected project is reindexed once with both
                                                        // flags true, the same flags the location branch
                                                        // uses.
                                                        for (String curProjectID : finalProjectIDList) {
                                                            indexModifier
                                                                    .updateProject(
                                                                            ctx,
                                                                            curProjectID,
                                                                            true,
                                                                            true);
                                                        }
                                                    }
                                                }
                                                // was
                                                // PM, still PM, check if
                                                // changed his location ID
                                                // if yes, update his projects
                                                else if ((user.getLocationID() == null ? true
                                                        : false) != (_prevUser
                                                        .getLocationID() == null ? true
                                                        : false)
                                                        || (user.getLocationID() != null && !user
                                                                .getLocationID()
                                                                .equalsIgnoreCase(
                                                                        _prevUser
                                                                                .getLocationID()))) {
                                                    // Reached when the user was and still is a manager
                                                    // and the location changed: null to a value, a value
                                                    // to null, or two values that differ ignoring case
                                                    // ("EU" to "eu" does not count). The projects loaded
                                                    // by loadProjectsByPM for the user's own ID with
                                                    // false are reindexed.
                                                    projList = new Vector<Project>();
                                                    projMgrDB
                                                            .loadProjectsByPM(
                                                                    ctx,
                                                                    user.getObjectID(),
                                                                    false,
                                                                    projList);
                                                    if (!VectorUtils
                                                            .isEmptyOrNull(projList)) {
                                                        String curProjectID = null;
                                                        for (Project curProject : projList) {
                                                            curProjectID = curProject
                                                                    .getObjectID();
                                                            indexModifier
                                                                    .updateProject(
                                                                            ctx,
                                                                            curProjectID,
                                                                            true,
                                                                            true);
                                                        }
                                                    }
                                                }
                                            }

                                            // Was he re-assigned his role in a
                                            // user group?
                                            if (shouldLogout) {
                                                // Runs after the index updates and only when the
                                                // role status differs. The user is logged out with
                                                // FORCE_ADMIN.
                                                AccessControlMgr
                                                        .getInstance()
                                                        .logoutUser(
                                                                ctx,
                                                                user.getObjectID(),
                                                                LoginMethod.LogoutBy.FORCE_ADMIN);
                                            }
                                        } catch (Exception e) {
                                            // The commit has already happened, so failures in the
                                            // manager reindex or the logout are only logged and
                                            // never reach the caller of save.
                                            _logger.logp(Level.SEVERE,
                                                    "UserTMBean", "save()",
                                                    e.getMessage());
                                        }
                                    }

                                    // Runs only when a name changed. All non-deleted tasks the
                                    // user owns or created are reindexed, and a failure is only
                                    // logged.
                                    if (shouldUpdateTaskIndexFinal) {
                                        try {
                                            indexModifier
                                                    .modifyTasks(
                                                            ctx,
                                                            new ProjectWcTaskDB().listNonDeletedIDsOwnedOrCreated(
                                                                    ctx,
                                                                    user.getObjectID(),
                                                                    false));
                                        } catch (Exception e) {
                                            _logger.logp(Level.SEVERE,
                                                    "UserTMBean", "save()",
                                                    e.getMessage());
                                        }
                                    }
                                }
                            }

                            // interest() lists only COMMIT, so no exception events are delivered
                            // and this stays empty.
                            @Override
                            public void exception(CommitInfo info, Exception e) {
                            }

                            @Override
                            public com.dorviza.webcenter.src.util.sql.TransactionEventListener.Type[] interest() {
                                return new Type[] { Type.COMMIT };
                            }
                        });
                    } catch (IllegalArgumentException ex) {
                        // Each exception type inside the transaction body maps to its own tag.
                        // IllegalArgumentException becomes ILLEGALARGUMENTEXCEPTION_TAG with the
                        // cause attached.
                        _logger.log(Level.SEVERE, "UserTMBean:save", ex);
                        throw new WebCenterRemoteException(
                                GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                                ex);
                    } catch (NameConflictException ex) {
                        // A duplicate user name is logged at FINE only and reported as
                        // NONUNIQUEUSERNAMEEXCEPTION_TAG.
                        _logger.log(Level.FINE, "UserTMBean:save", ex);
                        throw new WebCenterRemoteException(
                                UserErrorTags.NONUNIQUEUSERNAMEEXCEPTION_TAG,
                                ex);
                    } catch (SQLException ex) {
                        // SQL and remote exceptions pass through unchanged. Without these catches
                        // the general Exception catch below would rewrap them as
                        // UNKNOWN_EXCEPTION.
                        throw ex;
                    } catch (WebCenterRemoteException ex) {
                        throw ex;
                    } catch (Exception ex) {
                        _logger.log(Level.SEVERE, "UserTMBean:save", ex);
                        throw new WebCenterRemoteException(
                                GeneralErrorTags.UNKNOWN_EXCEPTION,
                                ex.getMessage());
                    }
                    // The same object the caller passed in, now updated by the write and, after a
                    // real commit, by the listener above.
                    return user;
                }
            });

        } 
        catch (WebCenterRemoteException ex) {
            // Remote exceptions from validation, licensing or the transaction are logged and
            // rethrown as they are. SQL errors from setup or the transaction become
            // CONNECTIONFAILURE_TAG.
            _logger.log(Level.SEVERE, "err during save", ex);
            throw ex;
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "err during save", ex);
            throw new WebCenterRemoteException(
                    GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
        } finally {
            // Runs on every path, after withTransaction has returned.
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Finds a loaded user object by the object_id
     *
     * @param userId
     * @return User object
	 * @throws WebCenterRemoteException
     */
    @Override
	@WCRUser
    public User findById(String userIdentity, String userId) throws WebCenterRemoteException
    {
    	// userIdentity is not passed on. findByIdLocal checks the ID format and returns null for
    	// an ID that has no user.
    	return findByIdLocal(userId);
    }

    /**
     * Finds a user with only its simple info loaded.
     *
     * @param userId
     * @return User object with only the simple info loaded
	 * @throws WebCenterRemoteException
     */
    @Override
	@WCRUser
    public User findSimpleInfoById(String userIdentity, String userId) throws WebCenterRemoteException
    {

        // No parameter checks here: userId goes to loadSimpleUserInfoById as given. Only
        // SQLException is caught, so other exceptions from setup or the lookup reach the caller
        // unwrapped.
        try
        {
            _setupUtil.setupWebCenterContext();
            final AppContext ctx = _setupUtil.getWebCenterContext();
            // The DB helper builds and returns the object itself, so it is not filled in place the
            // way load does it.
            return _userDB.loadSimpleUserInfoById(ctx, userId);
        }
        catch (SQLException e)
        {
            _logger.log(Level.SEVERE, "UserTMBean:findSimpleInfoById", e);
            throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
        
    }

    /**
     * Finds a loaded user object by the name
     *
     * @param userName
     * @return User object or null if no such user found
	 * @throws WebCenterRemoteException
     */
	public User findByUsername(String userIdentity, String userName)
    {
        // userIdentity is neither checked nor used. Only userName must have a value.
        if (!StringUtils.checkForValue(userName))
        {
            _logger.log(Level.SEVERE,
                    "findById - Invalid UserName parameter");
            throw new WebCenterRemoteException(
                    GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid UserName parameter");
        }

        // Filled in place by the lookup. isLoaded() at the end decides whether the caller gets it
        // or null.
        User user = new User();
        try
        {
            // The finally of the second try does not cover this setup, so a setup failure releases
            // connections itself before throwing.
            _setupUtil.setupWebCenterContext();
        }
        catch (SQLException ex)
        {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(
                    GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
        }
        
        try
        {
            // The boolean result of the lookup is ignored. The loaded state of user after the call
            // carries the answer.
            _userDB.findUserByUserName(_setupUtil.getWebCenterContext(),
                                       userName,
                                       user);
        }
        catch (IllegalArgumentException ex)
        {
            _logger.log(Level.SEVERE, "err during findById", ex);
            throw new WebCenterRemoteException(
                    GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                    ex.getMessage());
        }
        catch (SQLException ex)
        {
            _logger.log(Level.SEVERE, "err during findById", ex);
            throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        }
        catch (Exception ex)
        {
            _logger.log(Level.SEVERE, "err during findById", ex);
            throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        }
        finally
        {
            _setupUtil.releaseConnections();
        }

        // A name with no user yields null, not an exception.
        if (user.isLoaded())
        {
            return user;
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Finds loaded user objects by the names provided as an array of strings
     *
     * @param userNameList
     * @return Vector of users or null if none of them is found
     * @throws WebCenterRemoteException
     */
	public Vector<User> findUsersByUsernames(String userIdentity, String[] userNameList)
    {
        // Filled by the DB call. An empty result is reported as null, not as an empty vector.
        Vector<User> usersList = new Vector<User>();

        // load a list of usernames and try to find them
        if (userNameList.length < 1)
        {
            // userNameList must not be null, since .length is read first. An empty array is
            // rejected.
            _logger.log(Level.SEVERE, "findUsersByUsernames - Invalid UserNameList parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid UserNameList parameter");
        }
        
        try
        {
            _setupUtil.setupWebCenterContext();
        }
        catch (SQLException ex)
        {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException( GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
        }
        
        try
        {
			// Builds a comma-separated list of single-quoted names for findUsersByUserNames.
			// Example: ["ann", "o'neil"] becomes 'ann', 'o''neil'. A null element becomes 'null'
			// through String.valueOf.
			String newList = "";
			for (int i = 0; i < userNameList.length; i++) {
				// quotes are doubled so a name cannot end the SQL string literal
				String quotedName = String.valueOf(userNameList[i]).replace("'", "''");
				// The first name gets no leading comma, and every later one is prefixed with ", ".
				if (i == 0)
					newList += "'" + quotedName + "'";
				else
					newList += ", '" + quotedName + "'";
			}
			_userDB.findUsersByUserNames(_setupUtil.getWebCenterContext(), newList, usersList, false);
        }
        catch (IllegalArgumentException ex)
        {
            _logger.log(Level.SEVERE,
                    "err during findUsersByUsernames", ex);
            throw new WebCenterRemoteException(
                    GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                    ex.getMessage());
        }
        catch (SQLException ex)
        {
            _logger.log(Level.SEVERE,
                    "err during findUsersByUsernames", ex);
            throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        }
        catch (Exception ex)
        {
            _logger.log(Level.SEVERE,
                    "err during findUsersByUsernames", ex);
            throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        }
        finally
        {
            _setupUtil.releaseConnections();
        }

        // Callers get null when no name matched. When only some names matched, the found users are
        // returned without any marker for the ones that were not found.
        if (usersList.isEmpty())
        {
            return null;
        }
        else
        {
            return usersList;
        }
    }

	
	// Returns null, not an exception, when no user with this ID exists. The ID must pass
	// IdGenerator.isIDFormat before any database access.
	public User findByIdLocal(String userId) throws WebCenterRemoteException {
		if (!IdGenerator.isIDFormat(userId)) {
			_logger.log(Level.SEVERE, "findById - Invalid User ID parameter");
			throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
		}

		// Filled in place by _userDB.load. The boolean returned by load is ignored, and isLoaded()
		// decides the result.
		User user = new User();

		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "err during findByIdLocal", ex);
			// Connections are released here because the finally block below is only reached once
			// setup succeeds.
			_setupUtil.releaseConnections();

			throw new WebCenterRemoteException(
					GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}
		try {
			_userDB.load(_setupUtil.getWebCenterContext(), userId, user);
		} catch(IllegalArgumentException ex) {
			_logger.log(Level.SEVERE, "err during findByIdLocal", ex);
			throw new WebCenterRemoteException(
					GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, "err during findByIdLocal", ex);
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "err during findByIdLocal", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
					ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}	

		// An unknown ID gives null. multipleApplyUserPreferences relies on this null, through
		// findById, to skip unknown targets.
		if (user.isLoaded())
			return user;
		else
			return (User) null;
	
	}


	// Only userId is checked, and only for having a value, not for ID format. userIdentity is not
	// used.
	public UserView loadUserView(String userIdentity, String userId) throws WebCenterRemoteException {
		if (!StringUtils.checkForValue(userId)) {
			_logger.log(Level.SEVERE, "findById - Invalid User ID parameter");
			throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
		}

		// The initial empty view is replaced by whatever _userDB.loadUserView returns.
		UserView userView = new UserView();

		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "err during loadUserView ", ex);
			_setupUtil.releaseConnections();

			throw new WebCenterRemoteException(
					GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}
		try {
			userView = _userDB.loadUserView(_setupUtil.getWebCenterContext(), userId);
		} catch(IllegalArgumentException ex) {
			_logger.log(Level.SEVERE, "err during loadUserView ", ex);
			throw new WebCenterRemoteException(
					GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, "err during loadUserView ", ex);
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "err during loadUserView ", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
					ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}	

		return userView;
	}


	// Views are loaded one by one. The first failing ID aborts the whole call, and no partial list
	// is returned. A null or empty list is rejected.
	public Vector<UserView> loadUserListView(String userIdentity, Vector<String> userIdList) throws WebCenterRemoteException {
		// The caller's identity is checked first, at SEVERE level, before the list itself is
		// looked at.
		UserIdUtils.userIdCheck(userIdentity, Level.SEVERE);
		if (null == userIdList || userIdList.size() == 0) {
			_logger.log(Level.SEVERE, "loadUserListView - Invalid User List parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User List parameter");
		}

		Vector<UserView> userViewList = new Vector<UserView>();

		// Reassigned on every pass through the loop below.
		UserView userView = new UserView();

		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE, "err during loadUserListView ", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}
		try {
				
			for (int i = 0; i < userIdList.size(); i++) {
				String userId = userIdList.get(i);
				// Uses the three-argument loadUserView with true, unlike loadUserView above. IDs
				// are loaded in list order, so the result keeps that order and repeats any
				// duplicate ID.
				userView = _userDB.loadUserView(_setupUtil.getWebCenterContext(), userId, true);
				userViewList.add(userView);
			}
		} catch(IllegalArgumentException ex) {
			_logger.log(Level.SEVERE, "err during loadUserListView ", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, "err during loadUserListView ", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "err during loadUserListView ", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
					ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}	

		return userViewList;
	}

	@Override
	public Set<User> loadUsersByIDs(String userIdentity, Set<String> userIds) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity, Level.SEVERE);
		// A null or empty set is rejected before any database access.
		if (null != userIds && !userIds.isEmpty()) {
			return loadUsersByIDsImpl(userIds);
		}
		else {
			_logger.log(Level.SEVERE, "Invalid User IDs set parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, 
					"Invalid User IDs set parameter");
		}
	}

	// No identity check is done here. Only SQLException is wrapped; other exceptions reach the
	// caller unwrapped.
	public Set<User> loadUsersByIDsImpl(Set<String> userIds)
			throws WebCenterRemoteException {
		// Sized to the number of requested IDs.
		Set<User> users = new HashSet<User>(userIds.size());
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE,
					"SQL error during loadUsersByIDs (setting up WCR context)",
					ex);
			throw new WebCenterRemoteException(
					GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}
		try {
			// Fills the HashSet in place, so the order of the requested IDs is not kept and users
			// that compare equal collapse into one entry. The false and true arguments are passed
			// as they stand.
			_userDB.loadUsersByIDs(_setupUtil.getWebCenterContext(), userIds, users, false, true) ;
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "SQL error encountered during loadUsersByIDs ", ex);
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
		// The set holds only users that were found. An unknown ID simply has no entry, and no
		// error is raised for it.
		return users;
	}
	
	/**
	 * Ordinary deletion: refused with InUseException while the user is logged in.
	 */
	@Override
	public void markAsDeleted(String userIdentity, String userId) throws WebCenterRemoteException {
		markAsDeletedImpl(userIdentity,userId, false);
	}

	
	/**
	 * Forced deletion: the logged-in check is skipped.
	 */
	@Override
	public void markAsDeletedForce(String userIdentity, String userId) throws WebCenterRemoteException {
		markAsDeletedImpl(userIdentity,userId, true);
	}

	
	// Shared by markAsDeleted and markAsDeletedForce. WebCenterRemoteException is thrown without
	// being declared, so it must be unchecked.
	private void markAsDeletedImpl(final String userIdentity,final String userId, final boolean force) {
		// Both IDs must have a value. They are checked before the context is set up, so these
		// throws need no release.
		if (!StringUtils.checkForValue(userIdentity)) {
			_logger.log(Level.SEVERE, "markAsDeleted - Invalid User Identity parameter");
			throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if (!StringUtils.checkForValue(userId)) {
			_logger.log(Level.SEVERE, "markAsDeleted - Invalid User ID parameter");
			throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
		}
		try {
			// Setup must precede validateUser, which needs the shared context.
			_setupUtil.setupWebCenterContext();		


			// The caller must pass this validation before the transaction starts.
			_setupUtil.validateUser(userIdentity, (short) 5, (short) 4) ;

			// Final so the transaction body and its commit listener can both reach the context.
			final AppContext ctx = _setupUtil.getWebCenterContext();
			// The logged-in check, the collection of projects to reindex, the load and the mark
			// all run in one transaction on this connection.
			TransactionUtil.withTransaction(_logger, ctx.getConnection(),new WTCode<Void>() {
				public Void exec(SubTransaction t) throws SQLException,WebCenterRemoteException {				
					try {
						boolean bIsAdmin = false;
						// Maps each project ID to itself. It is filled before the mark, so it
						// reflects the projects the user could see before the deletion.
						Hashtable<String, String> recrawlableProjects = new Hashtable<String, String>();
						// Final in effect, so the commit listener can write history for this
						// object.
						User deletedUser = new User();
						
						// A logged-in user blocks deletion unless force is set. The forced path
						// also uses markAsDeletedForce instead of markAsDeleted.
						if (accessControlMgrTMBean.isLoggedIn(userIdentity, userId) && !force)
							throw new InUseException("USERLOGGEDIN_TAG", "User is logged in");
						// Admins skip the viewable-project collection, so recrawlableProjects
						// stays empty and no project is reindexed for them.
						bIsAdmin = _userDB.isAdmin(ctx, userId);
						if (!bIsAdmin)
							getUserViewableProjects(ctx, userId, recrawlableProjects);
						
						// The user is loaded before being marked as deleted, so the history
						// entries written after commit carry the user's details as they were.
						_userDB.load(ctx,userId,deletedUser);
						if (force)
							_userDB.markAsDeletedForce(ctx, userId);
						else
							_userDB.markAsDeleted(ctx, userId);
					
						// Registered on the transaction so that history, delegation history,
						// forced logout and reindexing happen only when info.real() reports a real
						// commit. If the transaction does not commit, the user is only marked as
						// deleted and nothing else is touched.
						t.addListener(new TransactionEventListener() {
							@Override
							public void commitEvent(CommitInfo info) {
								if (info.real()) {
									// These steps run in order inside one try, so a failure skips
									// every later step. For example, if the logout fails, no
									// project is reindexed.
									try {
										List<Delegation> delegations = _delegationMgrDB.loadDelegatorsWithDelegatorInfo(ctx, userId, true, false);
										UserManagementHistoryUtil.writeUserManagementHistory(ctx,userIdentity, deletedUser, "00001_0000000017", "");
										delegationTMBean.writeDelegateRemovedHistory(ctx, userIdentity, deletedUser, delegations);									
										// Force logout.
										AccessControlMgr.getInstance()
												.logoutUser(ctx, userId,
														LoginMethod.LogoutBy.LOGOUTBY_USER_NO_LONGER_VALID);

										// The keys of recrawlableProjects act as a set of project
										// IDs, so each project is reindexed at most once.
										if (recrawlableProjects.size() > 0) {

												for (Enumeration<String> keys = recrawlableProjects.keys(); keys.hasMoreElements();) {
													String projId = keys.nextElement();
													// Uses the two-argument updateProject, unlike the
													// four-argument form that save and
													// reassignProjectOwner call with the context.
													indexModifier.updateProject(projId, true);
												}
									}
									}catch (Exception e) {
										_logger.log(Level.SEVERE, "UserTMBean:markAsDeletedImpl",e);
										// Any failure in the steps above is logged and rethrown
										// from the listener as UNKNOWN_EXCEPTION, after the
										// deletion itself has been committed.
										throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);																				
									}
								}
							}

							// Only COMMIT events are requested, so this handler does nothing.
							@Override
							public void exception(CommitInfo info, Exception e) {
							}

							@Override
							public Type[] interest() {
								// Only COMMIT events reach this listener.
								return new Type[] { Type.COMMIT };
							}
							
						});
					} catch (IllegalArgumentException ex) {
						_logger.log(Level.SEVERE, "UserTMBean:markAsDeletedImpl",ex);
						throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
					} catch (UserOwnsProjectsException ex) {
						// The four ownership exceptions from the DB layer each become an
						// InUseException whose tag names the kind of dependency, carrying the
						// extended message of the original.
						_logger.log(Level.SEVERE, "UserTMBean:markAsDeletedImpl",ex);
						throw new InUseException("USEROWNSPROJECTS_TAG", ex.getExtendedMsg());
					} catch (UserOwnsCheckoutsException ex) {
						_logger.log(Level.SEVERE, "UserTMBean:markAsDeletedImpl",ex);
						throw new InUseException("USERHASCHECKOUTS_TAG", ex.getExtendedMsg());
					} catch (UserOwnsApprovalException ex) {
						_logger.log(Level.SEVERE, "UserTMBean:markAsDeletedImpl",ex);
						throw new InUseException("USEROWNSAPPROVAL_TAG", ex.getExtendedMsg());
					} catch (UserOwnsTasksException ex) {
						_logger.log(Level.SEVERE, "UserTMBean:markAsDeletedImpl",ex);
						throw new InUseException("USEROWNSTASKS_TAG", ex.getExtendedMsg());
					} catch (InUseException ex) {
						// This catch includes the InUseException thrown above for a logged-in
						// user. It is logged and passed on unchanged.
						_logger.log(Level.SEVERE, "UserTMBean:markAsDeletedImpl",ex);	
						throw ex;
					} catch (SQLForeignKeyException ex) {
						_logger.log(Level.SEVERE, "UserTMBean:markAsDeletedImpl",ex);
						// A foreign key violation means other rows still reference the user, and
						// it is reported as USERINUSE_TAG.
						throw new InUseException("USERINUSE_TAG", ex.getExtendedMsg());
					} catch (SQLException ex) {
						// SQLException and WebCenterRemoteException are rethrown unchanged.
						// Without these two catches, the general Exception catch below would
						// rewrap them as UNKNOWN_EXCEPTION.
						throw ex;
					} catch (WebCenterRemoteException ex) {
						throw ex;
					} catch (Exception ex) {
						_logger.log(Level.SEVERE, "UserTMBean:markAsDeletedImpl",ex);
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
					}
					return null;
				}
			});
		} catch (SQLException ex) {
			// SQL errors from setup or from the transaction machinery are reported as
			// CONNECTIONFAILURE_TAG.
			_logger.log(Level.SEVERE, "err during markAsDeleted ", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		} catch (WebCenterRemoteException ex) {
			_logger.log(Level.SEVERE, "UserTMBean:markAsDeletedImpl",ex);
			throw ex;
		} finally {
			// Runs after withTransaction has returned, on every path.
			_setupUtil.releaseConnections();
		}
	}

	// Only userName is required to have a value. companyName is passed on unchecked. Returns null
	// when no user matches.
	public User findUserByCompanyNameAndUserName(String userIdentity, String companyName, String userName) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity, Level.SEVERE);

		if (!StringUtils.checkForValue(userName)) {
			_logger.log(Level.SEVERE, "findUserByCompanyNameAndUserName - Invalid User Name parameter");
			throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Name parameter");
		}

		// Filled in place by the lookup. isLoaded() decides between returning it and null.
		User user = new User();
		try {
			// The finally below covers only the lookup, so this setup failure releases connections
			// on its own.
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE, "err during findUserByCompanyNameAndUserName ", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}
		try {
			_userDB.findUserByCompanyNameAndUserName(_setupUtil.getWebCenterContext(), companyName, userName, user);
		} catch(IllegalArgumentException ex) {
			_logger.log(Level.SEVERE, "err during findUserByCompanyNameAndUserName ", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, "err during findUserByCompanyNameAndUserName ", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "err during findUserByCompanyNameAndUserName ", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}

		return user.isLoaded()? user : (User)null;
	}



	// ownerId is not checked here; it is only passed on to validateUserDetails.
	public Vector<UserRole> loadRolesList(String userIdentity, String userId, String ownerId) throws WebCenterRemoteException {
		if (!StringUtils.checkForValue(userIdentity)) {
			_logger.log(Level.SEVERE, "loadRolesList - Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if (!StringUtils.checkForValue(userId)) {
			_logger.log(Level.SEVERE, "loadRolesList - Invalid User ID parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
		}

		// Starts with room for 10 roles and grows by 5 at a time.
		Vector<UserRole> list = new Vector<UserRole>(10, 5);
		try {
			// Setup and validation share one try, so a refusal from validateUserDetails is
			// rethrown unchanged after an explicit release, since the finally below does not cover
			// this try.
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateUserDetails(userIdentity, userId, ownerId) ;
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			_logger.logp(Level.SEVERE, "UserTMBean", "loadRolesList", ex.getMessage());
			throw ex;
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE, "err during loadRolesList ", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}
		try {
			// Fills the vector in place. An unknown user yields an empty list, not an error.
			_userDB.loadRolesList(_setupUtil.getWebCenterContext(), userId, list);

        }
        catch (IllegalArgumentException ex) {
			_logger.log(Level.SEVERE, "err during loadRolesList ", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());

        }
        catch (SQLException ex) {
			_logger.log(Level.SEVERE, "err during loadRolesList ", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        }
        catch (Exception ex) {
			_logger.log(Level.SEVERE, "err during loadRolesList ", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}	

		return list;
	}
	
	/**
	 * Same flow as loadRolesList, but validateUserDetails is called without an owner ID and the
	 * roles come from loadCompleteUserRolesList.
	 */
	public Vector<UserRole> loadCompleteUserRolesList( String userIdentity, String userId ) throws WebCenterRemoteException {
		if ( !StringUtils.checkForValue(userIdentity) ) {
			_logger.log(Level.SEVERE,"loadCompleteUserRolesList - Invalid User Identity parameter");
			throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter" );
		}
		
		if ( !StringUtils.checkForValue(userId) ) {
			_logger.log(Level.SEVERE,"loadCompleteUserRolesList - Invalid User ID parameter");
			throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter" );
		}
		
		Vector<UserRole> list = new Vector<UserRole>(10,5);
		
		//1. validation of user
		//TechDocu: set the common webcenter context and then validate via the given parameters
		try {
			_setupUtil.setupWebCenterContext(); 
			// A validation refusal is rethrown unchanged after the release in its catch.
			_setupUtil.validateUserDetails(userIdentity, userId);
		} catch (WebCenterRemoteException e) {
			_setupUtil.releaseConnections();
			_logger.logp(Level.SEVERE, "UserTMBean", "loadCompleteUserRolesList", e.getMessage());
			throw e;
		} catch (SQLException e) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE,"err during loadCompleteUserRolesList" , e);
			throw new WebCenterRemoteException( GeneralErrorTags.CONNECTIONFAILURE_TAG, e.getMessage() );		
		}
		
		try {
			_userDB.loadCompleteUserRolesList(_setupUtil.getWebCenterContext(), userId, list);
		} catch (IllegalArgumentException e) {
			_logger.log(Level.SEVERE,"err during loadCompleteUserRolesList" , e);
			throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e.getMessage() );
		} catch (SQLException e) {
			_logger.log(Level.SEVERE,"err during loadCompleteUserRolesList" , e);
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e.getMessage() );
		} catch (Exception e) {
			_logger.log(Level.SEVERE,"err during loadCompleteUserRolesList" , e);
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage() );
		} finally { //realease all open connections
			_setupUtil.releaseConnections();
		}

		return list;
	}
	
	/**
	 * Only userId is checked. userIdentity is neither checked nor used, and no rights validation
	 * takes place.
	 */
	public UserProfile loadUserProfile( String userIdentity, String userId ) throws WebCenterRemoteException {
		if ( !StringUtils.checkForValue(userId) ) {
			_logger.log(Level.SEVERE,"loadUserProfile - Invalid User ID parameter");
			throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter" );
		}
		
		// Filled in place and returned even when nothing matched, so callers get an empty profile
		// rather than null.
		UserProfile profile = new UserProfile();
		
		try {
			_setupUtil.setupWebCenterContext(); 		
		} catch (SQLException e) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException( GeneralErrorTags.CONNECTIONFAILURE_TAG, e.getMessage() );		
		}
		
		try {
			// Unlike most loaders here, a setup failure above is not logged. Only lookup failures
			// are.
			_userDB.loadUserProfile(_setupUtil.getWebCenterContext(), userId, profile);
		} catch (IllegalArgumentException e) {
			_logger.log(Level.SEVERE,"err during loadUserProfile" , e);
			throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e.getMessage() );
		} catch (SQLException e) {
			_logger.log(Level.SEVERE,"err during loadUserProfile" , e);
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e.getMessage() );
		} catch (Exception e) {
			_logger.log(Level.SEVERE,"err during loadUserProfile" , e);
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage() );
		} finally { //realease all open connections
			_setupUtil.releaseConnections();
		}

		return profile;
	}
	
	/**
	 * Returns project managers matching the filters, narrowed for non-admin callers by their
	 * company visibility rows.
	 */
	public Vector<User> loadProjectManagersList( String userIdentity, Vector<Criteria> filterList, boolean useOrFilter, boolean activeUsersOnly ) throws WebCenterRemoteException {
		// userIdentity is checked here for null or zero length directly, not through
		// StringUtils.checkForValue.
		if ( null == userIdentity || 0 == userIdentity.length() ) {
			_logger.log(Level.SEVERE,"loadProjectManagersList - Invalid User Identity parameter");
			throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter" );
		}
	
		// Stays empty, and is returned empty, when the caller is neither admin nor manager and has
		// no visibility rows.
		Vector<User> list = new Vector<User>(10,5);
		try {
			_setupUtil.setupWebCenterContext(); 		
			// Only project managers get past this point. Any failure other than a remote
			// exception, including SQL errors from setup, becomes UNKNOWN_EXCEPTION after a
			// release.
			_setupUtil.validateProjectMgr(userIdentity);
		} catch (WebCenterRemoteException e) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE,"err during loadProjectManagersList " , e);
			throw e;
		} catch (Exception e) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE,"err during loadProjectManagersList " , e);
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage() );
		}
		
		try {
			// All managers that match the filters, before the visibility narrowing below.
			Vector<User> fullList = new Vector<User>();			//contains all manger users matching the filter list in all locations
			_userMgrDB.loadProjectManagersList(_setupUtil.getWebCenterContext(), fullList, filterList, useOrFilter, activeUsersOnly);
			
			//step2: apply the company visibility check if assigned
			//admin users always see all users
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);	//get all user details
			// authenticate reads the cached session for the identity, so a session that has gone
			// away ends the call with InvalidIdentityRemoteException.
			if ( aco == null ) {		
				_logger.logp(Level.SEVERE, "UserTMBean", "loadProjectManagersList", "INVALID_IDENTITY_TAG");
				throw new InvalidIdentityRemoteException("Identity tag not valid");
			} else if ( !aco.isAdmin() ) { //not required for admin users
				// For non-admin callers, the company visibility rows of the caller decide which
				// managers are kept.
				MgrCompanyVisDB compVisDB = new MgrCompanyVisDB();
				Vector<MgrCompanyVis> locList = new Vector<MgrCompanyVis>(); 
		        compVisDB.loadByUserID(_setupUtil.getWebCenterContext(), aco.getUserId(), locList, null);
		        if ( locList.size() > 0 ) {  //only if the user has defined at least one location, the visibilty on other locations is filtered!
		        	Vector<String> locIDs = new Vector<String>();
			        // Becomes true once any visibility row has an empty location. Managers whose
			        // location ID counts as empty then pass as well.
			        boolean includesEmptyLocation = false;
			        
			        for (int i = 0; i < locList.size(); i++) {
			        	MgrCompanyVis compVis = locList.elementAt(i);
				      
			        	if ( !includesEmptyLocation ) {
			        		// Once true it is not recomputed for later rows.
			        		includesEmptyLocation = compVis.hasEmptyLocation();
			        	}
				      
			        	locIDs.addElement( compVis.getLocationID() );
			        }
			      
			        // Example: rows for location L1 and one empty location keep managers in L1 and
			        // managers with an empty location ID, while a manager in L2 is dropped. The
			        // order of fullList is kept.
			        for (int i = 0; i < fullList.size(); i++) {
			        	User user = fullList.elementAt(i);
				      
			        	String locationId = user.getLocationID();
			        	if (locIDs.contains(locationId) || (includesEmptyLocation && MgrCompanyVis.isEmptyLocationID(locationId))) {
				          list.addElement(user);
			        	}
			        }
		        } else if ( aco.isMgr() ) {
		        	// Without visibility rows, a manager caller sees the full list. A caller who
		        	// is neither admin nor manager keeps the empty list.
		        	list = fullList;
		        }
			} else {
				// Administrators see every manager that matched the filters.
				list = fullList;
			}
		} catch (IllegalArgumentException e) {
			_logger.log(Level.SEVERE,"err during loadProjectManagersList " , e);
			throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e.getMessage() );
		} catch (SQLException e) {
			_logger.log(Level.SEVERE,"err during loadProjectManagersList " , e);
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e.getMessage() );
		} catch (Exception e) {
			_logger.log(Level.SEVERE,"err during loadProjectManagersList " , e);
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage() );
		} finally { //realease all open connections
			_setupUtil.releaseConnections();
		}

		return list;
	}

	/**
	 * Returns administrators matching the filters. Only administrators may call it.
	 */
	public Vector<User> loadAdministratorsList( String userIdentity, Vector<Criteria> filterList, boolean activeUsersOnly ) throws WebCenterRemoteException {
		if ( null == userIdentity || 0 == userIdentity.length() ) {
			_logger.log(Level.SEVERE,"loadAdministratorsList - Invalid User Identity parameter");
			throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter" );
		}
		
		Vector<User> list = new Vector<User>(10,5);
		try {
			_setupUtil.setupWebCenterContext();
			// A static check that uses the identity only. Any failure other than a remote
			// exception becomes UNKNOWN_EXCEPTION after a release.
			EjbSetup.validateAdministrator(userIdentity);
		} catch (WebCenterRemoteException e) {
			_setupUtil.releaseConnections();
			throw e;
		} catch ( Exception e ) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage() );
		}

		try {
			// Fills the list in place with activeUsersOnly passed through.
			_userMgrDB.loadAdministratorsList( _setupUtil.getWebCenterContext(), list, filterList, activeUsersOnly );
		} catch (IllegalArgumentException e) {
			_logger.log(Level.SEVERE,"err during loadAdministratorsList " , e);
			throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e.getMessage() );
		} catch (SQLException e) {
			_logger.log(Level.SEVERE,"err during loadAdministratorsList " , e);
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e.getMessage() );
		} catch (Exception e) {
			_logger.log(Level.SEVERE,"err during loadAdministratorsList " , e);
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage() );
		} finally { //realease all open connections
			_setupUtil.releaseConnections();
		}

		return list;
	}

	/**
	 * Lists the memberships of userId after checking the caller with validateUser and the
	 * arguments 12 and 1.
	 */
	public Vector<UserInGroup> loadGroupList( String userIdentity, String userId, Vector<Criteria> filterList ) throws WebCenterRemoteException 
	{
		if ( !StringUtils.checkForValue(userIdentity) ) {
			_logger.log(Level.SEVERE,"loadGroupList - Invalid User Identity parameter");
			throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter" );
		}
		
		if ( !StringUtils.checkForValue(userId) ) {
			_logger.log(Level.SEVERE,"loadGroupList - Invalid User ID parameter");
			throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter" );
		}
		
		// Filled in place by the lookup and returned as it is, empty when the user has no groups.
		Vector<UserInGroup> list = new Vector<UserInGroup>(10,5);

		//set the context and check the requesting user's permission
		try {
			_setupUtil.setupWebCenterContext(); 
			_setupUtil.validateUser( userIdentity, (short) 12, (short) 1 );
		} catch (SQLException e) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE,"err during loadGroupList " , e);
			throw new WebCenterRemoteException( GeneralErrorTags.CONNECTIONFAILURE_TAG, e.getMessage() );		
		}
		
		try {
			_userDB.loadGroupList(_setupUtil.getWebCenterContext(), userId, list);
		} catch (IllegalArgumentException e) {
			_logger.log(Level.SEVERE,"err during loadGroupList " , e);
			throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e.getMessage() );
		} catch (SQLException e) {
			_logger.log(Level.SEVERE,"err during loadGroupList " , e);
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e.getMessage() );
		} catch (Exception e) {
			_logger.log(Level.SEVERE,"err during loadGroupList " , e);
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage() );
		} finally {
			_setupUtil.releaseConnections();
		}

		return list;
	}
		
	/**
	 * No identity check and no rights validation: only userId must have a value.
	 */
	public Vector<Group> loadFilteredGroupsIAmIn( String userIdentity, String userId, Vector<Criteria> filterList ) throws WebCenterRemoteException {
		if ( !StringUtils.checkForValue(userId) ) {
			_logger.log(Level.SEVERE,"loadGroupsIAmIn - Invalid User ID parameter");
			throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter" );
		}
		
		// The success flag from the DB call. False turns the result into null.
		boolean retval = false;
		Vector<Group> list = new Vector<Group>(10,5);

		try {
			_setupUtil.setupWebCenterContext(); 		
		} catch (SQLException e) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException( GeneralErrorTags.CONNECTIONFAILURE_TAG, e.getMessage() );		
		}
		
		try {
			//list of groups where I am member
			retval = _userDB.loadFilteredGroupList(_setupUtil.getWebCenterContext(), userId, filterList, list);
		} catch (IllegalArgumentException e) {
			_logger.log(Level.SEVERE,"err during loadGroupsIAmIn " , e);
			throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e.getMessage() );
		} catch (SQLException e) {
			_logger.log(Level.SEVERE,"err during loadGroupsIAmIn " , e);
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e.getMessage() );
		} catch (Exception e) {
			_logger.log(Level.SEVERE,"err during loadGroupsIAmIn " , e);
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage() );
		} finally {
			_setupUtil.releaseConnections();
		}

		// A false result gives null instead of the possibly partly filled list.
		if ( retval ) {
			return list;
		}
		
		return null;
	}
	
	/**
	 * Turns an optional group name into one prefix criterion and delegates to
	 * loadFilteredGroupsIAmIn.
	 */
	public Vector<Group> loadGroupsIAmIn( String userIdentity, String userId, String groupName ) throws WebCenterRemoteException {
		// Stays null when groupName has no value, so the delegate loads every group without a
		// filter.
		Vector<Criteria> filterList = null;
		
		try {
			//transform the group name to a criteria object
			if ( StringUtils.checkForValue(groupName) ) {
				Criteria criteria = new Criteria();
		        
				// The category and field codes are set to 2 and used as they stand by the filter.
				criteria.setCategory( 2 );
				criteria.setField( 2 );
				// Example: "Design" becomes "Design*", and a name that already ends with an
				// asterisk gets a second one, so "Des*" becomes "Des**".
				criteria.setFromValue( groupName + "*" );	//force this wildcard character because user may not add asterisk
		        
				filterList = new Vector<Criteria>(); 
				filterList.addElement(criteria);
			}
		} catch ( InvalidFilterParameter e ) {
			// The Criteria setters can throw InvalidFilterParameter, which is reported as
			// INVALIDPARAMETER_TAG.
			_logger.logp(Level.SEVERE, "UserTMBean", "loadGroupsIAmIn", "Invalid Parameter", e);
			throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, e );
		}
		
		return loadFilteredGroupsIAmIn( userIdentity, userId, filterList );
	}
	
	/**
	 * Lists the groups in which userId acts as group manager. groupName is passed to the DB call
	 * as given, possibly null or empty.
	 */
	public Vector<Group> loadGroupsIAmInAsGM( String userIdentity, String userId, String groupName ) throws WebCenterRemoteException {
		if ( !StringUtils.checkForValue(userId) ) {
			_logger.log(Level.SEVERE,"loadGroupsIAmInAsGM - Invalid User ID parameter");
			throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter" );
		}
		
		boolean retval = false;
		Vector<Group> list = new Vector<Group>(10,5);
		
		try {
			_setupUtil.setupWebCenterContext(); 		
		} catch (SQLException e) {
			_setupUtil.releaseConnections();
			_logger.logp(Level.SEVERE, "UserTMBean", "loadGroupsIAmInAsGM", e.getMessage());
			throw new WebCenterRemoteException( GeneralErrorTags.CONNECTIONFAILURE_TAG, e.getMessage() );		
		}
	
		try {
			retval = _userDB.loadGroupListWhereUserIsGM(_setupUtil.getWebCenterContext(), userId, groupName, list);
		} catch (IllegalArgumentException e) {
			_logger.log(Level.SEVERE,"loadGroupListWhereUserIsGM", e);
			throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e.getMessage() );
		} catch (SQLException e) {
			_logger.log(Level.SEVERE,"loadGroupListWhereUserIsGM", e);
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e.getMessage() );
		} catch (Exception e) {
			_logger.log(Level.SEVERE,"loadGroupListWhereUserIsGM", e);
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage() );
		} finally {
			_setupUtil.releaseConnections();
		}
		
		// Null when the DB call reports false, even if the list was partly filled.
		if ( retval ) {		
			return list;
		}
		
		return null;
	}
	
	/**
	 * Lists groups the user could be added to, after checking the caller with validateUser and the
	 * arguments 5 and 1.
	 */
	public List<Group> loadPotentialGroupList( String userIdentity, String userId, Vector<Criteria> filterList) throws WebCenterRemoteException {
		if ( !StringUtils.checkForValue(userIdentity) ) {
			_logger.log(Level.SEVERE,"loadPotentialGroupList - Invalid User Identity parameter");
			throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter" );
		}
		
		if ( !StringUtils.checkForValue(userId) ) {
			_logger.log(Level.SEVERE,"loadPotentialGroupList - Invalid User ID parameter");
			throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter" );
		}

		List<Group> groupList;
		
		try {
			_setupUtil.setupWebCenterContext(); 
			//check the requesting user's permission
			_setupUtil.validateUser(userIdentity, (short) 5, (short) 1);
		} catch (SQLException e) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE,"err during loadPotentialGroupList " , e);
			throw new WebCenterRemoteException( GeneralErrorTags.CONNECTIONFAILURE_TAG, e.getMessage() );		
		}
		
		try {
			// The DB helper builds the list itself, so the variable stays unassigned unless the
			// call returns normally.
			groupList = _userMgrDB.loadPotentialGroupList(_setupUtil.getWebCenterContext(), userId, filterList);
		} catch (IllegalArgumentException e) {
			_logger.log(Level.SEVERE,"err during loadPotentialGroupList " , e);
			throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e.getMessage() );
		} catch (SQLException e) {
			_logger.log(Level.SEVERE,"err during loadPotentialGroupList " , e);
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e.getMessage() );
		} catch (Exception e) {
			_logger.log(Level.SEVERE,"err during loadPotentialGroupList " , e);
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage() );
		} finally {
			_setupUtil.releaseConnections();
		}
		
		return groupList;
	}
	

	/**
	 * templates is a Boolean object and may be null. It is handed to the DB call unchanged.
	 */
	public Vector<String> loadOwnProjectsIDs( String userIdentity, String userId, Boolean templates ) throws WebCenterRemoteException {
		if ( !StringUtils.checkForValue(userIdentity) ) {
			_logger.log(Level.SEVERE,"loadOwnProjectsIDs - Invalid User Identity parameter");
			throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter" );
		}
		
		if ( !StringUtils.checkForValue(userId) ) {
			_logger.log(Level.SEVERE,"loadOwnProjectsIDs - Invalid User ID parameter");
			throw new WebCenterRemoteException( GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter" );
		}
		
		Vector<String> list = new Vector<String>(10,5);
		
		//1. validation of user
		//TechDocu: set the common webcenter context and then validate via the given parameters
		try {
			_setupUtil.setupWebCenterContext();
			// The caller must pass validateUserDetails for this user before any project ID is
			// read.
			_setupUtil.validateUserDetails(userIdentity, userId);
		} catch (SQLException e) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE,"err during loadOwnProjectsIDs" , e);
			throw new WebCenterRemoteException( GeneralErrorTags.CONNECTIONFAILURE_TAG, e.getMessage() );		
		}
		
		try {
			_userDB.loadOwnProjectsIDs( _setupUtil.getWebCenterContext(), userId, list, templates );
		} catch (IllegalArgumentException e) {
			_logger.log(Level.SEVERE,"err during loadOwnProjectsIDs" , e);
			throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e.getMessage() );
		} catch (SQLException e) {
			_logger.log(Level.SEVERE,"err during loadOwnProjectsIDs" , e);
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e.getMessage() );
		} catch (Exception e) {
			_logger.log(Level.SEVERE,"err during loadOwnProjectsIDs" , e);
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage() );
		} finally { //realease all open connections
			_setupUtil.releaseConnections();
		}

		return list;
	}

	/**
	 * Convenience overload that includes templates and passes 0 as maxCount.
	 */
	public Vector<Project> loadOwnProjectsList( String userIdentity, String userId, Vector<Criteria> filterList ) throws WebCenterRemoteException {
		return this.loadOwnProjectsList( userIdentity, userId, filterList, true, 0 );
	}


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
            // Filters, the template switch and maxCount all go to the DB helper, which fills the
            // list in place.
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
            // The caller is checked with validateUser and the arguments 25 and 1. userId is not
            // compared with the caller here.
            _setupUtil.validateUser(userIdentity, (short) 25, (short) 1);
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            _logger.log(Level.SEVERE, "err during loadUserCheckoutsList", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
        }
        try {
            // Checkouts come from a DocumentMgrDB helper created for this call, not from the
            // bean's fields.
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
        // Fixes includePM to false.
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
        // Set to false once setup and validation succeed, and to the success flag of the DB call
        // after that.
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
            // true and false are fixed flags. Sorting, includePM and maxCount come from the
            // caller.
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
        // A false success flag gives null instead of the possibly partly filled list.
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
            // The same DB method that getUserViewableProjects calls with true, false and 1. Here
            // it is called with false, false and 1.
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
        // Adds the memberships in one transaction, then either forces a logout or updates the
        // cached session, depending on whether an admin group is involved.
        if (!StringUtils.checkForValue(userIdentity)) {
            _logger.log(Level.SEVERE, "addUserToGroups - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        if (!StringUtils.checkForValue(userId)) {
            _logger.log(Level.SEVERE, "addUserToGroups - Invalid User ID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
        }
        // Only null is rejected. An empty list reaches the DB call and the listener unchanged.
        if (groupIdList == null) {
            _logger.log(Level.SEVERE, "addUserToGroups - Invalid User Group parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Group ID List parameter");
        }
        try {
            // Here the caller is validated before setupWebCenterContext, the reverse of the order
            // most methods in this class use.
            _setupUtil.validateUser(userIdentity, (short) 5, (short) 2);
            _setupUtil.setupWebCenterContext();
            final AppContext ctx = _setupUtil.getWebCenterContext();
            // Read before the change, so the listener can tell whether joining an admin group
            // newly makes the user an admin.
            final boolean userIsAdmin = _userDB.isAdmin(ctx, userId);
            TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>() {
                @Override
                public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
                    try {
                        // All memberships are written by one DB call inside the transaction.
                        _uigMgrDB.addUserToGroups(ctx, userId, groupIdList);
                        t.addListener(new TransactionEventListener() {
                            public void commitEvent(TransactionEventListener.CommitInfo info) {
                                try {
                                    // True if any listed group is an admin group. The loop checks
                                    // every group and does not stop at the first match.
                                    boolean isAdminGroup = false;
                                    for (String groupId : groupIdList) {
                                        if (_groupDB.isAdmin(ctx, groupId)) {
                                            isAdminGroup = true;
                                        }
                                    }
                                    // The admin-group check above runs for every commit event, but
                                    // sessions are only changed on a real commit.
                                    if (info.real()) {
                                        // Joining an admin group logs the user out with
                                        // FORCE_ADMIN unless the user was already an admin.
                                        // Otherwise the session is updated in place.
                                        if (isAdminGroup) {
                                            // the user is being added to an admin group
                                            // force the user logout
                                            if (!userIsAdmin)
                                                AccessControlMgr.getInstance().logoutUser(ctx, userId, LoginMethod.LogoutBy.FORCE_ADMIN);
                                        } else {
                                            Vector<Group> groupsForAdding = new Vector<Group>(groupIdList.size());
                                            // The Group objects are loaded and added to the
                                            // session only if loading succeeds. The permission
                                            // cleanup and the menu reset below run either way.
                                            if (new GroupMgrDB().loadSpecifiedGroupList(_setupUtil.getWebCenterContext(), groupIdList, groupsForAdding))
                                                AccessControlMgr.getInstance().addUserGroups(userId, groupsForAdding);
                                            AccessControlMgr.getInstance().cleanupUserPermissions(userId);
                                            AccessControlMgr.getInstance().resetMenu(userId);
                                        }
                                    }
                                } catch (SQLException ex) {
                                    // Failures after the commit are logged and rethrown. Both
                                    // catches use UNKNOWNSQLEXCEPTION_TAG.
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
                        // SQL and remote exceptions from the DB call pass through unchanged, and
                        // anything else becomes UNKNOWN_EXCEPTION.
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
            // Setup and transaction SQL errors become CONNECTIONFAILURE_TAG.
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
        // Looks up by user name and group names, not by IDs. userIdentity is not used.
        boolean userExistInGroups = false;

        if (!StringUtils.checkForValue(userName)) {
            _logger.log(Level.SEVERE, "existUserInGroups - Invalid User Name parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Name parameter");
        }

        // A null or empty group name list is rejected before any database access.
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
            // One UserInGroup object is reused for every lookup.
            UserInGroup userInGroup = new UserInGroup();

            if (groupNameList != null) {
                for (int i = 0; i < groupNameList.size(); i++) {
                    String groupName = groupNameList.elementAt(i);

                    // Stops at the first group that contains the user. Example: for groups [A,B,C]
                    // where B matches, C is never queried.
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

    /**
     * Removes the user from several groups, all or nothing, and returns the dependencies that
     * blocked a removal.
     */
    public Properties removeUserFromGroups(final String userIdentity, final String userId, final Vector<String> groupIdList) throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userIdentity)) {
            _logger.log(Level.SEVERE, "removeUserFromGroups - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        if (!StringUtils.checkForValue(userId)) {
            _logger.log(Level.SEVERE, "removeUserFromGroups - Invalid User ID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
        }

        // A null or empty list is rejected.
        if (VectorUtils.isEmptyOrNull(groupIdList)) {
            _logger.log(Level.SEVERE, "removeUserFromGroups - Invalid Group IDs List parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid Group IDs List parameter");
        }

        try {
            _setupUtil.setupWebCenterContext();
            // The same rights check with the arguments 5 and 4 that markAsDeletedImpl uses.
            _setupUtil.validateUser(userIdentity, (short) 5, (short) 4);
            final AppContext ctx = _setupUtil.getWebCenterContext();
            //-- end of auth check

            return TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Properties>() {
                @Override
                public Properties exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
                    // A fresh helper for this call, not the bean's _uigMgrDB field.
                    UserInGroupMgrDB userInGroupMgrDB = new UserInGroupMgrDB();
                    Properties dependencies = null;

                    try {
                        // Groups are processed in list order. The first group that reports
                        // dependencies rolls back every removal made so far in this call, and its
                        // dependencies are returned.
                        for (int i = 0; i < groupIdList.size(); i++) {
                            String groupId = groupIdList.elementAt(i);
                            dependencies = userInGroupMgrDB.removeUserFromGroup(_setupUtil.getWebCenterContext(), userId, groupId);
                            if (!dependencies.isEmpty()) {
                                // The rollback comes before the return, so no listener has been
                                // registered yet and no session is touched.
                                t.rollback();

                                return dependencies;
                            }
                        }

                        // Registered only when every removal came back without dependencies.
                        t.addListener(new TransactionEventListener() {
                            @Override
                            public void commitEvent(CommitInfo info) {
                                // Leaving any admin group logs the user out with FORCE_ADMIN.
                                // Otherwise the groups are removed from the session, permissions
                                // are cleaned up and the menu is reset.
                                if (info.real()) {
                                    try {
                                        // True when any group in the list is an admin group. The
                                        // loop checks them all.
                                        boolean isAdminGroup = false;
                                        for (String groupID : groupIdList) {
                                            if (UserTMBean.this._groupDB.isAdmin(ctx, groupID)) {
                                                isAdminGroup = true;
                                            }
                                        }
                                        if (isAdminGroup) {
                                            AccessControlMgr.getInstance().logoutUser(ctx, userId, LoginMethod.LogoutBy.FORCE_ADMIN);
                                        } else {
                                            AccessControlMgr.getInstance().removeUserGroups(userId, groupIdList);
                                            AccessControlMgr.getInstance().cleanupUserPermissions(userId);
                                            AccessControlMgr.getInstance().resetMenu(userId);
                                        }
                                    } catch (SQLException e) {
                                        _logger.log(Level.SEVERE, "UserTMBean:removeUserFromGroups", e);
                                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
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

                        // The result of the last removal, which is empty at this point, so callers
                        // see an empty Properties on success.
                        return dependencies;
                    } catch (IllegalArgumentException ex) {
                        _logger.log(Level.SEVERE, "err during removeUserFromGroups", ex);
                        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
                    } catch (SQLForeignKeyException ex) {
                        _logger.logp(Level.SEVERE, "GroupTMBean", "removeUserFromGroups", ex.getMessage());
                        // A foreign key violation becomes InUseException with USERINUSE_TAG.
                        throw new InUseException("USERINUSE_TAG", ex.getMessage());
                    } catch (SQLException ex) {
                        _logger.log(Level.SEVERE, "err during removeUserFromGroups", ex);
                        // Inside this body, other SQL errors are wrapped as
                        // UNKNOWNSQLEXCEPTION_TAG instead of being passed through.
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
                    } catch (WebCenterRemoteException ex) {
                        _logger.log(Level.SEVERE, "err during removeUserFromGroups", ex);

                        throw ex;
                    } catch (Exception ex) {
                        _logger.log(Level.SEVERE, "err during removeUserFromGroups", ex);
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
                    }
                }
            });
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "err during removeUserFromGroups", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
        } catch (WebCenterRemoteException ex) {
            _logger.log(Level.SEVERE, "err during removeUserFromGroups", ex);
            throw ex;
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "err during removeUserFromGroups", ex);
            // Anything that is not SQL or remote becomes UNKNOWN_EXCEPTION after logging.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /*
     * Removes the user represented by the userId param from the group represented by the groupId
     * param. Returns any dependencies that caused the remove to not occur. Calls sql package method
     * UserInGroupMgrDB::removeUserFromGroup() which makes the physical DB transaction.
     */

    public Properties removeUserFromGroup(String userIdentity, String userId, String groupId) {
        // Delegates with ignoreUsersNotInGroup set to false.
        return removeUserFromGroup(userIdentity, userId, groupId, false);
    }

    /**
     * Single-group variant. Bad parameters raise InvalidRemoteParameterException, and the caller
     * must pass validateGroupMgr for this group instead of the validateUser check that
     * removeUserFromGroups uses.
     */
    public Properties removeUserFromGroup(final String userIdentity, final String userId, final String groupId, final boolean ignoreUsersNotInGroup) throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userIdentity)) {
            _logger.log(Level.SEVERE, "removeUserFromGroup - Invalid User Identity parameter");
            throw new InvalidRemoteParameterException("Invalid User Identity parameter");
        }
        if (!StringUtils.checkForValue(userId)) {
            _logger.log(Level.SEVERE, "removeUserFromGroup - Invalid User ID parameter");
            throw new InvalidRemoteParameterException("Invalid User ID parameter");
        }
        if (!StringUtils.checkForValue(groupId)) {
            _logger.log(Level.SEVERE, "removeUserFromGroup - Invalid Group ID parameter");
            throw new InvalidRemoteParameterException("Invalid Group ID parameter");
        }

        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateGroupMgr(userIdentity, groupId);
            final AppContext ctx = _setupUtil.getWebCenterContext();

            return TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Properties>() {
                @Override
                public Properties exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
                    Properties dependencies = null;

                    try {
                        UserInGroupMgrDB userInGroupMgrDB = new UserInGroupMgrDB();
                        // ignoreUsersNotInGroup is handed to the DB layer unchanged.
                        dependencies = userInGroupMgrDB.removeUserFromGroup(ctx, userId, groupId, ignoreUsersNotInGroup);
                        // An empty result means the removal went ahead, so only then is the
                        // listener registered. With dependencies, the result is returned without
                        // an explicit rollback.
                        if (dependencies.isEmpty()) {
                            t.addListener(new TransactionEventListener() {
                                @Override
                                public void commitEvent(CommitInfo info) {
                                    // Returns at once on a commit event that is not real.
                                    if (!info.real()) return;
                                    try {
                                        if (UserTMBean.this._groupDB.isAdmin(ctx, groupId)) {
                                            AccessControlMgr.getInstance().logoutUser(ctx, userId, LoginMethod.LogoutBy.FORCE_ADMIN);
                                        } else {
                                            // removeUserGroups takes a list, so the single ID is
                                            // wrapped in a one-element vector.
                                            Vector<String> dummyGroupIDsList = new Vector<String>(1);
                                            dummyGroupIDsList.add(groupId);
                                            AccessControlMgr.getInstance().removeUserGroups(userId, dummyGroupIDsList);
                                            AccessControlMgr.getInstance().cleanupUserPermissions(userId);
                                            AccessControlMgr.getInstance().resetMenu(userId);
                                        }
                                    } catch (SQLException e) {
                                        _logger.log(Level.SEVERE, "UserTMBean:removeUserFromGroup", e);
                                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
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

                        // Returned in both cases: empty on success, filled with the blocking
                        // dependencies otherwise.
                        return dependencies;
                    } catch (IllegalArgumentException ex) {
                        _logger.log(Level.SEVERE, "err during removeUserFromGroup", ex);
                        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
                    } catch (SQLForeignKeyException ex) {
                        _logger.logp(Level.SEVERE, "GroupTMBean", "removeUserFromGroup", ex.getMessage());
                        // A foreign key violation becomes InUseException with USERINUSE_TAG.
                        throw new InUseException("USERINUSE_TAG", ex.getMessage());
                    } catch (SQLException ex) {
                        _logger.log(Level.SEVERE, "err during removeUserFromGroup", ex);
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
                    } catch (WebCenterRemoteException ex) {
                        _logger.log(Level.SEVERE, "err during removeUserFromGroup", ex);

                        throw ex;
                    } catch (Exception ex) {
                        _logger.log(Level.SEVERE, "err during removeUserFromGroup", ex);
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
                    }
                }
            });
        } catch (WebCenterRemoteException ex) {
            _logger.log(Level.SEVERE, "err during removeUserFromGroup", ex);

            throw ex;
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "err during removeUserFromGroup", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * userIdentity is not used. The answer comes from UserDB.isProjectManager, with a fresh
     * UserRole passed in.
     */
    public boolean isProjectManager(String userIdentity, String userId) throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userId)) {
            _logger.log(Level.SEVERE, "isProjectManager - Invalid User ID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
        }

        UserRole userRole = new UserRole();
        boolean isManager = false;

        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            _logger.log(Level.SEVERE, "err during isProjectManager", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
        }

        try {
            isManager = _userDB.isProjectManager(_setupUtil.getWebCenterContext(), userId, userRole);
        } catch (IllegalArgumentException ex) {
            _logger.log(Level.SEVERE, "err during isProjectManager", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "err during isProjectManager", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "err during isProjectManager", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        return isManager;
    }

    /**
     * The same lookup as isProjectManager, with no identity parameter at all.
     */
    public boolean isProjectManagerNoAdmin(String userId) throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userId)) {
            _logger.log(Level.SEVERE, "isProjectManagerNoAdmin - Invalid User ID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
        }

        UserRole userRole = new UserRole();
        boolean isManager = false;

        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            _logger.log(Level.SEVERE, "err during isProjectManagerNoAdmin", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
        }

        try {
            isManager = _userDB.isProjectManager(_setupUtil.getWebCenterContext(), userId, userRole);
        } catch (IllegalArgumentException ex) {
            _logger.log(Level.SEVERE, "err during isProjectManagerNoAdmin", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "err during isProjectManagerNoAdmin", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "err during isProjectManagerNoAdmin", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        return isManager;
    }

    public boolean isSamePassword(String userId, String password) throws WebCenterRemoteException {
        // Validate parameters
        if (!StringUtils.checkForValue(userId)) {
            _logger.log(Level.SEVERE, "isNewPassword - Invalid userID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
        }
        if (!StringUtils.checkForValue(password)) {
            _logger.log(Level.SEVERE, "isNewPassword - Invalid password parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Password parameter");
        }

        // Named isNewPassword but holds the result of _userDB.isSamePassword, which is returned as
        // it is.
        boolean isNewPassword = false;

        //Check if this is the same password as the current one
        try {
            // Setup and lookup share one try, so a setup failure is reported as
            // UNKNOWNSQLEXCEPTION_TAG rather than CONNECTIONFAILURE_TAG.
            _setupUtil.setupWebCenterContext();
            isNewPassword = _userDB.isSamePassword(_setupUtil.getWebCenterContext(), userId, password);
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "SQL error in isNewPassword", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "Exception in isNewPassword", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }

        return isNewPassword;
    }

    /**
     * Works on the caller's context and neither sets up nor releases connections. It is expired
     * either by age or by the forced-expiry flag.
     */
    public boolean isPasswordExpired(AppContext ctx, User user) {
        // these built-in accounts never expire
        if (user.getObjectID().equals("00001_0000000002")
                || user.getObjectID().equals("00001_0000000003")
                || user.getObjectID().equals("00001_0000000004")) {
            return false;
        }

        // Stays false when there is no maximum age. The forced flag can still make the result
        // true.
        boolean passwordExpired = false;

        //check if expired due to number of days
        PasswordSettingsDB passwordSettingsDB = new PasswordSettingsDB();
        PasswordSettings pwdSettings = new PasswordSettings();
        String maxPasswordAgeDays;

        try {
            // A false load is thrown inside this try and caught by the same catch, so it is
            // wrapped a second time. Every failure to read the settings ends as
            // UNKNOWNSQLEXCEPTION_TAG.
            if (!passwordSettingsDB.load(ctx, pwdSettings)) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "failed to load password settings");
            }
            maxPasswordAgeDays = pwdSettings.getMaxPasswordAgeDays();
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "Error occured when fetching passwordsettings", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }

        // "-1" means no maximum age
        if (!maxPasswordAgeDays.equals("-1")) {

            long maxDaysPasswordAge;
            try {
                // A value such as "abc" is refused with UNKNOWN_EXCEPTION.
                maxDaysPasswordAge = Long.parseLong(maxPasswordAgeDays);
            } catch (NumberFormatException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Max Password Age was not correctly formatted.");
            }

            // getPasswordLastModifiedDate must not be null whenever a maximum age is set.
            long lastModifiedPass = user.getPasswordLastModifiedDate().getTime();
            Date today = new Date();
            // Example: with a 90-day limit, a password changed 91 days ago is expired and one
            // changed 89 days ago is not. With "0" the deadline equals the moment of the last
            // change, so the password counts as expired at once.
            Date deadLine = new Date(lastModifiedPass + TimeUnit.DAYS.toMillis(maxDaysPasswordAge));

            // Expired from the deadline onward, since the check is "not before", not "after".
            passwordExpired = !today.before(deadLine);

        }

        //if not expired due to number of days, check the forced expiry flag
        return passwordExpired || user.getPasswordForcedExpired();
    }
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
                // The body returns null, and withTransaction's result is not used by the caller.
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
                        // One DB call moves the ownership of every project from the old owner to
                        // the new one.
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
                                    // The keys are the old owner's project IDs collected before
                                    // the reassignment.
                                    for (String keys : recrawlableProjects.keySet()) {

                                        // The flags are true and false here, where the save path
                                        // passes true and true.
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
            // Remote exceptions from validation or the transaction reach the caller as they are.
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

        // Identity, member and project must all have a value. They are checked in that order, and
        // the first failure decides the message.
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
                // Uses the context set up in the try above to ask whether the project is a
                // template.
                boolean isProjTemplate = templateDB.isProjectTemplate(this._setupUtil.getWebCenterContext(), projectId);
                if (isProjTemplate) {
                    // For a template the caller must be a project manager. A refusal from
                    // validateProjectMgr replaces the original refusal.
                    _setupUtil.validateProjectMgr(userIdentity);
                } else {
                    _setupUtil.releaseConnections();
                    _logger.log(Level.SEVERE, "err during loadProjectPermissionsForMember", ex);
                    // This rethrow is caught by the WebCenterRemoteException handler just below,
                    // which rethrows it unchanged.
                    throw ex;
                }
            } catch (WebCenterRemoteException x) {
                // Releases before rethrowing, since the finally further down covers only the
                // lookup.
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
            // Non-remote failures from setup or validation, such as SQL errors while setting up
            // the context, become UNKNOWN_EXCEPTION.
            _setupUtil.releaseConnections();
            _logger.log(Level.SEVERE, "err during loadProjectPermissionsForMember", ex);
            throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        }

        // Reached only when access was granted; this finally releases connections for the lookup,
        // and the setup phase above has already released them on its own failures.
        try {

            // Null when the member has no permission entry for this project, and that null is
            // returned unchanged.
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

        // Stays null when no permission entry exists, and is returned as null.
        ProjectUserPermissionView userPermView = null;

        // Same access rule as loadProjectPermissionsForMember: ordinary project access, or project
        // manager rights when the project is a template.
        try {
            // Setup and the ordinary access check. A refusal falls back to the template rule in
            // the catch below.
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
                    // Template projects let any project manager read the permission even without
                    // ordinary project access.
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
                // Non-remote failures in the fallback become UNKNOWN_EXCEPTION after a release.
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
            // Identity, project and member must have values. filterList is not checked.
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
                    // Template projects let project managers past the access check, as in the
                    // project permission loaders.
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
        // False until the DB call reports success.
        boolean retval = false;
        try {

            // Fills the list with the member's permission for each folder of the project.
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

        // Stays null when no entry exists for this folder and member.
        FolderUserPermissionView permView = null;

        try {
            // Setup and access check share one try. Both catches release before throwing, since
            // the finally below covers only the lookup.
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

        // Stays null when no entry exists for this project, folder and user.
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
	
	// -----------------------------------------------------------------------
	// Get Methods
	// -----------------------------------------------------------------------
	/**
	 * checks if a user is an admin
	 *
	 * @param	userIdentity The unique user identity
	 * @param	userId the id of the user to check
	 * @return	true/false.
	 * @throws WebCenterRemoteException 
	 */
	public boolean isAdmin(String userIdentity, String userId) throws WebCenterRemoteException 
	{
		// validate parameters
		if (!StringUtils.checkForValue(userId)) {
            // userIdentity is not used. Only userId needs a value.
            _logger.log(Level.SEVERE, "isAdmin - Invalid User ID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
        }
		
    	boolean isAdmin=false;
		// Setup and lookup share one try, so a setup SQL error is reported as
		// UNKNOWNSQLEXCEPTION_TAG.
		try {
			_setupUtil.setupWebCenterContext();
			isAdmin = _userDB.isAdmin(_setupUtil.getWebCenterContext(), userId);
		}
		catch (IllegalArgumentException ex) {
        	_logger.log(Level.SEVERE, "err during isAdmin", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		}
		catch (SQLException ex) {
        	_logger.log(Level.SEVERE, "err during isAdmin", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        }
        catch (Exception ex)
        {
        	_logger.log(Level.SEVERE, "err during isAdmin", ex);
        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());        	
        }
		finally {
			_setupUtil.releaseConnections();
		}
		
		return isAdmin;
	}
		
    /**
     * builds the hash with the projects the user can see
     * @param   ctx AppContext to use
     * @param   userId the user Id
     * @param   recrawlableProjects the hash with all the projects
     */
	private void getUserViewableProjects (AppContext ctx, String userId, Hashtable<String, String> recrawlableProjects)
	      throws Exception
	{
        // Collects the projects the user is a member of, then adds the projects the user manages.
        // Because keys are project IDs, a project in both sets is kept once.
        ProjectUserMemberMgrDB lProjUserMem = new ProjectUserMemberMgrDB();

        Vector<ProjectView> lProjects = new Vector<ProjectView>();
        
        lProjUserMem.getProjectsByMember (ctx, userId, lProjects, null, true, false, 1); // projects the user can see
        for (int i = 0; i < lProjects.size(); ++i) {
            // The key and the value are both the project ID.
            String lProjId = lProjects.elementAt(i).getProject().getObjectID();
            recrawlableProjects.put(lProjId, lProjId);
        }
        
        // Adds managed projects to the same table, so duplicates from the membership pass merge
        // into one entry.
        getUserManagedProjects(ctx, userId, recrawlableProjects);
	}
	
    /**
     * adds the projects of a project manager to the hash
     * @param AppContext ctx
     * @param String userId
     * @param recrawlableProjects
     * @throws Exception
     */
    private void getUserManagedProjects(AppContext ctx, String userId, Hashtable<String, String> recrawlableProjects) 
        throws Exception 
    {
        // Passes null as the UserRole argument, where isProjectManager passes a fresh object.
        boolean bIsProjMgr = _userDB.isProjectManager(ctx, userId, null);
        if (bIsProjMgr) 
        {
            Vector<ProjectView> projectViewList = new Vector<ProjectView>();
            ProjectUserMemberMgrDB projectUserMemberDB = new ProjectUserMemberMgrDB();
            // Loads with page number 0, page size -1, no character filter, and 1 in the position
            // where loadProjectsMemberByPage below passes 0.
            projectUserMemberDB.loadProjectsMemberByPage(ctx, userId, projectViewList, null,
                0, -1, null, false, 1, 1, true);  
            
            if (projectViewList != null) {
                for (ProjectView projectView : projectViewList) 
                {
                    String projectID = projectView.getProject().getObjectID();
                    // Keyed by project ID, so reindexing later touches each project once.
                    recrawlableProjects.put(projectID, projectID);
                }
            }
        }
    }
    
    /**
	 * Load the permissions for the specified list of projects
	 * 
	 * @param userIdentity The unique user identity
	 * @param projectList Vector of projects for which should be checked what permissions the user identified by userIdentity has
	 * @return the supplied projectlist with the permission attribute filled in for each entry in the projectList
     * @throws WebCenterRemoteException 
	 */	
    public Vector<ProjectView> loadProjectPermissions(String userIdentity, final Vector<ProjectView> projectList)
        throws WebCenterRemoteException
    {
        // validate parameters
        if (!StringUtils.checkForValue(userIdentity)) {
            _logger.log(Level.SEVERE, "loadProjectPermissions - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        // A null list comes back as null without any setup or database access.
        if (projectList == null ) {
            return projectList;
        }
        
        AccessControlObject aco = null;
        
        try {
            _setupUtil.setupWebCenterContext();
            // The caller's session is read after setup and passed to each permission lookup as it
            // is.
            aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            } 
        catch (SQLException ex) {
            _setupUtil.releaseConnections();
            _logger.log(Level.SEVERE, "err during loadProjectPermissions", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
            }

        try {
            // One FetchHandler collects the permission lookups of all projects so they are run
            // together by loadAllAndGet.
            FetchHandler fh = new FetchHandler();

            // Starts as a no-op result, and each lookup's errors are bubbled into it.
            FetchResult<Void> fetchResult = FetchResult.nop();
            for (final ProjectView elem : projectList) {
                // The consumer writes the loaded permission into the matching view. elem is final
                // so the anonymous consumer can capture it.
                _setupUtil.getProjectPermission(fh, aco, elem.getProject().getObjectID()).errorsBubbleTo(fetchResult).consume(new FetchConsumer<Permission>() {

                    @Override
                    public void withResult(Permission perm) throws Exception {
                        // A null permission leaves the view's current permission as it is.
                        if (perm != null) {
                            elem.setProjectPermission(perm);
                        }
                    }
                    
                });
            }

            // Runs the collected lookups and takes fetchResult, into which every lookup's errors
            // were bubbled, so one failed lookup surfaces here.
            fh.loadAllAndGet(fetchResult);
        }
        catch (SQLException ex) {
            _logger.log(Level.SEVERE, "loadProjectPermissions", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        }
        catch (Exception ex) {
            _logger.log(Level.SEVERE, "loadProjectPermissions", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        }
        finally {
            _setupUtil.releaseConnections();
        }
        
        // The same vector that was passed in, with permissions written into its views.
        return projectList;
    }

	/**
     * Load pages of projects where this user is a member of
     *
     * @param   userIdentity The unique user identity
     * @param   userId  		Get all the projects where the specified user is member of
     * @param   filterList 		Vector with all filters that should be used in the sql query. 
     * @param   pageNumber pagenr to load
     * @param   pageSize size of the page to load
     * @param   charID fill in with the character that projects should start with
     * @param   hasCharID is the value of charID valid?
     * @param   pageSorting sorting of the page
     * @return  Pair containing total # of projects and the list of projects where the specified user is member
     * @throws WebCenterRemoteException 
     */
	public Pair<Long,Vector<ProjectView>> loadProjectsMemberByPage(String userIdentity, String userId, 
			Vector<Criteria> filterList, int pageNumber, int pageSize, String charID, boolean hasCharID, 
			int pageSorting) 
		throws WebCenterRemoteException
    {
		// validate parameters
		if (!StringUtils.checkForValue(userIdentity)) {
            _logger.log(Level.SEVERE, "loadProjectsMemberByPage - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		
		if (!StringUtils.checkForValue(userId)) {
            _logger.log(Level.SEVERE, "loadProjectsMemberByPage - Invalid User ID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
		}
		
		// Receives only the requested page, while the DB call returns the total count.
		Vector<ProjectView> list = new Vector<ProjectView>(10,5); //The projects of the page will be put in this list
		long nrProjects=0;

		try {
        	_setupUtil.setupWebCenterContext();
			_setupUtil.validateUserDetails(userIdentity, userId);
		}
        catch (WebCenterRemoteException ex) {
        	_setupUtil.releaseConnections();
        	_logger.logp(Level.SEVERE,"UserTMBean", "loadProjectsMemberByPage", ex.getMessage());
            throw ex;
        }
		catch (SQLException ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE, "err during loadProjectsMemberByPage", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}

        try {
        	ProjectUserMemberMgrDB projDB = new ProjectUserMemberMgrDB();
            // Returns the total count of matching projects. The page itself goes into list.
            nrProjects = projDB.loadProjectsMemberByPage(_setupUtil.getWebCenterContext(), userId, list, filterList,
            		pageNumber, pageSize, charID, hasCharID,
            		pageSorting, 0, true);  
        }
		catch (IllegalArgumentException ex) {
        	_logger.log(Level.SEVERE, "err during loadProjectsMemberByPage", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		}
        catch (SQLException ex) {
        	_logger.log(Level.SEVERE, "err during loadProjectsMemberByPage", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        }
        catch (Exception ex)
        {
        	_logger.log(Level.SEVERE, "err during loadProjectsMemberByPage", ex);
        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());        	
        }
		finally {
			_setupUtil.releaseConnections();
		}
		
		// Left holds the total across all pages and right holds this page only. Example: 42
		// matches with page size 10 give 42 and up to 10 views.
		return new Pair<Long, Vector<ProjectView>>(nrProjects,list);
    }

	/**
     * Get total number of projects found with a query.   
     *
     * @param   userIdentity The unique user identity
     * @param   userId  The user ID from which the projects should be obtained.
     * @param   filterList 		Vector with all filters that should be used in the sql query
     * @param   charID The character the list should start with.
     * @param   hasCharID Boolean indicating if only items starting with the specified character should be returned.
     * @return  The total number of objects of the specified type found.
     * @throws WebCenterRemoteException 
     */
	public long getTotalProjectsByMember(String userIdentity, String userId,
            Vector<Criteria> filterList, String charID, boolean hasCharID) 
    	throws WebCenterRemoteException 
	{
		// validate parameters
		if (!StringUtils.checkForValue(userId)) {
            // userIdentity is neither checked nor used.
            _logger.log(Level.SEVERE, "getTotalProjectsByMember - Invalid User ID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
		}
		
		long total=0;
		try {
        	_setupUtil.setupWebCenterContext();
		}
		catch (SQLException ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE, "err during getTotalProjectsByMember", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}

        try {
        	ProjectUserMemberMgrDB projDB = new ProjectUserMemberMgrDB();
            // Passes 0 in the same position where loadProjectsMemberByPage passes it for the paged
            // call.
            total = projDB.getTotalProjectsMember(_setupUtil.getWebCenterContext(), userId, filterList, charID, hasCharID,
            		0); 
        }
		catch (IllegalArgumentException ex) {
        	_logger.log(Level.SEVERE, "err during getTotalProjectsByMember", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		}
        catch (WebCenterRemoteException ex) {
            // Remote exceptions from the count pass through unchanged, ahead of the general catch.
            _logger.log(Level.SEVERE, "err during getTotalProjectsByMember", ex);
            throw ex;
        }
        catch (SQLException ex) {
        	_logger.log(Level.SEVERE, "err during getTotalProjectsByMember", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        }
        catch (Exception ex)
        {
        	_logger.log(Level.SEVERE, "err during getTotalProjectsByMember", ex);
        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());        	
        }
		finally {
			_setupUtil.releaseConnections();
		}
		
		return total;
    }

	/**
     * creates the login object for a user
     *
     * @param	userIdentity The unique user identity
     * @return	returns the login object
	 * @throws WebCenterRemoteException 
     */
	public Login getLogin (String userIdentity) throws WebCenterRemoteException 
	{
		// Only null is rejected. An empty identity goes on to authenticate.
		if (null == userIdentity) {
            _logger.log(Level.SEVERE, "getLogin - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
		
		// An identity without a session yields null, not an exception.
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (aco == null)
        	return null;
        
        // The menu XML is built only when the session has none yet. Later calls reuse the copy
        // cached on the session object.
        if (aco.getMenuXML() == null || aco.getMenuXML().length()==0)
        {
            try {
            	_setupUtil.setupWebCenterContext();
            	// Built from the session's rights, then saved for the user and cached on the
            	// session.
            	String menuXML = AccessControlMgr.getInstance().getUserMenu(_setupUtil.getWebCenterContext(), aco);

            	// save menu xml
            	AccessControlMgr.getInstance().updateMenuFile(menuXML, aco.getUserId());
            	
            	aco.setMenuXML(menuXML);
            } catch (WebCenterRemoteException ex) {
                _logger.log(Level.SEVERE, "loadPotentialUserProjects", ex);
                throw ex;
            } catch (SQLException ex) {
            	_logger.log(Level.SEVERE, "err during getLogin", ex);
                throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());            	
            } catch (Exception ex)
            {
            	_logger.log(Level.SEVERE, "err during getLogin", ex);
            	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());        	
            }
            finally {
            	// Connections are released only when isInitialized reports true.
            	if (_setupUtil.isInitialized())
	            	_setupUtil.releaseConnections();
            }
        }

       	// The Login is built from the session object whether or not the menu was rebuilt.
       	return new Login(aco);
    }

    /**
     * determines if the user has admin rights
     * 
     * @param userIdentity
     */
    public boolean amIAdmin (String userIdentity) throws WebCenterRemoteException 
    {
		// Answers from the cached session only, with no database access. A missing session is
		// refused as INVALIDPARAMETER_TAG.
		if (null == userIdentity || 0 == userIdentity.length()) {
            _logger.log(Level.SEVERE, "amIAdmin - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (aco == null) {
        	_logger.log(Level.SEVERE, "amIAdmin - Cannot find the user's login object");
        	throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Cannot find the user's login object");
        }
        
        return aco.isAdmin();
    }

    /**
     * determines if the user has task type creator rights
     * 
     * @param userIdentity
     */
    public boolean amITaskTypeCreator (String userIdentity) throws WebCenterRemoteException 
    {
		// Same pattern as amIAdmin, reading the task type creator flag from the session.
		if (null == userIdentity || 0 == userIdentity.length()) {
            _logger.log(Level.SEVERE, "amITaskTypeCreator - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (aco == null) {
        	_logger.log(Level.SEVERE, "amITaskTypeCreator - Cannot find the user's login object");
        	throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Cannot find the user's login object");
        }
        
        return aco.isTaskTypeCreator();
    }

    /**
     * determines if the user has user creator rights
     * 
     * @param userIdentity
     */
    public boolean amIUserCreator (String userIdentity) throws WebCenterRemoteException 
    {
		// Same pattern as amIAdmin, reading the user creator flag from the session.
		if (null == userIdentity || 0 == userIdentity.length()) {
            _logger.log(Level.SEVERE, "amIUserCreator - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (aco == null) {
        	_logger.log(Level.SEVERE, "amIUserCreator - Cannot find the user's login object");
        	throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Cannot find the user's login object");
        }
        
        return aco.isUserCreator();
    }

    /**
     * determines if the user has project manager rights
     * 
     * @param userIdentity
     */
    public boolean amIProjectManager (String userIdentity) throws WebCenterRemoteException 
    {
		// Same pattern as amIAdmin, reading the manager flag from the session.
		if (null == userIdentity || 0 == userIdentity.length()) {
            _logger.log(Level.SEVERE, "amIProjectManager - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (aco == null) {
        	_logger.log(Level.SEVERE, "amIProjectManager - Cannot find the user's login object");
        	throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Cannot find the user's login object");
        }
        
        return aco.isMgr();
    }

	/**
	 * Load the potential projects of a user.
	 * 
	 * @param userIdentity user that request the access
	 * @param userId		user for which the project should be retrieved
	 * @param filterList 		Vector with all filters that should be used in the sql query
	 * @param maxCount maximum amount of projects to load
	 * @return the potential projects of the user, or null if none were loaded.
     * @throws WebCenterRemoteException 
	 */	
	public Vector<ProjectView> loadPotentialUserProjects (String userIdentity, String userId, 
			Vector<Criteria> filterList, int maxCount) throws WebCenterRemoteException 
	{
		// validate parameters
		if (!StringUtils.checkForValue(userIdentity)) {
            _logger.log(Level.SEVERE, "loadPotentialUserProjects - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		
		if (!StringUtils.checkForValue(userId)) {
            _logger.log(Level.SEVERE, "loadPotentialUserProjects - Invalid User ID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Id parameter");
		}
		
		// The caller must pass validateUserDetails for userId before projects are listed.
		try {
        	_setupUtil.setupWebCenterContext();
			_setupUtil.validateUserDetails(userIdentity, userId);
		}
        catch (WebCenterRemoteException ex) {
        	_setupUtil.releaseConnections();
        	_logger.logp(Level.SEVERE,"UserTMBean", "loadPotentialUserProjects", ex.getMessage());
            throw ex;
        }
		catch (SQLException ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE, "err during loadPotentialUserProjects", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}

        // False until the DB call reports success. False yields null below.
        boolean retval=false;
        Vector<ProjectView> projectList = new Vector<ProjectView>();
        try {
        	ProjectUserMemberMgrDB projDB = new ProjectUserMemberMgrDB();
            // maxCount and filters are passed through, and the list is filled in place.
            retval = 
            	projDB.loadPotentialUserProjects(_setupUtil.getWebCenterContext(), userId, projectList, filterList, maxCount);  
        }
		catch (IllegalArgumentException ex) {
        	_logger.log(Level.SEVERE, "err during loadPotentialUserProjects", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		}
        catch (SQLException ex) {
        	_logger.log(Level.SEVERE, "err during loadPotentialUserProjects", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        }
        catch (Exception ex)
        {
        	_logger.log(Level.SEVERE, "err during loadPotentialUserProjects", ex);
        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());        	
        }
		finally {
			_setupUtil.releaseConnections();
		}
		
		if (retval)
			return projectList;
    	else
    		return null;
	}
	
	/**
	 * Gives the amount of possible projects for a user
	 * 
	 * @param userIdentity user that request the access
	 * @param userId	user for which the project should be retrieved
	 * @param filterList Vector with all filters that should be used in the sql query
	 * @return the number of potential projects of the user.
     * @throws WebCenterRemoteException 
	 */
	public int countPotentialUserProjects (String userIdentity, String userId, Vector<Criteria> filterList)
		throws WebCenterRemoteException
    {
		// validate parameters
		if (!StringUtils.checkForValue(userIdentity)) {
            _logger.log(Level.SEVERE, "existPotentialUserProjects - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		
		if (!StringUtils.checkForValue(userId)) {
            _logger.log(Level.SEVERE, "existPotentialUserProjects - Invalid User ID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Id parameter");
		}
		
		// The same validation as loadPotentialUserProjects. Log messages use the name
		// existPotentialUserProjects.
		try {
        	_setupUtil.setupWebCenterContext();
			_setupUtil.validateUserDetails(userIdentity, userId);
		}
        catch (WebCenterRemoteException ex) {
        	_setupUtil.releaseConnections();
        	_logger.logp(Level.SEVERE,"UserTMBean", "existPotentialUserProjects", ex.getMessage());
            throw ex;
        }
		catch (SQLException ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE, "err during existPotentialUserProjects", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}
        
        int totalProjects=0;
        try {
        	ProjectUserMemberMgrDB projDB = new ProjectUserMemberMgrDB();
        	// The count comes straight from the DB helper, and 0 is returned when there is none.
        	totalProjects = projDB.countPotentialUserProjects(_setupUtil.getWebCenterContext(), userId, filterList);  
        }
		catch (IllegalArgumentException ex) {
        	_logger.log(Level.SEVERE, "err during existPotentialUserProjects", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		}
        catch (SQLException ex) {
        	_logger.log(Level.SEVERE, "err during existPotentialUserProjects", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        }
        catch (Exception ex)
        {
        	_logger.log(Level.SEVERE, "err during existPotentialUserProjects", ex);
        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());        	
        }
		finally {
			_setupUtil.releaseConnections();
		}
		
		return totalProjects;
    }

    public Vector<User> loadProjectMangers(String userIdentity) throws WebCenterRemoteException {
        if (null == userIdentity || 0 == userIdentity.length()) {
            _logger.log(Level.SEVERE, "loadProjectMangers - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        // Returned empty if the DB call finds no managers.
        Vector<User> userList = new Vector<User>();

        // amIAdmin reads the session before any setup, so a non-admin is refused with
        // PERMISSION_DENIED without touching the database.
        if (!amIAdmin(userIdentity)) {
            _logger.log(Level.SEVERE, "loadProjectMangers - You need to be an administrator to execute this functionality");
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You need to be an administrator to execute this functionality");
        }

        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            _logger.log(Level.SEVERE, "err during loadProjectMangers", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
        }
        try {

            // Unlike loadProjectManagersList, no filters and no company visibility apply here.
            _userDB.loadProjectManagers(_setupUtil.getWebCenterContext(), userList);
        } catch (IllegalArgumentException ex) {
            _logger.log(Level.SEVERE, "err during loadProjectMangers", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "err during loadProjectMangers", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "err during loadProjectMangers", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }

        return userList;
    }


    public Vector<UserManagementHistoryView> loadUserHistoryNRows(String userIdentity, String eventUserId, int numRows, Vector<Criteria> filterList, String sortOrder, boolean isOrderDesc) throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userIdentity)) {
            _logger.log(Level.SEVERE, "loadUserHistoryNRows - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        try {
            _setupUtil.setupWebCenterContext();
            // Only administrators may read user management history.
            EjbSetup.validateAdministrator(userIdentity);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            _logger.log(Level.SEVERE, "err during loadUserHistoryNRows", ex);
            throw ex;
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            _logger.log(Level.SEVERE, "err during loadUserHistoryNRows", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        }
        Vector<UserManagementHistoryView> list = new Vector<UserManagementHistoryView>();
        try {
            UserManagementHistoryMgrDB historyDB = new UserManagementHistoryMgrDB();
            // eventUserId, row count, filters and sort settings go to the history helper as given.
            historyDB.loadUserManagementHistoryNRows(_setupUtil.getWebCenterContext(), eventUserId, list, numRows, filterList, sortOrder, isOrderDesc);
        } catch (IllegalArgumentException ex) {
            _logger.log(Level.SEVERE, "err during loadUserHistoryNRows", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "err during loadUserHistoryNRows", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "err during loadUserHistoryNRows", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        return list;
    }


    /**
     * Sets a random password of numberOfChars characters, without forcing expiry, and returns it
     * in clear text.
     */
    public String resetPassword(String userID, int numberOfChars) throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userID)) {
            _logger.log(Level.SEVERE, "resetPassword - Invalid User ID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
        }

        try {
            _setupUtil.setupWebCenterContext();
            // expire is false here. requestNewPassword calls the same implementation with true.
            return resetPasswordImpl(_setupUtil.getWebCenterContext(), userID, numberOfChars, false);
        } catch (WebCenterRemoteException ex) {
            _logger.log(Level.SEVERE, "WebCenterRemoteException during resetPassword", ex);
            throw ex;
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "SQLException during resetPassword", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "Exception during resetPassword", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    private String resetPasswordImpl(final AppContext ctx, String userID, int numberOfChars, boolean expire) throws SQLException, WebCenterRemoteException, Exception {
        // Generated before the load, so it is created even when the user does not exist.
        String randomPassword = Encryption.generateRandomPassword(numberOfChars);
        User user = new User();
        // The boolean from load decides: an unknown ID fails with UNKNOWN_EXCEPTION naming the ID.
        if (_userDB.load(ctx, userID, user)) {
            user.setPassword(randomPassword);
            // Sets the forced-expiry flag that isPasswordExpired reads, to true or false.
            user.setPasswordForcedExpired(expire);
            user.setModified(true);
            _userDB.update(ctx, user);
        } else {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Loading or updating of user with id " + userID + " failed.");
        }
        // Returned so the caller can pass it on, as requestNewPassword does by e-mail.
        return randomPassword;
    }

    /**
     * Gives the three IDs that save refuses to change a new random 40-character password each. The
     * passwords are not returned. Each call sets up and releases its own context, and a failure
     * stops the later resets.
     */
    public void resetPasswordSystemUsers() throws WebCenterRemoteException {
        resetPassword("00001_0000000003", 40);
        resetPassword("00001_0000000002", 40);
        resetPassword("00001_0000000004", 40);
    }

    /**
     * Needs no identity. Looks up by user name, or by e-mail when the name is null, and returns
     * the matching user names.
     */
    public List<String> validateUserUnauthenticated(String username, String useremail) throws WebCenterRemoteException {
        List<String> users = new Vector<String>();
        try {
            _setupUtil.setupWebCenterContext();
            // A non-null name wins even when it is empty, and the e-mail is then ignored.
            if (username != null) {
                User user = new User();
                if (_userDB.findUserByUserName(_setupUtil.getWebCenterContext(), username, user)) {
                    // An LDAP user found by name throws a plain Exception with the tag text as its
                    // message. The catch below wraps it as UNKNOWN_EXCEPTION carrying that text.
                    if (user.getLDAPUser())
                        throw new Exception("FORGOTPASSWORD_USER_IS_LDAP_USER");

                    users.add(user.getName());
                }
            } else if (useremail != null) {
                List<User> userObjects = new ArrayList<User>();
                _userDB.loadByEmailAddress(_setupUtil.getWebCenterContext(), useremail, userObjects);
                for (User user : userObjects) {
                    // By e-mail, LDAP users are skipped without an error.
                    if (!user.getLDAPUser()) {
                        users.add(user.getName());
                    }
                }
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "SQLException during checkUserUnAuthenticated", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "Exception during checkUserUnAuthenticated", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        // Empty when neither input is given or nothing matches.
        return users;
    }

    public void requestNewPassword(String userName, String userEmail, String localAddress) throws WebCenterRemoteException {
        // At least one of name and e-mail must have a value.
        if (!StringUtils.checkForValue(userName)&&!StringUtils.checkForValue(userEmail)){
            throw new WebCenterRemoteException(ForgotPasswordErrorTags.FORGOTPASSWORD_NO_USER_FOUND);
        }

        // Set only from the transaction's result. Any failure leaves it null, including failures
        // after the user has been found, because the body uses its own local of the same name.
        User user = null;
        try {
            _setupUtil.setupWebCenterContext();
            final AppContext ctx = _setupUtil.getWebCenterContext();
            // The lookup, the checks, the reset and the mail all run in one transaction.
            user = TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<User>() {
                @Override
                public User exec(SubTransaction t) throws WebCenterRemoteException {
                    User user = null;
                    try{
                        UserManagementHistoryMgrDB userManagementHistoryMgrDB = new UserManagementHistoryMgrDB();
                        // Start of the counting window: now minus the interval in seconds times
                        // 1000. With the default 300 this is five minutes back.
                        Timestamp now = new Timestamp(System.currentTimeMillis() - (getRequestNewPasswordRequestCountInterval()) * 1000);
                        // Counts entries with ID 00001_0000000038 since that moment across all
                        // users. The finally block below writes one such entry for every request.
                        int nrOfEvents = userManagementHistoryMgrDB.loadNumberOfEvents(ctx, "00001_0000000038", now);
                        // Strictly greater. With the default 6, requests are refused once seven or
                        // more fall inside the window.
                        if (nrOfEvents > getRequestNewPasswordRequestCount()) {
                            throw new WebCenterRemoteException(ForgotPasswordErrorTags.FORGOTPASSWORD_TOO_MANY_REQUESTS);
                        }

                        // The name wins over the e-mail when both are given.
                        if(StringUtils.checkForValue(userName)){
                            user = new User();
                            if (!_userDB.findUserByUserName(ctx, userName, user)) {
                                user = null;
                                throw new WebCenterRemoteException(ForgotPasswordErrorTags.FORGOTPASSWORD_NO_USER_FOUND);
                            }
                        }
                        else if(StringUtils.checkForValue(userEmail)){
                            List<User> users = new ArrayList<User>();
                            // No match is refused, and so is an address shared by several users,
                            // so exactly one user remains.
                            if(!_userDB.loadByEmailAddress(_setupUtil.getWebCenterContext(), userEmail, users)) {
                                throw new WebCenterRemoteException(ForgotPasswordErrorTags.FORGOTPASSWORD_NO_USER_FOUND);
                            } else if(users.size() > 1) {
                                throw new WebCenterRemoteException(ForgotPasswordErrorTags.FORGOTPASSWORD_MULTIPLE_USERS_FOUND);
                            } else {
                                user = users.get(0);
                            }
                        } else {
                            throw new WebCenterRemoteException(ForgotPasswordErrorTags.FORGOTPASSWORD_NO_USER_FOUND);
                        }

                        String userID = user.getObjectID();
                        // The four built-in IDs may not use this flow, including 00001_0000000001,
                        // which save does not guard.
                        if(userID.equals("00001_0000000001") || userID.equals("00001_0000000002") || userID.equals("00001_0000000003") || userID.equals("00001_0000000004")){
                            throw new WebCenterRemoteException(ForgotPasswordErrorTags.FORGOTPASSWORD_SYSTEM_USER);
                        }

                        // A user who may not use password login gets the same answer as an unknown user
                        if (!ssoMgr.userIsAllowedToUsePassAuth(localAddress, user, false)) {
                             _logger.log(Level.WARNING, "User {0} tried to use forgot password functionality but is not allowed to log in that way.",
                                    user.getName());
                            throw new WebCenterRemoteException(ForgotPasswordErrorTags.FORGOTPASSWORD_NO_USER_FOUND);
                        }

                        // Twelve characters, and marked forced-expired, which isPasswordExpired
                        // then reports as expired.
                        String password = resetPasswordImpl(ctx, user.getObjectID(), 12, true);
                        // A mail failure throws FAILED_TO_SEND_EMAIL out of the transaction body
                        // after the reset has been written.
                        if(!eventHandlerBean.NotifyOnUserResetPassword(ctx, user, password)) {
                            throw new WebCenterRemoteException(ForgotPasswordErrorTags.FORGOTPASSWORD_FAILED_TO_SEND_EMAIL);
                        }
                        return user;
                    } catch (WebCenterRemoteException ex) {
                        // Remote exceptions pass unchanged. SQL and other exceptions get their own
                        // tags.
                        throw ex;
                    }  catch (SQLException e) {
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
                    }  catch (Exception e) {
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                    }
                }

            });
        } catch (WebCenterRemoteException ex) {
            _logger.log(Level.SEVERE, "WebCenterRemoteException during resetPassword", ex);
            throw ex;
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "SQLException during resetPassword", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        }catch (Exception ex) {
            _logger.log(Level.SEVERE, "Exception during resetPassword", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {

            // Runs for every request, successful or not, and writes the 00001_0000000038 entry
            // that the rate limit above counts.
            String value = "";
            // With no resolved user, a placeholder with ID SYSTEM_000000001 and the given name is
            // recorded. Example: a failed request by e-mail x gives the value "Email:x. Attempt
            // failed.".
            if(user == null){
                user = new User();
                user.setObjectID("SYSTEM_000000001");
                user.setName(userName);
                value += "Email:" + userEmail + ". Attempt failed.";
            }

            try {
                // The operator is the user's own ID, or the placeholder ID.
                UserManagementHistoryUtil.sysWriteUserManagementHistory(_setupUtil.getWebCenterContext(), new Operator(user.getObjectID()), user, "00001_0000000038", value);
            } catch (SQLException ex) {
                // An exception thrown here replaces any exception already leaving the try above.
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            } catch (Exception ex){
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            } finally {
                // Released last, after the history write has used the context.
                _setupUtil.releaseConnections();
            }
        }


    }

    /**
     * Seconds of the counting window: the profile option WC_NEW_PASSWORD_REQUEST_COUNT_INTERVAL,
     * or 300.
     */
    private int getRequestNewPasswordRequestCountInterval() {
        return profileDefaultTMBean.loadOptionalLocal("WC_NEW_PASSWORD_REQUEST_COUNT_INTERVAL", NEW_PASSWORD_REQUEST_COUNT_INTERVAL_DEFAULT);
    }

    /**
     * Allowed request count: the profile option WC_NEW_PASSWORD_REQUEST_COUNT, or 6.
     */
    private int getRequestNewPasswordRequestCount() {
        return profileDefaultTMBean.loadOptionalLocal("WC_NEW_PASSWORD_REQUEST_COUNT", NEW_PASSWORD_REQUEST_COUNT_DEFAULT);
    }


    @WCRUser
    @Override
    public Pair<Boolean,String> getUserDependenciesForDeactivation(String userIdentity, String userID) throws WebCenterRemoteException {
        try {
            _setupUtil.setupWebCenterContext();
            AppContext ctx = _setupUtil.getWebCenterContext();
            // The caller must pass validateUserDetailsAndCreator for this user. The ctx local and
            // later getWebCenterContext calls refer to the same context.
            _setupUtil.validateUserDetailsAndCreator(userIdentity, userID);
            ProjectWcTaskMgrDB projectWcTaskMgrDB = new ProjectWcTaskMgrDB();
            UserToDoMgrDB userToDoMgr = new UserToDoMgrDB();


            Vector<UserToDoView> todoList = new Vector<UserToDoView>();
            // Loads personal to-dos with a limit argument of 501, one more than the 500 passed to
            // the XML builder below.
            userToDoMgr.loadUserToDoListPersonal(_setupUtil.getWebCenterContext(), userID, null, todoList, true, null, 501);

            Vector<ProjectWcTaskView> taskViewList = new Vector<ProjectWcTaskView>();
            // Owned tasks are loaded with the same 501 limit.
            projectWcTaskMgrDB.getOwnedProjectTasks(ctx, null, userID, false, taskViewList, true, 501);

            boolean isLoggedIn = accessControlMgrTMBean.isLoggedIn(userIdentity, userID);

            // Any to-do, any owned task or a live login counts as a dependency.
            boolean hasDependencies = !VectorUtils.isEmptyOrNull(todoList) || !VectorUtils.isEmptyOrNull(taskViewList) || isLoggedIn;
            String dependencies = "";
            if(hasDependencies) {
                // The XML is built only when there is a dependency. Otherwise the empty string is
                // returned.
                dependencies = new DeleteInUseUserXml().getTaskAndApprovalDependenciesInXml(todoList,taskViewList, isLoggedIn, 500);
            }
            // A raw Pair. The flag comes first and the XML, or an empty string, second.
            return new Pair(hasDependencies,dependencies);
        } catch (SQLException e) {
            _logger.log(Level.SEVERE,"SQLException while getting user dependencies for deactivation",e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,e);
        } catch(WebCenterRemoteException e){
            _logger.log(Level.SEVERE,"WebCenterRemoteException while getting user dependencies for deactivation",e);
            throw e;
        }  catch (Exception e) {
            _logger.log(Level.SEVERE,"Exception while getting user dependencies for deactivation",e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    @Override
    public int activateUsersByIds(String userIdentity, Collection<String> userIDs) throws WebCenterBulkException {
        // Counts the users that save accepted.
        int changed_users = 0;
        // Collects per-user failures and is thrown only at the end, so every user is tried.
        WebCenterBulkException possibleException = new WebCenterBulkException();
        // Ensures the license tag is added only once.
        boolean licenseViolation = false;
        Set<String> userIdSet = null ;
        if (userIDs!=null && userIDs.size()>0) {
            // Duplicates in userIDs collapse here, and the summary below uses the size of this
            // set.
            userIdSet = new HashSet<String>(userIDs);
            // Validates the identity and loads all users at once. A failure here ends the call
            // before any user is touched.
            Set<User> users = loadUsersByIDs(userIdentity, userIdSet);
            for (User user : users) {
                // Users that are already active are skipped and not counted.
                if (user != null && !user.isActiveUser()) {
                     try{
                        // Users with automatic deactivation get an active-until timestamp instead
                        // of the active flag: N days after getCurrentDateLastTimestamp, so with 7
                        // it is seven days after that timestamp.
                        if (user.isAutomaticallyDeactivatedAfterReactivation()) {
                            Timestamp ts = new Timestamp(TimestampUtility.getCurrentDateLastTimestamp());

                            Timestamp deactivationTime = new Timestamp(TimestampUtility.generateNDaysMHoursFromTimestamp(ts, null, user.getAutomaticallyDeactivateAfterReactivation(), 0, true));
                            user.setActiveUntilTimestamp(deactivationTime);
                        }
                        else {
                            user.setActive(true);
                        }
                        // Each user is saved separately, so save's license check and 24-hour
                        // reactivation wait apply per user.
                        save(userIdentity,user);
                        changed_users++;
                     }catch (NoLicenseException e){
                            // A license failure adds one LIC_VIOLATION_BULK_REACTIVATION tag at
                            // the front, however many users hit it.
                            _logger.log(Level.SEVERE,"Failed to activate user with id "+user.getObjectID(),e);
                         if (!licenseViolation) {
                             licenseViolation = true;
                             possibleException.prependErrorTag(LicenseErrorTags.LIC_VIOLATION_BULK_REACTIVATION);
                         }
                    }catch (WebCenterRemoteException e){
                        // Other remote failures append their own tag, one per user.
                        _logger.log(Level.SEVERE,"Failed to activate user with id "+user.getObjectID(),e);
                        possibleException.appendErrorTag(e.getTag());
                    } catch (Exception e) {
                        _logger.log(Level.SEVERE,"Failed to  activate user with id "+user.getObjectID(),e);
                        possibleException.appendErrorTag(GeneralErrorTags.UNKNOWN_EXCEPTION);
                    }
                }
            }
        }
        if (possibleException.hasExceptions()) {
            // Example: 5 distinct IDs, 3 activated, one license failure and one other failure give
            // the summary parameterized with 3 and 5 first, then the license tag, then the other
            // tag.
            if (userIdSet!=null)
                possibleException.prependErrorTag(LicenseErrorTags.BULK_REACTIVATING_USERS_SUCCEEDED.parameterize(changed_users,userIdSet.size()));
            throw possibleException;
        }
        // Only reached when no user failed.
        return changed_users;
    }

  /**
   * Copies the selected preferences of one user (or the defaults) to the given users.
   *
   * @return the number of users that were changed
   */
  public int multipleApplyUserPreferences(String userIdentity, String userFromId, Collection<String> selectUserIDs, Map<String, Boolean> appliesMap, ProfileDefault profileDefault) {
    // Identify properties previewly set for the 'apply' preferences
    boolean applyLang = MoreObjects.firstNonNull(appliesMap.get("Lang"), false);
    // A key missing from appliesMap counts as false.
    boolean applyUnits = MoreObjects.firstNonNull(appliesMap.get("Units"), false);
    boolean applyStartPage = MoreObjects.firstNonNull(appliesMap.get("StartPage"), false);
    boolean applyUserMenu = MoreObjects.firstNonNull(appliesMap.get("UserMenu"), false);
    boolean applyHomePage = MoreObjects.firstNonNull(appliesMap.get("HomePage"), false);
    boolean applyViewerPrefs = MoreObjects.firstNonNull(appliesMap.get("ViewerPrefs"), false);
    boolean applyColladaViewerPrefs = MoreObjects.firstNonNull(appliesMap.get("ColladaViewerPrefs"), false);
    boolean applyWorkflowEditorPrefs = MoreObjects.firstNonNull(appliesMap.get("WorkflowEditorPrefs"), false);
    boolean applyDocumentUploadPrefs = MoreObjects.firstNonNull(appliesMap.get("DocumentUploadPrefs"), false);
    boolean applyArtiosCADPrefs = MoreObjects.firstNonNull(appliesMap.get("ArtiosCADPrefs"), false);
    boolean applyOtherPrefs = MoreObjects.firstNonNull(appliesMap.get("OtherPrefs"), false);
    boolean applyFormats = MoreObjects.firstNonNull(appliesMap.get("Formats"), false);
    boolean applyGroupsPrefs = MoreObjects.firstNonNull(appliesMap.get("GroupPrefs"), false);
    boolean applyActivationPrefs = MoreObjects.firstNonNull(appliesMap.get("Activation"), false);
    boolean applyDelegationRestrictions = MoreObjects.firstNonNull(appliesMap.get("DelegationRestriction"), false);

    //first check: should there be preferences applied at all?
    boolean shouldApplyPreferences = appliesMap.values().contains(new Boolean(true));

    // Counts only targets for which every selected step ran.
    int nr_users_changed = 0;
    User userFrom = null;
// find other beans
    UserProfileTMBean userProfileTM = LocalBeanFinder.find(UserProfileTMBean.class);
    if (userProfileTM == null) {
      // When a required bean cannot be found, 0 is returned without any error or log.
      return (nr_users_changed);
    }
    // A missing bean ends the call with 0, before any target is touched.
    DownloadUserPermissionMgrTMBean userPermTM = LocalBeanFinder.find(DownloadUserPermissionMgrTMBean.class);
    if (userPermTM == null) {
      return (nr_users_changed);
    }
    // Stays an empty profile when there is no source user, so profileDefault supplies the values
    // copied below.
    UserProfile userProfileFrom = new UserProfile();
    // When userFromId is not an ID, there is no source user. userFrom stays null and
    // userProfileFrom stays an empty profile, so the values copied below come from profileDefault.
    if (IdGenerator.isIDFormat(userFromId)) {
      userFrom = findById(userIdentity, userFromId);
      // Loads the source profile without an identity check, using the local variant.
      userProfileFrom = userProfileTM.loadByUserIdLocal(userFromId);
      if (applyGroupsPrefs) {
        // Source groups are loaded only when groups are to be copied. They are read back in the
        // loop through getGroupList.
        Vector<UserInGroup> groupsList = loadGroupList(userIdentity, userFromId, null);
        userFrom.loadGroupList(groupsList);
      }
    }
    // If no flag in appliesMap is true, no target user is touched and 0 is returned, though the
    // source user and profile above have already been loaded.
    if (shouldApplyPreferences) {
      DashboardMgrBean dashboardbean = null;
      Dashboard myWorkDashboard = null;
      if (applyHomePage) {
        // The dashboard bean is looked up only when the home page is applied. If it is missing, 0
        // is returned before any target is changed.
        dashboardbean = LocalBeanFinder.find(DashboardMgrBean.class);
        if (dashboardbean == null) {
          return (nr_users_changed);
        }
        if (IdGenerator.isIDFormat(userFromId)) {
          // A source dashboard exists only for a source user. Without one, each target's dashboard
          // is deleted below.
          myWorkDashboard = dashboardbean.loadDashboard(userIdentity, Dashboard.Type.USER, userFromId);
        }
      }
      try {
        // Defaults are added to the source profile before any value is read from it, so every
        // target gets values from profileDefault where the source profile has none.
        userProfileFrom.addDefaultValues(profileDefault);
      } catch (Exception e) {
        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
      }
      // Read once and used for every target.
      String menuValue = userProfileFrom.getValue("WC_MENU_CONFIG");
      // The menu gets its own fallback to profileDefault's menu configuration when the source
      // profile has no WC_MENU_CONFIG value.
      if (menuValue == null) {
        menuValue = profileDefault.getProfileMenuConfiguration();
      }

      // Stay null unless formats are copied from a source user.
      Map<String, DownloadUserPermission> ardTable = null;
      Map<String, DownloadUserPermission> mfgTable = null;
      Map<String, DownloadUserPermission> acdTable = null;
      Map<String, DownloadUserPermission> chiliTable = null;
      // The same four document type IDs are read from the source here and written per target
      // below, so both lists must stay in step.
      String artiosDocTypeID = "00001_0000000001";
      String mfgDocTypeID = "00001_0000000002";
      String acdDocTypeID = "00001_0000000020";
      String chiliDocTypeID = "00001_0000000018";

      if (applyFormats) {

        // The four tables stay null when userFromId is not an ID.
        if (IdGenerator.isIDFormat(userFromId)) {
          Vector<DownloadUserPermissionView> existingArdPermList = null;
          Vector<DownloadUserPermissionView> existingMfgPermList = null;
          Vector<DownloadUserPermissionView> existingAcdPermList = null;
          Vector<DownloadUserPermissionView> existingChiliPermList = null;
          // The source's effective permissions for each of the four document types.
          existingArdPermList = userPermTM.loadEffectivePermission(userIdentity, userFromId, artiosDocTypeID);
          existingMfgPermList = userPermTM.loadEffectivePermission(userIdentity, userFromId, mfgDocTypeID);
          existingAcdPermList = userPermTM.loadEffectivePermission(userIdentity, userFromId, acdDocTypeID);
          existingChiliPermList = userPermTM.loadEffectivePermission(userIdentity, userFromId, chiliDocTypeID);
          // Converted into maps keyed by download ID, the key that updateUserDownloadFormatPerm
          // looks up.
          ardTable = ProfileUtils.convertFormats(existingArdPermList);
          mfgTable = ProfileUtils.convertFormats(existingMfgPermList);
          acdTable = ProfileUtils.convertFormats(existingAcdPermList);
          chiliTable = ProfileUtils.convertFormats(existingChiliPermList);

        }
      }
      Iterator<String> it = selectUserIDs.iterator();
      while (it.hasNext()) {
        UserProfile userProfileTo = null;
        User userTo = null;
        // The selection is processed in iterator order, and each target is handled independently.
        String userToID = it.next();
        // A source user that is also in the selection is skipped and not counted.
        if (IdGenerator.isIDFormat(userFromId) && userFromId.equalsIgnoreCase(userToID)) {
          // users should not apply preferences to themselves
          continue;
        }
        try {
          // findById rejects a malformed target ID with a remote exception, which is logged at
          // WARNING and skipped below.
          userTo = findById(userIdentity, userToID);
          // Unknown target IDs and targets without a profile are logged and skipped, and they are
          // not counted.
          if (userTo == null) {
            _logger.log(Level.WARNING, "Unable to find user by ID: " + userToID);
            continue;
          }

          // The target profile is loaded and saved under the target user's own owner ID.
          userProfileTo = userProfileTM.loadByUserId(userIdentity, userToID, userTo.getOwnerID());
          if (userProfileTo == null) {
            _logger.log(Level.WARNING, "Unable to load user profile by user ID: " + userToID);
            continue;
          }
          // Each flag copies its own keys from the source profile, which already has the defaults
          // merged in.
          if (applyLang) {
            userProfileTo.setValue("WC_LANGUAGE", userProfileFrom.getValue("WC_LANGUAGE"));
          }
          if (applyUnits) {
            userProfileTo.setValue("WC_UNIT", userProfileFrom.getValue("WC_UNIT"));
          }
          if (applyStartPage) {
            userProfileTo.setValue("WC_HOMEPAGE", userProfileFrom.getValue("WC_HOMEPAGE"));
          }
          if (applyUserMenu) {
            // Uses the menu value resolved once before the loop, so the profileDefault fallback
            // applies.
            userProfileTo.setValue("WC_MENU_CONFIG", menuValue);
          }
          if (applyViewerPrefs) {
            userProfileTo.setValue("WC_VIEWER_TYPE", userProfileFrom.getValue("WC_VIEWER_TYPE"));
            userProfileTo.setValue("WC_VIEWER_APPLET", userProfileFrom.getValue("WC_VIEWER_APPLET"));
            userProfileTo.setValue("WC_VIEWER_STYLE", userProfileFrom.getValue("WC_VIEWER_STYLE"));
            userProfileTo.setValue("WC_VIEWER_ANNOTATION_COLOR", userProfileFrom.getValue("WC_VIEWER_ANNOTATION_COLOR"));
            userProfileTo.setValue("WC_VIEWER_VIEW_QUALITY", userProfileFrom.getValue("WC_VIEWER_VIEW_QUALITY"));
          }
          if (applyColladaViewerPrefs) {
            userProfileTo.setValue("WC_COLLADA_VIEWER_TYPE", userProfileFrom.getValue("WC_COLLADA_VIEWER_TYPE"));
          }
          if (applyWorkflowEditorPrefs) {
            userProfileTo.setValue("WC_WORKFLOW_EDITOR_TYPE", userProfileFrom.getValue("WC_WORKFLOW_EDITOR_TYPE"));
          }
          if (applyDocumentUploadPrefs) {
            userProfileTo.setValue("WC_MULTIDOC_UPLOAD_PAGE_MODE", userProfileFrom.getValue("WC_MULTIDOC_UPLOAD_PAGE_MODE"));
          }
          if (applyArtiosCADPrefs) {
            userProfileTo.setValue("WC_ACAD_OPEN_TYPE", userProfileFrom.getValue("WC_ACAD_OPEN_TYPE"));
          }
          if (applyOtherPrefs) {
            userProfileTo.setValue("WC_THUMBNAIL_ROWS", userProfileFrom.getValue("WC_THUMBNAIL_ROWS"));
            userProfileTo.setValue("WC_THUMBNAIL_COLUMNS", userProfileFrom.getValue("WC_THUMBNAIL_COLUMNS"));
            userProfileTo.setValue("WC_LIST_LAYOUT_ROWS", userProfileFrom.getValue("WC_LIST_LAYOUT_ROWS"));
            userProfileTo.setValue("WC_SHOWTHUMBNAIL", userProfileFrom.getValue("WC_SHOWTHUMBNAIL"));
            userProfileTo.setValue("WC_CLEAR_CART_ON_LOGOUT", userProfileFrom.getValue("WC_CLEAR_CART_ON_LOGOUT"));
            userProfileTo.setValue("WC_SHOWGRID", userProfileFrom.getValue("WC_SHOWGRID"));
            userProfileTo.setValue("WC_SHOWPROJECTGRID", userProfileFrom.getValue("WC_SHOWPROJECTGRID"));
            userProfileTo.setValue("WC_DOC_SHOW_GRID", userProfileFrom.getValue("WC_DOC_SHOW_GRID"));
            userProfileTo.setValue("WC_DOC_LIST_ROWS", userProfileFrom.getValue("WC_DOC_LIST_ROWS"));
            userProfileTo.setValue("WC_PROJECT_LIST_ROWS", userProfileFrom.getValue("WC_PROJECT_LIST_ROWS"));
            userProfileTo.setValue("WC_DOC_GRID_ROWS", userProfileFrom.getValue("WC_DOC_GRID_ROWS"));
            userProfileTo.setValue("WC_DOC_GRID_COLS", userProfileFrom.getValue("WC_DOC_GRID_COLS"));
            userProfileTo.setValue("WC_DOC_CARD_CARDS", userProfileFrom.getValue("WC_DOC_CARD_CARDS"));
            userProfileTo.setValue("WC_THUMBNAIL_PROJECT_ROWS", userProfileFrom.getValue("WC_THUMBNAIL_PROJECT_ROWS"));
            userProfileTo.setValue("WC_THUMBNAIL_PROJECT_COLUMNS", userProfileFrom.getValue("WC_THUMBNAIL_PROJECT_COLUMNS"));
          }

          // One save covers every profile key set above. A failure skips the remaining steps for
          // this target and leaves it uncounted.
          userProfileTo = userProfileTM.save(userIdentity, userProfileTo, userTo.getOwnerID());
        } catch (WebCenterRemoteException remEx) {
          // Remote failures are logged at WARNING and others at SEVERE. Either way the target is
          // skipped.
          _logger.log(Level.WARNING, "Unable to modify user profile ID: " + userToID);
          continue;
        } catch (Exception e) {
          _logger.log(Level.SEVERE, "Exception occured when applying preferences.", e);
          continue;
        }
        // There are three cases. With automatic deactivation, the target gets the same day count
        // and an end time computed from getCurrentDateLastTimestamp plus that many days and 0
        // hours; with 7 days, the end time is 7 days after that timestamp. An active source with
        // an end time passes that end time on and turns automatic deactivation off. Otherwise both
        // are cleared.
        if (applyActivationPrefs && userFrom != null) {
          if (userFrom.isAutomaticallyDeactivatedAfterReactivation()) {
            int deactivateAfterDays = userFrom.getAutomaticallyDeactivateAfterReactivation();
            userTo.setAutomaticallyDeactivateAfterReactivation(deactivateAfterDays);
            // The same end-of-day anchor that activateUsersByIds uses.
            Timestamp ts = new Timestamp(TimestampUtility.getCurrentDateLastTimestamp());
            Timestamp deactivationTime = new Timestamp(TimestampUtility.generateNDaysMHoursFromTimestamp(ts, null, deactivateAfterDays, 0, true));
            userTo.setActiveUntilTimestamp(deactivationTime);
          } else if (userFrom.isActiveUser() && userFrom.getActiveUntilTimestamp() != null) {
            // A new Timestamp is built so the target does not share the source's mutable Timestamp
            // instance.
            userTo.setActiveUntilTimestamp(new Timestamp(userFrom.getActiveUntilTimestamp().getTime()));
            userTo.setAutomaticallyDeactivateAfterReactivation(0);
          } else {
            userTo.setActiveUntilTimestamp(null);
            userTo.setAutomaticallyDeactivateAfterReactivation(0);
          }
          // Activation fields live on the User, not the profile, so they are saved separately from
          // the profile save above.
          save(userIdentity, userTo);
        }

        // A failure here skips the later steps and the count, but the profile and activation
        // changes already saved for this target stay.
        if (applyHomePage) {
          try {
            // Without a source dashboard, which includes the case with no source user, the
            // target's user dashboard is deleted instead of copied.
            if (myWorkDashboard != null) {
              // The copy carries only the target user ID and the source configuration.
              Dashboard dashboardCopy = new Dashboard();
              dashboardCopy.setUserID(userToID);
              dashboardCopy.setConfiguration(myWorkDashboard.getConfiguration());
              dashboardbean.saveDashboard(userIdentity, dashboardCopy);
            } else {
              dashboardbean.deleteDashboard(userIdentity, Dashboard.Type.USER, userToID);
            }
          } catch (WebCenterRemoteException ex) {
            _logger.log(Level.WARNING, "Unable to modify homepage sections for user ID: " + userToID);
            continue;
          }
        }

        if (applyFormats) {
          try {
            // admin check
            boolean isUserAdmin = isAdmin(userIdentity, userToID);
            // copy the source user's permissions, or restore the defaults when there is no source user
            if (!isUserAdmin) {
              // Admin targets keep their download format permissions unchanged. With a source
              // user, differing permissions are copied; when userFromId is not an ID, the defaults are
              // restored for all four document types.
              if (IdGenerator.isIDFormat(userFromId)) {
                // The target's current permissions per type are loaded, so only values that differ
                // are written.
                Vector<DownloadUserPermissionView> userArdPermList = userPermTM.loadEffectivePermission(userIdentity, userToID, artiosDocTypeID);
                Vector<DownloadUserPermissionView> userMfgPermList = userPermTM.loadEffectivePermission(userIdentity, userToID, mfgDocTypeID);
                Vector<DownloadUserPermissionView> userAcdPermList = userPermTM.loadEffectivePermission(userIdentity, userToID, acdDocTypeID);
                Vector<DownloadUserPermissionView> userChiliPermList = userPermTM.loadEffectivePermission(userIdentity, userToID, chiliDocTypeID);
                updateUserDownloadFormatPerm(userIdentity, userPermTM, userToID, ardTable, userArdPermList);
                updateUserDownloadFormatPerm(userIdentity, userPermTM, userToID, mfgTable, userMfgPermList);
                updateUserDownloadFormatPerm(userIdentity, userPermTM, userToID, acdTable, userAcdPermList);
                updateUserDownloadFormatPerm(userIdentity, userPermTM, userToID, chiliTable, userChiliPermList);
              } else {
                // Without a source user, the defaults of all four document types are restored.
                userPermTM.restoreDefaultPermission(userIdentity, userToID, artiosDocTypeID);
                userPermTM.restoreDefaultPermission(userIdentity, userToID, mfgDocTypeID);
                userPermTM.restoreDefaultPermission(userIdentity, userToID, acdDocTypeID);
                userPermTM.restoreDefaultPermission(userIdentity, userToID, chiliDocTypeID);
              }
            }
          } catch (WebCenterRemoteException remEx) {
            _logger.log(Level.WARNING, "Unable to modify download formats for user ID: " + userToID);
            continue;
          }
        }

        if (applyGroupsPrefs && userFrom != null) {
          // The target joins the source's groups. addUserToGroups runs its own transaction for
          // each target.
          Vector<String> groupIDs = Group.getGroupIDsFromUserInGroupVector(userFrom.getGroupList());
          try {
            addUserToGroups(userIdentity, userToID, groupIDs);
          } catch (WebCenterRemoteException remEx) {
            _logger.log(Level.WARNING, "Unable to invite user (ID: " + userToID + ") to group(s): " + groupIDs.toString());
            continue;
          }
        }

        if (applyDelegationRestrictions) {
          // With no source user, the delegation type is set to "-1". Otherwise the source's
          // WC_DEFAULT_DELEGATION_TYPE is copied, and for the value "16" the custom delegation
          // settings are also copied from the source user.
          if (!IdGenerator.isIDFormat(userFromId)) {
            // Without a source user, the delegation type is set to "-1".
            delegationTMBean.saveDelegationType(userIdentity, userToID, "-1");
          } else {

            delegationTMBean.saveDelegationType(userIdentity, userToID, userProfileFrom.getValue("WC_DEFAULT_DELEGATION_TYPE"));
            if (Objects.equals(userProfileFrom.getValue("WC_DEFAULT_DELEGATION_TYPE"), "16")) {
              delegationTMBean.copyCustomDelegationType(userFromId, userToID);
            }

          }
        }
        // A user is counted only after every selected step has run. A failure in a later step
        // skips the count, but changes already saved for that user by earlier steps stay in place.
        nr_users_changed++;
      } // while ...
    } // Should apply preferences
    // 0 when no flag was set, when a bean was missing, or when no target got through every step.
    return (nr_users_changed);
  } // multipleApplyUserPreferences

  /**
   * Only formats found both in the target's list and in fromTable are considered, and one is
   * written only when its grant value differs. Formats missing from fromTable keep the target's
   * current value.
   */
  private void updateUserDownloadFormatPerm(String userIdentity, DownloadUserPermissionMgrTM userPermTM, String userID, Map<String, DownloadUserPermission> fromTable,
                                            Vector<DownloadUserPermissionView> userPermList) throws WebCenterRemoteException {
    // update only formats that permission have been changed
    for (int ff = 0; ff < userPermList.size(); ff++) {
      DownloadUserPermissionView format = userPermList.elementAt(ff);
      // The target's current grant for this format.
      boolean userValue = format.getUserPerm().isGranted();
      String downloadID = format.getUserPerm().getDownloadID();
      // Example: the target has format F granted and the source table has F not granted, so
      // setPermission with false is called. If the source table lacks F, nothing is written.
      if (fromTable.containsKey(downloadID)) {
        Boolean fromValue = fromTable.get(downloadID).isGranted();
        // Equal values are skipped, so no write is made for permissions that already match.
        if (fromValue.booleanValue() != userValue) {
          // Written one format at a time through the permission bean, each call on its own.
          userPermTM.setPermission(userIdentity, userID, downloadID, fromValue);
        }
      }
    }
  }

  /**
   * Admin-only lookup. A malformed userID is rejected before any database access. SQL errors and
   * bad filter text are logged and rethrown as WebCenterRemoteException with
   * UNKNOWNSQLEXCEPTION_TAG and INVALIDPARAMETER_TAG.
   */
  @WCRAdmin
  public List<User> loadUsersWithSameOrHigherPermissions(String userIdentity, String userID, String filter, List<String> filterIds, int userPageNumber, int userPageLength) throws WebCenterRemoteException {
    try {
      // The format check runs inside the try, so its rejection still reaches the finally that
      // releases connections.
      if (!IdGenerator.isIDFormat(userID)) {
        throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "UserID should be a valid ID");
      }
      _setupUtil.setupWebCenterContext();
      AppContext ctx = _setupUtil.getWebCenterContext();
      // get admin-perms of user
      List<String> oneElementList = Arrays.asList(userID);
      // Permissions are loaded for the single given user and picked out of the returned map by
      // that same ID.
      Triplet<Boolean, Boolean, Boolean> permissions = _userDB.loadUserPermissions(ctx, oneElementList).get(userID);

      // A filter that cannot be parsed throws InvalidFilterParameter here, which is mapped to
      // INVALIDPARAMETER_TAG below.
      Vector<Criteria> filterList = CriteriaUtils.getUserCriteria(filter, true, true, false);
      // Flag A and flag B select the same query with a different first boolean. With neither flag
      // set, the plain paged user list is returned.
      if (permissions.getA()) {
        // The first flag selects false as the third argument. The second flag, below, selects
        // true.
        return _userDB.loadUsersWithHigherOrSamePermissions(ctx, filterList, false, true, userPageNumber, userPageLength, true, filterIds);
      } else if (permissions.getB()) {
        return _userDB.loadUsersWithHigherOrSamePermissions(ctx, filterList, true, true, userPageNumber, userPageLength, true, filterIds);
      } else {
        // With neither flag set, the plain paged list is returned with the same filters and page
        // settings.
        return _userDB.loadUsersWithPaging(ctx, filterList, userPageNumber, userPageLength, true, filterIds);
      }
    } catch (SQLException e) {
      _logger.log(Level.SEVERE, "UserTMBean:loadUsersWithSameOrHigherPermissions", e);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
    } catch (InvalidFilterParameter e) {
      _logger.log(Level.SEVERE, "UserTMBean:loadUsersWithSameOrHigherPermissions", e);
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, e);
    } finally {
      // Connections are released on every exit path, including the early parameter rejection.
      _setupUtil.releaseConnections();
    }
  }
    
}
