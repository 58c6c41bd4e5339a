/*
 * Declares the data calls behind a rendering framework. These run searches from a
 * SearchSetupInformation and an execution context, and fetch results of an existing search by its
 * id. They also save edit forms, resolve smart names in a setup, load deep-copy document trees as
 * XML, and read the server time zone and all S2 applications. Several calls take an int options
 * argument whose meaning is left to the implementation.
 */
package com.dorviza.webcenter.renderfw;

import com.dorviza.webcenter.applications.S2Application;
import com.dorviza.webcenter.renderfw.deepcopyloading.LoadDeepCopyTreeRequest;
import com.dorviza.webcenter.renderfw.editing.EditFormSubmit;
import com.dorviza.webcenter.renderfw.editing.SaveFeedback;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingConfiguration;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.runtime.VisibleColumns;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.src.search.SearchResults;
import com.dorviza.webcenter.src.search.UninitializedSearcherRemoteException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.Vector;

public interface RenderFrameworkDataApi {
	public static final String JNDI_NAME = "RenderFrameworkDataApi";

	/**
	 * Both search calls may throw UninitializedSearcherRemoteException as well as
	 * WebCenterRemoteException, so callers must handle both.
	 */
	public SearchResults search(String sessionId, SearchSetupInformation setupInfo,
			SearchExecutionContext searchExecutionContext, int maxResults,
			int options, int spellchecks)
			throws WebCenterRemoteException,
			UninitializedSearcherRemoteException;

	public SearchResultsData searchWithResults(String sessionId, SearchSetupInformation setupInfo,
			SearchExecutionContext searchExecutionContext,
			VisibleColumns liveModeVisibleColumns, int maxResults,
			boolean withFacets, int options, int spellchecks,
			boolean FTSxSeparately) throws WebCenterRemoteException,
			UninitializedSearcherRemoteException;

	/**
	 * Takes the id of an existing search instead of a setup, so its results can be fetched with
	 * other visible columns, column order and conditional formatting.
	 */
	public SearchResultsData getResults(String sessionId, String pSearchId,
			VisibleColumns liveModeVisibleColumns,
			Vector<String> orderedVisibleColumnNames, SearchConditionalFormattingConfiguration conditionalFormatting,
			int options, boolean FTSxSeparately) throws WebCenterRemoteException;

	public SaveFeedback saveForm(String objectId, EditFormSubmit submit,
			int options) throws WebCenterRemoteException;

	/**
	 * Returns a SearchSetupInformation built from the requested one and declares no checked
	 * exceptions, unlike the search calls.
	 */
	public SearchSetupInformation resolveSmartNames(String sessionId,
			SearchExecutionContext searchExecutionContext,
			SearchSetupInformation requestedSSI, int options);

	/**
	 * @return "toks" clientside token name -> "xmls" : document tree as XML
	 */
	public String loadDeepCopyDocTrees(String objId,
			List<LoadDeepCopyTreeRequest> clientsideToksAndObjIds);
	
	public String getServerTimezone(String userSessionId);
	
	/**
	 * For "in-page" search on server side
	 */
	public SearchResultsData searchInPageContentIndex(String query, int maxResults, String searchId, Vector<String> orderedVisibleColumnNames);
	
	public List<S2Application> getAllS2Applications();

}
