/*
 * Builds a static search field group named FACETS that holds one frozen facet field, db_facet, and
 * turns a search setup into a plain keyword search. The field is set up through its setters, then
 * frozen, then added to the group that is returned. It opts out of view lists, batch actions, the
 * design panel and sorting. The keyword method replaces any db_keyword criteria in the setup's
 * criteria list with one new text criterion that carries the given keywords.
 */
package com.dorviza.webcenter.search.fields.types.groups;

import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.InstancingTypeEnum;
import com.dorviza.webcenter.search.fields.LabelEntry;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldExcelType;
import com.dorviza.webcenter.search.fields.SearchFieldGroup;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.search.model.criteria.types.TextSearchCriterion;

/** Utilities to build the facet search field group */
public class FacetSearchFieldGroupUtil
{
	/** Build a fake facet search field group, so that this can be added to the search */
	public static SearchFieldGroup makeFacetSearchFieldGroup()
	{
		StaticSearchFieldGroup facetGroup = new StaticSearchFieldGroup("FACETS", "FIELDGROUP_FACETS");
		
		SearchField facetField = new SearchField("db_facet");
		facetField.setSectionSpecificFieldId("db_facet");
		facetField.setSection(SearchFieldSectionEnum.NORMAL);
		facetField.setCellDisplayType(null);
		facetField.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);
		facetField.setSearchCriterionType(SearchCriterionConfig.FACET);
		facetField.setParameterFieldType("Preference");
		facetField.setColumnDisplayLabelEntry(LabelEntry.makeStaticStringLabelEntry("Facet"));
		facetField.setInstancingType(InstancingTypeEnum.MULTI_FIELD_SINGLE_SELECTION);
		facetField.setDataType(SearchFieldDataType.NONE);
	
		facetField.setSupportsViewList(false);
		facetField.setSupportsBatchActions(false);
		facetField.setSupportsDesignPanel(false);
		facetField.setSupportsSorting(false);

		// Freezing comes after every setter call, so the field is fully configured before it is
		// frozen and handed to the group.
		facetField.freeze();
		
		facetGroup.add(facetField);
		
		return facetGroup;
		
	}
	
	/** Turn a search setup into a basic keyword search */
	public static void adaptAsKeywordSearchDefault(SearchSetupInformation keywordsetup, String keywords)
	{
		// removeById drops every db_keyword entry, so after the add exactly one remains for that
		// id; for example, a list holding two keyword criteria ends with only the new one,
		// appended at the end.
		keywordsetup.getCriteriaList().removeById("db_keyword");
		TextSearchCriterion keywordcriterion = new TextSearchCriterion("db_keyword");
		keywordsetup.getCriteriaList().addCriterion(keywordcriterion);
		keywordcriterion.getValue().setValue(keywords, false);
	}	
	
	
}
