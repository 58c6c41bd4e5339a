package com.dorviza.webcenter.permissions;

import com.dorviza.webcenter.src.util.PermissionChecker;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

/**
 * This Stateless EJB holds a {@link PermissionChecker}.
 * Within this bean we have the EJB privileges to check user permissions and roles.
 * Entities should include this Stateless session bean to expose functions to check user permissions and roles.
 * <br/>
 * The permission checker is passed as parameter.
 *
 * @see PermissionChecker
 */
@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class PermissionContextBean {
    /**
     * The one injected checker is handed to every caller's logic as an argument, so callers never
     * need their own reference to it.
     */
    @Inject
    private PermissionChecker permissionChecker;

    /**
     * Wraps the `logic` function with the user permissions and roles to execute a controlled method.
     *
     * @param logic The business logic that will be executed with the user permissions and roles.
     * @throws WebCenterRemoteException
     */
    public <T> T withPerm(Perm<T> logic) {
        // withPerm declares no checked exception, so anything the logic throws has to leave
        // through WebCenterRemoteException.wrap.
        return WebCenterRemoteException.wrap(() -> logic.apply(permissionChecker));
    }

    /**
     * Wraps the `logic` function with the user permissions and roles to execute a controlled method.
     *
     * @param logic The business logic that will be executed with the user permissions and roles.
     * @throws WebCenterRemoteException
     */
    public void withPermNoReturn(PermNoReturn logic) {
        WebCenterRemoteException.wrapNoReturn(() -> logic.apply(permissionChecker));
    }

    @FunctionalInterface
    public interface Perm<T> {
        /**
         * Declared to throw Exception so that business logic can throw checked exceptions without
         * catching them itself.
         */
        T apply(PermissionChecker ctx) throws Exception;
    }

    @FunctionalInterface
    public interface PermNoReturn {
        void apply(PermissionChecker ctx) throws Exception;
    }
}
