package com.dorviza.webcenter.categorydashboard;

/**
 * Holds only the table and column names for category dashboards.
 */
@Deprecated
public class LegacyCategoryDashboardUtil {
    /**
     * Table name and columns used to persist category dashboard information in database
     */
    public static final String TABLE_NAME = "CategoryDashboards", DASHBOARD_ID_COLUMN = "Dashboard_ID", CATEGORY_ID_COLUMN = "Category_ID";
}
