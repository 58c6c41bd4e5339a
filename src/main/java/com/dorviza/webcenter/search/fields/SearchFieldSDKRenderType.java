package com.dorviza.webcenter.search.fields;

/**
 * How the SDK renders the cells of a search field.
 */
public enum SearchFieldSDKRenderType {
    DEFAULT,
    USER,
    THUMBNAIL,
    DOCUMENTS,
    PROJECTS,
    PROJECTSTATUS,
    FOLDER,
    COMPANYLOCATION,
    APPROVALSTATUS,
    TASKSTATUS,
    REASONSFORREJECTION,
    RICHTEXT,
    TEXTCONTENT_ELEMENTTYPE,
    TEXTCONTENT_ELEMENTTYPE_COLOR,
    TEXTCONTENT_DOCSTATUS,
    TEXTCONTENT_STATEMENT,
    PCM_DOCNAME,
    DELTA_COMPARE
}
