/*
 * Builds the JSON a display item's front end needs from a saved search setup: a setup object and
 * an init object with "config" and "results", where child setups are nested under "children" by
 * their cluster keys. The public load and loadEmpty each resolve a SetupInfoCluster and pass it to
 * loadCluster, which runs the private per-setup load once for the main setup and once for each
 * child. When a BulkLoadedWorld is passed, each setup only loads its language and is recorded, and
 * the heavier additional info is loaded later, once per search type, by BulkLoadedWorld.write.
 * save turns a front-end setup into the storage form that load reads.
 */
package com.dorviza.webcenter.renderfw.api.display;

import com.dorviza.webcenter.search.SearchDisplayStyleEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.context.SectionContext;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.fields.SearchPagesInfoCollection;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.SetupInfoCluster;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.io.SearchModelFrontEndData;
import com.dorviza.webcenter.search.model.io.SearchModelReadWriteUtil;
import com.dorviza.webcenter.search.model.utils.SearchModelUtils;
import com.dorviza.webcenter.search.model.utils.SearchModelUtilsShared;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import org.json.JSONObject;

public final class ItemDisplayContextAPI {
	
	/**
	 * Only static methods and nested classes are used, so the private constructor keeps the class
	 * from being instantiated.
	 */
	private ItemDisplayContextAPI () {
		super ();
	}

	/**
	 * Result of loadCluster: setup is the main setup's "searchsetupdatajson", and init holds its
	 * "config" and "results" with any children nested inside.
	 */
	public static class Data {
		public final JSONObject setup;
		public final JSONObject init;
		
		private Data (JSONObject setup, JSONObject init) {
			this.setup = setup;
			this.init = init;
		}
	}
	
	/**
	 * Gathers setups while loads run with this world, so that additional front-end info is loaded
	 * once per search type in write instead of once per setup.
	 */
	public static class BulkLoadedWorld {
		/**
		 * Keyed by each setup's search type; each list keeps setups in the order they were added,
		 * duplicates included.
		 */
		Map<String, List<SearchSetupInformation>> setups;
		
		public BulkLoadedWorld () {
			this.setups = new HashMap<String, List<SearchSetupInformation>> ();
		}
		
		/**
		 * The list is created on the first setup of a type, e.g. two setups of type "a" and one of
		 * "b" give two keys with lists of sizes 2 and 1.
		 */
		public void addSetup (SearchSetupInformation setup) {
			String type = setup.getSearchType();
			if (!this.setups.containsKey(type)) {
				this.setups.put(type, new ArrayList<SearchSetupInformation> ());
			}
			this.setups.get(type).add(setup);
		}
		
		/**
		 * Only setups added before this call are included; a setup added afterwards gets no
		 * additional info.
		 */
		public JSONObject write (HttpServletRequest request, HttpServletResponse response) throws IOException {
			JSONObject worldData = new JSONObject ();
			SearchInformationProviderFactory factory = SearchPagesInfoCollection.getInstance(response, request.getSession());
			for (String type : this.setups.keySet()) {
				SearchInformationProvider info = factory.getSearchInformationProvider(type);
				// One front-end data object per type, with no setup or context, collects the
				// transfer information for the fields of every setup of that type.
				SearchModelFrontEndData data = new SearchModelFrontEndData(factory, info, null, null);
				for (SearchSetupInformation setup : this.setups.get(type)) {
					List<SearchField> usedSearchFields = SearchModelUtils.collectUsedSearchFields(info, setup);
					for (SearchField field : usedSearchFields) {
						 data.addTransferInformationFor(field);
					}
				}
				// Loaded after all fields are added, so one load covers the union of fields used
				// by all setups of the type.
				data.loadAdditionalInfo(request.getSession(), response, request, request.getSession().getServletContext());
				// Only the "datajson" entry of the written map is kept, stored under the search
				// type name.
				worldData.put(type, data.writeMap().get("datajson"));
			}
			return worldData;
		}
	}
	
