/*
 * Bulk data for restricted set values: beside the inherited request state, it maps each requested
 * id to its loaded value.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.restrictedsetvalues;

import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseBulkData;
import com.dorviza.webcenter.src.root.RestrictedSetValue;

import java.util.HashMap;
import java.util.Map;

public class DPRestrictedSetValuesBulkData extends DPBaseBulkData {
    Map<String, RestrictedSetValue> items = new HashMap<>();

}
