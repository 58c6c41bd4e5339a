/*
 * Defines the Sites table for the query DSL. It exposes one shared instance, TABLE, and an aliased
 * constructor; both pass the class and TABLE_NAME up to QTable. The fields declare the columns
 * through inherited builders: an integer Id key, a deleted flag, a last-modified timestamp, a
 * 50-character site name, an optional description, and a long run of integer columns whose names
 * mostly follow the Last…Index pattern. The four methods at the end report Id as the only primary
 * key column, and report no foreign keys, no seed data and no indices. Every column is built by an
 * instance field initializer, so each instance, aliased or not, runs all the builders again for
 * itself.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.tables.QTable;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Java runs instance field initializers top to bottom, after the QTable constructor returns, so
 * the column builders run in the order the fields are written here. The annotation silences
 * unused-member warnings across the whole class.
 */
@SuppressWarnings("unused")
public class QSitesTable extends QTable<QSitesTable> {
    /**
     * Pins the serialization version to a fixed value, so the class's stream identity does not
     * come from a hash of its current shape. Adding or removing a column field does not change
     * this value by itself.
     */
    private static final long serialVersionUID = 1L;
    /**
     * This is a compile-time constant, so Java inlines it. It therefore already has its value
     * while TABLE is being constructed during static initialization, even though TABLE's own
     * initializer appears on the next line.
     */
    public static final String TABLE_NAME = "Sites";
    /**
     * Shared instance built with the no-argument constructor, so it carries no alias. Code that
     * needs the table under an alias builds a separate instance with QSitesTable(String) instead
     * of altering this one.
     */
    public static final QSitesTable TABLE = new QSitesTable();
    /**
     * Integer key column, built with no default and no nullable() call. It is the only element
     * primaryKey returns, so renaming or replacing this field must be matched there.
     */
    public final IntColumn id = intColumn("Id").build();
    /**
     * Built by an inherited helper rather than by a builder chain here, so its column name, type
     * details and default are decided in QTable, not in this class.
     */
    public final BooleanColumn deleted = defaultDeletedColumn();
    /**
     * Like deleted, this column comes from an inherited helper, so any change to its definition
     * belongs in QTable rather than here.
     */
    public final TimestampColumn lastModified = defaultLastModifiedColumn();
    /**
     * Required text column: it has no nullable() call and a declared size of 50. For example, a
     * 60-character site name is ten characters over the declared width.
     */
    public final StringColumn siteName = stringColumn("SiteName").size(50).build();
    /**
     * The only text column declared nullable; its declared size is 256, about five times the site
     * name's limit.
     */
    public final StringColumn description = stringColumn("Description").size(256).nullable().build();
    /**
     * From this column through LastPerspectiveIndex, every integer column is declared with both
     * default 0 and nullable(). A row may therefore hold NULL in any of them as well as the
     * default 0, so readers of these columns have two empty-looking values to handle.
     */
    public final IntColumn lastCompanyIndex = intColumn("LastCompanyIndex").defaultValue(0).nullable().build();
    public final IntColumn lastCharacteristicIndex = intColumn("LastCharacteristicIndex").defaultValue(0).nullable().build();
    public final IntColumn lastUserIndex = intColumn("LastUserIndex").defaultValue(0).nullable().build();
    public final IntColumn lastGroupIndex = intColumn("LastGroupIndex").defaultValue(0).nullable().build();
    public final IntColumn lastUsersInGroupIndex = intColumn("LastUsersInGroupIndex").defaultValue(0).nullable().build();
    public final IntColumn lastProfileIndex = intColumn("LastProfileIndex").defaultValue(0).nullable().build();
    public final IntColumn lastRSetIndex = intColumn("LastRSetIndex").defaultValue(0).nullable().build();
    public final IntColumn lastRSetValueIndex = intColumn("LastRSetValueIndex").defaultValue(0).nullable().build();
    public final IntColumn lastCategoryIndex = intColumn("LastCategoryIndex").defaultValue(0).nullable().build();
    public final IntColumn lastAttrCatMapIndex = intColumn("LastAttrCatMapIndex").defaultValue(0).nullable().build();
    public final IntColumn lastProjectIndex = intColumn("LastProjectIndex").defaultValue(0).nullable().build();
    public final IntColumn lastFolderIndex = intColumn("LastFolderIndex").defaultValue(0).nullable().build();
    public final IntColumn lastDocumentIndex = intColumn("LastDocumentIndex").defaultValue(0).nullable().build();
    public final IntColumn lastDocVerIndex = intColumn("LastDocVerIndex").defaultValue(0).nullable().build();
    public final IntColumn lastProjDocIndex = intColumn("LastProjDocIndex").defaultValue(0).nullable().build();
    public final IntColumn lastFavoritesIndex = intColumn("LastFavoritesIndex").defaultValue(0).nullable().build();
    public final IntColumn lastProjUserIndex = intColumn("LastProjUserIndex").defaultValue(0).nullable().build();
    public final IntColumn lastProjGrpIndex = intColumn("LastProjGrpIndex").defaultValue(0).nullable().build();
    public final IntColumn lastRoleDefIndex = intColumn("LastRoleDefIndex").defaultValue(0).nullable().build();
    /**
     * A deprecated field still runs its builder, so the column stays part of this table
     * definition. The annotation only makes Java references to the field raise deprecation
     * warnings, and it changes nothing about the built column.
     */
    @Deprecated
    public final IntColumn lastTaskPermIndex = intColumn("LastTaskPermIndex").defaultValue(0).nullable().build();
    public final IntColumn lastUserRoleIndex = intColumn("LastUserRoleIndex").defaultValue(0).nullable().build();
    public final IntColumn lastGroupRoleIndex = intColumn("LastGroupRoleIndex").defaultValue(0).nullable().build();
    public final IntColumn lastProjUserPermIndex = intColumn("LastProjUserPermIndex").defaultValue(0).nullable().build();
    public final IntColumn lastProjGroupPermIndex = intColumn("LastProjGroupPermIndex").defaultValue(0).nullable().build();
    public final IntColumn lastFolderUserPermIndex = intColumn("LastFolderUserPermIndex").defaultValue(0).nullable().build();
    public final IntColumn lastFolderGroupPermIndex = intColumn("LastFolderGroupPermIndex").defaultValue(0).nullable().build();
    public final IntColumn lastProjCharIndex = intColumn("LastProjCharIndex").defaultValue(0).nullable().build();
    public final IntColumn lastProjAttrIndex = intColumn("LastProjAttrIndex").defaultValue(0).nullable().build();
    /**
     * Deprecated like LastTaskPermIndex above, and still in the nullable, default-0 group, so the
     * column is built exactly as its non-deprecated neighbours are.
     */
    @Deprecated
    public final IntColumn lastDesignCharIndex = intColumn("LastDesignCharIndex").defaultValue(0).nullable().build();
    public final IntColumn lastDocAttrIndex = intColumn("LastDocAttrIndex").defaultValue(0).nullable().build();
    @Deprecated
    public final IntColumn lastDesignDetIndex = intColumn("LastDesignDetIndex").defaultValue(0).nullable().build();
    @Deprecated
    public final IntColumn lastUserfieldIndex = intColumn("LastUserfieldIndex").defaultValue(0).nullable().build();
    public final IntColumn lastDocTypeIndex = intColumn("LastDocTypeIndex").defaultValue(0).nullable().build();
    @Deprecated
    public final IntColumn lastCompanyTypeIndex = intColumn("LastCompanyTypeIndex").defaultValue(0).nullable().build();
    public final IntColumn lastLocationIndex = intColumn("LastLocationIndex").defaultValue(0).nullable().build();
    public final IntColumn lastAttributeIndex = intColumn("LastAttributeIndex").defaultValue(0).nullable().build();
    public final IntColumn lastAttributeUnitIndex = intColumn("LastAttributeUnitIndex").defaultValue(0).nullable().build();
    public final IntColumn lastConversionIndex = intColumn("LastConversionIndex").defaultValue(0).nullable().build();
    public final IntColumn lastPerspectiveIndex = intColumn("LastPerspectiveIndex").defaultValue(0).nullable().build();
    /**
     * First integer column built without nullable(). It and every Last column below it, to the end
     * of the class, keep a declared default but are not declared nullable, unlike the block that
     * ends with LastPerspectiveIndex.
     */
    public final IntColumn lastDownloadFormatIndex = intColumn("LastDownloadFormatIndex").defaultValue(0).build();
    public final IntColumn lastDownloadUserPermIndex = intColumn("LastDownloadUserPermIndex").defaultValue(0).build();
    public final IntColumn lastDownloadGroupPermIndex = intColumn("LastDownloadGroupPermIndex").defaultValue(0).build();
    public final IntColumn lastSavedSearchIndex = intColumn("LastSavedSearchIndex").defaultValue(0).build();
    /**
     * This starts a run of five deprecated columns. All of them sit in the non-nullable group and
     * declare default 0, and each is still built because deprecation does not skip the field
     * initializer.
     */
    @Deprecated
    public final IntColumn lastProjTaskUserPermIndex = intColumn("LastProjTaskUserPermIndex").defaultValue(0).build();
    @Deprecated
    public final IntColumn lastProjTaskGroupPermIndex = intColumn("LastProjTaskGroupPermIndex").defaultValue(0).build();
    @Deprecated
    public final IntColumn lastProjectTaskIndex = intColumn("LastProjectTaskIndex").defaultValue(0).build();
    @Deprecated
    public final IntColumn lastProjectDocTaskIndex = intColumn("LastProjectDocTaskIndex").defaultValue(0).build();
    @Deprecated
    public final IntColumn lastProjTaskParamIndex = intColumn("LastProjTaskParamIndex").defaultValue(0).build();
    public final IntColumn lastApprovalTypeIndex = intColumn("LastApprovalTypeIndex").defaultValue(0).build();
    public final IntColumn lastApprovalStatusIndex = intColumn("LastApprovalStatusIndex").defaultValue(0).build();
    public final IntColumn lastApprovalCommentIndex = intColumn("LastApprovalCommentIndex").defaultValue(0).build();
    /**
     * From here through LastProjAprlRuleIndex, the column strings use underscore separators, for
     * example Last_Doc_Approver_Index, while the Java field names are camel case. SQL produced
     * from these columns uses the string as given, so a search by the field name will not match
     * the stored name.
     */
    @Deprecated
    public final IntColumn lastDocApproverIndex = intColumn("Last_Doc_Approver_Index").defaultValue(0).build();
    @Deprecated
    public final IntColumn lastDocApprovalRuleIndex = intColumn("Last_Doc_Approval_Rule_Index").defaultValue(0).build();
    /**
     * Like the two columns above it and the one below, this column name keeps its underscores. Any
     * code that looks columns up by name must use the exact string, not the field name.
     */
    @Deprecated
    public final IntColumn lastProjectApproverIndex = intColumn("Last_Project_Approver_Index").defaultValue(0).build();
    @Deprecated
    public final IntColumn lastProjAprlRuleIndex = intColumn("Last_Proj_Aprl_Rule_Index").defaultValue(0).build();
    @Deprecated
    public final IntColumn lastDocApprovalInfoIndex = intColumn("LastDocApprovalInfoIndex").defaultValue(0).build();
    /**
     * A non-deprecated column between two deprecated runs. It follows the usual pattern:
     * non-nullable, default 0, and a column string equal to the field name with its first letter
     * capitalised.
     */
    public final IntColumn lastDocVerAppInfoIndex = intColumn("LastDocVerAppInfoIndex").defaultValue(0).build();
    /**
     * Begins four consecutive deprecated columns. All declare default 0 and no nullable(), so they
     * keep the same shape as the live columns around them.
     */
    @Deprecated
    public final IntColumn lastProjThreadIndex = intColumn("LastProjThreadIndex").defaultValue(0).build();
    @Deprecated
    public final IntColumn lastProjThreadMesgIndex = intColumn("LastProjThreadMesgIndex").defaultValue(0).build();
    @Deprecated
    public final IntColumn lastDocThreadIndex = intColumn("LastDocThreadIndex").defaultValue(0).build();
    @Deprecated
    public final IntColumn lastDocThreadMesgIndex = intColumn("LastDocThreadMesgIndex").defaultValue(0).build();
    public final IntColumn lastDocTaskIndex = intColumn("LastDocTaskIndex").defaultValue(0).build();
    public final IntColumn lastDocVerAnnotationIndex = intColumn("LastDocVerAnnotationIndex").defaultValue(0).build();
    public final IntColumn lastUserTodoIndex = intColumn("LastUserTodoIndex").defaultValue(0).build();
    public final IntColumn lastWcTaskTypeIndex = intColumn("LastWcTaskTypeIndex").defaultValue(0).build();
    public final IntColumn lastWcTaskTypeSpecIndex = intColumn("LastWcTaskTypeSpecIndex").defaultValue(0).build();
    public final IntColumn lastWcTaskTypeStatusIndex = intColumn("LastWcTaskTypeStatusIndex").defaultValue(0).build();
    public final IntColumn lastWcStatusIndex = intColumn("LastWcStatusIndex").defaultValue(0).build();
    public final IntColumn lastEventIndex = intColumn("LastEventIndex").defaultValue(0).build();
    public final IntColumn lastProjEventHistIndex = intColumn("LastProjEventHistIndex").defaultValue(0).build();
    public final IntColumn lastDocEventIndex = intColumn("LastDocEventIndex").defaultValue(0).build();
    public final IntColumn lastProjWcTaskIndex = intColumn("LastProjWcTaskIndex").defaultValue(0).build();
    public final IntColumn lastProjWcTaskDocIndex = intColumn("LastProjWcTaskDocIndex").defaultValue(0).build();
    public final IntColumn lastProjWcTaskSpecIndex = intColumn("LastProjWcTaskSpecIndex").defaultValue(0).build();
    public final IntColumn lastWcTaskTypeCheckIndex = intColumn("LastWcTaskTypeCheckIndex").defaultValue(0).build();
    public final IntColumn lastWcTaskCheckIndex = intColumn("LastWcTaskCheckIndex").defaultValue(0).build();
    /**
     * Two deprecated columns, both built non-nullable with default 0 like the rest of this lower
     * group.
     */
    @Deprecated
    public final IntColumn lastProjWcTaskThreadIndex = intColumn("LastProjWcTaskThreadIndex").defaultValue(0).build();
    @Deprecated
    public final IntColumn lastProjWcTaskThreadMesgIndex = intColumn("LastProjWcTaskThreadMesgIndex").defaultValue(0).build();
    public final IntColumn lastProjHistoryIndex = intColumn("LastProjHistoryIndex").defaultValue(0).build();
    public final IntColumn lastWcReportIndex = intColumn("LastWcReportIndex").defaultValue(0).build();
    public final IntColumn lastMgrCompanyVisIndex = intColumn("LastMgrCompanyVisIndex").defaultValue(0).build();
    public final IntColumn lastMgrGroupVisIndex = intColumn("LastMgrGroupVisIndex").defaultValue(0).build();
    public final IntColumn lastPushThroughFolderIndex = intColumn("LastPushThroughFolderIndex").defaultValue(0).build();
    public final IntColumn lastPLDocumentIndex = intColumn("LastPLDocumentIndex").defaultValue(0).build();
    public final IntColumn lastPLDocVersionIndex = intColumn("LastPLDocVersionIndex").defaultValue(0).build();
    public final IntColumn lastPLUserApprovalIndex = intColumn("LastPLUserApprovalIndex").defaultValue(0).build();
    /**
     * Declares default -1 instead of 0, the only negative default in the table. A row that takes
     * the declared default therefore starts this column one below the 0 that its PL neighbours
     * start from.
     */
    public final IntColumn lastPLUserApprovalSTPIndex = intColumn("LastPLUserApprovalSTPIndex").defaultValue(-1).build();
    public final IntColumn lastPLPageApprovalIndex = intColumn("LastPLPageApprovalIndex").defaultValue(0).build();
    @Deprecated
    public final IntColumn lastInnerGroupsInGroupIndex = intColumn("LastInnerGroupsInGroupIndex").defaultValue(0).build();
    public final IntColumn lastWcTasksRelationsIndex = intColumn("LastWcTasksRelationsIndex").defaultValue(0).build();
    @Deprecated
    public final IntColumn lastProjectStatusesIndex = intColumn("LastProjectStatusesIndex").defaultValue(0).build();
    public final IntColumn lastUserMgmntHistoryIndex = intColumn("LastUserMgmntHistoryIndex").defaultValue(0).build();
    public final IntColumn lastCAppRuleIndex = intColumn("LastCAppRuleIndex").defaultValue(0).build();
    public final IntColumn lastCAppStageIndex = intColumn("LastCAppStageIndex").defaultValue(0).build();
    public final IntColumn lastCStageApproverIndex = intColumn("LastCStageApproverIndex").defaultValue(0).build();
    public final IntColumn lastCAppMasterIndex = intColumn("LastCAppMasterIndex").defaultValue(0).build();
    public final IntColumn lastMenuIndex = intColumn("LastMenuIndex").defaultValue(0).build();
    public final IntColumn lastHPSectionIndex = intColumn("LastHPSectionIndex").defaultValue(0).build();
    public final IntColumn lastHPSectionRoleGroupIndex = intColumn("LastHPSectionRoleGroupIndex").defaultValue(0).build();
    public final IntColumn lastDefaultHPSectionSetupIndex = intColumn("LastDefaultHPSectionSetupIndex").defaultValue(0).build();
    public final IntColumn lastCompanyHPSectionSetupIndex = intColumn("LastCompanyHPSectionSetupIndex").defaultValue(0).build();
    public final IntColumn lastCompHPSimpleGUIIndex = intColumn("LastCompHPSimpleGUIIndex").defaultValue(0).build();
    public final IntColumn lastUserHPSectionSetupIndex = intColumn("LastUserHPSectionSetupIndex").defaultValue(0).build();
    public final IntColumn lastHPSectionUserPrefsIndex = intColumn("LastHPSectionUserPrefsIndex").defaultValue(0).build();
    /**
     * One of a long run of plain columns: non-nullable, default 0, with a column string that
     * matches the field name apart from the first letter.
     */
    public final IntColumn lastProjectWFConIndex = intColumn("LastProjectWFConIndex").defaultValue(0).build();
    public final IntColumn lastDocTypeAutoNamingIndex = intColumn("LastDocTypeAutoNamingIndex").defaultValue(0).build();
    public final IntColumn lastPerspTypeIndex = intColumn("LastPerspTypeIndex").defaultValue(0).build();
    public final IntColumn lastDocStoreIndex = intColumn("LastDocStoreIndex").defaultValue(0).build();
    public final IntColumn lastDocVerStoreIndex = intColumn("LastDocVerStoreIndex").defaultValue(0).build();
    public final IntColumn lastDocSubVerStoreIndex = intColumn("LastDocSubVerStoreIndex").defaultValue(0).build();
    public final IntColumn lastDocSubVerAttrIndex = intColumn("LastDocSubVerAttrIndex").defaultValue(0).build();
    public final IntColumn lastDocSubCharIndex = intColumn("LastDocSubCharIndex").defaultValue(0).build();
    public final IntColumn lastFluteIndex = intColumn("LastFluteIndex").defaultValue(0).build();
    public final IntColumn lastMediumIndex = intColumn("LastMediumIndex").defaultValue(0).build();
    public final IntColumn lastBoardIndex = intColumn("LastBoardIndex").defaultValue(0).build();
    public final IntColumn lastBoardFolderIndex = intColumn("LastBoardFolderIndex").defaultValue(0).build();
    public final IntColumn lastHierBoardIndex = intColumn("LastHierBoardIndex").defaultValue(0).build();
    public final IntColumn lastBoardLocationVisIndex = intColumn("LastBoardLocationVisIndex").defaultValue(0).build();
    public final IntColumn lastDocCharIndex = intColumn("LastDocCharIndex").defaultValue(0).build();
    public final IntColumn lastProjDocBomIndex = intColumn("LastProjDocBomIndex").defaultValue(0).build();
    public final IntColumn lastProjFolderThumbIndex = intColumn("LastProjFolderThumbIndex").defaultValue(0).build();
    /**
     * Deprecated and non-nullable with default 0, built like the live mapping columns that follow
     * it.
     */
    @Deprecated
    public final IntColumn lastUserfieldAttributeMapIndex = intColumn("LastUserfieldAttributeMapIndex").defaultValue(0).build();
    public final IntColumn lastCharacteristicMapIndex = intColumn("LastCharacteristicMapIndex").defaultValue(0).build();
    public final IntColumn lastPredefinedRSetMapIndex = intColumn("LastPredefinedRSetMapIndex").defaultValue(0).build();
    public final IntColumn lastCustomProjStatusIndex = intColumn("LastCustomProjStatusIndex").defaultValue(0).build();
    public final IntColumn lastProjStatusesListIndex = intColumn("LastProjStatusesListIndex").defaultValue(0).build();
    public final IntColumn lastWcReportOutputSetupIndex = intColumn("LastWcReportOutputSetupIndex").defaultValue(0).build();
    public final IntColumn lastProjCreationRoleSetupIndex = intColumn("LastProjCreationRoleSetupIndex").defaultValue(0).build();
    public final IntColumn lastWaitTriggerIndex = intColumn("LastWaitTriggerIndex").defaultValue(0).build();
    public final IntColumn lastWcReportGroupPermIndex = intColumn("LastWcReportGroupPermIndex").defaultValue(0).build();
    public final IntColumn lastExternalWebConfigIndex = intColumn("LastExternalWebConfigIndex").defaultValue(0).build();
    public final IntColumn lastWcListIndex = intColumn("LastWcListIndex").defaultValue(0).build();
    public final IntColumn lastTemplateConfigSetupIndex = intColumn("LastTemplateConfigSetupIndex").defaultValue(0).build();
    public final IntColumn lastSsoInstanceConfigIndex = intColumn("LastSsoInstanceConfigIndex").defaultValue(0).build();
    public final IntColumn lastSsoUserConfigIndex = intColumn("LastSsoUserConfigIndex").defaultValue(0).build();
    public final IntColumn lastRoleToRoleAssignRightIndex = intColumn("LastRoleToRoleAssignRightIndex").defaultValue(0).build();
    public final IntColumn lastSessionTrackerIndex = intColumn("LastSessionTrackerIndex").defaultValue(0).build();
    public final IntColumn lastFailedLoginRecordIndex = intColumn("LastFailedLoginRecordIndex").defaultValue(0).build();
    public final IntColumn lastDocRefAttrIndex = intColumn("LastDocRefAttrIndex").defaultValue(0).build();
    public final IntColumn lastDocRefAttrPropIndex = intColumn("LastDocRefAttrPropIndex").defaultValue(0).build();
    public final IntColumn lastSSVisibilityIndex = intColumn("LastSSVisibilityIndex").defaultValue(0).build();
    public final IntColumn lastCartIndex = intColumn("LastCartIndex").defaultValue(0).build();
    public final IntColumn lastCartItemIndex = intColumn("LastCartItemIndex").defaultValue(0).build();
    public final IntColumn lastProjectRelationsIndex = intColumn("LastProjectRelationsIndex").defaultValue(0).build();
    public final IntColumn lastDAMConnectionIndex = intColumn("LastDAMConnectionIndex").defaultValue(0).build();
    public final IntColumn lastRuleEngineRulesIndex = intColumn("LastRuleEngineRulesIndex").defaultValue(0).build();
    public final IntColumn lastRERulesCollectionIndex = intColumn("LastRERulesCollectionIndex").defaultValue(0).build();
    /**
     * This name ends in ID rather than Index. The field copies the column string apart from its
     * first letter, and the same holds for LastDocumentDAMLink on the next line and
     * LastRETriggersID below.
     */
    public final IntColumn lastRECollectionID = intColumn("LastRECollectionID").defaultValue(0).build();
    public final IntColumn lastDocumentDAMLink = intColumn("LastDocumentDAMLink").defaultValue(0).build();
    public final IntColumn lastJavaScriptIndex = intColumn("LastJavaScriptIndex").defaultValue(0).build();
    public final IntColumn lastDiscussionThreadIndex = intColumn("LastDiscussionThreadIndex").defaultValue(0).build();
    public final IntColumn lastDiscussionMessageIndex = intColumn("LastDiscussionMessageIndex").defaultValue(0).build();
    public final IntColumn lastRETriggersID = intColumn("LastRETriggersID").defaultValue(0).build();
    public final IntColumn lastDelegationIndex = intColumn("LastDelegationIndex").defaultValue(0).build();
    public final IntColumn lastDiscussionParticipantIndex = intColumn("LastDiscussionParticipantIndex").defaultValue(0).build();
    /**
     * Deprecated column in the middle of the discussion columns. Its builder still runs, so it
     * stays in the definition with default 0.
     */
    @Deprecated
    public final IntColumn lastDelegationRestrictionIndex = intColumn("LastDelegationRestrictionIndex").defaultValue(0).build();
    public final IntColumn lastDiscussionSettingsIndex = intColumn("LastDiscussionSettingsIndex").defaultValue(0).build();
    public final IntColumn lastDiscussionMentionIndex = intColumn("LastDiscussionMentionIndex").defaultValue(0).build();
    public final IntColumn lastPasswordHistoryIndex = intColumn("LastPasswordHistoryIndex").defaultValue(0).build();
    public final IntColumn lastDashboardIndex = intColumn("LastDashboardIndex").defaultValue(0).build();
    public final IntColumn lastDashboardUSIndex = intColumn("LastDashboardUSIndex").defaultValue(0).build();
    public final IntColumn lastGroupMgmntHistoryIndex = intColumn("LastGroupMgmntHistoryIndex").defaultValue(0).build();
    /**
     * Deprecated, yet still built non-nullable with default 0 like the columns around it.
     */
    @Deprecated
    public final IntColumn lastDocVersionContentHashIndex = intColumn("LastDocVersionContentHashIndex").defaultValue(0).build();
    public final IntColumn lastWorkspaceIndex = intColumn("LastWorkspaceIndex").defaultValue(0).build();
    public final IntColumn lastSystemHistoryIndex = intColumn("LastSystemHistoryIndex").defaultValue(0).build();
    public final IntColumn lastForwardedActionIndex = intColumn("LastForwardedActionIndex").defaultValue(0).build();
    public final IntColumn lastCascadingListIndex = intColumn("LastCascadingListIndex").defaultValue(0).build();
    public final IntColumn lastCascadingColumnIndex = intColumn("LastCascadingColumnIndex").defaultValue(0).build();
    public final IntColumn lastQAToolIndex = intColumn("LastQAToolIndex").defaultValue(0).build();
    /**
     * Apart from Id, this is the only integer column whose name lacks the Last prefix. The field
     * keeps the column string's capitals after lowering just the first letter, giving
     * cHILISetupIndex.
     */
    public final IntColumn cHILISetupIndex = intColumn("CHILISetupIndex").defaultValue(0).build();
    /**
     * Declares default 10 rather than 0. A row that takes the declared default starts this column
     * ten above a neighbour such as LastFilePointerIndex.
     */
    public final IntColumn lastFileAccessorIndex = intColumn("LastFileAccessorIndex").defaultValue(10).build();
    public final IntColumn lastFilePointerIndex = intColumn("LastFilePointerIndex").defaultValue(0).build();
    public final IntColumn lastAccessorSetupIndex = intColumn("LastAccessorSetupIndex").defaultValue(0).build();
    public final IntColumn lastSCAnnotationIndex = intColumn("LastSCAnnotationIndex").defaultValue(0).build();
    public final IntColumn lastSCAnnotationVersionIndex = intColumn("LastSCAnnotationVersionIndex").defaultValue(0).build();
    public final IntColumn lastAccessorMigrationIndex = intColumn("LastAccessorMigrationIndex").defaultValue(0).build();
    public final IntColumn lastThemeIndex = intColumn("LastThemeIndex").defaultValue(0).build();
    /**
     * Declares default 1 rather than 0. This is one of three departures from the usual 0 default,
     * alongside -1 for LastPLUserApprovalSTPIndex and 10 for LastFileAccessorIndex.
     */
    public final IntColumn lastAvatarIndex = intColumn("LastAvatarIndex").defaultValue(1).build();
    public final IntColumn lastIconIndex = intColumn("LastIconIndex").defaultValue(0).build();
    public final IntColumn lastNamedConfigurationIndex = intColumn("LastNamedConfigurationIndex").defaultValue(0).build();
    public final IntColumn lastExternalAPIIndex = intColumn("LastExternalAPIIndex").defaultValue(0).build();
    /**
     * The column string contains an underscore, LastExternalAPI_ConfigurationIndex, that the field
     * name drops. The two names therefore differ by more than the case of the first letter.
     */
    public final IntColumn lastExternalAPIConfigurationIndex = intColumn("LastExternalAPI_ConfigurationIndex").defaultValue(0).build();
    public final IntColumn lastViewFileLocationIndex = intColumn("LastViewFileLocationIndex").defaultValue(0).build();
    public final IntColumn lastContentPermissionIndex = intColumn("LastContentPermissionIndex").defaultValue(0).build();
    public final IntColumn lastUsageTrackingDataIndex = intColumn("LastUsageTrackingDataIndex").defaultValue(0).build();
    public final IntColumn lastShareSecureLinkIndex = intColumn("LastShareSecureLinkIndex").defaultValue(0).build();
    /**
     * Plain non-nullable column with default 0; its string matches the field name once the first
     * letter is capitalised.
     */
    public final IntColumn lastPerspectiveStatusIndex = intColumn("LastPerspectiveStatusIndex").defaultValue(0).build();
    public final IntColumn lastDownloadPresetsIndex = intColumn("LastDownloadPresetsIndex").defaultValue(0).build();
    public final IntColumn lastShareSecureLinkDocumentsIndex = intColumn("LastShareSecureLinkDocumentsIndex").defaultValue(0).build();
    public final IntColumn lastNotificationCenterEventIndex = intColumn("LastNotificationCenterEventIndex").defaultValue(0).build();
    public final IntColumn lastDictionarySuggestionsIndex = intColumn("LastDictionarySuggestionsIndex").defaultValue(0).build();
    public final IntColumn lastCategoryDashboardsIndex = intColumn("LastCategoryDashboardsIndex").defaultValue(0).build();
    public final IntColumn lastContentMappingIndex = intColumn("LastContentMappingIndex").defaultValue(0).build();
    public final IntColumn lastDocVersionDownloadTrackerIndex = intColumn("LastDocVersionDownloadTrackerIndex").defaultValue(0).build();
    public final IntColumn lastDashboardScriptIndex = intColumn("LastDashboardScriptIndex").defaultValue(0).build();
    public final IntColumn lastS2ApplicationsIndex = intColumn("LastS2ApplicationsIndex").defaultValue(0).build();
    public final IntColumn lastRegistrationOptionIndex = intColumn("LastRegistrationOptionIndex").defaultValue(0).build();
    /**
     * Here the field name is the long form, while the column string is shortened to
     * LastDocTaskRegenReqIndex. Lookups by database name must use the shortened string.
     */
    public final IntColumn lastDocTaskRegenerationRequestIndex = intColumn("LastDocTaskRegenReqIndex").defaultValue(0).build();

