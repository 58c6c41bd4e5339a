/*
 * Callback that appends any number of extra info values to a P object.
 */
package com.dorviza.webcenter.renderfw.dataplugins.api;

public interface DPXmlDumpFormatterExtended<P> {
    void appendExtendedInfo(P data, Object ... extInfos);
}
