package com.dorviza.webcenter.src.root;

/**
 * Manager of the events set up on documents (table Doc_Wc_Event); its callers use only the
 * single-table helpers of DocWcEventDB so far.
 */
public class DocWcEventMgrDB extends BaseMgr
{
}
