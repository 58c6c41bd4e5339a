/*
 * Writes history lines for changes to a report output setup, the destination a report is delivered
 * to. Each handle method is a callback of the output-setup comparator and appends one
 * dash-prefixed line to the inherited hsb, built with HistoryUtil.getGenericFieldChangeString from
 * old and new suppliers. Plain string fields are passed as they are, while type, format and
 * make-viewable codes go through WcReportHumanReadableUtil labels. Project and folder IDs are
 * resolved to names through WcReportHistoryWriterUtil with the stored AppContext. getName gives no
 * name for the entry.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.WcReportOutputSetupComparator;
import com.dorviza.webcenter.history.HistoryStringBuilder;
import com.dorviza.webcenter.history.util.WcReportHistoryWriterUtil;
import com.dorviza.webcenter.history.util.WcReportHumanReadableUtil;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.WcReportOutputSetup;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.util.Optional;

public class WcReportOutputSetupComparison extends HistoryComparison<WcReportOutputSetup> implements WcReportOutputSetupComparator {
    /**
     * The context is kept only so that project and folder IDs can be looked up as names.
     */
    private final AppContext ctx;

    public WcReportOutputSetupComparison(AppContext ctx, WcReportOutputSetup oldValue, WcReportOutputSetup newValue, boolean isImport) {
        super(oldValue, newValue, isImport);
        this.ctx = ctx;
    }

    public WcReportOutputSetupComparison(AppContext ctx, WcReportOutputSetup oldValue, WcReportOutputSetup newValue, boolean isImport, HistoryStringBuilder hsb) {
        super(oldValue, newValue, isImport, hsb);
        this.ctx = ctx;
    }

    public void handleLanguageDifference(WcReportOutputSetup oldOutputSetup, WcReportOutputSetup newOutputSetup) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Language",
                oldOutputSetup::getLanguage, newOutputSetup::getLanguage));
    }

    public void handleTypeDifference(WcReportOutputSetup oldOutputSetup, WcReportOutputSetup newOutputSetup) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Destination Type",
                () -> WcReportHumanReadableUtil.getReportOutputTypeLabel(oldOutputSetup.getType()),
                () -> WcReportHumanReadableUtil.getReportOutputTypeLabel(newOutputSetup.getType())));
    }

    public void handleProjectIDDifference(WcReportOutputSetup oldOutputSetup, WcReportOutputSetup newOutputSetup) {
        // Each ID is resolved inside its own supplier, through the WcReportHistoryWriterUtil
        // instance returned by get(), using the stored context.
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Project",
                () -> WcReportHistoryWriterUtil.get().getProjectName(ctx, oldOutputSetup.getProjectID()),
                () -> WcReportHistoryWriterUtil.get().getProjectName(ctx, newOutputSetup.getProjectID())));
    }

    public void handleFolderIDDifference(WcReportOutputSetup oldOutputSetup, WcReportOutputSetup newOutputSetup) {
        // A project ID that fails IdGenerator.isIDFormat counts as no project. The two flags
        // record whether the old and new setups lacked a project.
        final boolean wasEmptyProj = !IdGenerator.isIDFormat(oldOutputSetup.getProjectID()) ,
                isEmptyProj = !IdGenerator.isIDFormat(newOutputSetup.getProjectID());

        // The third argument is true for the old side only when the setup went from having a
        // project to having none, and true for the new side only when it went from none to one.
        // For example, a valid old project ID and a blank new one give wasEmptyProj false and
        // isEmptyProj true. The old lookup then gets true and the new lookup gets false.
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Folder",
                () -> WcReportHistoryWriterUtil.get().getFolderName(ctx, oldOutputSetup.getFolderID(), !wasEmptyProj && isEmptyProj),
                () -> WcReportHistoryWriterUtil.get().getFolderName(ctx, newOutputSetup.getFolderID(), wasEmptyProj && !isEmptyProj)));
    }

    public void handleFolderNameDifference(WcReportOutputSetup oldOutputSetup, WcReportOutputSetup newOutputSetup) {
        // The custom folder names are compared as raw strings, with no lookup through the context.
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Custom Folder Name",
                oldOutputSetup::getFolderName, newOutputSetup::getFolderName));
    }

    public void handleFileNameDifference(WcReportOutputSetup oldOutputSetup, WcReportOutputSetup newOutputSetup) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Document Name",
                oldOutputSetup::getFileName, newOutputSetup::getFileName));
    }

    public void handleFormatDifference(WcReportOutputSetup oldOutputSetup, WcReportOutputSetup newOutputSetup) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Document Format",
                () -> WcReportHumanReadableUtil.getOutputFormatLabel(oldOutputSetup.getFormat()),
                () -> WcReportHumanReadableUtil.getOutputFormatLabel(newOutputSetup.getFormat())));
    }

    public void handleMakeViewableDifference(WcReportOutputSetup oldOutputSetup, WcReportOutputSetup newOutputSetup) {
        // The field title here is just "Report", followed by the make-viewable labels of both
        // values.
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Report",
                () -> WcReportHumanReadableUtil.getMakeViewableLabel(oldOutputSetup.getMakeViewable()),
                () -> WcReportHumanReadableUtil.getMakeViewableLabel(newOutputSetup.getMakeViewable())));
    }

    @Override
    protected Optional<String> getName() {
        // An empty name means the entry carries no name of its own.
        return Optional.empty();
    }

    @Override
    protected boolean isPlural() {
        return false;
    }
}
