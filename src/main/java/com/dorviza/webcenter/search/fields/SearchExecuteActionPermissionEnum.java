package com.dorviza.webcenter.search.fields;

/**
 * This search is not self explanatory, you can require certain permissions here to be able to execute this search.
 */
public enum SearchExecuteActionPermissionEnum
{
    /**
     * ONLY_FOR_PM_OR_ADMIN is its own value, not a combination of neighbours.
     */
    ONLY_FOR_PM,
    ONLY_FOR_PM_OR_ADMIN,
    ONLY_FOR_ADMIN,
    REQUIRE_DOWNLOAD_LINK_GENERATION
}
