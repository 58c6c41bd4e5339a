/*
 * Holds the fixed strings the search code shares: page-type identifiers, criterion tag names, node
 * and attribute names, request and session parameter names, facet keys, searcher bundle property
 * keys and action identifiers. As interface fields they are implicitly public, static and final,
 * and an implementing class can use them without qualification. All but three are literal
 * compile-time constants. The three Lucene session keys are built from a prefix and an enum
 * constant when the interface is initialized. Several constants share a value, so a string
 * comparison cannot tell which constant produced a value.
 */
package com.dorviza.webcenter.search;

/**
 * Contains the various constants used for searching.
 */
public interface SearchConstants {
	/**
	 * Page-type identifiers. Comparisons see the value, not the constant name, and several values
	 * differ from their names: SearchPageTask holds wctask and SearchPageA3dDoc holds 3d.
	 */
	public static final String SearchPageAllDoc = "alldoc";
	public static final String SearchPageOtherDoc = "generic";
	public static final String SearchPageDesignDoc = "des";
	public static final String SearchPageMfgDoc = "mfg";
	public static final String SearchPageA3dDoc = "3d";
	public static final String SearchPageCanvasDoc = "canvas";
	public static final String SearchPageCapeDoc = "cape";
	public static final String SearchPageGraphicsDoc = "graphic";
	public static final String SearchPageGraphicImageDoc = "graphicimage";
	public static final String SearchPagePageListDoc = "pagelist";
	public static final String SearchPageColladaDoc = "collada";
	public static final String SearchPageChiliDoc = "chilipack";
	public static final String SearchPageTextDoc = "text";
    public static final String SearchPageComponentDoc = "component";
	public static final String SearchPageStructuredContentDoc = "structuredcontent";

	public static final String SearchPageInDesignDoc = "indesign";
	public static final String SearchPageProj = "proj";
	public static final String SearchPageProjStatus = "projstatus";
	public static final String SearchPageTask = "wctask";
	public static final String SearchPageTaskStatus = "taskstatus";
	public static final String SearchPageTaskType = "tasktype";
	public static final String SearchPageDiscussions = "discussion";

	/**
	 * The entry value restrsetentry is not restrictedset plus a suffix, so neither value can be
	 * built from the other by appending text.
	 */
	public static final String SearchPageRestrictedSet = "restrictedset";
	public static final String SearchPageRestrictedSetValues = "restrsetentry";

	public static final String SearchPageDocsPage = "docspage";

	public static final String SearchPageAttCat = "attrcat";
	/**
	 * Unlike the restricted set pair above, listentry is exactly list followed by entry.
	 */
	public static final String SearchPageList = "list";
	public static final String SearchPageListValues = "listentry";
	public static final String SearchPageAttributes = "attr";
	/**
	 * user_db begins with user, so a startsWith test on user matches both pages; only an equals
	 * test tells them apart.
	 */
	public static final String SearchPageUsers = "user";
	public static final String SearchPageUsersDB = "user_db";
	/**
	 * group and user reappear below as GROUP_ATTRIBUTE_STRING and USER_ATTRIBUTE_STRING with
	 * identical values, so an equality test cannot distinguish a page type from those attribute
	 * names.
	 */
	public static final String SearchPageGroups = "group";
	public static final String SearchPageCompany = "company";
	public static final String SearchPageGlobalSavedSearch = "globalsavedsearch";
	public static final String SearchPageDashboard = "dashboard";
	public static final String SearchPageTemplate = "template";
	public static final String SearchPageMenu = "menu";

	public static final String SearchPageCascadingListConfigs = "cascadinglistconfig";


	public static final String MAIN_SEARCH_STRING = "main_search_criteria";

	public static final String SEARCH_DATE_STRING = "date_search_criterion";

	/**
	 * This value ends with date_search_criterion, so an endsWith test on the plain date tag also
	 * matches the contextual one.
	 */
	public static final String SEARCH_DATE_CONTEXT_STRING = "contextual_date_search_criterion";

