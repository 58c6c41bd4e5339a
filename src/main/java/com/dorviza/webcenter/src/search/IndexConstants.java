/*
 * Defines the search index vocabulary: index identifiers, numeric codes for crawl, queue and flush
 * options with their allowed ranges, index field names, prefixes and suffixes, and the status
 * strings for approvals, tasks and text content. The static helpers translate between these
 * vocabularies. They strip duration-function prefixes from field names and turn an approval cycle
 * plus status code into a document approval status id. They map status ids to colors, label keys,
 * report names and icon classes, and build the combined folder/project value used for folder
 * search. Most helpers compare against string literals rather than the constants, so a changed
 * constant value must also be changed in those helpers.
 */
package com.dorviza.webcenter.src.search;

import com.dorviza.util.StringUtils;

/**
 * Every field is implicitly public, static and final, so implementing classes can use the names
 * unqualified and the values are compile-time constants inlined into callers.
 */
public interface IndexConstants {
    /**
     * Index identifiers are opaque strings compared exactly as written; the first five share one
     * prefix and the next five another, and INDEX_TEXTCONTENT further down uses the second prefix
     * too.
     */
    public static final String PROJECT_INDEXNAME = "00000_0000000001";
    public static final String TASK_INDEXNAME = "00000_0000000002";
    public static final String DOCUMENT_INDEXNAME = "00000_0000000003";
    public static final String DISCUSSIONTHREAD_INDEXNAME = "00000_0000000004";
    public static final String PAGECONTENT_INDEXNAME = "00000_0000000005";
    public static final String ACADARD_INDEXNAME = "00001_0000000001";
    public static final String ACADMFG_INDEXNAME = "00001_0000000002";
    public static final String ACADA3D_INDEXNAME = "00001_0000000003";
    public static final String BSGRAPHIC_INDEXNAME = "00001_0000000004";
    public static final String OTHER_INDEXNAME = "00001_0000000005";
    /**
     * Crawl modes are numbered 1 to 3, and MIN_CRAWL_OPTION and MAX_CRAWL_OPTION below span
     * exactly these three values.
     */
    public static final int CRAWL_REBUILDINDEX = 1;
    public static final int CRAWL_REPLACEINDEX = 2;
    public static final int CRAWL_UPDATEINDEX = 3;
    /**
     * An inclusive bound check against these two accepts 1, 2 and 3, so adding a crawl mode means
     * raising MAX_CRAWL_OPTION as well.
     */
    public static final int MIN_CRAWL_OPTION = 1;
    public static final int MAX_CRAWL_OPTION = 3;
    /**
     * The values 1, 2 and 4 are distinct powers of two, so they can be OR-ed into one int without
     * overlap; for example, ADD | DELETE is 5, and a new operation needs the next power, 8.
     */
    public static final int INDEX_ADD = 1;
    public static final int INDEX_UPDATE = 2;
    public static final int INDEX_DELETE = 4;
    /**
     * Queue flush triggers: none, by size, or by time; each has its own interval range below.
     */
    public static final int INDEX_Q_FLUSHOPT_NONE = 0;
    public static final int INDEX_Q_FLUSHOPT_SIZE = 1;
    public static final int INDEX_Q_FLUSHOPT_TIME = 2;
    /**
     * Default, minimum and maximum are all 2, so the allowed range holds only
     * INDEX_Q_FLUSHOPT_TIME.
     */
    public static final int INDEX_Q_FLUSHOPT_DEFOPTION = 2;
    public static final int INDEX_Q_FLUSHOPT_MINOPTION = 2;
    public static final int INDEX_Q_FLUSHOPT_MAXOPTION = 2;
    /**
     * Size interval default 5 within the inclusive range 1 to 50.
     */
    public static final int INDEX_Q_FLUSHINT_SIZE_DEFVALUE = 5;
    public static final int INDEX_Q_FLUSHINT_SIZE_MINVALUE = 1;
    public static final int INDEX_Q_FLUSHINT_SIZE_MAXVALUE = 50;
    /**
     * Time interval default 30 within the inclusive range 20 to 1800; the units are not stated
     * here.
     */
    public static final int INDEX_Q_FLUSHINT_TIME_DEFVALUE = 30;
    public static final int INDEX_Q_FLUSHINT_TIME_MINVALUE = 20;
    public static final int INDEX_Q_FLUSHINT_TIME_MAXVALUE = 1800;
    /**
     * Holds the same value as INDEX_Q_FLUSHINT_TIME_DEFVALUE, but the two are separate constants
     * and do not follow each other if one is changed.
     */
    public static final int INDEX_Q_FLUSHOPT_DEFINT = 30;
    /**
     * Zero is the "none" value for the optimize interval; the default is 100.
     */
    public static final int INDEX_OPTIMIZEINT_NONE = 0;
    public static final int INDEX_OPTIMIZEINT_DEFVALUE = 100;
    /**
     * Searcher pool size defaults to 2 and is bounded inclusively by 1 and 5.
     */
    public static final int INDEX_NUMPOOLSEARCHERS_DEFVALUE = 2;
    public static final int INDEX_NUMPOOLSEARCHERS_MINVALUE = 1;
    public static final int INDEX_NUMPOOLSEARCHERS_MAXVALUE = 5;
    /**
     * Three-way answer for how empty criteria behave, with 0 kept for "unknown" rather than either
     * result.
     */
    public static final int INDEX_EMPTYCRITERIA_UNKNOWN = 0;
    public static final int INDEX_EMPTYCRITERIA_ALL = 1;
    public static final int INDEX_EMPTYCRITERIA_NONE = 2;
    /**
     * Signed unit values -1, 0 and +1, so a caller can add the chosen constant directly to a count
     * instead of branching.
     */
    public static final int INDEX_WAIT_DECREMENT = -1;
    public static final int INDEX_WAIT_NOOP = 0;
    public static final int INDEX_WAIT_INCREMENT = 1;
    /**
     * These 0/1/2 codes reuse the same numbers as the milestone, signal and crawl-queue groups
     * below, so an int alone cannot tell which group it came from; keep each group to its own
     * parameter.
     */
    public static final int QUEUE_FLUSH_CLEAR = 0;
    public static final int QUEUE_FLUSH_PREPEND = 1;
    public static final int QUEUE_FLUSH_APPEND = 2;
    public static final int INDEX_LUCENE_MERGEFACTOR_DEFAULT = 10;
    public static final int INDEX_LUCENE_MERGEFACTOR_MIN = 2;
    public static final int INDEX_RAM_BUFFER_SIZE_DEFAULT = 16;
    /**
     * Crawler milestones are numbered in the order pre, in and post crawl.
     */
    public static final int CRAWLER_MILESTONE_PRECRAWL = 0;
    public static final int CRAWLER_MILESTONE_INCRAWL = 1;
    public static final int CRAWLER_MILESTONE_POSTCRAWL = 2;
    /**
     * Flush signal states; 0 means no signal, and 2 is a stronger form of 1 as the names stand.
     */
    public static final int QUEUE_FLUSH_NOT_SIGNALED = 0;
    public static final int QUEUE_FLUSH_CRAWL_SIGNALED = 1;
    public static final int QUEUE_FLUSH_CRAWL_REQUIRED_SIGNALED = 2;
    /**
     * Crawl-queue actions; PEEK is 0, so a zero-initialized int selects peek.
     */
    public static final int CRAWLQUEUE_ACTION_PEEK = 0;
    public static final int CRAWLQUEUE_ACTION_ADD = 1;
    public static final int CRAWLQUEUE_ACTION_REMOVE = 2;
    /**
     * Index field names follow; most start with "db_", and several are built by joining a base
     * name with the suffix constants further down.
     */
    public static final String INDEX_FIELD_DOCNAME = "db_indexDocName";
    public static final String INDEX_FIELD_CRAWLGROUP = "db_indexCrawlGroup";
    public static final String INDEX_FIELD_DOCTYPE = "db_doctype";
    public static final String INDEX_FIELD_HASVALUE = "db_hasValue";
    public static final String INDEX_FIELD_DOCREVISION = "db_revision";
    public static final String INDEX_FIELD_DOCVERSION = "db_version";
    public static final String INDEX_FIELD_DOCVERSIONCOMMENT = "db_versioncomment";
    public static final String INDEX_FIELD_DOCVERSION_APPROVAL_COUNT = "db_approval_versions_count";
    public static final String INDEX_FIELD_DOCVERSION_USED_IN = "db_version_used_in";
    public static final String INDEX_FIELD_DOCVERSION_USED_IN_PROJECT = "project";
    public static final String INDEX_FIELD_DOCVERSION_USED_IN_DOCREF = "docrefonly";
    public static final String INDEX_FIELD_DOCVERSION_USED_IN_NOTUSED = "notused";
    public static final String INDEX_FIELD_DOCVERSION_USED_IN_PROJORDOCREF = "projectordocref";
    public static final String INDEX_FIELD_DOCUSERVIEW = "db_viewable";
    public static final String INDEX_FIELD_VIEWUSER = "db_viewable_user";
    public static final String INDEX_FIELD_VIEWGROUP = "db_viewable_group";
    public static final String INDEX_FIELD_VIEWPMGROUP = "db_viewable_pmgroup";
    public static final String INDEX_FIELD_VIEWRESTRICTED = "db_viewable_restricted";
    /**
     * Bare prefixes with trailing underscores, meant to be joined with further text to form field
     * names.
     */
    public static final String INDEX_FIELD_FACET = "facet_";
    public static final String INDEX_FIELD_FACET_USER = "user_";
    public static final String INDEX_FIELD_FACET_GROUP = "group_";
    /**
     * Company and location facet names begin with an underscore, so they read as suffixes to join
     * onto another name.
     */
    public static final String INDEX_FIELD_FACET_COMPANY = "_facet_company";
    public static final String INDEX_FIELD_FACET_COMPANYLOCATION = "_facet_companylocation";
    public static final String INDEX_FIELD_SEARCHFACET_COMPANYORLOCATIONIDS = "_facetids";
    public static final String INDEX_FIELD_FACET_COMPANY_NOLOCATION = "noloc";
    /**
     * Joining a base field with "_id" gives the id variant: "db_name" + "_id" is
     * INDEX_FIELD_DOCADVNAME_ID, and the same holds for db_parentProjects, db_childProjects,
     * db_projTemplate, db_folders and db_taskType. INDEX_FIELD_DOCADVATTRS_DOCVERID holds the same
     * "_id" string.
     */
    public static final String INDEX_FIELD_ID_SUFFIX = "_id";
    public static final String INDEX_FIELD_DOCKEYWORD = "db_keyword";
    public static final String INDEX_FIELD_FILTERPERMISSIONSADMIN = "db_filterpermissionsforadmin";
    public static final String INDEX_FIELD_DOCADVNAME = "db_name";
    public static final String INDEX_FIELD_DOCADVNAME_ID = "db_name_id";
    public static final String INDEX_FIELD_DOCADVDESC = "db_description";
    /**
     * "db_attr" is also the start of "db_attr_", "db_attrcategory" and other attribute field
     * names, so a startsWith test on this value matches all of them.
     */
    public static final String INDEX_FIELD_DOCADVATTRIBUTE = "db_attr";
    /**
     * The trailing underscore makes this a prefix for per-attribute field names, which can end
     * with _docid or _id.
     */
    public static final String INDEX_FIELD_DOCADVATTRS = "db_attr_";
    public static final String INDEX_FIELD_DOCADVATTRS_DOCID = "_docid";
    public static final String INDEX_FIELD_DOCADVATTRS_DOCVERID = "_id";
    public static final String INDEX_FIELD_DOCADVDOCREFANY = "db_referenceddocs";
    public static final String INDEX_FIELD_DOCADVDOCREFERENCINGANY = "db_referencingdocs";
    public static final String INDEX_FIELD_DOCADVPROJECT_DOCREFANY = "db_project_referenceddocs";
    public static final String INDEX_FIELD_DOCADVROLE = "db_role";
    /**
     * Format patterns with one %s slot: String.format(INDEX_FIELD_DOCADVROLE_USER, "X") gives
     * "db_roleX", and the group pattern gives "db_roleXGroup".
     */
    public static final String INDEX_FIELD_DOCADVROLE_USER = "db_role%s";
    public static final String INDEX_FIELD_DOCADVROLE_GROUP = "db_role%sGroup";
    public static final String INDEX_FIELD_DOCADVPROJMGR = "db_projMgr";
    /**
     * Equal to INDEX_FIELD_DOCADVPROJMGR + INDEX_FIELD_GROUP_SUFFIX.
     */
    public static final String INDEX_FIELD_DOCADVPROJMGRGROUP = "db_projMgrGroup";
    public static final String INDEX_FIELD_DOCADVPROJMGRTYPE = "db_projMgr_type";
    public static final String INDEX_FIELD_DOCADVPROJMGRLOCATION = "db_projMgrLocation";
    public static final String INDEX_FIELD_DOCADVPARENTPROJECTS = "db_parentProjects";
    public static final String INDEX_FIELD_DOCADVPARENTPROJECTS_COUNT = "db_parentProjects_count";
    public static final String INDEX_FIELD_DOCADVPARENTPROJECTSANY = "db_parentProjectsAny";
    public static final String INDEX_FIELD_DOCADVPARENTPROJECTS_ID = "db_parentProjects_id";
    public static final String INDEX_FIELD_DOCADVPARENTPROJECTSANY_ID = "db_parentProjectsAny_id";
    public static final String INDEX_FIELD_DOCADVCHILDPROJECTS = "db_childProjects";
    public static final String INDEX_FIELD_DOCADVCHILDPROJECTS_COUNT = "db_childProjects_count";
    public static final String INDEX_FIELD_DOCADVCHILDPROJECTSANY = "db_childProjectsAny";
    public static final String INDEX_FIELD_DOCADVCHILDPROJECTS_ID = "db_childProjects_id";
    public static final String INDEX_FIELD_DOCADVCHILDPROJECTSANY_ID = "db_childProjectsAny_id";
    public static final String INDEX_FIELD_DOCPROJECTTEMPLATE = "db_projTemplate";
    public static final String INDEX_FIELD_DOCPROJECTTEMPLATE_ID = "db_projTemplate_id";
    public static final String INDEX_FIELD_DOCADVATTRIBUTECAT = "db_attrcategory";
    public static final String INDEX_FIELD_DOCADVATTRIBUTECATEXT = "db_extattrcategory";
    public static final String INDEX_FIELD_DOCADVAPPROVALSTAGE = "db_approvalstage";
    public static final String INDEX_FIELD_DOCADVAPPROVALMASTER = "db_approvalmaster";
    public static final String INDEX_FIELD_DOCADVPENDINGAPPROVERS = "db_pendingapprovers";
    public static final String INDEX_FIELD_DOCADVPENDINGAPPROVERSGROUP = "db_pendingapproversGroup";
    public static final String INDEX_FIELD_DOCADVCUSTOMER = "db_customer";
    public static final String INDEX_FIELD_DOCADVSALESREP = "db_salesPerson";
    public static final String INDEX_FIELD_DOCADVPROJECTCREATOR = "db_projectCreator";
    public static final String INDEX_FIELD_DOCADVCHARS = "db_characteristic_ids";
    public static final String INDEX_FIELD_DOCADVMODDATE = "db_modDate";
    public static final String INDEX_FIELD_DOCADVPROJSTATUS = "db_status";
    /**
     * Joining these suffixes to a reasons base field gives its parts; for example,
     * "db_approval_reasonsforrejection_latest" + "_category" is
     * INDEX_FIELD_APPROVAL_REASONS_LATESTVERSION_CATEGORY.
     */
    public static final String INDEX_FIELD_FACET_REASONSFORREJECTION_COMBOSUFFIX = "_combination";
    public static final String INDEX_FIELD_FACET_REASONSFORREJECTION_CATEGORYSUFFIX = "_category";
    public static final String INDEX_FIELD_FACET_REASONSFORREJECTION_REASONSUFFIX = "_reason";
    /**
     * Same strings as the facet suffixes above, kept as separate constants.
     */
    public static final String INDEX_FIELD_REASONS_CATEGORY_SUFFIX = "_category";
    public static final String INDEX_FIELD_REASONS_REASON_SUFFIX = "_reason";
    /**
     * Latest-version and all-versions reasons fields; each has a _category and a _reason variant
     * built with the suffixes above.
     */
    public static final String INDEX_FIELD_APPROVAL_REASONS_LATESTVERSION = "db_approval_reasonsforrejection_latest";
    public static final String INDEX_FIELD_APPROVAL_REASONS_LATESTVERSION_CATEGORY = "db_approval_reasonsforrejection_latest_category";
    public static final String INDEX_FIELD_APPROVAL_REASONS_LATESTVERSION_REASON = "db_approval_reasonsforrejection_latest_reason";
    public static final String INDEX_FIELD_APPROVAL_REASONS_ALLVERSIONS = "db_approval_reasonsforrejection_all";
    public static final String INDEX_FIELD_APPROVAL_REASONS_ALLVERSIONS_CATEGORY = "db_approval_reasonsforrejection_all_category";
    public static final String INDEX_FIELD_APPROVAL_REASONS_ALLVERSIONS_REASON = "db_approval_reasonsforrejection_all_reason";
    public static final String INDEX_FIELD_DOCADV_HAS_DELIVERABLES = "db_has_deliverables";
    public static final String INDEX_FIELD_DOCADVCREATEDATE = "db_createDate";
    public static final String INDEX_FIELD_DOCADVCREATEDATE_REALDOC = "db_realDocCreateDate";
    public static final String INDEX_FIELD_DOCADVAUTHOR = "db_author";
    public static final String INDEX_FIELD_DOCADVAUTHORLOCATION = "db_author_location";
    public static final String INDEX_FIELD_DOCADVPROJECTS = "db_projects";
    public static final String INDEX_FIELD_FOLDERS = "db_folders";
    public static final String INDEX_FIELD_FOLDERS_ID = "db_folders_id";
    public static final String INDEX_FIELD_DOCADVPROJECTS_HIGHER_VERSIONS = "db_projects_higher_versions";
    public static final String INDEX_FIELD_DOCADVPROJECTS_ID_HIGHER_VERSIONS = "db_projects_id_higher_versions";
    public static final String INDEX_FIELD_DOCADVAPPROVALCYCLE = "db_approval_cycle";
    public static final String INDEX_FIELD_DOCADVAPPROVAL = "db_approval";
    public static final String INDEX_FIELD_DOCADVAPPROVALSTATUS = "db_approval_status";
    public static final String INDEX_FIELD_DOCADVAPPROVALDATE = "db_approval_date";
    public static final String INDEX_FIELD_DOCCHARACTERISTICS = "db_char";
    public static final String INDEX_FIELD_DOCSIZE = "db_docsize";
    /**
     * Suffix that marks the multi-valued variant of a field.
     */
    public static final String INDEX_FIELD_DOCADV_MULTI_SUFFIX = "_multi";
    public static final String INDEX_FIELD_DOCADVPROJECT_ID = "db_project_id";
    public static final String INDEX_FIELD_DOCADVPROJECT_DESC = "db_project_description";
    public static final String INDEX_FIELD_DOCADVPROJECT_CREATEDATE = "db_project_createDate";
    public static final String INDEX_FIELD_DOCADVPROJECT_STARTEDDATE = "db_project_startedDate";
    public static final String INDEX_FIELD_DOCADVPROJECT_MODDATE = "db_project_modDate";
    public static final String INDEX_FIELD_DOCADVPROJECT_DUEDATE = "db_project_dueDate";
    public static final String INDEX_FIELD_DOCADVPROJECT_COMPLETEDDATE = "db_project_completedDate";
    public static final String INDEX_FIELD_DOCADVPROJECT_CUSTOMER = "db_project_customer";
    public static final String INDEX_FIELD_DOCADVPROJECT_CHARACTERISTICS = "db_project_characteristics";
    public static final String BOARD_NAME = "board_name";
    public static final String ROOT_FOLDER = "$rootfolder$";
    /**
     * Same values as the "f" and "p" literals in getFolderSearchIndexValue; that method does not
     * read these constants, so changing them does not change what it builds.
     */
    public static final String FOLDER_SEARCH_FOLDER_PREFIX = "f";
    public static final String FOLDER_SEARCH_PROJECT_PREFIX = "p";
    public static final String FOLDER_SEARCH_GLOBAL_POSTFIX = "_global";
    public static final String FOLDER_SEARCH_LOCAL_POSTFIX = "_local";
    public static final String INDEX_FIELD_PAGE_TEXTCONTENT = "db_page_textContent";
    public static final String INDEX_FIELD_PAGE_DOCVERSION = "db_page_docVersion";
    public static final String INDEX_FIELD_PAGE_NUMBER = "db_page_number";
    /**
     * Joining "Group" to a user field gives its group field: "db_owner" + "Group" is
     * INDEX_FIELD_DOCADVTASKOWNERGROUP, and "db_pendingapprovers" + "Group" is
     * INDEX_FIELD_DOCADVPENDINGAPPROVERSGROUP.
     */
    public static final String INDEX_FIELD_GROUP_SUFFIX = "Group";
    public static final String INDEX_FIELD_DOCADVTYPE = "db_taskType";
    public static final String INDEX_FIELD_DOCADVTYPE_ID = "db_taskType_id";
    public static final String INDEX_FIELD_DOCADVTYPEDESC = "db_taskType_desc";
    public static final String INDEX_FIELD_DOCADVSTATUS = "db_taskStatus";
    public static final String INDEX_FIELD_DOCADVSTAGEAPPSTATUS = "db_stageAppStatus";
    public static final String INDEX_FIELD_DOCADVDOCAPPSTATUS = "db_docAppStatus";
    public static final String INDEX_FIELD_DOCADVDUEDATE = "db_dueDate";
    public static final String INDEX_FIELD_DOCADVESTDATE = "db_estimatedDate";
    public static final String INDEX_FIELD_DOCADVSTARTDATE = "db_startDate";
    public static final String INDEX_FIELD_DOCADVCOMPLETEDATE = "db_completedDate";
    public static final String INDEX_FIELD_DOCADVTASKCREATOR = "db_creator";
    public static final String INDEX_FIELD_DOCADVTASKOWNER = "db_owner";
    public static final String INDEX_FIELD_DOCADVTASKOWNERLOCATION = "db_owner_location";
    public static final String INDEX_FIELD_DOCADVTASKOWNERGROUP = "db_ownerGroup";
    public static final String INDEX_FIELD_DOCADVTASKOWNERTYPE = "db_owner_type";
    public static final String INDEX_FIELD_DOCADVDOCNAMES = "db_docNames";
    public static final String INDEX_FIELD_DOCADVSTAGENAME = "db_stageName";
    public static final String INDEX_FIELD_DOCADVTASKCOMPLETEDBY = "db_completedBy";
    public static final String INDEX_FIELD_DOCADVCOMMENTCONDITION = "db_commentCondition";
    public static final String INDEX_FIELD_DOCADVREASONSFORREJECTION = "db_reasonsForRejection";
    /**
     * Suffix that marks the sort field of a field.
     */
    public static final String INDEX_EXT_SORT = "_sort";
    /**
     * Prefixes that separate float, integer and text values by field name.
     */
    public static final String INDEX_FIELD_ROMDPREFIX_FLOAT = "db_romd_float_";
    /**
     * The integer prefix spells "long" even though the constant is named _INT.
     */
    public static final String INDEX_FIELD_ROMDPREFIX_INT = "db_romd_long_";
    public static final String INDEX_FIELD_ROMDPREFIX_TEXT = "db_romd_text_";
    public static final String INDEX_FIELD_DISCUSSTHREAD_CONTEXT = "db_discuss_contextid";
    public static final String INDEX_FIELD_DISCUSSTHREAD_THREADTYPE = "db_discuss_threadtype";
    public static final String INDEX_FIELD_DISCUSSTHREAD_USERSREAD = "db_discuss_readuserids";
    public static final String INDEX_FIELD_DISCUSSTHREAD_USERSWATCH = "db_discuss_watchuserids";
    /**
     * Same string as INDEX_FIELD_DOCADVTASKOWNER, so tasks and discussion threads write the owner
     * under one field name.
     */
    public static final String INDEX_FIELD_DISCUSSTHREAD_OWNER = "db_owner";
    public static final String INDEX_FIELD_DISCUSSTHREAD_PARTICIPANT = "db_participant";
    public static final String CURRENTGROUPS = "CURRENTGROUPS";
    public static final String CURRENTUSER = "CURRENTUSER";
    public static final String CURRENTUSERANDGROUPS = "CURRENTUSERANDGROUPS";
    public static final String ALL_ACTIVE = "ALL_ACTIVE";
    public static final String ALL_NONACTIVE = "ALL_NONACTIVE";
    public static final String ALL_COMPLETE = "ALL_COMPLETE";
    /**
     * Special filter values for the status field, not real statuses; they are matched as whole
     * words.
     */
    public static final String INDEX_FIELD_DOCADVSTATUS_ALL_NOTCOMPLETED = "NOTCOMPLETEDSTATUS";
    public static final String INDEX_FIELD_DOCADVSTATUS_ALL_PENDING_INPROGRESS = "ALL_PENDING_INPROGRESS";
    public static final String INDEX_FIELD_DOCADVSTATUS_ALL_NOTSTARTED = "ALL_NOTSTARTED";
    public static final String INDEX_FIELD_DOCADVSTATUS_ALL_COMPLETED = "ALL_COMPLETED";
    public static final String INDEX_FIELD_DOCADVSTATUS_ALL_APPROVED_APPROVALS = "ALL_APPROVED_APPROVALS";
    public static final String INDEX_FIELD_DOCADVSTATUS_ALL_REJECTED_APPROVALS = "ALL_REJECTED_APPROVALS";
    /**
     * One-letter thread types; "p" is also the value of FOLDER_SEARCH_PROJECT_PREFIX, but the two
     * are independent constants.
     */
    public static final String DISCUSSTHREAD_TASK = "t";
    public static final String DISCUSSTHREAD_PROJECT = "p";
    public static final String DISCUSSTHREAD_DOCUMENT = "d";
    public static final String DISCUSSTHREAD_GLOBAL = "g";
    /**
     * Pseudo task-type ids that select whole families of task types rather than one type.
     */
    public static final String TASKTYPEID_ALL_APPROVAL = "ALL_APPROVALS";
    public static final String TASKTYPEID_ALL_MANUAL = "ALL_MANUAL_TASKS";
    public static final String TASKTYPEID_ALL_WORKFLOW = "ALL_WORKFLOW_TASKS";
    public static final String APPROVALTYPE_VALUE_SORTINGANDRULE = "Approval";
    public static final String REVISION_OPTION_PARAM = "db_revision_option";
    /**
     * Shares the "00001_" prefix of the index names above.
     */
    public static final String INDEX_TEXTCONTENT = "00001_0000000019";
    public static final String ELEMENT_TYPE = "ElementType";
    public static final String NUTRITION_FACTS = "NUTRITIONFACTS";
    public static final String SEARCH_FIELD_FACET = "db_facet";
    public static final String SEARCH_FIELD_EMPTY = "db_empty";
    public static final String SEARCH_FIELD_AVAILABLE = "db_available";
    public static final String DASHBOARDBLOCK_FIELD = "block";
    public static final String DASHBOARD_FIELD = "dashboard";
    public static final String SEARCH_PERMISSION_EVERYONE = "EVERYONE";
    public static final String SEARCHINGDATACONTEXT_DOCVERSION = "docVersionId";
    public static final String SEARCHINGDATACONTEXT_PROJECT = "projectId";
    /**
     * Document approval status ids. Seven of them (approved, rejected, force_approved,
     * force_rejected, approved_with_comments, force_approved_with_comments, pending) are the same
     * strings as the matching APPROVALTASKSTATUS values, so the icon lookup below serves both
     * sets.
     */
    public static final String APPROVALDOCSTATUS_APPROVED = "approved";
    public static final String APPROVALDOCSTATUS_REJECTED = "rejected";
    public static final String APPROVALDOCSTATUS_FORCEAPPROVED = "force_approved";
    public static final String APPROVALDOCSTATUS_FORCEREJECTED = "force_rejected";
    public static final String APPROVALDOCSTATUS_PENDING = "pending";
    public static final String APPROVALDOCSTATUS_WAITINGFORWORKFLOW = "waitingforworkflow";
    public static final String APPROVALDOCSTATUS_NOTSTARTED_OR_STOPPED = "notstarted_or_stopped";
    public static final String APPROVALDOCSTATUS_APPROVEDWITHCOMMENT = "approved_with_comments";
    public static final String APPROVALDOCSTATUS_FORCEAPPROVEDWITHCOMMENT = "force_approved_with_comments";
    /**
     * Aggregate ids that stand for a group of statuses; getLabelConstantForDocApprovalStatus
     * handles them, and getColorForDocApprovalStatus returns null for them.
     */
    public static final String APPROVALDOCSTATUS_ALL_APPROVED = "all_approved";
    public static final String APPROVALDOCSTATUS_ALL_REJECTED = "all_rejected";
    public static final String APPROVALDOCSTATUS_ALL_COMPLETED = "all_completed";
    /**
     * The id used when no approval is set up; its value is "EMPTY", not an empty string.
     */
    public static final String APPROVALDOCSTATUS_NOSETUP = "EMPTY";
    /**
     * Lists the nine concrete document statuses; it leaves out "EMPTY" and the three all_*
     * aggregates. The entries are literals, so a changed constant above is not reflected here.
     */
    public static final String[] APPROVALDOCSTATUS_LIST = {"pending", "notstarted_or_stopped", "waitingforworkflow", "approved", "approved_with_comments", "rejected", "force_approved", "force_rejected", "force_approved_with_comments"};
    public static final String TEXTCONTENTSTATUS_DRAFT = "draft";
    public static final String TEXTCONTENTSTATUS_SIGNED_OFF = "signedoff";
    /**
     * Joins the four status codes that getDocApprovalStatusFromStatusAndCycle maps, in cycle 2, to
     * approved, force_approved, approved_with_comments and force_approved_with_comments.
     */
    public static final String ALL_APPROVED_SEARCH_QUERY = "00001_0000000003 OR 00001_0000000005 OR 00001_0000000006 OR 00001_0000000007";
    /**
     * Joins the two codes that cycle 2 maps to rejected and force_rejected.
     */
    public static final String ALL_REJECTED_SEARCH_QUERY = "00001_0000000001 OR 00001_0000000004";
    /**
     * The approved query followed by the rejected query, that is, all six codes the cycle-2 branch
     * recognizes; a code added to either list must be added here too.
     */
    public static final String ALL_COMPLETED_SEARCH_QUERY = "00001_0000000003 OR 00001_0000000005 OR 00001_0000000006 OR 00001_0000000007 OR 00001_0000000001 OR 00001_0000000004";
    /**
     * Task approval statuses; beside the shared doc values they add stopped, notstarted and
     * canceled.
     */
    public static final String APPROVALTASKSTATUS_APPROVED = "approved";
    public static final String APPROVALTASKSTATUS_REJECTED = "rejected";
    public static final String APPROVALTASKSTATUS_FORCEAPPROVED = "force_approved";
    public static final String APPROVALTASKSTATUS_FORCEREJECTED = "force_rejected";
    public static final String APPROVALTASKSTATUS_APPROVEDWITHCOMMENT = "approved_with_comments";
    public static final String APPROVALTASKSTATUS_FORCEAPPROVEDWITHCOMMENT = "force_approved_with_comments";
    public static final String APPROVALTASKSTATUS_PENDING = "pending";
    public static final String APPROVALTASKSTATUS_STOPPED = "stopped";
    public static final String APPROVALTASKSTATUS_NOTSTARTED = "notstarted";
    public static final String APPROVALTASKSTATUS_CANCELED = "canceled";
    /**
     * Holds all ten task status values, from canceled through force_rejected.
     */
    public static final String[] APPROVALTASKSTATUS_LIST = {"canceled", "notstarted", "stopped", "pending", "approved", "force_approved", "approved_with_comments", "force_approved_with_comments", "rejected", "force_rejected"};
    /**
     * Duration fields; the _EXT variants carry the project_ infix.
     */
    public static final String DURATION = "db_duration";
    public static final String DURATION_TIMELEFT = "db_timeLeft";
    public static final String DURATION_OVERDUE = "db_duration_overdue";
    public static final String DURATION_EXT = "db_project_duration";
    public static final String DURATION_TIMELEFT_EXT = "db_project_timeLeft";
    public static final String DURATION_PROJSTATUS_SUFFIX = "_projstatus_";
    /**
     * Function prefixes put in front of a field name to request an ongoing or inverted duration;
     * the helpers below detect and strip them.
     */
    public static final String FUNCTION_FIELDPREFIX_ONGOINGDURATION = "duration():";
    public static final String FUNCTION_FIELDPREFIX_INVERSEONGOINGDURATION = "invertedduration():";
    /**
     * Suffixes for week, day and hour index variants of date fields.
     */
    public static final String DATEMETRICS_WEEKINDEX = "_weekIndex";
    public static final String DATEMETRICS_DAYINDEX = "_dayIndex";
    public static final String DATEMETRICS_HOURINDEX = "_hourIndex";
    public static final String DURATION_FILTERING = "_filtering";
    /**
     * Ways to match a set of values: all of them, any one of them, or one per group.
     */
    public static final String ASPARTOF_ALLOF = "ALL_OF";
    public static final String ASPARTOF_ONEOF = "ONE_OF";
    public static final String ASPARTOF_ONEPERGROUP = "ONE_PER_GROUP";

