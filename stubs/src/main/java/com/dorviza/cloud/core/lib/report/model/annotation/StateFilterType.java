package com.dorviza.cloud.core.lib.report.model.annotation;

/** Stand-in for the outside report-rendering library (not served by any registry): a plain data holder written from its callers in reports.proofreport. Whether filter values must or must not appear. */
public enum StateFilterType {
    must_contain, may_not_contain
}
