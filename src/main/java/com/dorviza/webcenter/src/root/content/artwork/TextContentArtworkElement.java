/*
 * Localized text artwork element that holds an XHTML and an ICXML form of its content. Storing new
 * XHTML also records its source document version and clears the ICXML, so ICXML must be set after
 * XHTML to survive.
 */
package com.dorviza.webcenter.src.root.content.artwork;

public class TextContentArtworkElement extends ContentArtworkElement {

    private int locale;
    private String xhtmlContent;
    private String icxmlContent;

    public TextContentArtworkElement(String elementType, int instance, int locale) {
        super(elementType, instance);
        this.locale = locale;
    }

    public int getLocale() {
        return locale;
    }

    public void setLocale(int locale) {
        this.locale = locale;
    }

    public String getXhtmlContent() {
        return xhtmlContent;
    }

    /**
     * Clearing icxmlContent keeps an older ICXML value from standing next to new XHTML; calling
     * this after setIcxmlContent discards that ICXML.
     */
    public void setXhtmlContent(String xhtmlContent, String sourceDocVerId) {
        this.xhtmlContent = xhtmlContent;
        this.sourceDocVerId = sourceDocVerId;
        this.icxmlContent = null;
    }

    public String getIcxmlContent() {
        return icxmlContent;
    }

    public void setIcxmlContent(String icxmlContent) {
        this.icxmlContent = icxmlContent;
    }
}
