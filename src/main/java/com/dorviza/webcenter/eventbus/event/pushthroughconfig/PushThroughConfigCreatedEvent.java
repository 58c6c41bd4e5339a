/*
 * Records that a PushThroughconfig was created, so there is no prior version to keep. It passes a
 * HistoryVersionComment built with the no-argument constructor instead of taking one from the
 * caller, and routes itself to the watcher's onPushThroughConfigCreatedEvent callback.
 */
package com.dorviza.webcenter.eventbus.event.pushthroughconfig;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.PushThroughconfig;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Represents the event that signals that a {@link PushThroughconfig} has been created.
 */
public class PushThroughConfigCreatedEvent extends PushThroughConfigEvent {

	private static final long serialVersionUID = 1L;

	public PushThroughConfigCreatedEvent(AppContext context, Operator operator, PushThroughconfig config) {
		super(context, operator, "00001_0000000161", new HistoryVersionComment(), config);}

	/**
	 * Always returns true here; the changed and deleted config events do not override this and
	 * keep the inherited SystemEvent behavior.
	 */
	@Override
	protected boolean performExtraDependencyChecks() {
		return true;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onPushThroughConfigCreatedEvent(this);
	}
}
