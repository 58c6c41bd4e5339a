/*
 * Base for search providers whose type ID, base page name and title are fixed in the constructor.
 * configAPI, fields and searcherConfigMap are not set here, so their getters return null until
 * they are assigned. The default search shows and sorts by db_name, the searcher type is always
 * the generic database one, and the index IDs are read from the searcher configuration map.
 */
package com.dorviza.webcenter.search.fields.types;

import com.dorviza.webcenter.search.SearchConstants;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearcherTypeEnum;
import com.dorviza.webcenter.search.model.SearchSetupInformation;

import java.util.Map;

public abstract class FixedPageSearchInformationProvider implements SearchInformationProvider {

  protected SearchConfigAPI configAPI;

  protected final String typeID;
  protected final String basePageName;
  protected final String pageTitle;
  protected SearchFields fields;
  protected Map<String, String> searcherConfigMap;

  /**
   * Instantiates an advanced search for a fixed set of properties. The search definitions need to
   * be passed in the constructor.
   *
   * @param typeID
   * @param basePageName
   * @param pageTitle
   */
  public FixedPageSearchInformationProvider(
      final String typeID, final String basePageName, final String pageTitle) {
    this.typeID = typeID;
    this.basePageName = basePageName;
    this.pageTitle = pageTitle;
  }

  @Override
  public String getTypeID() {
    return this.typeID;
  }

  @Override
  public String getBasePageName() {
    return this.basePageName;
  }

  @Override
  public String getTitle() {
    return this.pageTitle;
  }

  @Override
  public SearchFields getFields() {
    return this.fields;
  }

  @Override
  public String getDefaultSelectedFacetId() {
    // No facet is preselected for these pages.
    return null;
  }

  /**
   * Keyword searches leave the given setup unchanged.
   */
  @Override
  public void adaptAsKeywordSearch(
      final SearchSetupInformation keywordsetup, final String keywords) {}

  @Override
  public SearchConfigAPI getConfigApi() {
    return this.configAPI;
  }

  @Override
  public SearchSetupInformation getDefaultSearch(final boolean isPublicSDKSearch) {
    // A new setup is built on each call, keyed by this provider's type ID, so callers can change
    // it without affecting later calls.
    final SearchSetupInformation setup = new SearchSetupInformation(getTypeID());
    setup.addDisplayColumn("db_name");
    setup.addSorting("db_name");
    return setup;
  }

  @Override
  public Map<String, String> getSearcherConfig() {
    return this.searcherConfigMap;
  }

  /** The ";"-separated "searcherprop_indexids" of the searcher settings, or null. */
  @Override
  public String[] getIndexIDs() {
    // The value "idx1;idx2" gives [idx1, idx2]. A missing map, a missing key or an empty value
    // gives null rather than an empty array.
    String ids = this.searcherConfigMap == null ? null : this.searcherConfigMap.get(SearchConstants.SEARCHERPROPERTY_INDEXID);
    return ids == null || ids.isEmpty() ? null : ids.split(";");
  }

  /** A fixed page searches no extended indexes. */
  @Override
  public String[] getExtendedIndexIDs() {
    return null;
  }

  @Override
  public SearcherTypeEnum getSearcherType() {
    return SearcherTypeEnum.DATABASEGENERIC;
  }
}
