/*
 * Gives implementers default JSON rendering: pretty-printed through toJSON, compact through
 * toJSONRaw.
 */
package com.dorviza.wcr.db;

public interface IJSON {
    public default String toJSON() {
        return JSON.gsonPretty.toJson(this);
    }

    public default String toJSONRaw() {
        return JSON.gson.toJson(this);
    }
}
