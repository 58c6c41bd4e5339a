package com.dorviza.webcenter.eventbus.event.dashboard;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Base class for all events where a single Dashboard is involved
 */
public abstract class DashboardEvent extends SystemEvent {
    private static final long serialVersionUID = 1L;

    /**
     * This field is marked mandatory. A null dashboard would also make getTargetObjectID throw a
     * NullPointerException.
     */
    @Mandatory
    private final Dashboard dashboard;

    /**
     *
     * @param appContext
     * @param operator
     *            causing this event
     * @param eventID
     * @param comment
     *            containing data for the history for this event.
     * @param dashboard
     *            is the dashboard object involved in the event
     */
    public DashboardEvent(AppContext appContext, Operator operator, String eventID, HistoryVersionComment comment, Dashboard dashboard) {
        super(appContext, operator, eventID, comment);
        this.dashboard = dashboard;
    }

    public Dashboard getDashboard() {
        return dashboard;
    }

    @Override
    public String getTargetObjectID() {
        return dashboard.getObjectID();
    }

}
