/*
 * Turns a saved search into the set of DocVersion IDs it matches. resolve loads the saved search
 * for the given login, rejects it unless it is a documents search, and parses its XML criteria
 * into a search setup. The search is then run page by page, 5000 hits at a time, and each page of
 * DocVersion IDs is put into a PagedBitMapIDQueue. All pages are fetched before the queue is
 * returned, so the caller polls a fully filled queue.
 */
package com.dorviza.webcenter.document;

import com.dorviza.webcenter.async.queues.PagedBitMapIDQueue;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.RenderFrameworkDataApiBean;
import com.dorviza.webcenter.renderfw.fields.SearchPagesInfoCollectionApp;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.io.SearchModelReadWriteUtilShared;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.root.SavedSearchTM;
import com.dorviza.webcenter.src.search.SearchResults;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Resolves the DocVersion IDs for a saved search using paged execution via
 * {@link RenderFrameworkDataApiBean#search}. Pages of DocVersion IDs are pushed into a {@link PagedBitMapIDQueue},
 * and the caller polls batches from the queue until empty. {@code RenderFrameworkDataApiBean} is resolved via
 * {@link LocalBeanFinder}.
 */
class DocVersionSearchResolver {

	private static final Logger log = LogMgr.getLogger(DocVersionSearchResolver.class);

	/**
	 * Page size per {@link RenderFrameworkDataApiBean#search} call.
	 */
	private static final int SEARCH_PAGE_SIZE = 5000;

	private final AppContext ctx;
	private final SavedSearchTM savedSearchTMBean;

	DocVersionSearchResolver(AppContext ctx, SavedSearchTM savedSearchTMBean) {
		this.ctx = ctx;
		this.savedSearchTMBean = savedSearchTMBean;
	}

	/**
	 * Pages through the saved search via {@link RenderFrameworkDataApiBean#search} and pushes batches of DocVersion IDs
	 * into a {@link PagedBitMapIDQueue}. Returns the populated queue for the caller to poll.
	 */
	PagedBitMapIDQueue resolve(String loginId, String savedSearchId) {
		// A null result or a saved search that is not loaded ends the resolve with an
		// INVALIDPARAMETER error before any search runs.
		SavedSearch savedSearch = savedSearchTMBean.findById(loginId, savedSearchId);
		if (savedSearch == null || !savedSearch.isLoaded()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
			        "Saved search not found or not loaded: " + savedSearchId);
		}

		SearchInformationProvider info = getDocumentsSearchInfo(savedSearch);

		SearchSetupInformation searchSetup =
		        SearchModelReadWriteUtilShared.readSearchSetupInformationFromXml(info, savedSearch.getXmlCriteria());

		return collectDocVersionIdsIntoQueue(loginId, searchSetup);
	}

	private SearchInformationProvider getDocumentsSearchInfo(SavedSearch savedSearch) {
		SearchInformationProvider info = SearchPagesInfoCollectionApp.getInstance(ctx)
		        .getSearchInformationProvider(savedSearch.getType());
		SearchInformationTypeEnum infoType = info.getInformationType();
		// Only a DOCUMENTS search yields DocVersion results, so any other information type is
		// rejected here rather than giving an empty or unrelated ID set.
		if (SearchInformationTypeEnum.DOCUMENTS != infoType) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
			        "Saved search type is not DOCUMENTS: " + savedSearch.getType());
		}
		return info;
	}

	private PagedBitMapIDQueue collectDocVersionIdsIntoQueue(String loginId, SearchSetupInformation searchSetup) {
		RenderFrameworkDataApiBean rfDataApi = LocalBeanFinder.find(RenderFrameworkDataApiBean.class);
		PagedBitMapIDQueue queue = new PagedBitMapIDQueue();
		// Starting at Integer.MAX_VALUE makes the first page always run; after that the hit count
		// reported by each page decides when to stop. With 12000 hits, pages start at 1, 5001 and
		// 10001, and 15001 ends the loop.
		int numHits = Integer.MAX_VALUE;
		int startDoc = 1;
		while (startDoc <= numHits) {
			SearchResults results = executeSearchPage(rfDataApi, loginId, searchSetup, startDoc);
			numHits = results.getNumHits();
			if (startDoc == 1) {
				log.log(Level.FINE, "DocVersionSearchResolver: saved search returned {0} total hits", numHits);
			}
			List<String> pageIds = results.getResults(RFDataObjectTypeEnum.DOCVERSIONS);
			// A null or empty page ends the loop even when the reported hit count has not been
			// reached, for example if results shrink while paging.
			if (pageIds == null || pageIds.isEmpty()) {
				break;
			}
			queue.put(pageIds);
			// startDoc is a 1-based position, so each step moves it to the first hit of the next
			// page.
			startDoc += SEARCH_PAGE_SIZE;
		}
		return queue;
	}

	private SearchResults executeSearchPage(RenderFrameworkDataApiBean rfDataApi, String loginId,
			SearchSetupInformation searchSetup, int startDoc) {
		// The search always runs with a timezone offset of zero.
		int timezoneOffset = 0;
		SearchResults results = rfDataApi.search(loginId, searchSetup,
				SearchExecutionContext.createPartialSearchExecutionContext(), timezoneOffset, startDoc,
				SEARCH_PAGE_SIZE);
		return results;
	}
}
