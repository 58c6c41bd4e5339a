/*
 * Provides the document data plugin, whose four factory methods hand out a crawl loader, a result
 * loader, a result formatter and an XML dump formatter, the last three typed to the document bulk
 * data.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.document;

import com.dorviza.webcenter.renderfw.dataplugins.api.DPCrawlLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPXmlDumpFormatter;
import com.dorviza.webcenter.renderfw.dataplugins.api.DataPlugin;

public final class DPDocument
    implements DataPlugin<DPDocumentBulkData>
{

    /**
     * Each factory call builds a new object, and this class holds no fields, so nothing is shared
     * between the objects it returns.
     */
    @Override
    public DPCrawlLoader makeCrawlLoader() {
        return new DPDocumentCrawlLoader();
    }

    @Override
    public DPResultLoader<DPDocumentBulkData> makeResultLoader() {
        return new DPDocumentResultLoader();
    }

    @Override
    public DPResultFormatter<DPDocumentBulkData> makeResultFormatter() {
        return new DPDocumentResultFormatter();
    }

    @Override
    public DPXmlDumpFormatter<DPDocumentBulkData> makeXmlDumpFormatter() {
        return new DPDocumentXmlDumpFormatter();
    }
}
