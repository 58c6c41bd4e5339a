/*
 * Collects the string keys and fixed values used to build and read search-result table data. These
 * cover column groups, per-group field names, link types, edit payloads, cell metadata flags, and
 * script and action entries. Nothing here has behaviour, and the class exists only to be
 * referenced statically. Many strings repeat across groups ("id", "name", "value",
 * "thumbnail_url", "translation"), so a key names a field only together with the group or map it
 * is read from. Every field is a compile-time constant, so its value is inlined into each class
 * that uses it; changing a value means recompiling those classes.
 */
package com.dorviza.webcenter.search.model.dataobjects;

/**
 * Being abstract with only a private constructor, the class cannot be instantiated, and no class
 * outside its own body can extend it.
 */
public abstract class SearchResultsTableConstants {
	/**
	 * Key for a row's position among the results, kept apart from the column-group names below.
	 */
	public final static String SRT_RESULTINDEX = "result_index";
	
	/**
	 * Names of the column groups a result row can carry. The per-group field keys further down
	 * reuse strings such as "id" and "name" across groups, so they identify a field only when
	 * looked up inside the group named here.
	 */
	public final static String SRT_PRIMARYINFO = "primaryinfo";
	public final static String SRT_COLUMN_DOCVERSIONINFO = "docversioninfo";
	public final static String SRT_COLUMN_PROJECTINFO = "projectinfo";
	public final static String SRT_COLUMN_TASKINFO = "taskinfo";
	public final static String SRT_COLUMN_STAGEAPPROVERINFO = "stageapproverinfo";
	public final static String SRT_COLUMN_FIXEDINFO = "fixedinfo";

	/**
	 * Link-type values, all distinct from one another, so an equality check or switch on them
	 * selects exactly one case.
	 */
	public final static String SRT_UIDLINK_DOCVERSION = "docversion";
	public final static String SRT_UIDLINK_PROJECT = "project";
	public final static String SRT_UIDLINK_FROM_PROJECT = "fromproject";
	public final static String SRT_UIDLINK_DOCUMENT = "document";
	public final static String SRT_UIDLINK_TASK = "task";
	public final static String SRT_UIDLINK_UPLOAD = "upload";
	public final static String SRT_UIDLINK_REFPROPLINK = "proplink";

	/**
	 * Generic entry keys. The string "value" is also reused by many list keys below as the slot
	 * for a display name.
	 */
	public final static String SRT_VALUE = "value";
	public final static String SRT_UID = "uid";
	public final static String SRT_TRANSLATION = "translation";
	public final static String SRT_ONLYREFPROPS = "onlyRefProps";;
	
	/**
	 * Document-version fields. The strings for id, name, thumbnail_url and supports_big_thumbnail
	 * are shared with the project-info group, so their meaning depends on which group the map
	 * belongs to.
	 */
	public final static String SRT_DOCVERSIONINFO_ID = "id";
	public final static String SRT_DOCVERSIONINFO_DOCUMENTID = "document_id";
	public final static String SRT_DOCVERSIONINFO_NAME = "name";
	public final static String SRT_DOCVERSIONINFO_DOCUMENTNAME = "document_name";
	public final static String SRT_DOCVERSIONINFO_DOCTYPEID = "doctype_id";
	public final static String SRT_DOCVERSIONINFO_APPROVALCYCLESTATE = "approval_cycle_state";
	public final static String SRT_DOCVERSIONINFO_APPROVALSTATE = "approval_state";
	public final static String SRT_DOCVERSIONINFO_THUMBNAILURL = "thumbnail_url";
	public final static String SRT_DOCVERSIONINFO_SUPPORTSBIGTHUMBNAIL = "supports_big_thumbnail";
	public final static String SRT_DOCVERSIONINFO_ENCODEDTHUMBURL = "doc_encoded_thumb_url";
	public final static String SRT_DOCVERSIONINFO_DOCTASKSUCCESSFUL = "doc_task_successful";
	/**
	 * Same string as SRT_STAGEAPPROVER_THUMBNAIL_ISLATESTVERSION, so either constant reads the
	 * same entry.
	 */
	public final static String SRT_DOCVERSIONINFO_ISLATESTVERSION = "islatest";
	public final static String SRT_DOCVERSIONINFO_DOCUMENTISURL = "document_is_url";
	public final static String SRT_DOCVERSIONINFO_LOCKEDBY = "doc_lockedby";
	public final static String SRT_DOCVERSIONINFO_PROJECTID = "doc_firstproject_id";
	public final static String SRT_DOCVERSIONINFO_ISVIEWABLE = "isViewable";
	public final static String SRT_DOCVERSIONINFO_CONDAPPALLOWED = "condApp";
	public final static String SRT_DOCVERSIONINFO_IS_EXTERNAL_THUMBNAIL = "is_external_thumbnail";
	
