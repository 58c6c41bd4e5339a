/*
 * Lists the database procedures and functions, each wrapping a ProcedureDefinition. The definition
 * carries the database name, an optional return type, a description, and the tables, views and
 * other procedures it depends on. getProcedureName returns the definition's id, which
 * SchemaDefinitions registers case-insensitively, so mixed spellings such as figureOutTaskName are
 * found in any case. Procedure dependencies form chains: USER_HAS_VIEW_PERMISSION depends on
 * USER_HAS_PROJECT_ACCESS, which depends on USER_IS_PM_OF_PROJECT, which depends on
 * IS_PROJECT_MGR.
 */
package com.dorviza.wcr.db.definition.enums;

import com.dorviza.wcr.db.definition.procedure.ProcedureDefinition;
import com.dorviza.wcr.qdsl.core.enums.ColumnType;

public enum ProcedureSpecification {
    CHECK_CYCLIC_DEPENDENCY_WFTASK(ProcedureDefinition.builder("CHECK_CYCLIC_DEPENDENCY_WFTASK").returnType(ColumnType.INT).tables(TableSpecification.PROJECT_TASKS).build()),
    /**
     * Has no returnType. The bigint result is stated only in the description, as for the
     * get_highest_* and get_number_in_name entries.
     */
    FIGUREOUTTASKNAME(ProcedureDefinition.builder("figureOutTaskName").description("return type is bigint").tables(TableSpecification.PROJECT_TASKS).build()),
    FIND_ALL_DOC_REFS(ProcedureDefinition.builder("FIND_ALL_DOC_REFS").description("returns tabular data composed of id, verid and refverid").tables(TableSpecification.DOC_ATTRIBUTES,TableSpecification.DOCREF_ATTRIBUTES).build()),
    /**
     * Declares no dependencies, yet MERGE_COMPANIES and MERGE_LOCATIONS_AND_COMPANIES both depend
     * on it.
     */
    FIND_REFERENCING_TABLE(ProcedureDefinition.builder("FIND_REFERENCING_TABLE").description("returns tabular data, no dependencies").build()),
    /**
     * Constants with no tables, views or procedures, such as this one, build a definition with no
     * dependencies at all.
     */
    GET_BUSINESS_DAYS(ProcedureDefinition.builder("get_business_days").returnType(ColumnType.DOUBLE).description("no dependencies").build()),
    GET_DOC_NAME_BY_VERSION(ProcedureDefinition.builder("get_doc_name_by_version").returnType(ColumnType.STRING).tables(TableSpecification.DOCUMENTS,TableSpecification.DOCUMENT_VERSION).build()),
    GET_GROUP_NAME(ProcedureDefinition.builder("get_group_name").returnType(ColumnType.STRING).tables(TableSpecification.GROUPS).build()),
    GET_HIGHEST_DOCUMENTNAME(ProcedureDefinition.builder("get_highest_documentname").description("return type is bigint").tables(TableSpecification.DOCUMENTS).views(ViewSpecification.PROJECT_DOCUMENT_Q).build()),
    GET_HIGHEST_PROJECTNAME(ProcedureDefinition.builder("get_highest_projectname").description("return type is bigint").tables(TableSpecification.PROJECTS,TableSpecification.ONEROW_TABLE).build()),
    GET_NUMBER_IN_NAME(ProcedureDefinition.builder("get_number_in_name").description("return type is bigint, no dependencies").build()),
    GET_PROJECT_NAME(ProcedureDefinition.builder("get_project_name").returnType(ColumnType.STRING).tables(TableSpecification.PROJECTS).build()),
    GET_PROJECT_WCTASK_NAME(ProcedureDefinition.builder("get_PROJECT_WCTASK_name").returnType(ColumnType.STRING).tables(TableSpecification.PROJECT_TASKS).build()),
    GET_QUOTED_MESSAGE(ProcedureDefinition.builder("get_quoted_message").returnType(ColumnType.STRING).tables(TableSpecification.PROJECT_THREAD_MESSAGES).build()),
    GET_QUOTED_MESSAGE_DOC(ProcedureDefinition.builder("get_quoted_message_doc").returnType(ColumnType.STRING).tables(TableSpecification.DOC_THREAD_MESSAGES).build()),
    GET_QUOTED_MESSAGE_TASK(ProcedureDefinition.builder("get_quoted_message_task").returnType(ColumnType.STRING).tables(TableSpecification.PROJECT_WCTASK_THREAD_MESSAGES).build()),
    GET_USER_FULLNAME(ProcedureDefinition.builder("get_user_fullname").returnType(ColumnType.STRING).tables(TableSpecification.USERS).build()),
    GET_WCSTATUS_NAME(ProcedureDefinition.builder("get_WCStatus_name").returnType(ColumnType.STRING).tables(TableSpecification.WC_STATUSES).build()),
    /**
     * IS_ADMIN and IS_PROJECT_MGR declare the same three tables, and both report a count as INT.
     */
    IS_ADMIN(ProcedureDefinition.builder("is_admin").returnType(ColumnType.INT).tables(TableSpecification.USER_ROLES,TableSpecification.USERS_IN_GROUP,TableSpecification.GROUP_ROLES).description("returns a count").build()),
    IS_ADMIN_GROUP(ProcedureDefinition.builder("is_admin_group").returnType(ColumnType.INT).tables(TableSpecification.GROUP_ROLES).description("returns a count").build()),
    IS_APPROVAL_STATUS_APPROVED(ProcedureDefinition.builder("is_approval_status_approved").returnType(ColumnType.BOOLEAN).description("No dependencies").build()),
    IS_GROUP_EMPTY(ProcedureDefinition.builder("is_group_empty").returnType(ColumnType.BOOLEAN).tables(TableSpecification.USERS_IN_GROUP).build()),
    IS_PROJECT_MGR(ProcedureDefinition.builder("is_project_Mgr").returnType(ColumnType.INT).tables(TableSpecification.USER_ROLES,TableSpecification.USERS_IN_GROUP,TableSpecification.GROUP_ROLES).description("returns a count").build()),
    IS_TASK_TYPE_CREATOR(ProcedureDefinition.builder("is_task_type_creator").returnType(ColumnType.INT).tables(TableSpecification.USERS).description("returns a count").build()),
    IS_USER_ACTIVE(ProcedureDefinition.builder("is_user_active").returnType(ColumnType.BOOLEAN).description("No dependencies").build()),
    IS_USER_CREATOR(ProcedureDefinition.builder("is_user_creator").returnType(ColumnType.BOOLEAN).tables(TableSpecification.USERS).description("returns a count/int, but there can only be one").build()),
    /**
     * A procedure dependency must name a constant declared above it. The qualified reference
     * compiles even for a later constant, but that constant would still be null while this one is
     * being built.
     */
    MERGE_COMPANIES(ProcedureDefinition.builder("MERGE_COMPANIES").description("returns tabular data").procedures(ProcedureSpecification.FIND_REFERENCING_TABLE).build()),
    /**
     * Names FIND_REFERENCING_TABLE directly and again through MERGE_COMPANIES.
     */
    MERGE_LOCATIONS_AND_COMPANIES(ProcedureDefinition.builder("MERGE_LOCATIONS_AND_COMPANIES").description("returns tabular data").procedures(ProcedureSpecification.FIND_REFERENCING_TABLE,ProcedureSpecification.MERGE_COMPANIES).build()),
    PROJECT_GROUP_MEMBERS_COUNT(ProcedureDefinition.builder("project_group_members_count").returnType(ColumnType.INT).tables(TableSpecification.PROJECT_GROUP_MEMBERS).build()),
    PROJECT_USER_MEMBERS_COUNT(ProcedureDefinition.builder("project_user_members_count").returnType(ColumnType.INT).tables(TableSpecification.PROJECT_USER_MEMBERS).build()),
    PURGE_AND_SHIFT_VERSIONS(ProcedureDefinition.builder("PURGE_AND_SHIFT_VERSIONS").description("updates records, no return").tables(TableSpecification.DOCUMENT_VERSION,TableSpecification.DOCUMENTS).build()),
    USER_IS_PM_OF_PROJECT(ProcedureDefinition.builder("user_is_PM_of_project").returnType(ColumnType.INT).tables(TableSpecification.PROJECTS,TableSpecification.USERS_IN_GROUP).procedures(ProcedureSpecification.IS_PROJECT_MGR).build()),
    /**
     * Mixes all three dependency kinds: one table, one view and one procedure.
     */
    USER_HAS_PROJECT_ACCESS(ProcedureDefinition.builder("user_has_project_access").returnType(ColumnType.INT).tables(TableSpecification.PROJECT_USER_MEMBERS).views(ViewSpecification.PROJECT_GROUPS_USERS_Q).procedures(ProcedureSpecification.USER_IS_PM_OF_PROJECT).build()),
    /**
     * Declares five tables, two views and USER_HAS_PROJECT_ACCESS, which itself leads through
     * USER_IS_PM_OF_PROJECT to IS_PROJECT_MGR.
     */
    USER_HAS_VIEW_PERMISSION(ProcedureDefinition.builder("user_has_view_permission").returnType(ColumnType.INT).tables(TableSpecification.PROJECT_DOCS,TableSpecification.PROJECT_USER_MEMBERS,TableSpecification.PROJECT_USER_PERMISSIONS,TableSpecification.PROJECT_GROUP_PERMISSIONS,TableSpecification.USERS_IN_GROUP).views(ViewSpecification.DOC_FOLDER_USER_PERM_Q,ViewSpecification.DOC_FOLDER_GROUP_PERM_Q).procedures(ProcedureSpecification.USER_HAS_PROJECT_ACCESS).build())
        ;

    private final ProcedureDefinition definition;

    /**
     * Each constant's definition is built once during enum initialization and shared by every
     * lookup.
     */
    private ProcedureSpecification(ProcedureDefinition definition) {
        this.definition = definition;
    }

    public ProcedureDefinition definition() {
        return this.definition;
    }

    /**
     * SchemaDefinitions.loadSchemas uses this id as the key, so two constants whose ids differ
     * only in case would collide there.
     */
    public String getProcedureName() {
        return this.definition.id();
    }


}
