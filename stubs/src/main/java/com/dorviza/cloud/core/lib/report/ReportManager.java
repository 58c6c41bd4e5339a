package com.dorviza.cloud.core.lib.report;

import com.dorviza.cloud.core.lib.report.model.api.ReportSpec;

import java.io.OutputStream;
import java.util.concurrent.CompletableFuture;

/**
 * Stand-in for the outside report-rendering library (not served by any registry). Rendering the
 * PDF proof report is that library's work and is not rebuilt: getReport writes nothing and
 * completes exceptionally with UnsupportedOperationException.
 */
public final class ReportManager {
    private ReportManager() {
    }

    public static CompletableFuture<Void> getReport(CompletableFuture<ReportDataProvider> provider, ReportSpec spec, OutputStream out) {
        return CompletableFuture.failedFuture(new UnsupportedOperationException("The report-rendering library is not available: no proof report is rendered"));
    }
}
