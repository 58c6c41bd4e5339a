package com.dorviza.webcenter.dashboardscript;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;

import java.util.Collection;
import java.util.List;

/**
 * Scripts are addressed either by id or by name. save and both delete calls take a history
 * comment, while reads do not.
 */
public interface DashboardScriptTM {

	public static final String JNDI_NAME = "DashboardScriptTM";

	/**
	 * Load all Dashboard Scripts without the actual script content.
	 * If actual script is needed, a separate method is provided
	 * 
	 * @return All Dashboard Scripts, except for the actual script content.
	 */
	
	List<DashboardScript> loadAll();
	
	/**
	 * Get an existing Dashboard Script.
	 * 
	 * @return An existing Dashboard Script with id.
	 * @return null in case of a wrong id
	 */
	DashboardScript loadById(String id);

	/**
	 * Batch counterpart to loadById, which returns null for an unknown id.
	 */
	List<DashboardScript> loadAllByIds(Collection<String> scriptIds);

	/**
	 * Get an existing Dashboard Script.
	 *
	 * @return An existing Dashboard Script with name.
	 * @return null in case of a wrong name
	 */
	DashboardScript loadByName(String name);
	
	/**
	 * Create or update a single Dashboard Script
	 * @return The Dashboard Script created.
	 */
	DashboardScript save(HistoryVersionComment comment, DashboardScript script);

	/**
	 * Delete a single Dashboard Script.
	 *
	 */
	void deleteById(HistoryVersionComment comment, String id);
	
	/**
	 * Deletes the entries with the given IDs
	 */
	void deleteAll(HistoryVersionComment comment, List<String> scriptIds);
	
	/**
	 * Get the scripts in XML format
	 * @param ids of scripts to fetch
	 * @return XML document String representing the scripts
	 */
	String getScriptsXml(Collection<String> ids);

	/**
	 * Checks whether the given name of a dashboard script is available
	 * @return true if the script name exists
	 */
	boolean checkNameExists(String name, String scriptId);
}
