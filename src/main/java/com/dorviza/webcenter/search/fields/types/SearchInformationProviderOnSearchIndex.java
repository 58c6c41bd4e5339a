package com.dorviza.webcenter.search.fields.types;

import com.dorviza.webcenter.search.SearchConstants;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearcherTypeEnum;

import java.util.Map;

/**
 * Base of the searches that run on the search index. A subclass's init sets configApi, fields
 * and searcherConfigMap; the index ids are indexIds when set, else the ";"-separated
 * "searcherprop_indexids" of that map, and the extended ones its "searcherprop_extendedindexids".
 */
public abstract class SearchInformationProviderOnSearchIndex implements SearchInformationProvider {

	protected SearchConfigAPI configApi;

	protected final String typeID;
	protected final String basePageNameID;
	protected final String pageTitle;
	protected SearchFields fields;
	protected Map<String, String> searcherConfigMap;
	/** The ids of the indexes searched, when a subclass sets them rather than "searcherprop_indexids". */
	protected String[] indexIds;

	public SearchInformationProviderOnSearchIndex(String typeID, String basePageName, String pageTitle) {
		this.typeID = typeID;
		this.basePageNameID = basePageName;
		this.pageTitle = pageTitle;
	}

	@Override
	public String getTypeID() {
		return typeID;
	}

	@Override
	public String getBasePageName() {
		return basePageNameID;
	}

	@Override
	public String getTitle() {
		return pageTitle;
	}

	@Override
	public SearchFields getFields() {
		return fields;
	}

	@Override
	public SearchConfigAPI getConfigApi() {
		return configApi;
	}

	@Override
	public Map<String, String> getSearcherConfig() {
		return searcherConfigMap;
	}

	@Override
	public SearcherTypeEnum getSearcherType() {
		return SearcherTypeEnum.INDEXSEARCHER;
	}

	@Override
	public String[] getIndexIDs() {
		return indexIds != null ? indexIds : splitIndexIds(SearchConstants.SEARCHERPROPERTY_INDEXID);
	}

	@Override
	public String[] getExtendedIndexIDs() {
		return splitIndexIds(SearchConstants.SEARCHERPROPERTY_EXTENDEDINDEXID);
	}

	/** The ids under the key, or null when the search has none. */
	private String[] splitIndexIds(String key) {
		String ids = searcherConfigMap == null ? null : searcherConfigMap.get(key);
		return ids == null || ids.isEmpty() ? null : ids.split(";");
	}
}
