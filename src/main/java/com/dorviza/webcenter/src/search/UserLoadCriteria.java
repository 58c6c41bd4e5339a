/*
 * Holds two author-loading flags, both false by default; isInclude reports whether either is on.
 */
package com.dorviza.webcenter.src.search;

import java.io.Serializable;

public class UserLoadCriteria implements Serializable {
    private static final long serialVersionUID = 1L;
    
    private boolean includeAuthor = false;    
    private boolean includeAuthorLocationCompany = false;
  
    public boolean isIncludeAuthor() {
        return includeAuthor;
    }
    public void setIncludeAuthor(boolean includeAuthor) {
        this.includeAuthor = includeAuthor;
    }
    
    public boolean isIncludeAuthorLocationCompany() {
        return includeAuthorLocationCompany;
    }
    public void setIncludeAuthorLocationCompany(boolean includeAuthorLocationCompany) {
        this.includeAuthorLocationCompany = includeAuthorLocationCompany;
    }
    
    /**
     * True when at least one flag is set: includeAuthor false with includeAuthorLocationCompany
     * true still gives true, and only both false gives false.
     */
    public boolean isInclude() {
        return isIncludeAuthor() || isIncludeAuthorLocationCompany();     
    }
}
