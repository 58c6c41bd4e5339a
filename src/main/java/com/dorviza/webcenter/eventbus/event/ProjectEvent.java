package com.dorviza.webcenter.eventbus.event;

import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.Serializable;

/**
 * Extend this if there is project information.
 */

public abstract class ProjectEvent extends EBEvent implements Serializable {

    private static final long serialVersionUID = 1873958472306969692L;
    /**
     * Checked only for null by invokeEventWatcher, so an empty project ID passes.
     */
    @Mandatory
    protected String _projectId;

    /**
     * Passes "" as the event ID. This passes the mandatory check, which rejects only null.
     */
    public ProjectEvent(AppContext context, Operator operator, String projectId) {
        this(context, operator, projectId, "");
    }

    public ProjectEvent(AppContext context, Operator operator, String projectId, String eventId) {
        super(context, operator, eventId);
        this._projectId = projectId;
    }

    public String getProjectId() {
        return _projectId;
    }

    /** The task the event is about; a task event delivers it, others have none. */
    public String getTaskId() {
        return null;
    }

}
