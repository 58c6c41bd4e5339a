package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.LocationView;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.Vector;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * A local interface to a trade manager dedicated to the
 * manipulation of Location data
 * 
 */
public interface LocationTM
{
	/**
	 * Lookup name for this bean. Every caller that finds the bean through this constant depends on
	 * this exact string, so changing it breaks those lookups.
	 */
	public static final String JNDI_NAME =
			"webcenter/ejb/LocationTM";

	/**
	 * Saves a location into the datastore
	 * 
	 * @param sessionId
	 * @param location
	 * @return Location (if successfully saved)
	 */
	public Location save(String sessionId, Location location)
			throws WebCenterRemoteException;

	/**
	 * Loads a location form the datastore
	 * 
	 * @param sessionId
	 * @param locId
	 * @return Location (if successfully found)
	 * @throws WebCenterRemoteException
	 */
	public Location findById(String sessionId, String locId)
			throws WebCenterRemoteException;

	/**
	 * Loads a location without security check (for internal system use)
	 * 
	 * @param locId
	 * @return Location (if successfully found)
	 * @throws WebCenterRemoteException *
	 */
	public Location findByIdLocal(String locId) throws WebCenterRemoteException;

	/**
	 * Loads a location by name and company id
	 * @param name
	 * @param companyId
	 * @return Location (if successfully found)
	 * @throws WebCenterRemoteException
	 */
	public Location findByNameAndCompany(String sessionId, String name,
			String companyId) throws WebCenterRemoteException;

	/**
	 * Loads a location details View
	 * 
	 * @param locId
	 * @return locationView
	 * @throws WebCenterRemoteException
	 */
	public LocationView loadLocationView(String sessionId, String locId)
			throws WebCenterRemoteException;

	/**
	 * Marks a location as "deleted"
	 * 
	 * @param sessionId
	 * @param locationId
	 * @throws WebCenterRemoteException
	 * */
	public void markAsDeleted(String sessionId, String locationId)
			throws WebCenterRemoteException;

	/**
	 * Loads all Users that are otherwise associated with this location
	 * 
	 * @param sessionId
	 * @param companyId
	 * @param filters (Vector<Criteria>)
	 * @param activeUserOnly
	 * @return List of visible authors (visible = same company or included in
	 *         documents)
	 */
	public Vector<User> getAssociatedUsersList(String sessionId,
			String companyId, Vector<Criteria> filters, boolean activeUserOnly)
			throws WebCenterRemoteException;

	/**
	 * Loads all editable Locations that are modified after a timestamp time
	 * 
	 * @param sessionId
	 * @param timeStamp
	 * @return editable Locations
	 * @throws WebCenterRemoteException
	 */
	public Vector<Location> getLocationListModifiedSince(String sessionId,
			long timeStamp) throws WebCenterRemoteException;

	/**
	 * Merges the source locations to the destination location (narrow list of elements by location, the source 
	 * locations will always be deleted).
	 * 
	 * @param sessionId
	 * @param destinationLocationId		ID of location to merge to
	 * @param sourceLocationIds	IDs of the locations to merge
	 * @throws WebCenterRemoteException
	 */
	public void mergeLocations(String sessionId, String destinationLocationId, List<String> sourceLocationIds) throws WebCenterRemoteException;

	boolean getAssociatedUsersListLocal(AppContext ctx, String locationID, List<User> userList, Vector<Criteria> filterList, boolean activeOnly, boolean shouldOrder) throws WebCenterRemoteException;
}
