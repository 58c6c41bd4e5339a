package com.dorviza.webcenter.cloud.contentextraction;

import com.dorviza.webcenter.doctypes.xmp.dynamicart.CopyElementLocation;
import com.dorviza.webcenter.doctypes.xmp.dynamicart.DynamicCopyElement;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.XMLUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the content extraction connector response (the CE JSON) and extracts
 * copy elements as {@link DynamicCopyElement} instances.
 * <p>
 * The CE JSON has the structure:
 * <pre>
 * copy_elements → {elementType} → {instances[]}
 *   → instances[i] → {translations[language] → {blocks[], expected_occurrences}}
 *     → blocks[j] → {text, spans[], bbox|locations[]}
 *       → spans[k] → {text, bold, italic}
 * </pre>
 */
public class ContentExtractionXmp {

	private static final Logger sLogger = LogMgr.getLogger(ContentExtractionXmp.class);

	// JSON keys specific to the CE API response structure
	private static final String KEY_COPY_ELEMENTS = "copy_elements";
	private static final String KEY_INSTANCES = "instances";
	private static final String KEY_TRANSLATIONS = "translations";
	private static final String KEY_BLOCKS = "blocks";
	private static final String KEY_SPANS = "spans";
	private static final String KEY_BBOX = "bbox";
	private static final String KEY_LOCATIONS = "locations";

	private final String ceJson;
	private List<DynamicCopyElement> copyElements;

	public ContentExtractionXmp(String ceJson) {
		this.ceJson = ceJson;
	}

	/**
	 * Parses the cached CE JSON and returns the extracted copy elements.
	 *
	 * @return list of {@link DynamicCopyElement} extracted from the CE JSON,
	 *         or an empty list if no copy elements are found.
	 */
	public List<DynamicCopyElement> getCopyElements() {
		// The JSON is parsed again on every call. Null, blank or unparseable JSON, and a missing
		// or empty copy_elements object, all give an empty list, and no exception escapes.
		if (ceJson == null || ceJson.isBlank()) {
			this.copyElements = Collections.emptyList();
			return this.copyElements;
		}
		try {
			JSONObject root = new JSONObject(ceJson);
			JSONObject copyElementsNode = getCopyElementsNode(root);
			if (copyElementsNode == null) {
				this.copyElements = Collections.emptyList();
				return this.copyElements;
			}

			List<DynamicCopyElement> result = new ArrayList<>();
			// org.json backs JSONObject with a HashMap, so element types are not returned in the
			// order of the JSON text.
			for (String elementType : copyElementsNode.keySet()) {
				List<DynamicCopyElement> elementsForType =
						parseElementType(elementType, copyElementsNode.optJSONObject(elementType));
				result.addAll(elementsForType);
			}

			sLogger.log(Level.INFO, "Extracted {0} copy element(s) from CE JSON", result.size());
			this.copyElements = result;
			return this.copyElements;

		} catch (Exception e) {
			sLogger.log(Level.WARNING, "Failed to parse copy elements from CE JSON", e);
			this.copyElements = Collections.emptyList();
			return this.copyElements;
		}
	}

	private static JSONObject getCopyElementsNode(JSONObject root) {
		JSONObject copyElements = root.optJSONObject(KEY_COPY_ELEMENTS);
		if (copyElements == null || copyElements.isEmpty()) {
			return null;
		}
		return copyElements;
	}

	private static List<DynamicCopyElement> parseElementType(String elementType, JSONObject elementDef) {
		if (elementDef == null) {
			return Collections.emptyList();
		}
		JSONArray instances = elementDef.optJSONArray(KEY_INSTANCES);
		if (instances == null || instances.isEmpty()) {
			return Collections.emptyList();
		}
		// Locale.ROOT keeps the upper-casing independent of the default locale, e.g.
		// "image_caption" always becomes "IMAGE_CAPTION".
		String normalizedType = elementType.toUpperCase(Locale.ROOT);
		List<DynamicCopyElement> result = new ArrayList<>();
		for (int instIdx = 0; instIdx < instances.length(); instIdx++) {
			JSONObject instance = instances.optJSONObject(instIdx);
			if (instance == null) {
				continue;
			}
			// instanceId is the 1-based position in the instances array
			String instanceId = String.valueOf(instIdx + 1);
			List<DynamicCopyElement> translations = parseInstanceTranslations(normalizedType, instanceId, instance);
			result.addAll(translations);
		}

		return result;
	}

