package com.dorviza.webcenter.src.util;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.Locale;
import java.util.Optional;

/**
 * Date arithmetic for due dates, lead times, waits and durations.
 * <p>
 * Working time leaves out Saturdays and Sundays: a working week has 5 days of 24 hours, and every
 * moment of a weekend counts as the end of the Friday before (the start of the Monday after). A
 * moment's place on that time line is its week (weeks since the Monday before 1 January 1970), its
 * day in the week (Monday 0 to Friday 4) and its time of day; getDateMetrics gives these, and the
 * search engines subtract them to get durations in working days.
 * <p>
 * A time zone offset is given in milliseconds (the raw offset, positive east of Greenwich), as a
 * number or as the text of a number; a null or empty text means the server's own zone.
 */
public class TimestampUtility {

	private static final long HOUR = 3_600_000L;
	private static final long DAY = 24 * HOUR;
	private static final long WEEK = 5 * DAY;
	/** 1 January 1970 was a Thursday, day 3 of its week. */
	private static final int EPOCH_DAY_IN_WEEK = 3;
	/** Durations beyond this many days count as an open end of a range. */
	private static final double OPEN_RANGE_DAYS = 1_000_000d;

	private static final String DEFAULT_DATE_PATTERN = "MMM dd, yyyy 'at' h:mm a";

	private TimestampUtility() {
	}

	public static Timestamp getTodayTimestamp() {
		return new Timestamp(System.currentTimeMillis());
	}

	/**
	 * The last millisecond of today in the server's zone.
	 */
	public static long getCurrentDateLastTimestamp() {
		ZoneId zone = ZoneId.systemDefault();
		return LocalDate.now(zone).atTime(LocalTime.MAX).atZone(zone).toInstant().toEpochMilli();
	}

	/**
	 * A set date: not null and not the zero time (1 January 1970 00:00 UTC) that stands for "no
	 * date".
	 */
	public static boolean isValidDate(Date date) {
		return date != null && date.getTime() != 0L;
	}

	/**
	 * True if both are null or both are the same millisecond.
	 */
	public static boolean compareTo(Date first, Date second) {
		if (first == null || second == null) {
			return first == second;
		}
		return first.getTime() == second.getTime();
	}

	public static boolean areTimestampsDifferent(Date first, Date second) {
		return !compareTo(first, second);
	}

	/**
	 * The date in the server's zone with the pattern (or "MMM dd, yyyy 'at' h:mm a"), followed by
	 * the zone's short name.
	 */
	public static String getFormattedDateTimeWithTimeZone(Date date, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat((pattern == null ? DEFAULT_DATE_PATTERN : pattern) + " z", Locale.ENGLISH);
		return format.format(date);
	}

	/**
	 * The locale of a language code such as "en", "de" or "zh_CN"; the server's locale for none.
	 */
	public static Locale getLocaleForLang(String lang) {
		if (lang == null || lang.isBlank()) {
			return Locale.getDefault();
		}
		return Locale.forLanguageTag(lang.trim().replace('_', '-'));
	}

	/**
	 * The day given as milliseconds since 1970 or as yyyy-MM-dd, at the given time of day in the
	 * server's zone.
	 */
	public static Timestamp composeTimestampFromString(String date, int hours, int minutes, int seconds) {
		ZoneId zone = ZoneId.systemDefault();
		String value = date.trim();
		LocalDate day = value.matches("-?\\d+")
				? Instant.ofEpochMilli(Long.parseLong(value)).atZone(zone).toLocalDate()
				: LocalDate.parse(value);
		return new Timestamp(day.atTime(hours, minutes, seconds).atZone(zone).toInstant().toEpochMilli());
	}

	/**
	 * Rounds up to the next full or half hour; a time already on one stays.
	 */
	public static Timestamp increaseTimestampToTheNextHalfHour(Timestamp ts) {
		long halfHour = HOUR / 2;
		ZonedDateTime time = ts.toInstant().atZone(ZoneId.systemDefault());
		ZonedDateTime hour = time.truncatedTo(ChronoUnit.HOURS);
		long intoHour = time.toInstant().toEpochMilli() - hour.toInstant().toEpochMilli();
		long up = ((intoHour + halfHour - 1) / halfHour) * halfHour;
		return new Timestamp(hour.toInstant().toEpochMilli() + up);
	}

