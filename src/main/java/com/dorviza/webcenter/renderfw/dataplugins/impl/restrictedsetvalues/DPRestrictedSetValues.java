/*
 * Registers restricted set values as a data plugin. It pairs a loader obtained from the container
 * as a local bean with a formatter created anew on every call, both typed to the values bulk data.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.restrictedsetvalues;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DataPlugin;

public class DPRestrictedSetValues implements DataPlugin<DPRestrictedSetValuesBulkData> {

    @Override
    public DPResultLoader<DPRestrictedSetValuesBulkData> makeResultLoader() {
        return LocalBeanFinder.find(DPRestrictedSetValuesResultLoader.class);
    }

    @Override
    public DPResultFormatter<DPRestrictedSetValuesBulkData> makeResultFormatter() {
        return new DPRestrictedSetValuesResultFormatter();
    }

}
