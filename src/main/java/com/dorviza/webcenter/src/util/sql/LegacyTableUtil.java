/*
 * Holds table and column name strings for two legacy tables, one nested class per table, so SQL
 * code refers to those names through constants instead of repeating literals.
 */
package com.dorviza.webcenter.src.util.sql;

/**
 * @deprecated This class represents various columns/tables of the previous version.
 */
@Deprecated
public class LegacyTableUtil {

    public static class CategoryDashboard {

        public static final String TABLE_NAME = "CategoryDashboards";
        public static final String DASHBOARD_ID_COLUMN = "Dashboard_ID";
        public static final String CATEGORY_ID_COLUMN = "Category_ID";
        public static final String TYPE = "Type";
    }

    public static class DocVersionCloudContentStream {

        public static final String TABLE_NAME = "Doc_Version_Cloud_Content_Stream";
        public static final String FILEPOINTER_ID = "File_Pointer_ID";
        public static final String CONTENT_ID = "Content_ID";
    }

}
