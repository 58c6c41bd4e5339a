package com.dorviza.webcenter.eventbus.event.usagetracking;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * =================================================================================================================<br>
 * <b>UserReactivatedActiveUntilTimestampRemovedEvent</b><br>
 * =================================================================================================================<br>
 *
 * Event fired when a user is activated. This event is a special case of
 * {@link UserReactivatedEvent} and concerns event code: 00001_0000000022. <br>
 * This event uses a different method in the watcher than "onUserReactivatedEvent", namely
 * onUserActiveUntilTimestampRemovedEvent.
 * 
 */
public class UserReactivatedActiveUntilTimestampRemovedEvent extends UserReactivatedEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * The event code, category and label all come from UserReactivatedEvent. Only the watcher
	 * routing differs.
	 */
	public UserReactivatedActiveUntilTimestampRemovedEvent(AppContext appCtx, Operator operator, User activatedUser) {
		super(appCtx, operator, activatedUser);
	}

	/**
	 * This overrides the parent's dispatch, so watchers get this case in
	 * onUserActiveUntilTimestampRemovedEvent and never in onUserReactivatedEvent.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onUserActiveUntilTimestampRemovedEvent(this);
	}
}
