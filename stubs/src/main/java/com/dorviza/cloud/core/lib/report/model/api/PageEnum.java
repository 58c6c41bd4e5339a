package com.dorviza.cloud.core.lib.report.model.api;

/** Stand-in for the outside report-rendering library (not served by any registry): a plain data holder written from its callers in reports.proofreport. Which pages a report section covers. */
public enum PageEnum {
    ALL_PAGES
}
