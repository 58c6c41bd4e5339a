package com.dorviza.webcenter.renderfw.searchers.impl.searchindex;

import com.dorviza.webcenter.search.fields.FacetIdData;
import com.dorviza.webcenter.search.model.criteria.types.FacetSelectionCriterion.FacetSearchOperator;
import com.dorviza.webcenter.src.search.FacetRequestData;
import com.dorviza.webcenter.src.search.FacetRequestData.FacetRequestType;
import com.dorviza.webcenter.src.search.FacetRequestData.FacetRequestValue;
import com.dorviza.webcenter.src.search.SearchQuery;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects the facet request settings for one query and builds the {@link FacetRequestData} from them.
 */
final class PartialFacetRequestData {
  public final FacetIdData[] facetIdInfos;
  public String[] facetIndexFields = null;
  public FacetRequestType[] facetRequestTypes = null;
  public List<String> componentFieldIDs = new ArrayList<>(1);
  public int requestTopXResults = 0;
  private List<FacetRequestValue> requestSpecificValues = new ArrayList<>();
  private Set<String> requestSpecificValuesIds;
  public SearchQuery query = null;
  public FacetSearchOperator queryOperator = FacetSearchOperator.OR;

  public PartialFacetRequestData(List<FacetIdData> facetIdInfos) {
    // The array length also sizes facetRequestTypes, which callers fill by the same index.
    this.facetIdInfos = facetIdInfos.toArray(new FacetIdData[facetIdInfos.size()]);
    facetRequestTypes = new FacetRequestType[facetIdInfos.size()];
    requestSpecificValuesIds = new HashSet<>();
  }

  /** add a child to the facet, which should be searched too.
   * we can do a check to see if that child already exists. If it does, we only have to put it there once.
   * */
  public void requestSpecificValue(FacetRequestValue value) {
    // Values are deduplicated by id. The first value with a given id is kept, and later ones are
    // ignored even if other fields differ. Insertion order is preserved.
    if (!requestSpecificValuesIds.contains(value.id)) {
      requestSpecificValues.add(value);
      requestSpecificValuesIds.add(value.id);
    }
  }

  public FacetRequestData finish() {
    String[] facetedFieldIDs = new String[facetIdInfos.length];
    for (int i = 0; i < facetIdInfos.length; i++) {
      // finish passes each facet's sub-facet id. facetIndexFields is passed as set, and may still
      // be null.
      facetedFieldIDs[i] = facetIdInfos[i].getSubFacetId();
    }
    return new FacetRequestData(facetedFieldIDs, facetRequestTypes, facetIndexFields, componentFieldIDs.toArray(new String[componentFieldIDs.size()]),
                                this.requestTopXResults, requestSpecificValues.toArray(new FacetRequestValue[requestSpecificValues.size()]), query,
                                queryOperator);
  }

}
