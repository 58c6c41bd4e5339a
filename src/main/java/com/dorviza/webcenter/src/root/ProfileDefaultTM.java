package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.TypeAwareProperties;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Vector;

public interface ProfileDefaultTM
{
	public static final String JNDI_NAME = "webcenter/ejb/ProfileDefaultTM";

	/**
	 * save and load are overloaded. The ProfileDefault forms work on the whole object, the key
	 * forms on single values, and the TypeAwareProperties forms merge with caller defaults. The
	 * generic load reports whether the database load succeeded in the Pair's Boolean.
	 */
	public ProfileDefault save(String sessionId, ProfileDefault profDef)
		throws WebCenterRemoteException;

	/**
	 * Insert a key and value in the ProfileDefault
	 * 
	 * @param sessionId
	 * @param key
	 * @param value
	 * @throws WebCenterRemoteException
	 */
	public void insert(String sessionId, String key, String value)
			throws WebCenterRemoteException;

	/**
	 * Return a ProfileDefault List with WebCenter counters
	 * @param sessionId
	 * @return
	 * @throws WebCenterRemoteException
	 */
	public Vector<Counter> loadCounterList(String sessionId) throws WebCenterRemoteException;

	/**
	 * @param sessionId
	 * @return
	 */
	public ProfileDefault load(String sessionId) throws WebCenterRemoteException;
	
	/**
	 * Return a Hashtable with all profiledefaults with the values as key
	 */
	public Hashtable<String, String> loadKeys(String sessionId) throws WebCenterRemoteException;

	/**
	 * Load the value by key
	 * @param sessionId
	 * @param key
	 * @return
	 */
	public String load(String sessionId, String key) throws WebCenterRemoteException;

	/**
	 * Update a value by a key in the ProfileDefaults
	 */
	public ProfileDefault update(String sessionId, String key, String value) throws WebCenterRemoteException;
	
	/**
	 * Reads the time on the server side, which can differ from the caller's clock.
	 */
	public Timestamp getCurrentServerTime(String sessionId) throws WebCenterRemoteException;
	
	/**
	 * Load from database and merge with properties passed in as new Pair<>(false, defaults);
	 * @param sessionId
	 * @param defaults The properties object passed in from client side through RMI call
	 * @return Pair(false,merged) if load failed and object was initialized from defaults. Pair(true,merged) if load succeeded.
	 * @throws WebCenterRemoteException
	 */
	public <T extends TypeAwareProperties> Pair<Boolean,T> load(String sessionId,T defaults)
    throws WebCenterRemoteException;
	/**
	 * Save (update if existing, create if new) the given properties in the DB
	 * @param sessionId
	 * @param props
	 * @return the saved values
	 * @throws WebCenterRemoteException
	 */
	public TypeAwareProperties save(String sessionId, TypeAwareProperties props)
	throws WebCenterRemoteException;

	/**
	 * Reads the profile defaults the server keeps in memory anew from the database, after
	 * something (an import) wrote them there.
	 */
	public void invalidateCache() throws WebCenterRemoteException;

}