	public static final String SEARCH_TEXT_STRING = "text_search_criterion";

	public static final String SEARCH_TREE_STRING = "querytree_search_criterion";

	public static final String SEARCH_TOGGLE_STRING = "toggle_search_criterion";

	public static final String SEARCH_INK_STRING = "ink_search_criterion";

	public static final String SEARCH_DOCREF_STRING = "docref_search_criterion";
	public static final String SEARCH_TEXTCONTENT_STRING = "textcontent_search_criterion";

	public static final String SEARCH_LOGICAL_OPERATOR_STRING = "logical_operator_search_criterion";

	public static final String SEARCH_APPROVAL_STRING = "approval_search_criterion";

	public static final String SEARCH_REVISION_STRING = "revision_search_criterion";

	public static final String COLUMN_DISPLAY_CRITERION = "column_display_criterion";

	public static final String SORTING_CRITERION = "sorting_criterion";

	public static final String SEARCH_FACET_SELECTION_CRITERION = "facet_selection_criterion";

	/**
	 * The criteria and criterion values differ only in their last letters, so using one constant
	 * in place of the other silently yields a different tag. The same holds for the char pair
	 * below.
	 */
	public static final String ATTR_SEARCH_CRITERIA = "attr_search_criteria";

	public static final String ATTR_SEARCH_CRITERION = "attr_search_criterion";

	public static final String RES_ATTR_CRITERION = "res_attr_criterion";

	public static final String CHAR_SEARCH_CRITERIA = "char_search_criteria";
	public static final String CHAR_SEARCH_CRITERION = "char_search_criterion";

	/**
	 * Each extended value is extended_ followed by another constant's value: SEARCH_STRING,
	 * ATTR_SEARCH_CRITERIA and CHAR_SEARCH_CRITERIA. Because each is a separate literal, changing
	 * a base value leaves its extended value unchanged.
	 */
	public static final String EXTENDED_SEARCH_STRING = "extended_search_criteria";
	public static final String EXTENDED_ATTR_SEARCH_STRING = "extended_attr_search_criteria";
	public static final String EXTENDED_CHAR_SEARCH_STRING = "extended_char_search_criteria";

	public static final String SEARCH_STRING = "search_criteria";

	public static final String SAVED_SEARCH_CRITERIA_STRING = "saved_search_criteria";

	public static final String SAVED_SEARCH_CRITERION_STRING = "saved_search_criterion";

	/**
	 * item_sources is item_source plus s, so a startsWith test on the criterion value also matches
	 * the group value.
	 */
	public static final String ACTIONSLIST_GROUP_STRING = "item_sources";

	public static final String ACTIONSLIST_CRITERION_STRING = "item_source";

	/**
	 * label is also the value of FACET_SPECIFIED_VALUES_LABEL, and key is also the value of
	 * KEY_ATTRIBUTE_STRING.
	 */
	public static final String SEARCH_LABELS_SECTION = "labels";
	public static final String SEARCH_LABEL_NODE = "label";
	public static final String SEARCH_LABEL_KEY_ATTRIBUTE = "key";

	public static final String KEYWORD_SEARCH_STRING= "keyword_search_criteria";
	/**
	 * INK_SEARCH_STRING holds ink_search_criteria, while SEARCH_INK_STRING above holds
	 * ink_search_criterion. The two names differ only in word order, and the two values only in
	 * their last letters.
	 */
	public static final String INK_SEARCH_STRING= "ink_search_criteria";

	public static final String SAVED_SEARCH_ROW_STRING = "row";

	public static final String KEY_ATTRIBUTE_STRING = "key";

	/**
	 * NAME_NODE_STRING below has the same value, name.
	 */
	public static final String NAME_ATTRIBUTE_STRING = "name";

	public static final String EDITABLE_ATTRIBUTE_STRING = "editable";

