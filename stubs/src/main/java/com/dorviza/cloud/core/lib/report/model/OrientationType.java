package com.dorviza.cloud.core.lib.report.model;

/** Stand-in for the outside report-rendering library (not served by any registry): a plain data holder written from its callers in reports.proofreport. Page orientation of the annotation pages. */
public enum OrientationType {
    portrait, landscape
}
