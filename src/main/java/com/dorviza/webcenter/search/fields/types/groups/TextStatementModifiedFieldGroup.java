/*
 * Supplies a dynamic group of date search fields: one per text content language, plus a
 * "smartname" field, each for when that language's text content was last modified. Fields are not
 * stored; makeFieldById builds a frozen field on demand from a fuzzy language code, and
 * getFieldById, findFieldIdPrefixInString and iterator all go through it. Field ids take the form
 * languagemodified_<code>_updated, built by generateFieldId and taken apart by splitFieldId.
 * Public ids of the form doc.content.textcontent.language.modified[...] map to and from these
 * field ids. The api supplies the language list, lookup by fuzzy code and the license check that
 * gates getFieldsByFilter.
 */
package com.dorviza.webcenter.search.fields.types.groups;

import com.dorviza.webcenter.search.fields.DisplayExampleUtils;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldExcelSection;
import com.dorviza.webcenter.search.fields.SearchFieldExcelType;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig;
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
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.dorviza.webcenter.textcontent.TextContentLanguage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class TextStatementModifiedFieldGroup extends AbstractSearchFieldGroup {

    private static final long serialVersionUID = -7632571308437963481L;
    /**
     * Base Excel position for this group: the smartname field takes it as is, and each language
     * field takes 1 + base + its language index.
     */
    private int excelOrder;

    /**
     * Five segments that the leading entries of a public id must match one by one; joined with
     * dots again for the reverse lookup.
     */
    private String[] publicidprefix = "doc.content.textcontent.language.modified".split("\\.");

    public static final String LANGMODIFIEDGROUPID = "languagelastmodifiedgroup";

    private final static String ANY_LANG_DESC_STR = "LABEL_ANY_LANGUAGE";

    /**
     * The excel order passed in becomes the base position that makeFieldById adds language indexes
     * to.
     */
    public TextStatementModifiedFieldGroup(SearchConfigAPI api, int nextROMDExcelOrder, boolean visible) {
        super(LANGMODIFIEDGROUPID, api, visible);
        this.excelOrder = nextROMDExcelOrder;
    }

    @Override
    public String getGroupTranslationKey() {
        return "FIELDGROUP_TEXTCONTENT_MODIFIED";
    }

    // Splits "languagemodified_<lang>_updated<suffix>" into (lang, suffix)
    private Pair<String, String> splitFieldId(String fieldId) {
        // Example: "languagemodified_enus_updated" gives ("enus", "") and
        // "languagemodified_enus_updated_x" gives ("enus", "_x"), with the suffix keeping its
        // leading underscore; the first "_updated" wins, and a missing prefix or marker gives
        // null.
        if (fieldId.startsWith("languagemodified_")) {
            fieldId = fieldId.substring("languagemodified_".length());
            int indexOfSuffix = fieldId.indexOf("_updated");
            if (indexOfSuffix != -1) {
                String langCode = fieldId.substring(0, indexOfSuffix);
                String suffix = fieldId.substring(langCode.length() + "_updated".length());

                return new Pair<String, String>(langCode, suffix);
            }
        }

        return null;
    }

    private String fuzzifyLangCode(String langCode) {
        // Removes every hyphen and lowercases, so "en-US" becomes "enus".
        return langCode.replace("-", "").toLowerCase();
    }

    private SearchField makeFieldById(String fuzzyLangCode) {
        // Only codes already in fuzzy form are accepted, so "en-US" or "EN" return null rather
        // than a field under a non-canonical id.
        if (!fuzzifyLangCode(fuzzyLangCode).equals(fuzzyLangCode)) {
            return null;
        }

        int excelOrderInGroup;
        TextContentLanguage language;
        if ("smartname".equals(fuzzyLangCode)) {
            excelOrderInGroup = this.excelOrder;
            language = new TextContentLanguage();
            language.setLanguageCode("smartname");
        } else {
            language = this.api.getTextContentLanguageByFuzzyLangCode(fuzzyLangCode);
            if (language == null) {
                return null;
            }
            int langIndex = 0;
            try {
                // An index that does not parse counts as 0; with base 10, index "3" gives order
                // 14, and smartname gets 10.
                langIndex = Integer.parseInt(language.getLanguagIndex());
            } catch (NumberFormatException e) {
            }
            excelOrderInGroup = 1 + this.excelOrder + langIndex;
        }

        // The label is three parts shown in sequence: the translated title, ": ", then the
        // language descriptor, or a translated "any language" text for smartname.
        LabelEntry[] labelNames = { null, null, null };
        labelNames[0] = LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENT_TEXTCONTENT_MODIFIED");
        labelNames[1] = LabelEntry.makeStaticStringLabelEntry(": ");

        if ("smartname".equals(language.getLanguageCode())) {
            labelNames[2] = LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", ANY_LANG_DESC_STR);
        } else {
            labelNames[2] = LabelEntry.makeStaticStringLabelEntry(language.getDescriptor());
        }

        // The id is rebuilt from the returned language's own code, fuzzified, so it matches the id
        // form callers look up.
        String languageCode = fuzzifyLangCode(language.getLanguageCode());

        SearchField field = new SearchField(generateFieldId(languageCode));

        field.setLabel(labelNames);
        // The searching key uses the section-specific id, while the sorting key uses the plain
        // field id.
        field.setIndexSearchingKey("db_romd_long_" + field.getSectionSpecificFieldId());
        field.setIndexSortingKey("db_romd_long_" + field.getFieldId());

        field.setCellDisplayType("default");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);

        field.setDataType(SearchFieldDataType.DATE);
        field.setRuleType(ConditionType.DATE, "value");
        field.setFilterType("date");
        field.setSearchCriterionType(SearchCriterionConfig.DATE);
        field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_ROMD, excelOrderInGroup);
        field.setDisplayOption("date_render_type", "date_time");
        field.setDisplayOption("mode", "past");
        field.setDisplayOption("langcode", language.getLanguageCode());
        field.setDisplayOption("translationtype", "Any");
        field.setSection(SearchFieldSectionEnum.NORMAL);
        field.setFieldTag(SearchFieldGroupTag.PCM);

        field.addExternalDependencyId(SearchFieldDatabaseReference.ROMD, "textcontent.modified$" + field.getFieldId());

        field.setExcelCellMultiline(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel(true);
        field.setSupportsSorting(true);
        field.setSupportsViewList(true);
        field.addExternalDependencyId(SearchFieldDatabaseReference.PCM_LANGUAGE, language.getLanguageCode());
        field.setFacetInfo(field.getIndexSearchingKey(), SearchFieldFacetConfig.FacetDataType.DATETIME_PAST, SearchFieldFacetConfig.FacetValueFormat.DATE, false);

        field.addConfiguratorType("datetimeoption");
        field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDateExample);

        field.setSupportsBatchActions(false);
        field.setSupportsEditing(false);

        field.setFavorite(true);

        // Turns the smartname field into an instanced template: the identity pattern has % where
        // the language code goes, and sorting, rule types and labels are switched off;
        // lookupPublicFieldIdByFieldId relies on the SMARTNAMEDFIELDIDENTITY type set here.
        if ("smartname".equals(languageCode)) {
            field.setDisplayOption("identityfieldpattern", "languagemodified_%_updated");
            field.setInstancingType(SearchFieldInstancingType.MULTI_INFORMATION_MULTI_CONFIGURATION);
            field.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.SMARTNAMEDFIELDIDENTITY);
            field.setSupportsSorting(false);
            field.setRuleType(null, null);
            field.setSupportsLabel(false);
        }

        // Only the "search_only" scope is given; getFieldsByFilter tests for the same string.
        field.setAvailableInScopes(new String[] { "search_only" });

        // Frozen last, after every setter has run.
        field.freeze();
        return field;
    }

    @Override
    public String lookupFieldIdByPublicFieldId(List<String> publicid) {

        // Requires the five prefix segments plus exactly one dynamic part. Example: [doc, content,
        // textcontent, language, modified, "en-US;x"] lowercases to "en-us;x", keeps "en-us",
        // fuzzifies to "enus" and returns languagemodified_enus_updated; whether that language
        // exists is not checked here.
        if (publicid.size() == publicidprefix.length + 1) {

            for (int i = 0; i < publicidprefix.length; i++) {
                if (!publicid.get(i).equals(publicidprefix[i])) {
                    return null;
                }
            }

            String dynamicinfo = publicid.get(publicidprefix.length).toLowerCase();
            String[] split = dynamicinfo.split(";");
            String languageCode = "";

            // For a dynamic part such as ";", split returns an empty array, and the code stays
            // empty.
            if (split.length > 0) {
                languageCode = split[0].replace("-", "").toLowerCase();
            }

            return generateFieldId(languageCode);
        }
        return null;
    }

    @Override
    public String lookupPublicFieldIdByFieldId(String fieldid, SearchPublicFieldIdReverseLookupTypeEnum lookupType) {
        SearchField field = this.getFieldById(fieldid);

        // The smartname template has no public id.
        if (field != null && field.getSearchInstanceConfigDataType() == SearchInstanceConfigDataTypeEnum.SMARTNAMEDFIELDIDENTITY) {
            return null;
        }
        // Only DOCS and NAME lookups answer; for a field with langcode "en-US" the result is
        // doc.content.textcontent.language.modified[en-US], using the display option's unfuzzied
        // code.
        if (field != null && (lookupType == SearchPublicFieldIdReverseLookupTypeEnum.DOCS || lookupType == SearchPublicFieldIdReverseLookupTypeEnum.NAME)) {
            String languageDoc = field.getDisplayOption("langcode");
            String publicidprefixstr = StringUtils.join(publicidprefix, '.');
            return publicidprefixstr + "[" + languageDoc + "]";
        }
        return null;
    }

    @Override
    public SearchField getFieldById(String fieldId) {
        Pair<String, String> fieldSplit = splitFieldId(fieldId);
        // Only a bare id with nothing that checkForValue accepts after "_updated" resolves to a
        // field; suffixed ids are handled by findFieldIdPrefixInString.
        if (fieldSplit != null && !com.dorviza.util.StringUtils.checkForValue(fieldSplit.getRight())) {
            return makeFieldById(fieldSplit.getLeft());
        }
        return null;
    }

    @Override
    public SearchField lookupFieldBySectionAndLocalFieldName(SearchFieldSectionEnum section, String localFieldName) {
        // Every field in this group is placed in the NORMAL section, so other sections never
        // match.
        if (section != SearchFieldSectionEnum.NORMAL) {
            return null;
        }

        return getFieldById(localFieldName);
    }

    @Override
    public Pair<String, String> findFieldIdPrefixInString(String prefixedString) {
        Pair<String, String> fieldSplit = splitFieldId(prefixedString);
        if (fieldSplit != null) {
            // The field is built only to confirm the language resolves; it is then thrown away.
            SearchField field = makeFieldById(fieldSplit.getLeft());
            if (field == null) {
                return null;
            }

            String suffix = fieldSplit.getRight();
            // Example: "languagemodified_enus_updated_foo" returns
            // ("languagemodified_enus_updated", "foo").
            if (suffix.startsWith("_")) {
                suffix = suffix.substring(1);
            }
            return new Pair<String, String>(generateFieldId(fieldSplit.getLeft()), suffix);
        }

        return null;
    }

    @Override
    public Iterator<SearchField> iterator() {
        List<SearchField> allFields = new ArrayList<SearchField>();

        Set<String> fieldIds = new HashSet<String>();

        // The smartname field always comes first.
        allFields.add(makeFieldById("smartname"));

        Set<TextContentLanguage> allLanguageSet = this.api.getAllTextContentLanguages();
        // fieldIds drops languages whose codes fuzzify alike, such as "en-US" and "en-us"; the one
        // met first in the set's iteration order is kept.
        for (TextContentLanguage languageObject : allLanguageSet) {
            String fuzzyLangCode = fuzzifyLangCode(languageObject.getLanguageCode());
            if (!fieldIds.contains(generateFieldId(fuzzyLangCode))) {
                fieldIds.add(generateFieldId(fuzzyLangCode));
                allFields.add(makeFieldById(fuzzyLangCode));
            }
        }
        return allFields.iterator();
    }

    @Override
    public SearchFieldGroup.FilteredFieldsInteractor getFieldsByFilter(SearchFieldFilter filter) {
        // Without the PCM license the group offers no fields.
        if (!this.api.hasPCMLicense()) {
            return new StaticSearchFieldGroup.StaticFilteredFieldsInteractor(filter, Collections.<SearchField> emptyList());
        }

        // Action filters get nothing, in line with batch actions being turned off on every field.
        if (filter.getFilterType() == SearchFieldFilter.Type.ACTIONS) {
            return new StaticSearchFieldGroup.StaticFilteredFieldsInteractor(filter, Collections.<SearchField> emptyList());
        }

        List<SearchField> searchFields = new ArrayList<SearchField>();

        // A filter with no scopes, or one that includes "search_only", sees the fields; any other
        // scope list gets an empty result.
        if (filter.getIncludeScopes() == null || filter.getIncludeScopes().isEmpty() || filter.getIncludeScopes().contains("search_only")) {
            // Iterating this rebuilds every field through makeFieldById on each call.
            for (SearchField field : this) {
                if (filter.matches(field)) {
                    searchFields.add(field);
                }
            }
        }

        return new StaticSearchFieldGroup.StaticFilteredFieldsInteractor(filter, searchFields);
    }

    /**
     * The code goes in as given, so callers pass a fuzzy code to get an id that getFieldById
     * accepts.
     */
    public static String generateFieldId(String languageCode) {
        return "languagemodified_" + languageCode + "_updated";
    }

    @Override
    public String remapInFieldId(SearchFieldSectionEnum section, String oldFieldId, SearchDependenciesRemapData remapData, RemapErrorHandler errorLogger) {
        return null;
    }

    @Override
    public int compareNaturalOrder(String fieldId1, String fieldId2) {
        // Every pair of ids compares as equal, so this group imposes no order of its own.
        return 0;
    }

    @Override
    public boolean isVisibleInDashboardGallery() {
        return true;
    }
}