	public final static String SRT_PROJECTINFO_ID = "id";
	public final static String SRT_PROJECTINFO_NAME = "name";
	public final static String SRT_PROJECTINFO_STATUSID = "status_id";
	public final static String SRT_PROJECTINFO_ACTIVE = "is_active";
	public final static String SRT_PROJECTINFO_ISTEMPLATE = "is_template";
	public final static String SRT_PROJECTINFO_THUMBNAILURL = "thumbnail_url";
	/**
	 * Declared among the project-info keys; its string appears nowhere else in this class, so it
	 * cannot collide with another field of that group.
	 */
	public final static String SRT_DOCVERSIONINFO_THUMBNAIL_DOCVERID = "thumbnail_docversion_id";
	public final static String SRT_PROJECTINFO_SUPPORTSBIGTHUMBNAIL = "supports_big_thumbnail";
	public final static String SRT_PROJECTINFO_ENCODEDTHUMBNAILURL = "proj_encoded_thumb_url";
	public final static String SRT_PROJECTINFO_THUMBNAIL_PROJECT_ID = "proj_thumb_project_id";
	public final static String SRT_PROJECTINFO_CATEGORYID = "category_id";
	public final static String SRT_PROJECTINFO_DUEDATE = "due_date";
	
	public final static String SRT_TASKINFO_ID = "id";
	public final static String SRT_TASKINFO_NAME = "name";
	public final static String SRT_TASKINFO_PROJECTID = "projid";
	public final static String SRT_TASKINFO_DASHBOARDID = "dshid";
	
	/**
	 * Stage-approver fields, followed by thumbnail fields for the approver's document.
	 * THUMBNAIL_DOCNAME and THUMBNAIL_DOCVERID reuse "name" and "id", the same strings as the
	 * approver's own NAME and ID. Both sets placed in one map would overwrite each other.
	 */
	public final static String SRT_STAGEAPPROVERINFO_ID = "id";
	public final static String SRT_STAGEAPPROVERINFO_NAME = "name";
	public final static String SRT_STAGEAPPROVERINFO_DOC_VERSION = "doc_version_id";
	public final static String SRT_STAGEAPPROVER_THUMBNAIL_THUMBNAILURL = "thumbnail_url";
	public final static String SRT_STAGEAPPROVER_THUMBNAIL_SUPPORTSBIGTHUMBNAIL = "supports_big_thumbnail";
	public final static String SRT_STAGEAPPROVER_THUMBNAIL_DOCTASKSUCCESSFUL = "doc_task_sucessful";
	public final static String SRT_STAGEAPPROVER_THUMBNAIL_ISLATESTVERSION = "islatest";
	public final static String SRT_STAGEAPPROVER_THUMBNAIL_DOCNAME = "name";
	public final static String SRT_STAGEAPPROVER_THUMBNAIL_DOCVERID = "id";
	public final static String SRT_STAGEAPPROVER_THUMBNAIL_DOCID = "docid";
	public final static String SRT_STAGEAPPROVER_THUMBNAIL_DOCTYPE = "doctype";
	public final static String SRT_STAGEAPPROVER_THUMBNAIL_ISURL = "isurl";
	public final static String SRT_STAGEAPPROVER_THUMBNAIL_ENCODED_URL = "encodedurl";
	
