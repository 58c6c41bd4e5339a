/*
 * Reads an ICXML file into a map from each copy element's tag to its paragraphs and tables, in
 * document order. parseIcxmlContent parses the outer XML, and for each ArtworkContentCopyElement
 * it parses the text of that element's IddContent as a second XML document. walkNodes then turns p
 * elements into paragraphs and table elements into tables. Table cells get row and column
 * positions rebuilt from the order of the cell elements and their spans.
 */
package com.dorviza.webcenter.src.root.indesign.compare.parser;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.dorviza.webcenter.src.root.indesign.compare.DiffContent;
import com.dorviza.webcenter.src.root.indesign.compare.Paragraph;
import com.dorviza.webcenter.src.root.indesign.compare.Table;
import com.dorviza.webcenter.src.root.indesign.compare.TableCell;
import com.dorviza.webcenter.src.root.indesign.compare.TaggedContent;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

public class ParseICXML {

    private static final Logger log = LogMgr.getLogger(ParseICXML.class);

    /**
     * Parses one IddContent fragment; null or blank input yields an empty list rather than an
     * error, and any parse failure becomes a RuntimeException that ends the whole ICXML read.
     */
    private static List<DiffContent> parseIddContent(String content) {
        List<DiffContent> result = new ArrayList<>();

        if (content == null || content.isBlank()) {
            return result;
        }

        try {
            // Remove BOM if present
            content = content.replace("\uFEFF", "").trim();

            // Use InputSource directly to avoid re-encoding
            InputSource is = new InputSource(new StringReader(content));
            // The characters come from the Reader, so no byte decoding takes place here.
            is.setEncoding("UTF-8");

            // Parse
            Document doc = SecureXmlProcessingFactoryProvider.parseXMLDocument(is);
            // Merges adjacent text nodes so that paragraph text is read in whole runs.
            doc.getDocumentElement().normalize();

            // The root element itself goes through walkNodes, so a root p or table is picked up
            // too.
            walkNodes(doc.getDocumentElement(), result);

        } catch (SAXParseException e) {
            // Report bad XML fragments
            log.severe("Failed to parse IddContent XML fragment: " + e.getMessage());
            // Malformed fragments are logged and rethrown unchecked; the other failures below are
            // wrapped without a log entry.
            throw new RuntimeException("Failed to parse IddContent XML fragment", e);

        } catch (Exception e) {
            throw new RuntimeException("Error processing IddContent XML fragment", e);
        }

        return result;
    }

