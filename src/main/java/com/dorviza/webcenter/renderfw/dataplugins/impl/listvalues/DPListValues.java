/*
 * Plugs list-value items into the data plugin framework, pairing a bean loader that parses items
 * with a formatter that turns them into row cells.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.listvalues;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DataPlugin;

public class DPListValues implements DataPlugin<DPListValuesBulkData> {

    @Override
    public DPResultLoader<DPListValuesBulkData> makeResultLoader() {
        // The loader is a stateless bean, so it is looked up here rather than constructed.
        return LocalBeanFinder.find(DPListValuesResultLoader.class);
    }

    @Override
    public DPResultFormatter<DPListValuesBulkData> makeResultFormatter() {
        return new DPListValuesResultFormatter();
    }
}