    /**
     * Checks both function prefixes; a null fieldName throws NullPointerException.
     */
    public static boolean isDurationField(String fieldName) {
        return fieldName.startsWith(FUNCTION_FIELDPREFIX_ONGOINGDURATION) || fieldName.startsWith(FUNCTION_FIELDPREFIX_INVERSEONGOINGDURATION);
    }

    /**
     * True only for the inverted prefix; "duration():x" returns false here but true from
     * isDurationField.
     */
    public static boolean isInvertedDuration(String fieldName) {
        return fieldName.startsWith(FUNCTION_FIELDPREFIX_INVERSEONGOINGDURATION);
    }

    /**
     * Removes one function prefix, if present, and returns the plain field name.
     */
    public static String getNormalizedFieldName(String fieldName) {
        // Neither prefix starts with the other, so the order of the two checks does not change the
        // result; only the first matching prefix is removed, so "invertedduration():duration():x"
        // becomes "duration():x".
        if (fieldName.startsWith(FUNCTION_FIELDPREFIX_INVERSEONGOINGDURATION)) {
            // Example: "invertedduration():db_dueDate" has a 19-character prefix and yields
            // "db_dueDate".
            return fieldName.substring(FUNCTION_FIELDPREFIX_INVERSEONGOINGDURATION.length());
        }
        if (fieldName.startsWith(FUNCTION_FIELDPREFIX_ONGOINGDURATION)) {
            return fieldName.substring(FUNCTION_FIELDPREFIX_ONGOINGDURATION.length());
        }
        // Names without a function prefix are returned unchanged.
        return fieldName;
    }

