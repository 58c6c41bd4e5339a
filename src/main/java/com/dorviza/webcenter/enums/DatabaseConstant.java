package com.dorviza.webcenter.enums;

/**
 * Database names a script can ask the search configuration API for (resolveDatabaseTableConstant).
 */
public enum DatabaseConstant {
	TABLE_DASHBOARDSCRIPTS,
	DASHBOARDSCRIPTS_COLUMN_NAME,
	DASHBOARDSCRIPTS_COLUMN_CONTEXT,
	DASHBOARDSCRIPTS_COLUMN_TYPE
}
