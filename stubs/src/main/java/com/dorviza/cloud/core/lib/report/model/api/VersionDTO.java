package com.dorviza.cloud.core.lib.report.model.api;

/** Stand-in for the outside report-rendering library (not served by any registry): a plain data holder written from its callers in reports.proofreport. Which versions the report covers: ALL, LAST, or BOUND from lower to upper. */
public class VersionDTO {
    public final String selection;
    public final int lower;
    public final int upper;

    public VersionDTO(String selection, int lower, int upper) {
        this.selection = selection;
        this.lower = lower;
        this.upper = upper;
    }
}
