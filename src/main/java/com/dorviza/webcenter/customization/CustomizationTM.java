package com.dorviza.webcenter.customization;

import com.dorviza.webcenter.audittrail.CustomizationHistoryVersionComment;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;

/**
 * saveCustomizations, restoreDefaultCustomization and installTheme each take a version comment, so
 * every change carries one; loadCustomizations takes none. saveCustomizations needs the base
 * customization as well as the new one.
 */
public interface CustomizationTM {

	public static final String JNDI_NAME = "CustomizationTM";
	
	/**
	 * LoadCustomizations
	 * 
	 * @param userId
	 *            The id of the user doing the call
	 * 
	 * @return The customizations.
	 */
	Customization loadCustomizations(String userId);
	
	/**
	 * Save customizations
	 * <p>
	 * Will always return with an exception in case of an error
	 * 
	 * @param userId
	 * 				The id of the user doing the call
	 * @param versionComment
	 * 				The version comment
	 * @param customization
	 *            	The customization to save
	 * @param baseCustomization
	 * 				The customization it is based on
	 */
	void saveCustomizations(String userId, CustomizationHistoryVersionComment versionComment,
					   Customization customization, Customization baseCustomization);

	/**
	 * Removes the currently installed customizations, and restores the default shipped version.
	 * <p>
	 * It uses the customizations.zip which is shipped with the product
	 * 
	 * @param userId 
	 * 			The id of the user doing the call
	 * @param versionComment
	 *          The comment pointing out why this customizations was removed
	 */
	void restoreDefaultCustomization(String userId, HistoryVersionComment versionComment);
	
	/**
	 * Installs the requested theme 
	 * 
	 * @param userId
	 *        	  The id of the user doing the call
	 * @param versionComment
	 *        	   The version comment
	 * @param themeName
	 *        	 The theme to be installed
	 */
	void installTheme(String userId, HistoryVersionComment versionComment, String themeName);
	
}
