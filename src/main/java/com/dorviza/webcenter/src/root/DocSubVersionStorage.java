/*
 * Holds one stored sub version: the document version and owner it belongs to, plus attribute and
 * characteristic lists. The version ID has no setter here; DocSubVersionStorageDB writes the field
 * directly when loading.
 */
package com.dorviza.webcenter.src.root;

import java.util.Vector;

/**
 * A sub version (perspective) stored for a document version.
 */
public class DocSubVersionStorage extends BaseObject {

    private static final long serialVersionUID = 1L;

    protected String _DocVersionID = "";
    protected String _OwnerID = "";
    /**
     * Both lists stay null until a caller sets them; DocSubVersionStorageDB.loadData fills
     * neither.
     */
    protected Vector<DocSubVersionAttrValue> _AttributeList = null;
    protected Vector<DocSubVersionCharacteristic> _CharacteristicList = null;

    public String getDocVersionID() {
        return _DocVersionID;
    }
    public void setOwnerID(String value) {
        _OwnerID = value;
        _Modified = true;
    }
    public Vector<DocSubVersionAttrValue> getAttributeList() {
        return _AttributeList;
    }
    public void setAttributeList(Vector<DocSubVersionAttrValue> attributeList) {
        _AttributeList = attributeList;
        _Modified = true;
    }
    public Vector<DocSubVersionCharacteristic> getCharacteristicList() {
        return _CharacteristicList;
    }
    public void setCharacteristicList(Vector<DocSubVersionCharacteristic> characteristicList) {
        _CharacteristicList = characteristicList;
        _Modified = true;
    }
}
