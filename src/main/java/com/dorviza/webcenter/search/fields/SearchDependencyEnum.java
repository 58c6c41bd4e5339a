/*
 * Lists the kinds of item a search configuration can depend on, each with flags: a matching
 * external reference type (null if none), whether the dependency is strict and whether its values
 * are in ID format. Constants built with the three-argument constructor are marked for
 * import/export. RESTRICTED_SET alone uses the one-argument constructor, which clears that mark,
 * the strict flag and the reference type. Constants map to and from the configuration XML by
 * lower-casing and upper-casing their names.
 */
package com.dorviza.webcenter.search.fields;

import com.dorviza.webcenter.migration.ExternalReferenceTypeEnum;

public enum SearchDependencyEnum {
    ROMD(null,true,false),
    
    PCM_ELEM_TYPE(null,false,false),
    PCM_LANGUAGE(null,false,false),
    LIST(null,false,false),
    PROJECT_TEMPLATE(null,false,true),
    ATTRIBUTE(ExternalReferenceTypeEnum.ATTRIBUTE,true,true),
    /**
     * SPECIFICATION shares the ATTRIBUTE reference type, so a reference type alone does not
     * identify one constant.
     */
    SPECIFICATION(ExternalReferenceTypeEnum.ATTRIBUTE,true,true),
    ATTRIBUTE_CATEGORY(ExternalReferenceTypeEnum.ATTRIBUTE_CATEGORY,true,true),
    ROLE(ExternalReferenceTypeEnum.ROLE_GROUP,true,true),
    PROJECT_STATUS(ExternalReferenceTypeEnum.PROJECT_STATUS,false,true),
    TASK_STATUS(ExternalReferenceTypeEnum.TASK_STATUS,false,true),
    TASK_TYPE(ExternalReferenceTypeEnum.TASK_TYPE,true,true),
    SAVED_SEARCH(ExternalReferenceTypeEnum.SAVED_SEARCH,false,false),
    RESTRICTED_SET(true); // Restricted set (not used for import/export)
    
    private ExternalReferenceTypeEnum externalReferenceType;
    private boolean strictDepdendency;
    private boolean isInIdFormat;
    private boolean useForImportExport;
    
    private SearchDependencyEnum(ExternalReferenceTypeEnum externalReferenceType, boolean strictDepdendency, boolean isInIdFormat) {
        this.externalReferenceType = externalReferenceType;
        this.strictDepdendency = strictDepdendency;
        this.isInIdFormat = isInIdFormat;
        this.useForImportExport = true;
    }

    private SearchDependencyEnum(boolean isInIdFormat) {
        this.externalReferenceType = null;
        this.strictDepdendency = false;
        this.isInIdFormat = isInIdFormat;
        this.useForImportExport = false;
    }

    
    public ExternalReferenceTypeEnum getExternalReferenceType() {
        return externalReferenceType;
    }

    public boolean isUsedForImportExport() {
        return this.useForImportExport;
    }
    
    public boolean isInIdFormat() {
        return isInIdFormat;
    }
    public boolean isStrictDepdendency() {
        return strictDepdendency;
    }
    
    /**
     * False for ROMD, PCM_ELEM_TYPE, PCM_LANGUAGE, LIST, PROJECT_TEMPLATE and RESTRICTED_SET.
     */
    public boolean hasMatchingExternalReferenceType() {
        return externalReferenceType != null;
    }

    
    // Xml name must suit configuration file format
    public String getXmlName() {
        // For example, PROJECT_STATUS becomes project_status.
        return toString().toLowerCase();
    }
    
    /**
     * "role" maps to ROLE, but "roles" throws IllegalArgumentException, and a null name throws
     * NullPointerException.
     */
    public static SearchDependencyEnum fromXmlName(String xmlName) throws IllegalArgumentException {
        return valueOf(xmlName.toUpperCase());
    }
}
