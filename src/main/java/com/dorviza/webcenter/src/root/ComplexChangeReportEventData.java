package com.dorviza.webcenter.src.root;

import java.util.List;
import java.util.Optional;

/**
 * A report as one change event records it: the report, its default output setup, if any, and the
 * ids of the groups and roles that can run it.
 */
public class ComplexChangeReportEventData implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private final WcReport report;
    private final WcReportOutputSetup outputSetup;
    private final List<String> visibilityGroupsList;

    public ComplexChangeReportEventData(WcReport report, Optional<WcReportOutputSetup> outputSetup, List<String> visibilityGroupsList) {
        this.report = report;
        this.outputSetup = outputSetup.orElse(null);
        this.visibilityGroupsList = visibilityGroupsList;
    }

    public WcReport getReport() {
        return report;
    }

    public Optional<WcReportOutputSetup> getOutputSetup() {
        return Optional.ofNullable(outputSetup);
    }

    public List<String> getVisibilityGroupsList() {
        return visibilityGroupsList;
    }
}
