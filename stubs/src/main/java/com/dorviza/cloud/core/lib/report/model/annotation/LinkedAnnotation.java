package com.dorviza.cloud.core.lib.report.model.annotation;

import java.util.Date;
import java.util.Set;

/** Stand-in for the outside report-rendering library (not served by any registry): a plain data holder written from its callers in reports.proofreport. A shape linked to another annotation. */
public class LinkedAnnotation extends BaseAnnotation {
    public final String label;
    public final String color;
    public final String parentName;
    public final AnnotationGraphicInfo graphicInfo;

    public LinkedAnnotation(String userName, String name, String label, int page, String color, Date creationDate,
            Date modificationDate, String author, String parentName, AnnotationGraphicInfo graphicInfo,
            Set<String> tags) {
        super(userName, name, page, creationDate, modificationDate, author, tags);
        this.label = label;
        this.color = color;
        this.parentName = parentName;
        this.graphicInfo = graphicInfo;
    }
}
