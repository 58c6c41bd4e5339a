package com.dorviza.cloud.core.lib.report.model.qualitycheck;

/** Stand-in for the outside report-rendering library (not served by any registry): a plain data holder written from its callers in reports.proofreport. The results of one quality-check rulebook. */
public record Rulebook(String name) {
}
