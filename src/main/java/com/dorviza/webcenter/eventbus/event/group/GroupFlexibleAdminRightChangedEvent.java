/*
 * Event for a change in a group's flexible admin rights, holding both the previous and the
 * resulting right sets next to the group so that a watcher can compare them. The sets are stored
 * as passed, not copied, and the getters return them unchanged. The shorter constructor defaults
 * the import flag to false.
 */
package com.dorviza.webcenter.eventbus.event.group;

import com.dorviza.webcenter.eventbus.event.GroupEvent;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.flexibleadmin.FlexibleAdminRight;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Set;

public class GroupFlexibleAdminRightChangedEvent extends GroupEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Rights held before the change; together with newRights a watcher can work out the
	 * difference, e.g. old {A,B} and new {B,C} means A was removed and C added.
	 */
	@Mandatory
	private final Set<FlexibleAdminRight> oldRights;

	@Mandatory
	private final Set<FlexibleAdminRight> newRights;

	public GroupFlexibleAdminRightChangedEvent(AppContext ctx, Operator operator, Group group, Set<FlexibleAdminRight> oldRights,
			Set<FlexibleAdminRight> newRights, boolean importAction) {
		super(ctx, operator, group, "00001_0000000210", importAction);
		this.oldRights = oldRights;
		this.newRights = newRights;
	}

	public GroupFlexibleAdminRightChangedEvent(AppContext ctx, Operator operator, Group group, Set<FlexibleAdminRight> oldRights,
			Set<FlexibleAdminRight> newRights) {
		this(ctx, operator, group, oldRights, newRights, false);
	}

	public Set<FlexibleAdminRight> getOldRights() {
		return this.oldRights;
	}

	public Set<FlexibleAdminRight> getNewRights() {
		return this.newRights;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
		eventBusWatcherAllEvents.onGroupFlexibleAdminRightChanged(this);
	}
}
