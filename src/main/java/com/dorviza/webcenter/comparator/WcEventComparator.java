package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.src.root.WcEvent;

/**
 * Compares the notification settings of two events: who is notified, and whether the event
 * follows the workflow and goes into the history.
 */
public interface WcEventComparator<T extends WcEvent> extends ConfigurationComparator<T> {

	@Override
	default void compare(T obj1, T obj2) {
		if (obj1.getNotifyAt() != obj2.getNotifyAt()) {
			handleNotifyAtDifference(obj1, obj2);
		}
		if (obj1.isSyncWithWorkflow() != obj2.isSyncWithWorkflow()) {
			handleSyncWithWorkflowDifference(obj1, obj2);
		}
		if (obj1.isFireHistoryEvent() != obj2.isFireHistoryEvent()) {
			handleFireHistoryEventDifference(obj1, obj2);
		}
	}

	void handleNotifyAtDifference(T obj1, T obj2);

	void handleSyncWithWorkflowDifference(T obj1, T obj2);

	void handleFireHistoryEventDifference(T obj1, T obj2);
}
