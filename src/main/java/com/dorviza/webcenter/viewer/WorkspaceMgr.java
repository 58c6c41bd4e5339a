/*
 * Declares workspace operations carried out for a given user: loading workspaces by id, for all of
 * a user's workspaces or for a document version, saving, deleting and looking up dependencies,
 * plus one migration of viewer style preferences. Every method can throw WebCenterRemoteException.
 */
package com.dorviza.webcenter.viewer;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Collection;
import java.util.List;

public interface WorkspaceMgr {

    public static final String JNDI_NAME = "WorkspaceMgr";

    public List<Workspace> loadWorkspacesByIds(String userId, Collection<String> workspaceIds) throws WebCenterRemoteException;

    public List<Workspace> loadWorkspaces(String userId) throws WebCenterRemoteException;

    public List<String> loadWorkspaceIdsForDocumentVersion(String userId, String docVersionId) throws WebCenterRemoteException;

    public Workspace save(String userId, Workspace workspace) throws WebCenterRemoteException;

    public void delete(String userId, String workspaceId) throws WebCenterRemoteException;

    public WorkspaceDependencies getWorkspaceDependencies(String userId, String workspaceId) throws WebCenterRemoteException;

    /**
     * Takes no user id, unlike every other method here, so it is not scoped to one user's
     * workspaces.
     */
    public void migrateViewerStylePreferenceToWorkspaces() throws WebCenterRemoteException;
}
