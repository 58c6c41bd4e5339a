/*
 * Connects dashboard data to the data-plugin framework: the loader is a local EJB fetched through
 * LocalBeanFinder, and the formatter is created new on each call. The formatter reads the bulk
 * data that the loader fills.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.dashboards;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DataPlugin;

@SuppressWarnings("unused")
public class DPDashboard implements DataPlugin<DPDashboardBulkData> {

    @Override
    public DPResultLoader<DPDashboardBulkData> makeResultLoader()
    {
        return LocalBeanFinder.find(DPDashboardResultLoader.class);
    }

    @Override
    public DPResultFormatter<DPDashboardBulkData> makeResultFormatter()
    {
        return new DPDashboardResultFormatter();
    }
}