	/**
	 * Discriminator key for a user entity; only the four values declared after it are defined
	 * here. The remaining keys carry the entity's id and its user-, group- or forwarding-related
	 * fields.
	 */
	public final static String SRT_USERENTITY_OBJTYPE = "obj_type";
	public final static String SRT_USERENTITY_OBJTYPE_USER = "user";
	public final static String SRT_USERENTITY_OBJTYPE_GROUP = "group";
	public final static String SRT_USERENTITY_OBJTYPE_DELEGATE = "delegate";
	public final static String SRT_USERENTITY_OBJTYPE_ROLE = "role";
	public final static String SRT_USERENTITY_ID = "id";
	public final static String SRT_USERENTITY_GROUPNAME = "group_name";
	public final static String SRT_USERENTITY_USERLASTNAME = "user_lastname";
	public final static String SRT_USERENTITY_USERFIRSTNAME = "user_firstname";
	public final static String SRT_USERENTITY_USERLOGINNAME = "user_loginname";
	public final static String SRT_USERENTITY_USERISACTIVE = "user_is_active";
	/**
	 * "assignee" and "userassignee" (below) are different strings, so these two keys never read
	 * the same entry.
	 */
	public final static String SRT_USERENTITY_ASSIGNMENT_ASSIGNEE = "assignee";
	public final static String SRT_USERENTITY_USERISREGISTERED = "user_is_registered";
	public final static String SRT_USERENTITY_USEREMAIL = "user_email";
	public final static String SRT_USERENTITY_ASSIGNMENT_USERASSIGNEE = "userassignee";
	public final static String SRT_USERENTITY_APPROVALOWNER_ASPARTOF = "approvalowner_aspartof";
	public final static String SRT_USERENTITY_LABEL = "label";
	public final static String SRT_USERENTITY_APPROVAL_TYPE = "approvaltype";
	public final static String SRT_ENCODED_PASSWORD = "encoded_password";
	public final static String SRT_USERENTITY_AVATARURL = "user_avatar_url";
	public final static String SRT_USERENTITY_FORWARD_BY_USER = "fw_by_user";
	public final static String SRT_USERENTITY_FORWARD_VALID = "fw_action_valid_until";
	public final static String SRT_USERENTITY_IS_ADDED = "is_added";
	
	/**
	 * Operation key for a document-reference change. Exactly five operation values follow it, then
	 * the separate "target" key.
	 */
	public final static String SRT_DOCREF_OPERATION = "op";
	public final static String SRT_DOCREF_OPERATION_ADD = "add";
	public final static String SRT_DOCREF_OPERATION_REPLACE = "replace";
	public final static String SRT_DOCREF_OPERATION_REMOVE = "remove";
	public final static String SRT_DOCREF_OPERATION_REORDER = "reorder";
	public final static String SRT_DOCREF_OPERATION_CLEAR = "clear";
	public final static String SRT_DOCREF_TARGET = "target";
	
	public final static String SRT_FIXEDPAGE_ID = "id";
	
	/**
	 * Location and company fields, each in snake_case with its own prefix, so none clashes with
	 * the generic "id" or "name".
	 */
	public final static String SRT_COMPANYLOCATION_LOCATIONID = "location_id";
	public final static String SRT_COMPANYLOCATION_LOCATIONNAME = "location_name";
	public final static String SRT_COMPANYLOCATION_COMPANY_ID = "company_id";
	public final static String SRT_COMPANYLOCATION_COMPANYNAME = "company_name";
	