	/**
	 * Settings for a top-level display item; page size 0 and start index 1 are set with no
	 * pagination support.
	 */
	public static SectionContext getDefaultDisplayContext () {
		SectionContext context = new SectionContext ();
		context.setAllowLinksInNewTab(true);
		context.setAllowRedirectActions(true);
		context.setContextType(SectionContext.ContextType.DISPLAY);
		context.setExecutionContext(SearchExecutionContext.createPartialSearchExecutionContext());
		context.setHpSectionID("");
		context.setSahiIdentifier("infoblock");
		context.setIsMainSearch(false);
		context.setPageSize(0);
		context.setResultsStyle(SearchDisplayStyleEnum.DISPLAY);
		context.setResultsStyleSubType("");
		context.setReturnPage("mytodolist.jsp");
		context.setShowThumbnails(true);
		context.setStartIndex(1);
		context.setSupportsReturnPagePagination(false);
		context.setSupportsThumbnailSettingOverride(false);
		return context;
	}
	
	/**
	 * Copies the parent's link and redirect flags, execution context and return page, but switches
	 * to a DASHBOARD context showing a LIST of 30 entries from index 1.
	 */
	public static SectionContext getChildDisplayContext (SectionContext parentContext) {
		SectionContext context = new SectionContext ();
		context.setAllowLinksInNewTab(parentContext.getAllowLinksInNewTab());
		context.setAllowRedirectActions(parentContext.getAllowRedirectActions());
		context.setContextType(SectionContext.ContextType.DASHBOARD);
		context.setExecutionContext(parentContext.getExecutionContext());
		context.setHpSectionID("");
		context.setSahiIdentifier("dashboardtable");
		context.setIsMainSearch(false);
		context.setPageSize(30);
		context.setResultsStyle(SearchDisplayStyleEnum.LIST);
		context.setResultsStyleSubType("");
		context.setReturnPage(parentContext.getReturnPageBaseUrl(), parentContext.getReturnPageMainParameters());
		context.setShowThumbnails(true);
		context.setStartIndex(1);
		context.setSupportsReturnPagePagination(false);
		context.setSupportsThumbnailSettingOverride(false);
		return context;
	}
	
	/**
	 * The context of the child item with the id in the parent's context: as getChildDisplayContext
	 * gives it, with the child's own preferences, tracked under the parent's identifier and the id.
	 */
	public static SectionContext getChildDisplayContext (SectionContext parentContext, String childId) {
		SectionContext context = getChildDisplayContext(parentContext);
		// For example, a parent identifier "p" and child id "c" give "p>c".
		context.setUserPreferenceTrackingIdentifier(parentContext.getUserPreferenceTrackingIdentifier() + ">" + childId);
		return context;
	}

	/**
	 * The type is a base page name; an empty setup is made for that provider's type ID and loaded
	 * like a stored one.
	 */
	public static Data loadEmpty (HttpServletResponse response, HttpSession session, HttpServletRequest request, ServletContext application, SectionContext context, String type, SearchTimingInfo timings, BulkLoadedWorld bulkLoadWorld) throws IOException {
		SearchInformationProviderFactory factory = SearchPagesInfoCollection.getInstance(response, session);
		SearchInformationProvider info = factory.getSearchInformationProviderByBasePageName(type);
		SearchSetupInformation setup = new SearchSetupInformation(info.getTypeID());
		SetupInfoCluster cluster = new SetupInfoCluster (setup);
		return loadCluster (response, session, request, application, context, factory, cluster, timings, bulkLoadWorld);
	}

	/**
	 * The setup JSON is read in STORAGE form, the form that save writes.
	 */
	public static Data load (HttpServletResponse response, HttpSession session, HttpServletRequest request, ServletContext application, SectionContext context, JSONObject setup, SearchTimingInfo timings, BulkLoadedWorld bulkLoadWorld) throws IOException {
		SearchInformationProviderFactory factory = SearchPagesInfoCollection.getInstance(response, session);
		SetupInfoCluster actualSetup = SearchModelReadWriteUtil.readSearchSetupInfoClusterFromJson(factory, setup, SearchDataEntryOriginEnum.STORAGE);
		return loadCluster (response, session, request, application, context, factory, actualSetup, timings, bulkLoadWorld);
	}
		
