package com.dorviza.webcenter.src.root.indesign.compare;

import com.github.difflib.DiffUtils;
import com.github.difflib.patch.AbstractDelta;
import com.github.difflib.patch.Patch;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Compares the contents of one tag from two sources with the Myers diff of java-diff-utils. A
 * paragraph compares by its text; a table by the text of its cells, row by row. Styles are not
 * compared.
 */
public class DiffingEngine {

    /**
     * The text a content compares by: a paragraph's text, or a table's cells as
     * "row,col: text" lines.
     */
    static String textOf(DiffContent content) {
        if (content instanceof Paragraph) {
            return ((Paragraph) content).getText();
        }
        if (content instanceof Table) {
            StringBuilder text = new StringBuilder();
            for (TableCell cell : ((Table) content).getCells()) {
                text.append(cell.getRow()).append(',').append(cell.getCol()).append(':');
                for (Paragraph paragraph : cell.getParagraphs()) {
                    text.append(' ').append(paragraph.getText());
                }
                text.append('\n');
            }
            return text.toString();
        }
        return String.valueOf(content);
    }

    /**
     * One entry per difference between original and revised: the tag, the kind (CHANGE, DELETE or
     * INSERT), the positions in both lists and the texts of the contents involved.
     */
    public List<Map<String, Object>> buildDiffPayload(String tag, List<DiffContent> original, List<DiffContent> revised) {
        Patch<DiffContent> patch = DiffUtils.diff(original, revised,
                (a, b) -> a.getType().equals(b.getType()) && textOf(a).equals(textOf(b)));
        List<Map<String, Object>> diffs = new ArrayList<>();
        for (AbstractDelta<DiffContent> delta : patch.getDeltas()) {
            Map<String, Object> diff = new LinkedHashMap<>();
            diff.put("tag", tag);
            diff.put("type", delta.getType().name());
            diff.put("originalPosition", delta.getSource().getPosition());
            diff.put("original", texts(delta.getSource().getLines()));
            diff.put("revisedPosition", delta.getTarget().getPosition());
            diff.put("revised", texts(delta.getTarget().getLines()));
            diffs.add(diff);
        }
        return diffs;
    }

    private static List<Map<String, String>> texts(List<DiffContent> contents) {
        List<Map<String, String>> texts = new ArrayList<>();
        for (DiffContent content : contents) {
            Map<String, String> entry = new LinkedHashMap<>();
            entry.put("contentType", content.getType());
            entry.put("text", textOf(content));
            texts.add(entry);
        }
        return texts;
    }
}
