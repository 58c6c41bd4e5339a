/*
 * Holds an artwork element's type and instance number, plus a source document version id that
 * subclasses assign and callers can only read.
 */
package com.dorviza.webcenter.src.root.content.artwork;

public class ContentArtworkElement {

    private String elementType;
    private int instance;
    /**
     * Protected with no setter, so subclasses write it directly; TextContentArtworkElement sets it
     * together with its XHTML content.
     */
    protected String sourceDocVerId;

    public ContentArtworkElement(String elementType, int instance) {
        this.elementType = elementType;
        this.instance = instance;
    }

    public String getElementType() {
        return elementType;
    }

    public void setElementType(String elementType) {
        this.elementType = elementType;
    }

    public int getInstance() {
        return instance;
    }

    public void setInstance(int instance) {
        this.instance = instance;
    }

    public String getSourceDocVerId() {
        return sourceDocVerId;
    }
}
