/*
 * Holds string keys for profile, site and administrator settings as public static final constants,
 * with no state and no methods. Each value is a compile-time constant, so Java copies the literal
 * into every class that references it, and a caller keeps the old text until it is recompiled
 * after a value changes. A constant's name and its string do not always match, so search for both
 * when tracing a setting. Most keys start with WC_, but the mail, search, SSO and log-age keys are
 * lower case and the workflow keys start with WF_.
 */
package com.dorviza.webcenter.src.root;

public class ProfileFields 
{  
  
  /**
   * Display keys: thumbnail grid rows and columns, list row counts and grid toggles for the
   * general, project and document views, then sorting keys for several lists; PROFILE_ROWS and
   * PROFILE_COLUMNS map to WC_THUMBNAIL_ strings, not to WC_ROWS or WC_COLUMNS.
   */
  public static final String PROFILE_LANGUAGE = "WC_LANGUAGE";
  public static final String PROFILE_UNIT = "WC_UNIT";
  public static final String PROFILE_ROWS = "WC_THUMBNAIL_ROWS";
  public static final String PROFILE_COLUMNS = "WC_THUMBNAIL_COLUMNS";
  public static final String PROFILE_PROJECT_ROWS = "WC_THUMBNAIL_PROJECT_ROWS";
  public static final String PROFILE_PROJECT_COLUMNS = "WC_THUMBNAIL_PROJECT_COLUMNS";
  public static final String PROFILE_LIST_ROWS = "WC_LIST_LAYOUT_ROWS";
  public static final String PROFILE_SITEID = "WC_SITEID";
  public static final String PROFILE_SHOW_THUMBNAIL = "WC_SHOWTHUMBNAIL";
  public final static String PROFILE_CLEAR_CART_ON_LOGOUT = "WC_CLEAR_CART_ON_LOGOUT";
  public static final String PROFILE_SHOW_GRID = "WC_SHOWGRID";
  public static final String PROFILE_SHOW_PROJECT_GRID = "WC_SHOWPROJECTGRID";
	public static final String PROFILE_DOC_SHOW_GRID = "WC_DOC_SHOW_GRID";
  public static final String PROFILE_PROJECT_LIST_ROWS = "WC_PROJECT_LIST_ROWS";
	public static final String PROFILE_DOC_LIST_ROWS = "WC_DOC_LIST_ROWS";
	public static final String PROFILE_DOC_GRID_ROWS = "WC_DOC_GRID_ROWS";
	public static final String PROFILE_DOC_GRID_COLS = "WC_DOC_GRID_COLS";
	public static final String PROFILE_DOC_CARD_CARDS = "WC_DOC_CARD_CARDS";
  public static final String PROFILE_HOMEPAGE = "WC_HOMEPAGE";
  public static final String PROFILE_FAVOURITE_PROJECT_SORTING = "WC_FAV_PROJECT_SORTING";
  public static final String PROFILE_I_AM_IN_PROJECT_SORTING = "WC_I_AM_IN_PROJECT_SORTING";
  public static final String PROFILE_TEMPLATE_MGMNT_SORTING = "WC_TEMPLATE_MGMNT_SORTING";
  public static final String PROFILE_PROJECT_MGMNT_SORTING = "WC_PROJECT_MGMNT_SORTING";
  public static final String PROFILE_TASKS_DUE_SORTING = "WC_TASKS_DUE_SORTING";
  public static final String PROFILE_DOCS_TO_APPROVE_SORTING = "WC_DOCS_TO_APPROVE_SORTING";
  public static final String PROFILE_SHOW_NON_STARTED_TASKS = "WC_SHOW_NON_STARTED_TASKS"; 
  public static final String PROFILE_USE_ADVANCED_SEARCH_CHARS = "WC_USE_ADV_SEARCH_CHARS";
  public static final String PROFILE_SEARCH_DATEATTRS_SHOW_TIME = "WC_SEARCH_DATEATTRS_SHOW_TIME";
  public static final String PROFILE_MENU_CONFIG = "WC_MENU_CONFIG";
  
