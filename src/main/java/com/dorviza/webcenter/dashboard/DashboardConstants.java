/*
 * Holds the string keys that dashboard code reads from block, settings and scripting JSON, plus
 * fixed values such as block types, link types and scripting subtypes that are compared against
 * those members; DashboardExternalDependencies also uses several of them as keys of its dependency
 * maps.
 */
package com.dorviza.webcenter.dashboard;

public class DashboardConstants {
    /**
     * Same value as PCM_ATTTRIBUTE_ID; the settings search reads category and task type IDs from
     * their nested objects through this key.
     */
    public static final String ID = "id";

    public static final String PCM_ATTTRIBUTE_ID = "id";

    public static final String TYPE = "type";

    public static final String NAME = "name";

    public static final String CONFIG = "config";

    public static final String CONTEXT = "context";

    public static final String CONFIG_PARAMETERS = "parameters";

    public static final String CONFIG_BLOCKS = "blocks";

    public static final String VERSION = "version";

    /**
     * Same value as CONFIG_BLOCKS, so either name reads the same JSON member.
     */
    public static final String BLOCKS = "blocks";

    public static final String ROOTBLOCKID = "rootBlockId";

    public static final String CHILDBLOCKIDS = "childBlockIds";

    public static final String SECTIONID = "sectionID";

    public static final String ITEMDISPLAYCONTEXT = "itemDisplayContext";

    public static final String APPROVAL_DASHBOARD = "approvalDashboard";

    public static final String TASK_DASHBOARD = "taskDashboard";

    public static final String DASHBOARD = "dashboard";

    /**
     * Same value as TASKCREATION_BTN, which DashboardSearcher uses both as the block member
     * holding the task type and as the expected button link type.
     */
    public static final String BUTTONBLOCK_MODE_TASKCREATION = "taskCreation";

    public static final String SAVED_SEARCH = "savedSearch";

    public static final String TEMPLATE = "template";

    public static final String CATGEORY = "category";

    public static final String TASK_TYPE = "taskType";

    public static final String PROJECT_ID = "projectId";

    public static final String TASKCREATION_BTN = "taskCreation";

    public static final String TASKTYPE_ID = "taskTypeId";

    public static final String PROJECT = "project";

    public static final String DOCUMENT = "document";

    public static final String DOC_VER_ID = "docVersionId";

    public static final String SETTINGS = "settings";

    /**
     * Settings member holding the custom template ID; DashboardExternalDependencies also uses it
     * as the inner map key under which that template is recorded.
     */
    public static final String SOURCE_ID = "sourceId";

    public static final String CATEGORY_DATA = "categoryData";

    public static final String TASKTYPE_DATA = "taskTypeData";

    public static final String BUTTON_ICON = "buttonIcon";

    public static final String ICON = "icon";

    public static final String ICON_TYPE = "iconType";

    public static final String IMAGE = "image";

    public static final String DASHBOARDSCRIPTING = "dashboardScripting";

    public static final String RENDERFWID = "renderfwId";

    /**
     * Compared with a block's type member to tell button blocks apart, which decides whether
     * linkType must match before a reference is reported.
     */
    public static final String BUTTON_BLOCK_TYPE = "dashboard/blocks/wcr/ButtonBlock";

    public static final String BUTTON_BLOCK_LINK_TYPE = "linkType";

    public static final String BUTTON_BLOCK_LINK_TYPE_PROJECT_CREATION = "projectCreation";

    public static final String LISTLAYOUT_TYPE = "dashboard/layout/ListLayout";

    public static final String SCRIPT = "script";

    public static final String SCRIPTING_SUBTYPE = "subType";

    /**
     * Only scripting entries with this subtype are scanned for outcomes, while userwritten entries
     * are scanned for a scriptId.
     */
    public static final String SCRIPTING_SUBTYPE_SYSTEM_ASSISTED = "systemassisted";

    public static final String SCRIPTING_SUBTYPE_USER_WRITTEN = "userwritten";

    public static final String SCRIPTING_OUTCOMES = "outcomes";

    public static final String SCRIPTING_OUTCOME_VISIBLE = "visible";

    public static final String SCRIPTING_OUTCOME_EDITABLE = "editable";

    public static final String SCRIPTING_OUTCOME_REQUIRED = "required";

    public static final String SCRIPTING_ROLES = "roles";

    public static final String SCRIPTING_GROUPS = "groups";

    public static final String SCRIPT_ID = "scriptId";
}
