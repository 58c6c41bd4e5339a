/*
 * Records that a PushThroughconfig was changed, keeping both versions. The new config is handed to
 * the PushThroughConfigEvent base, which also derives the target object ID from it, while the old
 * config is stored here. A watcher receives the event through its onPushThroughConfigChangedEvent
 * callback.
 */
package com.dorviza.webcenter.eventbus.event.pushthroughconfig;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.PushThroughconfig;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Represents the event that signals that a {@link PushThroughconfig} has been changed.
 */
public class PushThroughConfigChangedEvent extends PushThroughConfigEvent {
	
	private static final long serialVersionUID = 1L;

	/**
	 * State before the change; the post-change state lives in the base class field, so the caller
	 * must supply both configs.
	 */
	@Mandatory
	private final PushThroughconfig oldConfig;

	public PushThroughConfigChangedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment,
			PushThroughconfig oldConfig, PushThroughconfig newConfig) {
		super(context, operator, "00001_0000000160", versionComment, newConfig);

		this.oldConfig = oldConfig;
	}

	public PushThroughconfig getOldConfig() {
		return oldConfig;
	}

	public PushThroughconfig getNewConfig() {
		return getConfig();
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onPushThroughConfigChangedEvent(this);
	}

}
