/*
 * Reads per-doc-type ROMD search settings from classpath XML files named search_<id>.xml, caches
 * them in static maps, and turns them into SearchField definitions. Every lookup takes the same
 * lazy path: if the id is neither known invalid nor cached yet, cacheFields parses its file once
 * and fills all three caches together. A missing file or any error marks the id invalid, so it is
 * never tried again. getROMDSearchFields merges the field ids of several doc types in first-seen
 * order and layers each doc type's settings onto one SearchField per field. It keeps only fields
 * that are labelled and displayable, or searchable.
 */
package com.dorviza.webcenter.renderfw.romd;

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
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search12.romd.ROMDSettingsXMLHandler;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Caches ROMD field ids and their search/display settings from the
 * ROMDSearchSettingsXML file search_[docType].xml
 *
 */
public class ROMDFieldDefinitionCache {
    // This cache is to prevent trying to load an invalid ROMD doctype id
    // over and over again causing unnecessary traffic and load
    private static final Set<String> _invalidIndexIds = new HashSet<>();

    static {
        // TODO Currently we hardcode some docTypeIds here.
        _invalidIndexIds.add("00000_0000000001");
        _invalidIndexIds.add("00000_0000000002");
    }

    /**
     * The logger
     */
    private static final Logger log = LogMgr.getLogger(ROMDFieldDefinitionCache.class);
    /**
     * This cache contains ROMD search settings from the
     * ROMDSearchSettingsXML file search_[docType].xml.
     */
    private static final Map<String, Map<ROMDSettingNames, Map<String, String>>> cachedROMDData = new HashMap<>();
    /**
     * This cache contains the fieldIds in order (as they appear in the
     * ROMDSearchSettingsXML file).
     */
    private static final Map<String, List<String>> cachedROMDFieldsData = new HashMap<>();
    /**
     * This cache contains the romd fields display configuration.
     */
    private static final Map<String, Map<String,ValueData>> cachedROMDDisplayConfiguration = new HashMap<>();

    /**
     * Returns null for an invalid id, including one that was just marked invalid by a failed load.
     * Otherwise it returns the settings map keyed by setting name, then by field id.
     */
    private static Map<ROMDSettingNames, Map<String, String>> getDocTypeIdInfo(final String indexID) {
        if (ROMDFieldDefinitionCache._invalidIndexIds.contains(indexID)) {
            return null;
        }
        if (!ROMDFieldDefinitionCache.cachedROMDData.containsKey(indexID)) {
            ROMDFieldDefinitionCache.cacheFields(indexID);
        }

        return ROMDFieldDefinitionCache.cachedROMDData.get(indexID);
    }

    /**
     * The settings map is the presence check, not the display map, because cacheFields fills both
     * in the same successful pass. A field without display configuration therefore still yields
     * null here.
     */
    private static Map<String, ValueData> getDocTypeIdDisplayConfiguration(final String indexID) {
        if (ROMDFieldDefinitionCache._invalidIndexIds.contains(indexID)) {
            return null;
        }
        if (!ROMDFieldDefinitionCache.cachedROMDData.containsKey(indexID)) {
            ROMDFieldDefinitionCache.cacheFields(indexID);
        }

        return ROMDFieldDefinitionCache.cachedROMDDisplayConfiguration.get(indexID);
    }

    /**
     * For an invalid id the load is skipped and an empty list is returned. Presence in the
     * settings cache is the sign of a successful load, after which the ordered field list stored
     * alongside it is returned.
     */
    static List<String> getFieldIds(final String indexID) {
        if (!ROMDFieldDefinitionCache._invalidIndexIds.contains(indexID) && !ROMDFieldDefinitionCache.cachedROMDData.containsKey(indexID)) {
            ROMDFieldDefinitionCache.cacheFields(indexID);
        }
        if (ROMDFieldDefinitionCache.cachedROMDData.containsKey(indexID)) {
            return ROMDFieldDefinitionCache.cachedROMDFieldsData.get(indexID);
        }
        return new ArrayList<>();
    }

