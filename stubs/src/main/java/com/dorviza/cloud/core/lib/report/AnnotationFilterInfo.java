package com.dorviza.cloud.core.lib.report;

import com.dorviza.cloud.core.lib.report.model.annotation.StateFilterType;

import java.util.ArrayList;

/** Stand-in for the outside report-rendering library (not served by any registry): a plain data holder written from its callers in reports.proofreport. Factory of the filter that keeps every annotation. */
public final class AnnotationFilterInfo {
    private AnnotationFilterInfo() {
    }

    public static com.dorviza.cloud.core.lib.report.model.annotation.AnnotationFilterInfo ALL() {
        // Nothing may not contain an empty list: every annotation passes.
        return new com.dorviza.cloud.core.lib.report.model.annotation.AnnotationFilterInfo(StateFilterType.may_not_contain,
                new ArrayList<>(), StateFilterType.may_not_contain, new ArrayList<>(), null);
    }
}
