package com.dorviza.cloud.core.lib.report.model.annotation;

import java.util.List;
import java.util.Set;

/** Stand-in for the outside report-rendering library (not served by any registry): a plain data holder written from its callers in reports.proofreport. Which annotations go into the annotation pages. */
public class AnnotationFilterInfo {
    public final StateFilterType stateFilterType;
    public final List<ReviewState> stateFilterValues;
    public final StateFilterType userNameFilterType;
    public final List<String> userNameFilterValues;
    public final Set<String> tags;

    public AnnotationFilterInfo(StateFilterType stateFilterType, List<ReviewState> stateFilterValues,
            StateFilterType userNameFilterType, List<String> userNameFilterValues, Set<String> tags) {
        this.stateFilterType = stateFilterType;
        this.stateFilterValues = stateFilterValues;
        this.userNameFilterType = userNameFilterType;
        this.userNameFilterValues = userNameFilterValues;
        this.tags = tags;
    }
}
