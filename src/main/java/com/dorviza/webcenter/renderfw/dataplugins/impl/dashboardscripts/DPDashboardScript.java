/*
 * Wires the dashboard-script data plugin together. The result loader and delta saver are looked up
 * as local beans through LocalBeanFinder, while the formatter is created with new. All three are
 * typed on DPDashboardScriptBulkData, so what the loader fills is what the formatter reads.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.dashboardscripts;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPDeltaSaver;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DataPlugin;

public class DPDashboardScript implements DataPlugin<DPDashboardScriptBulkData> {

    @Override
    public DPResultLoader<DPDashboardScriptBulkData> makeResultLoader() {
        return LocalBeanFinder.find(DPDashboardScriptResultLoader.class);
    }

    @Override
    public DPResultFormatter<DPDashboardScriptBulkData> makeResultFormatter() {
        // A plain instance is enough because the formatter keeps no fields of its own.
        return new DPDashboardScriptResultFormatter();
    }

    @Override
    public DPDeltaSaver makeDeltaSaver() {
        return LocalBeanFinder.find(DPDashboardScriptDeltaSaver.class);
    }

}
