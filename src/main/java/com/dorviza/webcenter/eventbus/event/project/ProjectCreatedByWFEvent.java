/*
 * Carries the name of a newly created project to event-bus watchers. The constructor fixes the
 * context, operator, project id and a code string, and stores the name. The URL is filled in later
 * through its setter, if at all. Delivery is double dispatch: the bus hands a watcher to
 * invokeMatchingEventWatcherMethod, which calls that watcher's project-created handler with this
 * event.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.Optional;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class ProjectCreatedByWFEvent extends ProjectEvent {
    private static final long serialVersionUID = 1L;

    @Mandatory
    private String projectName;
    /**
     * Stays null unless setWebCenterURL is called after construction; the constructor never sets
     * it.
     */
    @Optional
    private String webcenterURL;

    public ProjectCreatedByWFEvent(AppContext appContext, Operator operator, String projectId, String projectName) {
        super(appContext, operator, projectId, "00001_0000000039");
        this.projectName = projectName;
    }

    /**
     * Routes this event to the one watcher method for its type, so a watcher needs no instanceof
     * checks.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onProjectCreatedByWFEvent(this);
    }

    public String getProjectName() {
        return projectName;
    }

    public String getWebcenterURL() {
        return webcenterURL;
    }

    public void setWebCenterURL(String webcenterURL) {
        this.webcenterURL = webcenterURL;
    }

}
