/*
 * A catch-all route rule whose output starts as "Unmatched", or "Unmatched 2" and so on if that
 * name is taken. WFR_TRouteAttribute skips it while matching and falls back to its output.
 */
package com.dorviza.wf.route;

import org.jdom.Element;

/**
 * Takes every value; its attribute tries it last. As XML an "unmatchedrule".
 */
public class WFR_TRouteUnmatchedRule extends WFR_TRouteRule {
    public WFR_TRouteUnmatchedRule(WFR_TRouteAttribute inAttribute) {
        super(inAttribute);
        initAfterConstruction();
    }

    @Override
    public String getDefaultOutputName() {
        return WFR_TRouteAttribute.sUnmatched;
    }

    @Override
    public boolean valueComplies(Object inValue) {
        // determineOutputForValue checks for this type before it calls valueComplies, so there
        // this answer never decides a match.
        return true;
    }

    @Override
    public Element toXML(Element inXML) {
        // Writes an empty "unmatchedrule" element holding only its output child, which the
        // inherited fromXML reads back.
        return super.toXML(new Element("unmatchedrule"));
    }
}
