/*
 * Connects company data to the data-plugin framework: the loader is a local EJB fetched through
 * LocalBeanFinder, and the formatter is created new on each call. The formatter reads the bulk
 * data that the loader fills.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.companies;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DataPlugin;

@SuppressWarnings("unused")
public class DPCompany implements DataPlugin<DPCompanyBulkData> {

    @Override
    public DPResultLoader<DPCompanyBulkData> makeResultLoader()
    {
        return LocalBeanFinder.find(DPCompanyResultLoader.class);
    }

    @Override
    public DPResultFormatter<DPCompanyBulkData> makeResultFormatter()
    {
        return new DPCompanyResultFormatter();
    }
}
