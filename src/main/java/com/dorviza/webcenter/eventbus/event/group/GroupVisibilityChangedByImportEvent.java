/*
 * Holds an operator and the old and new Group and passes them unchanged to the base event;
 * invokeMatchingEventWatcherMethod lets a watcher handle this event in its own callback without
 * casting.
 */
package com.dorviza.webcenter.eventbus.event.group;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.util.AppContext;

public class GroupVisibilityChangedByImportEvent extends DuoGroupInfoChangedEvent {

    private static final long serialVersionUID = 1L;

    public GroupVisibilityChangedByImportEvent(AppContext appContext, Operator operator, Group oldGroup,
            Group newGroup) {
        super(appContext, operator, oldGroup, newGroup);
    }

    /**
     * RoleVisibilityChangedByImportEvent overrides this, so its instances never reach
     * onGroupVisibilityChangedByImportEvent.
     */
    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        watcher.onGroupVisibilityChangedByImportEvent(this);
    }

}
