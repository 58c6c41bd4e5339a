package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

/**
 * @ejb.bean name="RestrictedSetTM"
 * type="Stateless"
 * jndi-name="webcenter/ejb/RestrictedSetTM"
 * view-type="remote"
 * transaction-type="Container"
 * @ejb.transaction type = "Required"
 * @ejb.permission role-name="CONTRIB"
 */
public interface RestrictedSetTM {
    /**
     * This constant must equal the jndi-name in the ejb.bean tag above; changing one without the
     * other breaks lookups at run time. The tags declare a stateless remote bean with
     * container-managed transactions of type Required, callable by the CONTRIB role.
     * setValuesFromString expects its values joined with newlines, so one value per line.
     * loadValues returns an empty Vector, not null, when a set has no values. markAsDeletedForce
     * removes a set even while attributes or plugin definitions still use it.
     */
    public static final String JNDI_NAME = "webcenter/ejb/RestrictedSetTM";

    /**
     * Saves the {@link RestrictedSet} to the DB, creating if not found
     *
     * @param sessionKey    the session key
     * @param restrictedSet the {@link RestrictedSet} to be saved
     * @return the saved {@link RestrictedSet}
     * @throws WebCenterRemoteException if some persistence error occurs
     */
    public RestrictedSet save(String sessionKey, RestrictedSet restrictedSet) throws WebCenterRemoteException;

    /**
     * Return the {@link RestrictedSet} having the specified <tt>id</tt>
     *
     * @param sessionKey the session key
     * @param id         the id of the {@link RestrictedSet} to be loaded
     * @return the {@link RestrictedSet} having the specified <tt>id</tt>
     * @throws WebCenterRemoteException if some persistence error occurs
     */
    public RestrictedSet findById(String sessionKey, String id) throws WebCenterRemoteException;

    /**
     * Marks as deleted the {@link RestrictedSet} having the specified <tt>id</tt>
     *
     * @param sessionKey the session key
     * @param id         the id of the {@link RestrictedSet} to be marked as deleted
     * @throws WebCenterRemoteException if some persistence error occurs
     */
    public void markAsDeleted(String sessionKey, String id) throws WebCenterRemoteException;
    /**
     * Marks as deleted the {@link RestrictedSet} having the specified <tt>id</tt>
     * Even if the {@link RestrictedSet} is used by some attributes or plugin definitions
     * 
     * @param sessionKey the session key
     * @param id         the id of the {@link RestrictedSet} to be marked as deleted
     * @throws WebCenterRemoteException if some persistence error occurs
     */
    public void markAsDeletedForce(String sessionKey, String id) throws WebCenterRemoteException;
    
    /**
     * Sets the set values from the string as passed by the client
     * 
     * @param sessionKey the session key
     * @param id the id of the {@link RestrictedSet} on which to set values
     * @param values the values for this set as a string. Values are separated by <b>\n</b> (newline)
     * @throws WebCenterRemoteException if some persistence error occurs
     */
    public void setValuesFromString(String sessionKey, String id, String values, String defaultValue) throws WebCenterRemoteException;
    
    
    /**
     * Returns all values for this restrictedSet
     * 
     * @param sessionKey the session key
     * @param id the id of the {@link RestrictedSet} on which to load values
     * @return a Vector of Strings, i.e. the values.  This Vector will have 0 elements if no values found.
     * @throws WebCenterRemoteException if some persistence error occurs
     */
    public Vector loadValues(String sessionKey, String id) throws WebCenterRemoteException;
    
    /**
     * Returns the {@link RestrictedSet} having the specified <tt>id</tt>, including values
     *
     * @param sessionKey the session key
     * @param id the id of the {@link RestrictedSet} to be loaded
     * @return the {@link RestrictedSet} having the specified <tt>id</tt>
     * @throws WebCenterRemoteException if some persistence error occurs
     */
    public RestrictedSet loadRestrictedSetWithValues(String sessionKey, String id) throws WebCenterRemoteException;
}
