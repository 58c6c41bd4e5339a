package com.dorviza.webcenter.duration;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;
import java.util.Optional;

/**
 * The time an object (task, approval, project stage) spent in an event, in days: from its start to its end
 * or, while it is still running, to now. An overdue duration runs from the due date. The event is
 * OVERALL_DURATION, OVERALL_DURATION_OVERDUE, a project status ID, or the overdue key of a status.
 */
public class Duration implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String OVERALL_DURATION = "overall";
	public static final String OVERALL_DURATION_OVERDUE = "overall_overdue";

	private static final double MILLIS_PER_DAY = 24.0 * 60 * 60 * 1000;

	private final String objectID;
	private final String eventID;
	private Timestamp initalDate;
	private Timestamp startedDate;
	private Timestamp endDate;

	public Duration(String objectID, String eventID) {
		this.objectID = objectID;
		this.eventID = eventID;
	}

	/** The event key of the overdue duration of a project status. */
	public static String overdueDurationKey(String statusID) {
		return statusID + "_" + OVERALL_DURATION_OVERDUE;
	}

	/** The duration of the event key in the list, if there is one. */
	public static Optional<Duration> getDurationOfKey(List<Duration> durations, String key) {
		if (durations == null) {
			return Optional.empty();
		}
		return durations.stream().filter(d -> d.getEventID().equals(key)).findFirst();
	}

	/** Starts the duration at start and ends it at end; a null end leaves it running. */
	public void setDates(Timestamp start, Timestamp end) {
		this.initalDate = start;
		this.startedDate = start;
		this.endDate = end;
	}

	public String getObjectID() {
		return objectID;
	}

	public String getEventID() {
		return eventID;
	}

	/** The project status of a stage duration (its event without the overdue suffix). */
	public String getStatusID() {
		String suffix = "_" + OVERALL_DURATION_OVERDUE;
		return eventID.endsWith(suffix) ? eventID.substring(0, eventID.length() - suffix.length()) : eventID;
	}

	public Timestamp getInitalDate() {
		return initalDate;
	}

	public Timestamp getStartedDate() {
		return startedDate;
	}

	public Timestamp getEndDate() {
		return endDate;
	}

	public boolean isDurationSet() {
		return initalDate != null;
	}

	/** Days from the start to the end, or to now while running; 0 without a start. */
	public double getDuration() {
		if (initalDate == null) {
			return 0.0;
		}
		long end = endDate != null ? endDate.getTime() : System.currentTimeMillis();
		return (end - initalDate.getTime()) / MILLIS_PER_DAY;
	}

	/** Days of the completed span; 0 while the duration is still running. */
	public double getDurationOfCompletedItems() {
		return endDate == null ? 0.0 : getDuration();
	}

	/** 1 for a completed duration, -1 for a running one, so that sorting keeps the two apart. */
	public double getInverseFactor() {
		return endDate != null ? 1.0 : -1.0;
	}
}
