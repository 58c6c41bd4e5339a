/*
 * Lists the kinds of entity a graph holds, each with a history label and flags saying whether it
 * is named and whether it is a root type. Each constant also acts as a predicate matching
 * references of exactly its own type. It converts to and from the configuration database codes by
 * searching ItemType.
 */
package com.dorviza.webcenter.graph;

import com.dorviza.webcenter.configuration.ItemType;

import java.util.Optional;
import java.util.function.Predicate;

public enum EntityType implements Predicate<EntityReference> {
	CHARACTERISTIC("Characteristics"),
	CATEGORY("Attribute Categories"),
	ATTRIBUTE("Attributes"),
	ATTRIBUTE_UNIT("Attribute Units"),
	RESTRICTED_SET("Restricted Sets"),
	TASK_TYPE("Task Types"),
	COMPANY("Companies"),
	/**
	 * Named but not root; FOLDER, DOCUMENT and FILE_POINTER follow the same pattern.
	 */
	LOCATION("Locations", true, false),
	TASK_STATUS("Task Statuses"),
	WORKFLOW_CONNECTION("Workflow Connections"),
	PROJECT_STATUS("Project Statuses"),
	REPORT("Reports"),
	DAM_CONNECTION("DAM Connections"),
	QA_TOOL("QA Tools"),
	SAVED_SEARCH("Saved Searches"),
	/**
	 * Neither named nor root, like DOCUMENT_VERSION and TASK; ACCESSOR_SETUP below is root but
	 * unnamed.
	 */
	SAVED_SEARCH_VISIBILITY("Saved Search Visibility", false, false),
	DASHBOARD("Dashboards"),
	DASHBOARD_SCRIPT("Dashboard Scripts"),
	ACCESSOR("Accessors"),
	ACCESSOR_SETUP("Accessor Setup", false, true),
	ICON("Icons"),
	LIST("Lists"),
	GLOBAL_PREFERENCES("Global Preferences"),

	PROJECT("Projects"),
	DOCUMENT("Documents", true, false),
	DOCUMENT_VERSION("Document Versions", false, false),
	EXTERNAL_DOCUMENT("External Document", false, false),
	TEMPLATE("Project Templates"),
	FOLDER("Folders", true, false),
	FILE_POINTER("File Pointer", true, false),
	TASK("Task", false, false),
	GROUP("Groups"),
	ROLE("Roles"),
	USER("Users"),
	NAMED_CONFIGURATION("Named Configurations"),
	WORKSPACE("Workspaces"),
	JAVASCRIPT_RULE("Javascript rules"),
	MENU("Menus"),
	LANGUAGE("Text Content Languages"),
	;

	private final String historyLabel;
	private final boolean named;
	private final boolean root;

	private static final boolean NAMED = true;
	private static final boolean ROOT = true;

	private static final boolean UNNAMED = false;
	private static final boolean DEPENDENT = false;
	
	/**
	 * Defaults both flags to true, so for example USER is named and a root type.
	 */
	EntityType(String historyLabel) {
		this(historyLabel, NAMED, ROOT);
	}
	
	EntityType(String historyLabel, boolean named, boolean root) {
		this.historyLabel = historyLabel;
		this.named = named;
		this.root = root;
	}

	public String getHistoryLabel() {
		return historyLabel;
	}

	public boolean isNamedType() {
		return named;
	}

	public boolean isRootType() {
		return root;
	}

	/**
	 * The code stored in the configuration database, as {@link ItemType} declares it; -1 for a type
	 * that no ItemType holds.
	 */
	public int getDatabaseType() {
		// Scans ItemType values in declaration order; if more than one maps to this type, the
		// first one's code is returned.
		for (ItemType itemType : ItemType.values()) {
			if (itemType.getEntityType() == this) {
				return itemType.getDbType();
			}
		}
		return -1;
	}

	/**
	 * Returns empty for any code that no {@link ItemType} declares.
	 */
	public static Optional<EntityType> fromDBType(int dbType) {
		// Delegates the code lookup to ItemType, then converts the match to its entity type.
		return ItemType.fromDBType(dbType).map(ItemType::getEntityType);
	}

	@Override
	public boolean test(EntityReference t) {
		return t.getType() == this;
	}
}
