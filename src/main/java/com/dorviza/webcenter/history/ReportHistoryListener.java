/*
 * Records history entries for report lifecycle events. Creation and deletion produce fixed writer
 * text, while plain and complex changes hand the old and new state to a comparison object. The
 * class does not implement GenericHistoryListener itself. Instead it holds two static listener
 * instances that differ only in their generic types: plain events compare WcReport values and
 * complex events compare ComplexChangeReportEventData. With bean-managed transactions the
 * container starts none, so every handler routes its work through the listeners'
 * within-transaction helpers.
 */
package com.dorviza.webcenter.history;

import com.dorviza.webcenter.eventbus.event.report.ReportChangedComplexEvent;
import com.dorviza.webcenter.eventbus.event.report.ReportChangedEvent;
import com.dorviza.webcenter.eventbus.event.report.ReportCreatedEvent;
import com.dorviza.webcenter.eventbus.event.report.ReportDeletedEvent;
import com.dorviza.webcenter.eventbus.event.report.ReportEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllReportEvents;
import com.dorviza.webcenter.history.compare.ComplexChangeReportEventDataHistoryComparison;
import com.dorviza.webcenter.history.compare.WcReportHistoryComparison;
import com.dorviza.webcenter.src.root.ComplexChangeReportEventData;
import com.dorviza.webcenter.src.root.WcReport;
import com.dorviza.webcenter.src.root.WcReportOutputSetup;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.util.List;
import java.util.Optional;

/**
 * Writes history entries for report events. Changes are handed to comparison objects that turn the old and new
 * state into history entries.
 */
@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class ReportHistoryListener extends EventBusWatcherAllReportEvents {

    /**
     * Used for created, deleted and plain-change events; the lambda implements the label method
     * and returns "Report" for every event.
     */
    private static final GenericHistoryListener<ReportEvent, WcReport> basicReportListener =
            event -> "Report";

    /**
     * A separate instance is needed because complex changes compare a bundle of report, output
     * setup and visibility groups rather than a bare WcReport; it returns the same "Report" label,
     * so both kinds of entry carry one label.
     */
    private static final GenericHistoryListener<ReportChangedComplexEvent, ComplexChangeReportEventData> complexReportListener =
            event -> "Report";

    @Override public void onReportCreatedEvent(final ReportCreatedEvent event) {
        WcReport report = event.getReport();
        // The writer builds the generic created text for the report name, and the callback appends
        // a new line with the report's description to the builder it is given.
        basicReportListener
                .executewithinTransaction(event, (requestContext, genericHistoryWriterProvider) -> genericHistoryWriterProvider
                        .getGenericCreatedString(report.getName(),
                                historyStringBuilder -> historyStringBuilder
                                        .addNewLine().append("With Description: ").append(report.getDescription())));
    }

    @Override public void onReportChangedEvent(final ReportChangedEvent event) {
        WcReport report = event.getReport();
        WcReport oldReport = event.getOldReport();

        // Old and new report are passed in that order; false is what every non-import change
        // handler in these listeners passes, while the by-import handlers pass true.
        basicReportListener.compareWithinTransaction(event,
                requestContext -> new WcReportHistoryComparison(oldReport, report, false));
    }

    @Override public void onReportChangedComplexEvent(final ReportChangedComplexEvent event) {
        WcReport report = event.getReport();
        WcReport oldReport = event.getOldReport();

        Optional<WcReportOutputSetup> outputSetup = event.getNewOutputSetup();
        Optional<WcReportOutputSetup> oldOutputSetup = event.getOldOutputSetup();
        List<String> visibilityListGroupIDs = event.getNewVisibilityGroupsList();
        List<String> oldVisibilityListGroupIDs = event.getOldVisibilityGroupsList();
        // Both snapshots bundle the report with its output setup and visibility group IDs, so the
        // comparison can see a change in any of the three; old values only go into oldReportData
        // and new ones only into reportData.
        ComplexChangeReportEventData oldReportData = new ComplexChangeReportEventData(oldReport, oldOutputSetup, oldVisibilityListGroupIDs);
        ComplexChangeReportEventData reportData = new ComplexChangeReportEventData(report, outputSetup, visibilityListGroupIDs);

        // Unlike the plain change, this comparison also receives the request context supplied by
        // the helper when it builds the comparison.
        complexReportListener.compareWithinTransaction(event,
                requestContext -> new ComplexChangeReportEventDataHistoryComparison(requestContext, oldReportData, reportData, false));

    }

    @Override public void onReportDeletedEvent(final ReportDeletedEvent event) {
        WcReport report = event.getReport();
        // Deletion records only the name of the report carried by the event; no description or
        // other details are written.
        basicReportListener.executewithinTransaction(event, (requestContext, genericHistoryWriterProvider) -> genericHistoryWriterProvider.getGenericDeletedString(report.getName()));
    }
}
