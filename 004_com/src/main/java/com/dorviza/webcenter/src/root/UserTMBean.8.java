package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.wcr.sso.mgmt.SSOManagerBean;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.exceptions.ForgotPasswordErrorTags;
import com.dorviza.webcenter.exceptions.LicenseErrorTags;
import com.dorviza.webcenter.exceptions.NoLicenseException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.mail.EventHandlerBean;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.notification.UserManagementHistoryUtil;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.root.view.UserManagementHistoryView;
import com.dorviza.webcenter.src.root.view.UserToDoView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.Encryption;
import com.dorviza.webcenter.src.util.TimestampUtility;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.xml.DeleteInUseUserXml;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterBulkException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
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

@Stateless(mappedName = "webcenter/ejb/UserTM")
@LocalBean
@Remote({UserTM.class})
@TransactionManagement(TransactionManagementType.BEAN)
public class UserTMBean implements UserTM {
    private static final Logger _logger = LogMgr.getLogger(UserTMBean.class);

    private static int NEW_PASSWORD_REQUEST_COUNT_DEFAULT = 6;

    private static int NEW_PASSWORD_REQUEST_COUNT_INTERVAL_DEFAULT = 5 * 60;

    protected EjbSetup _setupUtil = new EjbSetup();

    protected UserDB _userDB = new UserDB();

    @EJB
    private EventHandlerBean eventHandlerBean;

    @EJB
    private SSOManagerBean ssoMgr;

    @EJB
    private ProfileDefaultTMBean profileDefaultTMBean;

    @EJB
    private AccessControlMgrTMBean accessControlMgrTMBean;

