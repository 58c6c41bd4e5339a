package com.dorviza.webcenter.src.root;

/**
 * Which users a document version list query also loads: the authors, and with them their location and company.
 */
public class UserLoadCriteria implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private boolean _IncludeAuthor = false;
    private boolean _IncludeAuthorLocationCompany = false;

    public void setIncludeAuthor(boolean value) {
        _IncludeAuthor = value;
    }

    public boolean isIncludeAuthorLocationCompany() {
        return _IncludeAuthorLocationCompany;
    }

    public void setIncludeAuthorLocationCompany(boolean value) {
        _IncludeAuthorLocationCompany = value;
    }

    /**
     * True when any user is to be loaded.
     */
    public boolean isInclude() {
        return _IncludeAuthor || _IncludeAuthorLocationCompany;
    }
}
