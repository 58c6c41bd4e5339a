/*
 * Registers menus as a data plugin: a bean loader fetches Menu objects by id, and a new formatter
 * renders them into rows.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.menu;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DataPlugin;

public class DPMenu implements DataPlugin<DPMenuBulkData> {

    @Override
    public DPResultLoader<DPMenuBulkData> makeResultLoader() {
        // The loader is obtained through the bean finder rather than instantiated.
        return LocalBeanFinder.find(DPMenuResultLoader.class);
    }

    @Override
    public DPResultFormatter<DPMenuBulkData> makeResultFormatter() {
        return new DPMenuResultFormatter();
    }
}
