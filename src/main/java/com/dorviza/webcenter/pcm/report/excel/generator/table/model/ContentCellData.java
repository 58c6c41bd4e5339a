/*
 * Holds one table cell's content in several languages and merges it into a single rich-text Body
 * with an overall text direction. The node constructor reads element type, instance, colspan and
 * indentation from a DOM element; a missing attribute reads as an empty string, which fails
 * integer parsing, so instance and colspan default to 1 and indentation to 0. addContent collects
 * raw content per language. getContent then walks the languages in the order of the grandparent's
 * locale mapping and falls back to the master language when none has text. It drops values whose
 * plain text was already shown and joins the rest with " / ".
 */
package com.dorviza.webcenter.pcm.report.excel.generator.table.model;

import com.dorviza.webcenter.pcm.rck.RCKFormatter;
import com.dorviza.webcenter.pcm.rck.data.Body;
import com.dorviza.webcenter.pcm.rck.data.Paragraph;
import com.dorviza.webcenter.pcm.rck.data.RichContent;
import com.dorviza.webcenter.pcm.rck.data.StyledTextFragment;
import com.dorviza.webcenter.pcm.rck.parser.SimpleTextExportProfile;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.TextContentLanguage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ContentCellData extends CellData {

    private static final String ELEMTYPE_ATTR = "data-elemtype";
    private static final String INSTANCE_ATTR = "data-instance";
    private static final String COLSPAN_ATTR = "colspan";
    private static final String INDENTATION_ATTR = "indentationcount";

    private String dataElemtype;
    private int dataInstance;
    /**
     * Raw content keyed by language; a later addContent for the same language replaces the earlier
     * value.
     */
    private Map<TextContentLanguage, String> values = new HashMap<>();

    public ContentCellData(RowData parent) {
        super(parent);
    }

    public ContentCellData(RowData parent, Node node) {
        super(parent);

        // The node must be an Element; any other node type fails this cast.
        Element element = (Element) node;
        dataElemtype = element.getAttribute(ELEMTYPE_ATTR);
        try {
            dataInstance = Integer.valueOf(element.getAttribute(INSTANCE_ATTR));
        } catch (Exception e) {
            dataInstance = 1;
        }

        try {
            colspan = Integer.valueOf(element.getAttribute(COLSPAN_ATTR));
        } catch (Exception e) {
            colspan = 1;
        }

        try {
            indentation = Integer.valueOf(element.getAttribute(INDENTATION_ATTR));
        } catch (Exception e) {
            indentation = 0;
        }
    }

    @Override
    public Pair<Body, TextDirection> getContent() {
        // Iterating the TreeMap yields languages in ascending key order, which sets the order of
        // the joined values.
        TreeMap<Integer, TextContentLanguage> localeMapping = parent.getParent().getLocaleMapping();
        TextContentLanguage masterLanguage = parent.getParent().getMasterLanguage();
        List<Pair<TextContentLanguage, String>> shownValueMap = new ArrayList<>();


        // first get the values of all languages we want to show explicitly, in the right order
        for (Map.Entry<Integer, TextContentLanguage> entry : localeMapping.entrySet()) {

            TextContentLanguage language = entry.getValue();
            String content = values.get(language);
            // Blank values of mapped languages are skipped.
            if (content != null && content.trim().length() > 0) {
                shownValueMap.add(new Pair<TextContentLanguage, String>(language, content));
            }
        }
        // The master value is used only when no mapped language gave non-blank text; it is not
        // blank-checked here, but the plain-text check below still drops it if blank.
        if (shownValueMap.isEmpty() && values.get(masterLanguage) != null) {
            shownValueMap.add(new Pair<>(masterLanguage, values.get(masterLanguage)));
        }

        Body body = new Body();
        TextDirection textDirection = null;
        List<String> alreadyShownSimpleTexts = new ArrayList<>();

        for (Pair<TextContentLanguage, String> entry : shownValueMap) {
            Body bodyEntry = RCKFormatter.parse(entry.getRight());
            // add to body and check text direction

            // check to not show the same value twice
            String simpleText = bodyEntry.toSimpleText(new SimpleTextExportProfile());
            // Values are compared by their plain-text form, e.g. two languages both holding "OK"
            // show "OK" only once, from whichever language came first.
            if (alreadyShownSimpleTexts.contains(simpleText) || simpleText.trim().length() ==0) {
                // skip values that were already shown or are empty
                continue;
            }

            // append the value, separated from any previously shown value
            alreadyShownSimpleTexts.add(simpleText);
            concatenate(body, bodyEntry, " / ");

            // detect the text direction on cell level
            boolean isRTL = false;
            // A language without a direction counts as left-to-right.
            if (entry.getLeft().getDirection() != null) {
                isRTL = entry.getLeft().getDirection().equalsIgnoreCase("rtl");
            }

            // The first shown value sets the direction; a later value of the opposite direction
            // turns it into MIXED, which then stays, e.g. English then Arabic gives LTR, then
            // MIXED.
            if (isRTL) {
                if (textDirection == null) {
                    textDirection = TextDirection.RTL;
                } else if (textDirection == TextDirection.LTR) {
                    textDirection = TextDirection.MIXED;
                }
            } else {
                if (textDirection == null) {
                    textDirection = TextDirection.LTR;
                } else if (textDirection == TextDirection.RTL) {
                    textDirection = TextDirection.MIXED;
                }
            }
        }

        // The direction is null when no value was appended, such as when every value was blank or
        // a duplicate.
        return new Pair<>(body, textDirection);
    }

    /**
     * Concatenates two bodies.
     *
     * @param body1     The first body.
     * @param body2     The second body.
     * @param delimeter The delimeter that is added between the bodies
     */
    private void concatenate(Body body1, Body body2, String delimeter) {
        RichContent lastChild1 = null;
        if (!body1.getChildren().isEmpty()) {
            lastChild1 = body1.getChildren().get(body1.getChildren().size() - 1);
        }
        RichContent firstChild2 = null;
        if (!body2.getChildren().isEmpty()) {
            firstChild2 = body2.getChildren().get(0);
        }
        // When body1 ends in a paragraph, the delimiter goes inside it, and a leading paragraph of
        // body2 has its fragments merged into it so both values run on one line; otherwise body2's
        // children are appended whole.
        if (lastChild1 instanceof Paragraph) {
            Paragraph lastParagraph = (Paragraph) lastChild1;
            lastParagraph.append(new StyledTextFragment(delimeter));
            if (firstChild2 instanceof Paragraph) {
                Paragraph firstParagraph = (Paragraph) firstChild2;
                for (StyledTextFragment styledTextFragment : firstParagraph.getChildren()) {
                    lastParagraph.append(styledTextFragment);
                }
                // Starts at 1 because body2's first paragraph was already merged into body1's last
                // paragraph.
                for (int i = 1; i < body2.getChildren().size(); i++) {
                    body1.append(body2.getChildren().get(i));
                }
            } else {
                for (RichContent children : body2.getChildren()) {
                    body1.append(children);
                }
            }
        } else {
            // The delimiter is only added when body1 already holds content, so the first value
            // appended to an empty body gets no leading " / ".
            if (lastChild1 != null) {
                body1.append(new StyledTextFragment(delimeter));
            }
            for (RichContent children : body2.getChildren()) {
                body1.append(children);
            }
        }
    }

    public void addContent(String contentHtml, TextContentLanguage language) {
        // A null value is ignored, so any value stored earlier for that language is kept.
        if (contentHtml == null) {
            return;
        }

        values.put(language, contentHtml);
    }


    public String getDataElemtype() {
        return dataElemtype;
    }

    public void setDataElemtype(String dataElemtype) {
        this.dataElemtype = dataElemtype;
    }

    public int getDataInstance() {
        return dataInstance;
    }

    public void setDataInstance(int dataInstance) {
        this.dataInstance = dataInstance;
    }
}
