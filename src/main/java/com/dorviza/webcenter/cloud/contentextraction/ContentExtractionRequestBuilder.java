package com.dorviza.webcenter.cloud.contentextraction;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.pcm.lists.ElementType;
import com.dorviza.webcenter.pcm.lists.ElementTypesList;
import com.dorviza.webcenter.profile.defaults.ProfileDefaultFeatureFlags;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Builds parameters for content extraction requests.
 * 
 * <p>The builder creates an {@link ExtractTextParameters} object that is serialized with Gson.
 */
public final class ContentExtractionRequestBuilder
{
	private static final Logger sLogger = LogMgr.getLogger(ContentExtractionRequestBuilder.class);
	
	// Default crop value for content extraction
	private static final String DEFAULT_CROP = "trimbox";

	/**
	 * Static helpers only; no instances are created.
	 */
	private ContentExtractionRequestBuilder() {}

	/** Holder for an element entry: type (e.g. TITLE) and optional description. */
	public static final class ElementTypeEntry
	{
		@SerializedName("element_type")
		private String elementType;
		@SerializedName("description") 
		private String description;

		public String getElementType() { return this.elementType; }
		public String getDescription() { return this.description; }

		private ElementTypeEntry() {}
	}
        /** Holder for a table content type entry. */
        public static final class TableContentTypeEntry
        {
                @SerializedName("table_type")
                private String tableType;
                @SerializedName("description")
                private String description;
                @SerializedName("column_types")
                private Map<String, String> columnTypes;
                @SerializedName("row_types")
                private Map<String, String> rowTypes;

                private TableContentTypeEntry() {}
        }

        /** Holder for a parsed pageNumbers range (start-end). */
        public static final class PageNumberConfiguration
        {
                private PageNumberConfiguration(Integer start, Integer end)
                {
                        this.start = start;
                        this.end = end;
                }
                private Integer start;
                private Integer end;
        }

	/**
	 * Parses the elementTypes parameter (expected to be a Map of element type code to description)
	 * and returns a list of {@link ElementTypeEntry} (type + description from list config).
	 *
	 * For each specific element type in the configuration, creates an ElementTypeEntry.
	 * If the special "ALL_ELEMENT_TYPES" key is present, expands it to all available element types
	 * from {@link ElementTypesList}, skipping already-configured types.
	 *
	 * @param etObj The elementTypes parameter object from the workflow node (can be Map, or other object)
	 * @return a list of element type entries with type and optional descriptions
	 */
	public static List<ElementTypeEntry> parseElementTypes(Object etObj)
	{
		// Unknown codes are logged and resolve to null, which makes the caller throw
		// IllegalArgumentException for that code.
		return parseElementTypes(etObj, code -> {
			ElementType listed = ElementTypesList.getInstance().findByCode(code);
			if (listed == null) {
				sLogger.log(Level.WARNING, "Element type ''{0}'' not found in ELEMENT_TYPES list. Available types count: {1}",
					new Object[]{code, ElementTypesList.getInstance().getElementTypes().size()});
				return null;
			}
			return buildCombinedDescription(listed);
		});
	}

	/**
	 * Builds a combined description from description, example, and instruction.
	 * The description (elemTypeDescription) is mandatory. Example and instruction are optional.
	 * Format: "{description}" or "{description}\nExample: {example}" or "{description}\nInstructions: {instruction}"
	 * or "{description}\nExample: {example}\nInstructions: {instruction}"
	 *
	 * @param elementType the element type object
	 * @return the combined description, or null if elemTypeDescription is not available (mandatory field missing)
	 */
	private static String buildCombinedDescription(ElementType elementType)
	{
		// Worked example: description "Brand name", no example and instruction "Front panel only"
		// give "Brand name\nInstructions: Front panel only". A blank description returns null
		// whatever the other two fields hold.
		String description = elementType.getDescription();
		String example = elementType.getExample();
		String instruction = elementType.getInstruction();
		
		sLogger.log(Level.FINE, "buildCombinedDescription for {0}: description=''{1}'', example=''{2}'', instruction=''{3}''",
			new Object[]{elementType.getCode(), description, example, instruction});
		
		// Description is mandatory
		if (!StringUtils.checkForValue(description)) {
			sLogger.log(Level.FINE, "buildCombinedDescription for {0}: description is blank/missing (mandatory field)",
				elementType.getCode());
			return null;
		}
		
		// Start with description
		StringBuilder combined = new StringBuilder();
		combined.append(description);
		
		// Add example if present
		if (StringUtils.checkForValue(example)) {
			combined.append("\n");
			combined.append("Example: ").append(example);
		}
		
		// Add instruction if present
		if (StringUtils.checkForValue(instruction)) {
			combined.append("\n");
			combined.append("Instructions: ").append(instruction);
		}
		
		String result = combined.toString();
		sLogger.log(Level.FINE, "buildCombinedDescription result for {0}: ''{1}''",
			new Object[]{elementType.getCode(), result});
		return result;
	}

