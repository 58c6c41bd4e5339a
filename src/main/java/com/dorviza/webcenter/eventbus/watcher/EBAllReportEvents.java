/*
 * Declares four report event callbacks, one event type each, all of which an implementer must
 * define.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.report.ReportChangedComplexEvent;
import com.dorviza.webcenter.eventbus.event.report.ReportChangedEvent;
import com.dorviza.webcenter.eventbus.event.report.ReportCreatedEvent;
import com.dorviza.webcenter.eventbus.event.report.ReportDeletedEvent;

public interface EBAllReportEvents {
    void onReportChangedEvent(ReportChangedEvent event);

    /**
     * A second change callback with its own type sits beside the plain change one, so each needs
     * separate handling.
     */
    void onReportChangedComplexEvent(ReportChangedComplexEvent event);

    void onReportCreatedEvent(ReportCreatedEvent event);

    void onReportDeletedEvent(ReportDeletedEvent event);
}
