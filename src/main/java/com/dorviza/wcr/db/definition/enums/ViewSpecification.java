/*
 * Pairs each enum constant with a fixed name string and a QView subclass, so one constant gives
 * both a textual name and the Class object for that view. Each constant is built once during enum
 * initialisation by the constructor, which stores both arguments in final fields. getViewName and
 * getViewClass return those fields unchanged. Nothing is mutated afterwards, so the getters can be
 * called in any order and from any thread once the enum is loaded.
 */
package com.dorviza.wcr.db.definition.enums;

import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.schemas.definition.view.AdminProjectListQView;
import com.dorviza.wcr.db.schemas.definition.view.AdminUsersView;
import com.dorviza.wcr.db.schemas.definition.view.AllProjectMemberIDsQView;
import com.dorviza.wcr.db.schemas.definition.view.AppRuleStageApproversQView;
import com.dorviza.wcr.db.schemas.definition.view.ApprovalMasterQView;
import com.dorviza.wcr.db.schemas.definition.view.ApprovalMasterResolvePMQView;
import com.dorviza.wcr.db.schemas.definition.view.ApprovalRuleStageQView;
import com.dorviza.wcr.db.schemas.definition.view.ApprovalRuleStageView;
import com.dorviza.wcr.db.schemas.definition.view.ApprovalToDoListQView;
import com.dorviza.wcr.db.schemas.definition.view.AttributeUnitsConversionsQView;
import com.dorviza.wcr.db.schemas.definition.view.BoardLocationDefVisQView;
import com.dorviza.wcr.db.schemas.definition.view.BomDeliverablesSummaryQView;
import com.dorviza.wcr.db.schemas.definition.view.CartCartItemsViewQView;
import com.dorviza.wcr.db.schemas.definition.view.CategoryAttributesQView;
import com.dorviza.wcr.db.schemas.definition.view.CheckedOutDocumentsQView;
import com.dorviza.wcr.db.schemas.definition.view.ChiliSetupForDocVersionView;
import com.dorviza.wcr.db.schemas.definition.view.CompanyHomepageSetupQView;
import com.dorviza.wcr.db.schemas.definition.view.CompanyListWithLocationsQView;
import com.dorviza.wcr.db.schemas.definition.view.CompanyUserQView;
import com.dorviza.wcr.db.schemas.definition.view.DefaultHomepageSetupQView;
import com.dorviza.wcr.db.schemas.definition.view.DeletedProjectListQView;
import com.dorviza.wcr.db.schemas.definition.view.DiscussionLastMessageQView;
import com.dorviza.wcr.db.schemas.definition.view.DiscussionLastMsgPreCalcQView;
import com.dorviza.wcr.db.schemas.definition.view.DiscussionMentionListQView;
import com.dorviza.wcr.db.schemas.definition.view.DiscussionMessageListQView;
import com.dorviza.wcr.db.schemas.definition.view.DiscussionParticipantQView;
import com.dorviza.wcr.db.schemas.definition.view.DiscussionThreadListQView;
import com.dorviza.wcr.db.schemas.definition.view.DocApproversQView;
import com.dorviza.wcr.db.schemas.definition.view.DocAttrDocRefValuesQView;
import com.dorviza.wcr.db.schemas.definition.view.DocAttributeQView;
import com.dorviza.wcr.db.schemas.definition.view.DocAttributeValuesAllQView;
import com.dorviza.wcr.db.schemas.definition.view.DocAttributeValuesQView;
import com.dorviza.wcr.db.schemas.definition.view.DocCharacteristicQView;
import com.dorviza.wcr.db.schemas.definition.view.DocFolderGroupPermQView;
import com.dorviza.wcr.db.schemas.definition.view.DocFolderUserPermQView;
import com.dorviza.wcr.db.schemas.definition.view.DocProjectGroupPermQView;
import com.dorviza.wcr.db.schemas.definition.view.DocProjectUserPermQView;
import com.dorviza.wcr.db.schemas.definition.view.DocSubVerAttributeValuesQView;
import com.dorviza.wcr.db.schemas.definition.view.DocSubVersionAttrValueQView;
import com.dorviza.wcr.db.schemas.definition.view.DocSubversionAttributeQView;
import com.dorviza.wcr.db.schemas.definition.view.DocSubversionCharQView;
import com.dorviza.wcr.db.schemas.definition.view.DocThreadMessagesQView;
import com.dorviza.wcr.db.schemas.definition.view.DocThreadsQView;
import com.dorviza.wcr.db.schemas.definition.view.DocVerProjectsInRevisionsQView;
import com.dorviza.wcr.db.schemas.definition.view.DocVersionAnnotationCommentsQView;
import com.dorviza.wcr.db.schemas.definition.view.DocVersionApprovalCommentsQView;
import com.dorviza.wcr.db.schemas.definition.view.DocVersionApprovalInfoQView;
import com.dorviza.wcr.db.schemas.definition.view.DocVersionApproversQView;
import com.dorviza.wcr.db.schemas.definition.view.DocVersionByTypeQView;
import com.dorviza.wcr.db.schemas.definition.view.DocumentVersionAndProjectQView;
import com.dorviza.wcr.db.schemas.definition.view.DocumentVersionQView;
import com.dorviza.wcr.db.schemas.definition.view.FailedLoginRecordsViewQView;
import com.dorviza.wcr.db.schemas.definition.view.FavoriteProjectsQView;
import com.dorviza.wcr.db.schemas.definition.view.FindUserInGroupView;
import com.dorviza.wcr.db.schemas.definition.view.GroupDownloadPermissionsQView;
import com.dorviza.wcr.db.schemas.definition.view.GroupFolderPermissionsQView;
import com.dorviza.wcr.db.schemas.definition.view.GroupMembersQView;
import com.dorviza.wcr.db.schemas.definition.view.GroupPermissionsQView;
import com.dorviza.wcr.db.schemas.definition.view.GroupTaskPermissionsQView;
import com.dorviza.wcr.db.schemas.definition.view.GroupsUserMembersQView;
import com.dorviza.wcr.db.schemas.definition.view.HierarchicalBoardsViewView;
import com.dorviza.wcr.db.schemas.definition.view.HomepageSectionRolesQView;
import com.dorviza.wcr.db.schemas.definition.view.IndirectRoleAssignmentsQView;
import com.dorviza.wcr.db.schemas.definition.view.ManagerGroupsQView;
import com.dorviza.wcr.db.schemas.definition.view.ManagersCompanyVisibilityQView;
import com.dorviza.wcr.db.schemas.definition.view.ManagersGroupVisibilityQView;
import com.dorviza.wcr.db.schemas.definition.view.OwnProjectsQView;
import com.dorviza.wcr.db.schemas.definition.view.PageListPageDocVersionQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjAttrDocRefValuesQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjDocByGroupViewPermQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjDocByUserViewPermQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjTaskSpecDocRefValuesQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectAllGroupMembersQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectAllUserMembersQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectApproversQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectAttributeQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectAttributeValuesQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectCharacteristicQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectDocProjectQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectDocVersionApprovalQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectDocVersionQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectDocumentQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectDocumentsQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectFoldersQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectGroupMembersQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectGroupsUsersQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectHistoryQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectRoleAssignmentsQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectTaskDocumentQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectTaskParametersQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectTaskQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectThreadMessagesQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectThreadsQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectUserGroupIDsQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectUserGroupMemebersQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectUserMembersQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectUsersGroupsRolesQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectUsersQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectUsrMembersLocationQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectWCTaskDocVersionInfoQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectWCTaskDocVersionQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectWCTaskThreadsQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectWCtaskChecklistQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectWCtaskSpecValueQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectWCtaskSpecificationQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectWCtaskTodoQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectWcEventQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectWcTaskMessagesQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectWctaskDocumentsQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectWctasksQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectsAllQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectsIAmInQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectsIManageQView;
import com.dorviza.wcr.db.schemas.definition.view.ProjectsQView;
import com.dorviza.wcr.db.schemas.definition.view.ReferencePropertiesQView;
import com.dorviza.wcr.db.schemas.definition.view.RestrictedSetValuesQView;
import com.dorviza.wcr.db.schemas.definition.view.RunAStandardBoardsView;
import com.dorviza.wcr.db.schemas.definition.view.SCAnnotationQView;
import com.dorviza.wcr.db.schemas.definition.view.SavedSearchVisibilityQView;
import com.dorviza.wcr.db.schemas.definition.view.SessionTrackersViewQView;
import com.dorviza.wcr.db.schemas.definition.view.SubmittedApprovalStatusQView;
import com.dorviza.wcr.db.schemas.definition.view.SubmittedApprovalsQView;
import com.dorviza.wcr.db.schemas.definition.view.UserDownloadPermissionsQView;
import com.dorviza.wcr.db.schemas.definition.view.UserFolderPermissionsQView;
import com.dorviza.wcr.db.schemas.definition.view.UserHomepageSetupQView;
import com.dorviza.wcr.db.schemas.definition.view.UserInGroupsRolesQView;
import com.dorviza.wcr.db.schemas.definition.view.UserInheritedRolesQView;
import com.dorviza.wcr.db.schemas.definition.view.UserMembersQView;
import com.dorviza.wcr.db.schemas.definition.view.UserPermissionsQView;
import com.dorviza.wcr.db.schemas.definition.view.UserRolesQView;
import com.dorviza.wcr.db.schemas.definition.view.UserRolesResolvedQView;
import com.dorviza.wcr.db.schemas.definition.view.UserTaskPermissionsQView;
import com.dorviza.wcr.db.schemas.definition.view.UserToDoListQView;
import com.dorviza.wcr.db.schemas.definition.view.ViewUserProfileView;
import com.dorviza.wcr.db.schemas.definition.view.WCReportQView;
import com.dorviza.wcr.db.schemas.definition.view.WCTaskTypeSpecificationsQView;
import com.dorviza.wcr.db.schemas.definition.view.WCTaskTypeStatusQView;
import com.dorviza.wcr.db.schemas.definition.view.WCTaskTypesQView;
import com.dorviza.wcr.db.schemas.definition.view.WcReportsDocApprovalQView;
import com.dorviza.wcr.db.schemas.definition.view.WcReportsDocVersionAttrQView;
import com.dorviza.wcr.db.schemas.definition.view.WcReportsDocVersionQView;
import com.dorviza.wcr.db.schemas.definition.view.WcReportsDocumentCharQView;
import com.dorviza.wcr.db.schemas.definition.view.WcReportsProjectAttrQView;
import com.dorviza.wcr.db.schemas.definition.view.WcReportsProjectCharQView;
import com.dorviza.wcr.db.schemas.definition.view.WcReportsProjectsQView;
import com.dorviza.wcr.db.schemas.definition.view.WcReportsTaskSpecificationQView;
import com.dorviza.wcr.db.schemas.definition.view.WcReportsTasksQView;
import com.dorviza.wcr.db.schemas.definition.view.WcReportsUserHistoryQView;
import com.dorviza.wcr.db.schemas.definition.view.WcReportsUsersQView;
import com.dorviza.wcr.db.schemas.definition.view.WcTasksRelationsQView;
import com.dorviza.wcr.db.schemas.definition.view.WcrTablesQView;

