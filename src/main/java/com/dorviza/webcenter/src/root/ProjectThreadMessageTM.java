package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

/**
 * Every operation takes the calling user's ID first and reports failure as
 * WebCenterRemoteException.
 */
public interface ProjectThreadMessageTM
{
    static final String JNDI_NAME = "webcenter/ejb/ProjectThreadMessageTM";

    /**
     * Save a project thread message.
     * 
     * @param threadMessage 
     * @return ProjectThreadMessage 
     * @see ProjectThreadMessage
     */
    ProjectThreadMessage save(String userID, ProjectThreadMessage threadMessage) throws WebCenterRemoteException;
    
    /**
     * Find one project thread message instance by uniqueID. 
     * 
     * @param uniqueID 
     * @return ProjectThreadMessage
     */
    ProjectThreadMessage findById(String userID, String uniqueID) throws WebCenterRemoteException;
    
    void markAsDeleted(String userID, String uniqueID) throws WebCenterRemoteException;

    /**
     * Returns a raw Vector, so the element type is not declared and callers must cast.
     */
    Vector loadMessages(String userID, String projectId,String threadID) throws WebCenterRemoteException;

    /**
     * startIndex and pageSize select one page. The thread and the project are both identified.
     */
    Vector loadMessagesByPage(String userID, String projectID, String threadID, int startIndex, int pageSize) throws WebCenterRemoteException;

    /**
     * Total message count as a long, for use alongside the paged load.
     */
    long getMessagesTotal(String userID, String projectID, String threadID) throws WebCenterRemoteException;

}
