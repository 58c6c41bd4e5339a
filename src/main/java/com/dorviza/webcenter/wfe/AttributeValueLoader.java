/*
 * Contract for resolving an attribute name to its BaseAttrValue.
 */
package com.dorviza.webcenter.wfe;

import com.dorviza.webcenter.src.root.BaseAttrValue;

public interface AttributeValueLoader {
    BaseAttrValue loadAttributeValue(String name);
}
