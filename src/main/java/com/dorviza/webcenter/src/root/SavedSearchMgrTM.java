package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibility;
import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibilityView;
import com.dorviza.webcenter.src.filter.Criteria;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

/**
 * SavedSearch management methods.
 *
 *
 * @ejb.bean name="SavedSearchMgrTM"
 * type="Stateless"
 * jndi-name="webcenter/ejb/SavedSearchMgrTM"
 * view-type="remote"
 * transaction-type="Container"
 * @ejb.transaction type = "Required"
 * @ejb.permission role-name="CONTRIB"
 */
public interface SavedSearchMgrTM {
    /**
     * JNDI lookup name for this MgrTM.
     *
     * jndi-name="webcenter/ejb/SavedSearchMgrTM"
     */
    public static final String JNDI_NAME = "webcenter/ejb/SavedSearchMgrTM";

    /**
     * Returns the personal list of non-deleted {@link SavedSearch}es,
     * filtered according to the criteria.
     * @param aSessionKey the session key
     * @param aCriteria criteria
     * @return the list of non-deleted {@link SavedSearch}s
     * @throws WebCenterRemoteException if some persistence error occurs
     */
    public Vector<SavedSearch> loadList(String aSessionKey, Vector<Criteria> aCriteria) throws WebCenterRemoteException;

    /**
     * Returns the global list of non-deleted {@link SavedSearch}es,
     * filtered according to the aSavedSearchIds param.
     * @param aSessionKey the session key
     * @param aSavedSearchIds ids filter
     * @return the list of non-deleted {@link SavedSearch}s
     */
    public Vector<SavedSearch> loadGlobalListByIDs(String aSessionKey, Vector<String> aSavedSearchIds);

    public Vector<SavedSearch> loadGlobalListByNames(String aSessionKey, Vector<String> aSavedSearchNames);

    /**
     * Returns the personal list of non-deleted {@link SavedSearch}es,
     * modified since the provided date.
     * The date is a long instead of a Timestamp because the latter
     * does not survive the crossing of the client-server boundary.
     *
     * @param aSessionKey the session's key
     * @param aFromDate the minimum date for the modification date of the items returned
     * @return the list of non-deleted {@link SavedSearch}s
     * @throws WebCenterRemoteException if some persistence error occurs
     */
    public Vector<SavedSearch> loadListModifiedSince(String aSessionKey, long aFromDate) throws WebCenterRemoteException;



    /**
     * Returns the global list of non-deleted (unless specified otherwise) {@link SavedSearch}es.
     * Context is set from client side.
     *
     * @param aSessionKey the session's key
     * @param aIncludeDeleted whether or not to include deleted items in the list
     * @return the list of non-deleted {@link SavedSearch}s
     * @throws WebCenterRemoteException if some persistence error occurs
     */
    public Vector<SavedSearch> loadGlobalsList(String aSessionKey, boolean aIncludeDeleted) throws WebCenterRemoteException;

    /**
     * Returns the global list of non-deleted {@link SavedSearch}es,
     * modified since the provided date.
     * The date is a long instead of a Timestamp because the latter
     * does not survive the crossing of the client-server boundary.
     * Context is set from client side.
     *
     * @param aSessionKey the session's key
     * @param aFromDate the minimum date for the modification date of the items returned
     * @return the list of non-deleted {@link SavedSearch}s
     * @throws WebCenterRemoteException if some persistence error occurs
     */
    public Vector<SavedSearch> loadGlobalsListModifiedSince(String aSessionKey, long aFromDate) throws WebCenterRemoteException;
    
    /**
     * Returns the list of non-deleted {@link SavedSearch}es,
     * filtered according to the criteria.
     * Context is set from client side.
     *
     * @param aSessionKey the session's key
     * @param aCriteria the filter criteria
     * @return the list of non-deleted {@link SavedSearch}s
     * @throws WebCenterRemoteException if some persistence error occurs*/
    public Vector<SavedSearch> loadGlobalsList(String aSessionKey, Vector<Criteria> aCriteria) throws WebCenterRemoteException;


    /** Updates visibility top be used with globals only. Field `user` will be in DB only in admin tab.
     *
     * The role id of {@link SavedSearchVisibility} will have corresponding public variable
     * {@link SavedSearch#ADMIN}, or {@link SavedSearch#CONTRIB}, or {@link SavedSearch#VIEWER}
     * or {@link SavedSearch#ACCOUNT} or {@link SavedSearch#VISITOR}
     *
     * @param aSessionKey session key
     * @param aVisibilityList list of visibility items to save
     * @param aSSId global saved search
     */
    public void saveSavedSearchVisibilityList(String aSessionKey, Vector<SavedSearchVisibility> aVisibilityList,
                                          String aSSId);

    /**
     * Get visibility values list for saved search.
     *
     * @param aSessionKey session key
     * @param aSSId saved search id
     * @return visibility values list for saved search.
     */
    public Vector<SavedSearchVisibilityView> loadVisibilityListForSavedSearch(String aSessionKey, String aSSId);

    /**
     * Get ids for Global SavedSearch which are visible for current User (used for Globals tab view)
     *
     * @param aSessionKey
     * @param aGlobalSearches
     * @return
     */
    public Vector<SavedSearch> filterGlobalSavedSearchesByVisibility(String aSessionKey, Vector<SavedSearch> aGlobalSearches);

    /**
     * Initialize Global search with CONTRIBUTOR visiblity if SavedSearch lacks visibility options
     * @param aSessionKey
     * @param aSearch
     */
    public void initializeSearchWithSmartNameVisibility(String aSessionKey, SavedSearch aSearch);
}
