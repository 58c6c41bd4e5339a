/*
 * Text setting whose stored form is the text itself. A null value becomes JSON null through the
 * base writeJSON.
 */
package com.dorviza.webcenter.typeaware.valuewrapper;

/**
 * A text setting.
 */
public class StringValueWrapper extends AValueWrapper<String> {

    private static final long serialVersionUID = 1L;

    public StringValueWrapper(String key, String defaultValue) {
        super(key, defaultValue);
    }

    @Override
    public String getDBString() {
        return get();
    }

    @Override
    public void setFromDBString(String stringValue) {
        set(stringValue);
    }
}
