package com.dorviza.webcenter.javascript.api.impl;

import com.dorviza.webcenter.javascript.api.Specification;
import com.dorviza.webcenter.src.root.BaseAttrValue;

/**
 * A task-level attribute value exposed as a Specification. It adds no behaviour to
 * WebCenterJSAttribute, and its constructor is package-private, so instances are made in this
 * package, for example by WebCenterJSTask.
 */
public class WebCenterJSSpecification extends WebCenterJSAttribute implements Specification {
    /**
     * Creates a new wrapper for an attribute value object.
     *
     * @param context        the context of the API
     * @param attributeValue the underlying attribute value object from which the Specification will be initialized with
     */
    WebCenterJSSpecification(final WebCenterJSAPIContext context, final BaseAttrValue attributeValue) {
        super(context, attributeValue);
    }
}
