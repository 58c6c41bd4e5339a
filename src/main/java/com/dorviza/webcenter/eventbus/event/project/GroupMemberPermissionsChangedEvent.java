/*
 * Permission change event for a group within a project: MemberPermissionsChangedEvent keeps the
 * old and new permissions and their differences, and this class adds the group.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.util.AppContext;

public class GroupMemberPermissionsChangedEvent extends MemberPermissionsChangedEvent {

    private static final long serialVersionUID = 1L;

    @Mandatory
    private Group group;

    /**
     * Uses the inherited defaultPermissions, which grants view only, as the old permissions, so
     * the differences are computed as if the group started with view access alone.
     */
    public GroupMemberPermissionsChangedEvent(AppContext ctx, Operator operator, String projectID, Group group, Permission newPermissions) {
        this(ctx, operator, projectID, group, defaultPermissions, newPermissions);
    }

    public GroupMemberPermissionsChangedEvent(AppContext ctx, Operator operator, String projectId, Group group, Permission oldPermissions, Permission newPermissions) {
        super(ctx, operator, projectId, oldPermissions, newPermissions);
        // Assigned after super returns, so the differences are already computed by this point and
        // do not depend on the group.
        this.group = group;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onGroupMemberPermissionsChangedEvent(this);
    }

    public Group getGroup() {
        return group;
    }
}
