/*
 * Subclasses GroupVisibilityChangedByImportEvent, so it is also that type, and passes the same
 * operator and old and new Group up unchanged.
 */
package com.dorviza.webcenter.eventbus.event.group;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.util.AppContext;

public class RoleVisibilityChangedByImportEvent extends GroupVisibilityChangedByImportEvent {

    private static final long serialVersionUID = 1L;

    public RoleVisibilityChangedByImportEvent(AppContext appContext, Operator operator, Group oldGroup,
            Group newGroup) {
        super(appContext, operator, oldGroup, newGroup);
    }

    /**
     * Replaces the parent's dispatch, so watchers receive this event only through
     * onRoleVisibilityChangedByImportEvent and never through the group visibility callback.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        watcher.onRoleVisibilityChangedByImportEvent(this);
    }

}
