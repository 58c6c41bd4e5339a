package com.dorviza.wf.route;

import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * One rule of a route attribute: which values comply with it and the output they go to. As XML a
 * rule element holds the output in an "output" child.
 */
public abstract class WFR_TRouteRule {
    protected WFR_TRouteAttribute mAttribute;
    private String mOutputID;

    protected WFR_TRouteRule(WFR_TRouteAttribute inAttribute) {
        mAttribute = inAttribute;
    }

    /** Gives a new rule an output of its own, named after the rule. */
    protected void initAfterConstruction() {
        mOutputID = mAttribute.addOutput(getDefaultOutputName());
    }

    public String getDefaultOutputName() {
        return "Output";
    }

    public String getOutputID() {
        return mOutputID;
    }

    public void setOutputID(String id) {
        mOutputID = id;
    }

    public abstract boolean valueComplies(Object inValue);

    /** Adds the output to the rule element and returns it. */
    public Element toXML(Element inXML) {
        inXML.addContent(new Element("output").setText(mOutputID == null ? "" : mOutputID));
        return inXML;
    }

    public void fromXML(Element xmlNode) throws DataConversionException {
        Element out = xmlNode.getChild("output");
        if (out != null) {
            mOutputID = out.getText();
        }
    }
}
