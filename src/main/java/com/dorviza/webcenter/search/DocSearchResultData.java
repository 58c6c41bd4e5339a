package com.dorviza.webcenter.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Holds document and document-version results. Both lists start empty, and the setters keep the
 * given list reference, not a copy.
 */
public class DocSearchResultData extends BaseSearchResultData implements Serializable {

	/** serialVersionUID for this class. */
	private static final long serialVersionUID = 2409628057376218956L;
	
	/** List of document search result. */
	List<DocSearchResult> docSearchResultList = new ArrayList<DocSearchResult>();

	/** List of document version search result. */
	List<DocVerSearchResult> docVerSearchResultList = new ArrayList<DocVerSearchResult>();
	
	/**
	 * setDocSearchResultList method, sets doc search result
	 * 
	 * @param docSearchResultList
	 */
	public void setDocSearchResultList(List<DocSearchResult> docSearchResultList) {
		this.docSearchResultList = docSearchResultList;
	}

	/**
	 * getDocSearchResultList method, fetches the list of search result.
	 * 
	 * @return List<DocSearchResult> object
	 */
	public List<DocSearchResult> getDocSearchResultList() {
		return docSearchResultList;
	}

	/**
	 * setDocVerSearchResultList method, sets the doc version search result
	 * 
	 * @param docVerSearchResultList
	 */
	public void setDocVerSearchResultList(List<DocVerSearchResult> docVerSearchResultList) {
		this.docVerSearchResultList = docVerSearchResultList;
	}
	
	/**
	 * getDocVerSearchResultList method, fetches the list of doc version search result.
	 * 
	 * @return List<DocVerSearchResult>
	 */
	public List<DocVerSearchResult> getDocVerSearchResultList() {
			return docVerSearchResultList;
	}

	/**
	 * getDocVerSearchResultTable method, fetches doc version search results keyed by doc version object ID.
	 * 
	 * @return
	 */
	public Hashtable<String,DocVerSearchResult> getDocVerSearchResultTable() {
		// Keyed by doc version object ID. A later entry with the same ID replaces an earlier one.
		// Hashtable rejects null keys, so every entry needs a doc version with a non-null object
		// ID.
		Hashtable<String,DocVerSearchResult> docVerSearchResultTable = new Hashtable<String,DocVerSearchResult>(docVerSearchResultList.size());
		for (DocVerSearchResult docVerSearchResult: docVerSearchResultList) {
			docVerSearchResultTable.put(docVerSearchResult.getDocVersion().getObjectID(), docVerSearchResult);
		}
		return docVerSearchResultTable;
	}
}
