package com.dorviza.wf.eng;

import org.w3c.dom.Element;

/**
 * A resource of a workflow document: a child of its "resources" element.
 */
public class WF_TWFResource {
    private final Element iXML;

    public WF_TWFResource(Element xml) {
        iXML = xml;
    }

    public Element getXML() {
        return iXML;
    }
}
