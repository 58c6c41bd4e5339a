/*
 * Grants view, add, checkout and download on every folder and project, whatever IDs are passed.
 */
package com.dorviza.webcenter.wfe.plugins.vdp.injection;

import com.dorviza.webcenter.inject.loader.IVDPPermissionCheck;
import com.dorviza.webcenter.vdp.permission.VDPPermission;
import com.dorviza.webcenter.vdp.permission.VDPPermissionType;

public class VDPWorkflowPermissionCheck implements IVDPPermissionCheck {

    /**
     * No other permission type is included.
     */
    private VDPPermission createWorkflowAdminPermission() {
        return new VDPPermission(VDPPermissionType.VIEW, VDPPermissionType.ADD, VDPPermissionType.CHECKOUT, VDPPermissionType.DOWNLOAD);
    }

    /**
     * Both IDs are ignored, so null or unknown IDs get the same grant.
     */
    @Override
    public VDPPermission getFolderPermission(String projectID, String folderID) {
        return createWorkflowAdminPermission();
    }

    @Override
    public VDPPermission getProjectPermission(String projectID) {
        return createWorkflowAdminPermission();
    }
}
