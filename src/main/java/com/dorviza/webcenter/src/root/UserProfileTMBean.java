/*
 * Remote bean for reading and writing a single user's profile through UserProfileDB. Most entry
 * points reject a blank user identity first. They then set up the WebCenter context in _setupUtil,
 * check the caller against the target user (and the owner, where one is given), and do the
 * database work. Writes run as a WTCode callback passed to TransactionUtil.withTransaction on the
 * context's connection. SQLExceptions leave the callback unwrapped and are turned into
 * UNKNOWNSQLEXCEPTION_TAG errors outside it. Every method that sets up the context releases its
 * connections in a finally block. getDefaultUserId builds on loadProfileElementValue and falls
 * back to the cached ProfileDefault.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(mappedName = "webcenter/ejb/UserProfileTM")
@LocalBean
@Remote(UserProfileTM.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class UserProfileTMBean implements UserProfileTM {

    /**
     * Used for the SEVERE error logs that the save, restore and element methods write before
     * rethrowing.
     */
    private static final Logger _logger = LogMgr.getLogger(UserProfileTMBean.class);

    /**
     * Holds the per-call WebCenter context; the anonymous WTCode callbacks read it through this
     * field while the outer method still owns it.
     */
    protected EjbSetup _setupUtil = new EjbSetup();
    protected UserProfileDB _userProfileDB = new UserProfileDB();

    /**
     * A setup failure is printed and fails bean creation.
     */
    @PostConstruct
    public void ejbCreate() throws CreateException {
        try {
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            System.out.println("While creating Bean " + ex.getMessage());
            throw new EJBException(ex);
        }
    }

    /**
     * Saves the whole given profile and returns that same object. Setup and validation sit inside
     * the same try as the transaction, so the finally block releases connections even when
     * validation fails.
     */
    public UserProfile save(String userIdentity, final UserProfile userProfile, String ownerID) throws WebCenterRemoteException {

        if ((null == userIdentity) || (0 == userIdentity.length())) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        try {
            _setupUtil.setupWebCenterContext();
            // Checks the caller identity against the profile's own user ID and the owner ID. It
            // must follow setupWebCenterContext, which provides the context it works in.
            _setupUtil.validateUserDetails(userIdentity, userProfile.getUserID(), ownerID);
            final AppContext ctx = _setupUtil.getWebCenterContext();

            UserProfile r = TransactionUtil.withTransaction(_logger, ctx.getConnection(),
                    new WTCode<UserProfile>() {
                        public UserProfile exec(SubTransaction t) throws SQLException,
                                WebCenterRemoteException {

                            try {
                                // Any IllegalArgumentException or non-SQL failure is logged and
                                // wrapped inside the callback. As a result, only SQLException and
                                // WebCenterRemoteException leave exec.
                                _userProfileDB.save(_setupUtil.getWebCenterContext(), userProfile);
                                return userProfile;
                            } catch (IllegalArgumentException ex) {
                                _logger.log(Level.SEVERE, "UserProfileTMBean:save", ex);
                                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
                            } catch (SQLException ex) {
                                // Passed through unwrapped so withTransaction sees the SQL
                                // failure; the outer catch then logs it and wraps it as
                                // UNKNOWNSQLEXCEPTION_TAG.
                                throw ex;
                            } catch (Exception ex) {
                                _logger.log(Level.SEVERE, "UserProfileTMBean:save", ex);
                                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
                            }
                        }
                    });
            return r;

        } catch (WebCenterRemoteException e) {
            // Rethrown unchanged so that tags set in validation or in the callback are not
            // rewrapped by the broader handlers.
            throw e;
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "UserProfileTMBean:save", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Loads the profile of userId into a new UserProfile after validating the caller against that
     * user and owner. A setup or validation SQLException is reported as CONNECTIONFAILURE_TAG,
     * while load failures get their own tags.
     */
    public UserProfile loadByUserId(String userIdentity, String userId, String ownerID) throws WebCenterRemoteException {
        if ((null == userIdentity) || (0 == userIdentity.length())) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        UserProfile userProfile = new UserProfile();
        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateUserDetails(userIdentity, userId, ownerID);
        } catch (SQLException ex) {
            // Released here because the load's finally block is not reached from this catch.
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        try {
            _userProfileDB.load(_setupUtil.getWebCenterContext(), userId, userProfile);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return userProfile;
    }

    /**
     * Loads a profile with no identity check or validation, for callers inside the application.
     * Every failure, including a failed context setup, is wrapped by tag, and connections are
     * released in finally.
     */
    public UserProfile loadByUserIdLocal(String userId) {
        UserProfile userProfile = new UserProfile();
        try {
            _setupUtil.setupWebCenterContext();
            _userProfileDB.load(_setupUtil.getWebCenterContext(), userId, userProfile);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return userProfile;
    }

    /**
     * Resets the given user's profile through UserProfileDB.restoreDefaultProfile inside a
     * withTransaction callback. Only SQLExceptions are logged and wrapped here, and the log entry
     * carries no exception.
     */
    public void restoreDefaultProfile(String userIdentity, final String userID) throws WebCenterRemoteException {
        if ((null == userIdentity) || (0 == userIdentity.length())) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        try {
            // Runs inside the try, unlike the manager bean's version, so the finally block also
            // releases connections if validation fails.
            _setupUtil.validateUser(userIdentity, (short) 13, (short) 3);
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateUserDetails(userIdentity, userID);
            final AppContext ctx = _setupUtil.getWebCenterContext();

            TransactionUtil.withTransaction(_logger, ctx.getConnection(),
                    new WTCode<Void>() {
                        public Void exec(SubTransaction t) throws SQLException,
                                WebCenterRemoteException {
                            _userProfileDB.restoreDefaultProfile(ctx, userID);
                            return null;
                        }
                    });
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "UserProfileTMBean:restoreDefaultProfile");
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }

        finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Looks up one profile value for the user behind userIdentity, which is resolved by
     * authentication rather than passed as a user ID. Blank-identity errors are logged before they
     * are thrown.
     */
    public String loadProfileElementValue(String userIdentity, String profileElementKey) throws WebCenterRemoteException {

        if ((null == userIdentity) || (0 == userIdentity.length())) {
            WebCenterRemoteException wcre = new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid User Identity parameter");
            _logger.log(Level.SEVERE, "UserProfileTMBean:loadProfileElementValue", wcre);
            throw wcre;
        }
        String profileElementValue = "";

        try {
            _setupUtil.setupWebCenterContext();
        } catch (Exception x) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
        }

        try {
            // The identity is authenticated again here to obtain the user ID whose profile is
            // loaded; any failure here falls into the UNKNOWN_EXCEPTION handler.
            String userID = AccessControlMgr.getInstance().authenticate(userIdentity).getUserId();

            UserProfile userProfile = new UserProfile();
            _userProfileDB.load(_setupUtil.getWebCenterContext(), userID, userProfile);

            profileElementValue = userProfile.getValue(profileElementKey);

        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        // Empty and missing values are both reported as null. For example, a stored value of ""
        // yields null, and "abc" yields "abc".
        if ((null != profileElementValue) && (profileElementValue.length() > 0))
            return profileElementValue;
        return null;
    }

    /**
     * Changes one key by loading the user's full profile, setting the value, and saving the whole
     * profile back in a single withTransaction callback. The updated profile is returned.
     */
    public UserProfile saveProfileElementValue(String userIdentity, final String userID, final String profileElementKey,
            final String profileElementValue, String ownerID) throws WebCenterRemoteException {

        if ((null == userIdentity) || (0 == userIdentity.length())) {
            WebCenterRemoteException wcre = new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid User Identity parameter");
            _logger.log(Level.SEVERE, "UserProfileTMBean:saveProfileElementValue", wcre);
            throw wcre;
        }

        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateUserDetails(userIdentity, userID, ownerID);
            final AppContext ctx = _setupUtil.getWebCenterContext();

            UserProfile up = TransactionUtil.withTransaction(_logger, ctx.getConnection(),
                    new WTCode<UserProfile>() {
                        public UserProfile exec(SubTransaction t) throws SQLException,
                                WebCenterRemoteException {
                            try {
                                UserProfile up = new UserProfile();

                                // The load must come before setValue; otherwise the save would
                                // write a profile holding only this one key.
                                _userProfileDB.load(_setupUtil.getWebCenterContext(), userID, up);

                                up.setValue(profileElementKey, profileElementValue);

                                _userProfileDB.save(_setupUtil.getWebCenterContext(), up);
                                return up;
                            } catch (IllegalArgumentException e) {
                                _logger.log(Level.SEVERE, "UserProfileTMBean:saveProfileElementValue", e);
                                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
                            } catch (SQLException e) {
                                throw e;
                            } catch (Exception e) {
                                _logger.log(Level.SEVERE, "UserProfileTMBean:saveProfileElementValue", e);
                                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION);
                            }
                        }
                    });

            return up;
        } catch (WebCenterRemoteException wre) {
            _logger.log(Level.SEVERE, "UserProfileTMBean:saveProfileElementValue", wre);
            throw wre;
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "UserProfileTMBean:saveProfileElementValue", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "UserProfileTMBean:saveProfileElementValue", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } finally {
            _setupUtil.releaseConnections();
        }

    }

    @WCRUser
    public String getDefaultUserId(String userIdentity, String userId) {

        String defaultUserTemplateID = loadProfileElementValue(userIdentity, "WC_DEFAULT_USER_TEMPLATE");

        // only a value in ID format is returned as is
        if (IdGenerator.isIDFormat(defaultUserTemplateID))
            return defaultUserTemplateID;
        if (!StringUtils.checkForValue(defaultUserTemplateID)) { // means not an
                                                                 // id and it's
                                                                 // empty (null)
            ProfileDefault profileDefault = ProfileDefaultDB.getCachedProfileDefault();
            return profileDefault.getDefaultUserTemplateId();
        }

        // Reached only by a value that is present but not in ID format, for example a plain name.
        // The caller gets null rather than the cached default.
        return null;
    }

    @WCRUser
    public void removeProfileElementValue(String userIdentity, final String userID, final String profileElementKey,
            String ownerID) throws WebCenterRemoteException {

        try {
            _setupUtil.setupWebCenterContext();

            _setupUtil.validateUserDetails(userIdentity, userID, ownerID);

            final AppContext ctx = _setupUtil.getWebCenterContext();

            TransactionUtil.withTransaction(_logger, ctx.getConnection(),
                    new WTCode<Void>() {
                        public Void exec(SubTransaction t) throws SQLException,
                                WebCenterRemoteException {
                            try {
                                // SQLExceptions pass through to the outer catch, which logs them
                                // and wraps them as UNKNOWNSQLEXCEPTION_TAG. Anything else is
                                // wrapped as UNKNOWN_EXCEPTION inside the callback.
                                _userProfileDB.deleteSingleUserProfileValue(ctx, profileElementKey, userID);
                                return null;
                            } catch (SQLException e) {
                                throw e;
                            } catch (Exception e) {
                                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                            }
                        }
                    });
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "UserProfileTMBean:removeProfleElementValue", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } finally {
            _setupUtil.releaseConnections();
        }

    }

}
