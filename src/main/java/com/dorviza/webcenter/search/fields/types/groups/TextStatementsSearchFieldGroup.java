package com.dorviza.webcenter.search.fields.types.groups;

import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldExcelSection;
import com.dorviza.webcenter.search.fields.SearchFieldExcelType;
import com.dorviza.webcenter.search.fields.SearchFieldFilter;
import com.dorviza.webcenter.search.fields.SearchFieldGroup;
import com.dorviza.webcenter.search.fields.SearchFieldGroupTag;
import com.dorviza.webcenter.search.fields.SearchFieldInstancingType;
import com.dorviza.webcenter.search.fields.SearchFieldSDKRenderType;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchPublicFieldIdReverseLookupTypeEnum;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.search.model.instanceconfig.SearchInstanceConfigDataTypeEnum;
import com.dorviza.webcenter.search.model.io.referenceremapping.RemapErrorHandler;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchDependenciesRemapData;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.dorviza.webcenter.textcontent.TextContentLanguage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class TextStatementsSearchFieldGroup extends AbstractSearchFieldGroup {
	private static final long serialVersionUID = -824970281553027929L;
	
	private int excelOrder;
	/**
	 * Splitting on an escaped dot gives the four segments that public ids are matched against one
	 * by one; the public id must have exactly one more segment, holding the language and content
	 * type.
	 */
	private String publicidprefix[] ="doc.content.textcontent.statements".split("\\."); //this is actually a RegExp
	public static final String TEXTCONTENTGROUPID = "textcontentgroup";
	private final String ANY_LANG_DESC_STR = "LABEL_ANY_LANGUAGE";
	private String prefix="textcontent_"; //the same text content translations (published and master) is processed for  all available text content languages
	public TextStatementsSearchFieldGroup(SearchConfigAPI api,int nextROMDExcelOrder,boolean visible) {
		super(TEXTCONTENTGROUPID,api, visible);
		excelOrder = nextROMDExcelOrder;
	}
	
	@Override
	public String getGroupTranslationKey() {
		return "FIELDGROUP_TEXTCONTENT"; 
	}
	
	/**
	 * Returns language code, content type and the rest of the id, or null if the id lacks the
	 * prefix or any content type marker. For example, "textcontent_fr_Any_x" gives ("fr", "Any",
	 * "_x"), and "textcontent_en_Master" gives ("en", "Master", ""). The suffix starts right after
	 * the content type, so a non-empty suffix keeps its leading underscore.
	 */
	private Triplet<String,String,String> splitFieldId(String fieldId)
	{
		if(fieldId.startsWith(prefix))
		{
			fieldId=fieldId.substring(prefix.length());
			int indexOfMaster=fieldId.indexOf("_Master");
			int indexOfAny=fieldId.indexOf("_Any");
			int indexOfTranslated=fieldId.indexOf("_Translated");
			if(indexOfMaster!=-1 || indexOfAny!=-1 || indexOfTranslated!=-1)
			{
				// The language code ends at the first-placed content type marker.
				if(indexOfMaster==-1){indexOfMaster=Integer.MAX_VALUE;}
				if(indexOfAny==-1){indexOfAny=Integer.MAX_VALUE;}
				if(indexOfTranslated==-1){indexOfTranslated=Integer.MAX_VALUE;}
				int indexOfFirst=Math.min(indexOfMaster, Math.min(indexOfTranslated, indexOfAny));
				String langCode=fieldId.substring(0,indexOfFirst);
				String contentType="Any";
				if(indexOfFirst==indexOfMaster){contentType="Master";}
				if(indexOfFirst==indexOfTranslated) {contentType="Translated";}
				String suffix=fieldId.substring(langCode.length()+1+contentType.length());
				return new Triplet<String, String, String>(langCode, contentType, suffix);
			}
		}
		return null;
	}
	
	/**
	 * Fuzzify a language code (replace dashes and lower case it)
	 */
	public static final String fuzzifyLangCode(String langCode) {
		// For example, "en-US" becomes "enus". Codes that differ only by dashes or case map to the
		// same field id.
		return langCode.replace("-", "").toLowerCase();
	}
	
	private String buildFieldId(String fuzzyLangCode,String contentType) { 
		return prefix+fuzzyLangCode+"_"+contentType;
	}
	
	/**
	 * Returns null for an unknown content type, for a language code that is not already fuzzified
	 * (except "smartName"), or for a fuzzy code no text content language matches. "lang" and
	 * "smartName" need no language object.
	 */
	private SearchField makeFieldById(String fuzzyLangCode, String contentType, TextContentLanguage languageObject) {
		// REMARK: we have two sources of information: languageObject and fuzzyLangCode
		//         yes we need both!
		
		// Problem: we're only working with the fuzzy language code here
		// reverse fuzzifying isn't trivial,
		// so we get the language object from the API
		
		if (!fuzzifyLangCode(fuzzyLangCode).equals(fuzzyLangCode) &&
			!"smartName".equals(fuzzyLangCode)) {
			return null;
		}
			
		int excelOrderInGroup;
		
		// Excel order is excelOrder plus the content type slot, plus 0 for "lang", 3 for
		// "smartName", or 6 + langIndex*3 for a real language. For example, with excelOrder 100, a
		// Master field for language index 2 gets 100 + 1 + 6 + 6 = 113.
		if ("Any".equals(contentType)) {
			excelOrderInGroup = 0 + excelOrder;
		} else if ("Master".equals(contentType)) {
			excelOrderInGroup = 1 + excelOrder;
		} else if ("Translated".equals(contentType)) {
			excelOrderInGroup = 2 + excelOrder;
		} else {
			// Not Any/master/translated
			return null;
		}
		
		
		LabelEntry languageDescLableEntry;
		String realLanguageCode;
		String originalLanguageCode;
		boolean rightToLeft;
		String fontFamily;
		
		if ("lang".equals(fuzzyLangCode) || "smartName".equals(fuzzyLangCode) ) {
			// Language-independent fields are placed at the front
			languageDescLableEntry = LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", ANY_LANG_DESC_STR);
			realLanguageCode = "any";
			originalLanguageCode = null;
			rightToLeft = false;
			fontFamily = null;
			excelOrderInGroup = excelOrderInGroup + ("lang".equals(fuzzyLangCode) ? 0 : 3);
			
		} else {
			if (languageObject == null)
				languageObject = api.getTextContentLanguageByFuzzyLangCode(fuzzyLangCode);
			
			if (languageObject == null)
				// Not a valid content language
				return null;
			
			languageDescLableEntry = LabelEntry.makeStaticStringLabelEntry( languageObject.getDescriptor());
			realLanguageCode = languageObject.getLanguageCode();
			originalLanguageCode = languageObject.getLanguageCode();
			rightToLeft = "rtl".equalsIgnoreCase(languageObject.getDirection());
			fontFamily = languageObject.getFontFamily();
			
			int langIndex = 0;
			// A language index that is not a number falls back to 0, so that language shares Excel
			// slots with language index 0.
			try {
				langIndex = Integer.parseInt(languageObject.getLanguagIndex());
			} catch (NumberFormatException nfe) { }
			
			// We ensure there is 6 free slots for properly ordered fields
			excelOrderInGroup = excelOrderInGroup + 6 + langIndex*3;
		}
		
		// Label
		LabelEntry[] labelNames = new LabelEntry[] { null, null, null };
		
		if ("Master".equals(contentType)) {
			
			labelNames[0] = LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_DOCUMENT_TEXTCONTENT_MASTER");
			labelNames[1] = LabelEntry.makeStaticStringLabelEntry(": ");
			
		} else if ("Translated".equals(contentType)) {
			
			labelNames[0] = LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_DOCUMENT_TEXTCONTENT_TRANSLATED");
			labelNames[1] = LabelEntry.makeStaticStringLabelEntry(": ");
			
		} else {
			// When querying on "any", we only have one section
			// to get that effect we set the prefix/suffix empty 
			
			labelNames[0] = LabelEntry.makeStaticStringLabelEntry("");
			labelNames[1] = LabelEntry.makeStaticStringLabelEntry("");
		}
		
		labelNames[2] = languageDescLableEntry;
		
		
		// Creating the field
		SearchField searchField = new SearchField(buildFieldId(fuzzyLangCode, contentType));

		// Searching uses the section-specific id, while sorting uses the plain field id.
		searchField.setIndexSearchingKey("db_romd_text_"+ searchField.getSectionSpecificFieldId());
		searchField.setIndexSortingKey("db_romd_text_"+ searchField.getFieldId());
		searchField.setLabel(labelNames);
		
		searchField.setCellDisplayType("textcontent");
		searchField.addConfiguratorType("textcontent_discussion");
		searchField.addPreviewer("discussionCount");
		
		
		searchField.setExcelDisplayOrder (SearchFieldExcelSection.BASIC_ROMD, excelOrderInGroup);

		searchField.setDataType(SearchFieldDataType.TEXT);
		searchField.setCellDisplayTypeSDK(SearchFieldSDKRenderType.TEXTCONTENT_STATEMENT);
		searchField.setCellDisplayTypeExcel(SearchFieldExcelType.HTMLASRICHTEXT);
		searchField.setSearchCriterionType(SearchCriterionConfig.TEXTCONTENT);
		
		
		searchField.setFilterType("textcontent");
		searchField.setDisplayOption("langcode",realLanguageCode);
		searchField.setDisplayOption("translationtype",contentType);
		searchField.setDisplayOption("righttoleft", rightToLeft ? "1" : "0");
		searchField.setDisplayOption("fontFamily", fontFamily);
		
		if ("lang".equals(fuzzyLangCode) && "Any".equals(contentType)) {
			searchField.setDisplayOption("noSupportForAny", "1"); //special case, we do not support sorting on any any
		} else if (!"lang".equals(fuzzyLangCode)) {
			// For "smartName" this value is replaced further down with the id for "smartname".
			searchField.setDisplayOption("lastupdatedfieldid", TextStatementModifiedFieldGroup.generateFieldId(fuzzyLangCode));
		}
		
		searchField.setSupportsLabel(true);
		
		searchField.addConfiguratorType("textcontentlanguage");
		searchField.setEditorForInlineEditing("contentelementwidget");
		searchField.setHandlerForInlineEditing("pcmmodel");
		searchField.addPreviewer("pcmreadonly_statement");
		
		searchField.setSection(SearchFieldSectionEnum.NORMAL);
		searchField.setFieldTag(SearchFieldGroupTag.PCM);
		
		searchField.addExternalDependencyId(SearchFieldDatabaseReference.ROMD, "textcontent.statement$"+searchField.getFieldId());
		
		searchField.setExcelCellMultiline(true);
		
		
		searchField.setSupportsDesignPanel(true);
		
		// FIXME messy implementation of searchField.getDocversion() and searchField.getLanguage(..)
		searchField.getDataDescription().describe("docversion", searchField.getSectionSpecificFieldId(), null);
		
		
		searchField.setSupportsEditing(true);
		searchField.setSupportsEditingFormOnly(true);
		
		// The "lang" fields are search criteria only: no sorting, list view or editing, and no PCM
		// language dependency.
		if ("lang".equals(fuzzyLangCode)) {
			searchField.setSupportsSorting(false);
			searchField.setSupportsViewList(false);
			searchField.setSupportsEditing(false);
		} else {
			searchField.setSupportsSorting(true);
			searchField.setSupportsViewList(true);
			
			searchField.addExternalDependencyId(SearchFieldDatabaseReference.PCM_LANGUAGE, originalLanguageCode);
			
			searchField.setRuleType(ConditionType.HTML,"value");
		}
		if ("smartName".equals(fuzzyLangCode)) {
			// The "%" in the pattern stands for the language part of the field id. For example,
			// "textcontent_%_Master".
			searchField.setDisplayOption("identityfieldpattern", prefix + "%_" + contentType);
			searchField.setDisplayOption("lastupdatedfieldid", TextStatementModifiedFieldGroup.generateFieldId("smartname"));
			searchField.setInstancingType ( SearchFieldInstancingType.MULTI_INFORMATION_MULTI_CONFIGURATION);
			searchField.setInstanceConfigDataType( SearchInstanceConfigDataTypeEnum.SMARTNAMEDFIELDIDENTITY);
			
			searchField.setSupportsSorting(false);
			searchField.setRuleType(null, null);
			searchField.setSupportsLabel(false);
			searchField.setSupportsEditing(false);
		}
		
		searchField.setAvailableInScopes(new String[]{"search_only"});
		return searchField;
	}
	
	@Override
	public String lookupFieldIdByPublicFieldId(List<String> publicid) {
		if(publicid.size()!=publicidprefix.length+1)
		{
			return null;
		}
		for(int i=0;i<publicidprefix.length;i++)
		{
			if(!publicid.get(i).equals(publicidprefix[i]))
			{
				return null;
			}
		}
		String dynamicinfo=publicid.get(publicidprefix.length).toLowerCase();
		String dynamicPart[] = dynamicinfo.split(";");
		String languageCode="any";
		String contentType ="any";
		if(dynamicPart.length > 0){
			languageCode = dynamicPart[0];
		}
		if(dynamicPart.length > 1){
			contentType = dynamicPart[1];
		}
		if ("any".equals(languageCode)) {
			languageCode = "lang";
		}
		else{
			languageCode = TextStatementsSearchFieldGroup.fuzzifyLangCode(languageCode);
		}		
		if("master".equals(contentType))
		{
			contentType="Master";
		}
		else if("translated".equals(contentType))
		{
			contentType="Translated";
		}
		else //takes the "any" or any value not supported.
		{
			contentType="Any";
		}
		return buildFieldId(languageCode,contentType);
	}

	
	@Override
	public String lookupPublicFieldIdByFieldId(String fieldid,
			SearchPublicFieldIdReverseLookupTypeEnum lookupType) {
		SearchField field = getFieldById(fieldid);
		if(field != null && field.getSearchInstanceConfigDataType() == SearchInstanceConfigDataTypeEnum.SMARTNAMEDFIELDIDENTITY)
		{
			// do not support public field equivalent to re-work identity
			return null;
		}
		
		// The field id has the form "textcontent_<lang>_<type>", so part 2 is the content type.
		// For example, "textcontent_enus_Master" gives
		// "doc.content.textcontent.statements[en-US;master]". The language is taken from the
		// field's display option, which keeps the real code rather than the fuzzy one.
		if(field!=null && (lookupType == SearchPublicFieldIdReverseLookupTypeEnum.DOCS || lookupType == SearchPublicFieldIdReverseLookupTypeEnum.NAME)){
			String sectionIdParts[] = fieldid.split("_");

			String languageDoc = field.getDisplayOption("langcode");
			String contentType = sectionIdParts[2].toLowerCase();
			
			String publicidprefixstr = StringUtils.join(publicidprefix,'.');
			return publicidprefixstr+"["+languageDoc+";"+contentType+"]";
		}
		//public_id does not take into account the instance_id nor the section. just returns.
		return null;
	}

	@Override
	public int compareNaturalOrder(String fieldIdA,String fieldIdB){
		//FIXME check consistency of search fields subgroup clonning
		return 0;
	}

	@Override
	public SearchField getFieldById(String fieldId) {
		Triplet<String, String, String> fieldSplit = splitFieldId(fieldId);
		// Only an exact field id with nothing after the content type yields a field.
		if(fieldSplit != null && !com.dorviza.util.StringUtils.checkForValue(fieldSplit.getC())){ //no more information is set in key
			return makeFieldById(fieldSplit.getA(), fieldSplit.getB(), null);
		}
		else
		{
			return null;
		}		
	}

	@Override
	public SearchField lookupFieldBySectionAndLocalFieldName(
			SearchFieldSectionEnum section, String localFieldName) {
		if(section!=SearchFieldSectionEnum.NORMAL) return null;
		return getFieldById(localFieldName); //section does not define any info, using just the generated.			
	}

	@Override
	public Pair<String, String> findFieldIdPrefixInString(String prefixedString) {
		// Find the matching field id which is a prefix for the supplied string
		// e.g. for the text content group the fieldId "textcontent_en_Any" would match "textcontent_en_Any_some_suffix"
		// NOTE: that is if "textcontent_en_Any"is a valid field (languageCode is valid)
		
		Triplet<String, String, String> fieldSplit = splitFieldId(prefixedString);
		if(fieldSplit != null)
		{
			SearchField field = makeFieldById(fieldSplit.getA(), fieldSplit.getB(), null);
			if (field == null) {
				return null;
			}
			
			String suffix = fieldSplit.getC();
			// The returned suffix leaves out the underscore that joins it to the field id.
			if (suffix.startsWith("_")) {
				suffix = suffix.substring(1);
			}
			
			return new Pair<String, String>(buildFieldId(fieldSplit.getA(),
					fieldSplit.getB()), suffix);
		}
		
		return null;
	}

	@Override
	public Iterator<SearchField> iterator() {
		//we do not need dynamic information this time. all required info is fully defined for each returned field.
		// <Assert> Keep in mind that if iterator gets invoked more than once, it may give different responses </Assert> 
		List<SearchField> allFields = new ArrayList<SearchField>();
		// Holds the "Any" ids already emitted, so languages whose codes fuzzify alike get only one
		// set of fields. Whichever comes first in the set's iteration order supplies the
		// descriptor and direction.
		Set<String>fieldIds = new HashSet<String>();
		// The six language-independent fields always come first, ahead of any per-language fields.
		allFields.add(makeFieldById("lang", "Any", null));
		allFields.add(makeFieldById("lang", "Master", null));
		allFields.add(makeFieldById("lang", "Translated", null));
		allFields.add(makeFieldById("smartName", "Any", null));
		allFields.add(makeFieldById("smartName", "Master", null));
		allFields.add(makeFieldById("smartName", "Translated", null));

		Set<TextContentLanguage> allLanguageSet = api.getAllTextContentLanguages();
		for(TextContentLanguage languageObject : allLanguageSet){ //we cannot use anyway the full language code, due to its derivation on the fieldid.
				String fuzzyLangCode = fuzzifyLangCode(languageObject.getLanguageCode());				
				if (!fieldIds.contains(buildFieldId(fuzzyLangCode, "Any"))) {
						fieldIds.add(buildFieldId(fuzzyLangCode, "Any"));  //just to ensure only one set of fields supported when language codes are fuzzyfied. might occur like en and en-UK and same id.
						allFields.add(makeFieldById(fuzzyLangCode, "Any", languageObject));
						allFields.add(makeFieldById(fuzzyLangCode, "Master", languageObject));
						allFields.add(makeFieldById(fuzzyLangCode, "Translated", languageObject));
				}			
		}
		return allFields.iterator();
	}

	@Override
	public SearchFieldGroup.FilteredFieldsInteractor getFieldsByFilter(
			SearchFieldFilter filter) {
		// Without a PCM license, and for action or facet filters, the group offers no fields.
		if(!api.hasPCMLicense()) return new StaticSearchFieldGroup.StaticFilteredFieldsInteractor(filter, Collections.<SearchField>emptyList());
		if(filter.getFilterType() == SearchFieldFilter.Type.ACTIONS) return new StaticSearchFieldGroup.StaticFilteredFieldsInteractor(filter, Collections.<SearchField>emptyList());
		if(filter.getFilterType() == SearchFieldFilter.Type.FACETS) return new StaticSearchFieldGroup.StaticFilteredFieldsInteractor(filter, Collections.<SearchField>emptyList());
		
		List<SearchField> searchFields = new ArrayList<SearchField>();
		// Fields are only available in the "search_only" scope, so they are listed only when the
		// filter names that scope or names no scopes at all.
		if(filter.getIncludeScopes() == null || filter.getIncludeScopes().isEmpty() || filter.getIncludeScopes().contains("search_only")){
			for(SearchField field: this){ //search only field scope. for non search-only fieldscopes do not support lazy fetching.
				if(filter.matches( field)){
					searchFields.add(field);
				}
			}
		}
		return new StaticSearchFieldGroup.StaticFilteredFieldsInteractor(filter, searchFields);
	}

	@Override
	public boolean isVisibleInDashboardGallery() {
		return true;
	}

	@Override
	public String remapInFieldId(SearchFieldSectionEnum section,
			String oldFieldId, SearchDependenciesRemapData remapData,
			RemapErrorHandler errorLogger) {
		return null; //there is no point in keeping user's preferred settings on the lang property field,
					 //for instance embedded in a table/list.
	}
}
