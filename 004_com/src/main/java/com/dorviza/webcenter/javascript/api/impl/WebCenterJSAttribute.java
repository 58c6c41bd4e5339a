package com.dorviza.webcenter.javascript.api.impl;

import com.dorviza.webcenter.javascript.api.Attribute;
import com.dorviza.webcenter.src.root.BaseAttrValue;

/**
 * Wrapper class for an attribute value.
 *
 */
public class WebCenterJSAttribute implements Attribute{
    private final WebCenterJSAPIContext context;
    private final BaseAttrValue attributeValue;
    
    /**
     * Both arguments are required. A null argument fails here with IllegalArgumentException rather
     * than on first use.
     */
    WebCenterJSAttribute(final WebCenterJSAPIContext context, final BaseAttrValue attributeValue) {
        if(context == null) {
            throw new IllegalArgumentException("Context cannot be null");                
        }
        if(attributeValue == null) {
            throw new IllegalArgumentException("AttributeValue cannot be null");                
      }
      
        this.context = context;
        this.attributeValue = attributeValue;
    }
    
    @Override
    public String getName() {
        // A value with no attribute definition reports an empty name instead of null.
        com.dorviza.webcenter.src.root.Attribute attr = attributeValue.getAttribute();
        if (attr != null) {
            return attr.getName();
        } else {
            return "";
        }
    }

    @Override
    public String getValue() {
        return attributeValue.getValueAsString(true);
    }

    @Override
    public void setValue(String newValue) {
        attributeValue.setStringValue(newValue);
    }

}
