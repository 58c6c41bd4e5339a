package com.dorviza.cloud.core.lib.report.model.annotation;

import java.util.Date;
import java.util.List;
import java.util.Set;

/** Stand-in for the outside report-rendering library (not served by any registry): a plain data holder written from its callers in reports.proofreport. A drawn annotation with its comment. */
public class Annotation extends BaseAnnotation {
    public final int sequence;
    public final String comment;
    public final String color;
    public final List<BaseAnnotation> replies;
    public final List<BaseAnnotation> reviews;
    public final AnnotationGraphicInfo graphicInfo;
    public final List<BaseAnnotation> linked;

    public Annotation(String userName, String name, int sequence, int page, String comment, String color,
            Date creationDate, Date modificationDate, String author, List<BaseAnnotation> replies,
            List<BaseAnnotation> reviews, AnnotationGraphicInfo graphicInfo, List<BaseAnnotation> linked,
            Set<String> tags) {
        super(userName, name, page, creationDate, modificationDate, author, tags);
        this.sequence = sequence;
        this.comment = comment;
        this.color = color;
        this.replies = replies;
        this.reviews = reviews;
        this.graphicInfo = graphicInfo;
        this.linked = linked;
    }
}
