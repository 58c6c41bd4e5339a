/*
 * Reports a change of project manager, which may be a user, a group or both. The constructor sets
 * only the event basics. The new manager is attached afterwards through the setters, before
 * watchers read it through the getters.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

public class ProjectManagerChangedEvent extends ProjectEvent {
    private static final long serialVersionUID = 1L;

    /**
     * Both manager fields share the groupName "PM". Neither is set by the constructor, so each
     * stays null until its setter is called.
     */
    @Mandatory(groupName = "PM")
    private User newPMUser;
    @Mandatory(groupName = "PM")
    private Group newPMGroup;

    /**
     * No manager is taken here, so callers must call setNewPMUser and/or setNewPMGroup before the
     * event is delivered.
     */
    public ProjectManagerChangedEvent(AppContext appContext, Operator operator, String projectId) {
        super(appContext, operator, projectId, "00001_0000000027");
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onProjectManagerChangedEvent(this);
    }

    public void setNewPMUser(User newPMUser) {
        this.newPMUser = newPMUser;
    }

    public User getNewPMUser() {
        return newPMUser;
    }

    /**
     * Returns null when only a user manager was set.
     */
    public Group getNewPMGroup() {
        return newPMGroup;
    }

    public void setNewPMGroup(Group newPMGroup) {
        this.newPMGroup = newPMGroup;
    }

}
