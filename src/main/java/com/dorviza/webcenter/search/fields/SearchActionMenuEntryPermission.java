/*
 * Permission requirements a search action menu entry can declare.
 */
package com.dorviza.webcenter.search.fields;

public enum SearchActionMenuEntryPermission {
	ONLY_FOR_PM, ONLY_FOR_PM_OR_ADMIN, ONLY_FOR_ADMIN, REQUIRE_DOWNLOAD_LINK_GENERATION;
}
