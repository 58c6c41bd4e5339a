package com.dorviza.webcenter.src.root;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.Optional;

/**
 * Api to manage status icons.
 * <br> 1. mark an icon as deleted
 */
public interface IconTM {
	
	/**
	 * Bound under a name that differs from the interface name, so look it up through this constant
	 * and not by "IconTM".
	 */
	public final static String JNDI_NAME = "StatusIconFromGalleryRemoverTM";

	/**
	 * mark an icon as deleted (global status 'deleted')
	 */
	public void markIconAsDeleted(final String pSessionId, final String pIconId);

	/**
	 * Retrieves a view of the tool's icon list.
	 */
	public Set<Icon> getIconsFromDatabase();
	
	/**
	 * Get the list of icons with any IDs that appear in the given collection.
	 * 
	 * @param pSessionId the session ID, for permission granting
	 * @param pIdList the collection of IDs that the retrieved icons should match
	 */
	public List<Icon> loadIconsList(String pSessionId, Collection<String> pIdList);

	Optional<Icon> loadIconByID(String iconID);

	Optional<Icon> loadIconByFilename(String iconFilename);

	boolean checkIfIconIsEqual(String iconFilename, String base64EncodedIcon);
}
