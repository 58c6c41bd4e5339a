package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Remote read-only manager for restricted sets; saving and deleting live in RestrictedSetTM. The
 * filter parameters are raw Vectors, so element types are not checked at compile time. The
 * modified-since date is passed as a long rather than a Timestamp.
 */
public interface RestrictedSetMgrTM {
    /**
     * This is the lookup string for this bean. It has to match the name under which the bean is
     * bound, or clients fail at run time.
     */
    public static final String JNDI_NAME = "webcenter/ejb/RestrictedSetMgrTM";

    /**
     * Returns the whole list of non-deleted {@link RestrictedSet}'s
     * If <tt>filter</tt> is not <tt>null</tt> and is not empty
     * then returns the list of filtered {@link RestrictedSet}'s
     *
     * @param sessionKey the session key
     * @param filter     the filter
     * @return the list of non-deleted {@link RestrictedSet}'s
     * @throws WebCenterRemoteException if some persistence error occurs
     */
    public Vector<RestrictedSet> loadList(String sessionKey, Vector filter) throws WebCenterRemoteException;


    /**
     * Loads {@link RestrictedSet}'s having the specified ids.
     *
     * @param sessionKey   the session key
     * @param ids the ids of {@link RestrictedSet}'s to be loaded
     * @return {@link RestrictedSet}'s having the specified ids
     * @throws WebCenterRemoteException if some persistence error occurs
     */
    public Vector<RestrictedSet> loadSpecificList(String sessionKey, Vector<String> ids) throws WebCenterRemoteException;


    /**
     * Returns the whole list of non-deleted {@link RestrictedSet}'s with values, modified since the <tt>modifiedDate</tt>
     *
     * @param sessionKey the session key
     * @param modifiedDate the modified date
     * @return the list of non-deleted {@link RestrictedSet}'s
     * @throws WebCenterRemoteException if some persistence error occurs
     */
    public Vector<RestrictedSet> loadListWithValuesModifiedSince(String sessionKey, long modifiedDate) throws WebCenterRemoteException;

    /**
     * Returns the whole list of non-deleted {@link RestrictedSet}'s in a Hashtable
     * with the <tt>id</tt> as the key
     * If <tt>filter</tt> is not <tt>null</tt> and is not empty
     * then returns the list of filtered {@link RestrictedSet}'s
     *
     * @param sessionKey the session key
     * @param filter     the filter
     * @return the list of non-deleted {@link RestrictedSet}'s
     * @throws WebCenterRemoteException if some persistence error occurs
     */
    public Hashtable<String, RestrictedSet> loadTableWithValues(String sessionKey, Vector filter) throws WebCenterRemoteException;

}