	/**
	 * A Saturday or Sunday moves back to the Friday before, at the same time of day.
	 */
	public static Timestamp truncateDateToFriday(Timestamp ts) {
		ZonedDateTime time = ts.toInstant().atZone(ZoneId.systemDefault());
		DayOfWeek day = time.getDayOfWeek();
		if (day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY) {
			time = time.minusDays(day.getValue() - DayOfWeek.FRIDAY.getValue());
		}
		return new Timestamp(time.toInstant().toEpochMilli());
	}

	/**
	 * A Saturday or Sunday moves on to the Monday after, at the same time of day.
	 */
	public static Timestamp extendDateToMonday(Timestamp ts) {
		ZonedDateTime time = ts.toInstant().atZone(ZoneId.systemDefault());
		DayOfWeek day = time.getDayOfWeek();
		if (day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY) {
			time = time.plusDays(8 - day.getValue());
		}
		return new Timestamp(time.toInstant().toEpochMilli());
	}

	/**
	 * Week, day in the week (0 to 4) and fraction of the day of a moment in the server's zone, as
	 * described above; empty for no date.
	 */
	public static Optional<Triplet<Integer, Integer, Double>> getDateMetrics(Timestamp ts) {
		if (ts == null) {
			return Optional.empty();
		}
		long working = toWorkingTime(ts.getTime(), ZoneId.systemDefault());
		long week = Math.floorDiv(working, WEEK);
		long inWeek = working - week * WEEK;
		int day = (int) (inWeek / DAY);
		double fraction = (double) (inWeek - day * DAY) / DAY;
		return Optional.of(new Triplet<>((int) week, day, fraction));
	}

	/**
	 * The moments, from and to, a running duration must have started at (less what it already
	 * counted) to lie within the range of working days now. An inverted duration is stored negated.
	 * An open end of the range gives Long.MIN_VALUE or Long.MAX_VALUE.
	 */
	public static Pair<Long, Long> convertDurationRangeToTimeRange(double fromRange, double toRange, boolean isInvertedDuration) {
		double minDays = isInvertedDuration ? -toRange : fromRange;
		double maxDays = isInvertedDuration ? -fromRange : toRange;
		ZoneId zone = ZoneId.systemDefault();
		long now = toWorkingTime(System.currentTimeMillis(), zone);
		// the longest duration started earliest
		long from = isOpen(maxDays) ? (maxDays > 0 ? Long.MIN_VALUE : Long.MAX_VALUE)
				: fromWorkingTime(now - Math.round(maxDays * DAY), zone);
		long to = isOpen(minDays) ? (minDays < 0 ? Long.MAX_VALUE : Long.MIN_VALUE)
				: fromWorkingTime(now - Math.round(minDays * DAY), zone);
		return new Pair<>(from, to);
	}

	public static long generateNDaysMHoursFromTimestamp(Timestamp ts, String timezoneOffset, int days, int hours, boolean workingDays) {
		return generateNDaysMHoursFromTimestamp(ts, timezoneOffset, days, hours, 0d, workingDays);
	}

	/**
	 * The moment days, hours and minutes (negative: before) after ts, in working time if
	 * workingDays is set.
	 */
	public static long generateNDaysMHoursFromTimestamp(Timestamp ts, String timezoneOffset, int days, int hours, double minutes, boolean workingDays) {
		long offset = days * DAY + hours * HOUR + Math.round(minutes * 60_000d);
		return generateNDaysMHoursFromTimestamp(ts, timezoneOffset, offset, workingDays);
	}

	/**
	 * The moment offset milliseconds (negative: before) after ts, in working time if workingDays
	 * is set.
	 */
	public static long generateNDaysMHoursFromTimestamp(Timestamp ts, String timezoneOffset, long offset, boolean workingDays) {
		if (!workingDays) {
			return ts.getTime() + offset;
		}
		ZoneId zone = zone(timezoneOffset);
		return fromWorkingTime(toWorkingTime(ts.getTime(), zone) + offset, zone);
	}

	/**
	 * As the form without approvalContext: the callers show no other rule for approval due dates.
	 */
	public static long generateNDaysMHoursFromTimestamp(Timestamp ts, String timezoneOffset, long offset, boolean workingDays, boolean approvalContext) {
		return generateNDaysMHoursFromTimestamp(ts, timezoneOffset, offset, workingDays);
	}

	/**
	 * Whole hours from one moment to the other (negative if to is earlier), in working time if
	 * workingDays is set.
	 */
	public static long getDateDiffInHours(int timezoneOffset, Timestamp from, Timestamp to, boolean workingDays) {
		if (!workingDays) {
			return (to.getTime() - from.getTime()) / HOUR;
		}
		ZoneId zone = zone(timezoneOffset);
		return (toWorkingTime(to.getTime(), zone) - toWorkingTime(from.getTime(), zone)) / HOUR;
	}

