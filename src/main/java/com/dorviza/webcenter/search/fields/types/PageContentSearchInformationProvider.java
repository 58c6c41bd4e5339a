/*
 * Describes the searchable fields for individual document pages held in a search index, and sets
 * up searches over them. init stores the config API, points the searcher at one index ID and
 * builds the field set from a shared facet group plus a page-content group. The page-content group
 * defines three frozen fields. The full-text field is searchable but is neither displayed nor
 * sortable. The document field and the page-number field can be shown, sorted and exported to
 * Excel. The inherited configApi, searcherConfigMap and fields are only populated once init has
 * run.
 */
package com.dorviza.webcenter.search.fields.types;

import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldExcelSection;
import com.dorviza.webcenter.search.fields.SearchFieldExcelType;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig;
import com.dorviza.webcenter.search.fields.SearchFieldGroup;
import com.dorviza.webcenter.search.fields.SearchFieldSDKRenderType;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.SearchQueryInterpretationModeEnum;
import com.dorviza.webcenter.search.fields.types.groups.CommonSearchFieldGroupUtil;
import com.dorviza.webcenter.search.fields.types.groups.StaticSearchFieldGroup;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;

import java.util.HashMap;

/**
 * Extends the index-backed provider and fills in its configApi, searcherConfigMap and fields in
 * init.
 */
public class PageContentSearchInformationProvider extends SearchInformationProviderOnSearchIndex {


    /**
     * Passes all three arguments straight to the superclass, with no checks or extra state.
     */
    public PageContentSearchInformationProvider(String typeID, String basePageNameID, String title) {
        super(typeID, basePageNameID, title);
    }


    /**
     * Initialize this list of fields
     *
     * @param configApi
     */
    @Override
    public void init(SearchConfigAPI configApi) {
        this.configApi = configApi;

        // A new map is built on every call, so calling init again drops any earlier searcher
        // settings instead of merging them.
        this.searcherConfigMap = new HashMap<>();
        // Search index the page content is looked up in
        this.searcherConfigMap.put("searcherprop_indexids", "00000_0000000005");

        /* ADD PAGE INFO SEARCH FIELDS */
        this.fields = new SearchFields();

        // The shared facet group is added first and the page-content criteria group second.
        this.fields.addGroup(CommonSearchFieldGroupUtil.makeFacetSearchFieldGroup());
        this.fields.addGroup(makePageContentCriteriaGroup());
    }


    /**
     * Static, and builds a new group with new fields on each call, so callers never share field
     * instances.
     */
    public static SearchFieldGroup makePageContentCriteriaGroup() {
        StaticSearchFieldGroup fieldsgroup = new StaticSearchFieldGroup("PAGECONTENTINFO", "FIELDGROUP_PAGECONTENTINFO", true);

        fieldsgroup.setVisibleInDashboardGallery(true);
        // Together with the previous line, this lists the group in the dashboard gallery with
        // priority 2.
        fieldsgroup.setDashboardGalleryPriority(2);

        // Excel column order, shared by all fields of this group
        int excelindex = 0;

        {
            /* FIELD: PAGE TEXT */
            SearchField field = new SearchField("db_page_textContent");
            // The section-specific ID is copied from the field ID, and the next lines reuse it as
            // the index searching key.
            field.setSectionSpecificFieldId(field.getFieldId());

            field.setSection(SearchFieldSectionEnum.NORMAL);
            field.setIndexSearchingKey(field.getSectionSpecificFieldId());
            // The sort key is the field ID with "_sort" appended, giving db_page_textContent_sort,
            // although sorting is switched off further down.
            field.setIndexSortingKey(field.getFieldId() + "_sort");

            // With no cell display type and Excel type NONE, the text content is never rendered as
            // a column, so the Excel counter is left unchanged here.
            field.setCellDisplayType(null);
            field.setCellDisplayTypeSDK(null);
            field.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);

            // This differs from the document field's criterion only in the first boolean argument.
            field.setSearchCriterionType(SearchCriterionConfig.TEXT(true, SearchQueryInterpretationModeEnum.DEFAULT, false));
            field.setFilterType("text");

            field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_PAGE_TEXT"));

            field.setExcelCellMultiline(false);

            field.setDataType(SearchFieldDataType.TEXT);

            field.setSupportsViewList(false);
            field.setSupportsBatchActions(false);
            field.setSupportsDesignPanel(true);
            field.setSupportsLabel(true);
            field.setSupportsSorting(false);
            field.setSupportsEditing(false);
            field.setFavorite(true);

            // Freezing comes after every setter and before the field is added to the group.
            field.freeze();

            fieldsgroup.add(field);

            // Maps the public name page.text to the internal field ID.
            fieldsgroup.makePublic("page.text", field.getFieldId());
        }

