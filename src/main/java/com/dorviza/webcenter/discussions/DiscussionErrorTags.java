/*
 * Holds the error tags raised by discussion code, each built by makeErrorTag from a key and an
 * English default message. The private constructor means the class is only used through its
 * constants.
 */
package com.dorviza.webcenter.discussions;

import com.valvonex.wc.ejb.ErrorTag;

/**
 * Error tags of discussion threads and messages.
 */
public final class DiscussionErrorTags extends ErrorTag {

	private static final long serialVersionUID = 1L;

	private DiscussionErrorTags() {
	}

	public static final ErrorTag NON_UNIQUE_DISCUSSION_THREAD_SUBJECT_EXCEPTION = makeErrorTag(
			"NON_UNIQUE_DISCUSSION_THREAD_SUBJECT_EXCEPTION",
			"A discussion thread with the same subject already exists in this context.");

	public static final ErrorTag DISCUSSION_INVALID_MENTION = makeErrorTag("DISCUSSION_INVALID_MENTION",
			"The message mentions a user or group that cannot be mentioned.");

	public static final ErrorTag DISCUSSION_THREAD_DELETED = makeErrorTag("DISCUSSION_THREAD_DELETED",
			"The discussion thread has been deleted.");
}
