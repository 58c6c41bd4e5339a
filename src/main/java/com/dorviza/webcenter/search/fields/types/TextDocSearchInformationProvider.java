/*
 * Builds the search field configuration for text documents. init fills the inherited configApi,
 * searcherConfigMap and fields state, replacing any earlier values. It adds fields in this order:
 * the inherited document fields, then a static ROMD group holding five locally built fields, then
 * two text statement groups, then the inherited project fields. The local counter
 * iExcelSortingOrder numbers the Excel columns of the local fields. Its value is then passed to
 * both text statement groups. Each field is fully configured and frozen before it is added to the
 * group.
 */
package com.dorviza.webcenter.search.fields.types;

import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownConfig;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntry;
import com.dorviza.webcenter.search.fields.SearchFieldExcelSection;
import com.dorviza.webcenter.search.fields.SearchFieldExcelType;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig;
import com.dorviza.webcenter.search.fields.SearchFieldGroupTag;
import com.dorviza.webcenter.search.fields.SearchFieldSDKRenderType;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.SearchQueryInterpretationModeEnum;
import com.dorviza.webcenter.search.fields.types.groups.StaticSearchFieldGroup;
import com.dorviza.webcenter.search.fields.types.groups.TextStatementModifiedFieldGroup;
import com.dorviza.webcenter.search.fields.types.groups.TextStatementsSearchFieldGroup;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;

import java.util.Arrays;
import java.util.HashMap;
import java.util.stream.Collectors;

public class TextDocSearchInformationProvider extends AllDocSearchInformationProvider {

   /**
    * Each of these ids equals the section-specific id set on its field, so the sorting and
    * searching index keys end in the same suffix.
    */
   public static final String SEARCHFIELDID_ELEMENT_TYPE = "ElementType";
   public static final String SEARCHFIELDID_ELEMENT_TYPE_COLOR = "ElementTypeColor";
   public static final String SEARCHFIELDID_DOCUMENT_STATUS = "DocumentStatus";

   public TextDocSearchInformationProvider(String p_strTypeIdAndName, String p_strBasePageName, String p_strListObjectName) {
      super(p_strTypeIdAndName, p_strBasePageName, p_strListObjectName);
   }

