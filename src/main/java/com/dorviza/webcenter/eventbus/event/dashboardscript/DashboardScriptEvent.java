package com.dorviza.webcenter.eventbus.event.dashboardscript;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.dashboardscript.DashboardScript;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * <p>
 * Base class for all events where a single DashboardScript is involved
 * </p>
 */
public abstract class DashboardScriptEvent extends SystemEvent {
    private static final long serialVersionUID = 1L;

    /**
     * A null script would also make getTargetObjectID throw a NullPointerException.
     */
    @Mandatory
    private final DashboardScript dashboardScript;

    /**
     * Indicates whether the event happens in context of a WebCenter Manager import.
     */
    private boolean isImport;

    /**
     * <p>
     *
     *
     * @param appContext
     * @param operator
     *            causing this event
     * @param eventID
     * @param comment
     *            containing data for the history for this event.
     * @param dashboardScript
     *            is the dashboardScript object involved in the event
     * @param isImport
     *            true if event happens in context of a WCM import, false otherwise
     *            </p>
     */
    protected DashboardScriptEvent(AppContext appContext, Operator operator, String eventID, HistoryVersionComment comment, DashboardScript dashboardScript,
                                   boolean isImport) {
        // The constructor is protected, so each subclass fixes its own event ID and decides the
        // import flag. The flag is set once here, and this class has no setter for it.
        super(appContext, operator, eventID, comment);
        this.dashboardScript = dashboardScript;
        this.isImport = isImport;
    }

    /**
     * <p>
     *
     * @return the dashboardScript which is the subject of this event.
     *         </p>
     */
    public DashboardScript getDashboardScript() {
        return dashboardScript;
    }

    /**
     * <p>
     *
     * @return true if the event is issued during a WebCenter Manager import
     *         </p>
     */
    public boolean isImport() {
        return isImport;
    }

    @Override
    public String getTargetObjectID() {
        // The target ID is always the ID of the subject script. For change events, that is the
        // script after editing.
        return dashboardScript.getObjectID();
    }
}
