package com.dorviza.webcenter.src.util;

import java.io.Serializable;

/**
 * One CadX overlay of the application configuration: its name and its value.
 */
public class OverlayNameValuePair implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String value;

    public OverlayNameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
