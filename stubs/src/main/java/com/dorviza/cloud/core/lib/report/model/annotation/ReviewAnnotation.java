package com.dorviza.cloud.core.lib.report.model.annotation;

import java.util.Date;
import java.util.Set;

/** Stand-in for the outside report-rendering library (not served by any registry): a plain data holder written from its callers in reports.proofreport. A review state set on another annotation. */
public class ReviewAnnotation extends BaseAnnotation {
    public final int sequence;
    public final String parentName;
    public final ReviewState state;

    public ReviewAnnotation(String userName, String name, int page, Date creationDate, Date modificationDate,
            String author, int sequence, String parentName, ReviewState state, Set<String> tags) {
        super(userName, name, page, creationDate, modificationDate, author, tags);
        this.sequence = sequence;
        this.parentName = parentName;
        this.state = state;
    }
}
