package com.dorviza.wcr.db;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Shared Gson instances for the schema descriptions: gson writes the compact form, gsonPretty the
 * indented one.
 */
public final class JSON {

    public static final Gson gson = new GsonBuilder().create();

    public static final Gson gsonPretty = new GsonBuilder().setPrettyPrinting().create();

    private JSON() {
    }
}
