package com.dorviza.cloud.core.lib.report.model.api;

/** Stand-in for the outside report-rendering library (not served by any registry): a plain data holder written from its callers in reports.proofreport. A section of the report (see com.dorviza.cloud.core.lib.report.ReportPart). */
public interface ReportPart {
}
