package com.dorviza.webcenter.search.fields.types;

import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearcherTypeEnum;
import com.dorviza.webcenter.search.model.SearchSetupInformation;

import java.util.Map;

/**
 * Base of the searches that run on one database table, named with the other searcher settings
 * in searcherConfigMap. A subclass's init sets configAPI, fields and searcherConfigMap. They
 * use no search index and preselect no facet.
 */
public abstract class SearchInformationProviderOnDatabase implements SearchInformationProvider {

	protected SearchConfigAPI configAPI;

	protected final String typeID;
	protected final String basePageName;
	protected final String pageTitle;
	protected SearchFields fields;
	protected Map<String, String> searcherConfigMap;

	public SearchInformationProviderOnDatabase(String typeID, String basePageName, String pageTitle) {
		this.typeID = typeID;
		this.basePageName = basePageName;
		this.pageTitle = pageTitle;
	}

	@Override
	public String getTypeID() {
		return typeID;
	}

	@Override
	public String getBasePageName() {
		return basePageName;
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
		return configAPI;
	}

	@Override
	public Map<String, String> getSearcherConfig() {
		return searcherConfigMap;
	}

	@Override
	public SearcherTypeEnum getSearcherType() {
		return SearcherTypeEnum.DATABASEGENERIC;
	}

	@Override
	public String getDefaultSelectedFacetId() {
		return null;
	}

	@Override
	public String[] getIndexIDs() {
		return null;
	}

	@Override
	public String[] getExtendedIndexIDs() {
		return null;
	}

	/** Keyword search is not adapted, so the setup is left as given. */
	@Override
	public void adaptAsKeywordSearch(SearchSetupInformation keywordsetup, String keywords) {
	}

	/** A new setup on each call that shows and sorts by db_name. */
	@Override
	public SearchSetupInformation getDefaultSearch(boolean isPublicSDKSearch) {
		SearchSetupInformation setup = new SearchSetupInformation(getTypeID());
		setup.addDisplayColumn("db_name");
		setup.addSorting("db_name");
		return setup;
	}
}
