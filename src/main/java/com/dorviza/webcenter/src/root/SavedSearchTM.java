package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * SavedSearch transactions methods.
 *
 *
 * @ejb.bean name="SavedSearchTM"
 * type="Stateless"
 * jndi-name="webcenter/ejb/SavedSearchTM"
 * view-type="remote"
 * transaction-type="Container"
 * @ejb.transaction type = "Required"
 * @ejb.permission role-name="CONTRIB"
 */
public interface SavedSearchTM {
    /**
     * JNDI lookup name for this TM.
     * 
     * jndi-name="webcenter/ejb/SavedSearchTM"
     */
    public static final String JNDI_NAME = "webcenter/ejb/SavedSearchTM";

 	/**
     * Saves a {@link SavedSearch} to the database.
     * Creates a new {@link SavedSearch} if none is found.
     *
     * @param aSessionKey the session's key
     * @param aSearch the {@link SavedSearch} to save
     * @return the saved {@link SavedSearch}
     * @throws WebCenterRemoteException if some persistence error occurs
     */
    public SavedSearch save(String aSessionKey, SavedSearch aSearch) throws WebCenterRemoteException;

    /**
     * Saves a {@link SavedSearch} as {@link #save(String, SavedSearch)} does and records the change
     * (created or changed) with the version comment; sourceSavedSearchName names the search it was
     * made from, if any.
     */
    public SavedSearch save(String aSessionKey, SavedSearch aSearch, HistoryVersionComment aComment, String sourceSavedSearchName)
            throws WebCenterRemoteException;

    /**
     * Find the {@link SavedSearch}having the specified <tt>aID</tt>.
     *
     * @param aSessionKey the session's key
     * @param aID	the search's <tt>aID</tt>
     * @return the {@link SavedSearch}having the specified <tt>aID</tt>
     * @throws WebCenterRemoteException if some persistence error occurs
     */
    public SavedSearch findById(String aSessionKey, String aID) throws WebCenterRemoteException;

    /**
     * Find the  <b>personal</b> saved search having the specified name
     * @param aSessionKey the session's key
     * @param aSavedSearchName the search'a name
     * @return personal {@link SavedSearch} with given name
     * @throws WebCenterRemoteException
     */
    public SavedSearch findPersonalSavedSearchByName(String aSessionKey, String aSavedSearchName) throws WebCenterRemoteException;

    /**
     * Find the <b>global</b> saved search having the specified name.
     *
     * @param aSessionKey
     * @param aSavedSearchName the name
     * @return
     * @throws WebCenterRemoteException
     */
    public SavedSearch findGlobalSavedSearchByName(String aSessionKey, String aSavedSearchName) throws WebCenterRemoteException;

    /**
     * Mark as deleted the {@link SavedSearch} having the specified <tt>aID</tt>.
     *
     * @param aSessionKey the session's key
     * @param aID the search's <tt>aID</tt>
     * @throws WebCenterRemoteException if some persistence error occurs
     */
    public void markAsDeleted(String aSessionKey, String aID) throws WebCenterRemoteException;

    /**
     * Marks search as global or user-only. Search is removed from other's user list if global, and authorized user
     * is title smartname attribute for initialization.
     *
     * @param aSessionKey the session's key
     * @param aID
     * @throws WebCenterRemoteException if some persistence error occurs
     */
    public void changeSearchScope(String aSessionKey, String aID) throws WebCenterRemoteException;

    /**
     * Find the <b>personal</b> or <b>global</b> saved search having the specified name.
     *
     * @param aSessionKey
     * @param aSavedSearchName the name
     * @return
     * @throws WebCenterRemoteException
     */
    public SavedSearch findSavedSearchByName(String aSessionKey, String aSavedSearchName) throws WebCenterRemoteException;
}