	public static final String SEQUENCE_ATTRIBUTE_STRING = "sequence";

	public static final String EXPANDED_STRING = "expanded";

	public static final String SAVED_SEARCH_DASHBOARD_CONFIGURATION = "dashboard_configuration";

	public static final String SAVED_SEARCH_INSTANCED_FIELD_CONFIGURATION = "instanced_field_configuration";

	public static final String SAVED_SEARCH_IFC_INSTANCE = "ifc_instance";

	public static final String SAVED_SEARCH_CONDITIONAL_FORMATTING_CONFIGURATION = "conditional_formatting_configuration";
	/**
	 * rows is the plural of SAVED_SEARCH_ROW_STRING's row, but the two are separate constants that
	 * can change independently.
	 */
	public static final String SAVED_SEARCH_CONDITIONAL_FORMATTING_RULES = "rules";
	public static final String SAVED_SEARCH_CONDITIONAL_FORMATTING_RULE = "rule";
	public static final String SAVED_SEARCH_CONDITIONAL_FORMATTING_CELLS = "cells";
	public static final String SAVED_SEARCH_CONDITIONAL_FORMATTING_ROWS = "rows";
	public static final String SAVED_SEARCH_CONDITIONAL_FORMATTING_STYLES = "styles";
	public static final String SAVED_SEARCH_CONDITIONAL_FORMATTING_STYLE = "style";

	/**
	 * The int and float families mirror each other: replacing int with float in a value gives its
	 * counterpart, for example int_range_criterion and float_range_criterion.
	 */
	public static final String SEARCH_INT_STRING = "int_search_criterion";

	public static final String SEARCH_INT_EQUALS_STRING = "int_equals_criterion";

	public static final String SEARCH_INT_RANGE_STRING = "int_range_criterion";

	public static final String SEARCH_FLOAT_STRING = "float_search_criterion";

	public static final String SEARCH_FLOAT_EQUALS_STRING = "float_equals_criterion";

	public static final String SEARCH_FLOAT_RANGE_STRING = "float_range_criterion";


	/**
	 * greater_than_value and less_than_value carry no inclusive or exclusive marker. The facet
	 * range keys further down express that with separate inclusive keys.
	 */
	public static final String SEARCH_EQUALS_VALUE_STRING = "equals_value";

	public static final String SEARCH_GREATER_VALUE_STRING = "greater_than_value";

	public static final String SEARCH_LESS_VALUE_STRING = "less_than_value";

	public static final String SEARCH_TOLERANCE_STRING = "tolerance";

	/**
	 * id is also the value of FACET_RESULT_ID.
	 */
	public static final String ID_NODE_STRING = "id";

	public static final String UNIT_NODE_STRING = "unit";

	public static final String TYPE_NODE_STRING = "type";

	public static final String NAME_NODE_STRING = "name";

	public static final String RESTRICTED_SET_ID_NODE_STRING = "restricted_set_id";

	public static final String RSET_VAL_ID_NODE_STRING = "rset_val_id";

	/**
	 * date_val_string ends with val_string, so an endsWith test on VAL_NODE_STRING matches both
	 * values.
	 */
	public static final String VAL_NODE_STRING = "val_string";

	public static final String DATE_VAL_NODE_STRING = "date_val_string";

	public static final String EXTENDED_FIELD_ATTR_STRING = "extended_field_name";

	public static final String OPERATOR_ID = "operator";

	/**
	 * DELIVERABLES_PARM is DELIVERABLES with a db_ prefix. The field and parameter ids below, and
	 * INLINEACTIONS, TABLEACTIONS and ADVANCEDQUERYTREE, also start with db_. THUMBNAIL,
	 * DRILLDOWN, CHECKBOX and VISUALIZATIONSCRIPT do not.
	 */
	public static final String DELIVERABLES_PARM = "db_deliverables";
	public static final String DELIVERABLES = "deliverables";