	/**
	 * The time from one moment to the other as whole hours and the minutes left over.
	 */
	public static Pair<Long, Double> getDateDiffInHoursNMinutes(Timestamp from, Timestamp to) {
		long diff = to.getTime() - from.getTime();
		return new Pair<Long, Double>(diff / HOUR, (diff % HOUR) / 60_000.0);
	}

	public static int getWorkingDaysDateDiffInHours(Timestamp from, Timestamp to, int timezoneOffset) {
		return (int) getDateDiffInHours(timezoneOffset, from, to, true);
	}

	public static Timestamp calculateNewDueDate(Timestamp curDueDate, int shiftOption, Timestamp newDate, int addDays, int addHours,
			long diffHours, Timestamp diffDate, int timezoneOffset) {
		return calculateNewDueDate(curDueDate, shiftOption, newDate, addDays, addHours, diffHours, diffDate, timezoneOffset, true, false);
	}

	/**
	 * The due date after a shift:
	 * <ul>
	 * <li>0: newDate</li>
	 * <li>1: addDays and addHours later</li>
	 * <li>2: diffHours later</li>
	 * <li>3: as much later as newDate is after diffDate</li>
	 * </ul>
	 * in working time if workingDays is set. No due date stays none. The last flag is set by no
	 * caller and changes nothing.
	 */
	public static Timestamp calculateNewDueDate(Timestamp curDueDate, int shiftOption, Timestamp newDate, int addDays, int addHours,
			long diffHours, Timestamp diffDate, int timezoneOffset, boolean workingDays, boolean unused) {
		if (shiftOption == 0) {
			return newDate == null ? null : new Timestamp(newDate.getTime());
		}
		if (curDueDate == null) {
			return null;
		}
		String zone = Integer.toString(timezoneOffset);
		long offset;
		switch (shiftOption) {
		case 1:
			offset = addDays * DAY + addHours * HOUR;
			break;
		case 2:
			offset = diffHours * HOUR;
			break;
		case 3:
			if (diffDate == null || newDate == null) {
				return new Timestamp(curDueDate.getTime());
			}
			offset = workingDays
					? toWorkingTime(newDate.getTime(), zone(timezoneOffset)) - toWorkingTime(diffDate.getTime(), zone(timezoneOffset))
					: newDate.getTime() - diffDate.getTime();
			break;
		default:
			return new Timestamp(curDueDate.getTime());
		}
		return new Timestamp(generateNDaysMHoursFromTimestamp(curDueDate, zone, offset, workingDays));
	}

	private static boolean isOpen(double days) {
		return Double.isNaN(days) || Math.abs(days) >= OPEN_RANGE_DAYS;
	}

	private static ZoneId zone(int timezoneOffset) {
		return ZoneOffset.ofTotalSeconds(timezoneOffset / 1000);
	}

	private static ZoneId zone(String timezoneOffset) {
		if (timezoneOffset == null || timezoneOffset.isBlank()) {
			return ZoneId.systemDefault();
		}
		return zone(Integer.parseInt(timezoneOffset.trim()));
	}

	/**
	 * Milliseconds of working time since the Monday before 1 January 1970; a weekend moment gives
	 * the end of its Friday.
	 */
	private static long toWorkingTime(long millis, ZoneId zone) {
		LocalDateTime time = Instant.ofEpochMilli(millis).atZone(zone).toLocalDateTime();
		long epochDay = time.toLocalDate().toEpochDay() + EPOCH_DAY_IN_WEEK;
		long week = Math.floorDiv(epochDay, 7);
		int day = Math.floorMod(epochDay, 7);
		if (day >= 5) {
			return week * WEEK + 5 * DAY;
		}
		return week * WEEK + day * DAY + time.toLocalTime().toNanoOfDay() / 1_000_000L;
	}

	private static long fromWorkingTime(long working, ZoneId zone) {
		long week = Math.floorDiv(working, WEEK);
		long inWeek = working - week * WEEK;
		long day = inWeek / DAY;
		long ofDay = inWeek - day * DAY;
		LocalDate date = LocalDate.ofEpochDay(week * 7 + day - EPOCH_DAY_IN_WEEK);
		return date.atTime(LocalTime.ofNanoOfDay(ofDay * 1_000_000L)).atZone(zone).toInstant().toEpochMilli();
	}
}
