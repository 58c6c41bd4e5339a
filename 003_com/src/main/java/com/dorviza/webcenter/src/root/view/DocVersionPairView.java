package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.DocVersionPair;

/**
 * A document version pair with the document name.
 */
public class DocVersionPairView extends DocVersionPair {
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

    @Override
    public void clear() {
        super.clear();
        _DocName = "";
    }
}
