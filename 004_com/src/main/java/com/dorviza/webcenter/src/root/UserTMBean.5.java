package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sql.TransactionEventListener;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InUseException;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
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
@TransactionManagement(value = TransactionManagementType.BEAN)
public class UserTMBean implements UserTM {
    private static final Logger _logger = LogMgr.getLogger(UserTMBean.class);
    protected EjbSetup _setupUtil = new EjbSetup();

    protected UserDB _userDB = new UserDB();
    protected GroupDB _groupDB = new GroupDB();

    public Properties removeUserFromGroups(final String userIdentity, final String userId, final Vector<String> groupIdList) throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userIdentity)) {
            _logger.log(Level.SEVERE, "removeUserFromGroups - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        if (!StringUtils.checkForValue(userId)) {
            _logger.log(Level.SEVERE, "removeUserFromGroups - Invalid User ID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
        }

        if (VectorUtils.isEmptyOrNull(groupIdList)) {
            _logger.log(Level.SEVERE, "removeUserFromGroups - Invalid Group IDs List parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid Group IDs List parameter");
        }

        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateUser(userIdentity, (short) 5, (short) 4);
            final AppContext ctx = _setupUtil.getWebCenterContext();
            //-- end of auth check

            return TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Properties>() {
                @Override
                public Properties exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
                    UserInGroupMgrDB userInGroupMgrDB = new UserInGroupMgrDB();
                    Properties dependencies = null;

                    try {
                        for (int i = 0; i < groupIdList.size(); i++) {
                            String groupId = groupIdList.elementAt(i);
                            dependencies = userInGroupMgrDB.removeUserFromGroup(_setupUtil.getWebCenterContext(), userId, groupId);
                            if (!dependencies.isEmpty()) {
                                t.rollback();

                                return dependencies;
                            }
                        }

                        t.addListener(new TransactionEventListener() {
                            @Override
                            public void commitEvent(CommitInfo info) {
                                if (info.real()) {
                                    try {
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

                        return dependencies;
                    } catch (IllegalArgumentException ex) {
                        _logger.log(Level.SEVERE, "err during removeUserFromGroups", ex);
                        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
                    } catch (SQLForeignKeyException ex) {
                        _logger.logp(Level.SEVERE, "GroupTMBean", "removeUserFromGroups", ex.getMessage());
                        throw new InUseException("USERINUSE_TAG", ex.getMessage());
                    } catch (SQLException ex) {
                        _logger.log(Level.SEVERE, "err during removeUserFromGroups", ex);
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
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "err during removeUserFromGroups", ex);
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
        return removeUserFromGroup(userIdentity, userId, groupId, false);
    }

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
                        dependencies = userInGroupMgrDB.removeUserFromGroup(ctx, userId, groupId, ignoreUsersNotInGroup);
                        if (dependencies.isEmpty()) {
                            t.addListener(new TransactionEventListener() {
                                @Override
                                public void commitEvent(CommitInfo info) {
                                    try {
                                        if (UserTMBean.this._groupDB.isAdmin(ctx, groupId)) {
                                            AccessControlMgr.getInstance().logoutUser(ctx, userId, LoginMethod.LogoutBy.FORCE_ADMIN);
                                        } else {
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

                        return dependencies;
                    } catch (IllegalArgumentException ex) {
                        _logger.log(Level.SEVERE, "err during removeUserFromGroup", ex);
                        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
                    } catch (SQLForeignKeyException ex) {
                        _logger.logp(Level.SEVERE, "GroupTMBean", "removeUserFromGroup", ex.getMessage());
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

        boolean isNewPassword = false;

        //Check if this is the same password as the current one
        try {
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

    public boolean isPasswordExpired(AppContext ctx, User user) {
        // these built-in accounts never expire
        if (user.getObjectID().equals("00001_0000000002")
                || user.getObjectID().equals("00001_0000000003")
                || user.getObjectID().equals("00001_0000000004")) {
            return false;
        }

        boolean passwordExpired = false;

        //check if expired due to number of days
        PasswordSettingsDB passwordSettingsDB = new PasswordSettingsDB();
        PasswordSettings pwdSettings = new PasswordSettings();
        String maxPasswordAgeDays;

        try {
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
                maxDaysPasswordAge = Long.parseLong(maxPasswordAgeDays);
            } catch (NumberFormatException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Max Password Age was not correctly formatted.");
            }

            long lastModifiedPass = user.getPasswordLastModifiedDate().getTime();
            Date today = new Date();
            Date deadLine = new Date(lastModifiedPass + TimeUnit.DAYS.toMillis(maxDaysPasswordAge));

            passwordExpired = !today.before(deadLine);

        }

        //if not expired due to number of days, check the forced expiry flag
        return passwordExpired || user.getPasswordForcedExpired();
    }
}
