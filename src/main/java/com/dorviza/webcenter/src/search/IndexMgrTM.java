/*
 * Declares search calls for a session: search returns SearchResults, searchWithResults returns
 * SearchResultsData, and getResults fetches results again by a search id string. Each search call
 * can throw UninitializedSearcherRemoteException, a subclass of WebCenterRemoteException, so a
 * caller wanting to treat it apart must catch it before the parent type. It also declares dropdown
 * value collection for named fields and a list of search fields built for an ordered locale array.
 */
package com.dorviza.webcenter.src.search;

import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntry;
import com.dorviza.webcenter.search.model.SearchDisplayColumns;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.shared.util.Pair;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public interface IndexMgrTM {
	final static String JNDI_NAME = "webcenter/ejb/IndexMgrTM";
	
	public SearchResults search(String pid_session, SearchSetupInformation _ssi, SearchExecutionContext sec, final int maxItemsPerPage, final int minScore, final int maxTokenWordCount) throws WebCenterRemoteException, UninitializedSearcherRemoteException;
	/**
	 * Same parameters as the overload above plus a trailing boolean; callers pick the overload by
	 * arity.
	 */
	public SearchResults search(String pid_session, SearchSetupInformation _ssi, SearchExecutionContext sec, final int maxItemsPerPage, final int minScore, final int maxTokenWordCount, boolean b_translation_context) throws WebCenterRemoteException, UninitializedSearcherRemoteException;
	public SearchResultsData searchWithResults(String pid_session, SearchSetupInformation _ssi, SearchExecutionContext sec, final int maxItemsPerPage, Set<String> lstExtraCustomFields, boolean uses_folder_location_names, 
			final int minScore, final int maxTokenWordCount, boolean tVisibleStrings) throws WebCenterRemoteException, UninitializedSearcherRemoteException;
	/**
	 * Adds bUseDraftState after the same nine parameters as the overload above.
	 */
	public SearchResultsData searchWithResults(String pid_session, SearchSetupInformation _ssi, SearchExecutionContext sec, final int maxItemsPerPage, Set<String> lstExtraCustomFields, boolean uses_folder_location_names, 
			final int minScore, final int maxTokenWordCount,boolean tVisibleStrings, boolean bUseDraftState) throws WebCenterRemoteException, UninitializedSearcherRemoteException;

	
	
	/**
	 * Throws only WebCenterRemoteException, not the uninitialized-searcher subtype named on the
	 * search calls.
	 */
	public SearchResultsData getResults(String _xp_id_session, String _s_search_id,SearchDisplayColumns pColumns,
			Vector<String>pHitsToUpdateModel, boolean _b_update_modified_columns) throws WebCenterRemoteException;
	/**
	 * Extends the overload above with a sort criteria string and a second update flag.
	 */
	public SearchResultsData getResults(String _xp_id_session, String _s_search_id,SearchDisplayColumns pColumns,
			Vector<String>pHitsToUpdateModel, boolean _b_update_modified_columns, String pSortCriteria, boolean _b_update_modified_content) throws WebCenterRemoteException;

	/**
	 *  method used to populate search field's datamodel with Projects, Extensions of value list search type
	 * @param pid_session - user session Id
	 * @param pFieldsToCollectFor - fields to collect datasources for
	 * @return datamodel with values
	 */
	Map<String,List<SearchFieldDropdownEntry>> collectValueListAppServer(String pid_session, Set<String> pFieldsToCollectFor);

	/**
	 * Takes locales as an array in a given order; the returned pairs keep a string beside each
	 * SearchField.
	 */
	List<Pair<String, SearchField>> getROMDSearchFields(final String[] localesOrdered );

}
