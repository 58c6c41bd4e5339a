/*
 * Bulk data for restricted sets: beside the inherited request state, it maps each loaded set's
 * object id to the set.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.restrictedset;

import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseBulkData;
import com.dorviza.webcenter.src.root.RestrictedSet;

import java.util.HashMap;
import java.util.Map;

public class DPRestrictedSetBulkData extends DPBaseBulkData {
    Map<String, RestrictedSet> restrictedSets = new HashMap<>();
}
