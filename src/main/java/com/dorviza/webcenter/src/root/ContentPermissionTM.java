/*
 * Declares content permission access: finding by object name, loading all, saving global
 * permissions with a history comment and other statuses, saving one by user name, and deleting by
 * session id.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;

import java.util.List;

public interface ContentPermissionTM {

	final public static String JNDI_NAME = "ContentPermissionTM";

	public ContentPermission findByName(String objectName, String sessionId);
	public List<ContentPermission> loadAllPermission(String sessionId);
	public void saveGlobalPermissions(String sessionId, ContentPermission[] ContentPermissions, HistoryVersionComment calcComment, List<ContentPermission> globalOtherStatuses);
	public void save(String userName, ContentPermission res);
	public void delete(String sessionId);
}
