package com.dorviza.webcenter.search;

import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.io.SearchModelReadWriteUtilShared;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

/**
 * One run of a search as the web tier hands it on: the search type, the setup in its stored JSON
 * form, the page of results asked for (1-based start index and page size) and the style the
 * results are shown in.
 */
public class SearchConfiguration {

	/** The page size until a caller sets another. */
	public static final int DEFAULT_RESULTS_PER_PAGE = 25;

	private final String savedSearchType;
	private final String setupJsonString;
	private int startIndex = 1;
	private int resultsPerPage = DEFAULT_RESULTS_PER_PAGE;
	private SearchDisplayStyleEnum resultsDisplayStyle = SearchDisplayStyleEnum.LIST;

	private SearchConfiguration(String savedSearchType, String setupJsonString) {
		this.savedSearchType = savedSearchType;
		this.setupJsonString = setupJsonString;
	}

	public static SearchConfiguration make(SearchInformationProviderFactory factory, SearchSetupInformation setup) {
		String json = SearchModelReadWriteUtilShared.writeSearchSetupInformationToJson(
				factory.getSearchInformationProvider(setup.getSearchType()), setup, SearchDataEntryOriginEnum.STORAGE).toString();
		return new SearchConfiguration(setup.getSearchType(), json);
	}

	/**
	 * The style the results are shown in; null keeps the list style.
	 */
	public void configureResultsStyle(HttpSession session, SearchDisplayStyleEnum style) {
		this.resultsDisplayStyle = style == null ? SearchDisplayStyleEnum.LIST : style;
	}

	public SearchDisplayStyleEnum getResultsDisplayStyle() {
		return resultsDisplayStyle;
	}

	public String getSavedSearchType() {
		return savedSearchType;
	}

	public String getSetupJsonString() {
		return setupJsonString;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	/**
	 * Takes the start index from the request parameter "startindex" when it holds a number.
	 */
	public void setStartIndex(HttpServletRequest request) {
		String value = request.getParameter("startindex");
		if (value != null) {
			try {
				this.startIndex = Integer.parseInt(value.trim());
			} catch (NumberFormatException e) {
				// not a number: the start index stays as it was
			}
		}
	}

	public int getResultsPerPage() {
		return resultsPerPage;
	}

	public void setResultsPerPage(int resultsPerPage) {
		this.resultsPerPage = resultsPerPage;
	}

	/**
	 * Moves the start index back to the first result of its page, as in 1, 26, 51 for pages of 25;
	 * without a page size it stays.
	 */
	public void snapStartIndexToPageStart() {
		if (resultsPerPage > 0 && startIndex > 0) {
			startIndex = ((startIndex - 1) / resultsPerPage) * resultsPerPage + 1;
		}
	}
}