  /**
   * Keys whose strings start with WC_LDAP; PROFILE_LDAP_PASSWORD names only the key, and no value
   * is held here.
   */
  public static final String PROFILE_LDAP_URL = "WC_LDAPURL";
  public static final String PROFILE_LDAP_USER = "WC_LDAPUSER";
  public static final String PROFILE_LDAP_PASSWORD = "WC_LDAPPASSWORD";
  public static final String PROFILE_LDAP_SECURE_CONNECTION = "WC_LDAPSECURECONNECTION";
  public static final String PROFILE_LDAP_CONFIGURATION = "WC_LDAPCONFIGURATION";
  public static final String PROFILE_LDAP_NAMEOVERWRITE = "WC_LDAPNAMEOVERWRITE";
  
  /**
   * The internal host URL key is the upper-case WC_HOST_URL_INTERNAL, although the constant keeps
   * the mixed-case suffix _Internal.
   */
  public static final String SITE_HOST_URL = "WC_HOST_URL";
  public static final String SITE_HOST_URL_Internal = "WC_HOST_URL_INTERNAL";

  /**
   * The constant names say ADMIN_PREF, while their strings begin WC_SEND_ or WC_RESEND_ instead.
   */
  public static final String ADMIN_PREF_SEND_REMINDER = "WC_SEND_REMINDER_NOTIFICATIONS";
  public static final String ADMIN_PREF_RESEND_REMINDER = "WC_RESEND_REMINDER_NOTIFICATIONS";
  public static final String ADMIN_PREF_RESEND_INTERVAL_DAYS = "WC_RESEND_REMINDER_INTERVAL_DAYS";
  public static final String ADMIN_PREF_TASK_REMINDER_TYPE = "WC_SEND_TASK_REMINDER_TYPE";
  
  public static final String SHOW_PDF_WITH_ANNOTATIONS = "WC_SHOW_PDF_WITH_ANNOTATIONS";
  /**
   * PDFDOWNLOADOPTION holds the key WC_PDF_DOWNLOAD_APPROVAL, and the following PDF constants drop
   * underscores that their strings keep.
   */
  public static final String PDFDOWNLOADOPTION = "WC_PDF_DOWNLOAD_APPROVAL";
  public static final String PDFDOWNLOAD_LOCATIONCOL = "WC_PDF_DOWNLOAD_LOCATION_COL";
  public static final String PDFDOWNLOAD_APPROVALPAGEFIRST = "WC_PDF_APPROVALPAGE_FIRST";
  public static final String PDFDOWNLOAD_PAGEORIENTATION = "WC_PDF_DOWNLOAD_PAGE_ORIENTATION";
  
  /**
   * Four keys sharing the WC_PROJECT_AUTONAME_ prefix; COUNTERLENGTH maps to a string with an
   * extra underscore, WC_PROJECT_AUTONAME_COUNTER_LENGTH.
   */
  public static final String PROJECT_AUTONAME_PREFIX = "WC_PROJECT_AUTONAME_PREFIX";
  public static final String PROJECT_AUTONAME_SUFFIX = "WC_PROJECT_AUTONAME_SUFFIX";
  public static final String PROJECT_AUTONAME_COUNTERLENGTH = "WC_PROJECT_AUTONAME_COUNTER_LENGTH";
  public static final String PROJECT_AUTONAME_FORCE = "WC_PROJECT_AUTONAME_FORCE";
  
  /**
   * Keys ending in _BLANK_PROJECT: one each for autoname, category, and the new and version
   * start-task settings.
   */
  public static final String DOCTYPE_AUTONAME_BLANK_PROJECT = "WC_DOCTYPE_AUTONAME_BLANK_PROJECT";
  public static final String DOCTYPE_CATEGORY_BLANK_PROJECT = "WC_DOCTYPE_CATEGORY_BLANK_PROJECT";
  public static final String DOCTYPE_STARTTASK_NEW_BLANK_PROJECT = "WC_DOCTYPE_STARTTASK_NEW_BLANK_PROJECT";
  public static final String DOCTYPE_STARTTASK_VERSION_BLANK_PROJECT = "WC_DOCTYPE_STARTTASK_VERSION_BLANK_PROJECT";
  
  /**
   * The name says EXCLUSIVE but the string is WC_AUTONAME_INCLUDE_DOCTYPE, and SHOW_SIMPLIFIED_GUI
   * maps to a WC_MW_ key, so trace these two by their string values.
   */
  public static final String DOCAUTONAME_DOCTYPE_EXCLUSIVE = "WC_AUTONAME_INCLUDE_DOCTYPE";
  public static final String SHOW_SIMPLIFIED_GUI = "WC_MW_SHOW_SIMPLIFIED_GUI";
   