	/**
	 * Iterates translations (languages) for one instance and builds a {@link DynamicCopyElement} per language.
	 *
	 * @param elementType  normalized upper-case element type (e.g. "IMAGE_CAPTION")
	 * @param instanceId   1-based string position of the instance within the instances array
	 * @param instance     the instance JSON node (must contain a "translations" object)
	 * @return list of {@link DynamicCopyElement} (one per language translation)
	 */
	private static List<DynamicCopyElement> parseInstanceTranslations(String elementType, String instanceId, JSONObject instance) {
		JSONObject translations = instance.optJSONObject(KEY_TRANSLATIONS);
		if (translations == null || translations.isEmpty()) {
			return Collections.emptyList();
		}

		List<DynamicCopyElement> result = new ArrayList<>();
		// Languages follow JSONObject key order, not the order in the JSON text; non-object
		// language values are skipped.
		for (String languageKey : translations.keySet()) {
			JSONObject languageData = translations.optJSONObject(languageKey);
			if (languageData == null) {
				continue;
			}
			// All languages of one instance share the same element type and instance ID; only the
			// language differs.
			DynamicCopyElement elem = buildCopyElement(elementType, instanceId, languageKey, languageData);
			result.add(elem);
		}

		return result;
	}

	/**
	 * Builds a single {@link DynamicCopyElement} for one language translation of one instance.
	 *
	 * @param elementType  normalized upper-case element type (e.g. "IMAGE_CAPTION")
	 * @param instanceId   1-based string position of the instance within the instances array
	 * @param languageKey  language code or key as it appears in the CE JSON (e.g. "en", "fr")
	 * @param languageData JSON object for this language translation (must contain "blocks")
	 * @return the populated {@link DynamicCopyElement}
	 */
	private static DynamicCopyElement buildCopyElement(
			String elementType, String instanceId, String languageKey, JSONObject languageData) {
		JSONArray blocks = languageData.optJSONArray(KEY_BLOCKS);

		DynamicCopyElement elem = new DynamicCopyElement();
		elem.setElementType(elementType);
		elem.setInstanceId(instanceId);
		elem.setLocaleId(languageKey);

		// Build HTML body from blocks/spans, preserving bold and italic formatting
		elem.setBody(blocksToHtml(blocks));

		elem.setForPlacementOnly(false);

		// Collect all location bboxes from all blocks into the locationList
		List<CopyElementLocation> locations = extractLocationsFromBlocks(blocks);
		// The location list is left unset when no bbox is found.
		if (!locations.isEmpty()) {
			elem.setLocationList(locations);
		}

		// expected_occurrences is an optional field in the CE JSON; default to 1 if absent.
		// Store it per-language using the language key as the map key.
		int expectedOccurrences = languageData.optInt("expected_occurrences", 1);
		Map<String, String> occurrencesMap = new HashMap<>();
		occurrencesMap.put(languageKey, String.valueOf(expectedOccurrences));
		elem.setExpectedNumberOfOccurrences(occurrencesMap);

		return elem;
	}

	/**
	 * Converts the "blocks" array to an HTML fragment using structural tags.
	 * Each block is wrapped in {@code <p>}. Inside block, each span becomes
	 * {@code span.text} optionally wrapped in {@code <b>} (bold flag) and/or {@code <i>} (italic flag).
	 * Text is XML-encoded to prevent injection.
	 * Blocks with no spans fall back to their direct "text" field.
	 */
	static String blocksToHtml(JSONArray blocks) {
		if (blocks == null || blocks.isEmpty()) {
			return "";
		}
		StringBuilder html = new StringBuilder();
		for (int i = 0; i < blocks.length(); i++) {
			JSONObject block = blocks.optJSONObject(i);
			if (block == null) {
				continue;
			}
			appendBlockAsHtml(html, block);
		}
		return html.toString();
	}

