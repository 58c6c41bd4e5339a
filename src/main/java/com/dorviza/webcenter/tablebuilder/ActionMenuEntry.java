package com.dorviza.webcenter.tablebuilder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * An action menu item: its menu builder id ("builtin:NAME" or an action type name), the field id
 * of its action, a key/value config, the configuration setting that switches it on, the data
 * tags an item needs for the entry to show and the permissions it requires.
 */
public class ActionMenuEntry {
	private final String menuitemid;
	private final String action;
	private Map<String, Object> actionConfig = new HashMap<String, Object>();
	private String configurationSettingName;
	private Set<String> requiredDataTags = new LinkedHashSet<String>();
	private Set<ActionMenuEntryPermission> requiredPermissions = new HashSet<ActionMenuEntryPermission>();

	public ActionMenuEntry(String menuitemid, String action) {
		this.menuitemid = menuitemid;
		this.action = action;
	}

	public String getMenuitemid() {
		return menuitemid;
	}

	public String getAction() {
		return action;
	}

	/** Returns the live map, so changes made through it change this entry. */
	public Map<String, Object> getActionConfig() {
		return actionConfig;
	}

	public void addActionConfig(String key, String value) {
		actionConfig.put(key, value);
	}

	public void setConfigurationSettingName(String configurationSettingName) {
		this.configurationSettingName = configurationSettingName;
	}

	public void addRequiredDataTag(String dataTag) {
		requiredDataTags.add(dataTag);
	}

	public void addRequiredPermissions(ActionMenuEntryPermission permission) {
		requiredPermissions.add(permission);
	}

	/** A copy whose config, data tags and permissions can change without touching this entry. */
	public ActionMenuEntry cloneDeep() {
		ActionMenuEntry copy = new ActionMenuEntry(menuitemid, action);
		copy.actionConfig = new HashMap<String, Object>(actionConfig);
		copy.configurationSettingName = configurationSettingName;
		copy.requiredDataTags = new LinkedHashSet<String>(requiredDataTags);
		copy.requiredPermissions = new HashSet<ActionMenuEntryPermission>(requiredPermissions);
		return copy;
	}
}
