/*
 * Loads per-index field settings from classpath XML files and turns them into search field
 * definitions. Each index id is loaded at most once: the first lookup calls cacheFields, which
 * parses the file with ROMDSettingsXMLHandler and stores three results under the id. Ids whose
 * file is missing or fails to parse join the invalid set and are never loaded again.
 * getROMDSearchFields merges the fields of several indexes into SearchField objects. Settings from
 * later indexes replace non-null settings from earlier ones.
 */
package com.dorviza.webcenter.search12.romd;

import com.dorviza.util.DocumentBuilderFactoryHelper;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldExcelSection;
import com.dorviza.webcenter.search.fields.SearchFieldExcelType;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig;
import com.dorviza.webcenter.search.fields.SearchFieldGroupTag;
import com.dorviza.webcenter.search.fields.SearchFieldSDKRenderType;
import com.dorviza.webcenter.search.fields.SearchFieldUnit;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Reads the configuration of ROMD fields to be used by the search. It
 * initializes on request (lazy) the configuration for a single index and
 * caches the parsed data. It can get certain information about a field from
 * the index configuration XML
 * {@link #getInfo(String, ROMDSettingNames, String)}.
 */
public class ROMDFieldInformationCache {

    private static final Logger log = LogMgr.getLogger(ROMDFieldInformationCache.class);

    /**
     * Ids in this set skip loading and get null or empty results. The set starts with two preset
     * ids and grows whenever cacheFields finds no resource or hits an error, so a failing id is
     * tried only once.
     */
    private static final Set<String> _invalidIndexIds = new HashSet<String>();
    static {
        _invalidIndexIds.add("00000_0000000001");
        _invalidIndexIds.add("00000_0000000002");
    }

    /**
     * All three caches are keyed by index id and filled together by cacheFields. An entry in
     * cachedROMDData therefore means the other two also hold one for that id.
     */
    private static final Map<String, Map<ROMDSettingNames, Map<String, String>>> cachedROMDData;
    private static final Map<String, List<String>> cachedROMDFieldsData;
    private static final Map<String, Map<String, ValueData>> cachedROMDDisplayConfiguration;

    /**
     * These are crawl-type values compared against the CRAWLTYPE setting to choose the index key
     * prefix in getROMDSearchFields.
     */
    public static final String INDEXING_TEXT_FIELD = "text";
    public static final String INDEXING_HTML_FIELD = "html";
    public static final String INDEXING_TEXT_SINGLE_TOKEN_FIELD = "text_singletoken";

    public static final String INDEXING_FLOAT_FIELD = "float";
    public static final String INDEXING_INT_FIELD = "int";

    static {
        cachedROMDData = new HashMap<>();
        cachedROMDFieldsData = new HashMap<>();
        cachedROMDDisplayConfiguration = new HashMap<>();
    }

    /**
     * Returns, per setting name, a map from field id to attribute value, loading the file on first
     * use. It returns null for invalid ids, including ids that became invalid during the
     * cacheFields call just made.
     */
    private static Map<ROMDSettingNames, Map<String, String>> getDocTypeIdInfo(String indexID) {

        if (_invalidIndexIds.contains(indexID)) {
            return null;
        }

        if (!cachedROMDData.containsKey(indexID)) {
            cacheFields(indexID);
        }

        return cachedROMDData.get(indexID);
    }

    private static Map<String, ValueData> getDocTypeIdDisplayConfiguration(String indexID) {

        if (_invalidIndexIds.contains(indexID)) {
            return null;
        }

        // cachedROMDData serves as the "already loaded" marker because cacheFields fills the
        // display cache at the same moment.
        if (!cachedROMDData.containsKey(indexID)) {
            cacheFields(indexID);
        }

        return cachedROMDDisplayConfiguration.get(indexID);
    }

    /**
     * Returns the field ids of one index in file order. It returns the cached list itself, or a
     * new empty list when the index has no usable configuration.
     */
    public static List<String> getFieldIds(String indexID) {
        if (!_invalidIndexIds.contains(indexID)) {
            if (!cachedROMDData.containsKey(indexID)) {
                cacheFields(indexID);
            }
        }

        // This is checked again because cacheFields may have failed and left no entry, for example
        // when the resource is missing.
        if (cachedROMDData.containsKey(indexID)) {
            return cachedROMDFieldsData.get(indexID);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Reads the classpath resource "search/search_" + indexID + ".xml" (id "A" gives
     * search/search_A.xml) and stores the handler's three results. On any failure it stores
     * nothing and marks the id invalid.
     */
    private static void cacheFields(String indexID) {
        InputStream is = null;
        try {
            is = ROMDFieldInformationCache.class.getClassLoader().getResourceAsStream(
                    "search/search_" + indexID + ".xml");

            if (is == null) {
                // Marking the id invalid stops later lookups from searching the classpath again
                // for the same missing file.
                _invalidIndexIds.add(indexID);
                return; // no configuration
            }

            DocumentBuilderFactory factory = DocumentBuilderFactoryHelper.getFactory();
            DocumentBuilder parser = factory.newDocumentBuilder();
            InputSource inSource = new InputSource(is);
            inSource.setEncoding("UTF-8");

            Document doc = parser.parse(inSource);
            ROMDSettingsXMLHandler configHandler = new ROMDSettingsXMLHandler();
            configHandler.read(doc);
            // The three puts run only after read finishes, so a parse error leaves none of the
            // caches with an entry for this id.
            cachedROMDData.put(indexID, configHandler.getRomdFieldInfo());
            cachedROMDFieldsData.put(indexID, configHandler.getFieldIdsInOrder());
            cachedROMDDisplayConfiguration.put(indexID, configHandler.getRomdFieldsDisplayConfiguration());

        } catch (Exception ioe) {
            _invalidIndexIds.add(indexID);
            log.log(Level.SEVERE, "Error while parsing ROMD xml \"/search/search_" + indexID + ".xml\".", ioe);
        } finally {
            // The stream is closed on every path, including the early return for a missing
            // resource, where is is null and the check skips it.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Parse a document type for search display configuration, indexing
     * configuration and searching configuration.
     *
     * @param indexID
     *            docTypeId (long).(long) id of the configuration to use.
     * @param what
     *            the setting to read
     * @param fieldName
     *            String name of the field
     * @return String configuration
     */
    public static String getInfo(String indexID, ROMDSettingNames what, String fieldName) {
        // indexInfo is null only for invalid ids, and null is passed straight through to the
        // caller.
        Map<ROMDSettingNames, Map<String, String>> indexInfo = getDocTypeIdInfo(indexID);
        if (indexInfo == null) {
            return null;
        }
        // The outer get never misses, because the handler creates a map for every setting name.
        // The inner get returns null when the field lacks that attribute.
        return indexInfo.get(what).get(fieldName);
    }

    /**
     * Returns null for an unusable index, and an empty ValueData for a field the index does not
     * declare.
     */
    public static ValueData getInfoDisplayConfiguration(String indexID, String fieldName) {
        Map<String, ValueData> indexInfo = getDocTypeIdDisplayConfiguration(indexID);
        if (indexInfo == null) {
            return null;
        }
        if (!indexInfo.containsKey(fieldName)) {
            // it seems the value wasn't present, return default
            return new ValueData();
        }
        return indexInfo.get(fieldName);
    }

    /**
     * Merges the ids of several indexes, keeping the first occurrence and its order. For example,
     * ["a","b"] and ["b","c"] give ["a","b","c"]; invalid indexes add nothing.
     */
    public static List<String> getFieldIds(String[] docTypeIds) {
        List<String> allFields = new ArrayList<>();
        Set<String> foundFields = new HashSet<>();
        for (String docTypeId : docTypeIds) {

            List<String> fields = getFieldIds(docTypeId);
            for (String field : fields) {
                if (!foundFields.contains(field)) {
                    foundFields.add(field);
                    allFields.add(field);
                }
            }
        }
        return allFields;
    }

    /**
     * Returns the crawl type configured for the field (for example "text",
     * "float" or "int"), which decides the index key prefix of the field.
     */
    public static String getROMDIndexFieldType(String fieldName, String indexID) {
        return getInfo(indexID, ROMDSettingNames.CRAWLTYPE, fieldName);
    }

    /**
     * Builds one SearchField per merged field id. For each index in array order, every setting
     * that index defines overwrites the earlier value, so the last index defining a setting wins.
     * Only fields that have a cell display type plus a column label, or that have a search
     * criterion, are returned, paired with the last non-null publicid, which may be null.
     */
    public static List<Pair<String, SearchField>> getROMDSearchFields(String[] docTypeIds) {

        List<Pair<String, SearchField>> results = new ArrayList<>();

        List<String> fieldIds = getFieldIds(docTypeIds);

        // This counter yields the Excel display order 1, 2, 3 and so on across all merged fields,
        // including those later left out of the results.
        int excelindex = 0;

        for (String fieldId : fieldIds) {
            SearchField field = new SearchField(fieldId);

            String publicid = null;

            // Every index is visited, even ones lacking the field. getInfo returns null there, and
            // the null checks keep the earlier values.
            for (String docTypeID : docTypeIds) {

                String publicidStr = getInfo(docTypeID, ROMDSettingNames.PUBLICID, fieldId);
                if (publicidStr != null) {
                    publicid = publicidStr;
                }

                String searchTypeStr = getInfo(docTypeID, ROMDSettingNames.SEARCHTYPE, fieldId);
                if (searchTypeStr != null) {

                    try {
                        // The value is upper-cased before the enum lookup. An unknown name is
                        // logged, and the criterion from any earlier index stays.
                        field.setSearchCriterionType(SearchCriterionConfig.valueOf(searchTypeStr.toUpperCase()));
                    } catch (Exception e) {
                        log.log(Level.SEVERE, "Error in search_" + docTypeID + ".xml configuration. \"" + searchTypeStr
                                + "\" is not a valid criteria type.");
                    }

                }

                String cellDisplayType = getInfo(docTypeID, ROMDSettingNames.DISPLAYTYPE, fieldId);
                if (cellDisplayType != null) {
                    field.setCellDisplayType(cellDisplayType);
                }

                String columnDisplay = getInfo(docTypeID, ROMDSettingNames.COLUMNLABEL, fieldId);
                if (columnDisplay != null) {
                    field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", columnDisplay));
                }

                String designPanelType = getInfo(docTypeID, ROMDSettingNames.DESIGNPANELTYPE, fieldId);
                if (designPanelType != null) {
                    field.setParameterFieldType(designPanelType);
                }

                String unitsInfo = getInfo(docTypeID, ROMDSettingNames.UNITINFO, fieldId);
                if (unitsInfo != null) {
                    // Only exactly three ";"-separated parts are used, in the order Lucene,
                    // metric, imperial; any other count is ignored. For example, "u;m;i" is
                    // accepted. split drops trailing empty parts, so "u;m;" yields two parts and
                    // is ignored.
                    String[] unitSplit = unitsInfo.split(";");
                    if (unitSplit.length == 3) { // correct input
                        String unitLucene = unitSplit[0];
                        String unitMetric = unitSplit[1];
                        String unitImperial = unitSplit[2];
                        field.setUnits(new SearchFieldUnit(unitLucene, unitMetric, unitImperial));
                    }
                }

                // data type specific parsing
                String searchDataTypeStr = getInfo(docTypeID, ROMDSettingNames.DATATYPE, fieldId);
                if (searchDataTypeStr != null) {
                    try {
                        field.setDataType(SearchFieldDataType.valueOf(searchDataTypeStr.toUpperCase()));
                    } catch (Exception e) {
                        log.log(Level.SEVERE, "Error in search_" + docTypeID + ".xml configuration. \"" + searchDataTypeStr
                                + "\" is not a valid data type.");
                    }
                }

                // Only an index that defines the field's display options replaces earlier ones.
                Map<String, ValueData> displayConfigs = getDocTypeIdDisplayConfiguration(docTypeID);
                // Every field declared in an index has an entry, empty or not, so only indexes
                // declaring this field replace its display options.
                if (displayConfigs != null && displayConfigs.containsKey(fieldId)) {
                    field.setDisplayOptions(displayConfigs.get(fieldId));
                }

                // index keys are calculated based on the crawl type
                String romdIndexFieldType = getROMDIndexFieldType(fieldId, docTypeID);

                // The prefix defaults to text for any other or missing crawl type. For field "w",
                // crawl type "float" gives the sort key "db_romd_float_w", and "int" gives
                // "db_romd_long_w".
                String indexPrefix = "db_romd_" + INDEXING_TEXT_FIELD + "_";
                if (INDEXING_FLOAT_FIELD.equals(romdIndexFieldType)) {
                    indexPrefix = "db_romd_" + INDEXING_FLOAT_FIELD + "_";
                } else if (INDEXING_INT_FIELD.equals(romdIndexFieldType)) {
                    indexPrefix = "db_romd_long" + "_";
                }

                field.setIndexSortingKey(indexPrefix + field.getFieldId());
                // The searching key uses the section-specific id while the sorting key uses the
                // plain field id, and both share the prefix.
                field.setIndexSearchingKey(indexPrefix + field.getSectionSpecificFieldId());

                // Facets are set only for fields with a column label. A range facet needs a
                // numeric data type, sorting support and a numeric criterion; a text facet needs
                // text for both. Because this runs inside the index loop, a later index can
                // replace the facet set by an earlier one.
                if (field.getColumnDisplayLabelEntries().length > 0) {
                    if (((field.getDataType() == SearchFieldDataType.FLOAT) || (field.getDataType() == SearchFieldDataType.INT))
                            && field.getSupportsSorting() && (field.getSearchCriterionConfig() != null) && (((field.getSearchCriterionConfig().getType() == SearchCriterionConfig.Type.FLOAT) || (field
                                    .getSearchCriterionConfig().getType() == SearchCriterionConfig.Type.INT)))) {

                        // range facets only for sortable numeric fields
                        if (field.getDataType() == SearchFieldDataType.FLOAT) {
                            field.setFacetInfo(indexPrefix + field.getFieldId(),
                                    SearchFieldFacetConfig.FacetDataType.NUMBER,
                                    SearchFieldFacetConfig.FacetValueFormat.DOUBLERANGE, false);
                            field.setEditComponentType("range_float");
                        } else if (field.getDataType() == SearchFieldDataType.INT) {
                            field.setFacetInfo(indexPrefix + field.getFieldId(),
                                    SearchFieldFacetConfig.FacetDataType.NUMBER,
                                    SearchFieldFacetConfig.FacetValueFormat.LONGRANGE, false);
                            field.setEditComponentType("range_integer");
                        }

                        // text facet for text fields with a text criterion
                    } else if ((field.getDataType() == SearchFieldDataType.TEXT) && (field.getSearchCriterionConfig() != null) && (field.getSearchCriterionConfig().getType() == SearchCriterionConfig.Type.TEXT)) {
                        field.setFacetInfo("facet_" + indexPrefix + field.getFieldId(), SearchFieldFacetConfig.FacetDataType.STRING, SearchFieldFacetConfig.FacetValueFormat.CASE_INSENSITIVE_PLAIN_VALUE, true);
                        field.setEditComponentType("text");
                    }
                }
            }

            // This runs once per field, after all indexes are merged.
            field.addExternalDependencyId(SearchFieldDatabaseReference.ROMD, fieldId);

            // Excel stuff, all ROMD like text field
            field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
            field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
            field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_ROMD, ++excelindex);
            field.setFieldTag(SearchFieldGroupTag.ROMD);

            // additional checks:
            /*
             * - no cell rendering type, disable additional fields
             */
            if (!StringUtils.checkForValue(field.getCellDisplayType())) {
                field.setSupportsViewList(false);
                field.setSupportsSorting(false);
            }

            // A field needs either a displayable column (cell type plus label) or a search
            // criterion to be returned at all.
            if (((field.getCellDisplayType() != null) && (field.getColumnDisplayLabelEntries().length > 0))
                    || (field.getSearchCriterionConfig() != null)) {
                results.add(new Pair<>(publicid, field));
            }
        }

        return results;
    }
}
