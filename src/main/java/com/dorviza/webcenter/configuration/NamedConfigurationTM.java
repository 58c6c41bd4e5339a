package com.dorviza.webcenter.configuration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;

import java.util.List;

/**
 * Configurations are keyed by name. save chooses between update and create from newConfiguration's
 * name alone, so saving under a changed name creates a new entry instead of renaming the existing
 * one.
 */
public interface NamedConfigurationTM {

	public static final String JNDI_NAME = "NamedConfigurationTM";

	/**
	 * Create or update a Named Configuration.
	 * If newConfiguration.name points to an existing NamedConfiguration, then the existing entry is updated
	 * If newConfiguration.name points to a new name, a new entry will be created
	 */
	NamedConfigurationDetails save(String userId, HistoryVersionComment comment, NamedConfiguration newConfiguration);

	/**
	 * Load all Named Configurations in summary form (without details)
	 *
	 * @param userId The user that calls this API.
	 *
	 * @return A list of NamedConfiguration objects
	 */
	List<NamedConfiguration> loadNamedConfigurationsWithoutDetails(String userId);

	/**
	 * Load a Named Configuration in summary form (without details)
	 *
	 * @param userId The user that calls this API.
	 * @param name   The name identifying the Named Configuration to fetch
	 *
	 * @return A NamedConfiguration object
	 */
	NamedConfiguration loadNamedConfigurationWithoutDetails(String userId, String name);

	/**
	 * Load full details of a Named Configuration
	 *
	 * @param userId The user that calls this API.
	 * @param name   The name identifying the Named Configuration to load
	 *
	 * @return A NamedConfigurationDetails object with full details populated
	 */
	NamedConfigurationDetails loadNamedConfigurationWithDetails(String userId, String name);

	/**
	 * Delete an existing Named Configuration
	 *
	 * @param userId The user that calls this API.
	 * @param name   The name identifying the Named Configuration to delete
	 */
	void delete(String userId, HistoryVersionComment comment, String name);

	/**
	 * Bulk form of delete; one history comment covers every name in the list.
	 */
	void deleteAll(String userId, HistoryVersionComment comment, List<String> names);

}
