/*
 * Connects templates to the data plugin framework. The result loader is a stateless EJB and is
 * obtained through LocalBeanFinder, while the result formatter is created with new.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.template;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DataPlugin;

/**
 * Data plugin for templates.
 */
public class DPTemplate implements DataPlugin<DPTemplateBulkData> {

    @Override
    public DPResultLoader<DPTemplateBulkData> makeResultLoader() {
        return LocalBeanFinder.find(DPTemplateResultLoader.class);
    }

    @Override
    public DPResultFormatter<DPTemplateBulkData> makeResultFormatter() {
        // The formatter has no fields, so a new instance on each call carries no state between
        // requests.
        return new DPTemplateResultFormatter();
    }
}
