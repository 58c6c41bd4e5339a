/*
 * Describes the changes between two report versions as history lines. Each handle method is a
 * callback of the report comparator and appends one dash-prefixed line to the inherited hsb. Name,
 * description, format and type go through HistoryUtil.getGenericFieldChangeString with old and new
 * suppliers, and format and type codes are first mapped to display labels. A definition change is
 * only noted, not shown. getName labels the entry with the new report's name.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.WcReportComparator;
import com.dorviza.webcenter.history.HistoryStringBuilder;
import com.dorviza.webcenter.history.util.WcReportHumanReadableUtil;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.WcReport;

import java.util.Optional;

public class WcReportHistoryComparison extends HistoryComparison<WcReport> implements WcReportComparator {
    public WcReportHistoryComparison(WcReport oldValue, WcReport newValue, boolean isImport) {
        super(oldValue, newValue, isImport);
    }

    /**
     * This constructor hands a caller-supplied HistoryStringBuilder to the base class, so the
     * lines are written into that builder.
     */
    public WcReportHistoryComparison(WcReport oldValue, WcReport newValue, boolean isImport, HistoryStringBuilder hsb) {
        super(oldValue, newValue, isImport, hsb);
    }

    public void handleDefinitionDifference(WcReport oldReport, WcReport newReport) {
        // Only the fact of the change is recorded; neither definition is written into the text.
        hsb.addNewLineWithDash().append("The Definition was changed");
    }

    public void handleNameDifference(WcReport oldReport, WcReport newReport) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Name",
                oldReport::getName, newReport::getName));
    }

    public void handleDescriptionDifference(WcReport oldReport, WcReport newReport) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Description",
                oldReport::getDescription, newReport::getDescription));
    }

    public void handleFormatDifference(WcReport oldReport, WcReport newReport) {
        // Both format codes are turned into labels before the change string is built, so readers
        // see labels rather than raw codes.
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Format",
                () -> WcReportHumanReadableUtil.getReportFormatLabel(oldReport.getFormat()),
                () -> WcReportHumanReadableUtil.getReportFormatLabel(newReport.getFormat())));
    }

    public void handleTypeDifference(WcReport oldReport, WcReport newReport) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Type",
                () -> WcReportHumanReadableUtil.getReportTypeLabel(oldReport.getType()),
                () -> WcReportHumanReadableUtil.getReportTypeLabel(newReport.getType())));
    }

    @Override
    protected Optional<String> getName() {
        // ofNullable turns a null report name into an empty result, but newValue itself must be
        // non-null.
        return Optional.ofNullable(this.newValue.getName());
    }

    @Override
    protected boolean isPlural() {
        return false;
    }
}
