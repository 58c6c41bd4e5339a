/*
 * Writes router filters into a wrapper element with toXML and reads them into new instances with
 * fromXML. The project-attribute filter's first rule is given the value "Red | Blue" and renamed
 * to output Warm. Once read back, it sends blue to Warm and Green to
 * WFR_TRouteAttribute.sUnmatched. The text-content-property filter's sub-parameters survive two
 * save-and-load rounds, and language is still read as fr.
 */
package com.dorviza.wf.route;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.jdom.Element;
import org.junit.jupiter.api.Test;

/**
 * A router's filter as the workflow designer saves it: rules and outputs written to the resource
 * XML and read back by the router, which then sends each value to the output of its rule.
 */
class WFR_TRouteAttributeTest {

    @Test
    void savedFilterRoutesValuesToTheRuleOutputsAndTheRestToUnmatched() throws Exception {
        WCWF_TRouteProjectAttributeAttribute saved = new WCWF_TRouteProjectAttributeAttribute();
        saved.setParameterKey("color");
        // A new filter already holds a string rule at index 0.
        WFR_TRouteStringRule rule = (WFR_TRouteStringRule) saved.getRule(0);
        rule.setValue("Red | Blue");
        // renameOutput returns the output's new name, which the read filter then routes the rule's
        // values to.
        String output = saved.renameOutput(rule.getOutputID(), "Warm");
        Element wrapper = new Element("wrapper");
        saved.toXML(wrapper);

        WCWF_TRouteProjectAttributeAttribute read = new WCWF_TRouteProjectAttributeAttribute();
        read.fromXML(wrapper);

        assertEquals("Warm", output);
        assertEquals("color", read.getParameterKey());
        // blue reaches Warm although the rule lists Blue, among other values, with capital B.
        assertEquals("Warm", read.determineOutputForValue("blue"));
        assertEquals(WFR_TRouteAttribute.sUnmatched, read.determineOutputForValue("Green"));
    }

    @Test
    void aLoadedFilterWithSubParametersCanBeSavedAgain() throws Exception {
        WCWF_TRouteTextContentProperty saved = new WCWF_TRouteTextContentProperty();
        saved.setParameterKey("tcelemstatus");
        // Builds subparameters > parameter > Name and Value, the form getSubParameterValue reads
        // by name.
        saved.setSubParameters(new Element("subparameters").addContent(new Element("parameter")
                .addContent(new Element("Name").setText("language"))
                .addContent(new Element("Value").setText("fr"))));
        Element first = new Element("wrapper");
        saved.toXML(first);
        WCWF_TRouteTextContentProperty loaded = new WCWF_TRouteTextContentProperty();
        loaded.fromXML(first);

        // Saving the loaded copy again shows that what fromXML read can be written back, not only
        // values set directly.
        Element second = new Element("wrapper");
        loaded.toXML(second);
        WCWF_TRouteTextContentProperty read = new WCWF_TRouteTextContentProperty();
        read.fromXML(second);

        assertEquals("fr", read.getSubParameterValue("language"));
    }
}
