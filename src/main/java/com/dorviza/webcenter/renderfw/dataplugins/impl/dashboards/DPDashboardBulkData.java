/*
 * Holds the loaded dashboards on top of the base bulk data, keyed by requested item id.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.dashboards;

import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseBulkData;

import java.util.HashMap;
import java.util.Map;

public class DPDashboardBulkData extends DPBaseBulkData {
    public final Map<String, Dashboard> values = new HashMap<>();
}
