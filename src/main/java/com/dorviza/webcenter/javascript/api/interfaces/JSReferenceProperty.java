package com.dorviza.webcenter.javascript.api.interfaces;

import com.dorviza.webcenter.javascript.ExposeScripting;

/**
 * Represents a property for a created reference of a Document.
 */
@ExposeScripting
public interface JSReferenceProperty
{
    String getName();
    
    String getValue();
    
    /**
     * Values are strings both ways, as with JSAttributeValue.
     */
    void setValue(String value);
}
