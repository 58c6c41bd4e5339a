package com.dorviza.webcenter.configuration.xml.workflow.model.io;

import java.util.Optional;

import org.w3c.dom.Element;

/**
 * Reads one object from an element; XmlContext creates the adapter and hands itself in.
 */
public interface XmlAdapter<T> {

    Optional<T> deserialize(Element node, XmlContext context);
}
