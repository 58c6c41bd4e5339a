package com.dorviza.webcenter.filestore;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;

/**
 * Most calls take the caller's session id and exchange accessor data as XML strings. Only
 * deleteAccessor, saveAccessor, saveAccessorSetupList and clearViewFileCache take a
 * HistoryVersionComment. addNewAccessor and loadUnmanagedLocation do not.
 */
public interface AccessorMgr {
	
	/**
	 * Interface fields are implicitly public static final, so this is a compile-time constant
	 * shared by every implementer.
	 */
	String JNDI_NAME = "AccessorMgr";
	
	/**
	 * An XML string of the XSI format $accessor-setup-list.xsd will be
	 * returned. The versionLabel attribute in the header of the XML returns
	 * information if the filepointers are migrated to latest / requested
	 * version.
	 * <p>
	 * The order of the AccessorList returned is based on the last known
	 * save-operation.
	 */
	String loadAllAccessors(String sessionId);
	
	/**
	 * An XML string of the XSI format $accessor-setup-loc.xsd will be returned
	 * containing the location information.
	 * 
	 * <p>
	 * If the requested location id was not known by the system, a
	 * FileMgr.UnknownLocationException will be thrown.
	 */
	String loadUnmanagedLocation(String locationID);
	
	/**
	 * This method returns the new list with corrected information that was
	 * validated and stored. An XML string of the XSI format
	 * $accessor-setup-list.xsd is returned that contains all the ID's and
	 * similar like migration and creation date like in the input list. The
	 * AccessorList attribute versionLabelDerivative is added to show that the
	 * list contents are a derivative of the original.
	 */
	String saveAccessorSetupList(String sessionId, String accessorList, HistoryVersionComment historyVersionComment);
	
	/**
	 * Loads the accessor setup list as an XML string.
	 */
	String loadAccessorSetupList(String sessionId);
	
	/**
	 * Save a new accessorList item. The following attributes and tags MUST be
	 * submitted: Command type (category + grouping) name (when empty, the type
	 * id will be used) state = active (implicit during creation, not
	 * changeable) BusinessRulesPlugin id (can be empty string) BusinessRules
	 * plugin specific configuration XML Root Command 'setup.xml' configuration
	 * 
	 * The following attributes and tags are optional: id (client data will be
	 * disregarded) activationDate (will be now() when not submitted)
	 * deletionDate (can be empty string) migrationDate (client data will be
	 * disregarded) creationDate (client data will be disregarded)
	 * modificationDate (client data will be disregarded) (input) serial number
	 * (this serial number will be set to next free serial number and the
	 * masterdata file entry will be changed to this new SN to prevent repetitive
	 * changes)
	 * <p>
	 * If any (internal) exception occurs, a MultiInitException containing all
	 * caught exceptions will be thrown. Also a MultiNamingException can be
	 * thrown when there are errors concerning naming of the accessorlist items.
	 * 
	 * To be sure that wrong settings are corrected when performing a proper call,
	 * a new version of the whole AccessorList is always returned.
	 */
	String addNewAccessor(String sessionId, int activationDate, String geometry, String strings);
	
	/**
	 * Delete an Accessor resource from the AccessorList. The attributes and
	 * tags that MUST be submitted: Command type (category + grouping) id
	 * 
	 * <p>
	 * If any exception occurs, a MultiInitException containing all caught
	 * exceptions will be thrown.
	 */
	public abstract void deleteAccessor(final String sessionId, final String accessorID, HistoryVersionComment historyVersionComment);
	
	/**
	 * Marks file info settings / configuration as updated for the ACCESSORList. Also
	 * updates the defaultAccessor setting. No functional change.
	 */
	public abstract void saveAccessor(String sessionId, String accessor, HistoryVersionComment historyVersionComment);
	
	/**
	 * This method retrieves the deletion count and the amount of space
	 * occupied, in bytes, by all active accessors
	 * @return A string holding a json array with the following structure: { count: (integer)filesInAllAccessors, size: (long)totalSizeInBytes }
	 */
	public String getAmountOfFilesInAllAccessors(final String sessionId);

	/**
	 * This method retrieves the deletion count and the amount of occupied space for the requested accessor.
	 * @return The storage information of the requested accessor
	 */
	public StorageInformation loadStorageInformation(final String sessionId, final String accessorID);
	
	/**
	 * Takes the same history comment as the other mutating calls. The declaration does not fix
	 * what clearAll includes beyond its boolean choice.
	 */
	public void clearViewFileCache(final String sessionId, final boolean clearAll, final HistoryVersionComment historyVersionComment);
}
