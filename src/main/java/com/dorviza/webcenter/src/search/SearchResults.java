package com.dorviza.webcenter.src.search;

import com.dorviza.webcenter.renderfw.utils.TypedIdEncoding;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.shared.util.Pair;

import java.io.Serializable;
import java.util.Vector;

/**
 * One page of search hits: the typed ids of the page (see {@link TypedIdEncoding}), the 1-based
 * number of its first hit, the number of ids asked for (or returned) and the total hit count.
 */
public class SearchResults implements Serializable {

	private static final long serialVersionUID = 1L;

	private Vector<String> typedResultIds = new Vector<String>();
	private int startDoc;
	private int numDocs;
	private int numHits;

	public void setResults(Vector<String> typedResultIds) {
		this.typedResultIds = typedResultIds;
	}

	public Vector<String> getTypedResultIds() {
		return typedResultIds;
	}

	/**
	 * The type and content of each typed id of the page, in page order. Ids that are no typed ids
	 * are left out.
	 */
	public Vector<Pair<RFDataObjectTypeEnum, String>> getResults() {
		Vector<Pair<RFDataObjectTypeEnum, String>> results = new Vector<Pair<RFDataObjectTypeEnum, String>>();
		if (typedResultIds != null) {
			for (String typedId : typedResultIds) {
				Pair<RFDataObjectTypeEnum, String> resolved = TypedIdEncoding.resolve(typedId);
				if (resolved != null) {
					results.add(resolved);
				}
			}
		}
		return results;
	}

	/**
	 * The contents of the ids of one type, in page order.
	 */
	public Vector<String> getResults(RFDataObjectTypeEnum type) {
		Vector<String> results = new Vector<String>();
		for (Pair<RFDataObjectTypeEnum, String> result : getResults()) {
			if (result.getLeft() == type) {
				results.add(result.getRight());
			}
		}
		return results;
	}

	public int getStartDoc() {
		return startDoc;
	}

	public void setStartDoc(int startDoc) {
		this.startDoc = startDoc;
	}

	public int getNumDocs() {
		return numDocs;
	}

	public void setNumDocs(int numDocs) {
		this.numDocs = numDocs;
	}

	public int getNumHits() {
		return numHits;
	}

	public void setNumHits(int numHits) {
		this.numHits = numHits;
	}
}
