package com.dorviza.webcenter.search;

import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.search.SearchResults;

import java.io.Serializable;
import java.util.Vector;

/**
 * Shared holder for search results. Both fields start as empty objects, so the getters return
 * non-null unless a setter was given null.
 */
public abstract class BaseSearchResultData implements Serializable {

	/** serialVersionUID for this class. */
	private static final long serialVersionUID = 539443756724690466L;

	/** SearchResults object. */
	SearchResults searchResults = new SearchResults(); 

	/** List of restricted set */
	Vector<RestrictedSet> restrictedSetList = new Vector<RestrictedSet>();

	/**
	 * setSearchResults method, stores the search result.
	 * 
	 * @param searchResults
	 */
	public void setSearchResults(SearchResults searchResults) {
		// Stores the reference as given, so later changes to the passed object show through here.
		this.searchResults = searchResults;
	}
	
	/**
	 * getSearchResults method, fetches the search result.
	 * 
	 * @return SearchResults object value
	 */
	public SearchResults getSearchResults() {
		return searchResults ;
	}
	
	/**
	 * setRestrictedSetList method, sets the restricted list.
	 * 
	 * @param restrictedSetList
	 */
	public void setRestrictedSetList(Vector<RestrictedSet> restrictedSetList) {
		this.restrictedSetList = restrictedSetList;
	}
	
	/**
	 * getRestrictedSetList method, fetches the restricted set list.
	 * 
	 * @return Vector object
	 */
	public Vector<RestrictedSet> getRestrictedSetList() {
		return restrictedSetList;
	}
}
