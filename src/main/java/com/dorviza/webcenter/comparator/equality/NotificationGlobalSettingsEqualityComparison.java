/*
 * Equality check for the global notification settings of two ProfileDefault objects. The
 * constructor wraps each profile in a NotificationSettings with an empty list, and compareEvent
 * does nothing, so only settings-level fields can produce a difference. Each overridden difference
 * callback, covering the admin reminder preferences and whether opting out of emails is allowed,
 * only sets the inherited isDifferent flag, so a single difference is enough to mark the pair
 * unequal.
 */
package com.dorviza.webcenter.comparator.equality;

import com.dorviza.webcenter.comparator.NotificationSettingsComparator;
import com.dorviza.webcenter.src.root.NotificationSettings;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.WcEvent;

import java.util.Collections;
import java.util.Optional;

public class NotificationGlobalSettingsEqualityComparison extends EqualityComparison<NotificationSettings>
		implements NotificationSettingsComparator {

	public NotificationGlobalSettingsEqualityComparison(ProfileDefault obj1, ProfileDefault obj2) {
		super(new NotificationSettings(obj1, Collections.emptyList()),
				new NotificationSettings(obj2, Collections.emptyList()));
	}

	@Override
	public void compareEvent(Optional<WcEvent> event1, Optional<WcEvent> event2) {
		// Events are not compared for the global settings
	}

	@Override
	public void handleAdminPrefSendReminderDifference(NotificationSettings obj1, NotificationSettings obj2) {
		isDifferent = true;
	}

	@Override
	public void handleAdminPrefTaskDueDateReminderTypeDifference(NotificationSettings obj1, NotificationSettings obj2) {
		isDifferent = true;
	}

	@Override
	public void handleAdminPrefResendReminderDifference(NotificationSettings obj1, NotificationSettings obj2) {
		isDifferent = true;
	}

	@Override
	public void handleAdminPrefResendReminderIntervalDaysDifference(NotificationSettings obj1,
			NotificationSettings obj2) {
		isDifferent = true;
	}

	@Override
	public void handleOptOutOfEmailsIsAllowedDifference(NotificationSettings obj1, NotificationSettings obj2) {
		isDifferent = true;
	}

}
