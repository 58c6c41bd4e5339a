package com.dorviza.cloud.core.lib.report.model.annotation;

/** Stand-in for the outside report-rendering library (not served by any registry): a plain data holder written from its callers in reports.proofreport. Review state of an annotation. */
public enum ReviewState {
    accepted, rejected, cancelled, completed, none
}