	public static final String FIELDID_PROJECTCALENDAR = "db_projcalendar";

	/**
	 * The permission ids follow one pattern, db_ then a word then _permission;
	 * db_changetask_permission below fits it too.
	 */
	public static final String FIELDID_PROJECT_UPDATE_PERMISSION = "db_update_permission";
	public static final String FIELDID_PROJECT_ADD_PERMISSION = "db_add_permission";
	public static final String FIELDID_PROJECT_VIEW_PERMISSION = "db_view_permission";

	public static final String FIELDID_PROJECT_CHANGETASK_PERMISSION = "db_changetask_permission";

	public static final String FIELDID_DISCUSSTHREAD_MY_UNREAD = "db_discuss_myunread";
	public static final String FIELDID_DISCUSSTHREAD_MY_WATCH = "db_discuss_mywatching";
	public static final String FIELDID_DISCUSSTHREAD_MY_UNRESOLVED = "db_discuss_myunresolved";
	
	public static final String FIELDID_PROJDOCS_FOLDERWIDGET = "db_folderwidget";

	public static final String GROUP_ATTRIBUTE_STRING = "group";

	public static final String USER_ATTRIBUTE_STRING = "user";

	/**
	 * db_projMgr is a prefix of db_projMgr_type and db_projMgrGroup, so a startsWith test on
	 * PROJ_MGR_PARM matches all three. Likewise db_owner is a prefix of db_ownerGroup. Unlike most
	 * values here, these are mixed case.
	 */
	public static final String PROJ_MGR_TYPE_PARM = "db_projMgr_type";

	public static final String PROJ_MGR_PARM = "db_projMgr";
	public static final String PROJ_MGR_GROUP_PARM = "db_projMgrGroup";

	public static final String OWNER_PARM = "db_owner";
	public static final String OWNER_GROUP_PARM = "db_ownerGroup";

	/**
	 * value is also the value of FACET_SPECIFIED_VALUES_ID.
	 */
	public static final String VALUE_ATTR_STRING = "value";

	public static final String NUMBER_ATTR_STRING = "number";
	public static final String DISPLAY_VALUE_ATTR_STRING = "display_value";

	/**
	 * showSimpleGUI and searchReRun below are camelCase, so case-sensitive matching must use them
	 * exactly as written.
	 */
	public static final String HP_SECTION_ID = "hp_section_id";
	public static final String HP_SIMPLIFIED_GUI = "showSimpleGUI";

	public static final String SEARCH_RE_RUN = "searchReRun";

	/**
	 * The unit names are uppercase, while the node name UNIT_NODE_STRING is lowercase unit.
	 */
	public static final String SEARCH_ATTR_UNIT_TEXT = "TEXT";
	public static final String SEARCH_ATTR_UNIT_NUMBER = "NUMBER";
	public static final String SEARCH_ATTR_UNIT_FLOAT = "FLOAT";
	public static final String SEARCH_ATTR_UNIT_DATETIME = "DATETIME";

	/**
	 * Each suffix starts with an underscore, and none of them ends with another, so an endsWith
	 * test picks at most one of these six. _visibility is SAVED_SEARCH_VISIBILITY with a leading
	 * underscore.
	 */
	public static final String SEARCH_PANEL_VISIBILITY_PARM = "_visibility";
	public static final String SEARCH_PANEL_LABEL_PARM = "_label";
	public static final String SEARCH_PANEL_ROW_PARM = "_row";
	public static final String SEARCH_PANEL_COLUMN_PARM = "_column";
	public static final String SEARCH_PANEL_ID_PARM = "_id";
	public static final String SEARCH_PANEL_SORT_PARM = "_sort";

	/**
	 * The visibility values are capitalised, so an equals comparison with lowercase text fails.
	 */
	public static final String SAVED_SEARCH_VISIBILITY = "visibility";
	public static final String SEARCH_PANEL_VISIBILITY_VISIBLE = "Visible";
	public static final String SEARCH_PANEL_VISIBILITY_HIDDEN = "Hidden";
	public static final String SEARCH_PANEL_VISIBILITY_AVAILABLE = "Available";
	
