package com.dorviza.webcenter.src.root;

/**
 * Link of a characteristic to a sub version (the perspective of one owner) of a document version.
 */
public class DocSubVersionCharacteristic extends BaseObject {
    private static final long serialVersionUID = 1L;
    protected String _VersionID = "";
    protected String _OwnerID = "";
    protected String _CharacteristicID = "";

    public String getVersionID() {
        return _VersionID;
    }

    public String getOwnerID() {
        return _OwnerID;
    }

    public String getCharacteristicID() {
        return _CharacteristicID;
    }
}