/**
 * Declaration order fixes ordinal(), compareTo and the order returned by values(). Inserting a
 * constant in the middle shifts the ordinal of every later constant, so anything that stores
 * ordinals would then resolve to different entries. Enum.valueOf matches the Java constant name,
 * such as ADMIN_USERS, never the string held in viewName.
 */
public enum ViewSpecification{

    /**
     * Every entry passes two arguments to the constructor: the name string, then a class literal.
     * For example, ADMIN_PROJECT_LIST_Q.getViewName() yields "AdminProjectListQ" while
     * ADMIN_PROJECT_LIST_Q.name() yields "ADMIN_PROJECT_LIST_Q", so the two strings cannot be
     * swapped for one another.
     */
    ADMIN_PROJECT_LIST_Q("AdminProjectListQ", AdminProjectListQView.class),
    /**
     * Here the string is upper case and equals the constant name, and the class ends in View
     * rather than QView. The constructor's Class<? extends QView> bound still requires
     * AdminUsersView to be a QView subtype, otherwise this line would not compile.
     */
    ADMIN_USERS("ADMIN_USERS", AdminUsersView.class),
    /**
     * The string keeps its mixed case and the "IDs" spelling. getViewName returns it character for
     * character, so any comparison against it must use exactly the same characters and case.
     */
    ALL_PROJECT_MEMBER_IDS_Q("all_project_memberIDsQ", AllProjectMemberIDsQView.class),
    APPROVAL_MASTER_Q("Approval_MasterQ", ApprovalMasterQView.class),
    APPROVAL_MASTER_RESOLVE_PMQ("Approval_Master_resolvePMQ", ApprovalMasterResolvePMQView.class),
    /**
     * APPROVAL_RULE_STAGE and APPROVAL_RULE_STAGE_Q on the next line differ only by the trailing Q
     * in their strings, yet they map to two separate classes, ApprovalRuleStageView and
     * ApprovalRuleStageQView. Picking the wrong constant silently yields the other class.
     */
    APPROVAL_RULE_STAGE("Approval_Rule_Stage", ApprovalRuleStageView.class),
    APPROVAL_RULE_STAGE_Q("Approval_Rule_StageQ", ApprovalRuleStageQView.class),
    APPROVAL_TO_DO_LIST_Q("Approval_ToDoListQ", ApprovalToDoListQView.class),
    /**
     * The string begins "App_" while its neighbours begin "Approval_". Each constant's string is
     * independent, and no prefix or shared part is derived from any other entry.
     */
    APP_RULE_STAGE_APPROVERS_Q("App_Rule_Stage_ApproversQ", AppRuleStageApproversQView.class),
    ATTRIBUTE_UNITS_CONVERSIONS_Q("attributeUnits_ConversionsQ", AttributeUnitsConversionsQView.class),
    BOARD_LOCATION_DEF_VIS_Q("board_location_def_visQ", BoardLocationDefVisQView.class),
    BOM_DELIVERABLES_SUMMARY_Q("Bom_Deliverables_SummaryQ", BomDeliverablesSummaryQView.class),
    CART_CART_ITEMS_VIEW_Q("Cart_CartItems_ViewQ", CartCartItemsViewQView.class),
    CATEGORY_ATTRIBUTES_Q("category_AttributesQ", CategoryAttributesQView.class),
    CHECKED_OUT_DOCUMENTS_Q("CheckedOutDocumentsQ", CheckedOutDocumentsQView.class),
    /**
     * The string "CHILI_SETUP_FOR_DOCVERSION" has no underscore between DOC and VERSION, while the
     * constant name has one. Rebuilding the string from name() would therefore not reproduce it,
     * so it should be read through getViewName.
     */
    CHILI_SETUP_FOR_DOC_VERSION("CHILI_SETUP_FOR_DOCVERSION", ChiliSetupForDocVersionView.class),
    COMPANY_HOMEPAGE_SETUP_Q("Company_Homepage_SetupQ", CompanyHomepageSetupQView.class),
    COMPANY_LIST_WITH_LOCATIONS_Q("company_list_with_locationsQ", CompanyListWithLocationsQView.class),
    COMPANY_USER_Q("company_userQ", CompanyUserQView.class),
    DEFAULT_HOMEPAGE_SETUP_Q("Default_Homepage_SetupQ", DefaultHomepageSetupQView.class),
    DELETED_PROJECT_LIST_Q("DeletedProjectListQ", DeletedProjectListQView.class),
    /**
     * DISCUSSION_LAST_MESSAGE_Q and DISCUSSION_LAST_MSG_PRE_CALC_Q on the next line carry
     * different strings and different classes. Nothing in this enum links the two entries.
     */
    DISCUSSION_LAST_MESSAGE_Q("Discussion_Last_MessageQ", DiscussionLastMessageQView.class),
    DISCUSSION_LAST_MSG_PRE_CALC_Q("Discussion_Last_Msg_PreCalcQ", DiscussionLastMsgPreCalcQView.class),
    DISCUSSION_MENTION_LIST_Q("Discussion_Mention_ListQ", DiscussionMentionListQView.class),
    DISCUSSION_MESSAGE_LIST_Q("Discussion_Message_ListQ", DiscussionMessageListQView.class),
    DISCUSSION_PARTICIPANT_Q("Discussion_ParticipantQ", DiscussionParticipantQView.class),
    DISCUSSION_THREAD_LIST_Q("Discussion_Thread_ListQ", DiscussionThreadListQView.class),
    DOC_APPROVERS_Q("Doc_ApproversQ", DocApproversQView.class),
    DOC_ATTR_DOC_REF_VALUES_Q("Doc_Attr_DocRef_ValuesQ", DocAttrDocRefValuesQView.class),
    DOC_ATTRIBUTE_Q("Doc_AttributeQ", DocAttributeQView.class),
    /**
     * DOC_ATTRIBUTE_VALUES_ALL_Q and DOC_ATTRIBUTE_VALUES_Q on the next line differ by "_All" in
     * the string and by their classes. Each is looked up only through its own constant.
     */
    DOC_ATTRIBUTE_VALUES_ALL_Q("Doc_Attribute_Values_AllQ", DocAttributeValuesAllQView.class),
    DOC_ATTRIBUTE_VALUES_Q("Doc_Attribute_ValuesQ", DocAttributeValuesQView.class),
    DOC_CHARACTERISTIC_Q("doc_characteristicQ", DocCharacteristicQView.class),
    DOC_FOLDER_GROUP_PERM_Q("Doc_Folder_Group_PermQ", DocFolderGroupPermQView.class),
    DOC_FOLDER_USER_PERM_Q("Doc_Folder_User_PermQ", DocFolderUserPermQView.class),
    DOC_PROJECT_GROUP_PERM_Q("Doc_Project_Group_PermQ", DocProjectGroupPermQView.class),
    DOC_PROJECT_USER_PERM_Q("Doc_Project_User_PermQ", DocProjectUserPermQView.class),
    /**
     * The three subversion entries here and on the next two lines spell the word as "SubVer",
     * "Subversion" and "SubVersion" in their strings. Each string is stored and returned exactly
     * as written, with no normalisation of case.
     */
    DOC_SUB_VER_ATTRIBUTE_VALUES_Q("Doc_SubVer_Attribute_ValuesQ", DocSubVerAttributeValuesQView.class),
    DOC_SUBVERSION_ATTRIBUTE_Q("Doc_Subversion_AttributeQ", DocSubversionAttributeQView.class),
    DOC_SUB_VERSION_ATTR_VALUE_Q("Doc_SubVersion_AttrValueQ", DocSubVersionAttrValueQView.class),
    /**
     * This string is all lower case, unlike the neighbouring "Doc_Subversion_AttributeQ". Case
     * differences between entries are kept as given.
     */
    DOC_SUBVERSION_CHAR_Q("doc_subversion_charQ", DocSubversionCharQView.class),
    DOC_THREAD_MESSAGES_Q("Doc_Thread_MessagesQ", DocThreadMessagesQView.class),
    DOC_THREADS_Q("Doc_ThreadsQ", DocThreadsQView.class),
    /**
     * DOCUMENT_VERSION_AND_PROJECT_Q and DOCUMENT_VERSION_Q on the next line are separate entries
     * with separate classes. One string being a prefix of the other creates no relation between
     * them.
     */
    DOCUMENT_VERSION_AND_PROJECT_Q("Document_Version_And_ProjectQ", DocumentVersionAndProjectQView.class),
    DOCUMENT_VERSION_Q("Document_VersionQ", DocumentVersionQView.class),
    DOC_VER_PROJECTS_IN_REVISIONS_Q("DocVerProjectsInRevisionsQ", DocVerProjectsInRevisionsQView.class),
    DOC_VERSION_ANNOTATION_COMMENTS_Q("DocVersion_AnnotationCommentsQ", DocVersionAnnotationCommentsQView.class),
    DOC_VERSION_APPROVAL_COMMENTS_Q("DocVersion_ApprovalCommentsQ", DocVersionApprovalCommentsQView.class),
    DOC_VERSION_APPROVAL_INFO_Q("DocVersion_ApprovalInfoQ", DocVersionApprovalInfoQView.class),
    DOC_VERSION_APPROVERS_Q("DocVersion_ApproversQ", DocVersionApproversQView.class),
    DOC_VERSION_BY_TYPE_Q("DocVersion_ByTypeQ", DocVersionByTypeQView.class),
    /**
     * The string contains "_View" before the trailing Q. The class name likewise ends in
     * ViewQView, taken as it stands.
     */
    FAILED_LOGIN_RECORDS_VIEW_Q("Failed_Login_Records_ViewQ", FailedLoginRecordsViewQView.class),
    FAVORITE_PROJECTS_Q("favorite_ProjectsQ", FavoriteProjectsQView.class),
    /**
     * The string starts with a lower-case "find_" and has no trailing Q, and the class is
     * FindUserInGroupView rather than a QView-named class. The type bound on the constructor
     * parameter still applies.
     */
    FIND_USER_IN_GROUP("find_User_In_Group", FindUserInGroupView.class),
    GROUP_DOWNLOAD_PERMISSIONS_Q("Group_Download_PermissionsQ", GroupDownloadPermissionsQView.class),
    GROUP_FOLDER_PERMISSIONS_Q("Group_Folder_PermissionsQ", GroupFolderPermissionsQView.class),
    GROUP_MEMBERS_Q("Group_MembersQ", GroupMembersQView.class),
    GROUP_PERMISSIONS_Q("Group_PermissionsQ", GroupPermissionsQView.class),
    GROUPS_USER_MEMBERS_Q("Groups_User_MembersQ", GroupsUserMembersQView.class),
    GROUP_TASK_PERMISSIONS_Q("Group_Task_PermissionsQ", GroupTaskPermissionsQView.class),
    /**
     * The string is all lower case with no trailing Q. The class name HierarchicalBoardsViewView
     * is used exactly as declared in its import.
     */
    HIERARCHICAL_BOARDS_VIEW("hierarchical_boards_view", HierarchicalBoardsViewView.class),
    HOMEPAGE_SECTION_ROLES_Q("Homepage_section_rolesQ", HomepageSectionRolesQView.class),
    INDIRECT_ROLE_ASSIGNMENTS_Q("Indirect_Role_AssignmentsQ", IndirectRoleAssignmentsQView.class),
    MANAGER_GROUPS_Q("ManagerGroupsQ", ManagerGroupsQView.class),
    MANAGERS_COMPANY_VISIBILITY_Q("Managers_Company_VisibilityQ", ManagersCompanyVisibilityQView.class),
    MANAGERS_GROUP_VISIBILITY_Q("Managers_Group_VisibilityQ", ManagersGroupVisibilityQView.class),
    OWN_PROJECTS_Q("Own_ProjectsQ", OwnProjectsQView.class),
    PAGE_LIST_PAGE_DOC_VERSION_Q("PageList_Page_DocVersionQ", PageListPageDocVersionQView.class),
    PROJ_ATTR_DOC_REF_VALUES_Q("Proj_Attr_DocRef_ValuesQ", ProjAttrDocRefValuesQView.class),
    /**
     * PROJ_DOC_BY_GROUP_VIEW_PERM_Q and PROJ_DOC_BY_USER_VIEW_PERM_Q on the next line differ only
     * by Group versus User, in the constant, the string and the class alike.
     */
    PROJ_DOC_BY_GROUP_VIEW_PERM_Q("ProjDoc_ByGroupViewPermQ", ProjDocByGroupViewPermQView.class),
    PROJ_DOC_BY_USER_VIEW_PERM_Q("ProjDoc_ByUserViewPermQ", ProjDocByUserViewPermQView.class),
    PROJECT_ALL_GROUP_MEMBERS_Q("Project_all_group_membersQ", ProjectAllGroupMembersQView.class),
    PROJECT_ALL_USER_MEMBERS_Q("Project_all_user_membersQ", ProjectAllUserMembersQView.class),
    PROJECT_APPROVERS_Q("Project_ApproversQ", ProjectApproversQView.class),
    PROJECT_ATTRIBUTE_Q("Project_AttributeQ", ProjectAttributeQView.class),
    PROJECT_ATTRIBUTE_VALUES_Q("Project_Attribute_ValuesQ", ProjectAttributeValuesQView.class),
    PROJECT_CHARACTERISTIC_Q("project_characteristicQ", ProjectCharacteristicQView.class),
    PROJECT_DOC_PROJECT_Q("ProjectDocProjectQ", ProjectDocProjectQView.class),
    /**
     * PROJECT_DOCUMENT_Q ("ProjectDocumentQ") and PROJECT_DOCUMENTS_Q ("Project_DocumentsQ") on
     * the next line differ in both underscores and plural. A caller matching strings must use the
     * exact form for the entry it wants.
     */
    PROJECT_DOCUMENT_Q("ProjectDocumentQ", ProjectDocumentQView.class),
    PROJECT_DOCUMENTS_Q("Project_DocumentsQ", ProjectDocumentsQView.class),
    PROJECT_DOC_VERSION_APPROVAL_Q("Project_DocVersion_ApprovalQ", ProjectDocVersionApprovalQView.class),
    PROJECT_DOC_VERSION_Q("Project_Doc_VersionQ", ProjectDocVersionQView.class),
    PROJECT_FOLDERS_Q("Project_FoldersQ", ProjectFoldersQView.class),
    PROJECT_GROUP_MEMBERS_Q("Project_Group_MembersQ", ProjectGroupMembersQView.class),
    PROJECT_GROUPS_USERS_Q("Project_Groups_UsersQ", ProjectGroupsUsersQView.class),
    PROJECT_HISTORY_Q("Project_HistoryQ", ProjectHistoryQView.class),
    PROJECT_ROLE_ASSIGNMENTS_Q("Project_Role_AssignmentsQ", ProjectRoleAssignmentsQView.class),
    /**
     * The string starts with a lower-case "projects" and has no underscore, while the constant is
     * written with underscores.
     */
    PROJECTS_ALL_Q("projectsAllQ", ProjectsAllQView.class),
    /**
     * The constant name PROJECTS_IAM_IN_Q does not split the words the way the string
     * "ProjectsIAmInQ" does. Only the string and the class are stored.
     */
    PROJECTS_IAM_IN_Q("ProjectsIAmInQ", ProjectsIAmInQView.class),
    PROJECTS_IMANAGE_Q("ProjectsIManageQ", ProjectsIManageQView.class),
    PROJECTS_Q("ProjectsQ", ProjectsQView.class),
    PROJECT_TASK_DOCUMENT_Q("Project_Task_DocumentQ", ProjectTaskDocumentQView.class),
    PROJECT_TASK_PARAMETERS_Q("Project_Task_ParametersQ", ProjectTaskParametersQView.class),
    PROJECT_TASK_Q("Project_TaskQ", ProjectTaskQView.class),
    PROJECT_THREAD_MESSAGES_Q("Project_Thread_MessagesQ", ProjectThreadMessagesQView.class),
    PROJECT_THREADS_Q("Project_ThreadsQ", ProjectThreadsQView.class),
    PROJECT_USER_GROUP_IDS_Q("project_user_group_IDsQ", ProjectUserGroupIDsQView.class),
    /**
     * The spelling "memebers" appears in the constant, the string and the class alike, and is used
     * as it stands. A lookup using any other spelling of the string would not match this entry.
     */
    PROJECT_USER_GROUP_MEMEBERS_Q("project_user_group_memebersQ", ProjectUserGroupMemebersQView.class),
    PROJECT_USER_MEMBERS_Q("Project_User_MembersQ", ProjectUserMembersQView.class),
    PROJECT_USERS_GROUPS_ROLES_Q("Project_Users_Groups_RolesQ", ProjectUsersGroupsRolesQView.class),
    PROJECT_USERS_Q("project_usersQ", ProjectUsersQView.class),
    PROJECT_USR_MEMBERS_LOCATION_Q("Project_UsrMembers_LocationQ", ProjectUsrMembersLocationQView.class),
    PROJECT_WC_EVENT_Q("Project_Wc_EventQ", ProjectWcEventQView.class),
    PROJECT_WCTASK_CHECKLIST_Q("Project_WCtask_ChecklistQ", ProjectWCtaskChecklistQView.class),
    /**
     * This string is all lower case, while PROJECT_WCTASK_DOC_VERSION_INFO_Q on the next line uses
     * mixed case. Each entry keeps its own casing.
     */
    PROJECT_WCTASK_DOCUMENTS_Q("project_wctask_documentsQ", ProjectWctaskDocumentsQView.class),
    PROJECT_WCTASK_DOC_VERSION_INFO_Q("Project_WCTask_DocVersionInfoQ", ProjectWCTaskDocVersionInfoQView.class),
    PROJECT_WCTASK_DOC_VERSION_Q("Project_WCTask_DocVersionQ", ProjectWCTaskDocVersionQView.class),
    PROJECT_WC_TASK_MESSAGES_Q("Project_WcTask_MessagesQ", ProjectWcTaskMessagesQView.class),
    PROJECT_WCTASK_SPECIFICATION_Q("Project_WCtask_SpecificationQ", ProjectWCtaskSpecificationQView.class),
    PROJECT_WCTASK_SPEC_VALUE_Q("Project_WCtask_Spec_ValueQ", ProjectWCtaskSpecValueQView.class),
    /**
     * PROJECT_WCTASKS_Q maps the lower-case string "project_wctasksQ" to ProjectWctasksQView. The
     * class name's casing differs from ProjectWCtaskSpecificationQView on the line above.
     */
    PROJECT_WCTASKS_Q("project_wctasksQ", ProjectWctasksQView.class),
    PROJECT_WCTASK_THREADS_Q("Project_WCTask_ThreadsQ", ProjectWCTaskThreadsQView.class),
    PROJECT_WCTASK_TODO_Q("Project_WCtask_TodoQ", ProjectWCtaskTodoQView.class),
    PROJ_TASK_SPEC_DOC_REF_VALUES_Q("ProjTask_Spec_DocRef_ValuesQ", ProjTaskSpecDocRefValuesQView.class),
    REFERENCE_PROPERTIES_Q("referencePropertiesQ", ReferencePropertiesQView.class),
    RESTRICTED_SET_VALUES_Q("Restricted_Set_valuesQ", RestrictedSetValuesQView.class),
    /**
     * The constant RUN_ASTANDARD_BOARDS and its string "RUN_A_STANDARD_BOARDS" place the
     * underscore differently. This is another case where name() and getViewName disagree.
     */
    RUN_ASTANDARD_BOARDS("RUN_A_STANDARD_BOARDS", RunAStandardBoardsView.class),
    SAVED_SEARCH_VISIBILITY_Q("Saved_Search_VisibilityQ", SavedSearchVisibilityQView.class),
    /**
     * The string keeps the upper-case "SC" prefix, matching the class SCAnnotationQView.
     */
    SC_ANNOTATION_Q("SC_AnnotationQ", SCAnnotationQView.class),
    SESSION_TRACKERS_VIEW_Q("Session_Trackers_ViewQ", SessionTrackersViewQView.class),
    /**
     * SUBMITTED_APPROVALS_Q and SUBMITTED_APPROVAL_STATUS_Q on the next line are distinct entries
     * whose strings share a prefix.
     */
    SUBMITTED_APPROVALS_Q("Submitted_ApprovalsQ", SubmittedApprovalsQView.class),
    SUBMITTED_APPROVAL_STATUS_Q("Submitted_Approval_StatusQ", SubmittedApprovalStatusQView.class),
    USER_DOWNLOAD_PERMISSIONS_Q("User_Download_PermissionsQ", UserDownloadPermissionsQView.class),
    USER_FOLDER_PERMISSIONS_Q("User_Folder_PermissionsQ", UserFolderPermissionsQView.class),
    USER_HOMEPAGE_SETUP_Q("User_Homepage_SetupQ", UserHomepageSetupQView.class),
    USER_IN_GROUPS_ROLES_Q("UserInGroupsRolesQ", UserInGroupsRolesQView.class),
    USER_INHERITED_ROLES_Q("UserInheritedRolesQ", UserInheritedRolesQView.class),
    USER_MEMBERS_Q("User_MembersQ", UserMembersQView.class),
    USER_PERMISSIONS_Q("User_PermissionsQ", UserPermissionsQView.class),
    USER_ROLES_Q("UserRolesQ", UserRolesQView.class),
    USER_ROLES_RESOLVED_Q("UserRolesResolvedQ", UserRolesResolvedQView.class),
    USER_TASK_PERMISSIONS_Q("User_Task_PermissionsQ", UserTaskPermissionsQView.class),
    USER_TO_DO_LIST_Q("User_ToDo_ListQ", UserToDoListQView.class),
    /**
     * The string is lower case with no trailing Q, and the class ends in View.
     */
    VIEW_USER_PROFILE("view_user_profile", ViewUserProfileView.class),
    /**
     * WC_REPORT_Q ("WC_ReportQ") and the WC_REPORTS_ entries that follow use different casings of
     * the same prefix in their strings. Each entry has its own class.
     */
    WC_REPORT_Q("WC_ReportQ", WCReportQView.class),
    WC_REPORTS_DOC_APPROVAL_Q("WcReports_DocApprovalQ", WcReportsDocApprovalQView.class),
    WC_REPORTS_DOCUMENT_CHAR_Q("WcReports_Document_CharQ", WcReportsDocumentCharQView.class),
    WC_REPORTS_DOC_VERSION_ATTR_Q("WcReports_DocVersion_AttrQ", WcReportsDocVersionAttrQView.class),
    WC_REPORTS_DOC_VERSION_Q("WcReports_DocVersionQ", WcReportsDocVersionQView.class),
    WC_REPORTS_PROJECT_ATTR_Q("WcReports_Project_AttrQ", WcReportsProjectAttrQView.class),
    WC_REPORTS_PROJECT_CHAR_Q("WcReports_Project_CharQ", WcReportsProjectCharQView.class),
    WC_REPORTS_PROJECTS_Q("WcReports_ProjectsQ", WcReportsProjectsQView.class),
    WC_REPORTS_TASK_SPECIFICATION_Q("WcReports_Task_SpecificationQ", WcReportsTaskSpecificationQView.class),
    WC_REPORTS_TASKS_Q("WcReports_TasksQ", WcReportsTasksQView.class),
    WC_REPORTS_USER_HISTORY_Q("WcReports_UserHistoryQ", WcReportsUserHistoryQView.class),
    WC_REPORTS_USERS_Q("WcReports_UsersQ", WcReportsUsersQView.class),
    /**
     * The string starts with lower-case "wcr" and has no underscore. The class WcrTablesQView
     * follows the same casing.
     */
    WCR_TABLES_Q("wcrTablesQ", WcrTablesQView.class),
    WC_TASKS_RELATIONS_Q("WcTasks_RelationsQ", WcTasksRelationsQView.class),
    WC_TASK_TYPE_SPECIFICATIONS_Q("WCTask_Type_SpecificationsQ", WCTaskTypeSpecificationsQView.class),
    /**
     * The lower-case string "wctask_typesQ" maps to WCTaskTypesQView. String casing and class-name
     * casing are independent in this list.
     */
    WCTASK_TYPES_Q("wctask_typesQ", WCTaskTypesQView.class),
    /**
     * This is the last constant, so it currently has the highest ordinal. Appending new constants
     * here, before the semicolon, leaves every existing ordinal unchanged.
     */
    WC_TASK_TYPE_STATUS_Q("WCtask_type_statusQ", WCTaskTypeStatusQView.class),
    /**
     * The lone semicolon ends the constant list so that fields, constructor and methods can
     * follow. The trailing comma on the line above is legal Java, so a new constant can be added
     * without editing the previous line.
     */
    ;

