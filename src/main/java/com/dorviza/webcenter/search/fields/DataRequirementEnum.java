package com.dorviza.webcenter.search.fields;

/**
 * Type of data required (as mechanism for optimizing data retrieval).
 * 
 *         Various places can declare requirements (the union of all requirements is
 *         then aggregated).
 */
public enum DataRequirementEnum {
    /**
     * Values are flags with no data of their own. Requirements declared in several places are
     * merged as a union, so declaring the same value twice asks for nothing more.
     */
    BASICDOCUMENTINFO, // Operation sets up basic document information (readable form of IDs,
                       // work-in-progress info, finished espresso files)
    BASICPROJECTINFO, // Operation sets up basic project information (project owner, work-in-progress espresso file info and finished package files (if published))
    BASICTASKINFO, // Operation sets up basic task information (just includes basic info: no value ids, no value data)
    ROMD, // Operation sets up all ROMD info
    ATTRIBUTES, // Operation sets up all attribute values, ROMD included
    ROLES, // Operation sets up all role info
    BILLOFMATERIALSCOUNT // Operation sets up information about number of children of a document/project for which the current user has read permission
}
