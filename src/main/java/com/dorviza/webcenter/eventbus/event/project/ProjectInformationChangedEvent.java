package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * The same as ProjectCustomerChangedEvent, except it is also thrown when the
 * sales person changed. If client code wants to distinguish between these two
 * cases it has to look which attribute was actually changed
 **/
public class ProjectInformationChangedEvent extends ProjectBaseInfoChangedEvent {
    private static final long serialVersionUID = 1L;

    /**
     * Old and new Project go to the base class so watchers can tell which attribute changed.
     */
    public ProjectInformationChangedEvent(AppContext appContext, Operator operator, String projectId,
            Project oldProject, Project newProject) {
        super(appContext, operator, projectId, oldProject, newProject);
    }

    /**
     * Dispatches only to onProjectInformationChangedEvent. The customer and sales-person
     * subclasses reach their own watcher methods instead.
     */
    @Override
    public void  invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onProjectInformationChangedEvent(this);
    }

}
