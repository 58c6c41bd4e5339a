/*
 * Enumerates the kinds of externally referenced objects as plain constants that carry no data or
 * behaviour.
 */
package com.dorviza.webcenter.migration;

public enum ExternalReferenceTypeEnum {
    ATTRIBUTE,
    ATTRIBUTE_CATEGORY,
    ROLE_GROUP,
    PROJECT_STATUS,
    TASK_STATUS,
    TASK_TYPE,
    SAVED_SEARCH,
    JAVASCRIPT,
    ICON,
    DETAILSDASHBOARD,
    TEMPLATE,
    PROJECT,
    CHARACTERISTIC;
}