    /**
     * Returns a hex color string for one of the ten concrete document status ids, including
     * "EMPTY"; id.equals throws NullPointerException for a null id.
     */
    public static String getColorForDocApprovalStatus(String id) {
        if (id.equals("rejected")) return "#d43f3a";
        if (id.equals("pending")) return "#46b8da";
        if (id.equals("approved")) return "#4cae4c";
        if (id.equals("force_rejected")) return "#b23232";
        if (id.equals("force_approved")) return "#3e8c3e";
        if (id.equals("approved_with_comments")) return "#eea236";
        if (id.equals("force_approved_with_comments")) return "#cc852f";
        if (id.equals("notstarted_or_stopped")) return "#b3b3b3";
        if (id.equals("waitingforworkflow")) return "#8db4c3";
        if (id.equals("EMPTY")) return "#efefef";
        // The all_* aggregates and any unknown id reach this line, so callers must handle null.
        return null;
    }

    /**
     * Covers the ten concrete ids plus the three aggregates; some map to keys that start with
     * APPROVAL_ and others to keys that start with CApp, taken as written.
     */
    public static String getLabelConstantForDocApprovalStatus(String id) {
        if (id.equals("rejected")) return "APPROVAL_REJECTED";
        if (id.equals("pending")) return "APPROVAL_PENDING";
        if (id.equals("approved")) return "APPROVAL_APPROVED";
        if (id.equals("force_rejected")) return "APPROVAL_FORCED_REJ";
        if (id.equals("force_approved")) return "APPROVAL_FORCED_APP";
        if (id.equals("approved_with_comments")) return "APPROVAL_APPROVED_COMMENTS";
        if (id.equals("force_approved_with_comments")) return "CAppForceApprovedConditional";
        if (id.equals("notstarted_or_stopped")) return "CAppNotStartedOrStopped";
        if (id.equals("waitingforworkflow")) return "APPROVAL_STATUS_WAITING_FOR_WORKFLOW";
        if (id.equals("EMPTY")) return "CAppNotDefined";
        // Aggregate ids get their own label keys even though they have no color.
        if (id.equals("all_approved")) return "APPROVAL_ALL_APPROVED";
        if (id.equals("all_rejected")) return "APPROVAL_ALL_REJECTED";
        if (id.equals("all_completed")) return "APPROVAL_ALL_COMPLETED";
        // Unknown ids, including task-only statuses such as "stopped", return null.
        return null;
    }

