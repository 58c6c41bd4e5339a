package com.dorviza.webcenter.search.fields;

/**
 * This is here to identify the 'print filters' for different content types
 */
public enum SearchFieldExcelType {
    DEFAULT,
    COMPANYLOCATION,
    USER,
    HTMLASRICHTEXT,
    HTMLASPLAINTEXT,
    DOCREF,
    INK, // for ink combo field
    APPROVALSTATUS, // for approval status
    TASKTYPE, // for task type field
    TASKSTATUS, // for task status field
    VERSIONUSEDIN, // for the version used in field
    CONTENTTYPE, // for the content type field
    NONE
}
