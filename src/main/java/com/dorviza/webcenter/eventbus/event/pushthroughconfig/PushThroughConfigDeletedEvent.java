/*
 * Records that a PushThroughconfig was deleted. Unlike the created event, the caller supplies the
 * HistoryVersionComment. The deleted config itself is kept in the base class, so getTargetObjectID
 * still reports its object ID.
 */
package com.dorviza.webcenter.eventbus.event.pushthroughconfig;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.PushThroughconfig;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Represents the event that signals that a {@link PushThroughconfig} has been deleted.
 */
public class PushThroughConfigDeletedEvent extends PushThroughConfigEvent {

	private static final long serialVersionUID = 1L;

	public PushThroughConfigDeletedEvent(AppContext context, Operator operator,
			HistoryVersionComment versionComment, PushThroughconfig config) {
		super(context, operator, "00001_0000000162", versionComment, config);
	}

	/**
	 * Double dispatch: the concrete event class, not the caller, selects which watcher callback
	 * runs.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onPushThroughConfigDeletedEvent(this);
	}

}
