package com.dorviza.webcenter.ejb.util;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utilities used by multiple entity beans to determine information or ensure validity
 * about users making calls to various beans.
 * 
 */
public class UserIdUtils {

    private static final Logger _logger = LogMgr.getLogger(UserIdUtils.class);

    /**
     * Ensure that a user identity has been passed.
     * 
     * @param aUserIdentity identity of the user making the request
     * @throws WebCenterRemoteException
     */
    public static void userIdValidationCheck(String aUserIdentity) throws WebCenterRemoteException {
        // A null level means the check throws without logging.
        userIdValidationCheck(aUserIdentity, null);
    }

    /**
     * Ensure that a user identity has been passed.
     * 
     * @param aUserIdentity identity of the user making the request
     * @param aLogLevel optional logger level (in lieu of a boolean). Null if all we need to do is throw the exception
     * @throws WebCenterRemoteException
     */
    public static void userIdValidationCheck(String aUserIdentity, Level aLogLevel) throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(aUserIdentity)) {
            if (aLogLevel != null)
                _logger.log(aLogLevel, "Invalid User Identity parameter.");

            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
    }

    /**
     * Check to validate whether the caller's user id identifies a valid, logged on user.
     * 
     * @param aUserIdentity identity of the user making the request
     * @throws WebCenterRemoteException
     */
    public static void userIdCheck(String aUserIdentity) throws WebCenterRemoteException {
        userIdValidationCheck(aUserIdentity, null);
        // This calls the two-argument overload; its returned user id is dropped.
        userIdCheck(aUserIdentity, null);
    }

    /**
     * Check to validate whether the caller's user id identifies a valid, logged on user.
     * 
     * @param aUserIdentity identity of the user making the request
     * @param aLogLevel optional logger level (in lieu of a boolean). Null if all we need to do is throw the exception
     * @return the user id if it is indeed a logged on user
     * @throws WebCenterRemoteException
     */
    public static String userIdCheck(String aUserIdentity, Level aLogLevel) throws WebCenterRemoteException {
        // This check runs without logging, whatever aLogLevel is.
        userIdValidationCheck(aUserIdentity);
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(aUserIdentity);
        // A null result from authenticate means the identity is not logged on, which is reported
        // as PERMISSION_DENIED.
        if (aco == null) {
            if (aLogLevel != null) {
                _logger.log(aLogLevel, "User is not logged on to WebCenter.");
            }
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "User is not logged on to WebCenter");
        }
        // The id is taken from the access control object, not from the passed identity string.
        return aco.getUserId();
    }
}
