/*
 * Loads per-index field definitions from classpath XML files named search/search_<indexID>.xml and
 * turns them into SearchField objects for search, sorting, faceting and Excel export. Each lookup
 * helper first checks the set of rejected index IDs, then calls cacheFields on first use, which
 * parses the file once and fills three static maps keyed by index ID: raw settings per field,
 * field IDs in file order, and display configuration. An index whose file is missing or fails to
 * parse is added to the rejected set, so it is not read again and its lookups yield null or an
 * empty list. getROMDSearchFields merges the field IDs of several indexes and applies each index's
 * settings to one SearchField per field in turn.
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

public class ROMDFieldDefinitionCache {

	private final static Logger log = LogMgr.getLogger(ROMDFieldDefinitionCache.class);

	/**
	 * Index IDs for which no lookup loads a file; seeded with two fixed IDs and grown by
	 * cacheFields whenever a file is missing or cannot be read.
	 */
	private static final Set<String> _invalidIndexIds = new HashSet<>();
	static {
		_invalidIndexIds.add("00000_0000000001");
		_invalidIndexIds.add("00000_0000000002");
	}

	/**
	 * Index ID to setting name to field ID to raw string value, as read by ROMDSettingsXMLHandler;
	 * an index ID being a key here is what the getters use to tell that it has already been
	 * loaded.
	 */
	private final static Map<String, Map<ROMDSettingNames, Map<String, String>>> cachedROMDData = new HashMap<>();

	/**
	 * Field IDs of each index in file order; filled by cacheFields in the same step as
	 * cachedROMDData and the display configuration map below.
	 */
	private final static Map<String, List<String>> cachedROMDFieldsData = new HashMap<>();
	private final static Map<String, Map<String, ValueData>> cachedROMDDisplayConfiguration = new HashMap<>();

	public static final String INDEXING_TEXT_FIELD = "text";                            //$NON-NLS-1$
	public static final String INDEXING_HTML_FIELD = "html";                            //$NON-NLS-1$
	public static final String INDEXING_TEXT_SINGLE_TOKEN_FIELD = "text_singletoken";   //$NON-NLS-1$
	public static final String INDEXING_FLOAT_FIELD = "float";                          //$NON-NLS-1$
	public static final String INDEXING_INT_FIELD = "int";                              //$NON-NLS-1$

	/**
	 * Returns the settings of an index, loading them on first use; null when the index ID is
	 * rejected, including when loading has just failed.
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

	/**
	 * Uses the same load-on-demand check as getDocTypeIdInfo, keyed on cachedROMDData, because
	 * cacheFields fills all three maps in one step.
	 */
	private static Map<String, ValueData> getDocTypeIdDisplayConfiguration(String indexID) {

		if (_invalidIndexIds.contains(indexID)) {
			return null;
		}
		if (!cachedROMDData.containsKey(indexID)) {
			cacheFields(indexID);
		}
		return cachedROMDDisplayConfiguration.get(indexID);
	}

	// cache of fields read from search xml
	private static List<String> getFieldIds(String indexID) {

		// Rejected IDs skip loading and, having no entry in cachedROMDData, fall through to the
		// empty list, so callers can iterate without null checks.
		if (!_invalidIndexIds.contains(indexID)) {
			if (!cachedROMDData.containsKey(indexID)) {
				cacheFields(indexID);
			}
		}
		return cachedROMDData.containsKey(indexID) ? cachedROMDFieldsData.get(indexID) : new ArrayList<String>();
	}

	/**
	 * The try-with-resources block closes the stream on every path. Any exception, from parsing or
	 * from the handler, marks the index rejected and is logged instead of thrown, so a broken file
	 * only hides that index's fields.
	 */
	private static void cacheFields(String indexID) {
		try (InputStream is = ROMDFieldDefinitionCache.class.getClassLoader()
				.getResourceAsStream("search/search_" + indexID + ".xml")) {                                        //$NON-NLS-1$ //$NON-NLS-2$
			if (is == null) {
				_invalidIndexIds.add(indexID);
			} else {
				InputSource inSource = new InputSource(is);
				// Tells the parser to decode the byte stream as UTF-8.
				inSource.setEncoding("UTF-8");                                      //$NON-NLS-1$
				Document doc = SecureXmlProcessingFactoryProvider.parseXMLDocument(inSource);
				ROMDSettingsXMLHandler configHandler = new ROMDSettingsXMLHandler();
				configHandler.read(doc);
				// Storing into cachedROMDData is what later lookups use to decide that the index
				// needs no further loading.
				cachedROMDData.put(indexID, configHandler.getRomdFieldInfo());
				cachedROMDFieldsData.put(indexID, configHandler.getFieldIdsInOrder());
				cachedROMDDisplayConfiguration.put(indexID, configHandler.getRomdFieldsDisplayConfiguration());
			}
		} catch (Exception e) {
			_invalidIndexIds.add(indexID);
			log.log(Level.SEVERE, "Error while parsing ROMD xml \"/search/search_" + indexID + ".xml\".", e);    //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/**
	 * Returns one raw setting value of a field, or null when the index is rejected or the field
	 * has no value for that setting.
	 */
	private static String getInfo(String indexID, ROMDSettingNames what, String fieldName) {

		Map<ROMDSettingNames, Map<String, String>> indexInfo = getDocTypeIdInfo(indexID);
		if (indexInfo == null) {
			return null;
		}
		return indexInfo.get(what).get(fieldName);
	}

	/**
	 * Distinguishes a rejected index (null) from a loaded index lacking the field (a fresh empty
	 * ValueData), so a field of a loaded index always gets a non-null display configuration.
	 */
	private static ValueData getInfoDisplayConfiguration(String indexID, String fieldName) {

		Map<String, ValueData> indexInfo = getDocTypeIdDisplayConfiguration(indexID);
		if (indexInfo == null) {
			return null;
		}

		if (!indexInfo.containsKey(fieldName)) {
			return new ValueData();
		}

		return indexInfo.get(fieldName);
	}

	// if there are multiple indexes, the order of fields has to be kept.
	private static List<String> getFieldIds(String[] docTypeIds) {

		// Merges the field lists of all indexes, keeping each ID at its first position: ["a","b"]
		// and ["b","c"] give ["a","b","c"]. The set gives quick duplicate checks while the list
		// keeps the order.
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
	 * Returns the crawl type of a field, such as "float" or "int", which decides the index key
	 * prefix chosen in getROMDSearchFields.
	 */
	public static String getROMDIndexFieldType(String fieldName, String indexID) {
		return getInfo(indexID, ROMDSettingNames.CRAWLTYPE, fieldName);
	}

	/**
	 * Builds one SearchField per merged field ID. Settings are applied index by index in the given
	 * order, so for a field defined in several indexes the last index that sets a value wins,
	 * including the public ID used as the result key.
	 */
	@SuppressWarnings("Duplicates")
	public static List<Pair<String, SearchField>> getROMDSearchFields(String[] docTypeIds) {

		List<Pair<String, SearchField>> results = new ArrayList<>();
		List<String> fieldIds = getFieldIds(docTypeIds);
		// Position of each field in the Excel section, counted over all merged fields, including
		// ones later left out of the results.
		int excelindex = 0;

		for (String fieldId : fieldIds) {
			SearchField field = new SearchField(fieldId);

			// the publicid is used as the external reference id
			String publicid = null;
			String globalUniqueId = null;
			for (String docTypeID : docTypeIds) {
				String publicidStr = getInfo(docTypeID, ROMDSettingNames.PUBLICID, fieldId);
				if (publicidStr != null) {
					publicid = publicidStr;
					globalUniqueId = publicid;
				}

				String searchTypeStr = getInfo(docTypeID, ROMDSettingNames.SEARCHTYPE, fieldId);
				if (searchTypeStr != null) {
					try {
						// The stored string is upper-cased before the enum lookup, so "float" and
						// "FLOAT" both match; an unknown name is logged and leaves any type set by
						// an earlier index in place.
						field.setSearchCriterionType(
								SearchCriterionConfig.valueOf(searchTypeStr.toUpperCase()));
					} catch (Exception e) {
						log.log(Level.SEVERE, "Error in search_" + docTypeID + ".xml configuration. \"" + searchTypeStr //$NON-NLS-1$ //$NON-NLS-2$
								+ "\" is not a valid criteria type.");
					}
				}

				String cellDisplayType = getInfo(docTypeID, ROMDSettingNames.DISPLAYTYPE, fieldId);
				if (cellDisplayType != null) {
					field.setCellDisplayType(cellDisplayType);

					// in the ROMD configuration a field will always show in
					// search results and allow sorting
					field.setSupportsViewList(true);
					field.setSupportsSorting(true);
				}

				String columnDisplay = getInfo(docTypeID, ROMDSettingNames.COLUMNLABEL, fieldId);
				if (columnDisplay != null) {
					field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", columnDisplay)); //$NON-NLS-1$
				}

				String designPanelType = getInfo(docTypeID, ROMDSettingNames.DESIGNPANELTYPE, fieldId);
				if (designPanelType != null) {
					field.setFilterType(designPanelType);
				}

				String unitsInfo = getInfo(docTypeID, ROMDSettingNames.UNITINFO, fieldId);
				if (unitsInfo != null) {
					// Expects exactly three parts, Lucene unit, metric unit and imperial unit,
					// such as "mm;mm;in"; any other count is ignored. Because String.split drops
					// trailing empty strings, "mm;mm;" yields two parts and is ignored too.
					String[] unitSplit = unitsInfo.split(";");        //$NON-NLS-1$
					if (unitSplit.length == 3) {
						String unitLucene = unitSplit[0];
						String unitMetric = unitSplit[1];
						String unitImperial = unitSplit[2];
						field.setUnits(new SearchFieldUnit(unitLucene, unitMetric, unitImperial));
					}
				}

				String searchDataTypeStr = getInfo(docTypeID, ROMDSettingNames.DATATYPE, fieldId);
				if (searchDataTypeStr != null) {
					try {
						field.setDataType(SearchFieldDataType.valueOf(searchDataTypeStr.toUpperCase()));
					} catch (Exception e) {
						log.log(Level.SEVERE, "Error in search_" + docTypeID + ".xml configuration. \"" + searchDataTypeStr //$NON-NLS-1$ //$NON-NLS-2$
								+ "\" is not a valid data type.");
					}
				}

				// Called for every index, so an index that does not define this field still
				// replaces earlier options with an empty ValueData, and a rejected index sets
				// null.
				ValueData displayConfig = getInfoDisplayConfiguration(docTypeID, fieldId);
				field.setDisplayOptions(displayConfig);

				// The crawl type picks the prefix: "float" gives db_romd_float_, "int" gives
				// db_romd_long_, anything else, including no value, gives db_romd_text_. A float
				// field "width" sorts on "db_romd_float_width".
				String romdIndexFieldType = getROMDIndexFieldType(fieldId, docTypeID);
				String indexPrefix = "db_romd_text_";                  //$NON-NLS-1$
				if ("float".equals(romdIndexFieldType)) {              //$NON-NLS-1$
					indexPrefix = "db_romd_float_";                    //$NON-NLS-1$
				} else if ("int".equals(romdIndexFieldType)) {         //$NON-NLS-1$
					indexPrefix = "db_romd_long_";                     //$NON-NLS-1$
				}

				field.setIndexSortingKey(indexPrefix + field.getFieldId());

				// Fields whose public ID is graphic.inks sort on the prefix plus "ink" instead of
				// their own field ID.
				if ("graphic.inks".equals(publicid)) {                 //$NON-NLS-1$
					field.setIndexSortingKey(indexPrefix + "ink");         //$NON-NLS-1$
				}

				field.setIndexSearchingKey(indexPrefix + field.getSectionSpecificFieldId());

				// Faceting and rule types are set up only for labelled fields; sorting support is
				// switched on above only when some index gave the field a display type.
				if (field.getLabel().length > 0) {
					// is a range search criterion
					if ((field.getDataType() == SearchFieldDataType.FLOAT || field.getDataType() == SearchFieldDataType.INT) && field.getSupportsSorting()
							&& (field.getSearchCriterionConfig().getType() == SearchCriterionConfig.Type.FLOAT
							|| field.getSearchCriterionConfig().getType() == SearchCriterionConfig.Type.INT)) {

						// Numeric range facet on the same key as sorting; FLOAT uses double
						// ranges, INT long ranges.
						if (field.getDataType() == SearchFieldDataType.FLOAT) {
							field.setFacetInfo(indexPrefix + field.getFieldId(), SearchFieldFacetConfig.FacetDataType.NUMBER, SearchFieldFacetConfig.FacetValueFormat.DOUBLERANGE, false);
							field.setEditorForFacetPicking("range_float");      //$NON-NLS-1$
							field.setRuleType(ConditionType.FLOAT, "value");    //$NON-NLS-1$
						} else if (field.getDataType() == SearchFieldDataType.INT) {
							field.setFacetInfo(indexPrefix + field.getFieldId(), SearchFieldFacetConfig.FacetDataType.NUMBER, SearchFieldFacetConfig.FacetValueFormat.LONGRANGE, false);
							field.setEditorForFacetPicking("range_integer");    //$NON-NLS-1$
							field.setRuleType(ConditionType.INTEGER, "value");  //$NON-NLS-1$
						}
					} else if (field.getDataType() == SearchFieldDataType.TEXT && (field.getSearchCriterionConfig().getType()
							== SearchCriterionConfig.Type.TEXT)) {
						// Text facets use a separate "facet_"-prefixed key, such as
						// "facet_db_romd_text_color" for field "color", with case-insensitive
						// plain values.
						field.setFacetInfo("facet_" + indexPrefix + field.getFieldId(),             //$NON-NLS-1$
								SearchFieldFacetConfig.FacetDataType.STRING,
								SearchFieldFacetConfig.FacetValueFormat.CASE_INSENSITIVE_PLAIN_VALUE,
								true); // text-based values
						field.setEditorForFacetPicking(ROMDFieldDefinitionCache.INDEXING_TEXT_FIELD);
						field.setRuleType(ConditionType.TEXT, "value");    //$NON-NLS-1$

					} else if (field.getDataType() == SearchFieldDataType.TEXT && (field.getSearchCriterionConfig().getType()
							== SearchCriterionConfig.Type.INK)) {
						// Ink criteria share one facet key built from "ink" instead of the field
						// ID, and also pass the fixed "db_romd_text_ink" key.
						field.setFacetInfo("facet_" + indexPrefix + "ink",         //$NON-NLS-1$ //$NON-NLS-2$
								"db_romd_text_ink",                            //$NON-NLS-1$
								SearchFieldFacetConfig.FacetDataType.STRING,
								SearchFieldFacetConfig.FacetValueFormat.CASE_INSENSITIVE_PLAIN_VALUE,
								true); // text-based values
						field.setEditorForFacetPicking(ROMDFieldDefinitionCache.INDEXING_TEXT_FIELD);
						field.setRuleType(ConditionType.TEXT, "value");        //$NON-NLS-1$
					}
				}
			}

			// Records the ROMD reference with the public ID of the last index that had one, which
			// may be null.
			field.addExternalDependencyId(SearchFieldDatabaseReference.ROMD, globalUniqueId);

			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			// Incremented before use, so the first field gets order 1.
			excelindex++;
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_ROMD, excelindex);

			field.setFieldTag(SearchFieldGroupTag.ROMD);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);

			// && binds tighter than ||, so a field with a criterion config is kept even without a
			// display type or label.
			if (field.hasCellDisplayType() && field.getLabel().length > 0 || field.getSearchCriterionConfig() != null) {
				results.add(new Pair<>(publicid, field));
			}

		}

		return results;
	}

}
