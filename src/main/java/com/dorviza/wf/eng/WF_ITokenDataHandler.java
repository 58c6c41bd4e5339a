package com.dorviza.wf.eng;

import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Knows the data that tokens of one type carry: how a token shows in a report, how its data is
 * read back from a report, split over parallel tokens, cloned and merged.
 */
public abstract class WF_ITokenDataHandler {
    public abstract String getTokenDataType();

    public abstract boolean InsertReportEntry(Element el, WF_TWFToken token);

    public abstract Object ParseReportTokenData(Element el);

    public abstract Object[] Split(WF_TWFTokenData data);

    public abstract Object CloneTokenData(WF_TWFToken token);

    public abstract Object MergeTokenData(Vector tokenList);
}
