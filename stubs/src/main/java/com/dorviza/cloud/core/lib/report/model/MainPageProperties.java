package com.dorviza.cloud.core.lib.report.model;

import java.util.List;
import java.util.Map;

/** Stand-in for the outside report-rendering library (not served by any registry): a plain data holder written from its callers in reports.proofreport. The entries of the report's main page. */
public class MainPageProperties {
    public final List<MainPageEntry> entries;
    public final Map<String, String> otherValues;

    public MainPageProperties(List<MainPageEntry> entries, Map<String, String> otherValues) {
        this.entries = entries;
        this.otherValues = otherValues;
    }
}