    public Vector<User> loadProjectMangers(String userIdentity) throws WebCenterRemoteException {
        if (null == userIdentity || 0 == userIdentity.length()) {
            _logger.log(Level.SEVERE, "loadProjectMangers - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        Vector<User> userList = new Vector<User>();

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


    public String resetPassword(String userID, int numberOfChars) throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userID)) {
            _logger.log(Level.SEVERE, "resetPassword - Invalid User ID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
        }

        try {
            _setupUtil.setupWebCenterContext();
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
        String randomPassword = Encryption.generateRandomPassword(numberOfChars);
        User user = new User();
        if (_userDB.load(ctx, userID, user)) {
            user.setPassword(randomPassword);
            user.setPasswordForcedExpired(expire);
            user.setModified(true);
            _userDB.update(ctx, user);
        } else {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Loading or updating of user with id " + userID + " failed.");
        }
        return randomPassword;
    }

    public void resetPasswordSystemUsers() throws WebCenterRemoteException {
        resetPassword("00001_0000000003", 40);
        resetPassword("00001_0000000002", 40);
        resetPassword("00001_0000000004", 40);
    }

    public List<String> validateUserUnauthenticated(String username, String useremail) throws WebCenterRemoteException {
        List<String> users = new Vector<String>();
        try {
            _setupUtil.setupWebCenterContext();
            if (username != null) {
                User user = new User();
                if (_userDB.findUserByUserName(_setupUtil.getWebCenterContext(), username, user)) {
                    if (user.getLDAPUser())
                        throw new Exception("FORGOTPASSWORD_USER_IS_LDAP_USER");

                    users.add(user.getName());
                }
            } else if (useremail != null) {
                List<User> userObjects = new ArrayList<User>();
                _userDB.loadByEmailAddress(_setupUtil.getWebCenterContext(), useremail, userObjects);
                for (User user : userObjects) {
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
        return users;
    }

    public void requestNewPassword(String userName, String userEmail, String localAddress) throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userName)&&!StringUtils.checkForValue(userEmail)){
            throw new WebCenterRemoteException(ForgotPasswordErrorTags.FORGOTPASSWORD_NO_USER_FOUND);
        }

        User user = null;
        try {
            _setupUtil.setupWebCenterContext();
            final AppContext ctx = _setupUtil.getWebCenterContext();
            user = TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<User>() {
                @Override
                public User exec(SubTransaction t) throws WebCenterRemoteException {
                    User user = null;
                    try{
                        UserManagementHistoryMgrDB userManagementHistoryMgrDB = new UserManagementHistoryMgrDB();
                        Timestamp now = new Timestamp(System.currentTimeMillis() - (getRequestNewPasswordRequestCountInterval()) * 1000);
                        int nrOfEvents = userManagementHistoryMgrDB.loadNumberOfEvents(ctx, "00001_0000000038", now);
                        if (nrOfEvents > getRequestNewPasswordRequestCount()) {
                            throw new WebCenterRemoteException(ForgotPasswordErrorTags.FORGOTPASSWORD_TOO_MANY_REQUESTS);
                        }

                        if(StringUtils.checkForValue(userName)){
                            user = new User();
                            if (!_userDB.findUserByUserName(ctx, userName, user)) {
                                user = null;
                                throw new WebCenterRemoteException(ForgotPasswordErrorTags.FORGOTPASSWORD_NO_USER_FOUND);
                            }
                        }
                        else if(StringUtils.checkForValue(userEmail)){
                            List<User> users = new ArrayList<User>();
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
                        if(userID.equals("00001_0000000001") || userID.equals("00001_0000000002") || userID.equals("00001_0000000003") || userID.equals("00001_0000000004")){
                            throw new WebCenterRemoteException(ForgotPasswordErrorTags.FORGOTPASSWORD_SYSTEM_USER);
                        }

                        // A user who may not use password login gets the same answer as an unknown user
                        if (!ssoMgr.userIsAllowedToUsePassAuth(localAddress, user, false)) {
                             _logger.log(Level.WARNING, "User {0} tried to use forgot password functionality but is not allowed to log in that way.",
                                    user.getName());
                            throw new WebCenterRemoteException(ForgotPasswordErrorTags.FORGOTPASSWORD_NO_USER_FOUND);
                        }

                        String password = resetPasswordImpl(ctx, user.getObjectID(), 12, true);
                        if(!eventHandlerBean.NotifyOnUserResetPassword(ctx, user, password)) {
                            throw new WebCenterRemoteException(ForgotPasswordErrorTags.FORGOTPASSWORD_FAILED_TO_SEND_EMAIL);
                        }
                        return user;
                    } catch (WebCenterRemoteException ex) {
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

            String value = "";
            if(user == null){
                user = new User();
                user.setObjectID("SYSTEM_000000001");
                user.setName(userName);
                value += "Email:" + userEmail + ". Attempt failed.";
            }

            try {
                UserManagementHistoryUtil.sysWriteUserManagementHistory(_setupUtil.getWebCenterContext(), new Operator(user.getObjectID()), user, "00001_0000000038", value);
            } catch (SQLException ex) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            } catch (Exception ex){
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            } finally {
                _setupUtil.releaseConnections();
            }
        }


    }

    private int getRequestNewPasswordRequestCountInterval() {
        return profileDefaultTMBean.loadOptionalLocal("WC_NEW_PASSWORD_REQUEST_COUNT_INTERVAL", NEW_PASSWORD_REQUEST_COUNT_INTERVAL_DEFAULT);
    }

    private int getRequestNewPasswordRequestCount() {
        return profileDefaultTMBean.loadOptionalLocal("WC_NEW_PASSWORD_REQUEST_COUNT", NEW_PASSWORD_REQUEST_COUNT_DEFAULT);
    }


    @WCRUser
    @Override
    public Pair<Boolean,String> getUserDependenciesForDeactivation(String userIdentity, String userID) throws WebCenterRemoteException {
        try {
            _setupUtil.setupWebCenterContext();
            AppContext ctx = _setupUtil.getWebCenterContext();
            _setupUtil.validateUserDetailsAndCreator(userIdentity, userID);
            ProjectWcTaskMgrDB projectWcTaskMgrDB = new ProjectWcTaskMgrDB();
            UserToDoMgrDB userToDoMgr = new UserToDoMgrDB();


            Vector<UserToDoView> todoList = new Vector<UserToDoView>();
            userToDoMgr.loadUserToDoListPersonal(_setupUtil.getWebCenterContext(), userID, null, todoList, true, null, 501);

            Vector<ProjectWcTaskView> taskViewList = new Vector<ProjectWcTaskView>();
            projectWcTaskMgrDB.getOwnedProjectTasks(ctx, null, userID, false, taskViewList, true, 501);

            boolean isLoggedIn = accessControlMgrTMBean.isLoggedIn(userIdentity, userID);

            boolean hasDependencies = !VectorUtils.isEmptyOrNull(todoList) || !VectorUtils.isEmptyOrNull(taskViewList) || isLoggedIn;
            String dependencies = "";
            if(hasDependencies) {
                dependencies = new DeleteInUseUserXml().getTaskAndApprovalDependenciesInXml(todoList,taskViewList, isLoggedIn, 500);
            }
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
        int changed_users = 0;
        WebCenterBulkException possibleException = new WebCenterBulkException();
        boolean licenseViolation = false;
        Set<String> userIdSet = null ;
        if (userIDs!=null && userIDs.size()>0) {
            userIdSet = new HashSet<String>(userIDs);
            Set<User> users = loadUsersByIDs(userIdentity, userIdSet);
            for (User user : users) {
                if (user != null && !user.isActiveUser()) {
                     try{
                        if (user.isAutomaticallyDeactivatedAfterReactivation()) {
                            Timestamp ts = new Timestamp(TimestampUtility.getCurrentDateLastTimestamp());

                            Timestamp deactivationTime = new Timestamp(TimestampUtility.generateNDaysMHoursFromTimestamp(ts, null, user.getAutomaticallyDeactivateAfterReactivation(), 0, true));
                            user.setActiveUntilTimestamp(deactivationTime);
                        }
                        else {
                            user.setActive(true);
                        }
                        save(userIdentity,user);
                        changed_users++;
                     }catch (NoLicenseException e){
                            _logger.log(Level.SEVERE,"Failed to activate user with id "+user.getObjectID(),e);
                         if (!licenseViolation) {
                             licenseViolation = true;
                             possibleException.prependErrorTag(LicenseErrorTags.LIC_VIOLATION_BULK_REACTIVATION);
                         }
                    }catch (WebCenterRemoteException e){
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
            if (userIdSet!=null)
                possibleException.prependErrorTag(LicenseErrorTags.BULK_REACTIVATING_USERS_SUCCEEDED.parameterize(changed_users,userIdSet.size()));
            throw possibleException;
        }
        return changed_users;
    }

}
