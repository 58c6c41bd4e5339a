/*
 * Connects users to the data plugin framework. Unlike the template plugin, it also supplies a
 * crawl loader and a delta saver. The crawl loader, the result loader and the delta saver are
 * looked up through LocalBeanFinder, while the result formatter is created with new on each call.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.user;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPCrawlLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPDeltaSaver;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DataPlugin;

/**
 * Data plugin for users.
 */
public class DPUser implements DataPlugin<DPUserBulkData> {

    @Override
    public DPCrawlLoader makeCrawlLoader() {
        return LocalBeanFinder.find(DPUserCrawlLoader.class);
    }

    @Override
    public DPResultLoader<DPUserBulkData> makeResultLoader() {
        return LocalBeanFinder.find(DPUserResultLoader.class);
    }

    @Override
    public DPResultFormatter<DPUserBulkData> makeResultFormatter() {
        return new DPUserResultFormatter();
    }

    @Override
    public DPDeltaSaver makeDeltaSaver() {
        return LocalBeanFinder.find(DPUserDeltaSaver.class);
    }
}
