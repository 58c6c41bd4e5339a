/*
 * Holds one link between a document ID and a characteristic ID; both setters mark it modified, and
 * DocumentCharacteristicDB reads _DocumentID directly since it has no getter.
 */
package com.dorviza.webcenter.src.root;


/**
 * Link of a characteristic to a document.
 */
public class DocumentCharacteristic extends BaseObject {

    private static final long serialVersionUID = 1L;

    protected String _CharacteristicID = "";
    protected String _DocumentID = "";

    public String getCharacteristicID() {
        return _CharacteristicID;
    }
    public void setCharacteristicID(String value) {
        _CharacteristicID = value;
        _Modified = true;
    }
    public void setDocumentID(String value) {
        _DocumentID = value;
        _Modified = true;
    }
}
