/*
 * Supplies empty defaults for four report handlers from EBAllReportEvents, so an implementing
 * class overrides only those it needs and the others return at once.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.report.ReportChangedComplexEvent;
import com.dorviza.webcenter.eventbus.event.report.ReportChangedEvent;
import com.dorviza.webcenter.eventbus.event.report.ReportCreatedEvent;
import com.dorviza.webcenter.eventbus.event.report.ReportDeletedEvent;

public interface EBDefaultReportEvents extends EBAllReportEvents {

    @Override
    default void onReportChangedEvent(final ReportChangedEvent e) {
        // noop
    }

    /**
     * Complex changes use a separate event type and handler, so overriding onReportChangedEvent
     * alone leaves this one empty.
     */
    @Override
    default void onReportChangedComplexEvent(final ReportChangedComplexEvent e) {
        // noop
    }

    @Override
    default void onReportCreatedEvent(final ReportCreatedEvent e){
        // noop
    }

    @Override
    default void onReportDeletedEvent(final ReportDeletedEvent e){
        // noop
    }

}
