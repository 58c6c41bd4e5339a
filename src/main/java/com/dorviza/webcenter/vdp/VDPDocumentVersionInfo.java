package com.dorviza.webcenter.vdp;

import java.io.Serializable;

/**
 * A document version found by name for a VDP artwork (its dataset, fonts or an asset).
 */
public class VDPDocumentVersionInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String documentID;
    private final String documentVersionID;
    private final String name;

    public VDPDocumentVersionInfo(String documentID, String documentVersionID, String name) {
        this.documentID = documentID;
        this.documentVersionID = documentVersionID;
        this.name = name;
    }

    public String getDocumentID() {
        return documentID;
    }

    public String getDocumentVersionID() {
        return documentVersionID;
    }

    public String getName() {
        return name;
    }
}
