/*
 * Customization event with no payload of its own, signalling that the default customization was
 * restored. The identifier and null target ID come from CustomizationEvent, and watchers receive
 * it through onDefaultCustomizationRestoredEvent.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class DefaultCustomizationRestoredEvent extends CustomizationEvent {

	private static final long serialVersionUID = 1L;

	public DefaultCustomizationRestoredEvent(AppContext context, Operator operator, HistoryVersionComment versionComment) {
		super(context, operator, versionComment);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onDefaultCustomizationRestoredEvent(this);
	}
}
