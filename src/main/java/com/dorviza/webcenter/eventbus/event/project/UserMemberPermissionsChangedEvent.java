/*
 * Reports that a single user's permissions on a project changed. The user is stored here, and the
 * old and new permissions go to MemberPermissionsChangedEvent. Watchers receive the event through
 * its own handler.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

public class UserMemberPermissionsChangedEvent extends MemberPermissionsChangedEvent {
    private static final long serialVersionUID = 1L;

    @Mandatory
    private User user;

    /**
     * When no old permission is known, MemberPermissionsChangedEvent.defaultPermissions stands in
     * as the previous value.
     */
    public UserMemberPermissionsChangedEvent(AppContext appContext, Operator operator,
                                             String projectID, User user, Permission newPermission)
     {
        this(appContext, operator, projectID, user, MemberPermissionsChangedEvent.defaultPermissions, newPermission);
    }

    public UserMemberPermissionsChangedEvent(AppContext appContext, Operator operator, String projectId, User user,
            Permission oldPermission, Permission newPermission) {
        super(appContext, operator, projectId, oldPermission, newPermission);
        // The user is assigned after super returns, since a constructor can assign fields only
        // after its super call finishes.
        this.user = user;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onUserMemberPermissionsChangedEvent(this);
    }

    public User getUser() {
        return user;
    }

}
