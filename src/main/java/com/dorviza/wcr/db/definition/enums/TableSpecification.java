/*
 * Defines a fixed catalogue of database tables, pairing each enum constant with the class of a
 * table type that extends QTable. Each constant passes a class literal to the constructor, which
 * stores it in a final field, and getTableClass hands that Class object back to callers. The enum
 * holds no mutable state, so every read returns the same Class reference for the life of the JVM.
 * Declaration order alone fixes each constant's ordinal and the order in which values(), EnumSet
 * and EnumMap walk the tables, and that order is not alphabetical in every place.
 */
package com.dorviza.wcr.db.definition.enums;

import com.dorviza.wcr.db.schemas.definition.table.QAnnotationCommentTable;
import com.dorviza.wcr.db.schemas.definition.table.QApprovalCommentTable;
import com.dorviza.wcr.db.schemas.definition.table.QApprovalMasterTable;
import com.dorviza.wcr.db.schemas.definition.table.QApprovalRuleTable;
import com.dorviza.wcr.db.schemas.definition.table.QApprovalRulesTable;
import com.dorviza.wcr.db.schemas.definition.table.QApprovalStageTable;
import com.dorviza.wcr.db.schemas.definition.table.QApprovalStatusTable;
import com.dorviza.wcr.db.schemas.definition.table.QApprovalTypeTable;
import com.dorviza.wcr.db.schemas.definition.table.QApproverListTable;
import com.dorviza.wcr.db.schemas.definition.table.QAttribUnitsTable;
import com.dorviza.wcr.db.schemas.definition.table.QAttributeCategoryMapTable;
import com.dorviza.wcr.db.schemas.definition.table.QAttributesTable;
import com.dorviza.wcr.db.schemas.definition.table.QAvatarTable;
import com.dorviza.wcr.db.schemas.definition.table.QBoardFolderTable;
import com.dorviza.wcr.db.schemas.definition.table.QBoardLocationDefVisTable;
import com.dorviza.wcr.db.schemas.definition.table.QBoardTable;
import com.dorviza.wcr.db.schemas.definition.table.QCartItemTable;
import com.dorviza.wcr.db.schemas.definition.table.QCartTable;
import com.dorviza.wcr.db.schemas.definition.table.QCategoriesTable;
import com.dorviza.wcr.db.schemas.definition.table.QCategoryDashboardsTable;
import com.dorviza.wcr.db.schemas.definition.table.QCharacteristicsMapTable;
import com.dorviza.wcr.db.schemas.definition.table.QCharacteristicsTable;
import com.dorviza.wcr.db.schemas.definition.table.QChiliSetupTable;
import com.dorviza.wcr.db.schemas.definition.table.QCompaniesTable;
import com.dorviza.wcr.db.schemas.definition.table.QCompanyHomepageSetupTable;
import com.dorviza.wcr.db.schemas.definition.table.QCompanyShowSimplifiedGUITable;
import com.dorviza.wcr.db.schemas.definition.table.QContentMappingTable;
import com.dorviza.wcr.db.schemas.definition.table.QContentPermissionTable;
import com.dorviza.wcr.db.schemas.definition.table.QConversionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QDAMConnectionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QDashboardScriptsTable;
import com.dorviza.wcr.db.schemas.definition.table.QDashboardUserSettingsTable;
import com.dorviza.wcr.db.schemas.definition.table.QDashboardsTable;
import com.dorviza.wcr.db.schemas.definition.table.QDbcnvTable;
import com.dorviza.wcr.db.schemas.definition.table.QDefaultHomepageSetupTable;
import com.dorviza.wcr.db.schemas.definition.table.QDelegationRestrictionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QDelegationsTable;
import com.dorviza.wcr.db.schemas.definition.table.QDesignCharacteristicsTable;
import com.dorviza.wcr.db.schemas.definition.table.QDictionarySuggestionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QDiscussionMentionTable;
import com.dorviza.wcr.db.schemas.definition.table.QDiscussionMessageTable;
import com.dorviza.wcr.db.schemas.definition.table.QDiscussionParticipantTable;
import com.dorviza.wcr.db.schemas.definition.table.QDiscussionThreadTable;
import com.dorviza.wcr.db.schemas.definition.table.QDiscussionUserSettingsTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocApprovalInfoTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocApprovalRequiredTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocAttributesTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocCharacteristicsTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocRefAttrPropertiesTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocRefAttributesTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocSubversionAttributesTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocSubversionCharTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocSubversionStorageTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocTaskRegenerationRequestTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocTasksTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocThreadMessagesTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocThreadsTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocTypesTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionApprovalInfoTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionCloudContentStreamTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionContentHashTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionDownloadTrackerTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionStorageTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocWcEventTable;
import com.dorviza.wcr.db.schemas.definition.table.QDoctypeAutoNamingTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocumentDAMLinkTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocumentStorageTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocumentsTable;
import com.dorviza.wcr.db.schemas.definition.table.QDownloadFormatsTable;
import com.dorviza.wcr.db.schemas.definition.table.QDownloadGroupPermissionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QDownloadPresetsTable;
import com.dorviza.wcr.db.schemas.definition.table.QDownloadUserPermissionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QExternalAPIConfigurationTable;
import com.dorviza.wcr.db.schemas.definition.table.QExternalAPITable;
import com.dorviza.wcr.db.schemas.definition.table.QExternalWebConfigurationsTable;
import com.dorviza.wcr.db.schemas.definition.table.QFailedLoginRecordsTable;
import com.dorviza.wcr.db.schemas.definition.table.QFavoriteProjectsTable;
import com.dorviza.wcr.db.schemas.definition.table.QFileAccessorMigrationTable;
import com.dorviza.wcr.db.schemas.definition.table.QFileAccessorSetupTable;
import com.dorviza.wcr.db.schemas.definition.table.QFileAccessorTable;
import com.dorviza.wcr.db.schemas.definition.table.QFilePointerTable;
import com.dorviza.wcr.db.schemas.definition.table.QFluteTable;
import com.dorviza.wcr.db.schemas.definition.table.QFolderGroupPermissionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QFolderUserPermissionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QForwardedActionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QGroupFlexibleAdminRightTable;
import com.dorviza.wcr.db.schemas.definition.table.QGroupManagementHistoryTable;
import com.dorviza.wcr.db.schemas.definition.table.QGroupRolesTable;
import com.dorviza.wcr.db.schemas.definition.table.QGroupsTable;
import com.dorviza.wcr.db.schemas.definition.table.QHierarchicalBoardsTable;
import com.dorviza.wcr.db.schemas.definition.table.QHomepageSectionPreferencesTable;
import com.dorviza.wcr.db.schemas.definition.table.QHomepageSectionRolesTable;
import com.dorviza.wcr.db.schemas.definition.table.QHomepageSectionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QIconTable;
import com.dorviza.wcr.db.schemas.definition.table.QIndexTransactionLogTable;
import com.dorviza.wcr.db.schemas.definition.table.QJMSUSERSTable;
import com.dorviza.wcr.db.schemas.definition.table.QJavaScriptScriptTable;
import com.dorviza.wcr.db.schemas.definition.table.QListCascadingColumnsTable;
import com.dorviza.wcr.db.schemas.definition.table.QListCascadingTable;
import com.dorviza.wcr.db.schemas.definition.table.QLocationsTable;
import com.dorviza.wcr.db.schemas.definition.table.QManagersCompanyVisibilityTable;
import com.dorviza.wcr.db.schemas.definition.table.QManagersGroupVisibilityTable;
import com.dorviza.wcr.db.schemas.definition.table.QMediumTable;
import com.dorviza.wcr.db.schemas.definition.table.QMenusTable;
import com.dorviza.wcr.db.schemas.definition.table.QNamedConfigurationItemTable;
import com.dorviza.wcr.db.schemas.definition.table.QNamedConfigurationTable;
import com.dorviza.wcr.db.schemas.definition.table.QNotificationCenterEventTable;
import com.dorviza.wcr.db.schemas.definition.table.QOneRowTableTable;
import com.dorviza.wcr.db.schemas.definition.table.QPREDEFINEDRSETMAPTable;
import com.dorviza.wcr.db.schemas.definition.table.QPREDEFINEDUSERFIELDSTable;
import com.dorviza.wcr.db.schemas.definition.table.QPREDEFINEDUSERFIELDValuesTable;
import com.dorviza.wcr.db.schemas.definition.table.QPageListDocVersionPropertiesTable;
import com.dorviza.wcr.db.schemas.definition.table.QPageListDocumentPropertiesTable;
import com.dorviza.wcr.db.schemas.definition.table.QPageListPagePropertiesTable;
import com.dorviza.wcr.db.schemas.definition.table.QPageListUserApprovalTable;
import com.dorviza.wcr.db.schemas.definition.table.QPasswordHistoryTable;
import com.dorviza.wcr.db.schemas.definition.table.QPasswordSettingsTable;
import com.dorviza.wcr.db.schemas.definition.table.QPerspectiveStatusTable;
import com.dorviza.wcr.db.schemas.definition.table.QPerspectiveTypesTable;
import com.dorviza.wcr.db.schemas.definition.table.QPerspectivesTable;
import com.dorviza.wcr.db.schemas.definition.table.QProfileDefaultBlobTable;
import com.dorviza.wcr.db.schemas.definition.table.QProfileDefaultsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjFolderThumbnailStorageTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectApprovalRulesTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectApproverListTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectAttributesTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectCharacteristicsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectCreationRolesSetupTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectDocBomTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectDocsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectFolderTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectGroupMembersTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectGroupPermissionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectHistoryTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectRelationsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectStatusesListTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectStatusesTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectTaskDocsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectTaskGroupPermissionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectTaskParamsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectTaskUserPermissionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectTasksTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectThreadMessagesTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectThreadsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectUserMembersTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectUserPermissionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWCTaskChecklistTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWCTaskDocumentsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWCTaskSpecificationsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWCTasksTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWCTasksWFDataTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWcEventTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWctaskThreadMessagesTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWctaskThreadsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWorkflowTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.db.schemas.definition.table.QPushThroughFoldersTable;
import com.dorviza.wcr.db.schemas.definition.table.QQAToolsTable;
import com.dorviza.wcr.db.schemas.definition.table.QReferenceDocVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QRegistrationOptionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QRestrictedSetValuesTable;
import com.dorviza.wcr.db.schemas.definition.table.QRestrictedSetsTable;
import com.dorviza.wcr.db.schemas.definition.table.QRoleDefinitionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QRoleTaskPermissionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QRoleToRoleAssignRightTable;
import com.dorviza.wcr.db.schemas.definition.table.QRuleEngineRulesCollectionTable;
import com.dorviza.wcr.db.schemas.definition.table.QRuleEngineRulesTable;
import com.dorviza.wcr.db.schemas.definition.table.QRuleEngineTriggersTable;
import com.dorviza.wcr.db.schemas.definition.table.QS2ApplicationsTable;
import com.dorviza.wcr.db.schemas.definition.table.QSCAnnotationTable;
import com.dorviza.wcr.db.schemas.definition.table.QSCAnnotationVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QSavedSearchVisibilityTable;
import com.dorviza.wcr.db.schemas.definition.table.QSavedSearchesTable;
import com.dorviza.wcr.db.schemas.definition.table.QSessionTrackersTable;
import com.dorviza.wcr.db.schemas.definition.table.QShareSecureLinkDocumentsTable;
import com.dorviza.wcr.db.schemas.definition.table.QShareSecureLinkTable;
import com.dorviza.wcr.db.schemas.definition.table.QSitesTable;
import com.dorviza.wcr.db.schemas.definition.table.QSsoInstanceConfigTable;
import com.dorviza.wcr.db.schemas.definition.table.QSsoUserConfigTable;
import com.dorviza.wcr.db.schemas.definition.table.QStageApproversTable;
import com.dorviza.wcr.db.schemas.definition.table.QSubmittedApprovalIdentityTable;
import com.dorviza.wcr.db.schemas.definition.table.QSubmittedApprovalStatusTable;
import com.dorviza.wcr.db.schemas.definition.table.QSystemHistoryTable;
import com.dorviza.wcr.db.schemas.definition.table.QTaskStatusTable;
import com.dorviza.wcr.db.schemas.definition.table.QTasksTable;
import com.dorviza.wcr.db.schemas.definition.table.QTemplateConfigSetupTable;
import com.dorviza.wcr.db.schemas.definition.table.QThemesTable;
import com.dorviza.wcr.db.schemas.definition.table.QTicketParametersTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsageTrackingDataTable;
import com.dorviza.wcr.db.schemas.definition.table.QUserHomepageSetupTable;
import com.dorviza.wcr.db.schemas.definition.table.QUserMailEventIgnoreTable;
import com.dorviza.wcr.db.schemas.definition.table.QUserManagementHistoryTable;
import com.dorviza.wcr.db.schemas.definition.table.QUserProfileTable;
import com.dorviza.wcr.db.schemas.definition.table.QUserRolesTable;
import com.dorviza.wcr.db.schemas.definition.table.QUserToDoListTable;
import com.dorviza.wcr.db.schemas.definition.table.QUserfieldAttributeMapTable;
import com.dorviza.wcr.db.schemas.definition.table.QUserfieldsTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersInGroupTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.db.schemas.definition.table.QVSCOLLABORATIONTable;
import com.dorviza.wcr.db.schemas.definition.table.QVSIMAGEVIEWTable;
import com.dorviza.wcr.db.schemas.definition.table.QVSKEYSTable;
import com.dorviza.wcr.db.schemas.definition.table.QVSSETTINGSCHARTable;
import com.dorviza.wcr.db.schemas.definition.table.QVSSETTINGSINTTable;
import com.dorviza.wcr.db.schemas.definition.table.QVSUSERSTable;
import com.dorviza.wcr.db.schemas.definition.table.QViewLocationTable;
import com.dorviza.wcr.db.schemas.definition.table.QViewerWorkspacesTable;
import com.dorviza.wcr.db.schemas.definition.table.QWCEventsTable;
import com.dorviza.wcr.db.schemas.definition.table.QWCListsTable;
import com.dorviza.wcr.db.schemas.definition.table.QWCReportsGroupPermissionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QWCReportsOutputSetupTable;
import com.dorviza.wcr.db.schemas.definition.table.QWCReportsTable;
import com.dorviza.wcr.db.schemas.definition.table.QWCStatusesTable;
import com.dorviza.wcr.db.schemas.definition.table.QWCTaskTypeChecklistTable;
import com.dorviza.wcr.db.schemas.definition.table.QWCTaskTypeSpecificationMapTable;
import com.dorviza.wcr.db.schemas.definition.table.QWCTaskTypeStatusTable;
import com.dorviza.wcr.db.schemas.definition.table.QWCTaskTypeTable;
import com.dorviza.wcr.db.schemas.definition.table.QWcTasksRelationsTable;
import com.dorviza.wcr.db.schemas.definition.table.QWfWaittriggersTable;
import com.dorviza.wcr.db.schemas.definition.table.QWfWfexttokendataTable;
import com.dorviza.wcr.db.schemas.definition.table.QWfWfinstancesTable;
import com.dorviza.wcr.db.schemas.definition.table.QWfWftokensTable;
import com.dorviza.wcr.db.schemas.definition.table.QWfWftriggersTable;
import com.dorviza.wcr.qdsl.core.tables.QTable;

