package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.DocVersionPair;

/**
 * A document version pair with the document name.
 */
public class DocVersionPairView extends DocVersionPair implements Cloneable {
    protected String _DocName = "";

    public String getDocName() {
        return _DocName;
    }
    public void setDocName(String value) {
        _DocName = value;
    }

    public String getDocVersionID() {
        return getVersionID();
    }

    public void setDocVersionID(String docVersionID) {
        setVersionID(docVersionID);
    }

    /** A copy with the same IDs, name and autonaming settings. */
    @Override
    public DocVersionPairView clone() {
        try {
            return (DocVersionPairView) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void clear() {
        super.clear();
        _DocName = "";
    }
}
