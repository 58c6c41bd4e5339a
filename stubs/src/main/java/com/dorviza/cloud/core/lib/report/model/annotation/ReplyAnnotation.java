package com.dorviza.cloud.core.lib.report.model.annotation;

import java.util.Date;
import java.util.List;
import java.util.Set;

/** Stand-in for the outside report-rendering library (not served by any registry): a plain data holder written from its callers in reports.proofreport. A reply to another annotation. */
public class ReplyAnnotation extends BaseAnnotation {
    public final int sequence;
    public final List<BaseAnnotation> replies;
    public final List<BaseAnnotation> reviews;
    public final String comment;
    public final String parentName;

    public ReplyAnnotation(String userName, String name, int page, Date creationDate, Date modificationDate,
            String author, int sequence, List<BaseAnnotation> replies, List<BaseAnnotation> reviews, String comment,
            String parentName, Set<String> tags) {
        super(userName, name, page, creationDate, modificationDate, author, tags);
        this.sequence = sequence;
        this.replies = replies;
        this.reviews = reviews;
        this.comment = comment;
        this.parentName = parentName;
    }
}
