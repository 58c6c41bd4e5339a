/*
 * Turns a content mapping's stored generator definition into readable multi-line text for history
 * entries. format decodes the definition bytes as UTF-8 JSON and picks a per-type formatter from
 * the mapping type. Each formatter parses the JSON with the shared Gson instance and writes one
 * block of lines per value loader through appendField. appendField resolves each loader's source
 * type, reference attribute and value, turning attribute IDs into names through AttributeDB. If
 * anything fails, format falls back to the raw JSON text, or to an empty string if even that
 * cannot be read.
 */
package com.dorviza.webcenter.history;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.contentmapping.ContentMappingGsonProvider;
import com.dorviza.webcenter.contentmapping.generators.BarCodeTypeGeneratorDefinition;
import com.dorviza.webcenter.contentmapping.generators.ContentSheetTypeGeneratorDefinition;
import com.dorviza.webcenter.contentmapping.generators.TextTypeGeneratorDefinition;
import com.dorviza.webcenter.contentmapping.generators.VariableTypeGeneratorDefinition;
import com.dorviza.webcenter.contentmapping.pojo.ContentMapping;
import com.dorviza.webcenter.contentmapping.valueloaders.AttributeValueLoader;
import com.dorviza.webcenter.contentmapping.valueloaders.DocRefAttributeValueLoader;
import com.dorviza.webcenter.contentmapping.valueloaders.DocRefPropertyValueLoader;
import com.dorviza.webcenter.contentmapping.valueloaders.DocReferenceValueLoader;
import com.dorviza.webcenter.contentmapping.valueloaders.FixedValueLoader;
import com.dorviza.webcenter.contentmapping.valueloaders.SourceType;
import com.dorviza.webcenter.contentmapping.valueloaders.ValueLoader;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.AttributeDB;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

public final class ContentMappingHistoryFormatter {

    /**
     * Used only by getAttributeNameByID, to note attribute lookups that throw.
     */
    private static final Logger _logger = LogMgr.getLogger(ContentMappingHistoryFormatter.class);

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private ContentMappingHistoryFormatter() {
    }

    public static String format(final ContentMapping mapping) {
        // nothing to format without a mapping or its type
        if (mapping == null || mapping.getType() == null) {
            // The listeners split this result into lines and skip empty ones, so an empty string
            // adds nothing to the entry.
            return "";
        }
        try { // handles a truncated or null definition
            // A null definition array makes this String constructor throw, which lands in the
            // catch below.
            var json = new String(mapping.getGeneratorDefinition(), StandardCharsets.UTF_8);
            // A switch expression with no default compiles only if it covers every constant of the
            // type enum, so a new mapping type needs its own case here.
            return switch (mapping.getType()) {
                case BARCODE -> formatBarcode(json);
                case TEXT -> formatText(json);
                case VARIABLE -> formatVariable(json);
                case CONTENTSHEET -> formatContentSheet(json);
            };
        } catch (final Exception ex) {
            // JSON parse errors, or null parsed definitions dereferenced in the per-type
            // formatters, end up here, and the entry shows the raw definition instead of failing.
            return safeFallback(mapping);
        }
    }

    /**
     * Formats the JSON definition of a barcode content mapping.
     */
    public static String formatBarcode(String json) {
        BarCodeTypeGeneratorDefinition def = ContentMappingGsonProvider.gson.fromJson(json, BarCodeTypeGeneratorDefinition.class);
        var sb = new StringBuilder();
        // Each appendField call writes a four-line block, so a barcode starts with a Type block
        // and a Value block.
        appendField(sb, "Type", def.type());
        appendField(sb, "Value", def.value());
        // technical specifications if any
        Map<String, ValueLoader> tech = def.technicalSpecifications();
        // A null or empty map adds no lines at all.
        if (tech != null && !tech.isEmpty()) {
            // Each specification becomes its own block titled by its map key, in the map's
            // iteration order.
            tech.entrySet().stream().forEach(e -> appendField(sb, e.getKey(), e.getValue()));
        }
        return sb.toString();
    }


    //***************************************************************************************************************

    private static String formatText(String json) {
        TextTypeGeneratorDefinition def = ContentMappingGsonProvider.gson.fromJson(json, TextTypeGeneratorDefinition.class);
        var sb = new StringBuilder();
        appendField(sb, "Type", def.type());
        appendField(sb, "Value", def.value());
        // Language is appended even when absent; a null loader still yields a block of NA lines.
        appendField(sb, "Language", def.language());
        return sb.toString();
    }

    private static String formatVariable(String json) {
        VariableTypeGeneratorDefinition def = ContentMappingGsonProvider.gson.fromJson(json, VariableTypeGeneratorDefinition.class);
        var sb = new StringBuilder();
        // Variable mappings are described by a Key loader and a Value loader rather than
        // Type/Value.
        appendField(sb, "Key", def.key());
        appendField(sb, "Value", def.value());
        return sb.toString();
    }

    private static String formatContentSheet(String json) {
        ContentSheetTypeGeneratorDefinition def =
                ContentMappingGsonProvider.gson.fromJson(json, ContentSheetTypeGeneratorDefinition.class);
        var sb = new StringBuilder();
        // Content sheet mappings carry only a reference loader, so the text is a single block.
        appendField(sb, "Reference", def.reference());
        return sb.toString();
    }

//***************************************************************************************************************

