/*
 * Shared base for the workflow connection events. It forwards context, operator, event ID and
 * version comment to SystemEvent and keeps the affected PushThroughconfig. Subclasses choose the
 * event ID and the watcher callback.
 */
package com.dorviza.webcenter.eventbus.event.workflowcon;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.PushThroughconfig;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Base event for the workflow connection events.
 *
 */
public abstract class WorkflowConnectionEvent extends SystemEvent
{

    private static final long serialVersionUID = 1L;

    @Mandatory
    private final PushThroughconfig config;

    public WorkflowConnectionEvent(final AppContext context,
                                   final Operator operator,
                                   final String eventID,
                                   final HistoryVersionComment versionComment,
                                   final PushThroughconfig config)
    {
        super(context, operator, eventID, versionComment);
        this.config = config;
    }

    public PushThroughconfig getConfig()
    {
        return this.config;
    }

    /**
     * Derived from the stored configuration on each call, so config must be non-null here or a
     * NullPointerException is thrown.
     */
    @Override
    public String getTargetObjectID()
    {
        return this.config.getObjectID();
    }
}
