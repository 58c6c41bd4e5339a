/*
 * Maps each kind of search to its static settings: export file name, setup and results JSP pages,
 * SDK XML dump node, display styles, an optional drilldown label key with its default drilldown
 * saved search, and the crawl id type of its results. The constructor stores these values and
 * keeps the display styles twice, as an ordered array and as a set. findBestSearchInformationType
 * maps an object type to the search that shows it. getPrimaryTypes inverts that mapping by
 * scanning every object type.
 */
package com.dorviza.webcenter.search;

import com.dorviza.webcenter.src.root.SavedSearch;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 
 * Static configuration for search information, containing supported display styles, default names for exports, supported page types ...
 * 
 * Should not be used directly, only through the SearchInformationProvider configuration classes
 * 
 *
 */
public enum SearchInformationTypeEnum {

	/**
	 * Documents offer all four display styles and a drilldown, whose default saved search matches
	 * referenced documents against a "{Document Version ID}" placeholder in its criteria. This
	 * constant is also the fallback for any object type that findBestSearchInformationType does
	 * not list.
	 */
	DOCUMENTS("document_search_results", "docsearch.jsp", "docsearchresults.jsp", "doc_ver_search_result_list", 
			new SearchDisplayStyleEnum[] {SearchDisplayStyleEnum.LIST, SearchDisplayStyleEnum.GRID, SearchDisplayStyleEnum.CARD, SearchDisplayStyleEnum.FOCUS}, "DRILLDOWN_DEFAULT_DOC",
			new SavedSearch("every_doc_type_search", "<search_criteria v=\"3\"><main_search_criteria><smart_name_context value=\"1\"/><column_display_criterion editable=\"0\" key=\"db_description\" sequence=\"2\" value=\"1\"/><sorting_criterion key=\"db_name_sort\" number=\"1\" order=\"asc\"/><docref_search_criterion key=\"db_referenceddocs\" mode=\"matches\" value=\"{Document Version ID}\"/></main_search_criteria><saved_search_criteria/><extended_search_criteria><column_display_criterion editable=\"0\" key=\"db_name\" sequence=\"3\" value=\"1\"/></extended_search_criteria><displayPreferences><chkbox_ShowDrillDownColumn>1</chkbox_ShowDrillDownColumn><chkbox_mergeDrilldown>1</chkbox_mergeDrilldown></displayPreferences></search_criteria>"), 
			CrawlInformationTypeEnum.DOCVERSIONS),
	/**
	 * The project drilldown search is sorted by name and filters on parent projects through a
	 * "{Project ID}" placeholder.
	 */
	PROJECTS("project_search_results", "projsearch.jsp", "projsearchresults.jsp", "project_list", 
			new SearchDisplayStyleEnum[] {SearchDisplayStyleEnum.LIST, SearchDisplayStyleEnum.GRID, SearchDisplayStyleEnum.CARD, SearchDisplayStyleEnum.FOCUS},"DRILLDOWN_DEFAULT_PROJ",
			new SavedSearch("project_search", "<search_criteria><main_search_criteria><smart_name_context value=\"1\"/><column_display_criterion editable=\"0\" key=\"db_description\" sequence=\"2\" value=\"1\"/><column_display_criterion editable=\"0\" key=\"db_modDate\" sequence=\"3\" value=\"1\"/><column_display_criterion editable=\"0\" key=\"db_dueDate\" sequence=\"4\" value=\"1\"/><column_display_criterion editable=\"0\" key=\"db_projMgr\" sequence=\"5\" value=\"1\"/><sorting_criterion key=\"db_name_sort\" number=\"1\" order=\"asc\"/><text_search_criterion modus=\"FIRST\" value=\"{Project ID}\" isDropdown=\"false\" key=\"db_parentProjects\"/></main_search_criteria><displayPreferences><chkbox_ShowDrillDownColumn>1</chkbox_ShowDrillDownColumn><chkbox_mergeDrilldown>1</chkbox_mergeDrilldown></displayPreferences></search_criteria>"), 
			CrawlInformationTypeEnum.PROJECTS),
	/**
	 * Tasks offer only LIST and FOCUS, and they have no drilldown because the label key and saved
	 * search are null.
	 */
	TASKS_AND_APPROVALS("task_search_results", "wctasksearch.jsp", "wctasksearchresults.jsp", "wc_task_list", 
			new SearchDisplayStyleEnum[] {SearchDisplayStyleEnum.LIST, SearchDisplayStyleEnum.FOCUS}, null, null, CrawlInformationTypeEnum.TASKS),
	/**
	 * Discussion threads have no setup page, results page or dump node, so those getters return
	 * null for this constant.
	 */
	DISCUSSIONTHREADS("discussionthread_search_results", null, null, null, new SearchDisplayStyleEnum[] {SearchDisplayStyleEnum.LIST}, null, null, CrawlInformationTypeEnum.DISCUSSIONTHREADS),
	/**
	 * Document pages have setup and results pages but no dump node and no drilldown.
	 */
	DOC_PAGE("document_page_search_results", "docspagesearch.jsp", "docspagesearchresults.jsp", null, new SearchDisplayStyleEnum[] {SearchDisplayStyleEnum.LIST}, null, null, CrawlInformationTypeEnum.PAGECONTENT),
	/**
	 * The searches of configuration items, run on the database: listed only, without setup or
	 * results pages of their own and without an index crawl.
	 */
	ATTRIBUTECATEGORIES("attributecategories_search_results", null, null, null, new SearchDisplayStyleEnum[] {SearchDisplayStyleEnum.LIST}, null, null, null),
	ATTRIBUTES("attributes_search_results", null, null, null, new SearchDisplayStyleEnum[] {SearchDisplayStyleEnum.LIST}, null, null, null),
	CASCADING_LIST_CONFIGS("cascading_list_configs_search_results", null, null, null, new SearchDisplayStyleEnum[] {SearchDisplayStyleEnum.LIST}, null, null, null),
	COMPANIES("companies_search_results", null, null, null, new SearchDisplayStyleEnum[] {SearchDisplayStyleEnum.LIST}, null, null, null),
	DASHBOARDS("dashboards_search_results", null, null, null, new SearchDisplayStyleEnum[] {SearchDisplayStyleEnum.LIST}, null, null, null),
	GLOBAL_SAVED_SEARCHES("global_saved_searches_search_results", null, null, null, new SearchDisplayStyleEnum[] {SearchDisplayStyleEnum.LIST}, null, null, null),
	GROUP("group_search_results", null, null, null, new SearchDisplayStyleEnum[] {SearchDisplayStyleEnum.LIST}, null, null, null),
	LIST("list_search_results", null, null, null, new SearchDisplayStyleEnum[] {SearchDisplayStyleEnum.LIST}, null, null, null),
	LISTVALUE("listvalue_search_results", null, null, null, new SearchDisplayStyleEnum[] {SearchDisplayStyleEnum.LIST}, null, null, null),
	MENUS("menus_search_results", null, null, null, new SearchDisplayStyleEnum[] {SearchDisplayStyleEnum.LIST}, null, null, null),
	PROJECTSTATUS("projectstatus_search_results", null, null, null, new SearchDisplayStyleEnum[] {SearchDisplayStyleEnum.LIST}, null, null, null),
	RESTRICTEDSETS("restrictedsets_search_results", null, null, null, new SearchDisplayStyleEnum[] {SearchDisplayStyleEnum.LIST}, null, null, null),
	RESTRICTEDSETVALUES("restrictedsetvalues_search_results", null, null, null, new SearchDisplayStyleEnum[] {SearchDisplayStyleEnum.LIST}, null, null, null),
	TASKSSTATUS("tasksstatus_search_results", null, null, null, new SearchDisplayStyleEnum[] {SearchDisplayStyleEnum.LIST}, null, null, null),
	TASKTYPES("tasktypes_search_results", null, null, null, new SearchDisplayStyleEnum[] {SearchDisplayStyleEnum.LIST}, null, null, null),
	TEMPLATES("templates_search_results", null, null, null, new SearchDisplayStyleEnum[] {SearchDisplayStyleEnum.LIST}, null, null, null),
	USER("user_search_results", null, null, null, new SearchDisplayStyleEnum[] {SearchDisplayStyleEnum.LIST}, null, null, null);

