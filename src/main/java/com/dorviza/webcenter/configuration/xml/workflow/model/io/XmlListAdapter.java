package com.dorviza.webcenter.configuration.xml.workflow.model.io;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * Reads the items of a list element into a collection, from the node itself or from its child
 * with the given list tag; XmlContext creates the adapter and hands itself in.
 */
public interface XmlListAdapter<T> {

    void deserialize(Collection<T> collection, Element node, XmlContext context);

    void deserialize(Collection<T> collection, String listTag, Element node, XmlContext context);
}
