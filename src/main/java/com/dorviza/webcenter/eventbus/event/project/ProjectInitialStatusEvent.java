/*
 * Announces the first status of a new project. It reuses ProjectStatusChangedEvent's data but gets
 * its own watcher handler.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Initial status of a newly created project
 *
 */
public class ProjectInitialStatusEvent extends ProjectStatusChangedEvent {
    private static final long serialVersionUID = 1L;

    public ProjectInitialStatusEvent(AppContext appContext, Operator operator, String projectId, Project project) {
        // The four-argument super constructor passes false for statusChangedToActive.
        super(appContext, operator, projectId, project);
    }

    /**
     * This override sends watchers to onProjectInitialStatusEvent instead of the inherited
     * onProjectStatusChangedEvent.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onProjectInitialStatusEvent(this);
    }

}
