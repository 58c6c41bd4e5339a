/*
 * Runs the configured search and serves its results in pages of 200, optionally limited to a
 * window of result positions. The constructor builds a list-style SearchConfiguration and decides
 * once whether thumbnails load. Each load call then moves the configuration's start index and page
 * size to the requested page and reruns the search through SearchUtils.doSearchWithResults. The
 * same configuration object is mutated on every load, so its position reflects the last page
 * fetched.
 */
package com.dorviza.webcenter.search.source;

import com.dorviza.webcenter.search.SearchConfiguration;
import com.dorviza.webcenter.search.SearchDisplayStyleEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.SearchUtils;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.model.SearchDisplayColumn;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.runtime.VisibleColumns;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.util.Map;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

public class ResultsSourceSearching extends AbstractPagedResultsSource
{
    private static final int PAGESIZE = 200;

    private final SearchConfiguration searchConfiguration;
    private final ServletContext application;
    private final HttpSession session;
    private final HttpServletResponse response;
    private final SearchExecutionContext searchContext;
    private final boolean loadSdkDump;
    private final boolean loadThumbnails;
    private final VisibleColumns columns;

    public ResultsSourceSearching(ServletContext application, HttpSession session, HttpServletResponse response, SearchInformationProviderFactory searchInformationProviders, SearchSetupInformation searchSetup,
            SearchExecutionContext searchContext, VisibleColumns columns, boolean loadSdkDump)
    {
        // A window from 0 to Integer.MAX_VALUE places no practical limit on which result positions
        // are served.
        this(application, session, response, searchInformationProviders, searchSetup, searchContext, columns, 0, Integer.MAX_VALUE, loadSdkDump);
    }

    public ResultsSourceSearching(ServletContext application, HttpSession session, HttpServletResponse response, SearchInformationProviderFactory searchInformationProviders, SearchSetupInformation searchSetup,
            SearchExecutionContext searchContext, VisibleColumns columns, int startindex, int endindex, boolean loadSdkDump)
    {
        super(PAGESIZE, loadSdkDump, startindex, endindex);
        this.columns = columns;

        this.application = application;
        this.session = session;
        this.response = response;
        this.searchContext = searchContext;
        this.loadSdkDump = loadSdkDump;

        Map<String, SearchDisplayColumn> displayColumnsByName = searchSetup.getDisplayColumns().getDisplayColumnsByName();
        // Thumbnails load only when a display column named "thumbnail" exists and is enabled.
        loadThumbnails = displayColumnsByName.containsKey("thumbnail") && displayColumnsByName.get("thumbnail").isEnabled();

        this.searchConfiguration = SearchConfiguration.make(searchInformationProviders, searchSetup);
        // Unlike the id-based source, no start index or page size is set here; load sets both
        // before every search.
        this.searchConfiguration.configureResultsStyle(session, SearchDisplayStyleEnum.LIST);
    }

    @Override
    protected SearchResultsData load(int startindex, int pagesize) throws IOException, WebCenterRemoteException
    {
        // the search configuration counts from 1
        searchConfiguration.setStartIndex(startindex + 1);
        // Page size follows the caller's argument rather than the PAGESIZE constant, so each
        // search is asked for the requested count.
        searchConfiguration.setResultsPerPage(pagesize);

        // Each call reruns the search for one page only: offset 400 with pagesize 200 asks for
        // results 401 to 600.
        return SearchUtils.doSearchWithResults(session, response, application, searchConfiguration, searchContext, columns, loadSdkDump, loadThumbnails, false, false, SearchTimingInfo.NO_TIMINGS);
    }
}