	/**
	 * Parses element types from a etObj.
	 * Once ALL_ELEMENT_TYPES is detected, all types from the list are processed unless explicitly overridden.
	 * List order is preserved (specific types first, then remaining from list).
	 *
	 * @param etObj The elementTypes object from the workflow node
	 * @param descriptionFallback function to resolve description when not provided
	 * @return list of element type entries with type and resolved description
	 */
	static List<ElementTypeEntry> parseElementTypes(Object etObj, Function<String, String> descriptionFallback)
	{
		List<ElementTypeEntry> elementTypes = new ArrayList<>();
		
		sLogger.log(Level.FINE, "Raw elementTypes parameter type: {0}, value: {1}",
			new Object[]{etObj != null ? etObj.getClass().getName() : "null", etObj});
		
		// Only a Map is accepted; anything else, including null, yields an empty list.
		if (etObj instanceof Map<?,?> rawEtMap) {
			@SuppressWarnings("unchecked")
			Map<String, Object> etMap = (Map<String, Object>) rawEtMap;
			
			// Track which types have been processed to avoid duplicates
			Map<String, ElementTypeEntry> processedTypes = new LinkedHashMap<>();
			boolean hasAllElementTypes = false;

			// First pass: process all specific element types except ALL_ELEMENT_TYPES
			for (Map.Entry<String, Object> entry : etMap.entrySet()) {
				String elementTypeCode = entry.getKey();
				
				// Check if this is the ALL_ELEMENT_TYPES base key
				if ("ALL_ELEMENT_TYPES".equals(elementTypeCode)) {
					hasAllElementTypes = true;
					continue; // Skip processing, will handle in second pass
				}

				// A non-String or blank value falls back to the list description. If that is also
				// blank, the whole parse fails rather than sending an entry without a description.
				String elemTypeDescription = entry.getValue() instanceof String s ? s : "";
				if (!StringUtils.checkForValue(elemTypeDescription)) {
					elemTypeDescription = descriptionFallback.apply(elementTypeCode);
					if (!StringUtils.checkForValue(elemTypeDescription)) {
						throw new IllegalArgumentException("Element type '" + elementTypeCode + "' requires a elemTypeDescription. Either provide a elemTypeDescription in the configuration or ensure the element type exists in the ELEMENT_TYPES list with a valid elemTypeDescription.");
					}
				}
				
				sLogger.log(Level.FINE, "Parsed specific element type: type={0}, elemTypeDescription={1}",
					new Object[]{elementTypeCode, elemTypeDescription});
				
				// Create entry for this element type
				ElementTypeEntry ete = new ElementTypeEntry();
				ete.elementType = elementTypeCode;
				ete.description = elemTypeDescription;
				// Entries keep the configuration map's iteration order, and specifically
				// configured types come before those added by ALL_ELEMENT_TYPES.
				processedTypes.put(elementTypeCode, ete);
			}

			// Second pass: if ALL_ELEMENT_TYPES was present, expand to all element types
			// Skip any that were specifically configured
			if (hasAllElementTypes) {
				Map<String, ElementType> allTypes = ElementTypesList.getInstance().getElementTypes();
				for (Map.Entry<String, ElementType> typeEntry : allTypes.entrySet()) {
					String elementTypeCode = typeEntry.getKey();
					
					// Skip if already processed (specifically configured)
					if (processedTypes.containsKey(elementTypeCode)) {
						sLogger.log(Level.FINE, "Skipping element type {0} from ALL_ELEMENT_TYPES - already configured specifically",
							elementTypeCode);
						continue;
					}

					// Build description from all available fields from the list
					ElementType elementType = typeEntry.getValue();
					String description = buildCombinedDescription(elementType);
					
					// Any listed type without a description makes the whole parse fail, so a
					// single incomplete list entry blocks ALL_ELEMENT_TYPES.
					if (!StringUtils.checkForValue(description)) {
						throw new IllegalArgumentException("Element type '" + elementTypeCode + "' requires a description. Please update the workflow node or the  ELEMENT_TYPES list with a valid description.");
					}
					
					sLogger.log(Level.FINE, "Added element type from ALL_ELEMENT_TYPES: type={0}, description={1}",
						new Object[]{elementTypeCode, description});

					ElementTypeEntry ete = new ElementTypeEntry();
					ete.elementType = elementTypeCode;
					ete.description = StringUtils.checkForValue(description) ? description : null;
					processedTypes.put(elementTypeCode, ete);
				}
			}

			// Convert to list (preserves insertion order)
			elementTypes.addAll(processedTypes.values());
		} else {
			sLogger.log(Level.WARNING, "ElementTypes parameter is not a Map, skipping. Actual type: {0}",
				etObj != null ? etObj.getClass().getName() : "null");
		}

		return elementTypes;
	}
	