	public final static String SRT_DOCAPPROVAL_ISDOCAPPROVER = "is_doc_approver";
	public final static String SRT_DOCAPPROVAL_ISAPPROVALOWNER = "is_approval_owner";
	public final static String SRT_DOCAPPROVAL_HASCHANGEAPPROVALPERMISSION = "has_change_approval_permission";
	public final static String SRT_DOCAPPROVAL_ISPROJECTMANAGERCURRENTPROJECT = "is_project_manager_current_project";
	public final static String SRT_DOCAPPROVAL_DEFAPPROVALSETUPEXISTS = "def_approval_setup_exists";
	
	/**
	 * Project list entries keep the id under "id" and the display name under "value". The
	 * task-name, task-status, stage-approver-status, attribute-category and project-template
	 * entries below use the same id/value layout.
	 */
	public final static String SRT_PROJECTLIST_PROJECTID = "id";
	public final static String SRT_PROJECTLIST_PROJECTNAME = "value";
	
	/**
	 * Project status fields. "translation_tag" and "translation" are separate keys, and
	 * "color_rgb" is also the string used by SRT_FACET_COLOR.
	 */
	public final static String SRT_PROJECTSTATUS_ID = "id";
	public final static String SRT_PROJECTSTATUS_TRANSLATIONTAG = "translation_tag";
	public final static String SRT_PROJECTSTATUS_TRANSLATION = "translation";
	public final static String SRT_PROJECTSTATUS_STATUSNAME = "status_name";
	public final static String SRT_PROJECTSTATUS_ICONURL = "icon_url";
	public final static String SRT_PROJECTSTATUS_COLORRGB = "color_rgb";
	public final static String SRT_PROJECTSTATUS_TYPE = "status_type";
	
	/**
	 * Uses "statusid" without an underscore, so it does not match the "status_id" of
	 * SRT_PROJECTINFO_STATUSID or SRT_DELIVERABLES_ENTRY_STATUSID.
	 */
	public final static String SRT_CALENDAR_PROJECTSTATUSID = "statusid";
	
	/**
	 * Deliverables keys. The ENTRY_ keys name fields of a single entry; LABELTAG is "label_tag"
	 * while TRANSLATION is "label".
	 */
	public final static String SRT_DELIVERABLES_LIST = "deliverables";
	public final static String SRT_DELIVERABLES_ENTRY_NAME = "name";
	public final static String SRT_DELIVERABLES_ENTRY_STATUSID = "status_id";
	public final static String SRT_DELIVERABLES_ENTRY_COUNT = "count";
	public final static String SRT_DELIVERABLES_ENTRY_ICON = "icon";
	public final static String SRT_DELIVERABLES_ENTRY_APPROVALCYCLE = "approval_cycle";
	public final static String SRT_DELIVERABLES_ENTRY_LABELTAG = "label_tag";
	public final static String SRT_DELIVERABLES_ENTRY_TRANSLATION = "label";
	public final static String SRT_DELIVERABLES_TOTAL = "deliverables_total";
	public final static String SRT_DELIVERABLES_SHOWALL = "show_all";
	
	/**
	 * Read-side date keys. The EDIT_DATE_ forms further down use different strings ("item_id"
	 * against "linkedtoattr_id", "offset" against "linkedtoattr_offset"), so read and edit
	 * payloads cannot share one key set.
	 */
	public final static String SRT_DATE_VALUE = "value";
	public final static String SRT_DATE_LINKEDTOATTR_ID = "linkedtoattr_id";
	public final static String SRT_DATE_LINKEDTOATTR_OFFSET = "linkedtoattr_offset";
	
	/**
	 * Task-name entry; "projid" matches the project key of SRT_TASKINFO_PROJECTID and
	 * SRT_TASKICON_PROJID.
	 */
	public final static String SRT_TASKNAME_ID = "id";
	public final static String SRT_TASKNAME_NAME = "value";
	public final static String SRT_TASKNAME_PROJID = "projid";
	
	public final static String SRT_STAGENAME = "value";
	