  /**
   * Viewer keys share the WC_VIEWER_ prefix; the collada viewer and workflow editor type keys
   * below use separate strings outside that prefix.
   */
  public static final String PROFILE_VIEWER_TYPE = "WC_VIEWER_TYPE";
  public static final String PROFILE_VIEWER_APPLET = "WC_VIEWER_APPLET";
  public static final String PROFILE_VIEWER_STYLE = "WC_VIEWER_STYLE";
  public static final String PROFILE_VIEWER_ANNOTATION_COLOR = "WC_VIEWER_ANNOTATION_COLOR";
  public static final String PROFILE_VIEWER_ANNOTATE = "WC_VIEWER_ANNOTATE";
  public static final String PROFILE_VIEWER_ANNOTATE_ALLOW_USERS = "WC_VIEWER_ANNOTATE_ALLOW_USERS";
  public final static String PROFILE_VIEWER_VIEW_QUALITY = "WC_VIEWER_VIEW_QUALITY";
  public final static String PROFILE_VIEWER_LOGOUT_IF_INACTIVE = "WC_VIEWER_LOGOUT_IF_INACTIVE";
  
  public final static String PROFILE_COLLADA_VIEWER_TYPE = "WC_COLLADA_VIEWER_TYPE";

  public final static String PROFILE_WORKFLOW_EDITOR_TYPE = "WC_WORKFLOW_EDITOR_TYPE";
  
  // site attributes for PHARMA Edition
  public static final String PHARMA_NO_REMOVE_APPROVED_DOCS = "WC_PHARMA_NOREMOVEAPPROVEDDOCS";
  /**
   * Each of these key strings is WC_PHARMA_ followed by words run together without underscores, so
   * the Java name is not a mechanical rewrite of it.
   */
  public static final String PHARMA_NO_FORCE_APPROVAL = "WC_PHARMA_NOFORCEAPPROVAL";
  public static final String PHARMA_ALLOW_CONDAPPROVAL_IN_SETUP = "WC_PHARMA_CONDAPPROVAL_INSETUP";
  public static final String PHARMA_NO_CHANGE_INACTIVE_PROJECT_ATTRIBUTES = "WC_PHARMA_NOCHANGEINACTIVEPROJATTRIBUTES";
  /**
   * The constant says CHANGE and MEMBERS while its string says NOINVITEINACTIVEPROJMEMBERS.
   */
  public static final String PHARMA_NO_CHANGE_INACTIVE_PROJECT_MEMBERS = "WC_PHARMA_NOINVITEINACTIVEPROJMEMBERS";
  public static final String PHARMA_NO_DOCUMENT_OPERATIONS_INACTIVE_PROJECT = "WC_PHARMA_NODOCUMENTOPERATIONSINACTIVEPROJ";
  public static final String PHARMA_NO_CHANGE_APPROVED_DOCUMENT_ATTRIBUTES = "WC_PHARMA_NOCHANGEAPPROVEDDOCATTRIBUTES";
  public static final String PHARMA_NO_FORCE_REJECTION = "WC_PHARMA_NOFORCEREJECTION";
  
  /**
   * Homepage filter keys, shortened to WC_HP_ in their strings.
   */
  public static final String HOMEPAGE_MYTASKS_FILTER = "WC_HP_TASK_FILTER";
  public static final String HOMEPAGE_MYAPPROVALS_FILTER = "WC_HP_APPROVAL_FILTER";
  
  public static final String DOC_OWNER_ALWAYS_APPROVAL_START_RIGHTS = "WC_DOC_OWNER_ALWAYS_APPROVAL_START_RIGHTS";

  public static final String FILESTORE_STRUCTURE = "WC_FILESTORE_STRUCTURE";

  public static final String ROLE_ASSIGN_INVITE_GROUP_DEFAULT = "WC_INVITE_GROUP_ROLE_ASSIGNMENT_DEFAULT";

  public static final String ROLE_ASSIGNMENT_CHECK_GROUPNAMES_MATCH_ROLE = "WC_ROLE_ASSIGNMENT_CHECK_GROUPNAMES_MATCH_ROLE"; 

  public static final String BOM_DEFAULT = "WC_BOM_DEFAULT";
  
