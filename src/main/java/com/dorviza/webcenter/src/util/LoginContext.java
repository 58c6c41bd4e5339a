package com.dorviza.webcenter.src.util;

import com.dorviza.wcr.urid.URID;
import com.dorviza.wcr.urid.UridUtil;
import com.dorviza.webcenter.enums.JwtTokenType;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.base.Objects;

import jakarta.enterprise.context.RequestScoped;
import jakarta.inject.Inject;

import java.util.Optional;

/**
 * The LoginContext defines the control object that load the AccessControlObject from the submitted user loginID.
 */
@RequestScoped
public class LoginContext {
    private String userIdentity;
    private AccessControlObject aco;
    private Operator operator;
    private CustomPermissionContext customPermissionContext = null;

    @Inject
    private AccessControlMgr acoMgr;

    /**
     * Sets the user identity.
     * If already set, this operation checks if the same identity is used.
     * In case a different identity is used, an exception is thrown.
     *
     * @param userIdentity user identity to be used.
     */
    public void configureUserIdentity(String userIdentity) {
        // Once set, the identity is fixed for the rest of the request. Setting the same value
        // again does nothing, and a different value throws. Passing null while unset leaves the
        // identity unset.
        if (this.userIdentity != null) {
            if (!Objects.equal(userIdentity, this.userIdentity))
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "User Identity already set to a different identifier");
        } else
            this.userIdentity = userIdentity;
    }

    /**
     * @return the user identity
     */
    public String getLoginID() {
        // A remote caller's identity comes as the URID of the request context, which its
        // ClientContextInserter sent along and ClientContextExtractor put in place.
        URID urid = UridUtil.getUrid();
        if (userIdentity == null && urid != null && urid.getEncryptedID() != null)
            configureUserIdentity(urid.getEncryptedID().toString());
        // Every lookup depends on a configured login id, so calling any accessor without one
        // fails with PERMISSION_DENIED.
        if (userIdentity == null)
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "No login id configured");
        return userIdentity;
    }

    /**
     * Returns the AccessControlObject for the user identity
     *
     * @return the AccessControlObject
     */
    public AccessControlObject getAco() {
        return aco().orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "No access control object registered"));
    }

    /**
     * @return user id that is set in the AccessControlObject attached to registered user identity.
     */
    public String getLoginUserID() {
        return getAco().getUserProfile().getUserID();

    }

    /**
     * @return the operator attached to the Access Control Object attached to registered user identity
     */
    public Operator getOperator() {
        // Resolved once per request and then reused. This first call goes through getAco and
        // throws if authentication failed.
        if (operator == null) {
            operator = acoMgr.getOperator(getAco());
        }
        return operator;
    }

    /**
     * Authenticates lazily and caches the result. A null result is not cached, so each later call
     * retries authenticate.
     */
    private Optional<AccessControlObject> aco() {
        String login = getLoginID();
        if (aco == null) {
            aco = acoMgr.authenticate(login);
        }
        return Optional.ofNullable(aco);
    }

    /**
     * @return true if request is initiated form a cloud service
     */
    public boolean isCloudCall() {
        // This still throws when no login id is configured; false is returned only when
        // authentication yields no object.
        var optAco = aco();
        if (!optAco.isPresent()) return false;
        return (optAco.get().getPermissionContext().getCloudCallID().isPresent() && optAco.get().getPermissionContext().getTokenType().filter(JwtTokenType.CLOUD::equals).isPresent());
    }

    /**
     * @return the custom permission context associated to this login context
     */
    public CustomPermissionContext getCustomPermissionContext() {
        // Created on first access and shared for the rest of this request-scoped context.
        if (customPermissionContext == null) {
            customPermissionContext = new CustomPermissionContext();
        }
        return customPermissionContext;
    }

}
