/*
 * Turns every group and role callback declared by EBAllGroupEvents into a no-op. A class that
 * implements this interface overrides only the events it reacts to, and any other event reaching
 * it returns with no effect. None of these bodies reads its argument, so a handler that is not
 * overridden accepts a null event, and overriding one handler never changes how the others behave.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.group.GroupFlexibleAdminRightChangedEvent;
import com.dorviza.webcenter.eventbus.event.group.RoleViewerWorkspaceChangedEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupConvertedToRoleEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupCreatedEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupDeletedEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupNameChangedEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupVisibilityChangedEvent;
import com.dorviza.webcenter.eventbus.event.group.RoleCreatedEvent;
import com.dorviza.webcenter.eventbus.event.group.RoleDeletedEvent;
import com.dorviza.webcenter.eventbus.event.group.RoleNameChangedEvent;
import com.dorviza.webcenter.eventbus.event.group.RoleVisibilityChangedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupManagerAddedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupManagerRemovedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupUserMemberAdded;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupUserMemberRemoved;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupVisibilityPMAddedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupVisibilityPMRemovedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.RoleVisibilityPMAddedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.RoleVisibilityPMRemovedEvent;

/** Default implementation of EBAllGroupEvents. All methods are empty; inheritors override the ones they need.*/
@SuppressWarnings("EmptyMethod")
public interface EBDefaultGroupEvents extends EBAllGroupEvents {
    /**
     * Groups and roles have separate callbacks. An implementer that cares about both must override
     * each pair, such as this method and onRoleCreatedEvent.
     */
    @Override
    default void onGroupCreatedEvent(GroupCreatedEvent event) {
    }

    @Override
    default void onRoleCreatedEvent(RoleCreatedEvent event) {
    }

    @Override
    default void onGroupVisibilityChangedEvent(GroupVisibilityChangedEvent event) {
    }

    @Override
    default void onRoleVisibilityChangedEvent(RoleVisibilityChangedEvent event) {
    }

    @Override
    default void onGroupNameChangedEvent(GroupNameChangedEvent event) {
    }

    @Override
    default void onRoleNameChangedEvent(RoleNameChangedEvent event) {
    }

    /**
     * Visibility PM additions and removals also come as separate group and role callbacks, so
     * tracking them fully means overriding all four methods.
     */
    @Override
    default void onGroupVisibilityPMAddedEvent(GroupVisibilityPMAddedEvent event) {
    }

    @Override
    default void onRoleVisibilityPMAddedEvent(RoleVisibilityPMAddedEvent event) {
    }

    @Override
    default void onGroupVisibilityPMRemovedEvent(GroupVisibilityPMRemovedEvent event) {
    }

    @Override
    default void onRoleVisibilityPMRemovedEvent(RoleVisibilityPMRemovedEvent event) {
    }

    @Override
    default void onGroupUserMemberAddedEvent(GroupUserMemberAdded event) {
    }

    @Override
    default void onGroupUserMemberRemovedEvent(GroupUserMemberRemoved event) {
    }

    /**
     * Conversion of a group into a role has its own handler here, apart from both creation
     * handlers, and it does nothing unless overridden.
     */
    @Override
    default void onGroupConvertedToRoleEvent(GroupConvertedToRoleEvent event) {
    }

    @Override
    default void onGroupManagerAddedEvent(GroupManagerAddedEvent event) {
    }

    @Override
    default void onGroupManagerRemovedEvent(GroupManagerRemovedEvent event) {
    }

    /**
     * Deletion of a group and deletion of a role are split the same way, so cleanup code must
     * override both this method and onRoleDeletedEvent.
     */
    @Override
    default void onGroupDeletedEvent(GroupDeletedEvent event) {
    }

    @Override
    default void onRoleDeletedEvent(RoleDeletedEvent event) {
    }

    @Override
    default void onRoleViewerWorkspaceChangedEvent(RoleViewerWorkspaceChangedEvent event) {
    }

    @Override
    default void onGroupFlexibleAdminRightChanged(GroupFlexibleAdminRightChangedEvent event) {
    }
}