  public static final String PROJECT_DEFAULT_PAGE = "WC_PROJECT_DEFAULT_PAGE";
  public static final String DOCUMENT_DEFAULT_PAGE = "WC_DOCUMENT_DEFAULT_PAGE";
  
  /**
   * Mail settings keys are lower case with a wc_mailsettings_ prefix, unlike the upper-case WC_
   * keys above.
   */
  public static final String MAIL_PROTOCOL = "wc_mailsettings_protocol";
  public static final String MAIL_HOSTURL = "wc_mailsettings_host_url";
  public static final String MAIL_HOSTPORT = "wc_mailsettings_host_port";
  public static final String MAIL_AUTHENTICATE = "wc_mailsettings_authenticate";
  public static final String MAIL_FROMADDRESS = "wc_mailsettings_from_address";
  public static final String MAIL_USERNAME = "wc_mailsettings_user_name";
  public static final String MAIL_PASSWORD = "wc_mailsettings_user_password";
  public static final String MAIL_ENABLED = "wc_mailsettings_enabled";
  public static final String MAIL_DEGUG = "wc_mailsettings_debug";
  
  /**
   * Search keys use the lower-case wc_indexcrawlsettings_ prefix; SEARCH_INDEX_REVISIONS maps to
   * the revidx_enabled string.
   */
  public static final String SEARCH_ENABLED = "wc_indexcrawlsettings_enabled";
  public static final String SEARCH_INDEX_REVISIONS = "wc_indexcrawlsettings_revidx_enabled";
  public static final String SEARCH_REBUILD_INDEX = "wc_indexcrawlsettings_rebuild";
  public static final String SEARCH_INDEX_WORKFLOW_TASKS = "wc_indexcrawlsettings_index_workflow_tasks";

  public static final String DOWNLOAD_LINK_ALLOWED = "WC_DOWNLOAD_LINK_ALLOWED";
  public static final String DOWNLOAD_LINK_VALIDITY_DURATION = "WC_DOWNLOAD_LINK_VALIDITY_DURATION";

  /**
   * APPROVAL_RESTART_NEW_VERSION maps to WC_APPROVAL_RESTART_NEW_UPLOAD, and APPROVAL_COMMENT_TYPE
   * below uses a WC_VIEWER_ string.
   */
  public static final String APPROVAL_RESTART_NEW_VERSION = "WC_APPROVAL_RESTART_NEW_UPLOAD";
  public static final String APPROVAL_RESTART_UPLOADER_CAN_OVERWRITE = "WC_APPROVAL_RESTART_UPLOADER_CAN_OVERWRITE";
  public static final String APPROVAL_BLOCK_WHEN_ANNOTATED = "WC_APPROVAL_BLOCK_WHEN_ANNOTATED";
  public static final String APPROVAL_COMMENT_TYPE = "WC_VIEWER_APPROVAL_COMMENT_TYPE";
	public static final String APPROVAL_REASONS_FOR_REJECTION_LIST_ID = "WC_APPROVAL_REASONS_FOR_REJECTION_LIST_ID";

  public static final String ARCHIVE_DOC_RENAME_TO_BE_UNIQUE = "WC_ARCHIVE_DOC_RENAME_TO_BE_UNIQUE";

	public static final String CHILI_URL = "WC_CHILI_URL";
	public static final String CHILI_SHARE = "WC_CHILI_SHARE";
  public static final String CHILI_USE_HTML5 = "WC_CHILI_USE_HTML5";
  public static final String CHILI_USE_SIDE_BY_SIDE_VIEW = "WC_CHILI_USE_SIDE_BY_SIDE_VIEW";
	public static final String PROFILE_ACAD_OPEN_TYPE = "WC_ACAD_OPEN_TYPE";

	/**
	 * Two more lower-case keys, prefixed wc_ instead of WC_.
	 */
	public static final String SSO_ALLOW_PM_CHANGE_AD = "wc_sso_allow_pm_change_ad";
	public static final String LOG_MAX_AGE_DAYS = "wc_log_max_age_days";

  /**
   * The constant says ENABLE but the string is WC_DOCVER_UPLOAD_RAISE_REV.
   */
  public static final String DOC_VER_UPLOAD_ENABLE_RAISE_REV = "WC_DOCVER_UPLOAD_RAISE_REV";