/**
 * The enum declares 224 constants, so values().length is 224. Each call to values() returns a
 * fresh array in declaration order, so callers may sort or change it without affecting the enum.
 * valueOf(String) matches only the exact, case-sensitive constant name. It throws
 * IllegalArgumentException for an unknown name and NullPointerException for null, and it never
 * consults the table class.
 */
public enum TableSpecification {
    /**
     * As the first constant, ANNOTATION_COMMENT has ordinal 0. Inserting a new constant above any
     * entry moves that entry and every later entry up by one ordinal. Appending at the end leaves
     * existing ordinals unchanged.
     */
    ANNOTATION_COMMENT(QAnnotationCommentTable.class),
    APPROVAL_COMMENT(QApprovalCommentTable.class),
    APPROVAL_MASTER(QApprovalMasterTable.class),
    APPROVAL_RULE(QApprovalRuleTable.class),
    APPROVAL_RULES(QApprovalRulesTable.class),
    APPROVAL_STAGE(QApprovalStageTable.class),
    APPROVAL_STATUS(QApprovalStatusTable.class),
    APPROVAL_TYPE(QApprovalTypeTable.class),
    APPROVER_LIST(QApproverListTable.class),
    ATTRIBUTE_CATEGORY_MAP(QAttributeCategoryMapTable.class),
    /**
     * The constant spells out ATTRIBUTE, but its class is QAttribUnitsTable. A table class name
     * cannot be built mechanically from a constant name, so getTableClass is the only reliable
     * route from a constant to its class.
     */
    ATTRIBUTE_UNITS(QAttribUnitsTable.class),
    ATTRIBUTES(QAttributesTable.class),
    AVATAR(QAvatarTable.class),
    BOARD(QBoardTable.class),
    BOARD_FOLDER(QBoardFolderTable.class),
    BOARD_LOCATION_DEF_VIS(QBoardLocationDefVisTable.class),
    CART(QCartTable.class),
    CART_ITEM(QCartItemTable.class),
    CATEGORIES(QCategoriesTable.class),
    CATEGORY_DASHBOARDS(QCategoryDashboardsTable.class),
    CHARACTERISTICS(QCharacteristicsTable.class),
    CHARACTERISTICS_MAP(QCharacteristicsMapTable.class),
    CHILI_SETUP(QChiliSetupTable.class),
    COMPANIES(QCompaniesTable.class),
    COMPANY_HOMEPAGE_SETUP(QCompanyHomepageSetupTable.class),
    COMPANY_SHOW_SIMPLIFIED_GUI(QCompanyShowSimplifiedGUITable.class),
    CONTENT_MAPPING(QContentMappingTable.class),
    CONTENT_PERMISSION(QContentPermissionTable.class),
    CONVERSIONS(QConversionsTable.class),
    /**
     * DAMCONNECTIONS has no underscore between its words, while its class keeps the upper-case DAM
     * part, as in QDAMConnectionsTable. Turning the constant name into camel case would give a
     * different class name.
     */
    DAMCONNECTIONS(QDAMConnectionsTable.class),
    DASHBOARDS(QDashboardsTable.class),
    DASHBOARD_SCRIPTS(QDashboardScriptsTable.class),
    DASHBOARD_USER_SETTINGS(QDashboardUserSettingsTable.class),
    /**
     * This name is used exactly as it stands. The only thing the code here fixes about it is that
     * it maps to QDbcnvTable.
     */
    DBCNV(QDbcnvTable.class),
    DEFAULT_HOMEPAGE_SETUP(QDefaultHomepageSetupTable.class),
    DELEGATIONS(QDelegationsTable.class),
    DELEGATION_RESTRICTIONS(QDelegationRestrictionsTable.class),
    DESIGN_CHARACTERISTICS(QDesignCharacteristicsTable.class),
    DICTIONARY_SUGGESTIONS(QDictionarySuggestionsTable.class),
    DISCUSSION_MENTION(QDiscussionMentionTable.class),
    DISCUSSION_MESSAGE(QDiscussionMessageTable.class),
    DISCUSSION_PARTICIPANT(QDiscussionParticipantTable.class),
    DISCUSSION_THREAD(QDiscussionThreadTable.class),
    DISCUSSION_USER_SETTINGS(QDiscussionUserSettingsTable.class),
    /**
     * In the constant, the words DocRefAttr run together with no underscores, and only PROPERTIES
     * is split off. The neighbouring DOCREF_ATTRIBUTES splits at a different place, so the two
     * names do not follow one pattern.
     */
    DOCREFATTR_PROPERTIES(QDocRefAttrPropertiesTable.class),
    DOCREF_ATTRIBUTES(QDocRefAttributesTable.class),
    DOCTYPE_AUTONAMING(QDoctypeAutoNamingTable.class),
    /**
     * Constants starting with DOCUMENT_, DOC_ and DOCVERSION all map to classes whose names begin
     * with QDoc or QDocument. A search by one name prefix therefore misses some of the document
     * tables listed here.
     */
    DOCUMENTS(QDocumentsTable.class),
    DOCUMENT_DAM_LINK(QDocumentDAMLinkTable.class),
    DOCUMENT_STORAGE(QDocumentStorageTable.class),
    /**
     * DOCUMENT_TYPES maps to QDocTypesTable, so the shorter word in the class name does not match
     * the longer word in the constant.
     */
    DOCUMENT_TYPES(QDocTypesTable.class),
    /**
     * DOCUMENT_VERSION maps to QDocVersionTable. The storage, approval and tracker entries for
     * document versions are spread across DOC_, DOCUMENT_ and DOCVERSION_ names.
     */
    DOCUMENT_VERSION(QDocVersionTable.class),
    /**
     * The class for this constant carries an extra word, Cloud, that the constant name lacks. Code
     * that matches on the name alone will not find this class.
     */
    DOCUMENT_VERSION_CONTENT_STREAM(QDocVersionCloudContentStreamTable.class),
    DOCUMENT_VERSION_DOWNLOAD_TRACKER(QDocVersionDownloadTrackerTable.class),
    /**
     * This constant has no underscores at all, unlike its neighbour DOCVERSION_APPROVAL_INFO, even
     * though both classes start with QDocVersion.
     */
    DOCVERSIONCONTENTHASH(QDocVersionContentHashTable.class),
    DOCVERSION_APPROVAL_INFO(QDocVersionApprovalInfoTable.class),
    DOC_APPROVAL_INFO(QDocApprovalInfoTable.class),
    DOC_APPROVAL_REQUIRED(QDocApprovalRequiredTable.class),
    DOC_ATTRIBUTES(QDocAttributesTable.class),
    DOC_CHARACTERISTICS(QDocCharacteristicsTable.class),
    DOC_SUBVERSION_ATTRIBUTES(QDocSubversionAttributesTable.class),
    DOC_SUBVERSION_CHAR(QDocSubversionCharTable.class),
    DOC_SUBVERSION_STORAGE(QDocSubversionStorageTable.class),
    /**
     * The constant uses the plural REQUESTS, but its class QDocTaskRegenerationRequestTable uses
     * the singular.
     */
    DOC_TASK_REGENERATION_REQUESTS(QDocTaskRegenerationRequestTable.class),
    DOC_TASKS(QDocTasksTable.class),
    DOC_THREADS(QDocThreadsTable.class),
    DOC_THREAD_MESSAGES(QDocThreadMessagesTable.class),
    DOC_VERSION_STORAGE(QDocVersionStorageTable.class),
    DOC_WC_EVENT(QDocWcEventTable.class),
    DOWNLOAD_FORMATS(QDownloadFormatsTable.class),
    DOWNLOAD_GROUP_PERMISSIONS(QDownloadGroupPermissionsTable.class),
    DOWNLOAD_PRESETS(QDownloadPresetsTable.class),
    DOWNLOAD_USER_PERMISSIONS(QDownloadUserPermissionsTable.class),
    EXTERNALAPI(QExternalAPITable.class),
    EXTERNALAPI_CONFIGURATION(QExternalAPIConfigurationTable.class),
    EXTERNALWEB_CONFIGURATIONS(QExternalWebConfigurationsTable.class),
    FAILED_LOGIN_RECORDS(QFailedLoginRecordsTable.class),
    FAVORITE_PROJECTS(QFavoriteProjectsTable.class),
    /**
     * FILE_POINTER has ordinal 78 and comes before FILE_ACCESSOR at 79, which breaks alphabetical
     * order. Anything that relies on values() being sorted by name would place these two wrongly.
     */
    FILE_POINTER(QFilePointerTable.class),
    FILE_ACCESSOR(QFileAccessorTable.class),
    FILE_ACCESSOR_MIGRATION(QFileAccessorMigrationTable.class),
    FILE_ACCESSOR_SETUP(QFileAccessorSetupTable.class),
    FLUTE(QFluteTable.class),
    FOLDER_GROUP_PERMISSIONS(QFolderGroupPermissionsTable.class),
    FOLDER_USER_PERMISSIONS(QFolderUserPermissionsTable.class),
    FORWARDED_ACTIONS(QForwardedActionsTable.class),
    /**
     * GROUPS comes before the GROUP_ entries, which matches ASCII order because S sorts before the
     * underscore. The same rule places DASHBOARDS before DASHBOARD_SCRIPTS.
     */
    GROUPS(QGroupsTable.class),
    GROUP_FLEXIBLE_ADMIN_RIGHT(QGroupFlexibleAdminRightTable.class),
    GROUP_MANAGEMENT_HISTORY(QGroupManagementHistoryTable.class),
    GROUP_ROLES(QGroupRolesTable.class),
    HIERARCHICAL_BOARDS(QHierarchicalBoardsTable.class),
    HOMEPAGE_SECTIONS(QHomepageSectionsTable.class),
    HOMEPAGE_SECTION_PREFERENCES(QHomepageSectionPreferencesTable.class),
    HOMEPAGE_SECTION_ROLES(QHomepageSectionRolesTable.class),
    ICON(QIconTable.class),
    INDEX_TRANSACTION_LOG(QIndexTransactionLogTable.class),
    JAVASCRIPT_SCRIPT(QJavaScriptScriptTable.class),
    /**
     * The constant is JMS_USERS, but its class is QJMSUSERSTable, which is fully upper case with
     * no separator.
     */
    JMS_USERS(QJMSUSERSTable.class),
    LIST_CASCADING(QListCascadingTable.class),
    LIST_CASCADING_COLUMNS(QListCascadingColumnsTable.class),
    LOCATIONS(QLocationsTable.class),
    MANAGERS_COMPANY_VISIBILITY(QManagersCompanyVisibilityTable.class),
    MANAGERS_GROUP_VISIBILITY(QManagersGroupVisibilityTable.class),
    MEDIUM(QMediumTable.class),
    MENUS(QMenusTable.class),
    NAMED_CONFIGURATION(QNamedConfigurationTable.class),
    NAMED_CONFIGURATION_ITEM(QNamedConfigurationItemTable.class),
    NOTIFICATION_CENTER_EVENT(QNotificationCenterEventTable.class),
    /**
     * The class name repeats the word Table, as in QOneRowTableTable. The constant ONEROW_TABLE
     * keeps only one TABLE and joins ONE and ROW.
     */
    ONEROW_TABLE(QOneRowTableTable.class),
    PAGELIST_DOCUMENT_PROPERTIES(QPageListDocumentPropertiesTable.class),
    PAGELIST_DOCVERSION_PROPERTIES(QPageListDocVersionPropertiesTable.class),
    PAGELIST_PAGE_PROPERTIES(QPageListPagePropertiesTable.class),
    PAGELIST_USER_APPROVAL(QPageListUserApprovalTable.class),
    PASSWORD_HISTORY(QPasswordHistoryTable.class),
    PASSWORD_SETTINGS(QPasswordSettingsTable.class),
    PERSPECTIVES(QPerspectivesTable.class),
    PERSPECTIVE_STATUS(QPerspectiveStatusTable.class),
    PERSPECTIVE_TYPES(QPerspectiveTypesTable.class),
    /**
     * The three PREDEFINED_ constants map to classes written in upper case.
     * QPREDEFINEDUSERFIELDValuesTable mixes upper-case and camel-case parts, and none of these can
     * be derived from the constant names.
     */
    PREDEFINED_RSET_MAP(QPREDEFINEDRSETMAPTable.class),
    PREDEFINED_USERFIELDS(QPREDEFINEDUSERFIELDSTable.class),
    PREDEFINED_USERFIELD_VALUES(QPREDEFINEDUSERFIELDValuesTable.class),
    PROFILE_DEFAULTS(QProfileDefaultsTable.class),
    PROFILE_DEFAULT_BLOB(QProfileDefaultBlobTable.class),
    PROJECT_APPROVAL_RULES(QProjectApprovalRulesTable.class),
    PROJECT_APPROVER_LIST(QProjectApproverListTable.class),
    PROJECT_ATTRIBUTES(QProjectAttributesTable.class),
    PROJECT_CHARACTERISTICS(QProjectCharacteristicsTable.class),
    PROJECT_CREATION_ROLES_SETUP(QProjectCreationRolesSetupTable.class),
    PROJECT_DOCS(QProjectDocsTable.class),
    PROJECT_DOC_BOM(QProjectDocBomTable.class),
    PROJECT_FOLDER(QProjectFolderTable.class),
    PROJECT_GROUP_MEMBERS(QProjectGroupMembersTable.class),
    PROJECT_GROUP_PERMISSIONS(QProjectGroupPermissionsTable.class),
    PROJECT_RELATIONS(QProjectRelationsTable.class),
    PROJECT_STATUSES_LIST(QProjectStatusesListTable.class),
    /**
     * PROJECT_TASKS_OLD, with ordinal 135, is the constant that maps to QProjectTasksTable. The
     * constant named PROJECT_TASKS maps to a different class, so the constant names and the class
     * names do not line up for these two entries.
     */
    PROJECT_TASKS_OLD(QProjectTasksTable.class),
    PROJECT_TASK_DOCS(QProjectTaskDocsTable.class),
    PROJECT_TASK_GROUP_PERMISSIONS(QProjectTaskGroupPermissionsTable.class),
    PROJECT_TASK_PARAMS(QProjectTaskParamsTable.class),
    PROJECT_TASK_USER_PERMISSIONS(QProjectTaskUserPermissionsTable.class),
    PROJECT_THREADS(QProjectThreadsTable.class),
    PROJECT_THREAD_MESSAGES(QProjectThreadMessagesTable.class),
    PROJECT_USER_PERMISSIONS(QProjectUserPermissionsTable.class),
    /**
     * PROJECT_HISTORY has ordinal 143 and sits after PROJECT_USER_PERMISSIONS, out of alphabetical
     * order. It is part of a run, 143 to 147, that continues the PROJECT_ names after the block of
     * permission entries.
     */
    PROJECT_HISTORY(QProjectHistoryTable.class),
    /**
     * PROJECT_STATUSES, at ordinal 144, is declared well after PROJECT_STATUSES_LIST, at ordinal
     * 134. These are two separate constants that map to two separate classes.
     */
    PROJECT_STATUSES(QProjectStatusesTable.class),
    /**
     * PROJECT_TASKS maps to QProjectWCTasksTable, not to QProjectTasksTable. For example,
     * valueOf("PROJECT_TASKS").getTableClass() returns QProjectWCTasksTable.class, and
     * valueOf("PROJECT_TASKS_OLD") is needed to reach QProjectTasksTable.
     */
    PROJECT_TASKS(QProjectWCTasksTable.class),
    /**
     * PROJECT_TASK_DATA maps to QProjectWCTasksWFDataTable. Both the WC and the WF parts of the
     * class name are missing from the constant name.
     */
    PROJECT_TASK_DATA(QProjectWCTasksWFDataTable.class),
    PROJECT_USER_MEMBERS(QProjectUserMembersTable.class),
    /**
     * PROJECTS has ordinal 148. It sits in the middle of the PROJECT_ group rather than at its
     * start or end, so the PROJECT_ names do not share one sorted run of ordinals.
     */
    PROJECTS(QProjectsTable.class),
    PROJECT_WCTASK_CHECKLIST(QProjectWCTaskChecklistTable.class),
    PROJECT_WCTASK_DOCUMENTS(QProjectWCTaskDocumentsTable.class),
    PROJECT_WCTASK_SPECIFICATIONS(QProjectWCTaskSpecificationsTable.class),
    /**
     * These two class names use Wctask in lower case, while PROJECT_WCTASK_CHECKLIST and the two
     * entries after it use WCTask. Case-sensitive searches for one spelling will miss the other.
     */
    PROJECT_WCTASK_THREADS(QProjectWctaskThreadsTable.class),
    PROJECT_WCTASK_THREAD_MESSAGES(QProjectWctaskThreadMessagesTable.class),
    PROJECT_WC_EVENT(QProjectWcEventTable.class),
    PROJECT_WORKFLOW(QProjectWorkflowTable.class),
    /**
     * This constant shortens PROJECT to PROJ, while its class QProjFolderThumbnailStorageTable
     * keeps the same short form.
     */
    PROJ_FOLDER_THUMBNAIL_STORAGE(QProjFolderThumbnailStorageTable.class),
    PUSH_THROUGH_FOLDERS(QPushThroughFoldersTable.class),
    /**
     * QATOOLS runs the QA prefix into the word, while the class keeps QA as a separate upper-case
     * part, as in QQAToolsTable.
     */
    QATOOLS(QQAToolsTable.class),
    REFERENCE_DOC_VERSION(QReferenceDocVersionTable.class),
    REGISTRATION_OPTIONS(QRegistrationOptionsTable.class),
    RESTRICTED_SETS(QRestrictedSetsTable.class),
    RESTRICTED_SET_VALUES(QRestrictedSetValuesTable.class),
    ROLE_DEFINITIONS(QRoleDefinitionsTable.class),
    ROLE_TASK_PERMISSIONS(QRoleTaskPermissionsTable.class),
    ROLE_TO_ROLE_ASSIGN_RIGHT(QRoleToRoleAssignRightTable.class),
    RULEENGINE_RULES(QRuleEngineRulesTable.class),
    RULEENGINE_RULESCOLLECTION(QRuleEngineRulesCollectionTable.class),
    RULEENGINE_TRIGGERS(QRuleEngineTriggersTable.class),
    SAVED_SEARCHES(QSavedSearchesTable.class),
    SAVED_SEARCH_VISIBILITY(QSavedSearchVisibilityTable.class),
    SC_ANNOTATION(QSCAnnotationTable.class),
    SC_ANNOTATION_VERSION(QSCAnnotationVersionTable.class),
    SESSION_TRACKERS(QSessionTrackersTable.class),
    SHARE_SECURE_LINK(QShareSecureLinkTable.class),
    SHARE_SECURE_LINK_DOCUMENTS(QShareSecureLinkDocumentsTable.class),
    SITES(QSitesTable.class),
    SSO_INSTANCE_CONFIG(QSsoInstanceConfigTable.class),
    SSO_USER_CONFIG(QSsoUserConfigTable.class),
    /**
     * S2_APPLICATIONS has ordinal 179 and follows SSO_USER_CONFIG at 178, although in ASCII the
     * character 2 sorts before S. Declaration order here does not follow character order.
     */
    S2_APPLICATIONS(QS2ApplicationsTable.class),
    STAGE_APPROVERS(QStageApproversTable.class),
    SUBMITTED_APPROVAL_IDENTITY(QSubmittedApprovalIdentityTable.class),
    SUBMITTED_APPROVAL_STATUS(QSubmittedApprovalStatusTable.class),
    SYSTEM_HISTORY(QSystemHistoryTable.class),
    TASKS(QTasksTable.class),
    TASK_STATUS(QTaskStatusTable.class),
    TEMPLATE_CONFIG_SETUP(QTemplateConfigSetupTable.class),
    THEMES(QThemesTable.class),
    TICKET_PARAMETERS(QTicketParametersTable.class),
    USAGE_TRACKING_DATA(QUsageTrackingDataTable.class),
    /**
     * USERFIELDS and USERFIELD_ATTRIBUTE_MAP write USERFIELD as one word, while the other USER_
     * constants separate USER with an underscore. The class names follow the same split, as in
     * QUserfieldsTable and QUserProfileTable.
     */
    USERFIELDS(QUserfieldsTable.class),
    USERFIELD_ATTRIBUTE_MAP(QUserfieldAttributeMapTable.class),
    USER_MAIL_EVENT_IGNORE(QUserMailEventIgnoreTable.class),
    USERS(QUsersTable.class),
    USERS_IN_GROUP(QUsersInGroupTable.class),
    USER_HOMEPAGE_SETUP(QUserHomepageSetupTable.class),
    USER_MANAGEMENT_HISTORY(QUserManagementHistoryTable.class),
    USER_PROFILE(QUserProfileTable.class),
    USER_ROLES(QUserRolesTable.class),
    USER_TODO_LIST(QUserToDoListTable.class),
    VIEWER_WORKSPACES(QViewerWorkspacesTable.class),
    VIEW_LOCATION(QViewLocationTable.class),
    /**
     * The six VS_ constants map to classes written in upper case after VS, such as
     * QVSCOLLABORATIONTable. The underscore in each constant has no match in its class name.
     */
    VS_COLLABORATION(QVSCOLLABORATIONTable.class),
    VS_IMAGEVIEW(QVSIMAGEVIEWTable.class),
    VS_KEYS(QVSKEYSTable.class),
    VS_SETTINGSCHAR(QVSSETTINGSCHARTable.class),
    VS_SETTINGSINT(QVSSETTINGSINTTable.class),
    VS_USERS(QVSUSERSTable.class),
    /**
     * WCTASKS_RELATIONS maps to QWcTasksRelationsTable, with Wc in mixed case. The WCTASK_TYPE
     * entries that follow map to classes with WC in upper case.
     */
    WCTASKS_RELATIONS(QWcTasksRelationsTable.class),
    WCTASK_TYPE(QWCTaskTypeTable.class),
    WCTASK_TYPE_CHECKLIST(QWCTaskTypeChecklistTable.class),
    WCTASK_TYPE_SPECIFICATION_MAP(QWCTaskTypeSpecificationMapTable.class),
    WCTASK_TYPE_STATUS(QWCTaskTypeStatusTable.class),
    /**
     * The WC_ constants map to classes that begin with QWC, while the WCTASK_ constants above them
     * leave out the underscore. The constant names are not a safe guide to spacing or case in the
     * class names.
     */
    WC_EVENTS(QWCEventsTable.class),
    WC_LISTS(QWCListsTable.class),
    WC_REPORTS(QWCReportsTable.class),
    WC_REPORTS_GROUP_PERMISSIONS(QWCReportsGroupPermissionsTable.class),
    WC_REPORTS_OUTPUT_SETUP(QWCReportsOutputSetupTable.class),
    WC_STATUSES(QWCStatusesTable.class),
    /**
     * The five WF_ constants map to classes named QWfWf... or QWfWaittriggersTable. The doubled WF
     * appears in four of the constant names and is kept as it stands.
     */
    WF_WAITTRIGGERS(QWfWaittriggersTable.class),
    WF_WFEXTTOKENDATA(QWfWfexttokendataTable.class),
    WF_WFINSTANCES(QWfWfinstancesTable.class),
    WF_WFTOKENS(QWfWftokensTable.class),
    /**
     * The last constant has ordinal 223. The semicolon after it ends the constant list and is
     * needed before the field and methods below. Adding a constant after this one keeps every
     * existing ordinal unchanged.
     */
    WF_WFTRIGGERS(QWfWftriggersTable.class);

    /**
     * Holds a Class object, not a table instance, so a caller that needs a table object must get
     * one some other way. The field is final and set only by the constructor, which the constant
     * declarations call, so its value never changes after the enum's class is initialised.
     */
    private final Class<? extends QTable<?>> tableClass;

    /**
     * Each argument is a class literal, so the stored value can never be null. The bound on the
     * type Class<? extends QTable<?>> makes a new constant fail to compile unless its class is a
     * subtype of QTable. Java allows no call to an enum constructor other than the constant
     * declarations above.
     */
    private TableSpecification(Class<? extends QTable<?>> tableClass) {
        this.tableClass = tableClass;
    }

    /**
     * Returns the same Class reference on every call for a given constant; for example,
     * DOCUMENTS.getTableClass() is always QDocumentsTable.class. There is no reverse lookup from a
     * class to its constant in this enum, so going the other way means scanning values().
     */
    public Class<? extends QTable<?>> getTableClass() {
        return tableClass;
    }
}