    private static void appendField(final StringBuilder sb, final String fieldName, final ValueLoader loader) {
        // Every field yields four lines; for example, field "Language" with a null loader gives
        // "-> Field: Language", "-> Source Type: NA", "-> Reference Attribute: NA" and "-> Value:
        // NA".
        sb.append("-> ").append("Field: ").append(fieldName).append(System.lineSeparator());

        // The early return keeps null loaders away from the lookup helpers and still emits the
        // same four-line shape.
        if (loader == null) {
            sb.append("-> ").append("Source Type: ").append("NA").append(System.lineSeparator());
            sb.append("-> ").append("Reference Attribute: ").append("NA").append(System.lineSeparator());
            sb.append("-> ").append("Value: ").append("NA").append(System.lineSeparator());
            return;
        }

        sb.append("-> ").append("Source Type: ").append(prettySourceType(loader)).append(System.lineSeparator());
        sb.append("-> ").append("Reference Attribute: ").append(referenceAttribute(loader)).append(System.lineSeparator());
        sb.append("-> ").append("Value: ").append(rawValue(loader)).append(System.lineSeparator());
    }

    private static String prettySourceType(final ValueLoader loader) {
        if (loader == null) {
            return "NA";
        }

        // If getFromLoader throws, or returns null so that the switch throws, the catch shows the
        // loader's simple class name instead.
        try {
            // Use the canonical source type mapping
            SourceType st = SourceType.getFromLoader(loader);

            return switch (st) {
                case FIXED_VALUE -> "Fixed";
                case DOCUMENT_ATTRIBUTE -> "Document Attribute";
                case PROJECT_ATTRIBUTE -> "Project Attribute";
                case PROJECT_DOCUMENT_REFERENCE_ATTRIBUTE -> "(Project) Document Reference + Document Attribute";
                case DOCUMENT_DOCUMENT_REFERENCE_ATTRIBUTE -> "(Document) Document Reference + Document Attribute";
                case PROJECT_REFERENCE_PROPERTY -> "Project Reference Property";
                case DOCUMENT_REFERENCE_PROPERTY -> "Document Reference Property";
                case PROJECT_DOCUMENT_REFERENCE -> "Project Document Reference";
                case DOCUMENT_DOCUMENT_REFERENCE -> "Document Document Reference";
            };

        } catch (final Exception e) {
            // Last-resort fallback: avoid breaking UI/history
            return loader.getClass() != null ? loader.getClass().getSimpleName() : "Unknown";
        }
    }

    /**
     * Only the three document-reference loader kinds carry a reference attribute ID, resolved to a
     * name; every other loader gives "NA".
     */
    private static String referenceAttribute(ValueLoader loader) {
        if (loader instanceof DocRefPropertyValueLoader l)
            return getAttributeNameByID(l.refAttributeID());
        if (loader instanceof DocRefAttributeValueLoader l)
            return getAttributeNameByID(l.refAttributeID());
        if (loader instanceof DocReferenceValueLoader l)
            return getAttributeNameByID(l.refAttributeID());
        return "NA";
    }

    /**
     * Fixed values are shown verbatim, with null shown as empty. Attribute-based loaders show the
     * resolved attribute or property name. Any other loader, such as DocReferenceValueLoader,
     * shows "NA".
     */
    private static String rawValue(ValueLoader loader) {
        if (loader instanceof FixedValueLoader l)
            return nullToEmpty(l.value());
        if (loader instanceof AttributeValueLoader l)
            return getAttributeNameByID(l.attributeID());
        if (loader instanceof DocRefPropertyValueLoader l)
            return getAttributeNameByID(l.propertyID());
        if (loader instanceof DocRefAttributeValueLoader l)
            return getAttributeNameByID(l.attributeID());
        return "NA";
    }

    /**
     * Lowercases with the ROOT locale, splits on single spaces and capitalises the first letter of
     * each word; "BARCODE" becomes "Barcode", while "CONTENTSHEET" takes the special branch and
     * becomes "Content Sheet".
     */
    public static String toTitleCase(String input) {
        if (input == null || input.isEmpty()) {
            return "";
        }

        // special case for CONTENTSHEET
        if ("CONTENTSHEET".equalsIgnoreCase(input)) {
            return "Content Sheet";
        }

        String[] words = input.toLowerCase(Locale.ROOT).split(" ");
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < words.length; i++) {
            // Consecutive spaces produce empty tokens, which are skipped so they add no extra
            // letters.
            if (!words[i].isEmpty()) {
                sb.append(Character.toUpperCase(words[i].charAt(0)));
                if (words[i].length() > 1) {
                    sb.append(words[i].substring(1));
                }
                if (i < words.length - 1) {
                    sb.append(' ');
                }
            }
        }
        return sb.toString();
    }

    private static String nullToEmpty(final String value) {
        return value == null ? "" : value;
    }

    /**
     * Decodes the definition again so the history still shows something; a null definition throws
     * here and yields "".
     */
    private static String safeFallback(final ContentMapping mapping) {
        try {
            var json =  new String(mapping.getGeneratorDefinition(), StandardCharsets.UTF_8);
            return json;
        } catch (final Exception e) {
            return "";
        }
    }

    /**
     * A missing or blank ID gives "NA". An unknown attribute, or one with a blank name, gives the
     * raw ID. A lookup that throws is logged at info level and also gives the raw ID, so a failed
     * lookup does not abort formatting.
     */
    private static String getAttributeNameByID(final String id) {
        if (!StringUtils.checkForValue(id)) {
            return "NA";
        }
        try {
            var attr = AttributeDB.getAttribute(id);
            if (attr == null || attr.getName() == null || attr.getName().isBlank()) {
                return id;
            }
            return attr.getName();
        }catch (Exception ignored) {
            _logger.info("Error while fetching attribute name for id [" + id +"]");
            return id;
        }

    }

}