    private static void cacheFields(final String indexID) {
        // The file is looked up on the classpath as search/search_<id>.xml, and try-with-resources
        // closes the stream on every path.
        try (final InputStream is = ROMDFieldDefinitionCache.class.getClassLoader().getResourceAsStream("search/search_" + indexID + ".xml")) {
            if (is != null) {
                final InputSource inSource = new InputSource(is);
                // Forces the byte stream to be read as UTF-8.
                inSource.setEncoding("UTF-8");
                final Document doc = SecureXmlProcessingFactoryProvider.parseXMLDocument(inSource);
                final ROMDSettingsXMLHandler configHandler = new ROMDSettingsXMLHandler();
                configHandler.read(doc);

                // The search index reader keys the settings by its own enum of the same names.
                final Map<ROMDSettingNames, Map<String, String>> fieldInfo = new HashMap<>();
                // valueOf throws if the handler reports a setting name this enum lacks. The catch
                // below then marks the whole doc type invalid, and none of the three caches is
                // filled.
                configHandler.getRomdFieldInfo().forEach((name, values) -> fieldInfo.put(ROMDSettingNames.valueOf(name.name()), values));
                ROMDFieldDefinitionCache.cachedROMDData.put(indexID, fieldInfo);
                ROMDFieldDefinitionCache.cachedROMDFieldsData.put(indexID, configHandler.getFieldIdsInOrder());
                ROMDFieldDefinitionCache.cachedROMDDisplayConfiguration.put(indexID, configHandler.getRomdFieldsDisplayConfiguration());
            } else {
                // A missing file is recorded as invalid without logging, so later calls for the
                // same id return at once.
                ROMDFieldDefinitionCache._invalidIndexIds.add(indexID);
            }
        } catch (final Exception e) {
            // Any parse or mapping error blacklists the id for the life of the process and is
            // logged once with the resource path.
            ROMDFieldDefinitionCache._invalidIndexIds.add(indexID);
            ROMDFieldDefinitionCache.log.log(Level.SEVERE, "Error while parsing ROMD xml \"/search/search_" + indexID + ".xml\".", e);
        }
    }

    /**
     * Returns null when the doc type is invalid. Otherwise it returns the value of the requested
     * setting for the field, which is null if the file gives that field no such value.
     */
    static String getInfo(final String indexID, final ROMDSettingNames what, final String fieldName) {
        final Map<ROMDSettingNames, Map<String, String>> indexInfo = ROMDFieldDefinitionCache.getDocTypeIdInfo(indexID);
        if (indexInfo == null) {
            return null;
        }
        return indexInfo.get(what).get(fieldName);
    }

    /**
     * Null when the doc type is invalid or its file does not configure the field.
     */
    private static ValueData getInfoDisplayConfiguration(final String indexID, final String fieldName) {
        final Map<String, ValueData> indexInfo = ROMDFieldDefinitionCache.getDocTypeIdDisplayConfiguration(indexID);
        if (indexInfo == null) {
            return null;
        }
        return indexInfo.get(fieldName);
    }

    /**
     * Return a list of unique field ids (in order) from multiple index Ids
     *
     */
    private static List<String> getFieldIds(final String[] docTypeIds) {
        // Example: doc type A yields [x, y] and B yields [y, z], so the result is [x, y, z]. The
        // set makes each duplicate check constant-time, while the list keeps the first-seen order.
        // Invalid doc types contribute nothing.
        final List<String> allFields = new ArrayList<>();
        final Set<String> foundFields = new HashSet<>(); // maintain a duplicate list for fast lookup
        for (final String docTypeId : docTypeIds) {
            final List<String> fields = ROMDFieldDefinitionCache.getFieldIds(docTypeId);
            for (final String field : fields) {
                if (!foundFields.contains(field)) {
                    foundFields.add(field);
                    allFields.add(field);
                }
            }
        }
        return allFields;
    }

    /**
     * The field name comes first here, the reverse of getInfo's argument order. The value is the
     * CRAWLTYPE setting.
     */
    public static String getROMDIndexFieldType(final String fieldName, final String indexID) {
        return ROMDFieldDefinitionCache.getInfo(indexID, ROMDSettingNames.CRAWLTYPE, fieldName);
    }

