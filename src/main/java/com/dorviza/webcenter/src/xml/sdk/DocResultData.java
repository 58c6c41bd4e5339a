package com.dorviza.webcenter.src.xml.sdk;

import com.dorviza.webcenter.search.DocSearchResultData;
import com.dorviza.webcenter.search.DocVerSearchResult;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The documents and versions of an SDK search result, kept in the search's DocSearchResultData.
 */
public class DocResultData extends DocSearchResultData {

	private static final long serialVersionUID = 1L;

	public void setDocResultList(List<DocResult> docResultList) {
		setDocSearchResultList(new ArrayList<>(docResultList));
	}

	public void setDocVerResultList(List<DocVerResult> docVerResultList) {
		setDocVerSearchResultList(new ArrayList<>(docVerResultList));
	}

	/**
	 * The version results keyed by doc version object ID; only DocVerResult entries are held.
	 */
	public Hashtable<String, DocVerResult> getDocVerResultTable() {
		Hashtable<String, DocVerResult> table = new Hashtable<>();
		for (DocVerSearchResult result : getDocVerSearchResultList()) {
			if (result instanceof DocVerResult docVerResult)
				table.put(docVerResult.getDocVersion().getObjectID(), docVerResult);
		}
		return table;
	}
}
