/*
 * Enumerates the searchable information types and fixes several settings for each one. These are
 * the default Excel file name, the search setup and results page names, the SDK XML dump data
 * node, the supported display styles, and an optional drilldown label key with a default drilldown
 * saved search. All values are set once in the constructor, and there are no setters. TASKS has no
 * drilldown defaults, and DISCUSSIONTHREADS sets only the Excel name and styles, so those getters
 * can return null.
 */
package com.dorviza.webcenter.search.fields;

import com.dorviza.webcenter.search.SearchDisplayStyleEnum;
import com.dorviza.webcenter.src.root.SavedSearch;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public enum SearchInformationTypeEnum {
	/**
	 * Supports list, grid and card. Its drilldown criteria put the {Document Version ID} token in
	 * a db_referenceddocs criterion and turn on the drilldown column and merged drilldown
	 * preferences.
	 */
	DOCUMENTS("document_search_results", "docsearch.jsp", "docsearchresults.jsp", "doc_ver_search_result_list",
			new SearchDisplayStyleEnum[] {
			SearchDisplayStyleEnum.LIST,
			SearchDisplayStyleEnum.GRID,
			SearchDisplayStyleEnum.CARD
	}, "DRILLDOWN_DEFAULT_DOC", new SavedSearch("every_doc_type_search",
			"<search_criteria v=\"3\"><main_search_criteria><smart_name_context value=\"1\"/>"
			+ "<column_display_criterion editable=\"0\" key=\"db_description\" sequence=\"2\" value=\"1\"/>"
			+ "<sorting_criterion key=\"db_name_sort\" number=\"1\" order=\"asc\"/>"
			+ "<docref_search_criterion key=\"db_referenceddocs\" mode=\"matches\" value=\"{Document Version ID}\"/>"
			+ "</main_search_criteria><saved_search_criteria/><extended_search_criteria>"
			+ "<column_display_criterion editable=\"0\" key=\"db_name\" sequence=\"3\" value=\"1\"/>"
			+ "</extended_search_criteria><displayPreferences><chkbox_ShowDrillDownColumn>1"
			+ "</chkbox_ShowDrillDownColumn><chkbox_mergeDrilldown>1</chkbox_mergeDrilldown>"
			+ "</displayPreferences></search_criteria>")), 
	/**
	 * Supports list and grid. Its drilldown criteria match db_parentProjects against the
	 * {SearchStarsAround:Project ID} token wrapped in literal asterisks, and they show four extra
	 * columns.
	 */
	PROJECTS("project_search_results", "projsearch.jsp", "projsearchresults.jsp", "project_list",
			new SearchDisplayStyleEnum[] {
			SearchDisplayStyleEnum.LIST,
			SearchDisplayStyleEnum.GRID
	}, "DRILLDOWN_DEFAULT_PROJ", new SavedSearch("project_search",
			"<search_criteria><main_search_criteria><smart_name_context value=\"1\"/>"
			+ "<column_display_criterion editable=\"0\" key=\"db_description\" sequence=\"2\" value=\"1\"/>"
			+ "<column_display_criterion editable=\"0\" key=\"db_modDate\" sequence=\"3\" value=\"1\"/>"
			+ "<column_display_criterion editable=\"0\" key=\"db_dueDate\" sequence=\"4\" value=\"1\"/>"
			+ "<column_display_criterion editable=\"0\" key=\"db_projMgr\" sequence=\"5\" value=\"1\"/>"
			+ "<sorting_criterion key=\"db_name_sort\" number=\"1\" order=\"asc\"/>"
			+ "<text_search_criterion display_value=\"{Project ID}\" isDropdown=\"false\" key=\"db_parentProjects\" value=\"*{SearchStarsAround:Project ID}*\"/>"
			+ "</main_search_criteria><displayPreferences><chkbox_ShowDrillDownColumn>1</chkbox_ShowDrillDownColumn>"
			+ "<chkbox_mergeDrilldown>1</chkbox_mergeDrilldown></displayPreferences></search_criteria>")),
	TASKS("task_search_results", "wctasksearch.jsp", "wctasksearchresults.jsp", "wc_task_list", new SearchDisplayStyleEnum[] {
			SearchDisplayStyleEnum.LIST
	}, null, null), 
	DISCUSSIONTHREADS("discussionthread_search_results", null, null, null, new SearchDisplayStyleEnum[] {
			SearchDisplayStyleEnum.LIST
	}, null, null),
	/**
	 * The lone semicolon closes the constant list; new constants go above it.
	 */
	;
	
	/**
	 * Each constant is a single shared instance and the getter returns this set itself, so
	 * changing the set affects every user of the constant.
	 */
	private Set<SearchDisplayStyleEnum> supportedDisplayStyles;
	private String defaultExcelFileName;
	private String mainSearchSetupPage;
	private String searchResultsPageName;
	private String searchDefaultDrilldownLabelKey;
	private SavedSearch defaultDrilldownSearch;
	private String sdkXmlDumpDataNode;
	
	/**
	 * The parameter order differs from the field declaration order, so new constants must follow
	 * this parameter list.
	 */
	SearchInformationTypeEnum(String defaultExcelFileName, String mainSearchSetupPage, String searchResultsPageName, 
			String sdkXmlDumpDataNode, SearchDisplayStyleEnum[] supportedDisplayStyles, String searchDefaultDrilldownLabelKey, 
			SavedSearch defaultDrilldownSearch) {
		this.defaultExcelFileName = defaultExcelFileName;
		this.mainSearchSetupPage = mainSearchSetupPage;
		this.searchResultsPageName = searchResultsPageName;
		this.sdkXmlDumpDataNode = sdkXmlDumpDataNode;
		// Copied into a set, so a style repeated in the array counts once.
		this.supportedDisplayStyles = new HashSet<SearchDisplayStyleEnum>(Arrays.asList(supportedDisplayStyles));
		this.searchDefaultDrilldownLabelKey = searchDefaultDrilldownLabelKey;
		this.defaultDrilldownSearch = defaultDrilldownSearch;
	}

	public Set<SearchDisplayStyleEnum> getSupportedDisplayStyles() {
		return supportedDisplayStyles;
	}

	public String getDefaultExcelFileName() {
		return defaultExcelFileName;
	}
	
	public String getSearchResultsPageName() {
		return searchResultsPageName;
	}
	
	public String getMainSearchSetupPageName() {
		return mainSearchSetupPage;
	}

	public String getSearchDefaultDrilldownLabelKey() {
		return searchDefaultDrilldownLabelKey;
	}

	public SavedSearch getDefaultDrilldownSearch() {
		return defaultDrilldownSearch;
	}

	public String getSdkXmlDumpDataNode() {
		return sdkXmlDumpDataNode;
	}
	
	/**
	 * Returns LIST for every constant, and LIST is among each constant's supported styles.
	 */
	public SearchDisplayStyleEnum getDefaultDisplayStyle() {
		return SearchDisplayStyleEnum.LIST;
	}
}
