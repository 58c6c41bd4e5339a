/*
 * Tells watchers that a project, or a template when the flag is true, was deleted. The constructor
 * records the id and the flag. The thread ids are optional and are attached afterwards through
 * setThreadIDs. Watchers receive the event through its own handler.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.Optional;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Collection;

public class ProjectDeletedEvent extends ProjectEvent {
    private static final long serialVersionUID = 1L;

    @Mandatory
    private boolean isTemplate = false;

    @Optional
    private Collection<String> threadIDs;

    public ProjectDeletedEvent(AppContext appContext, Operator operator, String deletedProjectID, boolean isTemplate) {
        super(appContext, operator, deletedProjectID, "00001_0000000039");
        this.isTemplate = isTemplate;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onProjectDeletedEvent(this);
    }

    /**
     * Keeps the caller's collection reference rather than copying it, so later changes to that
     * collection show through getThreadIDs.
     */
    public void setThreadIDs(Collection<String> projThreadIDs) {
        threadIDs = projThreadIDs;
    }

    public boolean isTemplate() {
        return isTemplate;
    }

    /**
     * Returns null if setThreadIDs was never called.
     */
    public Collection<String> getThreadIDs() {
        return threadIDs;
    }

}
