package com.dorviza.webcenter.renderfw.dataplugins.entrypoint.executionparams;

/**
 * Type safe enumeration to indicate whether a connector is called from a search result or from a workflow node.
 */
public enum CallerOrigin
{
    /** The Connector is called from Search */
    SEARCH,

    /** The Connector is called from Job Processing (a workflow node) */
    WORFKLOW_NODE;
}
