package com.dorviza.webcenter.search.fields;

/**
 * Tags the field groups that generate a field: attributes, PCM, ROMD, reference properties,
 * roles and the project status dates and durations.
 */
public enum SearchFieldGroupTag {
    ATTRIBUTE,
    PCM,
    ROMD,
    REFERENCEPROP,
    ROLE,
    STARTDATE_PROJSTATUS,
    DUEDATE_PROJSTATUS,
    COMPLETEDDATE_PROJSTATUS,
    DURATION_PROJSTATUS,
    DURATION_TIMELEFT_PROJSTATUS
}
