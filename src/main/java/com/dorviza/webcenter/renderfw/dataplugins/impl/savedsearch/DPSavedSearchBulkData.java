/*
 * Carries the saved searches that the loader found, keyed by the requested item id, so the
 * formatter can read them when it fills rows.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.savedsearch;

import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseBulkData;
import com.dorviza.webcenter.src.root.SavedSearch;

import java.util.HashMap;
import java.util.Map;

public class DPSavedSearchBulkData extends DPBaseBulkData {
    public final Map<String/*id*/, SavedSearch> values = new HashMap<>();
}
