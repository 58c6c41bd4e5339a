/*
 * Declares the contract a search backend fulfils: turn the user, field and searcher configuration,
 * search setup and paging values into one page of SearchResults, or fail with
 * WebCenterRemoteException.
 */
package com.dorviza.webcenter.renderfw.searchers.api;

import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.search12.SearchUser;
import com.dorviza.webcenter.src.search.SearchResults;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * Interface you have to implement in order to create a new searcher.
 */
public interface Searcher
{
    /**
     * startRow is the offset of the first requested row and pageSize the number wanted;
     * SearcherDatabase reports both back unchanged in the SearchResults it returns.
     */
    public SearchResults search(AppContext context, SearchUser searchUser, SearchInformationProvider fieldsProvider, SearchSetupInformation searchSetup, SearchExecutionContext searchContext, int userTimeZoneOffset,
        int startRow,
        int pageSize,
        boolean loadFacetCount,
        SearchResultsData resultDataContainer,
        SearchTimingInfo timingInfo) throws WebCenterRemoteException;
}
