package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

public interface ProjectThreadTM
{
    static final String JNDI_NAME = "webcenter/ejb/ProjectThreadTM";

    /**
     * Save a project thread instance.
     * 
     * @param projectThread 
     * @return ProjectThread 
     * @see ProjectThread 
     */
    ProjectThread save(String userID, ProjectThread projectThread) throws WebCenterRemoteException;
    
    /**
     * Find one project thread instance by uniqueID.
     * 
     * @param uniqueID 
     * @return ProjectThread 
     * @see ProjectThread 
     */
    ProjectThread findById(String userID, String uniqueID) throws WebCenterRemoteException;

    /**
     * Returns a raw Vector, so callers must cast its elements.
     */
    Vector loadThreads(String userID, String projectID) throws WebCenterRemoteException;

    /**
     * startIndex and pageSize select one page. getThreadsTotal gives the count across pages.
     */
    Vector loadThreadsByPage(String userID, String projectID, int startIndex, int pageSize) throws WebCenterRemoteException;

    long getThreadsTotal(String userID, String projectID) throws WebCenterRemoteException;

    void markAsDeleted(String userID, String uniqueID) throws WebCenterRemoteException;

    /**
     * threadIDs is a raw Vector, so its element type is not enforced at compile time.
     */
    void deleteThreads(String userID, Vector threadIDs) throws WebCenterRemoteException;
    
}