    /**
     * The cycle is checked first and then the status code; a status only means something in
     * combination with the cycle.
     */
    public static String getDocApprovalStatusFromStatusAndCycle(short cycle, String status) {
        // Starts as "", so combinations that match no branch return "" rather than null. A null
        // status never throws, because each test calls equals on the literal.
        String indexStatus = "";
        // For cycles 0, 1 and 3 only the one code "00001_0000000002" is recognized; cycle 1 gives
        // pending, 0 notstarted_or_stopped and 3 waitingforworkflow. Cycle 1 with any other code
        // falls through to "".
        if (cycle == 1
                && "00001_0000000002".equals(status))
            indexStatus = "pending";
        else if (cycle == 0
                && "00001_0000000002".equals(status))
            indexStatus = "notstarted_or_stopped";
        else if (cycle == 3
                && "00001_0000000002".equals(status))
            indexStatus = "waitingforworkflow";
        else if (cycle == 2) {
            // Cycle 2 maps six codes; for example, cycle 2 with "00001_0000000006" gives
            // "approved_with_comments". Cycle 2 with "00001_0000000002" matches none and returns
            // "".
            if ("00001_0000000003".equals(status))
                indexStatus = "approved";
            else if ("00001_0000000001".equals(status))
                indexStatus = "rejected";
            else if ("00001_0000000006".equals(status))
                indexStatus = "approved_with_comments";
            else if ("00001_0000000005".equals(status))
                indexStatus = "force_approved";
            else if ("00001_0000000007".equals(status))
                indexStatus = "force_approved_with_comments";
            else if ("00001_0000000004".equals(status)) {
                indexStatus = "force_rejected";
            }
        }

        // Returns one of the APPROVALDOCSTATUS values or "", never "EMPTY" and never an aggregate.
        return indexStatus;
    }

