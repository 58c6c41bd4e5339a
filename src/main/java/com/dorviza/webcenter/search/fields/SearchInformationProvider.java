package com.dorviza.webcenter.search.fields;

import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.tablebuilder.ActionMenu;
import com.dorviza.webcenter.tablebuilder.ActionMenuEntry;
import com.dorviza.webcenter.tablebuilder.ActionMenuType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The information provider class for a WebCenter object related search
 *
 */
public interface SearchInformationProvider {

	/**
	 * A standard action of a results menu: the action field, the id the menu builder knows it by
	 * ("builtin:..." for built-in actions) and the layout option that shows or hides it.
	 */
	public static class StandardActionEntry implements Serializable {
		private static final long serialVersionUID = 1L;
		public final String actionFieldId;
		public final String menuBuilderActionId;
		public final String actionToggleOption;

		/** An action shown always, under the id of its action field. */
		public StandardActionEntry(String actionFieldId) {
			this(actionFieldId, actionFieldId, null);
		}

		public StandardActionEntry(String actionFieldId, String menuBuilderActionId, String actionToggleOption) {
			this.actionFieldId = actionFieldId;
			this.menuBuilderActionId = menuBuilderActionId;
			this.actionToggleOption = actionToggleOption;
		}
	}

	/** The standard actions of one results menu, under the menu's id. */
	public static class StandardActionGroup implements Serializable {
		private static final long serialVersionUID = 1L;
		public final String menuBuilderActionId;
		public final StandardActionEntry[] actionEntries;

		/** A menu without an id of its own. */
		public StandardActionGroup(StandardActionEntry... actionEntries) {
			this(null, actionEntries);
		}

		public StandardActionGroup(String menuBuilderActionId, StandardActionEntry... actionEntries) {
			this.menuBuilderActionId = menuBuilderActionId;
			this.actionEntries = actionEntries;
		}
	}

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

	default List<ActionMenu> getActionMenusForSetup(SearchSetupInformation searchSetupInformation) {
		// One menu per standard action group; each entry shows or hides with its toggle option.
		List<ActionMenu> menus = new ArrayList<ActionMenu>();
		for (Map.Entry<ActionMenuType, StandardActionGroup> group : getStandardActionMenuMapping().entrySet()) {
			ActionMenu menu = new ActionMenu(group.getKey(), group.getValue().menuBuilderActionId);
			for (StandardActionEntry action : group.getValue().actionEntries) {
				ActionMenuEntry menuEntry = new ActionMenuEntry(action.menuBuilderActionId, action.actionFieldId);
				menuEntry.addActionConfig("menuitemvisibilitytoggle", action.actionToggleOption);
				menu.add(menuEntry);
			}
			menus.add(menu);
		}
		return menus;
	}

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
	/** The settings the searcher of this search reads, such as "searcherprop_tablename". */
	Map<String, String> getSearcherConfig();

	SearcherTypeEnum getSearcherType();

	/** The standard actions of the results menus; a search without standard actions has none. */
	default Map<ActionMenuType, StandardActionGroup> getStandardActionMenuMapping() {
		return Collections.emptyMap();
	}

	/** Turns off the standard actions of the setup; a search without standard actions has none to turn off. */
	default void disableAllDefaultActions(SearchSetupInformation setup) {
	}

	default boolean handlesPermissionChecksWhileSearching() {
		// The default promises per-item permission validation. An implementation that does no
		// per-item checks must override this to return false.
		return true;
	}
	
}
