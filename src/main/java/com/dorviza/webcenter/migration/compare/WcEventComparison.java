/*
 * Each handler is called through WcEventComparator for one event setting and records it under its
 * field name with the values of both sides, read from the two events passed in.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.WcEventComparator;
import com.dorviza.webcenter.src.root.WcEvent;
import com.google.common.collect.ImmutableList;

import java.util.Collection;

/**
 * Compares the settings of one notification event on both sides.
 */
public class WcEventComparison extends ConfigComparison<WcEvent> implements WcEventComparator<WcEvent> {

	/**
	 * Holds the same three names the handlers below pass to addDifference.
	 */
	public static final Collection<String> fields = ImmutableList.copyOf(new String[] {
			"NOTIFY_AT",
			"SYNC_WITH_WORKFLOW",
			"FIRE_HISTORY_EVENT"
	});

	public WcEventComparison(WcEvent source, WcEvent target) {
		super(source, target);
	}

	@Override
	public void handleNotifyAtDifference(WcEvent obj1, WcEvent obj2) {
		addDifference("NOTIFY_AT", obj1.getNotifyAt(), obj2.getNotifyAt());
	}

	@Override
	public void handleSyncWithWorkflowDifference(WcEvent obj1, WcEvent obj2) {
		addDifference("SYNC_WITH_WORKFLOW", obj1.isSyncWithWorkflow(), obj2.isSyncWithWorkflow());
	}

	@Override
	public void handleFireHistoryEventDifference(WcEvent obj1, WcEvent obj2) {
		addDifference("FIRE_HISTORY_EVENT", obj1.isFireHistoryEvent(), obj2.isFireHistoryEvent());
	}
}
