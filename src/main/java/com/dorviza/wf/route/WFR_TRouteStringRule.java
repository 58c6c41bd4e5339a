/*
 * A route rule that matches a value's toString against a fixed text, ignoring case by default. The
 * constructor registers an output with the attribute under the base default name "Output". In XML
 * the rule keeps its value, its case flag and its output.
 */
package com.dorviza.wf.route;

import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * Takes the values whose text equals its value, with or without regard to case; as XML a
 * "stringrule" with "value" and "casesensitive" children.
 */
public class WFR_TRouteStringRule extends WFR_TRouteRule {
    private String mValue = "";
    private boolean mCaseSensitive = false;

    public WFR_TRouteStringRule(WFR_TRouteAttribute inParent) {
        super(inParent);
        // Adds the output "Output" to the attribute, which turns it into "Output 2" and so on if
        // the name is taken; the value is still "" at this point.
        initAfterConstruction();
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String inValue) {
        mValue = inValue;
    }

    public boolean getCaseSensitive() {
        return mCaseSensitive;
    }

    public void setCaseSensitive(boolean inCaseSensitive) {
        mCaseSensitive = inCaseSensitive;
    }

    @Override
    public boolean valueComplies(Object inValue) {
        // setValue can store null, and then no value complies; a null input never complies either.
        if (inValue == null || mValue == null) {
            return false;
        }
        String v = inValue.toString();
        // Example: with "Yes" and case ignored, both "yes" and "YES" comply; with case sensitive
        // set, only "Yes" does.
        return mCaseSensitive ? v.equals(mValue) : v.equalsIgnoreCase(mValue);
    }

    @Override
    public Element toXML(Element inXML) {
        Element rule = new Element("stringrule");
        rule.addContent(new Element("value").setText(mValue));
        // The flag is written as "1" or "0".
        rule.addContent(new Element("casesensitive").setText(mCaseSensitive ? "1" : "0"));
        return super.toXML(rule);
    }

    @Override
    public void fromXML(Element xmlNode) throws DataConversionException {
        super.fromXML(xmlNode);
        mValue = xmlNode.getChildText("value") == null ? "" : xmlNode.getChildText("value");
        // Anything but "1", including a missing child, reads back as case-insensitive.
        mCaseSensitive = "1".equals(xmlNode.getChildText("casesensitive"));
    }
}
