package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * Every operation takes the calling user's ID first and reports failure as
 * WebCenterRemoteException.
 */
public interface ProjectTaskDocTM
{
    /**
     * Lookup name for this bean. Clients must use this exact string.
     */
    static final String JNDI_NAME = "webcenter/ejb/ProjectTaskDocTM";
    
    /**
     * Save a project task document instance.
     * 
     * @param projectTaskDoc 
     * @return ProjectTaskDoc 
     * @see ProjectTaskDoc 
     */
    ProjectTaskDoc save(String userID, ProjectTaskDoc projectTaskDoc) throws WebCenterRemoteException;
    
    /**
     * Find one project task document instance by uniqueID.
     * 
     * @param uniqueID 
     * @return ProjectTaskDoc 
     * @see ProjectTaskDoc 
     */
    ProjectTaskDoc findById(String userID, String uniqueID) throws WebCenterRemoteException;
    
    
    /**
     * Only the unique ID is passed, not the ProjectTaskDoc instance.
     */
    void markAsDeleted(String userID, String uniqueID) throws WebCenterRemoteException;

}
