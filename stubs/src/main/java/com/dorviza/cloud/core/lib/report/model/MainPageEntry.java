package com.dorviza.cloud.core.lib.report.model;

/** Stand-in for the outside report-rendering library (not served by any registry): a plain data holder written from its callers in reports.proofreport. One label/value row of the report's main page. */
public class MainPageEntry {
    public final String label;
    public final String value;
    public final boolean visible;
    public final int columns;

    public MainPageEntry(String label, String value, boolean visible, int columns) {
        this.label = label;
        this.value = value;
        this.visible = visible;
        this.columns = columns;
    }
}