    /**
     * Returns a one-element immutable list holding the Id column, so callers cannot add key
     * columns through it. The wildcard element type lets a column of any value type sit in the
     * list.
     */
    public List<IColumn<?,?>> primaryKey() {
        return Collections.singletonList(id);
    }

    /**
     * Declares no links to other tables. The empty list returned is immutable, so a caller that
     * tries to add to it gets an UnsupportedOperationException.
     */
    @Override
    public List<QLink> foreignKeys() {
		return Collections.emptyList();
    }

    /**
     * Returns an empty Optional, meaning this definition supplies no seed rows. Callers must check
     * for presence rather than expect a list.
     */
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    /**
     * Declares no indices for this table. Each call returns the immutable empty list, which cannot
     * be added to.
     */
    public List<QIndex> indices() {
        return Collections.emptyList();
    }

    /**
     * Hands the alias to QTable together with the class and TABLE_NAME. Afterwards, every column
     * field initializer runs again for this instance, so an aliased instance holds its own column
     * fields, separate from TABLE's.
     */
    public QSitesTable(String alias) {
        super(QSitesTable.class, alias, TABLE_NAME);
    }

    /**
     * Form used for the shared TABLE instance; it passes no alias. It then runs the same column
     * builders as the aliased constructor, in field order, after QTable's constructor returns.
     */
    public QSitesTable() {
        super(QSitesTable.class, TABLE_NAME);
    }
}
