/*
 * Serves a fixed, caller-supplied list of ids as search results in pages of 200. The constructor
 * prepares one list-style SearchConfiguration and decides once whether thumbnails are loaded. The
 * base class then calls load with a zero-based offset, which slices the id list and hands that
 * slice to SearchUtils.doLoadResults without running a query. The total count is simply the size
 * of the id list.
 */
package com.dorviza.webcenter.search.source;

import com.dorviza.webcenter.search.SearchConfiguration;
import com.dorviza.webcenter.search.SearchDisplayStyleEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.SearchUtils;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.model.SearchDisplayColumn;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.runtime.VisibleColumns;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

public class ResultsSourceByIds extends AbstractPagedResultsSource
{
    private static final int PAGESIZE = 200;

    private final SearchConfiguration searchConfiguration;
    private final ServletContext application;
    private final HttpSession session;
    private final HttpServletResponse response;
    private final List<String> ids;
    private final boolean loadSdkDump;
    private final boolean loadThumbnails;
    private final VisibleColumns columns;

    public ResultsSourceByIds(ServletContext application, HttpSession session, HttpServletResponse response, SearchInformationProviderFactory searchInformationProviders, SearchSetupInformation searchSetup,
            VisibleColumns columns, List<String> ids, boolean loadSdkDump)
    {
        super(PAGESIZE, loadSdkDump);

        this.ids = ids;
        this.columns = columns;
        this.application = application;
        this.session = session;
        this.response = response;
        this.loadSdkDump = loadSdkDump;

        Map<String, SearchDisplayColumn> displayColumnsByName = searchSetup.getDisplayColumns().getDisplayColumnsByName();
        // Thumbnails are loaded only when the setup has a display column named "thumbnail" and
        // that column is enabled; a missing column counts as disabled.
        loadThumbnails = displayColumnsByName.containsKey("thumbnail") && displayColumnsByName.get("thumbnail").isEnabled();

        this.searchConfiguration = SearchConfiguration.make(searchInformationProviders, searchSetup);
        this.searchConfiguration.configureResultsStyle(session, SearchDisplayStyleEnum.LIST);
        // Start index and page size stay fixed here, because each page is chosen by slicing ids
        // rather than by moving the configuration's window.
        this.searchConfiguration.setStartIndex(1);
        this.searchConfiguration.setResultsPerPage(PAGESIZE);
    }

    @Override
    protected SearchResultsData load(int startindex, int pagesize) throws IOException, WebCenterRemoteException
    {
        // Clamps the end of the slice to the list size: with 450 ids, startindex 400 and pagesize
        // 200, endindex becomes 450 and the last page holds 50 ids.
        int endindex = startindex + pagesize;
        if (endindex > ids.size())
        {
            endindex = ids.size();
        }

        // startindex is a zero-based offset into ids and must not exceed its size, or subList
        // throws; the slice is copied into a Vector for doLoadResults.
        Vector<String> pageids = new Vector<String>(ids.subList(startindex, endindex));
        return SearchUtils.doLoadResults(session, response, application, searchConfiguration, columns, pageids, loadSdkDump, loadThumbnails, SearchTimingInfo.NO_TIMINGS);
    }

    @Override
    public int getResultsCount() throws IOException, WebCenterRemoteException
    {
        return ids.size();
    }

}
