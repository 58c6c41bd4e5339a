package com.dorviza.webcenter.src.util;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Objects;

/**
 * this class is to manage a week start and end date. it provides a shared singleton instance.
 * the week start , end , first work day and last work day is configurable . by default the weekend starts on
 * Saturday; it starts on Friday when weekEndStartFromFriday is set
 */
public class WCRCalendar implements Serializable {

	private static final long serialVersionUID = 1L;
	/** Provide a share instance */
	private static final WCRCalendar WCRCALENDAR = new WCRCalendar();

	private int firstWeekendDay = Calendar.SATURDAY;
	private int secondWeekendDay = Calendar.SUNDAY;
	private int firstWorkDay = Calendar.MONDAY;
	private int lastWorkDay = Calendar.FRIDAY;

	public static WCRCalendar getInstance() {
		return WCRCALENDAR;
	}

	private WCRCalendar() {
		/*
		 * if the system property esko.wcr.weekend.startsfromfriday is true, it will start from friday. otherwise start
		 * from Saturday
		 */

		String weekEndStartFromFriday = System.getProperty("esko.wcr.weekend.startsfromfriday", "false");
		// The property is read once, when the shared instance is built at class load. Only "true",
		// ignoring case, selects the Friday weekend.
		setWeekEndStartFromFriday(weekEndStartFromFriday.equalsIgnoreCase("true"));
	}

	/**
	 * Builds an instance without consulting the system property. equals compares the four day
	 * fields, so it equals the shared instance when configured the same way.
	 */
	WCRCalendar(boolean weekEndStartFromFriday) {
		setWeekEndStartFromFriday(weekEndStartFromFriday);
	}

	private void setWeekEndStartFromFriday(boolean weekEndStartFromFriday) {
		if (weekEndStartFromFriday) {
			this.firstWeekendDay = Calendar.FRIDAY;
			this.secondWeekendDay = Calendar.SATURDAY;
			// With a Friday weekend the work week runs Sunday to Thursday.
			this.firstWorkDay = Calendar.SUNDAY;
			this.lastWorkDay = Calendar.THURSDAY;
		} else {
			this.firstWeekendDay = Calendar.SATURDAY;
			this.secondWeekendDay = Calendar.SUNDAY;
			this.firstWorkDay = Calendar.MONDAY;
			this.lastWorkDay = Calendar.FRIDAY;
		}
	}

	public int getFirstWeekendDay() {
		return firstWeekendDay;
	}

	public int getSecondWeekendDay() {
		return secondWeekendDay;
	}

	public int getFirstWorkDay() {
		return firstWorkDay;
	}

	public int getLastWorkDay() {
		return lastWorkDay;
	}

	@Override
	public int hashCode() {

		return Objects.hash(firstWeekendDay, secondWeekendDay, firstWorkDay, lastWorkDay);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || !(obj instanceof WCRCalendar)) {
			return false;
		}

		WCRCalendar other = (WCRCalendar) obj;

		if (firstWeekendDay == other.firstWeekendDay && firstWorkDay == other.firstWorkDay
				&& lastWorkDay == other.lastWorkDay && secondWeekendDay == other.secondWeekendDay) {
			return true;
		}

		return false;
	}

	/**
	 * day is a Calendar.DAY_OF_WEEK value. Only the two weekend days are excluded; firstWorkDay
	 * and lastWorkDay are not consulted.
	 */
	public boolean isWorkWeekDay(int day) {
		return day != firstWeekendDay && day != secondWeekendDay;
	}

}
