/*
 * Describes changes to complex change report event data, covering its report, its default output
 * setup and its visibility groups. The report is compared by a nested WcReportHistoryComparison
 * that is given this object's hsb. The output setup is compared in a separate
 * WcReportOutputSetupComparison, whose text is copied in only when it found changes. Entries here
 * start with a plain new line rather than a dash.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.ComplexChangeReportEventDataComparator;
import com.dorviza.webcenter.history.util.WcReportHistoryWriterUtil;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.ComplexChangeReportEventData;
import com.dorviza.webcenter.src.root.WcReport;
import com.dorviza.webcenter.src.root.WcReportOutputSetup;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Optional;

public class ComplexChangeReportEventDataHistoryComparison extends HistoryComparison<ComplexChangeReportEventData> implements ComplexChangeReportEventDataComparator {
    private final AppContext ctx;

    public ComplexChangeReportEventDataHistoryComparison(AppContext ctx, ComplexChangeReportEventData oldValue, ComplexChangeReportEventData newValue, boolean isImport) {
        super(oldValue, newValue, isImport);
        this.ctx = ctx;
    }

    @Override
    protected Optional<String> getName() {
        // Relies on getReport() returning a report for newValue; the history name is that report's
        // name, or empty when the name is null.
        return Optional.ofNullable(newValue.getReport().getName());
    }

    @Override
    protected boolean isPlural() {
        return false;
    }

    public void compareReport(WcReport oldReport, WcReport newReport) {
        new WcReportHistoryComparison(oldReport,newReport, isImport, hsb).compare();
    }

    public void compareOutputSetup(WcReportOutputSetup oldReport, WcReportOutputSetup newReport) {
        // This comparison writes into its own builder. If hasChanges is false nothing is appended,
        // so an unchanged output setup leaves no heading behind.
        WcReportOutputSetupComparison comp = new WcReportOutputSetupComparison(ctx, oldReport,newReport, isImport);
        comp.compare();
        if(comp.hasChanges()){
            hsb.addNewLine();
            hsb.append("The Default Output was changed:");
            hsb.append(comp.hsb.toString());
        }
    }

    public void handleVisibilityGroupsListDifference(ComplexChangeReportEventData oldReport, ComplexChangeReportEventData newReport) {
        // Both group lists are turned into labels through WcReportHistoryWriterUtil with ctx
        // before being written as the old and new values.
        hsb.addNewLine().append(
                HistoryUtil.getGenericFieldChangeString("Groups/Roles that can run the Report",
                        ()-> WcReportHistoryWriterUtil.get().getGroupListLabelVal(ctx, oldReport.getVisibilityGroupsList()),
                        ()-> WcReportHistoryWriterUtil.get().getGroupListLabelVal(ctx, newReport.getVisibilityGroupsList()),
                        true
                ));
    }
}