	/**
	 * Gson-serializable value object holding all extract text request parameters.
	 */
	public static final class ExtractTextParameters {
		private boolean styling;

		@SerializedName("glyph_correction")
		private boolean glyphCorrection;

		@SerializedName("live_text_correction")
		private boolean liveTextCorrection;

		@SerializedName("extract_tables")
		private boolean extractTables;

		@SerializedName("exclude_layers")
		private List<String> excludeLayers;

		@SerializedName("exclude_separations")
		private List<String> excludeSeparations;

		private String crop;

		/**
		 * Declared as Object so Gson writes the runtime type: a bare number, or an object with
		 * "start" and "end" keys.
		 */
		@SerializedName("page_numbers")
		private Object pageNumbers; // null, Integer, or PageNumberConfiguration with start/end

		@SerializedName("text_content_types")
		@JsonAdapter(NullStringMapAdapter.class)
		private Map<String, String> textContentTypes; // element_type -> description

		@SerializedName("table_content_types")
		private Map<String, Object> tableContentTypes;

		private ExtractTextParameters() {}
	}

	/**
	 * Builds an ExtractTextParameters from workflow parameters.
	 *
	 * @param excludeLayers       pipe-separated layer names (nullable)
	 * @param excludeSeparations  pipe-separated separation names (nullable)
	 * @param crop                crop value (nullable, defaults to DEFAULT_CROP)
	 * @param pageNumbers         raw pageNumbers string (nullable)
	 * @param elementTypes        parsed text element type entries
	 * @param tableContentTypes   parsed table content type entries
	 * @return ExtractTextParameters
	 */
	public static ExtractTextParameters buildExtractTextParameters(
		String excludeLayers,
		String excludeSeparations,
		String crop,
		String pageNumbers,
		List<ElementTypeEntry> elementTypes,
		List<TableContentTypeEntry> tableContentTypes) {
		ExtractTextParameters p = new ExtractTextParameters();
		// Feature flags are read on every build, so each request reflects the flag values current
		// at that moment.
		p.styling = ProfileDefaultFeatureFlags.WC_ENABLE_CONTENT_EXTRACTION_STYLING.value();
		p.glyphCorrection = ProfileDefaultFeatureFlags.WC_ENABLE_CONTENT_EXTRACTION_GLYPHCORRECTION.value();
		p.liveTextCorrection = ProfileDefaultFeatureFlags.WC_ENABLE_CONTENT_EXTRACTION_LIVETEXTCORRECTION.value();
		p.extractTables = ProfileDefaultFeatureFlags.WC_ENABLE_CONTENT_EXTRACTION_EXTRACTTABLES.value();
		// Both content-type maps are always set, as empty maps when the entry lists are null, so
		// the keys are always present in the request.
		p.textContentTypes = buildTextContentTypes(elementTypes);
		p.tableContentTypes = buildTableContentTypes(tableContentTypes);
		// The delimiter is a regex, so the pipe must be escaped; a bare "|" would split between
		// every character.
		p.excludeLayers = parseDelimitedValues(excludeLayers, "\\|");
		p.excludeSeparations = parseDelimitedValues(excludeSeparations, "\\|");
		p.crop = normalizeCrop(crop);
		p.pageNumbers = parsePageNumbers(pageNumbers);
		return p;
	}

