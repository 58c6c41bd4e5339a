/*
 * Artwork element whose constructor sets the type to DESIGN_GRAPHIC and which keeps its own
 * document version id beside the inherited sourceDocVerId.
 */
package com.dorviza.webcenter.src.root.content.artwork;

public class GraphicsContentArtworkElement extends ContentArtworkElement {

    private String docVersionId;

    public GraphicsContentArtworkElement(int instance) {
        super("DESIGN_GRAPHIC", instance);
    }

    public String getDocVersionId() {
        return docVersionId;
    }

    public void setDocVersionId(String docVersionId) {
        this.docVersionId = docVersionId;
    }
}
