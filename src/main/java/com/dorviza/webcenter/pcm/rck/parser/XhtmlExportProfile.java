package com.dorviza.webcenter.pcm.rck.parser;

/**
 * Used to customize export to XHTML.
 *
 * - includeBodyTags (default true).
 *      Booleans whether the body top and bottom tags (&lt;body&gt;, &lt;/body&gt;) should be included
 *      in the XHTML or not.
 * - isPrettyPrint (default true).
 *      Booleans whether the source should be formatted in a "pretty" way or not.
 * - indentString (default "\t").
 *      The String used for indenting in "pretty" mode.
 *
 */
public class XhtmlExportProfile {

    private boolean includeBodyTags = true;
    private boolean prettyPrint = true;
    /**
     * Repeated once per level by XhtmlUtil.prettyIndent, so it sets the width of one indentation
     * step.
     */
    private String indentString = "\t";

    /**
     * Getter for the includeBodyTags flag, named without an is or get prefix.
     */
    public boolean includeBodyTags() {
        return includeBodyTags;
    }

    public void setIncludeBodyTags(boolean includeBodyTags) {
        this.includeBodyTags = includeBodyTags;
    }

    public boolean isPrettyPrint() {
        return prettyPrint;
    }

    public void setPrettyPrint(boolean prettyPrint) {
        this.prettyPrint = prettyPrint;
    }

    public String getIndentString() {
        return indentString;
    }

    public void setIndentString(String indentString) {
        this.indentString = indentString;
    }
}