    /**
     * Builds the search fields for the ROMD fields of the given doc types, paired with their public id.
     */
    public static List<Pair<String, SearchField>> getROMDSearchFields(final String[] docTypeIds) {
        // Settings are applied doc type by doc type, so for any setting the last doc type that
        // defines a non-null value wins. The public id is paired with the field, and fields
        // failing the final filter are left out.
        final List<Pair<String, SearchField>> results = new ArrayList<>();
        final List<String> fieldIds = ROMDFieldDefinitionCache.getFieldIds(docTypeIds);
        // Counts every merged field, including those later filtered out, so the Excel orders of
        // the fields returned can skip numbers.
        int excelindex = 0;
        for (final String fieldId : fieldIds) {
            final SearchField field = new SearchField(fieldId);
            String publicid = null;
            String globalUniqueId = null;
            String romdIndexFieldType = null;
            for (final String docTypeID : docTypeIds) {
                // When several doc types define a public id, the last one wins, and it also
                // becomes the field's ROMD dependency id.
                final String publicidStr = ROMDFieldDefinitionCache.getInfo(docTypeID, ROMDSettingNames.PUBLICID, fieldId);
                if (publicidStr != null) {
                    publicid = publicidStr;
                    globalUniqueId = publicid; // Ignore doctypeId for field uniqueness.
                }
                final String searchTypeStr = ROMDFieldDefinitionCache.getInfo(docTypeID, ROMDSettingNames.SEARCHTYPE, fieldId);
                if (searchTypeStr != null) {
                    try {
                        // An unknown name is logged and ignored, and the field keeps whatever
                        // criterion type an earlier doc type set.
                        field.setSearchCriterionType(SearchCriterionConfig.valueOf(searchTypeStr.toUpperCase()));
                    } catch (final Exception e) {
                        ROMDFieldDefinitionCache.log.log(Level.SEVERE, "Error in search_" + docTypeID
                                + ".xml configuration. \"" + searchTypeStr + "\" is not a valid criteria type.");
                    }
                }
                final String cellDisplayType = ROMDFieldDefinitionCache.getInfo(docTypeID, ROMDSettingNames.DISPLAYTYPE, fieldId);
                if (cellDisplayType != null) {
                    // Having a display type is what makes the field listable and sortable.
                    field.setCellDisplayType(cellDisplayType);
                    field.setSupportsViewList(true);
                    field.setSupportsSorting(true);
                }
                final String columnDisplay = ROMDFieldDefinitionCache.getInfo(docTypeID, ROMDSettingNames.COLUMNLABEL, fieldId);
                if (columnDisplay != null) {
                    // The configured column label is used as a translation key in the shared
                    // labels set.
                    field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", columnDisplay));
                }
                final String designPanelType = ROMDFieldDefinitionCache.getInfo(docTypeID, ROMDSettingNames.DESIGNPANELTYPE, fieldId);
                if (designPanelType != null) {
                    field.setFilterType(designPanelType);
                }
                final String unitsInfo = ROMDFieldDefinitionCache.getInfo(docTypeID, ROMDSettingNames.UNITINFO, fieldId);
                if (unitsInfo != null) {
                    // The value must split into exactly three parts: the index unit, then the
                    // metric unit, then the imperial unit. Any other count is ignored silently.
                    // Note that split drops trailing empty parts, so "a;b;" gives two parts and
                    // sets no units.
                    final String[] unitSplit = unitsInfo.split(";");
                    if (unitSplit.length == 3) {
                        final String unitLucene = unitSplit[0];
                        final String unitMetric = unitSplit[1];
                        final String unitImperial = unitSplit[2];
                        field.setUnits(new SearchFieldUnit(unitLucene, unitMetric, unitImperial));
                    }
                }
                final String searchDataTypeStr = ROMDFieldDefinitionCache.getInfo(docTypeID, ROMDSettingNames.DATATYPE, fieldId);
                if (searchDataTypeStr != null) {
                    try {
                        // As with the criterion type, an unknown data type name is logged and any
                        // earlier value is kept.
                        field.setDataType(SearchFieldDataType.valueOf(searchDataTypeStr.toUpperCase()));
                    } catch (final Exception e) {
                        ROMDFieldDefinitionCache.log.log(Level.SEVERE, "Error in search_" + docTypeID
                                + ".xml configuration. \"" + searchDataTypeStr + "\" is not a valid data type.");
                    }
                }

                final ValueData displayConfig = ROMDFieldDefinitionCache.getInfoDisplayConfiguration(docTypeID, fieldId);
                if (displayConfig != null) {
                    field.setDisplayOptions(displayConfig);
                }

                final String indexFieldType = ROMDFieldDefinitionCache.getROMDIndexFieldType(fieldId, docTypeID);
                if (indexFieldType != null) {
                    // The crawl type is not reset between doc types, so a later doc type without
                    // one inherits the crawl type of an earlier doc type.
                    romdIndexFieldType = indexFieldType;
                }
                // "float" maps to db_romd_float_, "int" maps to db_romd_long_, and anything else,
                // including no crawl type, maps to the text prefix. The keys are rewritten on each
                // pass, so the last doc type decides them.
                String indexPrefix = "db_romd_text_";
                if ("float".equals(romdIndexFieldType)) {
                    indexPrefix = "db_romd_float_";
                } else if ("int".equals(romdIndexFieldType)) {
                    indexPrefix = "db_romd_long_";
                }
                field.setIndexSortingKey(indexPrefix + field.getFieldId());
                // The sorting key uses the plain field id, while the searching key uses the
                // section-specific id.
                field.setIndexSearchingKey(indexPrefix + field.getSectionSpecificFieldId());

                // Priority for "Range" facet type (float, int)
                if (field.getLabel().length > 0 && field.getSearchCriterionConfig() != null) {
                    // Float data that is sortable with a numeric criterion gets a double-range
                    // facet on the sorting key and a float rule type. Because this runs on every
                    // pass, a later doc type can replace an earlier facet choice.
                    if (field.getDataType() == SearchFieldDataType.FLOAT && field.getSupportsSorting()
                            && (field.getSearchCriterionConfig().getType() == SearchCriterionConfig.Type.FLOAT
                            || field.getSearchCriterionConfig().getType() == SearchCriterionConfig.Type.INT)) {
                        field.setFacetInfo(indexPrefix + field.getFieldId(),
                                SearchFieldFacetConfig.FacetDataType.NUMBER,
                                SearchFieldFacetConfig.FacetValueFormat.DOUBLERANGE,
                                false);
                        field.setEditorForFacetPicking("range_float");
                        field.setRuleType(ConditionType.FLOAT,
                                "value");
                    } else if (field.getDataType() == SearchFieldDataType.INT && field.getSupportsSorting()
                            && (field.getSearchCriterionConfig().getType() == SearchCriterionConfig.Type.FLOAT
                            || field.getSearchCriterionConfig().getType() == SearchCriterionConfig.Type.INT)) {
                        field.setFacetInfo(indexPrefix + field.getFieldId(),
                                SearchFieldFacetConfig.FacetDataType.NUMBER,
                                SearchFieldFacetConfig.FacetValueFormat.LONGRANGE,
                                false);
                        field.setEditorForFacetPicking("range_integer");
                        field.setRuleType(ConditionType.INTEGER,
                                "value");
                    } else if (field.getDataType() == SearchFieldDataType.TEXT
                            && field.getSearchCriterionConfig().getType() == SearchCriterionConfig.Type.TEXT) {
                        field.setFacetInfo("facet_" + indexPrefix + field.getFieldId(),
                                SearchFieldFacetConfig.FacetDataType.STRING,
                                SearchFieldFacetConfig.FacetValueFormat.CASE_INSENSITIVE_PLAIN_VALUE,
                                true);
                        field.setEditorForFacetPicking("text");
                        field.setRuleType(ConditionType.TEXT,
                                "value");
                    }
                }
            }
            // The dependency id is null if none of the doc types gives the field a public id.
            field.addExternalDependencyId(SearchFieldDatabaseReference.ROMD,
                    globalUniqueId);
            field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
            field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
            // The pre-increment numbers the fields 1, 2, 3 and so on, in merged order.
            field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_ROMD,
                    ++excelindex);
            field.setFieldTag(SearchFieldGroupTag.ROMD);

            field.setSupportsDesignPanel(true);
            field.setSupportsLabel(true);
            // A field is kept only if it has a display type together with a non-empty label, or if
            // it has a search criterion. A criterion alone is enough even without a label.
            if ((field.hasCellDisplayType() && field.getLabel().length > 0)
                    || field.getSearchCriterionConfig() != null) {
                results.add(new Pair<>(publicid, // Can return null
                        field));
            }
        }
        return results;
    }

    /**
     * These are crawl-type values. getROMDSearchFields matches only the "float" and "int" literals
     * against them, and every other value falls back to the text index prefix.
     */
    public static final String INDEXING_TEXT_FIELD = "text";
    public static final String INDEXING_HTML_FIELD = "html";
    public static final String INDEXING_TEXT_SINGLE_TOKEN_FIELD = "text_singletoken";
    public static final String INDEXING_FLOAT_FIELD = "float";
    public static final String INDEXING_INT_FIELD = "int";
}
