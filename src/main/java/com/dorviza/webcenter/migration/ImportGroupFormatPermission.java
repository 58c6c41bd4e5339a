package com.dorviza.webcenter.migration;

import com.dorviza.webcenter.downloadformats.DownloadFormat;

/**
 * A download format of a migration package, and whether the group it belongs to is granted it.
 */
public class ImportGroupFormatPermission extends ImportObject {

    private static final long serialVersionUID = 1L;
    private DownloadFormat downloadFormat;
    private boolean granted;

    public DownloadFormat getDownloadFormat() {
        return downloadFormat;
    }

    public boolean isGranted() {
        return granted;
    }
}