	/**
	 * Builds element_type -> description map from all element type entries.
	 * The map is always returned (empty if there are no entries).
	 *
	 * @param elementTypes  parsed element type entries with descriptions
	 * @return map of element_type to description
	 */
	private static Map<String, String> buildTextContentTypes(List<ElementTypeEntry> elementTypes) {
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		if (elementTypes == null) {
			return map;
		}
		for (ElementTypeEntry entry : elementTypes) {
			// A repeated code keeps its first position but takes the last description.
			map.put(entry.elementType, entry.description); // Description can be null
		}
		return map;
	}

	/**
	 * Gson adapter that serializes Map&lt;String,String&gt; including null values,
	 * regardless of the writer's serializeNulls setting. Used for text_content_types.
	 */
	static final class NullStringMapAdapter extends TypeAdapter<Map<String, String>> {
		@Override
		public void write(JsonWriter out, Map<String, String> value) throws IOException {
			if (value == null) {
				out.nullValue();
				return;
			}
			// Gson's JsonWriter drops a name whose value is null while serializeNulls is off. The
			// flag is switched on for this object so that codes without a description are kept as
			// "CODE": null. It is then restored for the rest of the document.
			boolean previousSerializeNulls = out.getSerializeNulls();
			out.setSerializeNulls(true);
			out.beginObject();
			for (Map.Entry<String, String> e : value.entrySet()) {
				out.name(e.getKey());
				if (e.getValue() == null) {
					out.nullValue();
				} else {
					out.value(e.getValue());
				}
			}
			out.endObject();
			out.setSerializeNulls(previousSerializeNulls);
		}
		@Override
		public Map<String, String> read(JsonReader in) throws IOException {
			// Only serialization is supported; reading text_content_types back through Gson
			// throws.
			throw new UnsupportedOperationException();
		}
	}

