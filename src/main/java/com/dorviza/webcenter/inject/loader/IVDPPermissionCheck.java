package com.dorviza.webcenter.inject.loader;

import com.dorviza.webcenter.vdp.permission.VDPPermission;

/**
 * The permissions the VDP code runs with on a project or a folder of it; the application and the workflow
 * engine bind their own.
 */
public interface IVDPPermissionCheck {

	VDPPermission getFolderPermission(String projectID, String folderID);

	VDPPermission getProjectPermission(String projectID);
}
