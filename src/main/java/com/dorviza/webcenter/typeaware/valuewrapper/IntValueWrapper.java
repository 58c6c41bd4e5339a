/*
 * Integer setting whose stored form is decimal text. The text is trimmed before parsing, so " 42 "
 * gives 42.
 */
package com.dorviza.webcenter.typeaware.valuewrapper;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

/**
 * A whole number setting. A stored text that is no number leaves the value unset (null).
 */
public class IntValueWrapper extends AValueWrapper<Integer> {

    private static final long serialVersionUID = 1L;

    public IntValueWrapper(String key, Integer defaultValue) {
        super(key, defaultValue);
    }

    @Override
    public String getDBString() {
        return null == get() ? null : get().toString();
    }

    @Override
    public void setFromDBString(String stringValue) {
        // Text such as "abc" or "3.5" throws NumberFormatException and leaves null, not the
        // default.
        try {
            set(null == stringValue ? null : Integer.valueOf(stringValue.trim()));
        } catch (NumberFormatException e) {
            set(null);
        }
    }

    @Override
    public JsonElement writeJSON() {
        // Writes a JSON number rather than the base class's string. parseJSON still reads it back
        // through getAsString: 42 becomes "42", then 42.
        return null == get() ? JsonNull.INSTANCE : new JsonPrimitive(get());
    }
}