	private static void appendBlockAsHtml(StringBuilder html, JSONObject block) {
		html.append("<p>");
		JSONArray spans = block.optJSONArray(KEY_SPANS);
		// The block's own text is used only when spans is missing or empty. A spans array holding
		// only non-objects still yields an empty "<p></p>".
		if (spans == null || spans.isEmpty()) {
			html.append(XMLUtils.encodeXml(block.optString("text", "")));
		} else {
			for (int j = 0; j < spans.length(); j++) {
				JSONObject span = spans.optJSONObject(j);
				if (span == null) {
					continue;
				}
				appendSpanAsHtml(html, span);
			}
		}
		html.append("</p>");
	}

	private static void appendSpanAsHtml(StringBuilder html, JSONObject span) {
		String text = span.optString("text", "");
		boolean bold = span.optBoolean("bold", false);
		boolean italic = span.optBoolean("italic", false);
		// Tags close in reverse order so they nest, e.g. a bold italic "Hi" becomes
		// "<b><i>Hi</i></b>".
		if (bold) html.append("<b>");
		if (italic) html.append("<i>");
		html.append(XMLUtils.encodeXml(text));
		if (italic) html.append("</i>");
		if (bold) html.append("</b>");
	}

	/**
	 * Collects all bounding-box locations from the blocks of one translation (language).
	 * <p>
	 * Two CE JSON layouts are supported:
	 * <ul>
	 *   <li>Each block contains a {@code locations[]} array where every entry
	 *       wraps the coordinates inside a {@code bbox} sub-object:
	 *       {@code {"bbox": {"x1": …, "y1": …, "x2": …, "y2": …}}}.
	 *   <li>Each block has a direct {@code bbox} object at the block level.
	 * </ul>
	 *
	 * @param blocks the {@code blocks} JSON array for one language of one instance
	 * @return list of {@link CopyElementLocation} for every bounding box found
	 */
	private static List<CopyElementLocation> extractLocationsFromBlocks(JSONArray blocks) {
		if (blocks == null || blocks.isEmpty()) {
			return Collections.emptyList();
		}
		List<CopyElementLocation> result = new ArrayList<>();
		for (int i = 0; i < blocks.length(); i++) {
			JSONObject block = blocks.optJSONObject(i);
			if (block == null) {
				continue;
			}
			JSONArray locations = block.optJSONArray(KEY_LOCATIONS);
			// A non-empty locations array takes precedence, and the block-level bbox is then
			// ignored. Entries with neither a bbox nor an x1 are skipped.
			if (locations != null && !locations.isEmpty()) {
				for (int loc = 0; loc < locations.length(); loc++) {
					JSONObject locObj = locations.optJSONObject(loc);
					if (locObj == null) {
						continue;
					}
					JSONObject bbox = locObj.optJSONObject(KEY_BBOX);
					if (bbox != null) {
						result.add(bboxToLocation(bbox));
					} else if (locObj.has("x1")) {
						// Fallback: entry itself is a bare bbox-like object without a "bbox" wrapper
						result.add(bboxToLocation(locObj));
					}
				}
			} else {
				JSONObject bbox = block.optJSONObject(KEY_BBOX);
				if (bbox != null) {
					result.add(bboxToLocation(bbox));
				}
			}
		}
		return result;
	}

	/**
	 * Converts a CE bbox {@code {x1, y1, x2, y2}} to an {@link CopyElementLocation}.
	 * Derives orgx/orgy/sizex/sizey from the corner coordinates.
	 */
	private static CopyElementLocation bboxToLocation(JSONObject bbox) {
		// Worked example: x1=10, y1=20, x2=60, y2=45 gives origin (10, 20) and size 50 by 25.
		// Missing coordinates count as 0.
		double x1 = bbox.optDouble("x1", 0.0);
		double y1 = bbox.optDouble("y1", 0.0);
		double x2 = bbox.optDouble("x2", 0.0);
		double y2 = bbox.optDouble("y2", 0.0);
		CopyElementLocation location = new CopyElementLocation();
		location.setOrgx(x1);
		location.setOrgy(y1);
		location.setSizex(x2 - x1);
		location.setSizey(y2 - y1);
		return location;
	}
}
