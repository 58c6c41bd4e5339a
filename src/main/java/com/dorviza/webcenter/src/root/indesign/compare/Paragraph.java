/*
 * Immutable paragraph of text with an optional paragraph style, one of the content kinds read from
 * both sources.
 */
package com.dorviza.webcenter.src.root.indesign.compare;

public class Paragraph implements DiffContent {
    private final String text;
    private final String pstyle;

    /**
     * The JSON parser uses this form, so its paragraphs always carry an empty style rather than
     * null.
     */
    @SuppressWarnings("unused")
    public Paragraph(String text) {
        this.text = text;
        this.pstyle = "";
    }

    public Paragraph(String text, String pstyle) {
        this.text = text;
        this.pstyle = pstyle;
    }

    public String getText() { return text; }
    public String getPstyle() { return pstyle; }

    @Override
    public String toString() {
        return "Paragraph{text='" + text + "'}";
    }

    @Override
    public String getType() {
        return "paragraph";
    }
}
