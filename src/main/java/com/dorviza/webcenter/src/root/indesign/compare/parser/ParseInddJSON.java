/*
 * Builds the same tag-to-content map from an INDD JSON string whose top-level object maps each tag
 * to an array of items. An item with a paragraphs array adds one paragraph per non-blank entry. An
 * item with a table object adds a table whose cells take their row, column and spans from the
 * JSON. Tags that yield no content are left out.
 */
package com.dorviza.webcenter.src.root.indesign.compare.parser;

import com.dorviza.webcenter.src.root.indesign.compare.DiffContent;
import com.dorviza.webcenter.src.root.indesign.compare.Paragraph;
import com.dorviza.webcenter.src.root.indesign.compare.Table;
import com.dorviza.webcenter.src.root.indesign.compare.TableCell;
import com.dorviza.webcenter.src.root.indesign.compare.TaggedContent;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ParseInddJSON {

    /**
     * Malformed JSON surfaces as an IOException from readTree.
     */
    public static Map<String, TaggedContent> parseInddJsonString(String jsonString) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode root = mapper.readTree(jsonString);
        return fromNode(root);
    }

    /**
     * A root that is not an object has no fields, so the result is empty.
     */
    private static Map<String, TaggedContent> fromNode(JsonNode root) {
        Map<String, TaggedContent> tagged = new LinkedHashMap<>();

        root.fields().forEachRemaining(entry -> {
            String tag = entry.getKey();
            JsonNode itemsNode = entry.getValue();

            // Values that are not arrays, and empty arrays, are skipped.
            if (!itemsNode.isArray() || itemsNode.isEmpty()) {
                return;
            }

            List<DiffContent> contents = new ArrayList<>();

            for (JsonNode itemNode : itemsNode) {
                // An item holding both keys is read only as paragraphs; items with neither key add
                // nothing.
                if (itemNode.has("paragraphs")) {
                    JsonNode paragraphsNode = itemNode.get("paragraphs");
                    if (paragraphsNode.isArray()) {
                        for (JsonNode paraNode : paragraphsNode) {
                            // Entries are trimmed and blank ones dropped; these paragraphs get no
                            // style.
                            String text = paraNode.asText("").trim();
                            if (!text.isEmpty()) {
                                contents.add(new Paragraph(text));
                            }
                        }
                    }
                }
                else if (itemNode.has("table")) {
                    JsonNode tableNode = itemNode.get("table");
                    JsonNode metadata = tableNode.get("metadata");
                    // path and asInt give 0 for missing fields, so absent metadata or counts mean
                    // a 0 by 0 table; the id also defaults to 0.
                    int rows = metadata != null ? metadata.path("rowCount").asInt() : 0;
                    int cols = metadata != null ? metadata.path("columnCount").asInt() : 0;
                    int tableId = tableNode.path("id").asInt();

                    Table table = new Table(tableId, rows, cols);

                    JsonNode rowsNode = tableNode.get("rows");
                    if (rowsNode != null && rowsNode.isArray()) {
                        for (JsonNode rowNode : rowsNode) {
                            // Only arrays count as rows; cells keep the position given in the JSON
                            // instead of one computed from spans, and their spans default to 1.
                            if (!rowNode.isArray()) continue;

                            for (JsonNode cellNode : rowNode) {
                                TableCell cell = new TableCell(
                                        cellNode.path("id").asInt(),
                                        cellNode.path("row").asInt(),
                                        cellNode.path("col").asInt(),
                                        cellNode.path("rowspan").asInt(1),
                                        cellNode.path("colspan").asInt(1)
                                );

                                // paragraphs inside cell
                                JsonNode cellParagraphs = cellNode.get("paragraphs");
                                if (cellParagraphs != null && cellParagraphs.isArray()) {
                                    for (JsonNode paraNode : cellParagraphs) {
                                        String text = paraNode.asText("").trim();
                                        if (!text.isEmpty()) {
                                            cell.addParagraph(new Paragraph(text));
                                        }
                                    }
                                }

                                table.addCell(cell);
                            }
                        }
                    }

                    // The table is added even when it has no rows or cells.
                    contents.add(table);
                }
            }

            // Tags whose items yield nothing are omitted, so compareContent never diffs them.
            if (!contents.isEmpty()) {
                tagged.put(tag, new TaggedContent(tag, contents));
            }
        });

        return tagged;
    }
}
