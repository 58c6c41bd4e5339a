/*
 * Six constants with no fields; only their identity and declaration order tell them apart.
 */
package com.dorviza.webcenter.tablebuilder;

public enum ActionMenuEntryPermission {
	ONLY_FOR_PM, ONLY_FOR_PM_OR_ADMIN, ONLY_FOR_ADMIN, REQUIRE_DOWNLOAD_LINK_GENERATION, SMARTNAMECONTEXT_PROJECT_WITH_UPDATERIGHTS, APPROVE_OUTSIDE_VIEWER_ALLOWED
}