	/**
	 * Keeps the order the constant gave, and callers rely on that order when listing the styles.
	 */
	private SearchDisplayStyleEnum[] supportedDisplayStylesInOrder;
	/**
	 * Holds the same styles as the array, for membership checks. A style repeated in the array
	 * would appear only once here.
	 */
	private Set<SearchDisplayStyleEnum> supportedDisplayStyles;
	private String defaultExcelFileName;
	private String mainSearchSetupPage; // without 'searchsetup/' prefix
	private String searchResultsPageName;
	private String searchDefaultDrilldownLabelKey; //When set, the drilldown menu exists in this search type.
	private SavedSearch defaultDrilldownSearch;
	/**
	 * Null for every constant except DOCUMENTS, PROJECTS and TASKS_AND_APPROVALS.
	 */
	private String sdkXmlDumpDataNode;
	/**
	 * Null for the configuration searches, which have no crawl type.
	 */
	private CrawlInformationTypeEnum defaultResultIdType;
	
	/**
	 * The parameter order differs from the order of the field declarations, so a new constant must
	 * follow this signature. The styles array must not be null, because Arrays.asList would throw
	 * on it.
	 */
	SearchInformationTypeEnum(String defaultExcelFileName, String mainSearchSetupPage, String searchResultsPageName, String sdkXmlDumpDataNode, SearchDisplayStyleEnum[] supportedDisplayStyles, String searchDefaultDrilldownLabelKey, SavedSearch defaultDrilldownSearch, CrawlInformationTypeEnum defaultIdType) {
		this.defaultExcelFileName = defaultExcelFileName;
		this.mainSearchSetupPage = mainSearchSetupPage;
		this.searchResultsPageName = searchResultsPageName;
		this.sdkXmlDumpDataNode=sdkXmlDumpDataNode;
		this.supportedDisplayStylesInOrder=supportedDisplayStyles;
		// Builds the set from the array that the constant supplied, so both fields describe the
		// same styles.
		this.supportedDisplayStyles=new HashSet<>(Arrays.asList(supportedDisplayStyles));
		this.searchDefaultDrilldownLabelKey=searchDefaultDrilldownLabelKey;
		this.defaultDrilldownSearch=defaultDrilldownSearch;
		this.defaultResultIdType=defaultIdType;
	}
	

