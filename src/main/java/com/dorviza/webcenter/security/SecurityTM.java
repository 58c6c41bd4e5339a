/*
 * Declares two permission checks on documents and projects, each in a session-based form that can
 * throw WebCenterRemoteException and a Local form with neither a session ID nor a checked
 * exception.
 */
package com.dorviza.webcenter.security;

import com.dorviza.webcenter.src.root.Project;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Collection;
import java.util.List;

public interface SecurityTM {

    public static final String JNDI_NAME = "webcenter/ejb/SecurityTM";

    public boolean canDeleteDocumentWithApprovalActions(String sessionID, String actorID, String docVersionID) throws WebCenterRemoteException ;
    public boolean allowDocumentOperationsOnInactiveProjects (String sessionID, Project project, String groupID) throws WebCenterRemoteException ;
    /**
     * Takes no session ID and returns a list of strings for the given project IDs; it declares no
     * checked exception.
     */
    public List<String> checkDeleteProjectsWithDocumentsWithApprovalActions(String actorID, Collection<String> projectIDList);

    public boolean canDeleteDocumentWithApprovalActionsLocal(String documentID);
    public boolean allowDocumentOperationsOnInactiveProjectsLocal(Project project);

}
