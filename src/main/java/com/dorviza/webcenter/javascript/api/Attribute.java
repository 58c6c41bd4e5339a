package com.dorviza.webcenter.javascript.api;

/**
 * An attribute representation for the API
 *
 */
public interface Attribute {
    /**
     * Returns the name of this attribute
     * @return Name of the attribute    
     */
    String getName();

    /**
     * Get the value of this attribute
     * @return Value of the attribute in string
     */
    String getValue();

    /**
     * Modifies the value of this attribute
     * @param value The new value of this attribute
     */
    void setValue(String value);
}
