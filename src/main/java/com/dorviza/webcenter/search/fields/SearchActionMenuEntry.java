/*
 * Mutable bean describing one search action menu item: an id, a localized label array, an action
 * name with string settings, and the permissions the item requires. hasPermissionsForAction passes
 * those required permissions to SearchModelUtilsShared, together with a map of permissions the
 * caller has already resolved, and returns its answer.
 */
package com.dorviza.webcenter.search.fields;

import com.dorviza.webcenter.search.model.utils.SearchModelUtilsShared;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SearchActionMenuEntry {
	private String menuitemid;
	private LabelEntry[] label;
	private String action;
	/**
	 * Starts as an empty map, and setActionConfig swaps null for a new map, so addActionConfig
	 * always has a map to add to.
	 */
	private Map<String, String> actionconfig = new HashMap<String, String>();
	/**
	 * Starts empty so addRequiredPermissions works on a newly built entry. A set passed to
	 * setRequiredPermissions is stored as given.
	 */
	private Set<SearchActionMenuEntryPermission> requiredPermissions = new HashSet<SearchActionMenuEntryPermission>();
	
	public SearchActionMenuEntry() {
	}

	public SearchActionMenuEntry(String menuitemid, String action) {
		this.menuitemid = menuitemid;
		this.action = action;
	}

	public String getMenuitemid() {
		return menuitemid;
	}

	public void setMenuitemid(String menuitemid) {
		this.menuitemid = menuitemid;
	}

	public LabelEntry[] getLabel() {
		return label;
	}

	public void setLabel(LabelEntry[] label) {
		this.label = label;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * Returns the live map, so changes made through it change this entry.
	 */
	public Map<String, String> getActionConfig() {
		return actionconfig;
	}

	public void setActionConfig(Map<String, String> actionconfig) {
		if (actionconfig == null) {
			actionconfig = new HashMap<String, String>();
		}
		this.actionconfig = actionconfig;
	}
	
	public void addActionConfig(String actionconfigkey, String actionconfigValue) {
		actionconfig.put(actionconfigkey, actionconfigValue);
	}

	public Set<SearchActionMenuEntryPermission> getRequiredPermissions() {
		return requiredPermissions;
	}

	public void setRequiredPermissions(Set<SearchActionMenuEntryPermission> requiredPermissions) {
		this.requiredPermissions = requiredPermissions;
	}
	
	public void addRequiredPermissions(SearchActionMenuEntryPermission requiredPermission) {
		requiredPermissions.add(requiredPermission);
	}

	public boolean hasPermissionsForAction(Map<SearchActionMenuEntryPermission, Boolean> resolvedPermissions) {
		return SearchModelUtilsShared.hasPermissionForAction(requiredPermissions, resolvedPermissions);
	}
}
