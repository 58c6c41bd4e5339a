package com.dorviza.webcenter.audittrail;

import java.io.Serializable;
import java.util.Optional;

/**
 * The comment a user gives with a change ("version comment"). It travels with the change to the
 * history writers, which store its text in the history record.
 */
public class HistoryVersionComment implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String CHANGED_BY_SDK = "Changed by SDK";

	private final String comment;

	/**
	 * A change without a comment.
	 */
	public HistoryVersionComment() {
		this(null);
	}

	/**
	 * @param comment the text the user entered; null, empty or blank means no comment
	 */
	public HistoryVersionComment(String comment) {
		this.comment = comment;
	}

	/**
	 * The comment of a change made through the SDK.
	 */
	public static HistoryVersionComment createChangedBySDK() {
		return new HistoryVersionComment(CHANGED_BY_SDK);
	}

	/**
	 * @return the comment, empty when none or only blanks were given
	 */
	public Optional<String> getComment() {
		return (comment == null || comment.trim().isEmpty()) ? Optional.empty() : Optional.of(comment);
	}

	@Override
	public String toString() {
		return getComment().orElse("");
	}
}