	/**
	 * This value is EDITABLE_ATTRIBUTE_STRING with a leading underscore.
	 */
	public static final String DISPPREF_EDITABLE_SUFFIX = "_editable";
	
	// define the representation of the radio buttons for doc refs in the advanced search functions
	public static final String  DOCREF_EMPTY = "Empty";
	/**
	 * DOCREF_EMPTY is Empty while DROPDOWNEMPTYOPTION further down is EMPTY. They differ only in
	 * case, so equals treats them as different.
	 */
	public static final String  DOCREF_MATCHES = "Matches";
	public static final String  DOCREF_SELECT = "Select";
	
	// define the facet block settings used for passing information about the facets to
	// the client GUI
	public static final String FACETBLOCK_CHARTTYPE="chartType";
	/**
	 * The block keys are camelCase, while the facet result keys below are lowercase.
	 */
	public static final String FACETBLOCK_FIELDTYPE="parameterFieldType";
	public static final String FACETBLOCK_TITLE="title";
	public static final String FACETBLOCK_GRAPHWIDTH="graphWidth";
	public static final String FACETBLOCK_GRAPHHEIGHT="graphHeight";
	public static final String FACETBLOCK_COUNTERSTYLE="counterStyle";
	
	// define the identifiers in the response in case a facet search was performed on the server
	public static final String FACET_FACET_IDS_SUBLIST_KEY = "facetids";
	/**
	 * FACET_RESULT_ID shares the value id with ID_NODE_STRING.
	 */
	public static final String FACET_RESULT_SUBLIST_KEY = "facet";
	public static final String FACET_RESULT_ID = "id";
	public static final String FACET_RESULT_HIDDEN = "hidden";
	public static final String FACET_RESULT_CONFLABEL = "conflabel";
	public static final String FACET_RESULT_CONFCOLOR = "confcolor";
	public static final String FACET_RESULT_COUNT = "count";
	
	public static final String FACET_RESULT_RANGE_EQUALS = "range_equals";
	public static final String FACET_RESULT_RANGE_LOWERBOUND = "range_lowerbound";
	public static final String FACET_RESULT_RANGE_UPPERBOUND = "range_upperbound";
	/**
	 * The inclusive keys are shortened to range_lowerincl and range_upperincl, so they cannot be
	 * formed by appending text to the bound keys above them.
	 */
	public static final String FACET_RESULT_RANGE_LOWERBOUND_INCLUSIVE = "range_lowerincl";
	public static final String FACET_RESULT_RANGE_UPPERBOUND_INCLUSIVE = "range_upperincl";
	/**
	 * The key is periodmillisstart, which shares no wording with the constant name.
	 */
	public static final String FACET_RESULT_DATE = "periodmillisstart";
	
	/** Specify the maximum number of facets that need to be returned by the server.*/
	public static final String FACET_NUMBER_OF_FACETS_PARAM="numberOfFacets";	

	/** Enable or disable results from multiple values for specific values*/
	public static final String FACET_ENABLE_SPECIFIC_VALUES="enableSpecificValues";	

	/** Define whether previous search results from specific attributes are kept*/
	public static final String FACET_SPECIFIED_VALUES="facetValues";
	/**
	 * The specified-value id is stored under value, not id. The label key equals
	 * SEARCH_LABEL_NODE.
	 */
	public static final String FACET_SPECIFIED_VALUES_COLOR="color";
	public static final String FACET_SPECIFIED_VALUES_LABEL="label";
	public static final String FACET_SPECIFIED_VALUES_ID="value";
	
	/** Define how previous search results from specific attributes are displayed*/
	public static final String FACET_APPLYORDER="useSpecifiedOrder";	
	
	/** Facet identifier.*/
	public static final String FACET_ID="facetId";

