/*
 * Holds two type-aware settings for cleaning up login sessions: a cron schedule that defaults to
 * "0 2 1-7 * 6" and a minimum age in days that defaults to -1. Both wrappers are handed to the
 * base class through initValueWrappers. The getters read the values back with fallbacks, and the
 * cron setter validates its input before storing it.
 */
package com.dorviza.webcenter.logintracking;

import com.dorviza.webcenter.typeaware.CleanupProperties;
import com.dorviza.webcenter.typeaware.TypeAwareProperties;
import com.dorviza.webcenter.typeaware.valuewrapper.AValueWrapper;
import com.dorviza.webcenter.typeaware.valuewrapper.IntValueWrapper;
import com.dorviza.webcenter.typeaware.valuewrapper.StringValueWrapper;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class LoginTrackingAutomatedCleanupProperties extends TypeAwareProperties implements CleanupProperties {

	private static final long serialVersionUID = 1L;

	private final StringValueWrapper cronSchedule = new StringValueWrapper("LOGINSESSION_OFFLOAD_SCHEDULE", "0 2 1-7 * 6");
	private final IntValueWrapper minimumAgeDays = new IntValueWrapper("LOGINSESSION_OFFLOAD_MINIMUM_AGE_DAYS", -1);

	@Override
	protected List<AValueWrapper<?>> initValueWrappers() {
		return Arrays.asList(
				cronSchedule,
				minimumAgeDays);
	}

	@Override
	public Optional<String> cronScheduleValue() {
		// A stored schedule that fails isValidCronSchedule yields an empty Optional rather than
		// the raw text.
		String schedule = cronSchedule.get();
		if (isValidCronSchedule(schedule)) {
			return Optional.of(schedule);
		}
		
		return Optional.empty();
	}

	@Override
	public int minimumAgeDaysValue() {
		Integer configured = minimumAgeDays.get();
		// An unset value falls back to -1, the same value as the wrapper's default.
		if (configured == null) {
			return -1;
		}
		
		return configured.intValue();
	}

	/**
	 * Valid text is stored. Anything else throws WebCenterRemoteException with the
	 * illegal-argument tag and leaves the stored schedule unchanged.
	 */
	public void setCronSchedule(String schedule) {
		if (isValidCronSchedule(schedule)) {
			cronSchedule.set(schedule);
			return;
		}
		throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Invalid cron schedule");
	}

	public void setMinimumAgeDays(Integer days) {
		// Days are stored without checks, so null or negative values pass. A null later reads back
		// as -1.
		minimumAgeDays.set(days);
	}

}
