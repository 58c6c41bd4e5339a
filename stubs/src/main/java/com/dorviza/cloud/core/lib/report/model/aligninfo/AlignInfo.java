package com.dorviza.cloud.core.lib.report.model.aligninfo;

/** Stand-in for the outside report-rendering library (not served by any registry): a plain data holder written from its callers in reports.proofreport. How the pages of a document version lie. */
public interface AlignInfo {
}
