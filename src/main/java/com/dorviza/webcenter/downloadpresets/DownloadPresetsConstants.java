/*
 * Native-format preset name and the three access codes stored in a preset's graphic, image and
 * other fields.
 */
package com.dorviza.webcenter.downloadpresets;

public interface DownloadPresetsConstants
{
    public final static String NATIVE_FORMAT = "Native Format";

    public final static short DISABLED = 0;

    public final static short SYSTEM_WIDE = 1;

    public final static short GROUP_USER = 2;

}
