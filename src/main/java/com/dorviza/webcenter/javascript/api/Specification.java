package com.dorviza.webcenter.javascript.api;

/**
 * Specification represents specification information with a specific type
 *
 */
public interface Specification {
    /**
     * Returns the name of this specification
     * @return Name of the specification     
     */
    String getName();

    /**
     * Returns the value of this specification
     * @return Value of the specification (in string format)
     */
    String getValue();

    /**
     * Updates the value of this specification
     * @param value The new specification value (in string format)
     */
    void setValue(String value);
}
