/*
 * Groups the options for loading documents: nested author load options, flags for approval info
 * and characteristics, an SDK-search flag and a list of attribute IDs to include. Everything
 * starts off or null, and each setter stores its value without checks.
 */
package com.dorviza.webcenter.src.search;

import java.io.Serializable;
import java.util.List;

public class DocumentLoadCriteria implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Null until set; the nested UserLoadCriteria carries its own author flags.
     */
    private UserLoadCriteria authorLoadCriteria = null;    
    private boolean includeApprovalInfo = false;
    private boolean includeCharacteristics = false;
    private boolean sdkSearch = false;
    /**
     * Null until set; setIncludeAttributeIds keeps the caller's list itself, so later edits to
     * that list show through here.
     */
    private List<String> includeAttributeIds = null;
    

    public UserLoadCriteria getAuthorLoadCriteria() {
        return authorLoadCriteria;
    }


    public void setAuthorLoadCriteria(UserLoadCriteria authorLoadCriteria) {
        this.authorLoadCriteria = authorLoadCriteria;
    }
    
         
    public boolean isIncludeCharacteristics() {
        return includeCharacteristics;
    }


    public void setIncludeCharacteristics(boolean includeCharacteristics) {
        this.includeCharacteristics = includeCharacteristics;
    }

     
    public boolean isSdkSearch() {
        return sdkSearch;
    }


    public void setSdkSearch(boolean sdkSearch) {
        this.sdkSearch = sdkSearch;
    }


    public List<String> getIncludeAttributeIds() {
        return includeAttributeIds;
    }


    public void setIncludeAttributeIds(List<String> includeAttributeIds) {
        this.includeAttributeIds = includeAttributeIds;
    }

    public boolean isIncludeApprovalInfo() {
        return includeApprovalInfo;
    }

    public void setIncludeApprovalInfo(boolean includeApprovalInfo) {
        this.includeApprovalInfo = includeApprovalInfo;
    }


}
