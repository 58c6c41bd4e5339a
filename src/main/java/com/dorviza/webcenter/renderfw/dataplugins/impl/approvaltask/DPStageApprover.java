/*
 * Wires up the stage-approver data plugin: the crawl and result loaders are looked up as local
 * beans through LocalBeanFinder, while each makeResultFormatter call builds a new formatter. The
 * result loader and formatter share DPStageApproverBulkData as their bulk type.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.approvaltask;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPCrawlLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DataPlugin;

public final class DPStageApprover implements DataPlugin<DPStageApproverBulkData>
{
    @Override
    public DPCrawlLoader makeCrawlLoader()
    {
        return LocalBeanFinder.find(DPStageApproverCrawlLoader.class);
    }

    @Override
    public DPResultLoader<DPStageApproverBulkData> makeResultLoader()
    {
        return LocalBeanFinder.find(DPStageApproverResultLoader.class);
    }

    @Override
    public DPResultFormatter<DPStageApproverBulkData> makeResultFormatter()
    {
        return new DPStageApproverResultFormatter();
    }
}
