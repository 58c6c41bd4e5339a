/*
 * Converts dashboard script text to and from the GZIP bytes kept in Dashboard_Scripts.Script,
 * using UTF-8 in both directions. A null input passes through as null.
 */
package com.dorviza.webcenter.dashboardscript;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Dashboard scripts are stored GZIP compressed (UTF-8 text) in Dashboard_Scripts.Script.
 */
public final class DashboardScriptUtil {

    private DashboardScriptUtil() {
    }

    public static byte[] compressScript(String script) {
        if (null == script)
            return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The try-with-resources closes the GZIP stream before toByteArray runs; closing writes
        // the trailer, so reading the bytes earlier would give an incomplete stream.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(script.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    public static String decompressScript(byte[] data) {
        if (null == data)
            return null;
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return new String(gzip.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // IO errors, such as input that is not GZIP, are rethrown unchecked, so callers need
            // no IOException clause.
            throw new UncheckedIOException(e);
        }
    }
}
