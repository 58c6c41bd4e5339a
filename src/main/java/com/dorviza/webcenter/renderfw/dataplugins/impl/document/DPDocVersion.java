/*
 * Supplies the document-version data plugin's parts, all typed on DPDocVersionBulkData so that
 * what the loaders fill is what the formatters later read. The crawl loader, result loader and
 * delta saver are looked up as local beans through LocalBeanFinder. The two formatters are built
 * as new objects on every call.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.document;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPCrawlLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPDeltaSaver;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPXmlDumpFormatter;
import com.dorviza.webcenter.renderfw.dataplugins.api.DataPlugin;

public final class DPDocVersion implements DataPlugin<DPDocVersionBulkData> {
    @Override
    public DPCrawlLoader makeCrawlLoader() {
        return LocalBeanFinder.find(DPDocVersionCrawlLoader.class);
    }

    @Override
    public DPResultLoader<DPDocVersionBulkData> makeResultLoader() {
        return LocalBeanFinder.find(DPDocVersionResultLoader.class);
    }

    @Override
    public DPDeltaSaver makeDeltaSaver() {
        return LocalBeanFinder.find(DPDocVersionDeltaSaver.class);
    }

    /**
     * Unlike the loaders and saver, formatters are not bean lookups, so each call returns a fresh,
     * unshared instance.
     */
    @Override
    public DPResultFormatter<DPDocVersionBulkData> makeResultFormatter() {
        return new DPDocVersionResultFormatter();
    }

    @Override
    public DPXmlDumpFormatter<DPDocVersionBulkData> makeXmlDumpFormatter() {
        return new DPDocVersionXmlDumpFormatter();
    }
}
