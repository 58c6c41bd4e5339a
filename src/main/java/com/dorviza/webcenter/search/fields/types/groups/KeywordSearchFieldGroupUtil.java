/*
 * Builds a static search field group named KEYWORD that holds one frozen db_keyword text field,
 * and turns a search setup into a plain keyword search. Setters configure the field, freeze()
 * follows the last setter, and only then is the field added to the returned group. Of the four
 * support flags, only the design panel is enabled.
 */
package com.dorviza.webcenter.search.fields.types.groups;

import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.LabelEntry;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldExcelType;
import com.dorviza.webcenter.search.fields.SearchFieldGroup;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchQueryInterpretationModeEnum;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.search.model.criteria.types.TextSearchCriterion;

/** Utilities in relation to keyword search field group */
public class KeywordSearchFieldGroupUtil
{
	/** Make a default keyword field groups */
	public static SearchFieldGroup makeDefaultKeywordSearchFieldGroup()
	{
		StaticSearchFieldGroup keywordGroup = new StaticSearchFieldGroup("KEYWORD", "FIELDGROUP_KEYWORDS");
		
		SearchField keywordfield = new SearchField("db_keyword");
		
		keywordfield.setSectionSpecificFieldId("db_keyword");
		keywordfield.setSection(SearchFieldSectionEnum.NORMAL);
		// Reads the section-specific id set two lines above, so the index searching key becomes
		// db_keyword; placed before that setter, it would copy whatever the constructor left
		// there.
		keywordfield.setIndexSearchingKey(keywordfield.getSectionSpecificFieldId());
		keywordfield.setCellDisplayType(null);
		keywordfield.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);
		keywordfield.setSearchCriterionType(SearchCriterionConfig.TEXT(true, SearchQueryInterpretationModeEnum.DEFAULT, false));
		keywordfield.setParameterFieldType("text");
		keywordfield.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SEARCHKEYWORDS"));
		keywordfield.setDataType(SearchFieldDataType.TEXT);
		
		keywordfield.setSupportsViewList(false);
		keywordfield.setSupportsBatchActions(false);
		keywordfield.setSupportsDesignPanel(true);
		keywordfield.setSupportsSorting(false);

		keywordfield.freeze();
		
		keywordGroup.add(keywordfield);
		
		return keywordGroup;
	}
	
	
	/** Turn a search setup into a basic keyword search */
	public static void adaptAsKeywordSearchDefault(SearchSetupInformation keywordsetup, String keywords)
	{
		// Removing every db_keyword criterion first leaves exactly one after the add; for example,
		// a list holding two keyword criteria ends with only the new one for that id.
		keywordsetup.getCriteriaList().removeById("db_keyword");
		TextSearchCriterion keywordcriterion = new TextSearchCriterion("db_keyword");
		keywordsetup.getCriteriaList().addCriterion(keywordcriterion);
		// The value is set after the criterion is added, and the list holds the same object
		// reference, so the keywords still reach the stored criterion.
		keywordcriterion.getValue().setValue(keywords, false);
	}
	
}