	public final static String SRT_COMMENTCONDITION = "value";
	
	public final static String SRT_TASKICON_ID = "id";
	public final static String SRT_TASKICON_ICON = "icon";
	public final static String SRT_TASKICON_PROJID = "projid";
	
	/**
	 * Task status keys; icon name and icon availability sit beside the id/value pair.
	 */
	public final static String SRT_TASKSTATUS_ID = "id";
	public final static String SRT_TASKSTATUS_NAME = "value";
	public final static String SRT_TASKSTATUS_TRANSLATION = "translation";
	public final static String SRT_TASKSTATUS_ICONNAME = "icon_name";
	public final static String SRT_TASKSTATUS_ICONAVAIL = "icon_available";
	
	public final static String SRT_STAGEAPPSTATUS_ID = "id";
	public final static String SRT_STAGEAPPSTATUS_NAME = "value";
	
	public final static String SRT_TASKTYPE_TRANSLATION = "translation";
	public final static String SRT_TASKTYPE_ID = "id";
	
	/**
	 * Document list entries keep the name under "value". The version id uses "docversionid", the
	 * same string as the stage-approver name and icon entries.
	 */
	public final static String SRT_DOCUMENTS_NAME = "value";
	public final static String SRT_DOCUMENTS_VERSIONID = "docversionid";
	public final static String SRT_DOCUMENTS_DOCUID = "docuid";
	public final static String SRT_DOCUMENTS_LOCKED = "doclocked";
	
	/**
	 * The attribute name is under "attr_name" rather than "name", so it does not collide with the
	 * name keys of other groups.
	 */
	public final static String SRT_ATTR_NAME = "attr_name";
	public final static String SRT_ATTR_VALUE = "value";
	
	public final static String SRT_ATTRCAT_NAME = "value";
	public final static String SRT_ATTRCAT_ID = "id";
	
	public final static String SRT_PROJECTTEMPLATE_NAME = "value";
	public final static String SRT_PROJECTTEMPLATE_ID = "id";
	
	
	/**
	 * Text-search keys, holding the query and its per-page matches.
	 */
	public final static String SRT_TEXT_QUERY = "textQuery";
	public final static String SRT_TEXT_PAGE_MATCHES = "textPageMatches";
	public final static String SRT_PAGE_TEXT_CONTENT = "db_page_textContent";
	
	/**
	 * Reverses the usual layout: the readable name is under "humanreadable" and the id is under
	 * "value". Code that treats "value" as a display name would show the id here.
	 */
	public final static String SRT_ELEMENTTYPE_NAME = "humanreadable";
	public final static String SRT_ELEMENTTYPE_ID = "value";
	
	public final static String SRT_REASONSFORREJECTION_CATEGORY = "category";
	public final static String SRT_REASONSFORREJECTION_REASON = "reason";
	
	/**
	 * Stage-approver name entry. The name is under "value", with separate keys for the document,
	 * version, stage, each assignee kind and the forwarding user.
	 */
	public final static String SRT_STAGEAPPROVERNAME_NAME = "value";
	public final static String SRT_STAGEAPPROVERNAME_DOCNAME = "docname";
	public final static String SRT_STAGEAPPROVERNAME_DOCVERID = "docversionid";
	public final static String SRT_STAGEAPPROVERNAME_DOCVERSION = "version";
	public final static String SRT_STAGEAPPROVERNAME_STAGENAME = "stagename";
	public final static String SRT_STAGEAPPROVERNAME_ASSIGNEE_USER = "assignee_user";
	public final static String SRT_STAGEAPPROVERNAME_ASSIGNEE_GROUP = "assignee_group";
	public final static String SRT_STAGEAPPROVERNAME_ASSIGNEE_ROLE = "assignee_role";
	public final static String SRT_STAGEAPPROVERNAME_FORWARDED_BY = "forwarded_by_user";
	