	/** Clarify that the maximum number of facets was exceeded. It may be that some facets were skipped.*/
	public static final String FACET_MAX_NUMBER_EXCEEDED = "maxFacetsExceeded";

	
	/**
	 * Kept as strings, so the leading zeros and the underscore are part of the value and must
	 * match exactly.
	 */
	public static final String DOCUMENT_UPLOAD_SECTION_ID = "00001_9000000000";
	
	public static final String SANDBOX_RESULTS_GUI_SECTION_ID = "00001_8900000000";

	/**
	 * Each of these three values is its constant name without the SessionParameter suffix.
	 */
	public static final String DocCharacteristicsPathSessionParameter = "DocCharacteristicsPath";

	public static final String ProjectCharacteristicsPathSessionParameter = "ProjectCharacteristicsPath";

	public static final String TaskCharacteristicsPathSessionParameter = "TaskCharacteristicsPath";

	/**
	 * The prefix ends with an underscore, which separates it from whatever is appended to it.
	 */
	public static final String SearchConfigurationSessionParameterPrefix = "searchConfigurationSessionKey_";

	/**
	 * Built by string concatenation with an enum constant, so this is not a constant expression:
	 * it is computed when the interface is initialized and cannot serve as a switch case label. If
	 * the enum keeps the default toString, the value is searchConfigurationSessionKey_PROJECTS.
	 */
	public static final String LuceneProjConfigurationSessionParameter = SearchConfigurationSessionParameterPrefix
    + SearchInformationTypeEnum.PROJECTS;

	public static final String LuceneDocConfigurationSessionParameter = SearchConfigurationSessionParameterPrefix
	+ SearchInformationTypeEnum.DOCUMENTS;

	public static final String LuceneWcTaskConfigurationSessionParameter = SearchConfigurationSessionParameterPrefix
	+ SearchInformationTypeEnum.TASKS_AND_APPROVALS;

	/**
	 * These values are likewise their constant names without the SessionParameter suffix.
	 */
	public static final String DocAttributeCategoryFilterSessionParameter = "DocAttributeCategoryFilter";

	public static final String ProjectAttributeCategoryFilterSessionParameter = "ProjectAttributeCategoryFilter";

	public static final String TaskAttributeCategoryFilterSessionParameter = "TaskAttributeCategoryFilter";

	/**
	 * PROJSTATUS differs from SearchPageProjStatus only in case, so the two are not equal under
	 * equals.
	 */
	public static final String EXCEPTIONBUNDLE_PROJSTATUSES = "PROJSTATUS";

	public static final String THUMBNAIL = "thumbnail";
	public static final String DRILLDOWN = "drilldown";
	public static final String CHECKBOX = "checkbox";
	public static final String INLINEACTIONS = "db_actions";
	public static final String VISUALIZATIONSCRIPT = "visualization";
	public static final String TABLEACTIONS = "db_tableactions";
	public static final String ADVANCEDQUERYTREE = "db_querytree";

	public static final String GLOBALFILTERSMARTNAMESETTINGS = "globalfiltersmartnamesettings";	
	
	/**
	 * Besides general, six scopes end in _only; edittable is written without an inner underscore.
	 */
	public static final String SCOPE_GENERAL = "general";
	public static final String SCOPE_DASHBOARD_ONLY = "dashboard_only";
	public static final String SCOPE_SEARCH_ONLY = "search_only";
	public static final String SCOPE_EDIT_TABLE_ONLY = "edittable_only";
	public static final String SCOPE_DOCREF_ONLY = "docref_only";
	public static final String SCOPE_PROJECT_DOCS_ONLY = "projectdocs_only";
	public static final String SCOPE_TASK_DOCS_ONLY = "taskdocs_only";

	public static final String FIELDGROUP_ACTIONS = "ACTIONS";

