package com.dorviza.wcrsdk.core.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The Gson instance that writes and reads the SDK values.
 */
public final class JSON {

    private static final Gson GSON = new GsonBuilder().create();

    private JSON() {
    }

    public static Gson get() {
        return GSON;
    }
}
