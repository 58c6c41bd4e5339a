package com.dorviza.webcenter.search.romd;

import java.io.Serializable;
import java.util.List;

/**
 * The type-specific (ROMD) data of a document version read from its perspective file: the raw
 * values that go into the search index, and the values shown in result columns.
 */
public class LucenePerspectiveData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<NameValuePair> luceneValues;
	private final List<NameValuePair> displayValues;

	public LucenePerspectiveData(List<NameValuePair> luceneValues, List<NameValuePair> displayValues) {
		this.luceneValues = luceneValues;
		this.displayValues = displayValues;
	}

	public List<NameValuePair> getLuceneValues() {
		return luceneValues;
	}

	public List<NameValuePair> getDisplayValues() {
		return displayValues;
	}
}