	public final static String SRT_STAGEAPPROVERICON_ICON = "icon";
	public final static String SRT_STAGEAPPROVERICON_DOCVERID = "docversionid";
	
	/**
	 * Folder keys; "projectname" and "foldername" differ from the project-info "name", so they can
	 * share a map with it.
	 */
	public final static String SRT_FOLDER_PROJECTNAME = "projectname";
	public final static String SRT_FOLDER_FOLDERNAME = "foldername";

	public final static String SRT_FACET_LABEL = "label";
	public final static String SRT_FACET_COLOR = "color_rgb";

    /**
     * Conditional-formatting key and its row-level key.
     */
    public final static String SRT_CONDITIONAL_FORMATTING = "conditionalformatting";
    public final static String SRT_CONDITIONAL_FORMATTING_ROW = "row";

	public static final String NOT_AVAILABLE_BACKEND_FILLED_ON_FRONTEND = "UNKNOWN";
	
	/**
	 * Script entries: SRT_SCRIPTS is the list key, and the others name fields of one script entry,
	 * including its watch_ settings and arguments.
	 */
	public final static String SRT_SCRIPTS = "scripts";
	public final static String SRT_SCRIPT_TYPE = "type";
	public final static String SRT_SCRIPT_WATCH = "watch";
	public final static String SRT_SCRIPT_WATCH_UIDTYPE = "watch_uidtype";
	public final static String SRT_SCRIPT_WATCH_EDITFIELDID = "watch_editfieldid";
	public final static String SRT_SCRIPT_ARGUMENTS = "args";
	
	/**
	 * Actions data key and its per-action fields.
	 */
	public final static String SRT_ACTIONSDATA = "actionsdata";
	public final static String SRT_ACTIONDATA_TAGS = "tags";
	public final static String SRT_ACTIONDATA_ACADOPENTYPE = "acad_openmode";
	public final static String SRT_ACTIONDATA_ACADVIEWJSP = "acad_viewjsp";
	
	/**
	 * Action key and one named action type value.
	 */
	public final static String ACTION_TYPE = "action";
	public final static String ACTION_TYPE_ROLE_ASSIGNMENT_THROUGH_ATTRIBUTE = "role_assignment_through_attribute";
	
	/**
	 * Edit-side date payload. EDIT_DATE_MODE_OFFSET and EDIT_DATE_LINKEDTOATTR_OFFSET are both
	 * "offset": one is a value of the mode key and the other is a key itself. Matching strings
	 * alone do not tell them apart.
	 */
	public final static String EDIT_DATE_TIME = "time";
	public final static String EDIT_DATE_LINKEDTOATTR_ID = "item_id";
	public final static String EDIT_DATE_LINKEDTOATTR_OFFSET = "offset";
	public final static String EDIT_DATE_LEADTIME_DAYS = "leaddays";
	public final static String EDIT_DATE_LEADTIME_HOURS = "leadhours";
	public final static String EDIT_DATE_MODE = "mode";
	public final static String EDIT_DATE_MODE_SPECIFIC = "specific";
	public final static String EDIT_DATE_MODE_OFFSET = "offset";
	
	/**
	 * Add-document fields use camelCase keys, unlike the snake_case read-side keys.
	 * EDIT_ACTION_CREATE is upper-case "CREATE", so comparisons against it must keep that case.
	 */
	public final static String EDIT_ADD_DOC_TARGETFOLDER = "targetFolder";
	public final static String EDIT_ADD_DOC_ATTCATEGORYID = "attCategoryId";
	public final static String EDIT_ADD_DOC_ORIGINALFILENAME = "originalFileName";
	public final static String EDIT_ADD_DOC_CONTEXT = "context";
	public final static String EDIT_ADD_DOC_UPLOADID = "uploadid";
	public final static String EDIT_ADD_DOC_SOURCEID = "sourceid";
	public final static String EDIT_ADD_DOC_EXTERNALID = "externalId";
	public static final String EDIT_ADD_DOC_DOCTEMPLATENAME = "docTemplateName";
	public static final String EDIT_ADD_DOC_DOCTEMPLATEMODE = "docTemplateMode";
	public static final String EDIT_ACTION_CREATE = "CREATE";
	
