/*
 * Builds the HTML results page for one information provider's default search, run as the main
 * search with a fixed return URL and menu XML page. generate() fills a SectionContext with fixed
 * flags and looks up the provider by base page name. It adds two field configurations to the
 * default setup, swaps in the user's remembered criteria when allowed, and hands the resulting
 * SearchRunConfig to the inherited generateSearchResultsPage. Any exception is passed to
 * JSPUtils.processGenericException, and the timers are logged in the finally block whatever the
 * outcome.
 */
package com.dorviza.webcenter.search;

import com.dorviza.webcenter.jsp.JSPUtils;
import com.dorviza.webcenter.jsp.SearchDisplayMgr;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.context.SectionContext;
import com.dorviza.webcenter.search.fields.SearchPagesInfoCollection;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.instanceconfig.types.BasicSearchInstanceConfig;
import com.dorviza.webcenter.search.sdk.SearchSDK;
import com.dorviza.webcenter.shared.util.Triplet;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.jsp.JspWriter;

import java.io.IOException;

/**
 * Produces generic pages based on the default search of an information provider.
 * - The generated page is in HTML format.
 */
public class SearchResultsPageFixed extends SearchResultsPage {

	/**
	 * Key used to look up the information provider, so it must match a provider's base page name.
	 */
	private String informationProviderBasePageName;
	/**
	 * Becomes the section's return page unchanged.
	 */
	private String returnUrl;
	/**
	 * Passed through to config.menuXmlPageName without being read here.
	 */
	private String menuXmlPageName;

	public SearchResultsPageFixed(HttpSession session, ServletContext application, HttpServletRequest request,
			HttpServletResponse response, JspWriter out, String informationProviderBasePageName, String returnUrl,
			String menuXmlPageName) {
		super(session, application, request, response, out);
		this.informationProviderBasePageName = informationProviderBasePageName;
		this.returnUrl = returnUrl;
		this.menuXmlPageName = menuXmlPageName;
	}


	@Override
	public void generate() throws IOException {
		try {
			{
				// The two timers are nested: "process request" stops before generation so it
				// measures setup only, while "run fixed page" also covers generation. If an
				// exception skips the stops, logTimers still runs in finally.
				timings.startTimer("run fixed page");
				timings.startTimer("process request");

				SectionContext context = new SectionContext();
				context.setContextType(SectionContext.ContextType.DEFAULT);
				context.setReturnPage(returnUrl);
				context.setAllowRedirectActions(true);
				context.setAllowLinksInNewTab(true);
				context.setSupportsReturnPagePagination(true);
				context.setSupportsThumbnailSettingOverride(false);
				context.setSupportsFloatingHeader(true);
				context.setExternalRequireSelection(false);
				context.setIsMainSearch(true);

				SearchRunConfig config = new SearchRunConfig();
				config.context = context;
				config.info = SearchPagesInfoCollection.getInstance(response, session).getSearchInformationProviderByBasePageName(informationProviderBasePageName);
				// The two configurations below are added only to this default setup object. If
				// remembered criteria replace it further down, the replacement is used as the
				// cache returns it.
				SearchSetupInformation setup = config.info.getDefaultSearch(false);
				{
					// hardcoded advised configuration for this page
					BasicSearchInstanceConfig actionsConfig = new BasicSearchInstanceConfig("db_actions");
					// Both the "db_actions" and "db_tableactions" field instances get opt_mode set
					// to MODE_MENUBUILDER.
					actionsConfig.getValue().setValue("opt_mode", "MODE_MENUBUILDER");
					setup.getInstancedFieldConfiguration().addFieldInstanceConfiguration(actionsConfig);
					BasicSearchInstanceConfig tableActionsConfig = new BasicSearchInstanceConfig("db_tableactions");
					tableActionsConfig.getValue().setValue("opt_mode", "MODE_MENUBUILDER");
					setup.getInstancedFieldConfiguration().addFieldInstanceConfiguration(tableActionsConfig);
				}
				// The same triplet is the cache lookup's source key and, at the set-source step,
				// the source recorded on whichever setup wins, so both refer to the page as
				// "FIXEDPAGE" with scope 0.
				Triplet<String, Short, String> setupSource = new Triplet<String, Short, String>("FIXEDPAGE", (short) 0, "FIXEDPAGE");
				// Unless resetPage=1, the user's remembered criteria for this page replace the
				// default search, if any exist. The lookup uses an empty section id and a partial
				// execution context, so it is not tied to any project or document.
				if (!"1".equals(request.getParameter("resetPage"))) {
					SearchExecutionContext noProjectOrDocumentExecutionContext = SearchExecutionContext.createPartialSearchExecutionContext();
					SearchSetupInformation cachedSearchCriteria = WorkingSearchCriteriaCache.getSearchForUserRememberedCriteria(response, session, config.info.getBasePageName(), "", noProjectOrDocumentExecutionContext, setupSource);
					if (cachedSearchCriteria != null)
						setup = cachedSearchCriteria;
				}
				config.searchSetup = setup;
				// This is set after the choice between default and remembered criteria, so it
				// applies to either one.
				config.searchSetup.setSourceSavedSearch(setupSource);
				
				// The results style and the SDK alteration both run only after the final setup is
				// chosen, because they take that setup as input.
				config.context.setResultsStyle(SearchDisplayMgr.getResultsStyleToUse(request, session, config.info.getInformationType(), config.searchSetup));
				SearchSDK.alterSavedSearch(session, request, response, out, config.info, config.searchSetup);
				// The page always opens at the first result.
				config.context.setStartIndex(1);
				config.context.setExecutionContext(SearchUtils.createSearchContext(session, request, response));
				config.defaultPageTitle = config.info.getTitle();
				config.pageMode = PageGeneration.DEFAULT;
				// context and config.context are the same object, so this call and the
				// config.context calls below change one instance.
				context.setControlledHeight(true);
				config.context.setShowThumbnails(false);
				config.context.setSahiIdentifier("fixedpage");
				// For example, a base page name of "orders" gives the tracking id "tmp_orders".
				config.context.setUserPreferenceTrackingIdentifier("tmp_" + config.info.getBasePageName());
				
				config.menuXmlPageName = menuXmlPageName;

				timings.stopTimer("process request");
				generateSearchResultsPage(config, PageFormat.HTML);
				timings.stopTimer("run fixed page");
			}
		} catch (Exception e) {
			// The label passed here is only the name used when reporting the failure.
			JSPUtils.processGenericException(response, session, e, "AdminConfigPageFixed");
		} finally {
			timings.logTimers();
		}
	}
}
