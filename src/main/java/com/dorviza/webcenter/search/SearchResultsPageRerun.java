/*
 * Runs a submitted search setup again and writes its results page as HTML. generate takes the
 * section context the page sent, or builds a main-search context when there is none. It fills a
 * SearchRunConfig with the setup, its information provider, a results style and the first page,
 * then hands it to the inherited generateSearchResultsPage. Exceptions go to
 * JSPUtils.processGenericException, and the timers are logged whether or not the run succeeds.
 */
package com.dorviza.webcenter.search;

import com.dorviza.webcenter.jsp.JSPUtils;
import com.dorviza.webcenter.jsp.SearchDisplayMgr;
import com.dorviza.webcenter.search.context.SectionContext;
import com.dorviza.webcenter.search.context.io.SectionContextJsonIO;
import com.dorviza.webcenter.search.model.SearchSetupInformation;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.jsp.JspWriter;

import java.io.IOException;

/**
 * Runs a search the search page submitted again and writes its results page (HTML), in the
 * section the page came from (searchContextModel), or as the main search.
 */
public class SearchResultsPageRerun extends SearchResultsPage {

	private final SearchSetupInformation setup;

	public SearchResultsPageRerun(HttpSession session, ServletContext application, HttpServletRequest request, HttpServletResponse response,
			JspWriter out, SearchSetupInformation setup) {
		super(session, application, request, response, out);
		this.setup = setup;
	}

	@Override
	public void generate() throws IOException {
		try {
			timings.startTimer("rerun search");
			String contextModel = request.getParameter("searchContextModel");
			SectionContext context;
			// Without the parameter the search runs as the page's main search, with redirects,
			// new-tab links, return-page paging and a floating header allowed.
			if (contextModel != null) {
				context = SectionContextJsonIO.read(contextModel);
			} else {
				context = new SectionContext();
				context.setContextType(SectionContext.ContextType.DEFAULT);
				context.setAllowRedirectActions(true);
				context.setAllowLinksInNewTab(true);
				context.setSupportsReturnPagePagination(true);
				context.setSupportsFloatingHeader(true);
				context.setIsMainSearch(true);
				context.setExecutionContext(SearchUtils.createSearchContext(session, request, response));
			}
			SearchRunConfig config = new SearchRunConfig();
			config.context = context;
			config.info = factory.getSearchInformationProvider(setup.getSearchType());
			config.searchSetup = setup;
			// This has to come after config.info is set, because the style is chosen by the
			// provider's information type.
			config.context.setResultsStyle(SearchDisplayMgr.getResultsStyleToUse(request, session, config.info.getInformationType(), setup));
			// A rerun always starts at the first result, whatever start index the sent context
			// held.
			config.context.setStartIndex(1);
			config.defaultPageTitle = config.info.getTitle();
			config.pageMode = PageGeneration.RERUN;
			generateSearchResultsPage(config, PageFormat.HTML);
			timings.stopTimer("rerun search");
		} catch (Exception e) {
			JSPUtils.processGenericException(response, session, e, "SearchResultsPageRerun");
		} finally {
			timings.logTimers();
		}
	}
}