        {
            /* FIELD: DOCUMENT NAME */
            SearchField field = new SearchField("db_page_docVersion");
            field.setSectionSpecificFieldId(field.getFieldId());

            field.setSection(SearchFieldSectionEnum.NORMAL);
            field.setIndexSearchingKey(field.getSectionSpecificFieldId());
            field.setIndexSortingKey(field.getFieldId());
            field.setCellDisplayType("documents");
            field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DOCUMENTS);
            field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
            // The pre-increment takes excelindex from 0 to 1, so the document column comes first
            // in BASIC_DETAILS.
            field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

            field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));

            field.setFilterType("text");
            field.setEditorForFacetPicking("text");

            // The TEXT rule type matches the field's TEXT data type and "text" filter.
            field.setRuleType(ConditionType.TEXT, "value");

            field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_PAGE_DOCUMENT"));

            field.setExcelCellMultiline(false);

            field.setDataType(SearchFieldDataType.TEXT);

            field.setSupportsViewList(true);
            field.setSupportsBatchActions(false);
            field.setSupportsDesignPanel(true);
            field.setSupportsLabel(true);
            field.setSupportsSorting(true);
            field.setSupportsEditing(false);
            field.setFavorite(true);

            field.freeze();

            fieldsgroup.add(field);

            fieldsgroup.makePublic("page.docname", field.getFieldId());
        }


        {
            /* FIELD: PAGE NUMBER */
            SearchField field = new SearchField("db_page_number");
            field.setSectionSpecificFieldId(field.getFieldId());

            field.setSection(SearchFieldSectionEnum.NORMAL);

            field.setIndexSearchingKey(field.getSectionSpecificFieldId());
            field.setIndexSortingKey(field.getFieldId());

            // The facet uses the searching key, db_page_number, with numeric long-range values,
            // which suits the range_integer picking editor set below.
            field.setFacetInfo(field.getIndexSearchingKey(), SearchFieldFacetConfig.FacetDataType.NUMBER, SearchFieldFacetConfig.FacetValueFormat.LONGRANGE, false);

            field.setCellDisplayType("default");
            field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
            field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
            // The counter moves from 1 to 2, so page number follows the document column in Excel.
            field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

            // The INT criterion, "integer" filter, INTEGER rule and INT data type all describe the
            // same numeric field.
            field.setSearchCriterionType(SearchCriterionConfig.INT);
            field.setFilterType("integer");
            field.setEditorForFacetPicking("range_integer");

            field.setRuleType(ConditionType.INTEGER, "value");

            field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_PAGE_PAGENUMBER"));

            field.setExcelCellMultiline(false);

            field.setDataType(SearchFieldDataType.INT);

            field.setSupportsViewList(true);
            field.setSupportsBatchActions(false);
            field.setSupportsDesignPanel(true);
            field.setSupportsLabel(true);
            field.setSupportsSorting(true);
            field.setSupportsEditing(false);
            field.setFavorite(true);

            field.freeze();

            fieldsgroup.add(field);

            // Maps the public name page.pagenumber to db_page_number.
            fieldsgroup.makePublic("page.pagenumber", field.getFieldId());
        }

        return fieldsgroup;
    }


    /**
     * The type
     */
    @Override
    public SearchInformationTypeEnum getInformationType() {
        // Marks the results of this provider as document pages.
        return SearchInformationTypeEnum.DOC_PAGE;
    }


    @Override
    public String getDefaultSelectedFacetId() {
        // Returns the ID of the document field defined in the page-content group.
        return "db_page_docVersion";
    }


    /**
     * Has an empty body, so it adds nothing to the setup passed in.
     */
    public static void addDefaultColumns(SearchSetupInformation retval) {
    }

    @Override
    public SearchSetupInformation getDefaultSearch(boolean isPublicSDKSearch) {
        // The setup carries only this provider's type ID, and the result is the same whatever
        // isPublicSDKSearch is.
        SearchSetupInformation retval = new SearchSetupInformation(this.getTypeID());

        addDefaultColumns(retval);

        return retval;
    }


    @Override
    public void adaptAsKeywordSearch(SearchSetupInformation keywordsetup, String keywords) {
        // Keyword searches are shaped entirely by the shared default helper.
        CommonSearchFieldGroupUtil.adaptAsKeywordSearchDefault(keywordsetup, keywords);
    }

    @Override
    public String getExtraInfoFieldId() {
        // A null return means no field is nominated as extra info.
        return null;
    }


    @Override
    public boolean handlesPermissionChecksWhileSearching() {
        // Returning false reports that this provider does not do its own permission checks during
        // a search.
        return false;
    }

}