    /**
     * Maps the two text-content states to label keys; null or any other input returns "", with no
     * exception, because the literal's equals is called.
     */
    public static String getTextContentDocumentStatus(String status) {
        if ("draft".equals(status)) {
            return "PCM_DRAFT";
        }
        if ("signedoff".equals(status)) {
            return "PCM_SIGNED_OFF";
        }
        return "";
    }

    /**
     * Gives the English display name used in Jasper reports for the nine concrete statuses.
     */
    public static String resolveJasperNameForDocApprovalStatusById(String id) {
        if (id.equals("rejected")) return "Rejected";
        if (id.equals("pending")) return "Pending";
        if (id.equals("approved")) return "Approved";
        if (id.equals("force_rejected")) return "Forced Rejected";
        if (id.equals("force_approved")) return "Forced Approved";
        if (id.equals("approved_with_comments")) return "Approved with Comments";
        if (id.equals("force_approved_with_comments")) return "Forced Approved with Comments";
        if (id.equals("notstarted_or_stopped")) return "Not Started";
        if (id.equals("waitingforworkflow")) return "Waiting for Workflow";
        // Unlike the color and label lookups, unknown ids, "EMPTY" and aggregates return "" here
        // rather than null; a null id still throws from id.equals.
        return "";
    }

    /**
     * Returns icon CSS classes for both document and task status ids; each value has an icon class
     * and a tint class separated by a space.
     */
    public static String getIconForApprovalStatus(String id) {
        if (id.equals("rejected")) return "icon-WCR_Rejected icon-red";
        if (id.equals("pending")) return "icon-WCR_Pending icon-blue";
        if (id.equals("approved")) return "icon-WCR_Approved icon-green";
        if (id.equals("force_rejected")) return "icon-WCR_ForceRejected icon-red";
        if (id.equals("force_approved")) return "icon-WCR_ForceApproved icon-green";
        if (id.equals("approved_with_comments")) return "icon-WCR_ApprovedConditional icon-orange";
        if (id.equals("force_approved_with_comments")) return "icon-WCR_ForceApprovedConditional icon-orange";
        // The doc status notstarted_or_stopped and the task status stopped share one icon.
        if (id.equals("notstarted_or_stopped") || id.equals("stopped")) return "icon-WCR_Stopped icon-blue";
        if (id.equals("waitingforworkflow")) return "icon-WCR_Workflow icon-blue";
        if (id.equals("canceled")) return "icon-WCR_Canceled icon-grey";
        // The task status notstarted gets its own icon, unlike the doc status
        // notstarted_or_stopped above.
        if (id.equals("notstarted")) return "icon-WCR_Created icon-grey";
        // Each aggregate is accepted in both spellings, the doc id all_approved and the filter
        // value ALL_APPROVED_APPROVALS, and likewise for rejected.
        if (id.equals("all_approved") || id.equals("ALL_APPROVED_APPROVALS")) return "icon-WCR_Approve-round icon-green";
        if (id.equals("all_rejected") || id.equals("ALL_REJECTED_APPROVALS")) return "icon-WCR_Reject-round icon-red";
        // There is no entry for all_completed, EMPTY or ALL_COMPLETED, so those return null.
        return null;
    }

