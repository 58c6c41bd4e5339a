package com.dorviza.wf.route;

import java.util.ArrayList;
import java.util.List;

import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * A router's filter on one attribute: rules in order, each leading to one of the named outputs;
 * the first rule a value complies with gives its output, and an unmatched rule takes what no
 * other rule does. An output is known by its name, which is unique among the outputs. As XML the
 * filter is a "filter" element with an "output" element per output and a rule element per rule.
 */
public abstract class WFR_TRouteAttribute {
    /** The name of the output of values no rule takes, when there is no unmatched rule. */
    public static final String sUnmatched = "Unmatched";

    protected ArrayList<String> mOutputs = new ArrayList<String>();
    protected ArrayList<WFR_TRouteRule> mRules = new ArrayList<WFR_TRouteRule>();

    protected WFR_TRouteAttribute() {
    }

    /** Gives a new attribute its first rule and an unmatched rule. */
    protected void initAfterConstruction() {
        mRules.add(getNewRule());
        mRules.add(new WFR_TRouteUnmatchedRule(this));
    }

    public abstract WFR_TRouteRule getNewRule();

    /** The rule to read from the element, as its name tells. */
    public WFR_TRouteRule getRuleFromElement(Element rule) {
        return getNewRule();
    }

    public int getRulesCount() {
        return mRules.size();
    }

    public WFR_TRouteRule getRule(int i) {
        return mRules.get(i);
    }

    /** Adds an output with the name, made unique with a number; returns its name. */
    public String addOutput(String inName) {
        String name = inName;
        for (int i = 2; mOutputs.contains(name); i++) {
            name = inName + " " + i;
        }
        mOutputs.add(name);
        return name;
    }

    /** Renames the output; the rules leading to it follow. Returns the new name. */
    public String renameOutput(String inID, String inName) {
        int i = mOutputs.indexOf(inID);
        if (i < 0 || inID.equals(inName)) {
            return inID;
        }
        mOutputs.remove(i);
        String name = addOutput(inName);
        mOutputs.remove(name);
        mOutputs.add(i, name);
        for (WFR_TRouteRule r : mRules) {
            if (r != null && inID.equals(r.getOutputID())) {
                r.setOutputID(name);
            }
        }
        return name;
    }

    /** The output of the first rule other than the unmatched one the value complies with. */
    public String determineOutputForValue(Object inValue) {
        WFR_TRouteRule unmatched = null;
        for (WFR_TRouteRule r : mRules) {
            if (r instanceof WFR_TRouteUnmatchedRule) {
                unmatched = r;
            }
            else if (r != null && r.valueComplies(inValue)) {
                return r.getOutputID();
            }
        }
        return unmatched != null ? unmatched.getOutputID() : sUnmatched;
    }

    /** Appends the "filter" element to the node and returns it. */
    public Element toXML(Element theXMLNode) {
        Element filter = new Element("filter");
        for (String o : mOutputs) {
            filter.addContent(new Element("output").setText(o));
        }
        for (WFR_TRouteRule r : mRules) {
            if (r != null) {
                Element re = r.toXML(filter);
                if (re.getParent() == null) {
                    filter.addContent(re);
                }
            }
        }
        theXMLNode.addContent(filter);
        return filter;
    }

    /** Reads the outputs and rules of the node's "filter" element. */
    public void fromXML(Element xmlNode) throws DataConversionException {
        Element filter = xmlNode.getChild("filter");
        if (filter == null) {
            return;
        }
        List<String> outputs = new ArrayList<String>();
        for (Object o : filter.getChildren("output")) {
            outputs.add(((Element) o).getText());
        }
        mRules.clear();
        for (Object o : filter.getChildren()) {
            Element el = (Element) o;
            if (!el.getName().toLowerCase().endsWith("rule")) {
                continue;
            }
            WFR_TRouteRule r = el.getName().equalsIgnoreCase("unmatchedrule") ? new WFR_TRouteUnmatchedRule(this) : getRuleFromElement(el);
            r.fromXML(el);
            mRules.add(r);
        }
        mOutputs.clear();
        mOutputs.addAll(outputs);
    }
}
