/*
 * Factory for a plugin's components. Each method defaults to null, so implementations override
 * only what they support, and callers must null-check each result.
 */
package com.dorviza.webcenter.renderfw.dataplugins.api;

public interface DataPlugin<R> {
    default DPCrawlLoader makeCrawlLoader() {return null;};
    default DPResultLoader<R> makeResultLoader() {return null;};
    default DPResultFormatter<R> makeResultFormatter() {return null;};
    default DPDeltaSaver makeDeltaSaver() {return null;};
    default DPXmlDumpFormatter<R> makeXmlDumpFormatter() {return null;};
    default DPXmlDumpFormatterExtended<R> makeXmlDumpExtendedFormatter() {return null;};
}
