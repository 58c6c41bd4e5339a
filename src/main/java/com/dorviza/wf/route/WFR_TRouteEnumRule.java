/*
 * A route rule that compares a value's text with one chosen entry of an enumeration. The
 * constructor picks the first entry and registers the rule's output with its attribute. toXML and
 * fromXML store the chosen value next to the output that the base class writes.
 */
package com.dorviza.wf.route;

import java.util.ArrayList;

import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * Takes the values equal to the one of its enumeration it is set to; as XML an "enumrule" with a
 * "value" child.
 */
public class WFR_TRouteEnumRule extends WFR_TRouteRule {
    /**
     * Kept as passed, not copied; in this class only the constructor reads it, to take the first
     * entry.
     */
    ArrayList<String> mEnums;
    private final String mLocString;
    private String mValue;

    public WFR_TRouteEnumRule(ArrayList<String> inEnums, WFR_TRouteAttribute inAttribute, String inLocString) {
        super(inAttribute);
        mEnums = inEnums;
        mLocString = inLocString;
        // A null or empty list leaves the value as "", so only a value whose toString is ""
        // complies.
        mValue = inEnums != null && !inEnums.isEmpty() ? inEnums.get(0) : "";
        // Must run after mValue and mLocString are set, because it asks getDefaultOutputName for
        // the output's name, and that name is built from both.
        initAfterConstruction();
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String inValue) {
        mValue = inValue;
    }

    @Override
    public String getDefaultOutputName() {
        // Example: with prefix "Color " and value "Red", the output is first named "Color Red";
        // the attribute makes it "Color Red 2" if that name is already taken.
        return mLocString != null && mLocString.length() > 0 ? mLocString + mValue : mValue;
    }

    @Override
    public boolean valueComplies(Object inValue) {
        return inValue != null && inValue.toString().equals(mValue);
    }

    @Override
    public Element toXML(Element inXML) {
        Element rule = new Element("enumrule");
        rule.addContent(new Element("value").setText(mValue));
        return super.toXML(rule);
    }

    @Override
    public void fromXML(Element xmlNode) throws DataConversionException {
        super.fromXML(xmlNode);
        // A missing "value" child gives "", the same value as an empty enumeration.
        mValue = xmlNode.getChildText("value") == null ? "" : xmlNode.getChildText("value");
    }
}