	/**
	 * FIELDGROUP_FIXEDPAGE holds its own full name as its value, whereas FIELDGROUP_ACTIONS holds
	 * just ACTIONS. A value built as FIELDGROUP_ plus a group name therefore matches the former
	 * but not the latter.
	 */
	public static final String FIXEDPAGE = "FIXEDPAGE";
	public static final String FIELDGROUP_FIXEDPAGE = "FIELDGROUP_FIXEDPAGE";

	// Constants for bundle properties.
	public static final String SEARCHERPROPERTY_INDEXID = "searcherprop_indexids";
	/**
	 * Every key in this block begins with searcherprop_, but the value after the prefix is not
	 * always the constant's suffix: DATAOBJECTIDENTIFIABLECHARS maps to
	 * searcherprop_identifiablechars.
	 */
	public static final String SEARCHERPROPERTY_EXTENDEDINDEXID = "searcherprop_extendedindexids";
	public static final String SEARCHERPROPERTY_TABLENAME = "searcherprop_tablename";
	public static final String SEARCHERPROPERTY_CTE = "searcherprop_cte";
	public static final String SEARCHERPROPERTY_COLUMNID = "searcherprop_columnid";
	/**
	 * Unlike the keys around it, this is an uppercase value without the searcherprop_ prefix.
	 * SEARCHERPROPERTY_SAVEDSEARCH_SCOPE_GLOBAL below has the same form.
	 */
	public static final String SEARCHERPROPERTY_COLUMNID_NONE = "NONE";
	public static final String SEARCHERPROPERTY_DATAOBJECTIDENTIFIABLECHARS = "searcherprop_identifiablechars";
	public static final String SEARCHERPROPERTY_PARENTID = "searcherprop_parentid";
	public static final String SEARCHERPROPERTY_DEFAULTSORTINGFIELDID = "searcherprop_defaultsortingfieldid";
	public static final String SEARCHERPROPERTY_LISTSEARCHFACETINGSHORTCUT = "searcherprop_listsearchfacetingshortcut";
	public static final String SEARCHERPROPERTY_SAVEDSEARCH_SCOPE = "searcherprop_savedsearchscope";
	public static final String SEARCHERPROPERTY_SAVEDSEARCH_SCOPE_GLOBAL = "GLOBAL";

	// Properties for cascading lists.
	public static final String CASCADINGPROPERTY_DATABASE = "database";
	/**
	 * column is a prefix of columnName, so a startsWith test on CASCADINGPROPERTY_COLUMN matches
	 * both.
	 */
	public static final String CASCADINGPROPERTY_INVALIDATE_AUTOMATICALLY = "invalidateAutomatically";
	public static final String CASCADINGPROPERTY_ALLOWOTHERVALUES = "allowOtherValues";
	public static final String CASCADINGPROPERTY_AUTOFILL = "autofillExternalValue";
	public static final String CASCADINGPROPERTY_COLUMN = "column";
	public static final String CASCADINGPROPERTY_COLUMNNAME = "columnName";
	public static final String CASCADINGPROPERTY_ATTRIBUTEID = "attributeId";

	public static final String UIDLINKS = "uidlinks";

	public static final String SCRIPTSFIELD = "scripts";

	public static final String DROPDOWNEMPTYOPTION = "EMPTY";

	// table action configuration
	public static final String TABLE_ACTION_STANDARD_ACTIONS = "action_standardtableactions";

	// inline action configuration
	public static final String INLINE_ACTION_STANDARD_ACTIONS = "action_standardinlineactions";
	/**
	 * actionbulk_createtask does not start with action_, so a startsWith test on action_ skips the
	 * bulk id, while an endsWith test on _createtask matches both create-task ids.
	 */
	public static final String INLINE_ACTION_RUN_SCRIPT = "action_docop_runscript";
	public static final String INLINE_ACTION_CREATE_TASK = "action_createtask";
	public static final String INLINE_ACTIONBULK_CREATE_TASK = "actionbulk_createtask";
}