  public static final String WC_PCM_DEFAULT = "WC_PCM_DEFAULT";
  /**
   * The role prefix strings abbreviate APPROVER to APPRVR and leave out ROLE.
   */
  public static final String WC_PCM_LANG_APPROVER_ROLE_PREFIX = "WC_PCM_LANG_APPRVR_PREFIX";
  public static final String WC_PCM_LANG_EDITOR_ROLE_PREFIX = "WC_PCM_LANG_EDITOR_PREFIX";
  public static final String WC_PCM_RAISE_REVISION = "WC_PCM_RAISE_REVISION";

  public static final String PROFILE_MULTIDOC_UPLOAD_PAGE_MODE = "WC_MULTIDOC_UPLOAD_PAGE_MODE";
  
  public static final String WC_DEFAULT_USER_TEMPLATE = "WC_DEFAULT_USER_TEMPLATE";
  
  public static final String PROFILE_SHOW_DELEGATED_WORK_UPON_LOGIN = "WC_SHOW_DELEGATED_WORK_UPON_LOGIN";
  
  /**
   * WC_DELEGATION_RESTRICTION holds the key WC_DEFAULT_DELEGATION_TYPE, not a string equal to its
   * name.
   */
  public static final String WC_DELEGATION_RESTRICTION = "WC_DEFAULT_DELEGATION_TYPE";
  public static final String WC_DELEGATION_DELEGATOR_MAILS = "WC_DELEGATION_DELEGATOR_MAILS";
  
  public static final String WC_DAM_USE_PROXY_SERVLET = "WC_DAM_USE_PROXY_SERVLET";
  
  public static final String PHARMA_NO_REMOVE_DISCUSSION_MESSAGES_THREADS = "WC_PHARMA_NOREMOVEDISCUSSIONMESSAGESTHREADS"; 
   
  public static final String HIDE_APPROVAL_OUTSIDE_VIEWER = "WC_HIDE_APPROVAL_OUTSIDE_VIEWER";  
  public static final String SHOW_DISCUSSIONS_IN_VIEWER = "WC_SHOW_DISCUSSIONS_IN_VIEWER";

  // Workflow Configuration
  public static final String WF_MAX_TOKEN_COUNT = "WF_MAX_TOKEN_COUNT";
  /**
   * Together with WF_MAX_TOKEN_COUNT above, these are the only keys whose strings start with WF_,
   * and each string equals its constant name.
   */
  public static final String WF_MAX_PROJECTS_CREATED = "WF_MAX_PROJECTS_CREATED";
  public static final String WF_MAX_TOKEN_DATA_SIZE = "WF_MAX_TOKEN_DATA_SIZE";
  public static final String WF_SKIP_BOOTTRIGGERS = "WF_SKIP_BOOTTRIGGERS";
  public static final String WF_RUN_ASYNC = "WF_RUN_ASYNC";
  public static final String WF_RUN_ASYNC_MAXCHILDREN = "WF_RUN_ASYNC_MAXCHILDREN";

  /**
   * A count key and a count interval key, each string being WC_ plus the constant name.
   */
  public static final String NEW_PASSWORD_REQUEST_COUNT = "WC_NEW_PASSWORD_REQUEST_COUNT";
  public static final String NEW_PASSWORD_REQUEST_COUNT_INTERVAL = "WC_NEW_PASSWORD_REQUEST_COUNT_INTERVAL";

  /**
   * Cleanup keys, each string being WC_ plus the constant name.
   */
  public static final String CLEANUP_ENABLE_STARTING = "WC_CLEANUP_ENABLE_STARTING";
  public static final String CLEANUP_ENABLE_STOPPING = "WC_CLEANUP_ENABLE_STOPPING";

  /**
   * The three JS_MAX_ keys and the two RE_MAX_ keys below follow the same WC_ plus name pattern.
   */
  public static final String JS_MAX_STACK_DEPTH = "WC_JS_MAX_STACK_DEPTH";
  public static final String JS_MAX_INSTRUCTION_COUNT = "WC_JS_MAX_INSTRUCTION_COUNT";
  public static final String JS_MAX_SCRIPT_LENGTH = "WC_JS_MAX_SCRIPT_LENGTH";

  public static final String RE_MAX_TASKS_IN_INTERVAL = "WC_RE_MAX_TASKS_IN_INTERVAL";
  public static final String RE_MAX_JS_IN_INTERVAL = "WC_RE_MAX_JS_IN_INTERVAL";

}
