package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.view.SessionTrackerView;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;

/**
 * A class for managing the session tracking entities.
 *
 * @ejb.bean name="SessionTrackerMgrTM"
 * type="Stateless"
 * jndi-name="webcenter/ejb/SessionTrackerMgrTM"
 * view-type="remote"
 * transaction-type="Container"
 * @ejb.transaction type = "Required"
 */
public interface SessionTrackerMgrTM {
    /**
     * This constant is the lookup string for this bean and must equal the jndi-name in the
     * ejb.bean tag above. getSessionTrackersIn returns a Triplet of the total tracker count, the
     * loaded page of trackers, and a flag telling whether more trackers remain.
     * getSystemUserLoadInfoIn returns only the list and that flag, and takes its detail switch as
     * an int, whereas getSessionTrackersIn takes it as a boolean.
     */
    public static final String JNDI_NAME = "webcenter/ejb/SessionTrackerMgrTM";

    /**
     * Logout the user in the specified session. Updates the SessionTracker that tracks the specified session.
     *
     * @param aSessionKey  token for session retrieval
     * @param aLogoutBy criteria
     * @throws WebCenterRemoteException
     */
    public void closeSessionTracker(String aSessionKey, LoginMethod.LogoutBy aLogoutBy) throws WebCenterRemoteException;

    /**
     * Track the specified session by persisting the specified tracker.
     *
     * @param aSessionKey token for session retrieval
     * @param aSessaionTracker the tracker to persist
     * @throws WebCenterRemoteException
     */
    public void trackSession(String aSessionKey, SessionTracker aSessaionTracker) throws WebCenterRemoteException;

    /**
     * Load session trackers up to the specified limit.
     *
     * @param aSessionKey token for session retrieval
     * @param aFilter  a map of paramerter types and the values to match
     * @return a trio: the total session tracker count, the requested session tracker list, and a flag stating whether there are more session trackers to load
     * @throws WebCenterRemoteException
     */
    public Triplet<Integer, List<SessionTrackerView>, Boolean> getSessionTrackersIn(String aSessionKey, AdvancedLoginTrackingFilter aFilter) throws WebCenterRemoteException;

    /**
     * Load session trackers up to the specified limit.
     *
     * @param aSessionKey token for session retrieval
     * @param aFilter  a map of paramerter types and the values to match
     * @param aLoadDetailed whether we need details loaded like the DS license count and the user group
     * @return a trio: the total session tracker count, the requested session tracker list, and a flag stating whether there are more session trackers to load
     * @throws WebCenterRemoteException
     */
    public Triplet<Integer, List<SessionTrackerView>, Boolean> getSessionTrackersIn(String aSessionKey, AdvancedLoginTrackingFilter aFilter, boolean aLoadDetailed) throws WebCenterRemoteException;

    /**
    *
    * @param aSessionKey
    * @param aFilter
    * @param aLoadDetailed
    * @return a pair: the requested session tracker list and a flag stating whether there are more session trackers to load
    * @throws WebCenterRemoteException
    */
    public Pair<List<SystemUserLoadInfo>, Boolean> getSystemUserLoadInfoIn(String aSessionKey, BasicLoginTrackingFilter aFilter, int aLoadDetailed) throws WebCenterRemoteException;
}
