package com.dorviza.cloud.core.lib.report.model.qualitycheck;

import java.util.Date;

/** Stand-in for the outside report-rendering library (not served by any registry): a plain data holder written from its callers in reports.proofreport. The quality-check results of one version. */
public record QualityCheckReport(Date date, int version, Rulebook[] rulebooks) {
}
