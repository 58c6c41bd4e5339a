package com.dorviza.webcenter.src.root;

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
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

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
	private static final Logger _logger = LogMgr.getLogger(UserTMBean.class);

	private static int NEW_PASSWORD_REQUEST_COUNT_DEFAULT = 6;
	private static int NEW_PASSWORD_REQUEST_COUNT_INTERVAL_DEFAULT = 300;
	
	/** The EJB Container's context. Contains Connection info. */
    protected EjbSetup _setupUtil = new EjbSetup();

    protected UserDB _userDB = new UserDB();
	protected GroupDB _groupDB = new GroupDB();
	protected UserMgrDB _userMgrDB = new UserMgrDB();
	protected UserInGroupMgrDB _uigMgrDB = new UserInGroupMgrDB();
	protected ProjectUserPermissionMgrDB _projUserPermDB = new ProjectUserPermissionMgrDB();
	protected FolderUserPermissionMgrDB _folderUserMgrDB = new FolderUserPermissionMgrDB();
	protected ProjectTaskUserPermissionMgrDB _projTaskUserPermDB = new ProjectTaskUserPermissionMgrDB();
	protected DelegationMgrDB _delegationMgrDB = new DelegationMgrDB();
	
	@EJB private IndexModifierBean indexModifier; 

	@EJB
	private EventHandlerBean eventHandlerBean;
	
	@EJB	
	private SSOManagerBean ssoMgr;

	@EJB
	private ProfileDefaultTMBean profileDefaultTMBean;

	@EJB
	private AccessControlMgrTMBean accessControlMgrTMBean;

	@EJB
	private LicenseTMBean licenseTMBean;

	@EJB
	private DelegationTMBean delegationTMBean;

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
    @Override
	public User save(String userIdentity, User user) throws WebCenterRemoteException
    {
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
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    "You cannot change the settings of the \""
                            + (user.getObjectID().equalsIgnoreCase("00001_0000000002") ? "CADX"
                                    : user.getObjectID().equalsIgnoreCase("00001_0000000003") ? "CLEANUP"
                                            : "WORKFLOW") + "\" system user.");
        }
        
        try 
        {
            _setupUtil.setupWebCenterContext();
            final User _prevUser = new User();
            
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
            if (aco.getUserId().equals(user.getObjectID()) && !aco.isSsoAllowsUserInfoChange() && user.userDetailsChanged(_prevUser))
            {
            	throw new WebCenterRemoteException(LoginErrorTags.SSO_USER_INFO_CHANGE_NOT_ALLOWED);
            }
            // Related to SSO - end
            
           
            if (user.isLoaded())
            {
                licenseTMBean.validateUserChanges(user, _prevUser);
            } else
            {
                licenseTMBean.validateUserCreation(user);
            }

            final AppContext ctx = _setupUtil.getWebCenterContext();
            return TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<User>() {
                @Override
                public User exec(SubTransaction t)
                        throws SQLException, WebCenterRemoteException {
                    try {
                        boolean needToUpdateTaskIndeces = false;
                        if (user.isLoaded()) {
                            _userDB.update(ctx, user);

                            if (!_prevUser.getName().equalsIgnoreCase(
                                    user.getName())) {
                                UserManagementHistoryUtil
                                        .writeUserManagementHistory(
                                                ctx,
                                                userIdentity,
                                                _prevUser,
                                                "00001_0000000018",
                                                user.getName());
                                needToUpdateTaskIndeces = true;
                            }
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

                            if (_prevUser.isActiveUser() != user.isActiveUser()) {
                                if (user.isActiveUser()) // user is activated
                                {
                                    Timestamp latestDeactivationTimestamp = null;
                                    if (LicenseMgr.hasCountedLicenses()) {
                                        UserManagementHistoryDB userManagementHistory = new UserManagementHistoryDB();
                                        latestDeactivationTimestamp = userManagementHistory
                                                .findLastOccurenceOfUserEvents(
                                                        ctx,
                                                        user.getObjectID(),
                                                        Arrays.asList(
                                                                "00001_0000000021",
                                                                "00001_0000000022"));
                                    }
                                    if (latestDeactivationTimestamp != null) {
                                        Pair<Long, Double> timePassed = TimestampUtility
                                                .getDateDiffInHoursNMinutes(
                                                        latestDeactivationTimestamp,
                                                        new Timestamp(
                                                                System.currentTimeMillis()));

                                        double timeDifference = 24 * 60
                                                - timePassed.getLeft() * 60
                                                - timePassed.getRight();

                                        if (timeDifference > 0) {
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
                        user.successfulUpdate();

                        final boolean shouldUpdateTaskIndexFinal = needToUpdateTaskIndeces;

                        t.addListener(new TransactionEventListener() {
                            @Override
                            public void commitEvent(CommitInfo info) {
                                if (info.real()) {
                                    AccessControlMgr.getInstance()
                                            .updateAccessControlObject(user);
                                    final User savedUser = new User();
                                    try {
                                        _userDB.load(ctx, user.getObjectID(),
                                                savedUser);
                                        user.setPassword(savedUser
                                                .getPassword());
                                        user.setPasswordModFlag(false);
                                        if (savedUser.getLDAPUser() != user
                                                .getLDAPUser()) {
                                            user.setLDAPUser(savedUser
                                                    .getLDAPUser());
                                            user.setModified(false);
                                        }
                                    } catch (Exception e) {
                                        _logger.logp(Level.SEVERE,
                                                "UserTMBean", "save",
                                                e.getMessage());
                                    }

                                    if (_prevUser != null
                                            && _prevUser.isLoaded()) {

                                        short curRoleStatus = savedUser.isRole("00001_0000000002");
                                        short prevRoleStatus = _prevUser.isRole("00001_0000000002");

                                        boolean shouldLogout = (curRoleStatus != prevRoleStatus);

                                        try {
                                            if (((curRoleStatus & 1) == 1)) {
                                                ProjectMgrDB projMgrDB = new ProjectMgrDB();
                                                Vector<Project> projList = null;

                                                // was not PM but now is PM
                                                // update all projects
                                                // associated with user groups
                                                // assigned to him
                                                if ((prevRoleStatus & 1) != 1) {
                                                    UserInGroupDB uigDB = new UserInGroupDB();
                                                    Vector<UserInGroup> uigList = new Vector<UserInGroup>();
                                                    uigDB.loadByUserID(
                                                            ctx,
                                                            user.getObjectID(),
                                                            uigList);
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
                                                                finalProjectIDList
                                                                        .removeAll(tempProjectIDList);
                                                                finalProjectIDList
                                                                        .addAll(tempProjectIDList);
                                                            }
                                                        }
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
                                                AccessControlMgr
                                                        .getInstance()
                                                        .logoutUser(
                                                                ctx,
                                                                user.getObjectID(),
                                                                LoginMethod.LogoutBy.FORCE_ADMIN);
                                            }
                                        } catch (Exception e) {
                                            _logger.logp(Level.SEVERE,
                                                    "UserTMBean", "save()",
                                                    e.getMessage());
                                        }
                                    }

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

                            @Override
                            public void exception(CommitInfo info, Exception e) {
                            }

                            @Override
                            public com.dorviza.webcenter.src.util.sql.TransactionEventListener.Type[] interest() {
                                return new Type[] { Type.COMMIT };
                            }
                        });
                    } catch (IllegalArgumentException ex) {
                        _logger.log(Level.SEVERE, "UserTMBean:save", ex);
                        throw new WebCenterRemoteException(
                                GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                                ex);
                    } catch (NameConflictException ex) {
                        _logger.log(Level.FINE, "UserTMBean:save", ex);
                        throw new WebCenterRemoteException(
                                UserErrorTags.NONUNIQUEUSERNAMEEXCEPTION_TAG,
                                ex);
                    } catch (SQLException ex) {
                        throw ex;
                    } catch (WebCenterRemoteException ex) {
                        throw ex;
                    } catch (Exception ex) {
                        _logger.log(Level.SEVERE, "UserTMBean:save", ex);
                        throw new WebCenterRemoteException(
                                GeneralErrorTags.UNKNOWN_EXCEPTION,
                                ex.getMessage());
                    }
                    return user;
                }
            });

        } 
        catch (WebCenterRemoteException ex) {
            _logger.log(Level.SEVERE, "err during save", ex);
            throw ex;
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "err during save", ex);
            throw new WebCenterRemoteException(
                    GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
        } finally {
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

        try
        {
            _setupUtil.setupWebCenterContext();
            final AppContext ctx = _setupUtil.getWebCenterContext();
            User user = _userDB.loadSimpleUserInfoById(ctx, userId);
            return user;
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
        if (!StringUtils.checkForValue(userName))
        {
            _logger.log(Level.SEVERE,
                    "findById - Invalid UserName parameter");
            throw new WebCenterRemoteException(
                    GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid UserName parameter");
        }

        User user = new User();
        try
        {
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
        Vector<User> usersList = new Vector<User>();

        // load a list of usernames and try to find them
        if (userNameList.length < 1)
        {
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
			String newList = "";
			for (int i = 0; i < userNameList.length; i++) {
				// quotes are doubled so a name cannot end the SQL string literal
				String quotedName = String.valueOf(userNameList[i]).replace("'", "''");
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

        if (usersList.isEmpty())
        {
            return null;
        }
        else
        {
            return usersList;
        }
    }
    
}
