/*
 * Builds a SystemHistory record from a SystemEvent, taking the event ID, target object, operator
 * and version comment from the event. Details are stored as null unless StringUtils.checkForValue
 * accepts them. The single-argument overload passes null details.
 */
package com.dorviza.webcenter.history.util;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.audittrail.system.SystemHistory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.notification.Operator;

import java.util.Optional;

public class SystemHistoryFactory {

	public static SystemHistory createSystemEvent(final SystemEvent event, final String details) {
		final String eventID = event.getEventId();
		final String targetObjectID = event.getTargetObjectID();
		final Operator operator = event.getOperator();
		final Optional<String> comment = event.getVersionComment().getComment();

		// An absent comment becomes null, so SystemHistory receives null rather than an Optional.
		final String versionComment = comment.orElse(null);
		final String detailsVal = StringUtils.checkForValue(details) ? details : null;

		return new SystemHistory(eventID, targetObjectID, operator, detailsVal, versionComment);
	}


	public static SystemHistory createSystemEvent(final SystemEvent event) {
		return createSystemEvent(event, null);
	}

}
