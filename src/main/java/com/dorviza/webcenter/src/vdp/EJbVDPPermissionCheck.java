/*
 * Answers VDP permission queries for the identity bound under the name "user": it authenticates
 * that identity through AccessControlMgr and wraps the permission EjbSetup reports for the folder
 * or project in a VDPPermission.
 */
package com.dorviza.webcenter.src.vdp;

import com.dorviza.webcenter.inject.loader.IVDPPermissionCheck;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.vdp.permission.VDPPermission;
import com.google.inject.Inject;
import com.google.inject.name.Named;

/**
 * translates EJbSetup's permission into VDP permission
 */
public class EJbVDPPermissionCheck implements IVDPPermissionCheck {
    @Inject
    private EjbSetup setup;

    @Inject
    @Named("user")
    private String userIdentity;

    @Override
    public VDPPermission getFolderPermission(String projectID, String folderID) {
        try {
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            // An identity that does not authenticate, like any exception thrown below, yields a
            // default-constructed VDPPermission, so callers get a permission object instead of an
            // error.
            if(aco == null) return new VDPPermission();
            return new VDPPermission(setup.getFolderPermission(aco, projectID, folderID));
        } catch (Exception e) {
            return new VDPPermission();
        }
    }

    @Override
    public VDPPermission getProjectPermission(String projectID) {
        try {
            // Authentication runs again on every call; the access control object is not kept in
            // this instance.
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            if(aco == null) return new VDPPermission();
            return new VDPPermission(setup.getProjectPermission(aco, projectID));
        } catch (Exception e) {
            return new VDPPermission();
        }
    }
}
