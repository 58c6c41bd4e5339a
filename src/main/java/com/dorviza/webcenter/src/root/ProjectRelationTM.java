/*
 * Declares the remote contract for links between projects: looking up a relation by one or two
 * project IDs, listing a project's parents or children as Project objects or as ID strings, saving
 * and deleting links singly or by list, and reacting to a change in a project's children. Most
 * calls take a session ID first and may throw WebCenterRemoteException.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;

/**
 * ProjectRelationMgr EJB interface
 */
public interface ProjectRelationTM {
    /**
     * Interface fields are implicitly public static final, so callers read this name without an
     * instance.
     */
    String JNDI_NAME = "webcenter/ejb/ProjectRelationTM";

    public ProjectRelation findProjectRelation(String sessionId, String projectId)
            throws WebCenterRemoteException;

    /**
     * Takes the same pair of IDs as the two-ID delete below.
     */
    public ProjectRelation findProjectRelation(String sessionId, String projectId, String relatedProjectId)
            throws WebCenterRemoteException;

    public List<Project> findProjectChildren(String sessionId, String projectId)
            throws WebCenterRemoteException;

    public List<Project> findProjectParents(String sessionId, String projectId)
            throws WebCenterRemoteException;

    public List<String> findProjectChildrenIds(String sessionId, String projectId)
            throws WebCenterRemoteException;

    public List<String> findProjectParentsIds(String sessionId, String projectId)
            throws WebCenterRemoteException;

    public ProjectRelation save(String sessionId, ProjectRelation projectRelationRet)
            throws WebCenterRemoteException;


    /** Saves project parent project ID's.
     */
    public void saveProjectParents(String sessionId, String projectId, List<String> parentIds)
            throws WebCenterRemoteException;

    public void saveProjectChildren(String sessionId, String projectId, List<String> childIds)
            throws WebCenterRemoteException;

    public void delete(String sessionId, String projectId, String relatedProjectId)
            throws WebCenterRemoteException;

    public void deleteProjectParents(String sessionId, String projectId, List<String> parentIds)
            throws WebCenterRemoteException;

    public void deleteProjectChildren(String sessionId, String projectId, List<String> childIds)
            throws WebCenterRemoteException;

    /**
     * Needs both the old and new children lists, so a caller has to keep the list from before the
     * change; unlike the other calls it takes an Operator and AppContext instead of a session ID
     * and throws plain Exception.
     */
    public void handleChangeEvent(Operator operator,
            AppContext appContext, List<Project> oldRelChildren, List<Project> newRelChildren, Project selectedProject)
                    throws Exception;
}