    /**
     * This holds the string passed as the first constructor argument. It is final and set only in
     * the constructor, so each constant keeps the same value for its lifetime. No uniqueness check
     * exists, so two constants could hold equal strings without any error here.
     */
    private final String viewName;
    /**
     * This holds the class literal passed as the second constructor argument. The wildcard bound
     * makes the compiler reject any class that is not a QView subtype, so no runtime check is
     * needed.
     */
    private final Class<? extends QView> viewClass;

    /**
     * An enum constructor is implicitly private and runs once per constant during enum
     * initialisation. It performs no null check, but every constant above passes a string literal
     * and a class literal, so neither field is null for the shown constants.
     */
    ViewSpecification(String viewName, Class<? extends QView> viewClass) {
        // This stores the name exactly as given, with no trimming or case change.
        this.viewName = viewName;
        // This stores the Class object itself. A class literal for a given class in one class
        // loader always refers to the same Class instance.
        this.viewClass = viewClass;
    }

    /**
     * Returns the stored string unchanged. For example, WCTASK_TYPES_Q.getViewName() returns
     * "wctask_typesQ".
     */
    public String getViewName() { return viewName; }

    /**
     * Returns the stored Class object. For example, WCTASK_TYPES_Q.getViewClass() returns
     * WCTaskTypesQView.class, typed as Class<? extends QView>, so callers can use it where a QView
     * class is expected without a cast.
     */
    public Class<? extends QView> getViewClass() { return viewClass; }

}
