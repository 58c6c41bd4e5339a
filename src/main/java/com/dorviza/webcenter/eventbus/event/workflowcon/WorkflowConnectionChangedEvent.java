/*
 * Event for an edit of a workflow connection (PushThroughconfig), carrying the configuration
 * before and after the change. The new configuration goes up to WorkflowConnectionEvent as its
 * config, so both the target object ID and getConfig refer to it, while the old one is kept only
 * in this class. Watchers are dispatched to onWorkflowConnectionChangedEvent.
 */
package com.dorviza.webcenter.eventbus.event.workflowcon;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.PushThroughconfig;
import com.dorviza.webcenter.src.util.AppContext;

public class WorkflowConnectionChangedEvent extends WorkflowConnectionEvent
{
    @Mandatory
    private final PushThroughconfig oldConfig;

    private static final long serialVersionUID = 1L;

    public WorkflowConnectionChangedEvent(final AppContext context,
                                          final Operator operator,
                                          final HistoryVersionComment versionComment,
                                          final PushThroughconfig oldConfig,
                                          final PushThroughconfig newConfig)
    {
        super(context, operator, "00001_0000000154", versionComment, newConfig);
        this.oldConfig = oldConfig;
    }

    public PushThroughconfig getOldConfig()
    {
        return this.oldConfig;
    }

    /**
     * Alias for getConfig, since the base class stores the new configuration.
     */
    public PushThroughconfig getNewConfig()
    {
        return getConfig();
    }

    @Override
    public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents watcher)
    {
        watcher.onWorkflowConnectionChangedEvent(this);
    }
}
