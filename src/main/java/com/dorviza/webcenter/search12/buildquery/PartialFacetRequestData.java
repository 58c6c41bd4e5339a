/*
 * Collects the settings for one facet request across several builder steps and turns them into a
 * FacetRequestData with finish(). The facet id infos are fixed at construction, the public fields
 * are filled in by callers afterwards, and specific values go in through requestSpecificValue so
 * that duplicate ids are dropped.
 */
package com.dorviza.webcenter.search12.buildquery;

import com.dorviza.webcenter.search.fields.FacetIdData;
import com.dorviza.webcenter.search.model.criteria.types.FacetSelectionCriterion;
import com.dorviza.webcenter.src.search.FacetRequestData;
import com.dorviza.webcenter.src.search.SearchQuery;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class PartialFacetRequestData{
	
	public final FacetIdData[] facetIdInfos;
	
	public String[] facetIndexFields = null;
	public FacetRequestData.FacetRequestType[] facetRequestTypes = null;
	
	public List<String> componentFieldIDs = new ArrayList<String>(1);
	public int requestTopXResults = 0;
	private List<FacetRequestData.FacetRequestValue> requestSpecificValues = new ArrayList<>();
	private Set<String> requestSpecificValuesIds; // Keep track of ids inserted so not to insert twice
	public SearchQuery query = null;
	public FacetSelectionCriterion.FacetSearchOperator queryOperator = FacetSelectionCriterion.FacetSearchOperator.OR;
	
	public PartialFacetRequestData(List<FacetIdData> facetIdInfos) {
		super();
		this.facetIdInfos = facetIdInfos.toArray(new FacetIdData[facetIdInfos.size()]);
		// Sized to match facetIdInfos, so slot i holds the request type for facetIdInfos[i]; the
		// slots stay null until a caller fills them.
		facetRequestTypes = new FacetRequestData.FacetRequestType[facetIdInfos.size()];
		requestSpecificValuesIds = new HashSet<String>();
	}

	/**
	 * Uses the id set as a guard, so the first value added for an id is kept and any later value
	 * with the same id is ignored, even if its other data differs.
	 */
	public void requestSpecificValue(FacetRequestData.FacetRequestValue value){
		if(!requestSpecificValuesIds.contains(value.id)){
			requestSpecificValues.add(value);
			requestSpecificValuesIds.add(value.id);
		}
	}
	
	/**
	 * Builds the sub facet id array in the same order as facetIdInfos, so it lines up with
	 * facetRequestTypes, and copies the lists into arrays, so values added after this call do not
	 * reach the returned data.
	 */
	public FacetRequestData finish() {
		String[] facetedFieldIDs = new String[facetIdInfos.length]; 
		for(int i=0;i<facetIdInfos.length;i++){
			facetedFieldIDs[i] = facetIdInfos[i].getSubFacetId();
		}
		return new FacetRequestData(facetedFieldIDs, facetRequestTypes, facetIndexFields, componentFieldIDs.toArray(new String[componentFieldIDs.size()]), requestTopXResults, requestSpecificValues.toArray(new FacetRequestData.FacetRequestValue[requestSpecificValues.size()]), query, queryOperator);
	}
	
}
