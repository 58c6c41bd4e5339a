/*
 * Holds a medium's board and flute IDs, both starting as empty strings. Each setter also raises
 * the inherited _Modified flag, so the change is known to need saving.
 */
package com.dorviza.webcenter.src.root;


/**
 * A medium: a board and flute combination.
 */
public class Medium extends BaseObject {

    private static final long serialVersionUID = 1L;

    protected String _BoardID = "";
    protected String _FluteID = "";

    public String getBoardID() {
        return _BoardID;
    }
    public void setBoardID(String value) {
        _BoardID = value;
        _Modified = true;
    }
    public String getFluteID() {
        return _FluteID;
    }
    public void setFluteID(String value) {
        _FluteID = value;
        _Modified = true;
    }
}
