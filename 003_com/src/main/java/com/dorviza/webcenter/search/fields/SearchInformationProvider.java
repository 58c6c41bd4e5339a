package com.dorviza.webcenter.search.fields;

import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.tablebuilder.ActionMenu;

import java.util.List;

/**
 * The information provider class for a WebCenter object related search
 *
 */
public interface SearchInformationProvider {

	/**
	 * Init the provider with an API to retrieve search information (page types, attribute definitions ...)
	 */
	void init(SearchConfigAPI api);
	/**
	 * a string containing the base type for this search
	 */
	String getTypeID();

	/**
	 * 
	 * @return the type of information search, used to differentiate different structures on the result pages
	 */
	SearchInformationTypeEnum getInformationType();

	/**
	 * @return the name of the base JSP page preceding the '?' and the search params
	 */
	String getBasePageName();

	String getTitle();

	/**
	 * The searchfields configuration containing the different fields to display in the
	 * default setup, and the additional fields per group
	 */
	SearchFields getFields();

	String getDefaultSelectedFacetId();

	/**
	 * The fields to look for during CRAWL, AND for advanced search
	 * A propery allistestroot is searched on each configured field, and the result is stored in these indices
	 */
	String[] getIndexIDs();

	/**
	 * The fields to look for during CRAWL, but not for advanced search
	 * A propery allistestroot is searched on each configured field, and the result is stored in these indices
	 */
	String[] getExtendedIndexIDs();

	/**
	 * The flag lets an implementation return different default setups for advanced and basic
	 * search.
	 */
	SearchSetupInformation getDefaultSearch(boolean advancedSearchMode);

	/**
	 * This returns nothing, so the keyword is applied by changing the passed setupInformation in
	 * place.
	 */
	void adaptAsKeywordSearch(SearchSetupInformation setupInformation, String keywordSearch);

	List<ActionMenu> getActionMenusForSetup(SearchSetupInformation searchSetupInformation);

	/**
	 * This is the API that serves the lookups this provider depends on, such as attributes, roles
	 * and statuses.
	 */
	SearchConfigAPI getConfigApi();
	
	/**
	 * returns a config api indicator field ID to query for extra info in case a table was configured with the extraInfo property
	 * @return null if no extraInfo need to be added to the result items
	 */
	String getExtraInfoFieldId();

	/**
	 * When no you check permissions, via the send allowedIDs to SQL (as done in the regular search), there's no additional check needed
	 * but this way you get less matches. When you don't provide allowedIDs to SQL, you need to check per result item if this is allowed
	 * but this potentially invalidates the query results (for facets -pages- and results count)
	 * 
	 * Must return true if returned result items will be validated with regards to permissions, false if no checks will be done.
	 */
	default boolean handlesPermissionChecksWhileSearching() {
		// The default promises per-item permission validation. An implementation that does no
		// per-item checks must override this to return false.
		return true;
	}
	
}