	/**
	 * Returns the field itself, so every caller gets the same set instance.
	 */
	public Set<SearchDisplayStyleEnum> getSupportedDisplayStyles() {
		return supportedDisplayStyles;
	}


	/**
	 * Returns the array instance the constant was built with, in declaration order.
	 */
	public SearchDisplayStyleEnum[] getSupportedDisplayStylesInOrder() {
		return supportedDisplayStylesInOrder;
	}


	public String getDefaultExcelFileName() {
		return defaultExcelFileName;
	}

	public String getSearchResultsPageName() {
		return searchResultsPageName;
	}

	/**
	 * The value is a page name without the 'searchsetup/' prefix, or null where the search has no
	 * setup page of its own.
	 */
	public String getMainSearchSetupPageName() {
		return mainSearchSetupPage;
	}

	/**
	 * Per the field's note, a non-null value means the drilldown menu exists. Only DOCUMENTS and
	 * PROJECTS set it.
	 */
	public String getSearchDefaultDrilldownLabelKey() {
		return searchDefaultDrilldownLabelKey;
	}

	/**
	 * Null whenever the label key is null, because the two are set together.
	 */
	public SavedSearch getDefaultDrilldownSearch() {
		return defaultDrilldownSearch;
	}
	
	public String getSdkXmlDumpDataNode() {
		return sdkXmlDumpDataNode;
	}


	/**
	 * Fixed to LIST, which every constant includes among its supported styles.
	 */
	public SearchDisplayStyleEnum getDefaultDisplayStyle() {
		return SearchDisplayStyleEnum.LIST;
	}

	/** The object types this search shows (those whose best search it is). */
	public List<RFDataObjectTypeEnum> getPrimaryTypes() {
		// Scans every object type and keeps the ones whose best search is this constant, in the
		// declaration order of the object types. For TASKS_AND_APPROVALS this yields TASKS,
		// STAGEAPPROVER, FORWARDEDAPPROVER and FORCESTAGEAPPROVER, in the order they are declared.
		// DOCUMENTS collects every type that reaches the default branch.
		return Arrays.stream(RFDataObjectTypeEnum.values()).filter(type -> findBestSearchInformationType(type) == this).collect(Collectors.toList());
	}

	public CrawlInformationTypeEnum getDefaultResultIdType() {
		return defaultResultIdType;
	}

	/**
	 * The search type that shows items of the given object type; approvers are shown by the task
	 * search, links and documents by the document search.
	 */
	public static SearchInformationTypeEnum findBestSearchInformationType(RFDataObjectTypeEnum objectType) {
		// Switching on a null object type throws a NullPointerException, so callers must pass a
		// value.
		switch (objectType) {
			case PROJECTS: return PROJECTS;
			case TASKS:
			case STAGEAPPROVER:
			case FORWARDEDAPPROVER:
			// The four cases fall through to one return, so approver items are shown by the task
			// search.
			case FORCESTAGEAPPROVER: return TASKS_AND_APPROVALS;
			case DISCUSSIONTHREADS: return DISCUSSIONTHREADS;
			case PAGECONTENT: return DOC_PAGE;
			case PROJECTSTATUS: return PROJECTSTATUS;
			case TASKSTATUS: return TASKSSTATUS;
			case TASKTYPE: return TASKTYPES;
			case RESTRICTEDSET: return RESTRICTEDSETS;
			case RESTRICTEDSETVALUES: return RESTRICTEDSETVALUES;
			case ATTRIBUTECATEGORY: return ATTRIBUTECATEGORIES;
			case LIST: return LIST;
			case LISTVALUE: return LISTVALUE;
			case CASCADINGLISTCONFIG: return CASCADING_LIST_CONFIGS;
			case ATTRIBUTES: return ATTRIBUTES;
			case USERS: return USER;
			case GROUPS: return GROUP;
			case COMPANIES: return COMPANIES;
			case SAVEDSEARCH: return GLOBAL_SAVED_SEARCHES;
			case DASHBOARDS: return DASHBOARDS;
			case MENUS: return MENUS;
			case TEMPLATE: return TEMPLATES;
			// Any object type not listed here, such as links and documents, is shown by the
			// document search.
			default: return DOCUMENTS;
		}
	}
}
