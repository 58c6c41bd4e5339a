package com.dorviza.webcenter.search.context;

import com.dorviza.webcenter.search.SearchDisplayStyleEnum;
import com.dorviza.webcenter.shared.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Where a search section is shown on a page and how it behaves there: the kind of page, the
 * execution context its search runs in, the page it returns to, paging, the results style and
 * what the section allows. The front end gets it as JSON (SectionContextJsonIO) and sends it back
 * with each request of the section.
 */
public class SectionContext implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The kind of page a section is shown on. */
	public enum ContextType {
		DEFAULT, MYWORK, DASHBOARD, SETUP, CHILDSEARCH, SELECTITEMPOPUP, SANDBOX, DISPLAY
	}

	private ContextType contextType = ContextType.DEFAULT;
	private SearchExecutionContext executionContext = SearchExecutionContext.createPartialSearchExecutionContext();
	private String searchType;
	private String hpSectionID = "";
	private String sahiIdentifier = "";
	private String userPreferenceTrackingIdentifier;
	private String returnPageBaseUrl = "";
	private List<Pair<String, String[]>> returnPageMainParameters = new ArrayList<>();
	private boolean isMainSearch;
	private int startIndex = 1;
	private int pageSize;
	private SearchDisplayStyleEnum resultsStyle = SearchDisplayStyleEnum.LIST;
	private String resultsStyleSubType = "";
	private boolean showThumbnails;
	private boolean allowRedirectActions;
	private boolean allowLinksInNewTab;
	private boolean supportsReturnPagePagination;
	private boolean supportsThumbnailSettingOverride;
	private boolean supportsFloatingHeader;
	private boolean externalRequireSelection;
	private boolean controlledHeight;
	private boolean simpleGUI;
	private boolean singleSelection;
	private boolean dragAndDropEnabled;

	public ContextType getContextType() {
		return contextType;
	}

	public void setContextType(ContextType contextType) {
		this.contextType = contextType;
	}

	public SearchExecutionContext getExecutionContext() {
		return executionContext;
	}

	public void setExecutionContext(SearchExecutionContext executionContext) {
		this.executionContext = executionContext;
	}

	public String getSearchType() {
		return searchType;
	}

	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}

	/** The id of the homepage section the search fills; empty for a page's main search. */
	public String getHpSectionID() {
		return hpSectionID;
	}

	public void setHpSectionID(String hpSectionID) {
		this.hpSectionID = hpSectionID;
	}

	public String getSahiIdentifier() {
		return sahiIdentifier;
	}

	public void setSahiIdentifier(String sahiIdentifier) {
		this.sahiIdentifier = sahiIdentifier;
	}

	public String getUserPreferenceTrackingIdentifier() {
		return userPreferenceTrackingIdentifier;
	}

	public void setUserPreferenceTrackingIdentifier(String userPreferenceTrackingIdentifier) {
		this.userPreferenceTrackingIdentifier = userPreferenceTrackingIdentifier;
	}

	/** A return page without parameters. */
	public void setReturnPage(String page) {
		setReturnPage(page, new ArrayList<>());
	}

	/** The page the section's actions return to, with the parameters it is opened with. */
	public void setReturnPage(String baseUrl, List<Pair<String, String[]>> mainParameters) {
		this.returnPageBaseUrl = baseUrl;
		this.returnPageMainParameters = mainParameters;
	}

	public String getReturnPageBaseUrl() {
		return returnPageBaseUrl;
	}

	public List<Pair<String, String[]>> getReturnPageMainParameters() {
		return returnPageMainParameters;
	}

	public boolean getIsMainSearch() {
		return isMainSearch;
	}

	public void setIsMainSearch(boolean isMainSearch) {
		this.isMainSearch = isMainSearch;
	}

	/** The first result shown, counted from 1. */
	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public SearchDisplayStyleEnum getResultsStyle() {
		return resultsStyle;
	}

	public void setResultsStyle(SearchDisplayStyleEnum resultsStyle) {
		this.resultsStyle = resultsStyle;
	}

	public String getResultsStyleSubType() {
		return resultsStyleSubType;
	}

	public void setResultsStyleSubType(String resultsStyleSubType) {
		this.resultsStyleSubType = resultsStyleSubType;
	}

	public boolean getShowThumbnails() {
		return showThumbnails;
	}

	public void setShowThumbnails(boolean showThumbnails) {
		this.showThumbnails = showThumbnails;
	}

	public boolean getAllowRedirectActions() {
		return allowRedirectActions;
	}

	public void setAllowRedirectActions(boolean allowRedirectActions) {
		this.allowRedirectActions = allowRedirectActions;
	}

	public boolean getAllowLinksInNewTab() {
		return allowLinksInNewTab;
	}

	public void setAllowLinksInNewTab(boolean allowLinksInNewTab) {
		this.allowLinksInNewTab = allowLinksInNewTab;
	}

	public boolean isSupportsReturnPagePagination() {
		return supportsReturnPagePagination;
	}

	public void setSupportsReturnPagePagination(boolean supportsReturnPagePagination) {
		this.supportsReturnPagePagination = supportsReturnPagePagination;
	}

	public boolean isSupportsThumbnailSettingOverride() {
		return supportsThumbnailSettingOverride;
	}

	public void setSupportsThumbnailSettingOverride(boolean supportsThumbnailSettingOverride) {
		this.supportsThumbnailSettingOverride = supportsThumbnailSettingOverride;
	}

	public boolean isSupportsFloatingHeader() {
		return supportsFloatingHeader;
	}

	public void setSupportsFloatingHeader(boolean supportsFloatingHeader) {
		this.supportsFloatingHeader = supportsFloatingHeader;
	}

	/** The section's results must be selected by the page around it (pop-ups, sandboxes). */
	public boolean isExternalRequireSelection() {
		return externalRequireSelection;
	}

	public void setExternalRequireSelection(boolean externalRequireSelection) {
		this.externalRequireSelection = externalRequireSelection;
	}

	/** The page around the section sets its height. */
	public boolean isControlledHeight() {
		return controlledHeight;
	}

	public void setControlledHeight(boolean controlledHeight) {
		this.controlledHeight = controlledHeight;
	}

	public boolean isSimpleGUI() {
		return simpleGUI;
	}

	public void setSimpleGUI(boolean simpleGUI) {
		this.simpleGUI = simpleGUI;
	}

	public boolean isSingleSelection() {
		return singleSelection;
	}

	public void setSingleSelection(boolean singleSelection) {
		this.singleSelection = singleSelection;
	}

	public boolean isDragAndDropEnabled() {
		return dragAndDropEnabled;
	}

	public void setDragAndDropEnabled(boolean dragAndDropEnabled) {
		this.dragAndDropEnabled = dragAndDropEnabled;
	}
}
