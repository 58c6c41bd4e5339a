package com.dorviza.cloud.core.lib.report.util;

import com.dorviza.cloud.core.lib.report.model.aligninfo.AlignInfo;
import com.dorviza.cloud.core.lib.report.model.qualitycheck.QualityCheckReport;

/**
 * Stand-in for the outside report-rendering library (not served by any registry). Reading the
 * quality-run JSON into rulebooks is that library's work and is not rebuilt: parse refuses.
 */
public final class QualityCheckReportParser {
    private QualityCheckReportParser() {
    }

    public static QualityCheckReport parse(String json, AlignInfo alignInfo) {
        throw new UnsupportedOperationException("The report-rendering library is not available: quality check results are not read");
    }
}
