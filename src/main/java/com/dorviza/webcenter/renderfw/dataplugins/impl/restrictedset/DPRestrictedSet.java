/*
 * Registers restricted sets as a data plugin: the loader comes from the EJB container as a local
 * bean, while every formatter request builds a fresh formatter instance.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.restrictedset;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DataPlugin;

public class DPRestrictedSet implements DataPlugin<DPRestrictedSetBulkData> {

    @Override
    public DPResultLoader<DPRestrictedSetBulkData> makeResultLoader() {
        return LocalBeanFinder.find(DPRestrictedSetResultLoader.class);
    }

    @Override
    public DPResultFormatter<DPRestrictedSetBulkData> makeResultFormatter() {
        return new DPRestrictedSetResultFormatter();
    }

}
