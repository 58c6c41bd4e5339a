package com.dorviza.webcenter.src.util;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidIdentityRemoteException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.inject.Inject;

import java.util.logging.Logger;

/**
 * The Validator class handles the access control on a set of entities.
 */
public class Validator {
    private final static Logger log = LogMgr.getLogger(Validator.class);

    private final AppContext ctx;

    @Inject
    public Validator(AppContext ctx) {
        this.ctx = ctx;
    }

    /**
     * Validates whether a user (object) can be accessed with a user identity.
     * In case of the user does not exist, an exception is thrown.
     *
     * @param userIdentity login identity
     * @param userID       user id
     * @throws Exception
     */
    public void validateCanModifyUser(String userIdentity, String userID) throws Exception {
        // The owner id used for authorization comes from the stored user record, not from the
        // caller.
        User user = new User();
        new UserDB().load(ctx, userID, user);
        // A missing user and a deleted user are reported the same way, as permission denied, so
        // callers cannot tell them apart.
        if (!user.isLoaded() || user.isDeleted()) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "User does not exist");
        }
        validateUserDetails(userIdentity, userID, user.getOwnerID());
    }


    /**
     * Validates whether a user (object) can be accessed with a user identity and owner reference.
     * In case the identity is not valid or access is not allowed, an exception is thrown.
     *
     * @param userIdentity login identity
     * @param userID       user id
     * @param ownerID      owner id
     * @throws WebCenterRemoteException
     */
    public void validateUserDetails(String userIdentity, String userID, String ownerID) throws WebCenterRemoteException {
        // An identity that does not authenticate raises InvalidIdentityRemoteException. This is a
        // different exception type from the permission-denied failure below.
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (null == aco) {
            throw new InvalidIdentityRemoteException("Identity tag not valid");
        }
        // Authorization is decided by the authenticated object against both the target user id and
        // its owner id.
        if (!aco.authorizeUser(userID, ownerID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
        }
    }
}