	/**
	 * Digital-asset fields; "description" and "thumbnail" appear only here in this class.
	 */
	public final static String EDIT_ADD_DAM_ID = "damId";
	public final static String EDIT_ADD_DAM_PROVIDER = "damProvider";
	public final static String EDIT_ADD_DAM_THUMBNAIL = "thumbnail";
	public final static String EDIT_ADD_DAM_DESCRIPTION = "description";
	
	/**
	 * Version fields, also in camelCase.
	 */
	public final static String EDIT_ADD_DOCVERSIONID = "docVersionId";
	public final static String EDIT_ADD_VERSIONCOMMENT = "versionComment";
	public final static String EDIT_ADD_STARTAPPROVAL = "startApproval";
	public final static String EDIT_ADD_APPROVALDUEDATE = "approvalDueDate";

	public static final String COPY_VIEWER_ANNOTATIONS = "copyViewerAnnotations";
	
	/**
	 * Row-format keys: per-cell values and metadata, and a per-row uid whose string equals
	 * SRT_UID.
	 */
	public final static String RF_CELL_VALUES = "values";
	public final static String RF_ROW_UID = "uid";
	public final static String RF_CELL_METADATA = "meta";

	/**
	 * "userid" has no underscore, unlike the other id keys; "group_name" equals
	 * SRT_USERENTITY_GROUPNAME.
	 */
	public static final String SRT_USERGROUPENTITY_GROUPNAME = "group_name";
	public static final String SRT_USERGROUPENTITY_USERID = "userid";
	public static final String SRT_USERGROUPENTITY_GROUPID = "group_id";

	/**
	 * Metadata keys for project, task and role context, followed by the task's main assignee
	 * fields.
	 */
	public final static String METADATA_PROJECT_ID = "project_id";
	public final static String METADATA_TASK_ID = "task_id";
	public final static String METADATA_ROLE_NAME = "role_name";
	
	public final static String METADATA_TASKMAINASSIGNEE_ID = "mainassignee_id";
	public final static String METADATA_TASKMAINASSIGNEE_NAME = "mainassignee_name";
	public final static String METADATA_TASKMAINASSIGNEE_ISROLE = "mainassignee_isRole";
	
