/*
 * Event for a parent link removed from a project; ProgramManagementEvent holds both projects and
 * the event ID.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

public class ParentRelationRemovedEvent extends ProgramManagementEvent {

    private static final long serialVersionUID = 1L;

    /**
     * Takes the same arguments as ChildRelationRemovedEvent; the only difference is which watcher
     * method is reached.
     */
    public ParentRelationRemovedEvent(AppContext ctx, Operator operator, String projectId, Project childProject,
            Project parentProject) {
        super(ctx, operator, projectId, childProject, parentProject);
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onParentRelationRemovedEvent(this);
    }
}
