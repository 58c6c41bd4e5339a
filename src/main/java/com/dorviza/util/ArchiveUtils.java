package com.dorviza.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Helpers for writing archives.
 */
public final class ArchiveUtils {

    private ArchiveUtils() {
    }

    /**
     * Writes the rest of the stream as a zip entry of the given name. The stream stays open.
     */
    public static void addEntry(String name, InputStream in, ZipOutputStream zip) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        in.transferTo(zip);
        zip.closeEntry();
    }
}
