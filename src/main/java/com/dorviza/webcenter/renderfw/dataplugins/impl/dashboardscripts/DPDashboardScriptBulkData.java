/*
 * Holds dashboard scripts keyed by object ID; the result loader fills the map and the formatter
 * reads it.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.dashboardscripts;

import com.dorviza.webcenter.dashboardscript.DashboardScript;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseBulkData;

import java.util.HashMap;
import java.util.Map;

public class DPDashboardScriptBulkData extends DPBaseBulkData {

    public final Map<String, DashboardScript> values = new HashMap<>();

}
