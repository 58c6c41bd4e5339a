/*
 * Remote contract for project folders and their push-through configurations, bound under the JNDI
 * name below. Folders are saved, found and marked deleted, while push-through configs are a
 * separate record type that can be traced back to folders by config ID. Permission methods return
 * per-user and per-group views for a project folder, and document listing can reuse a permission
 * set loaded once per project.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.FolderGroupPermissionView;
import com.dorviza.webcenter.src.root.view.FolderUserPermissionView;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

public interface FolderTM {

	public static final String JNDI_NAME = "webcenter/ejb/FolderTM";
	
	Folder save(String userId, Folder folder) throws WebCenterRemoteException;

	PushThroughconfig savePushThroughFolder(String sessionId, PushThroughconfig ptc) throws WebCenterRemoteException;
	
	void deletePushThroughFolder(String userId, String id) throws WebCenterRemoteException;

	Vector<PushThroughconfig> loadPushThroughFolders(String userId, boolean schedulerInitialized) throws WebCenterRemoteException;

	PushThroughconfig findPushThroughFolderByID(String userId, String id) throws WebCenterRemoteException;

	Folder findById(String sessionId, String id) throws WebCenterRemoteException;
	
	Folder loadByFolderNameAndProject(String sessionId, String name, String projectId) throws WebCenterRemoteException;

	/**
	 * Reverse lookup from a push-through config ID to the folders that use it.
	 */
	Vector<Folder> loadFoldersByPushThroughConfigID(String userId, String id) throws WebCenterRemoteException;
	
	void markAsDeleted(String sessionId, String id) throws WebCenterRemoteException;

	Vector<FolderUserPermissionView> loadProjectUserMembersFolderPermissions(String sessionId, String projectId, String folderId) throws WebCenterRemoteException;

	Vector<String> loadUserViewPermissions(String sessionId, String projectId, String folderId) throws WebCenterRemoteException;

	Vector<FolderGroupPermissionView> loadProjectGroupMembersFolderPermissions(String sessionId, String projectId, String folderId) throws WebCenterRemoteException;

	Vector<FolderUserPermission> loadEffectiveFolderPermissions(String sessionId, String projectID) throws WebCenterRemoteException;

	Vector<Folder> loadProjectFoldersForUploadingByUser(String userId, String projectId) throws WebCenterRemoteException;

	Vector<DocVersionPair> loadFolderDocList(String sessionId, String projectId, String folderId, Vector<Criteria> criteria) throws WebCenterRemoteException;
	
	/**
	 * Takes the FolderUserPermission vector that loadEffectiveFolderPermissions returns, so one
	 * permission load per project can serve many folders; like the next method, it declares no
	 * checked WebCenterRemoteException.
	 */
	Vector<Document> loadFolderDocuments(String userId, String projectId, String folderId, Vector<FolderUserPermission> effectiveFolderPermissions);

	boolean checkDestinationUNCsAccessibility(String sessionId, boolean isSuperAdminOperation);
	
}