	/** Parses table content types from the rawParam object. */
	public static List<TableContentTypeEntry> parseTableContentTypes(Object rawParam) {
		List<TableContentTypeEntry> tableTypes = new ArrayList<>();
		if (!(rawParam instanceof Map<?,?> rawOuterMap)) {
			sLogger.log(java.util.logging.Level.WARNING, "tableContentTypes parameter is not a Map, skipping. Actual type: {0}",
				rawParam != null ? rawParam.getClass().getName() : "null");
			return tableTypes;
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> outerMap = (Map<String, Object>) rawOuterMap;
		for (Map.Entry<String, Object> outerEntry : outerMap.entrySet()) {
			String tableType = outerEntry.getKey();
			TableContentTypeEntry entry = new TableContentTypeEntry();
			entry.tableType = tableType;
			// A non-Map value still produces an entry for the table type, with no description and,
			// later, empty column and row maps.
			if (outerEntry.getValue() instanceof Map<?,?> innerMap) {
				@SuppressWarnings("unchecked")
				Map<String, Object> typeConfig = (Map<String, Object>) innerMap;
				Object desc = typeConfig.get("description");
				// A blank description is stored as null, not as the blank string.
				entry.description = (desc instanceof String s && !s.isBlank()) ? s : null;
				entry.columnTypes = parseStringStringMap(typeConfig.get("column_types"));
				entry.rowTypes = parseStringStringMap(typeConfig.get("row_types"));
			}
			tableTypes.add(entry);
			sLogger.log(Level.FINE, "Parsed table content type: {0}", tableType);
		}
		return tableTypes;
	}
	
	private static Map<String, String> parseStringStringMap(Object raw) {
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		if (!(raw instanceof Map)) return map;
		for (Map.Entry<?, ?> e : ((Map<?, ?>) raw).entrySet()) {
			// Keys are stringified, so a null key becomes "null"; non-String or blank values
			// become null.
			String k = String.valueOf(e.getKey());
			String v = (e.getValue() instanceof String s && !s.isBlank()) ? s : null;
			map.put(k, v);
		}
		return map;
	}

	/**
	 * Builds table_content_types map for ExtractTextParameters.
	 *
	 * @param tableContentTypes  parsed table content type entries
	 * @return map of table type to config
	 */
	private static Map<String, Object> buildTableContentTypes(List<TableContentTypeEntry> tableContentTypes) {
		LinkedHashMap<String, Object> map = new LinkedHashMap<>();
		if (tableContentTypes == null) {
			return map;
		}
		for (TableContentTypeEntry entry : tableContentTypes) {
			LinkedHashMap<String, Object> typeMap = new LinkedHashMap<>();
			typeMap.put("description", entry.description); // Can be null
			// column_types and row_types are always written, as {} when absent. No adapter forces
			// nulls here, unlike text_content_types, so a null description is written only if the
			// Gson instance serializes nulls.
			typeMap.put("column_types", entry.columnTypes != null ? entry.columnTypes : new LinkedHashMap<>());
			typeMap.put("row_types", entry.rowTypes != null ? entry.rowTypes : new LinkedHashMap<>());
			map.put(entry.tableType, typeMap);
		}
		return map;
	}

	// Pattern for valid page number or range (e.g. "8" or "11-13")
	private static final Pattern PAGE_NUMBER_PATTERN =
			Pattern.compile("\\d+(-\\d+)?");

	/**
	 * Returns null for blank or invalid input (invalid input is logged). A single page gives an
	 * Integer and a range gives a PageNumberConfiguration, e.g. " 11 - 13 " becomes start 11, end
	 * 13 and "8" becomes 8.
	 */
	private static Object parsePageNumbers(String pageNumbers) {
		if (pageNumbers == null || pageNumbers.trim().isEmpty()) {
			return null;
		}
		String trimmed = pageNumbers.trim();
		// Spaces around the dash are removed before matching, so "11 - 13" is accepted as "11-13".
		String normalized = trimmed.replaceAll("\\s*-\\s*", "-");
		// matches() requires the whole string to fit, so lists such as "8,9" or "8-9-10" are
		// rejected.
		if (!PAGE_NUMBER_PATTERN.matcher(normalized).matches()) {
			sLogger.log(java.util.logging.Level.WARNING,
				"Invalid pageNumbers parameter ''{0}'': must be a single page number (e.g. 8) or a page range (e.g. 11-13). Ignoring.",
				pageNumbers);
			return null;
		}
		if (normalized.contains("-")) {
			// The pattern guarantees exactly two digit groups at this point.
			String[] parts = normalized.split("-");
			int start = Integer.parseInt(parts[0]);
			int end = Integer.parseInt(parts[1]);
			return new PageNumberConfiguration(start, end);
		}
		return Integer.parseInt(normalized);
	}

	/**
	 * Tokens are trimmed and blanks dropped, e.g. "Layer A| |Layer B|" gives [Layer A, Layer B].
	 * Null input gives an empty list, never null.
	 */
	private static List<String> parseDelimitedValues(String rawValue, String delimiterRegex) {
		ArrayList<String> parsedValues = new ArrayList<>();
		if (rawValue == null) {
			return parsedValues;
		}
		for (String token : rawValue.split(delimiterRegex)) {
			String trimmed = token.trim();
			if (!trimmed.isEmpty()) {
				parsedValues.add(trimmed);
			}
		}
		return parsedValues;
	}

	private static String normalizeCrop(String crop) {
		// A null or blank crop falls back to "trimbox"; otherwise the trimmed value is sent, e.g.
		// " mediabox " becomes "mediabox".
		return (crop == null || crop.trim().isEmpty()) ? DEFAULT_CROP : crop.trim();
	}
}
