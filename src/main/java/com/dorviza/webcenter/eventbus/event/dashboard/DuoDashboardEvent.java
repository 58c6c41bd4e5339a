package com.dorviza.webcenter.eventbus.event.dashboard;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Base class for all events where 2 Dashboards are involved, typically for events that modify
 * an existing dashboard.
 */
public abstract class DuoDashboardEvent extends DashboardEvent {
    private static final long serialVersionUID = 1L;

    @Mandatory
    private final Dashboard oldDashboard;

    /**
     * @param appContext
     * @param operator
     *            causing this event
     * @param eventID
     * @param comment
     *            containing info for the history for this event.
     * @param oldDashboard
     *            is the dashboard object as it was before an operation
     * @param newDashboard
     *            is the dashboard object as it is after an operation
     */
    public DuoDashboardEvent(AppContext appContext, Operator operator, String eventID, HistoryVersionComment comment, Dashboard oldDashboard, Dashboard newDashboard) {
        // The new dashboard goes to the parent's field so that getDashboard, getNewDashboard and
        // getTargetObjectID all refer to it. Only the old dashboard is kept in this class.
        super(appContext, operator, eventID, comment, newDashboard);
        this.oldDashboard = oldDashboard;
    }

    public Dashboard getOldDashboard() {
        return oldDashboard;
    }

    /**
     * This delegates rather than holding a second field, so the new dashboard is stored in exactly
     * one place.
     */
    public Dashboard getNewDashboard() {
        return getDashboard();
    }
}
