package com.dorviza.cloud.core.lib.report.model.aligninfo;

/** Stand-in for the outside report-rendering library (not served by any registry): a plain data holder written from its callers in reports.proofreport. File extension and kind of the document. */
public class FileType {
    public final String extension;
    public final String kind;

    public FileType(String extension, String kind) {
        this.extension = extension;
        this.kind = kind;
    }
}