	/**
	 * The main setup uses the caller's context, while each child gets a fresh context from
	 * getChildDisplayContext, so changes made during a child's load do not reach the caller's
	 * context.
	 */
	private static Data loadCluster (HttpServletResponse response, HttpSession session, HttpServletRequest request, ServletContext application, SectionContext context, SearchInformationProviderFactory factory, SetupInfoCluster cluster, SearchTimingInfo timings, BulkLoadedWorld bulkLoadWorld) throws IOException {
		Map<String, JSONObject> mainSetupData = load(response, session, request, application, context, factory, cluster.getSetup(), timings, bulkLoadWorld);
		JSONObject setupData = mainSetupData.get("searchsetupdatajson");
		JSONObject initData = new JSONObject ();
		initData.put("config", mainSetupData.get("datajson"));
		initData.put("results", mainSetupData.get("resultsjson"));
		// The "children" objects are added only when there is at least one child setup; otherwise
		// the output has no "children" keys.
		if (cluster.getChildSetups().size() > 0) {
			JSONObject childrenSetup = new JSONObject ();
			setupData.put("children", childrenSetup);
			JSONObject childrenConfig = new JSONObject ();
			initData.getJSONObject("config").put("children", childrenConfig);
			JSONObject childrenResults = new JSONObject ();
			initData.getJSONObject("results").put("children", childrenResults);
			// The setup, config and results maps for children share the same keys, one per child
			// entry of the cluster.
			for (Map.Entry<String, SearchSetupInformation> entry : cluster.getChildSetups().entrySet()) {
				Map<String, JSONObject> childData = load (response, session, request, application, getChildDisplayContext(context), factory, entry.getValue(), timings, bulkLoadWorld);
				childrenSetup.put(entry.getKey(), childData.get("searchsetupdatajson"));
				childrenConfig.put(entry.getKey(), childData.get("datajson"));
				childrenResults.put(entry.getKey(), childData.get("resultsjson"));
			}
		}
		return new Data (setupData, initData);
	}
		
	/**
	 * Returns the map written by the front-end data, whose "searchsetupdatajson", "datajson" and
	 * "resultsjson" entries the callers read.
	 */
	private static Map<String, JSONObject> load (HttpServletResponse response, HttpSession session, HttpServletRequest request, ServletContext application, SectionContext context, SearchInformationProviderFactory factory, SearchSetupInformation setup, SearchTimingInfo timings, BulkLoadedWorld bulkLoadWorld) throws IOException {
		SearchInformationProvider info = factory.getSearchInformationProvider(setup.getSearchType());
		// The context passed in is changed here, so after loadCluster the caller's context carries
		// the main setup's type ID.
		context.setSearchType(info.getTypeID());
		SearchModelFrontEndData dataNeeded = new SearchModelFrontEndData (factory, info, setup, context);
		dataNeeded.processSetupInformation();
		// Without a bulk world the additional info is loaded right away; with one, only the
		// language is loaded now and the rest waits for BulkLoadedWorld.write.
		if (bulkLoadWorld == null) {
			dataNeeded.loadAdditionalInfo(session, response, request, application);		
		} else {
			dataNeeded.loadLanguage(session);
			bulkLoadWorld.addSetup(setup);
		}
		return dataNeeded.writeMap();
	}
	
	/**
	 * Reads the setup in FRONTEND form, strips its runtime information, and writes it in STORAGE
	 * form so load can read it back.
	 */
	public static JSONObject save (HttpServletResponse response, HttpSession session, JSONObject setup) {
		SearchInformationProviderFactory factory = SearchPagesInfoCollection.getInstance(response, session);
		SetupInfoCluster setupCluster = SearchModelReadWriteUtil.readSearchSetupInfoClusterFromJson(factory, setup, SearchDataEntryOriginEnum.FRONTEND);
		setupCluster = SearchModelUtilsShared.cleanupRuntimeInformation(setupCluster);
		return SearchModelReadWriteUtil.writeSearchSetupInfoClusterToJson(factory, setupCluster, SearchDataEntryOriginEnum.STORAGE);
	}
}
