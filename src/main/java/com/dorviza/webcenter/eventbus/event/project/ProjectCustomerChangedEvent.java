package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Same as ProjectInformationChangedEvent, except is only sent when the customer
 * (not the sales person) changed in the Project info pane
 **/
public class ProjectCustomerChangedEvent extends ProjectBaseInfoChangedEvent {
    private static final long serialVersionUID = 1L;

    /**
     * Old and new Project go to the five-argument base constructor. Unlike
     * ProjectDueDateChangedEvent, no event code is passed here.
     */
    public ProjectCustomerChangedEvent(AppContext appContext, Operator operator, String projectId,
            Project oldProject, Project newProject) {
        super(appContext, operator, projectId, oldProject, newProject);
    }

    /**
     * Watchers get this event only through onProjectCustomerChangedEvent, not through
     * onProjectInformationChangedEvent.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onProjectCustomerChangedEvent(this);
    }

}
