/*
 * Event for a newly created workflow connection. It passes the connection's configuration and
 * version comment to WorkflowConnectionEvent under a fixed event ID, and watchers are dispatched
 * to onWorkflowConnectionCreatedEvent.
 */
package com.dorviza.webcenter.eventbus.event.workflowcon;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.PushThroughconfig;
import com.dorviza.webcenter.src.util.AppContext;

public class WorkflowConnectionCreatedEvent extends WorkflowConnectionEvent
{
    private static final long serialVersionUID = 1L;

    public WorkflowConnectionCreatedEvent(final AppContext context,
                                          final Operator operator,
                                          final HistoryVersionComment versionComment, final PushThroughconfig config)
    {
        super(context, operator, "00001_0000000155", versionComment, config);
    }

    /**
     * Returns true unconditionally; of the workflow connection events shown, only this one
     * overrides the extra dependency check.
     */
    @Override
    protected boolean performExtraDependencyChecks()
    {
        return true;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents watcher)
    {
        watcher.onWorkflowConnectionCreatedEvent(this);
    }
}
