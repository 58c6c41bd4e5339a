package com.dorviza.cloud.core.lib.report.model.api;

import java.util.List;

/** Stand-in for the outside report-rendering library (not served by any registry): a plain data holder written from its callers in reports.proofreport. What one report holds. */
public class ReportSpec {
    public final List<ReportPart> parts;
    public final VersionDTO versions;
    public final LocalizationInfoDTO localization;
    public final PageEnum annotationPages;
    public final PageEnum thumbnailPages;

    public ReportSpec(List<ReportPart> parts, VersionDTO versions, LocalizationInfoDTO localization,
            PageEnum annotationPages, PageEnum thumbnailPages) {
        this.parts = parts;
        this.versions = versions;
        this.localization = localization;
        this.annotationPages = annotationPages;
        this.thumbnailPages = thumbnailPages;
    }
}