    /**
     * Depth-first walk in document order; non-element nodes are ignored here, and paragraph text
     * is gathered through ownText instead.
     */
    private static void walkNodes(Node node, List<DiffContent> result) {
        if (node.getNodeType() != Node.ELEMENT_NODE) return;

        Element el = (Element) node;
        String tag = el.getTagName();

        // Tables are handled whole and not descended into, so paragraphs inside cells appear only
        // in the table's cells.
        if ("table".equals(tag)) {
            result.add(parseTable(el));
            return;
        }

        // A p adds its own text and the walk then still descends, so nested p elements follow
        // their parent as separate paragraphs; a p whose only content is nested p elements adds
        // nothing itself.
        if ("p".equals(tag)) {
            String text = cleanText(ownText(el));
            // DOM getAttribute returns an empty string when the attribute is absent.
            String pstyle = el.getAttribute("aid:pstyle");
            if (!text.isEmpty()) result.add(new Paragraph(text, pstyle));
        }

        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            walkNodes(children.item(i), result);
        }
    }

    /**
     * Places each cell element, in order, at the first free slot, scanning left to right and top
     * to bottom and skipping slots covered by earlier cells' spans. Example on a 3-column table: A
     * at (0,0) spans 3 rows, and B at (0,1) spans 2 rows and 2 columns. The next cell starts at
     * (0,1) and finds that B reaches the right edge, so it moves to row 1. There it walks past A
     * and B, jumps to row 2 and lands at (2,1).
     */
    private static Table parseTable(Element tableEl) {
        // Missing or non-numeric aid:trows or aid:tcols give 0; with 0 rows the free-slot search
        // never runs.
        int totalRows = parseInt(tableEl.getAttribute("aid:trows"), 0);
        int totalCols = parseInt(tableEl.getAttribute("aid:tcols"), 0);

        // Table init
        Table table = new Table(totalRows, totalCols);

        NodeList children = tableEl.getChildNodes();

        // Occupied areas as {row, col, rowEnd, colEnd}
        List<long[]> occupied = new ArrayList<>();
        // currentRow and currentCol are not moved on after a cell is placed; the next search steps
        // past that cell because its area was just added to occupied.
        int currentRow = 0;
        int currentCol = 0;

        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if (n.getNodeType() != Node.ELEMENT_NODE) continue;

            Element cellEl = (Element) n;
            if (!"cell".equals(cellEl.getTagName())) continue;

            // Find next free slot
            boolean rowFromStart = currentCol == 0;
            // Smallest end row among the areas met in this row since column 0.
            long nextRow = Long.MAX_VALUE;
            // Each pass either finds the slot free or jumps past the covering area; the search
            // stops once currentRow reaches totalRows.
            while (currentRow < totalRows) {
                long[] cover = coverOf(occupied, currentRow, currentCol);
                if (cover == null) break;
                nextRow = Math.min(nextRow, cover[2]);
                // The covering area reaches the right edge, so the rest of this row is taken. If
                // the scan began at column 0, all rows before nextRow are covered by the same
                // areas and can be skipped at once. Otherwise the earlier columns of the following
                // rows were not checked, so only one row is skipped.
                if (cover[3] >= totalCols) {
                    // Rows fully covered by the same areas are skipped together
                    currentRow = rowFromStart ? (int) Math.min(nextRow, totalRows) : currentRow + 1;
                    currentCol = 0;
                    rowFromStart = true;
                    nextRow = Long.MAX_VALUE;
                } else {
                    // Jump to the first column after the covering area.
                    currentCol = (int) cover[3];
                }
            }

            // Read spans
            int colspan = parseInt(cellEl.getAttribute("aid:ccols"), 1);
            // Spans default to 1 when they are missing or not numeric.
            int rowspan = parseInt(cellEl.getAttribute("aid:crows"), 1);

            // Create cell
            TableCell cell = new TableCell(currentRow, currentCol, rowspan, colspan);

            // Extract paragraphs
            extractCellParagraphs(cellEl, cell);

            // The cell is kept and its area is then recorded; end row and end column are summed as
            // long so a large span cannot wrap to a negative bound.
            table.addCell(cell);

            // Mark occupied
            occupied.add(new long[] {
                    currentRow, currentCol, (long) currentRow + rowspan, (long) currentCol + colspan });
        }

        return table;
    }

    /**
     * Returns the first recorded area that contains the slot, or null when the slot is free; this
     * is a linear scan, so placing n cells costs on the order of n squared checks.
     */
    private static long[] coverOf(List<long[]> occupied, int row, int col) {
        for (long[] area : occupied) {
            if (row >= area[0] && row < area[2] && col >= area[1] && col < area[3]) return area;
        }
        return null;
    }

    // Extract paragraphs inside a cell (supports raw text fallback)
    private static void extractCellParagraphs(Element cellEl, TableCell cell) {
        // Looks at direct children only: bare text becomes an unstyled paragraph, a p element
        // keeps its aid:pstyle, and any other element is flattened, with all its nested text, into
        // one paragraph.
        NodeList children = cellEl.getChildNodes();

        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);

            // Raw text directly inside the cell
            if (node.getNodeType() == Node.TEXT_NODE) {
                String text = cleanText(node.getTextContent());
                if (!text.isEmpty()) {
                    cell.addParagraph(new Paragraph(text, ""));
                }
            } else if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element el = (Element) node;

                if ("p".equals(el.getTagName())) {
                    // Unlike ownText, this takes all nested text, including that of inner p
                    // elements.
                    String text = cleanText(el.getTextContent());
                    String pstyle = el.getAttribute("aid:pstyle");
                    if (!text.isEmpty()) {
                        cell.addParagraph(new Paragraph(text, pstyle));
                    }
                } else {
                    // fallback for other tags inside cells (like nested content)
                    String text = cleanText(el.getTextContent());
                    if (!text.isEmpty()) {
                        String pstyle = el.getAttribute("aid:pstyle");
                        cell.addParagraph(new Paragraph(text, pstyle != null ? pstyle : ""));
                    }
                }
            }
        }
    }

    // The text of an element without that of its nested p and table elements, which have entries
    // of their own.
    private static String ownText(Element el) {
        // Example: <p>A<b>B</b><p>C</p></p> gives AB. CDATA text is included; comments and
        // processing instructions are not.
        StringBuilder text = new StringBuilder();
        NodeList children = el.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                String tag = ((Element) child).getTagName();
                if (!"p".equals(tag) && !"table".equals(tag)) text.append(ownText((Element) child));
            } else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(child.getNodeValue());
            }
        }
        return text.toString();
    }

    // Utility: clean text
    private static String cleanText(String text) {
        // Null becomes empty, so callers can test isEmpty directly.
        if (text == null) return "";
        // Tab, CR and LF are among the removed characters and are dropped without a space, so A,
        // newline, B becomes AB; only leading and trailing spaces are trimmed.
        return text.replace("\uFEFF", "")           // BOM
                .replaceAll("[\\x00-\\x1F\\x7F]", "") // control chars
                .trim();
    }

    /**
     * Returns defaultValue for null, blank or non-numeric text such as 2.0; negative numbers pass
     * through.
     */
    private static int parseInt(String value, int defaultValue) {
        try {
            if (value == null || value.isBlank()) return defaultValue;
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Reads the whole file as UTF-8, strips any BOM and parses the result; read errors propagate
     * to the caller.
     */
    public static Map<String, TaggedContent> parseIcxmlContent(String icxmlPath) throws Exception {
        // Read and clean file
        String xmlContent = Files.readString(Paths.get(icxmlPath))
                .replace("\uFEFF", "")
                .trim();

        // Use InputSource to avoid re-encoding
        InputSource inputSource = new InputSource(new StringReader(xmlContent));
        inputSource.setEncoding("UTF-8");

        Document doc = SecureXmlProcessingFactoryProvider.parseXMLDocument(inputSource);

        doc.getDocumentElement().normalize();

        // Keeps the order in which tags first appear; a repeated tag replaces the earlier content
        // but keeps its first position.
        Map<String, TaggedContent> tagged = new LinkedHashMap<>();

        // find all ArtworkContentCopyElements
        NodeList elements = doc.getElementsByTagName("ArtworkContentCopyElement");
        // getElementsByTagName matches at any depth, in document order.
        for (int i = 0; i < elements.getLength(); i++) {
            Element el = (Element) elements.item(i);

            // tag
            NodeList tagEls = el.getElementsByTagName("Tag");
            // Elements without a Tag are skipped; the first Tag found anywhere inside is used,
            // trimmed.
            if (tagEls.getLength() == 0) continue;
            String tag = tagEls.item(0).getTextContent().trim();

            // IddContent
            NodeList iddEls = el.getElementsByTagName("IddContent");
            String content = "";
            // Without an IddContent the tag is still added, with an empty content list, so it
            // still counts as present when the JSON also has it.
            if (iddEls.getLength() > 0) content = iddEls.item(0).getTextContent();

            List<DiffContent> paragraphs = parseIddContent(content);
            tagged.put(tag, new TaggedContent(tag, paragraphs));
        }

        return tagged;
    }
}
