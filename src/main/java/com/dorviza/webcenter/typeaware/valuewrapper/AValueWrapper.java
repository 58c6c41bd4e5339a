package com.dorviza.webcenter.typeaware.valuewrapper;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import java.io.Serializable;

/**
 * One typed setting of a TypeAwareProperties, stored under its key as a string (the profile
 * default value) and written to JSON. It holds its default until it is set; it may be set to
 * null.
 */
public abstract class AValueWrapper<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String key;
    private T value;

    protected AValueWrapper(String key, T defaultValue) {
        this.key = key;
        this.value = defaultValue;
    }

    public String getKey() {
        return key;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }

    /** The value as it is stored; null for none. */
    public abstract String getDBString();

    /** Sets the value from its stored form. */
    public abstract void setFromDBString(String stringValue);

    /** Reads the value from JSON; JSON null clears it. */
    public void parseJSON(JsonElement json) {
        if (json == null || json.isJsonNull())
            set(null);
        else
            setFromDBString(json.getAsString());
    }

    public JsonElement writeJSON() {
        String data = getDBString();
        return null == data ? JsonNull.INSTANCE : new JsonPrimitive(data);
    }
}
