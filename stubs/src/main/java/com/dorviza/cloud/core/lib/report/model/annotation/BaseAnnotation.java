package com.dorviza.cloud.core.lib.report.model.annotation;

import java.util.Date;
import java.util.Set;

/** Stand-in for the outside report-rendering library (not served by any registry): a plain data holder written from its callers in reports.proofreport. Fields every annotation of the report has. */
public abstract class BaseAnnotation {
    public final String userName;
    public final String name;
    public final int page;
    public final Date creationDate;
    public final Date modificationDate;
    public final String author;
    public final Set<String> tags;

    protected BaseAnnotation(String userName, String name, int page, Date creationDate, Date modificationDate,
            String author, Set<String> tags) {
        this.userName = userName;
        this.name = name;
        this.page = page;
        this.creationDate = creationDate;
        this.modificationDate = modificationDate;
        this.author = author;
        this.tags = tags;
    }
}