	/**
	 * Editability and loading flags for a cell; "force_children_readonly" and the default folder
	 * and category keys apply alongside them.
	 */
	public final static String METADATA_IS_EDITABLE = "is_editable";
	public final static String METADATA_FORCE_EDITABLE = "force_editable";
	public final static String METADATA_NOT_LOADED = "not_loaded";
	public final static String METADATA_IS_CONTEXT_SPECIFIC_DATA = "is_context_specific_data"; // context specific data has some extra properties like TargetFolder, AttributeCategory, ...
	public final static String METADATA_FORCE_CHILDREN_READONLY = "force_children_readonly";
	public final static String METADATA_DEFAULT_TARGET_FOLDER = "default_target_folder";
	public final static String METADATA_DEFAULT_ATT_CATEGORY_ID = "default_att_category";
	public final static String METADATA_OVERRULE_EDITOR = "overrule_editor"; // singlevalue, multivalue or ""
	public final static String METADATA_ALLOW_OTHER_VALUES = "allow_othervalues";
	/**
	 * Dropdown restriction: RESTRICTBY_OWNER is paired with the two values that follow, "self" and
	 * "reference_parent".
	 */
	public final static String METADATA_DROPDOWN_RESTRICTBY = "dropdownGroupValuesOfOtherField";
	public final static String METADATA_DROPDOWN_RESTRICTBY_OWNER = "dropdownGroupValuesOfOtherFieldType";
	public final static String METADATA_DROPDOWN_RESTRICTBY_OWNER_SELF = "self";
	public final static String METADATA_DROPDOWN_RESTRICTBY_OWNER_REFERENCE_PARENT = "reference_parent";
	/**
	 * Extra dropdown section keys. DROPDOWNSECTION_LABEL is "label", the same string as
	 * SRT_USERENTITY_LABEL and SRT_FACET_LABEL.
	 */
	public final static String METADATA_ADD_DROPDOWNCATEGORY = "extradropdowngroups";
	public final static String METADATA_DROPDOWNSECTION_ID = "uniqueid";
	public final static String METADATA_DROPDOWNSECTION_LABEL = "label";
	public final static String METADATA_DROPDOWNSECTION_CATEGORYCLASS = "categoryclass";
	public final static String METADATA_DROPDOWNSECTION_DEFAULTCOLLAPSED = "defaultcollapsed";
	/**
	 * The search list id goes under "type", and the column ids go under camelCase "columnView" and
	 * "columnId", so the key strings do not follow the constant names.
	 */
	public final static String METADATA_DROPDOWN_SEARCHLISTID = "type";
	public final static String METADATA_DROPDOWN_VIEWCOLUMNID = "columnView";
	public final static String METADATA_DROPDOWN_IDCOLUMNID = "columnId";
	public final static String METADATA_DROPDOWN_ADDITIONALFILTERS = "additionalFilters";
	public final static String METADATA_DROPDOWN_CASCADINGFILTERS = "cascadingFilter";
	/**
	 * Assignee-validity, role-restriction and cell-existence flags, plus the project's attribute
	 * category id.
	 */
	public final static String METADATA_IS_CURRENT_USER_VALID_ASSIGNEE = "is_current_user_valid_assignee";
	public final static String METADATA_IS_ROLE_RESTRICTED = "is_role_restricted";
	public final static String METADATA_CELL_EXISTS = "exists";
	public final static String METADATA_PROJECT_ATT_CATEGORY_ID = "project_att_category_id";
	
	/**
	 * Sign-off flag stored under "electronic_signature", a string unrelated to the constant's
	 * name.
	 */
	public final static String METADATA_USER_SIGNOFF_NEEDED = "electronic_signature";
	
	// filter column
	public final static String METADATA_FILTER_FIELD_ID = "filter_field_id";
	/**
	 * Holds the query that pairs with the filter field id declared just above.
	 */
	public final static String METADATA_FILTER_QUERY = "filter_query";
	
	// attribute category needs to be migrated flag
	public final static String METADATA_ATTRIBUTECATEGORY_NEEDSMIGRATION = "acat_needmigrate";
	// task type category needs to be migrated flag
	public final static String METADATA_TASKTYPE_NEEDSMIGRATION = "acat_task_needmigrate";
	/**
	 * Migration-related keys, all starting with "acat_" except the attribute-in-category key.
	 */
	public final static String METADATA_ATTRIBUTECATEGORY_NEEDSMIGRATION_ID = "acat_needmigrate_id";
	public final static String METADATA_ATT_IN_ATTCATEGORY = "att_in_attcategory";
	
	/**
	 * Named values for METADATA_OVERRULE_EDITOR; no constant is declared for the empty case noted
	 * there.
	 */
	public final static String METADATA_OVERRULE_EDITOR_SINGLEVALUE = "singlevalue";
	public final static String METADATA_OVERRULE_EDITOR_MULTIVALUE = "multivalue";

	/**
	 * Autonaming mode key and its one declared value that turns autonaming off.
	 */
	public static final String EDIT_PROJECTNAME_AUTONAMING_MODE = "autonaming_mode";
	public static final String EDIT_PROJECTNAME_NO_AUTONAMING = "no_autonaming";

	/** The name of the image metadata about the selected page. */
	public static final String SRT_IMAGE_META = "image";

	/**
	 * Private and empty, so no instance can be created.
	 */
	private SearchResultsTableConstants() {}
}
