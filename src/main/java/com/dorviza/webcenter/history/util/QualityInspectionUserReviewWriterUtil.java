/*
 * Builds history text for quality-inspection user review events: added, changed and deleted. Each
 * public method takes its action phrase and a prefix from formatPrefix, which covers document,
 * version, profile, check and an optional result. It then appends old and new values and writes
 * the result into the given HistoryStringBuilder. The class keeps no state, and get() returns one
 * shared instance.
 */
package com.dorviza.webcenter.history.util;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.eventbus.event.document.QualityInspectionUserReviewAddedEvent;
import com.dorviza.webcenter.eventbus.event.document.QualityInspectionUserReviewChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.QualityInspectionUserReviewDeletedEvent;
import com.dorviza.webcenter.eventbus.event.document.QualityInspectionUserReviewEvent;
import com.dorviza.webcenter.history.HistoryStringBuilder;

public class QualityInspectionUserReviewWriterUtil {

	private static final QualityInspectionUserReviewWriterUtil instance = new QualityInspectionUserReviewWriterUtil();

	public static QualityInspectionUserReviewWriterUtil get() {
		return instance;
	}

	public void addCreated(final HistoryStringBuilder hsb, final QualityInspectionUserReviewAddedEvent event) {
		String message = formatSingleStateMessage("User submitted User Review", event, event.getStatus(),
				event.getComment());
		hsb.append(message);
	}

	public void addChanged(final HistoryStringBuilder hsb, final QualityInspectionUserReviewChangedEvent event) {
		final String oldStatus = event.getStatus();
		final String oldComment = event.getComment();
		final String newStatus = event.getUpdatedStatus();
		final String newComment = event.getUpdatedComment();

		// changed returns false for two nulls and true for null against non-null. Otherwise it
		// uses equals, so non-null against null also counts as a change. The action phrase is
		// chosen from the two flags, with status-and-comment checked first.
		final boolean statusChanged = changed(oldStatus, newStatus);
		final boolean commentChanged = changed(oldComment, newComment);

		String action;

		if (statusChanged && commentChanged) {
			action = "User edited status and comment of User Review";
		} else if (statusChanged) {
			action = "User edited status of User Review";
		} else if (commentChanged) {
			action = "User edited comment of User Review";
		} else {
			// Fallback: nothing changed, still write something meaningful
			hsb.append(formatSingleStateMessage("User submitted User Review", event, oldStatus, oldComment));
			return;
		}

		String prefix = formatPrefix(action, event);
		StringBuilder sb = new StringBuilder(prefix);

		if (statusChanged) {
			// nullToEmpty makes a cleared value print as empty text instead of "null", for example
			// "- Old status: Open, new status: ".
			sb.append(" - Old status: ").append(nullToEmpty(oldStatus))
					.append(", new status: ").append(nullToEmpty(newStatus));
		}
		if (commentChanged) {
			sb.append(" - Old Comment: ").append(nullToEmpty(oldComment))
					.append(", new comment: ").append(nullToEmpty(newComment));
		}

		hsb.append(sb.toString());
	}

	public void addDeleted(final HistoryStringBuilder hsb, final QualityInspectionUserReviewDeletedEvent event) {
		final String oldStatus = event.getStatus();
		final String oldComment = event.getComment();

		// A blank string counts as absent, so whitespace-only values neither pick the action
		// phrase nor get listed.
		boolean hasStatus = oldStatus != null && !oldStatus.isBlank();
		boolean hasComment = oldComment != null && !oldComment.isBlank();

		String action;
		if (hasStatus && hasComment) {
			action = "User deleted status and comment of User Review";
		} else if (hasStatus) {
			action = "User deleted status of User Review";
		} else if (hasComment) {
			action = "User deleted comment of User Review";
		} else {
			// Edge case: delete without visible status/comment
			action = "User deleted User Review";
		}

		String prefix = formatPrefix(action, event);
		StringBuilder sb = new StringBuilder(prefix);

		if (hasStatus) {
			// deleted status -> only old value, new is empty
			sb.append(" - Old status: ").append(oldStatus);
		}
		if (hasComment) {
			sb.append(" - Old Comment: ").append(oldComment);
		}

		hsb.append(sb.toString());
	}

	/**
	 * Prefix with action + Document + version + Profile + Check + optional Result
	 */
	private String formatPrefix(final String action,
								final QualityInspectionUserReviewEvent event) {

		// Missing parts get placeholders rather than being left out, so the prefix always has the
		// same shape.
		String docName = opt(event.getDocumentName(), "Document");
		String version = event.getDocumentVersionNumber() == null
				? "version ?"
				: "version " + event.getDocumentVersionNumber();
		String profile = opt(event.getProfileName(), "Profile ?");
		// The check and result indexes are zero-based and printed plus one. For example,
		// checkIndex 0 with name "Visual" and resultIndex 1 give "Check 1 (Visual), Result 2".
		String checkIndexLabel = event.getCheckIndex() == null
				? "Check ?"
				: "Check " + (event.getCheckIndex() + 1);
		if (StringUtils.checkForValue(event.getCheckName())) {
			checkIndexLabel += " (" + event.getCheckName() + ")";
		}

		if (event.getResultIndex() == null) {
			return "%s on Document %s %s, %s, %s"
					.formatted(action, docName, version, profile, checkIndexLabel);
		}

		String result = "Result " + (event.getResultIndex() + 1);
		if (StringUtils.checkForValue(event.getResultName())) {
			result += " (" + event.getResultName() + ")";
		}

		return "%s on Document %s %s, %s, %s, %s"
				.formatted(action, docName, version, profile, checkIndexLabel, result);
	}

	private String nullToEmpty(String v) {
		return v == null ? "" : v;
	}

	private boolean changed(String oldVal, String newVal) {
		if (oldVal == null && newVal == null) {
			return false;
		}
		if (oldVal == null) {
			return true;
		}
		return !oldVal.equals(newVal);
	}

	/**
	 * Single-state (created / fallback)
	 */
	private String formatSingleStateMessage(final String action,
											final QualityInspectionUserReviewEvent event,
											final String status,
											final String comment) {

		StringBuilder sb = new StringBuilder(formatPrefix(action, event));

		// A null status still ends the sentence with ".". The comment is added only when
		// StringUtils.checkForValue accepts it.
		if (status != null) {
			sb.append(": ").append(status).append(".");
		} else {
			sb.append(".");
		}

		if (StringUtils.checkForValue(comment)) {
			sb.append(" Comment: ").append(comment);
		}

		return sb.toString();
	}

	private String opt(String value, String fallback) {
		return !StringUtils.checkForValue(value) ? fallback : value;
	}

}
