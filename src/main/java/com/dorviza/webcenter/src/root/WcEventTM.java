package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.filter.Criteria;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Session Bean Remote Interface.
 * 
 */

public interface WcEventTM {
    String JNDI_NAME = "webcenter/ejb/WcEventTM";

    /**
     * @param criteria contains the collection of Criteria that must be satisfied (in AND conjuction)
     */
    Vector<WcEvent> loadWcEventDefaults(String sessionId, Vector<Criteria> criteria) throws WebCenterRemoteException;

    /**
     * Changes the default events; the per-project set is changed through changeProjectEvents.
     */
    void changeDefaultEvents(String sessionId, Vector<WcEvent> rsSetOfEventsToBeChanged) throws WebCenterRemoteException;

    /**
     * loads the list of a project's wc events definition
     * @param projectId the id of the project which has the wce
     */
    Vector<ProjectWcEvent> loadProjectWcEventDefinitions(String sessionId, String projectId) throws WebCenterRemoteException;

    void changeProjectEvents(String sessionId, String projectId, Vector<ProjectWcEvent> wcEventsToBeUpdated) throws WebCenterRemoteException;

    void restoreDefaultEvents(String sessionId, String projectId) throws WebCenterRemoteException;

    /**
     * This overload narrows the restore to a single wcEventType.
     */
    void restoreDefaultEvents(String sessionId, String projectId, String wcEventType) throws WebCenterRemoteException;

    public int notifyAtProjectEvent(String sessionId, String projectId, String eventId) throws WebCenterRemoteException;

    /**
     * Answers for several event ids in one call. The result is a Hashtable of Boolean values keyed
     * by String.
     */
    public Hashtable<String, Boolean> isFireProjectHistoryEvent(String sessionId, Vector<String> projectIDList, String eventID) throws WebCenterRemoteException;
}
