/*
 * Abstract base for events that compare a group before and after a change: the new group is handed
 * to GroupEvent as the event's group, and the old one is kept here. The name, visibility and
 * viewer-workspace events in this package extend it and so share its fixed key.
 */
package com.dorviza.webcenter.eventbus.event.group;

import com.dorviza.webcenter.eventbus.event.GroupEvent;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Represents all changes in group information, that are not related to user assignment<br>
 * Handles changes for Source/Destination groups
 *
 */
public abstract class GroupInfoChangedEvent extends GroupEvent {

	private static final long serialVersionUID = 1L;

	@Mandatory
	private Group oldGroup;

	protected GroupInfoChangedEvent(AppContext ctx, Operator operator, Group oldGroup, Group newGroup, boolean importAction) {
		// The new state is passed as the event's group, so getGroup() and getNewGroup() return the
		// same object.
		super(ctx, operator, newGroup, "00001_0000000069", importAction);
		this.oldGroup = oldGroup;
	}

	protected GroupInfoChangedEvent(AppContext ctx, Operator operator, Group oldGroup, Group newGroup) {
		// Defaults the import flag to false; subclasses without an import-aware constructor, such
		// as GroupNameChangedEvent, always come through here.
		this(ctx, operator, oldGroup, newGroup, false);
	}

	public Group getOldGroup() {
		return this.oldGroup;
	}

	public Group getNewGroup() {
		return super.getGroup();
	}
}
