/*
 * Holds an operator and the old and new Group and passes them unchanged to
 * DuoGroupInfoChangedEvent; invokeMatchingEventWatcherMethod calls back into the watcher, so each
 * watcher handles this event type in a dedicated method without type checks or casts.
 */
package com.dorviza.webcenter.eventbus.event.group;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.util.AppContext;

public class RoleViewerWorkspaceChangedByImportEvent extends DuoGroupInfoChangedEvent {

    private static final long serialVersionUID = 1L;

    public RoleViewerWorkspaceChangedByImportEvent(AppContext appContext, Operator operator, Group oldGroup,
            Group newGroup) {
        super(appContext, operator, oldGroup, newGroup);
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        watcher.onRoleViewerWorkspaceChangedByImportEvent(this);
    }

}
