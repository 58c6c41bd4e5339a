/*
 * Equality check for two WcEvent objects: each difference callback it overrides (notify-at,
 * workflow sync, history-event firing) only sets the inherited isDifferent flag, so any one
 * reported difference marks the pair unequal without recording which field differed.
 */
package com.dorviza.webcenter.comparator.equality;

import com.dorviza.webcenter.comparator.WcEventComparator;
import com.dorviza.webcenter.src.root.WcEvent;

public class EventEqualityComparison extends EqualityComparison<WcEvent> implements WcEventComparator<WcEvent> {

	public EventEqualityComparison(WcEvent obj1, WcEvent obj2) {
		super(obj1, obj2);
	}

	@Override
	public void handleNotifyAtDifference(WcEvent obj1, WcEvent obj2) {
		isDifferent = true;
	}

	@Override
	public void handleSyncWithWorkflowDifference(WcEvent obj1, WcEvent obj2) {
		isDifferent = true;
	}

	@Override
	public void handleFireHistoryEventDifference(WcEvent obj1, WcEvent obj2) {
		isDifferent = true;
	}

}
