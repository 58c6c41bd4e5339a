/*
 * Event for a removed workflow connection. It carries the deleted connection's configuration plus
 * a version comment under a fixed event ID, and the inherited target object ID is read from that
 * configuration.
 */
package com.dorviza.webcenter.eventbus.event.workflowcon;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.PushThroughconfig;
import com.dorviza.webcenter.src.util.AppContext;

public class WorkflowConnectionDeletedEvent extends WorkflowConnectionEvent
{
    private static final long serialVersionUID = 1L;

    public WorkflowConnectionDeletedEvent(final AppContext context,
                                          final Operator operator,
                                          final HistoryVersionComment versionComment,
                                          final PushThroughconfig config)
    {
        super(context, operator, "00001_0000000156", versionComment, config);
    }

    /**
     * Routes to onWorkflowConnectionDeletedEvent; unlike the created event, this class keeps the
     * inherited extra dependency check behaviour.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents watcher)
    {
        watcher.onWorkflowConnectionDeletedEvent(this);
    }
}