    /**
     * Builds the value that combines a folder id and a project id for folder search.
     */
    public static String getFolderSearchIndexValue(String projectID, String folderID) {
        StringBuilder val = new StringBuilder();
        // The "f" marker is written only when a project id follows, so a folder-only value is the
        // bare folder id.
        if (StringUtils.checkForValue(folderID)) {
            if (StringUtils.checkForValue(projectID)) {
                val.append("f");
            }
            val.append(folderID);
        }
        // The project part is always last, marked with "p".
        if (StringUtils.checkForValue(projectID)) {
            val.append("p").append(projectID);
        }
        // With both ids accepted, folder "7" and project "12" give "f7p12"; folder only gives "7",
        // project only gives "p12", and neither gives "".
        return val.toString();
    }

    /**
     * The label tag of a user type as the user index holds it in db_user_type, or null for an
     * unknown type.
     */
    static String getLabelConstantForUserType(String userType) {
        // A switch on a String throws NullPointerException for null; matching is exact and
        // case-sensitive, so "administrator" falls to the default.
        switch (userType) {
            case "Administrator": return "USERTYPE_ADMIN_USER";
            case "System User": return "USERTYPE_SYSTEM_USER";
            case "Integration User": return "USERTYPE_INTEGRATION_USER";
            case "Service User": return "USERTYPE_SERVICE_USER";
            case "Project Manager": return "USERTYPE_PROJECTMANAGER";
            case "Project Creator": return "USERTYPE_PROJECTCREATOR";
            case "Regular User": return "USERTYPE_REGULAR_USER";
            default: return null;
        }
    }
}
