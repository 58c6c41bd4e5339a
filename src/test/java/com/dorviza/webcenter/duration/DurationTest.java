/*
 * Checks a Duration's day arithmetic and its overdue keys: a span with both dates counts
 * fractional completed days and sorts positive, a span with no end counts no completed days but
 * still runs to now, and an overdue key built from a status id is found in a list and maps back to
 * that status.
 */
package com.dorviza.webcenter.duration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.List;

import org.junit.jupiter.api.Test;

class DurationTest {

	/**
	 * Milliseconds in one day, so 3 * DAY / 2 is 129,600,000 ms, which is a day and a half after
	 * the epoch.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@Test
	void completedDurationCountsItsDaysAndSortsPositive() {
		Duration d = new Duration("00001_0000000001", Duration.OVERALL_DURATION);
		d.setDates(new Timestamp(0), new Timestamp(3 * DAY / 2));

		assertEquals(1.5, d.getDurationOfCompletedItems(), 1e-9);
		assertEquals(1.0, d.getInverseFactor());
	}

	@Test
	void runningDurationHasNoCompletedDaysButRunsToNow() {
		Duration d = new Duration("00001_0000000001", Duration.OVERALL_DURATION);
		// A null end leaves the span open; starting two days back makes getDuration, measured to
		// the current time, at least 2.0 however slowly the test runs.
		d.setDates(new Timestamp(System.currentTimeMillis() - 2 * DAY), null);

		assertEquals(0.0, d.getDurationOfCompletedItems());
		assertEquals(-1.0, d.getInverseFactor());
		assertTrue(d.getDuration() >= 2.0);
	}

	@Test
	void overdueKeyOfAStatusFindsItsDurationAndStatus() {
		String key = Duration.overdueDurationKey("00001_0000000007");
		List<Duration> durations = List.of(new Duration("p", "00001_0000000007"), new Duration("p", key));

		// The overdue entry's event id is the whole key, while the next line expects its status id
		// to be the plain status id it was built from.
		assertEquals(key, Duration.getDurationOfKey(durations, key).get().getEventID());
		assertEquals("00001_0000000007", Duration.getDurationOfKey(durations, key).get().getStatusID());
		assertTrue(key.endsWith(Duration.OVERALL_DURATION_OVERDUE));
		assertTrue(Duration.getDurationOfKey(durations, "other").isEmpty());
	}
}