   @Override
   public void init(SearchConfigAPI p_Config) {
      int iExcelSortingOrder = 0;
      this.configApi = p_Config;
      this.searcherConfigMap = new HashMap<String, String>();
      // The document type ids for the base page are joined with ";": ids {"A","B"} become "A;B",
      // and an empty array gives an empty string.
      this.searcherConfigMap.put("searcherprop_indexids", Arrays.asList(p_Config.getDocTypeIdsFromBasePageName(getBasePageName())).stream().collect(Collectors.joining(";")));
      // The extended index id is a fixed value, not read from the config.
      this.searcherConfigMap.put("searcherprop_extendedindexids", "00000_0000000001");
      this.fields = new SearchFields();
      addDocumentSearchDocumentFields(this.fields, p_Config); // adds the document fields

      //add ROMD group
      StaticSearchFieldGroup colgroupCommon = new StaticSearchFieldGroup("ROMDFIELDS", "FIELDGROUP_ROMDGROUP", true);
      this.fields.addGroup(colgroupCommon);

      SearchField sf;

      sf = new SearchField(SEARCHFIELDID_ELEMENT_TYPE);
      sf.setSectionSpecificFieldId("ElementType");
      sf.setSection(SearchFieldSectionEnum.NORMAL);
      sf.setFieldTag(SearchFieldGroupTag.ROMD);
      // The sorting key uses the field id and the searching key uses the section-specific id; both
      // are "ElementType", so both keys are "db_romd_text_ElementType", and the facet key is
      // "facet_db_romd_text_ElementType".
      sf.setIndexSortingKey("db_romd_text_" + sf.getFieldId());
      sf.setIndexSearchingKey("db_romd_text_" + sf.getSectionSpecificFieldId());
      sf.setFacetInfo("facet_db_romd_text_" + sf.getFieldId(), SearchFieldFacetConfig.FacetDataType.STRING, SearchFieldFacetConfig.FacetValueFormat.TEXTCONTENTELEMENTTYPE, false);
      sf.setCellDisplayType("textcontent_elementtype");
      sf.setCellDisplayTypeSDK(SearchFieldSDKRenderType.TEXTCONTENT_ELEMENTTYPE);
      sf.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
      // Pre-increment, so this field gets Excel position 1. Later fields get 2 (colour), 3
      // (status) and 4 (doc name). The count runs across both the BASIC_ROMD and BASIC_DETAILS
      // sections.
      sf.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_ROMD, ++iExcelSortingOrder);
      sf.setSearchCriterionType(SearchCriterionConfig.QUERYDROPDOWN(false, SearchQueryInterpretationModeEnum.NEVER_USE_STARS, false, true));
      sf.setFilterType("xdropdown");
      sf.setEditorForFacetPicking("xdropdown");
      sf.setRuleType(ConditionType.ENUM, "value");
      // The filter dropdown works on ids and accepts typed queries. Its values come from the
      // element type database reference and from the dynamic list group added below.
      sf.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.ID);
      sf.getDropdownConfig().setSupportsQuery(true);
      sf.getDropdownConfig().setDropdownValuesDatabaseReference(SearchFieldDatabaseReference.PCM_ELEM_TYPE);

      // Dropdown entries come from the ELEMENT_TYPES value list. The field ids of its
      // HUMAN_READABLE_FORM and ELEMENT_TYPES columns are passed in, with null as the last
      // argument.
      sf.getDropdownConfig().addValuesGroup()
         .setDropdownDynamicEntriesValuesListId("listentry_ELEMENT_TYPES"
         ,ListValuesSearchInformationProvider.getFieldIdForColumn("HUMAN_READABLE_FORM")
         ,ListValuesSearchInformationProvider.getFieldIdForColumn("ELEMENT_TYPES")
         ,null
      );

      sf.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENT_TEXTCONTENT_ELEMENTTYPE"));
      sf.setExcelCellMultiline(false);
      sf.setDataType(SearchFieldDataType.TEXT);
      sf.setSupportsViewList(true);
      sf.setSupportsDesignPanel(true);
      sf.setSupportsLabel(true);
      sf.setSupportsSorting(true);
      sf.freeze();
      colgroupCommon.add(sf);
      // Exposes the field under a public name that maps to the field id "ElementType".
      colgroupCommon.makePublic("doc.content.textcontent.elementtype", sf.getFieldId());

      // The colour field sets no field tag, index keys or facet, unlike the element type field. It
      // is hidden from the view list, design panel and labels but still sortable, and it is not
      // made public.
      sf = new SearchField(SEARCHFIELDID_ELEMENT_TYPE_COLOR);
      sf.setSectionSpecificFieldId("ElementTypeColor");
      sf.setSection(SearchFieldSectionEnum.NORMAL);
      sf.setCellDisplayType("elemtypecolor");
      sf.setCellDisplayTypeSDK(SearchFieldSDKRenderType.TEXTCONTENT_ELEMENTTYPE_COLOR);
      sf.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
      sf.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++iExcelSortingOrder);
      sf.setSearchCriterionType(SearchCriterionConfig.TEXT(false, true));
      sf.setFilterType("xdropdown");
      sf.setEditorForFacetPicking("xdropdown");
      sf.setRuleType(ConditionType.TEXT, "value");
      sf.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENT_TEXTCONTENT_ELEMENTTYPE_COLOR"));
      sf.setExcelCellMultiline(false);
      sf.setDataType(SearchFieldDataType.TEXT);
      sf.setSupportsViewList(false);
      sf.setSupportsDesignPanel(false);
      sf.setSupportsLabel(false);
      sf.setSupportsSorting(true);
      sf.freeze();
      colgroupCommon.add(sf);


      sf = new SearchField(SEARCHFIELDID_DOCUMENT_STATUS);
      sf.setSectionSpecificFieldId("DocumentStatus");
      sf.setSection(SearchFieldSectionEnum.NORMAL);
      sf.setFieldTag(SearchFieldGroupTag.ROMD);
      sf.setIndexSortingKey("db_romd_text_" + sf.getFieldId());
      sf.setIndexSearchingKey("db_romd_text_" + sf.getSectionSpecificFieldId());
      // This facet call takes an extra argument, passed as null, placed before the data type.
      sf.setFacetInfo("facet_db_romd_text_" + sf.getFieldId(), null, SearchFieldFacetConfig.FacetDataType.STRING, SearchFieldFacetConfig.FacetValueFormat.TEXTCONTENTDOCUMENTSTATUS, false);
      sf.setCellDisplayType("textcontent_docstate");
      sf.setCellDisplayTypeSDK(SearchFieldSDKRenderType.TEXTCONTENT_DOCSTATUS);
      sf.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
      sf.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_ROMD, ++iExcelSortingOrder);
      sf.setSearchCriterionType(SearchCriterionConfig.TEXT(false, true));
      // Unlike the xdropdown fields, status uses a plain dropdown filter and a static dropdown
      // editor, and typed queries are turned off.
      sf.setFilterType("dropdown");
      sf.setEditorForFacetPicking("staticdropdown");
      sf.setRuleType(ConditionType.ENUM, "value");
      sf.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.ID);
      sf.getDropdownConfig().setSupportsQuery(false);
      // The choices are fixed: an empty entry first, then "draft" and "signedoff" with translated
      // labels.
      sf.getDropdownConfig().addValuesGroup()
         .addDropdownStaticEntry(SearchFieldDropdownEntry.makeEmpty())
         .addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("TextContentSearchStrings", "DRAFT"), null, "draft"))
         .addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("TextContentSearchStrings", "SIGNED_OFF"), null, "signedoff"));

      sf.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENT_TEXTCONTENT_DOCUMENTSTATUS"));
      sf.setExcelCellMultiline(false);
      sf.setDataType(SearchFieldDataType.TEXT);
      sf.setSupportsViewList(true);
      sf.setSupportsDesignPanel(true);
      sf.setSupportsLabel(true);
      sf.setSupportsSorting(true);
      sf.freeze();
      colgroupCommon.add(sf);
      colgroupCommon.makePublic("doc.content.textcontent.status", sf.getFieldId());

      // Add field to hold the textcontentoperator.
      sf = new SearchField("textcontentoperator");
      // Holds the operator chosen for text content criteria. It has no Excel output, view list,
      // design panel or label support, and sorting is never set.
      sf.setFilterType("operator");
      sf.setSearchCriterionType(SearchCriterionConfig.OPERATOR);
      sf.setDataType(SearchFieldDataType.TEXT);
      sf.setSection(SearchFieldSectionEnum.NORMAL);
      sf.setFieldTag(SearchFieldGroupTag.ROMD);
      sf.setSupportsViewList(false);
      sf.setSupportsDesignPanel(false);
      sf.setSupportsLabel(false);
      sf.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);
      sf.setLabel(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "operator"));
      sf.setExcelCellMultiline(false);
      sf.freeze();
      colgroupCommon.add(sf);
      // The literal id here must match the id given to the constructor above, or the public name
      // would point at a different field.
      colgroupCommon.makePublic("doc.content.textcontent.operator", "textcontentoperator");

      // A single-space static label, so the document name column header shows blank.
      LabelEntry[] labelNames = {LabelEntry.makeStaticStringLabelEntry(" ")};
      // The field id and section-specific id are the same string.
      sf = new SearchField("db_pcm_doc_name");
      sf.setSectionSpecificFieldId("db_pcm_doc_name");
      sf.setSection(SearchFieldSectionEnum.NORMAL);
      sf.setLabel(labelNames);
      sf.setCellDisplayType("pcmdocname");
      sf.setCellDisplayTypeSDK(SearchFieldSDKRenderType.PCM_DOCNAME);
      sf.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
      sf.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++iExcelSortingOrder);
      sf.setSearchCriterionType(SearchCriterionConfig.TEXT(false, true));
      sf.setFilterType("xdropdown");
      sf.setEditorForFacetPicking("xdropdown");
      sf.setRuleType(ConditionType.TEXT, "value");
      sf.setExcelCellMultiline(false);
      sf.setDataType(SearchFieldDataType.TEXT);
      sf.setSupportsViewList(false);
      sf.setSupportsDesignPanel(false);
      sf.setSupportsLabel(false);
      sf.setSupportsSorting(true);
      sf.freeze();
      colgroupCommon.add(sf);

      // Both groups get the counter's current value, 4. An int is passed by value, so anything
      // they do with it does not change the local counter.
      this.fields.addGroup(new TextStatementsSearchFieldGroup(p_Config, iExcelSortingOrder, true));
      this.fields.addGroup(new TextStatementModifiedFieldGroup(p_Config, iExcelSortingOrder, true));
      // Project fields are added last, after all text document groups.
      addDocumentSearchProjectFields(this.fields, p_Config);
   }
   
}
